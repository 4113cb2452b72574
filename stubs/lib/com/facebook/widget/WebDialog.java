// Stand-in for the Facebook SDK 3 WebDialog: shows no web page; a requests dialog completes as sent.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {

	private static int requestCount = 0;

	private final OnCompleteListener onCompleteListener;

	private WebDialog(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	/**
	 * Completes on the main thread with the id of the sent request.
	 */
	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle values = new Bundle();
				// Ids count up from 1 across all dialogs, where the SDK gives the id the server
				// assigned.
				values.putString("request", String.valueOf(++requestCount));
				if (onCompleteListener != null) {
					onCompleteListener.onComplete(values, null);
				}
			}
		});
	}

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder {

		private OnCompleteListener onCompleteListener;

		/**
		 * Context, session and parameters are ignored.
		 */
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.onCompleteListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(onCompleteListener);
		}
	}
}
