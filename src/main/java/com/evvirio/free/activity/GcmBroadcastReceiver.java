/*
 * Forwards each incoming GCM broadcast to GcmIntentService through startWakefulService, which
 * holds a wake lock while the service is started.
 */
package com.evvirio.free.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// GcmIntentService handles the message and releases the wake lock.
		ComponentName comp = new ComponentName(context.getPackageName(),
				GcmIntentService.class.getName());
		startWakefulService(context, (intent.setComponent(comp)));
		// Marks the broadcast as handled for any receivers that come after this one.
		setResultCode(Activity.RESULT_OK);
	}
}
