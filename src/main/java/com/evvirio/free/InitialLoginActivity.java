/*
 * Launcher screen that either skips to the home screen for a saved login or collects credentials.
 * The login and sign-up buttons both call register, which reuses or fetches the GCM device token
 * on a background thread. register then calls login on the main thread with that token. login
 * posts the form to the endpoint named by the service string. On a "200" reply it stores the user
 * id, email and login flag that later screens read.
 */
package com.evvirio.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.model.ServiceResponse;
import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;

/**
 * The launcher: goes straight home when logged in, else logs in or signs up.
 */
public class InitialLoginActivity extends Activity {

	// The project number of the app's GCM sender
	private static final String SENDER_ID = "evvirio";

	/**
	 * etFirstName and etLastName are read only when the service is "signup"; a login sends just
	 * the email and password fields.
	 */
	private EditText etEmail, etPassword, etFirstName, etLastName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loginStatus is set only after a successful reply below. Returning before setContentView
		// means the form fields are never looked up for a returning user.
		if (CommonUtils.getPreferencesBoolean(this, "loginStatus")) {
			startActivity(new Intent(this, NavigationScreenActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_initial_login);
		getIds();
	}

	private void getIds() {
		etEmail = (EditText) findViewById(R.id.et_email);
		etPassword = (EditText) findViewById(R.id.et_password);
		etFirstName = (EditText) findViewById(R.id.et_firstName);
		etLastName = (EditText) findViewById(R.id.et_lastName);
		findViewById(R.id.btn_login).setOnClickListener(listener);
		findViewById(R.id.btn_signup).setOnClickListener(listener);
		findViewById(R.id.tv_forgotPassword).setOnClickListener(listener);
		findViewById(R.id.tv_terms).setOnClickListener(listener);
	}

	/**
	 * The string passed to register later becomes the last path segment of the request URL, so it
	 * must match an endpoint name.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btn_login:
					register("login");
					break;
				case R.id.btn_signup:
					register("signup");
					break;
				case R.id.tv_forgotPassword:
					startActivity(new Intent(InitialLoginActivity.this, ResetPasswordActivity.class));
					break;
				case R.id.tv_terms:
					startActivity(new Intent(InitialLoginActivity.this, TermOfUse.class));
					break;
			}
		}
	};

	/**
	 * Gets the GCM registration id once, off the main thread, then logs in or signs up with it.
	 */
	private void register(final String service) {
		// Checked before the background task starts, so no token request is made while offline.
		if (!CommonUtils.isOnline(this)) {
			Toast.makeText(this, getString(R.string.network_connection_error_msg), Toast.LENGTH_LONG).show();
			return;
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// A stored token is reused, and only an empty one triggers GCM registration. If
				// registration throws, deviceId stays empty and the login still goes ahead with an
				// empty token.
				String deviceId = CommonUtils.getPreferences(InitialLoginActivity.this, "device_id");
				try {
					if (deviceId.length() == 0) {
						deviceId = GoogleCloudMessaging.getInstance(InitialLoginActivity.this).register(SENDER_ID);
					}
				} catch (IOException e) {
					CommonUtils.printOnConsole("GCM registration failed: " + e.getMessage());
				}
				return deviceId;
			}

			@Override
			protected void onPostExecute(String deviceId) {
				// The token is saved even when it is empty, so the next attempt sees length 0 and
				// tries registration again.
				CommonUtils.savePreferences(InitialLoginActivity.this, "device_id", deviceId);
				login(service, deviceId);
			}
		}.execute();
	}

	// **********************************
	// #API_CALL1: Log in or sign up
	// **********************************
	private void login(final String service, String deviceId) {
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait..");
		final String email = etEmail.getText().toString().trim();
		JsonObject json = new JsonObject();
		json.addProperty("email", email);
		json.addProperty("password", etPassword.getText().toString());
		// Sign-up also sends the trimmed first and last name; the password is sent untrimmed.
		if (service.equals("signup")) {
			json.addProperty("firstName", etFirstName.getText().toString().trim());
			json.addProperty("lastName", etLastName.getText().toString().trim());
		}
		json.addProperty("deviceToken", deviceId);
		json.addProperty("deviceType", "android");

		Ion.with(this).load("http://203.0.113.10/trunk/api/" + service).setJsonObjectBody(json).as(new TypeToken<ServiceResponse>() {
		}).setCallback(new FutureCallback<ServiceResponse>() {
			@Override
			public void onCompleted(Exception e, ServiceResponse result) {
				progressDialog.dismiss();
				if (result == null) {
					Toast.makeText(InitialLoginActivity.this, getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
				} else if (result.responseCode != null && result.responseCode.equals("200")) {
					CommonUtils.savePreferences(InitialLoginActivity.this, "userid", result.userID);
					CommonUtils.savePreferences(InitialLoginActivity.this, "emailId", email);
					CommonUtils.saveBooleanPreferences(InitialLoginActivity.this, "loginStatus", true);
					// Sign-up always leads to CompleteYourProfileActivity. A login with status "1"
					// goes home, and any other status, including null, goes to
					// WelcomeLoadingScreen. finish removes this screen so Back does not return to
					// the form.
					Class<?> next = service.equals("signup") ? CompleteYourProfileActivity.class
							: "1".equals(result.status) ? NavigationScreenActivity.class : WelcomeLoadingScreen.class;
					startActivity(new Intent(InitialLoginActivity.this, next));
					finish();
				} else {
					Toast.makeText(InitialLoginActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
