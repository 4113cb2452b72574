/*
 * Handles an incoming Google Cloud Messaging intent on a worker thread, sorts it by message type
 * and turns it into a status bar notification. For ordinary messages it reads the message, badge
 * and message_body extras. It then posts either a NotificationMessageID or a NotificationCount
 * event on the default EventBus before notifying. The wake lock that GcmBroadcastReceiver holds
 * for the intent is released at the end of every call, including when the extras are empty.
 */
package com.evvirio.free.activity;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.evvirio.free.R;
import com.evvirio.free.model.NotificationCount;
import com.evvirio.free.model.NotificationMessageID;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.greenrobot.event.EventBus;

public class GcmIntentService extends IntentService {
	/**
	 * Every notification uses this id, so a new one replaces the previous one instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	private static final String TAG = GcmIntentService.class.getSimpleName();
	private NotificationManager mNotificationManager;
	private Context context;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		context = this;
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		System.out.println(" The message type is now " + messageType);
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "
						+ extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				try {
					String msg = extras.getString("message");
					String count = extras.getString("badge");
					String messageId = extras.getString("message_body");

					Log.e(TAG, "message value is ::: " + msg);
					Log.e(TAG, "message value is :::count " + count);
					Log.e(TAG, "message value is :::messageId " + messageId);

					// A missing or non-numeric badge falls back to 0; for example "3" gives 3,
					// while null gives 0, and then no count event is posted.
					int countvalue;
					try {
						countvalue = Integer.parseInt(count);
					} catch (Exception e) {
						countvalue = 0;
						e.printStackTrace();
					}

					// A non-blank message_body takes priority, and only the id event is posted
					// then. The count event is posted only when there is no id and the badge is
					// non-zero, and it carries the original badge string, not the parsed number.
					if (messageId != null && messageId.trim().length() > 0) {
						EventBus.getDefault().post(
								new NotificationMessageID(messageId));
					} else {
						if (countvalue != 0) {
							EventBus.getDefault().post(
									new NotificationCount(count));
						}
					}

					sendNotification(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg) {

		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(), 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.appicon)
				.setContentTitle(getString(R.string.app_name))
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		// Auto-cancel removes the notification once the user taps it.
		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

	}
}
