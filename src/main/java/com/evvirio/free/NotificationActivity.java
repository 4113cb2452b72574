/*
 * Shows the signed-in user's notifications through NotificationListAdapter. onCreate wires the
 * adapter to an empty list. When the device is online, it then posts the stored user id to the
 * notifications endpoint. The callback appends what arrives to that same list and shows or hides
 * the empty-state label.
 */
package com.evvirio.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.adapter.NotificationListAdapter;
import com.evvirio.free.model.NotificationModel;
import com.evvirio.free.model.ServiceResponse;
import com.evvirio.free.utils.CommonUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends Activity implements View.OnClickListener {

	private ImageView imgBack;
	private ListView lvNotifications;
	private TextView tvNoNotification;
	private NotificationListAdapter adapter;
	/**
	 * Also held by the adapter, so it is filled in place with addAll rather than replaced, which
	 * is what lets notifyDataSetChanged show the new rows.
	 */
	private List<NotificationModel> arlNotifications;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notification);
		getIds();
		imgBack.setOnClickListener(this);
		arlNotifications = new ArrayList<NotificationModel>();
		adapter = new NotificationListAdapter(NotificationActivity.this, arlNotifications);
		lvNotifications.setAdapter(adapter);

		// When offline, the request is skipped and the empty-state label is never updated.
		if (CommonUtils.isOnline(NotificationActivity.this)) {
			getNotificationsList(CommonUtils.getPreferences(NotificationActivity.this, "userid"));
		} else {
			Toast.makeText(NotificationActivity.this, getString(R.string.network_connection_error_msg), Toast.LENGTH_SHORT).show();
		}
	}

	private void getIds() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		lvNotifications = (ListView) findViewById(R.id.lv_notifications);
		tvNoNotification = (TextView) findViewById(R.id.tv_noNotification);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	// **********************************
	// #API_CALL1: Notifications List
	// **********************************
	private void getNotificationsList(String userId) {
		// Shown before the request and dismissed at the top of the callback for every outcome.
		final ProgressDialog progressDialog = ProgressDialog.show(NotificationActivity.this, "", "Please wait..");
		JsonObject json = new JsonObject();
		json.addProperty("userID", userId);
		Log.e("", "json request " + json.toString());
		// The reply is parsed into ServiceResponse, whose notificationsList carries the rows; a
		// null result means the request failed or the body did not parse.
		Ion.with(NotificationActivity.this).load("http://203.0.113.10/trunk/api/notificationsList").setJsonObjectBody(json)
				.as(new TypeToken<ServiceResponse>() {
				}).setCallback(new FutureCallback<ServiceResponse>() {
					@Override
					public void onCompleted(Exception e, ServiceResponse result) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (result != null) {
							// responseCode is a string, so it is checked for null before being
							// compared with "200".
							if (result.responseCode != null && result.responseCode.equals("200")) {
								if (result.notificationsList != null) {
									arlNotifications.addAll(result.notificationsList);
									adapter.notifyDataSetChanged();
								}
								// The label shows only when a 200 reply leaves no rows, for
								// example when notificationsList is null or empty.
								tvNoNotification.setVisibility(arlNotifications.isEmpty() ? View.VISIBLE : View.GONE);
							} else {
								Toast.makeText(NotificationActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(NotificationActivity.this, "Server is not responding, Please try later.", Toast.LENGTH_LONG).show();
						}
					}
				});
	}
}
