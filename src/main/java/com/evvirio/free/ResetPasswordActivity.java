/*
 * Lets the user request a password reset by email. Clicks on the email field, the back images and
 * the send button all go through one shared listener, which branches on the view id. Sending first
 * checks the email through validate(), then setResetPassword() posts it as JSON with Ion. The
 * asynchronous callback closes the progress dialog and either shows the server's message and
 * closes the screen, or shows an error toast. getIds() must run in onCreate before the listener is
 * attached, because the listener and the request read the view fields it fills.
 */
package com.evvirio.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.model.ServiceResponse;
import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class ResetPasswordActivity extends Activity {
	private Button btnSend;
	EditText etEmail;
	private ImageView backImg, navBackImg;
	static String forgotPassword;
	private ProgressDialog mDialog;
	TextView tvError;
	Intent intent;
	/**
	 * One listener serves every clickable view, so each new clickable view needs its own case here
	 * and a setOnClickListener call in onCreate.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			/** Click on email Field */
			case R.id.et_email:
				// Tapping the field clears a previous "invalid" state: the normal background comes
				// back and the error text is emptied.
				etEmail.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.rectangle_edit_text));
				tvError.setText("");
				break;
			// The nav image and the back image do the same thing: hide the keyboard, then close
			// this screen.
			case R.id.img_nav:
				CommonUtils.hideSoftKeyboard(ResetPasswordActivity.this);
				finish();
				break;
			/** Click on back img */
			case R.id.img_back:
				CommonUtils.hideSoftKeyboard(ResetPasswordActivity.this);
				finish();
				break;
			/** Click on send button */
			case R.id.btn_sent:
				// The request is sent only when validate() passes; otherwise the field is marked
				// invalid in place and nothing is posted.
				if (validate()) {
					CommonUtils.hideSoftKeyboard(ResetPasswordActivity.this);
					setResetPassword();
				} else {
					etEmail.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.rectangle_edit_text_invalid));
					tvError.setText("INVALID EMAIL ADDRESS");
				}
				break;

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reset_password);
		getIds();
		/** Set on click listeners */
		etEmail.setOnClickListener(listener);
		backImg.setOnClickListener(listener);
		navBackImg.setOnClickListener(listener);
		btnSend.setOnClickListener(listener);
	}

	/** To get Ids of objects */
	private void getIds() {
		backImg = (ImageView) findViewById(R.id.img_back);
		navBackImg = (ImageView) findViewById(R.id.img_nav);
		btnSend = (Button) findViewById(R.id.btn_sent);
		etEmail = (EditText) findViewById(R.id.et_email);
		tvError = (TextView) findViewById(R.id.tv_error);

	}

	@Override
	protected void onStart() {
		super.onStart();
		CommonUtils.setScreenTrack("Reset Password Screen", this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * The dialog is shown before the request starts and dismissed only in the callback, so it
	 * stays on screen for the whole round trip.
	 */
	private void setResetPassword() {
		final ProgressDialog progressDialog = ProgressDialog.show(this, "",
				"Please wait..");
		JsonObject jsonRequest = new JsonObject();
		jsonRequest.addProperty("email", etEmail.getText().toString().trim());
		Log.e("", "Json request " + jsonRequest.toString());

		// The response is parsed into ServiceResponse, and onCompleted later runs with either that
		// object or an exception.
		Ion.with(this).load("http://203.0.113.10/trunk/api/forgotPassword")
				.setJsonObjectBody(jsonRequest)
				.as(new TypeToken<ServiceResponse>() {

				}).setCallback(new FutureCallback<ServiceResponse>() {
					public void onCompleted(Exception e,
							ServiceResponse serverResponse) {

						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (serverResponse != null) {
							Log.e("", "Response " + serverResponse.toString());
							// Only the exact string "200" counts as success. A null code falls
							// through to the else branch.
							if (serverResponse.responseCode != null
									&& serverResponse.responseCode
											.equals("200")) {

								Toast.makeText(ResetPasswordActivity.this,
										serverResponse.responseMessage,
										Toast.LENGTH_LONG).show();

								finish();

							} else {
								// On a non-200 reply, a toast appears only when the server sent a
								// message; otherwise the screen stays silent.
								if (serverResponse.responseMessage != null) {
									Toast.makeText(ResetPasswordActivity.this,
											serverResponse.responseMessage,
											Toast.LENGTH_LONG).show();
								}
							}

						} else {
							// Reached when no response object arrived, for example on a network or
							// parse failure.
							e.printStackTrace();
							Toast.makeText(ResetPasswordActivity.this,
									"Server is not responding, Please try later.",
									Toast.LENGTH_LONG).show();
						}

					}

				});

	}

	/**
	 * Returns exactly what CommonUtils.isValidEmail gives for the raw, untrimmed field text.
	 */
	public boolean validate() {
		boolean go = true;

		boolean result = CommonUtils.isValidEmail(etEmail.getText());
		if (result == false)

		{

			go = false;
		}

		return go;

	}
}
