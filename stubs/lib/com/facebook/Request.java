// Stand-in for the Facebook SDK 3 Request: answered on this device by a stand-in Response, no Graph API call.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	private final String graphPath;
	private Bundle parameters = new Bundle();
	private Callback callback;

	private Request(String graphPath, Callback callback) {
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request("me", new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					callback.onCompleted(response.getGraphObjectAs(GraphUser.class), response);
				}
			}
		});
	}

	/**
	 * The session is ignored, and parameters never change the answer.
	 */
	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(graphPath, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Answers on the main thread, as the SDK calls back.
	 */
	public void executeAsync() {
		// The answer comes from the graph path alone, and nothing is returned, where the SDK gives
		// a RequestAsyncTask.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCompleted(new Response(graphPath));
				}
			}
		});
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}
}
