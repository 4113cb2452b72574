/*
 * Edits who may see the user's content: Only me, Public, or chosen friends and groups picked in
 * AddFriendsActivity and AddGroupsActivity. The stored privacy preference pre-ticks a box on open,
 * and results from the picker screens fill the parallel id and name lists and show a short summary
 * of the names. Done, when the device is online, posts the setting and selected ids to the server.
 * On a 200 response the new choice is saved back to the preference as 1 or 2 and the screen
 * closes; otherwise a toast shows the message.
 */
package com.evvirio.free;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.model.ServiceResponse;
import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class PrivacySettingsActivity extends ActionBarActivity {
	CheckBox cbonlyMe, cbpublic;
	Intent intent;
	LinearLayout llFriends, llGroups;
	/**
	 * Parallel lists returned by AddGroupsActivity: index i of the ids belongs to index i of the
	 * names.
	 */
	private ArrayList<String> groupIds;
	private ArrayList<String> groupNames;

	ImageView back, imgLogo;
	/**
	 * Parallel lists returned by AddFriendsActivity, indexed the same way as the group lists.
	 */
	private ArrayList<String> friendIds;
	private ArrayList<String> friendNames;
	private TextView tvInviteFr, tvInviteGr, tvDone;
	SharedPreferences.Editor editor;
	SharedPreferences shared;

	/**
	 * Cleared when either box is clicked; onCreate unticks both boxes when either count is above
	 * zero.
	 */
	int fCount, gCount;
	/**
	 * Request codes that tell onActivityResult which picker screen is returning.
	 */
	private static final int TYPE_FRIEND = 1002;
	private static final int TYPE_GROUP = 1003;
	String privacy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_settings);

		getId();

		Log.e("key *********************8",
				CommonUtils.getPreferences(PrivacySettingsActivity.this, "key"));
		// A stored privacy of 1 ticks Only me and 2 ticks Public; any other value leaves both
		// boxes unticked.
		if (CommonUtils.getPreferences(PrivacySettingsActivity.this,
				"privacy").equalsIgnoreCase("1")) {
			Log.e("inside if",
					CommonUtils.getPreferences(PrivacySettingsActivity.this,
							"key"));
			cbonlyMe.setChecked(true);
		}

		else if (CommonUtils.getPreferences(PrivacySettingsActivity.this,
				"privacy").equalsIgnoreCase("2")) {
			Log.e("inside else",
					CommonUtils.getPreferences(PrivacySettingsActivity.this,
							"key"));
			cbpublic.setChecked(true);
		}

		if (fCount > 0 || gCount > 0) {
			cbonlyMe.setChecked(false);
			cbpublic.setChecked(false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		CommonUtils.setScreenTrack("Privacy Settings Screen",
				PrivacySettingsActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	// interface for all on click
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.img_logo:
				finish();
				break;
			case R.id.ll_friends:
				CommonUtils.hideSoftKeyboard(PrivacySettingsActivity.this);
				intent = new Intent(getApplicationContext(),
						AddFriendsActivity.class);
				startActivityForResult(intent, TYPE_FRIEND);
				break;
			case R.id.ll_groups:
				CommonUtils.hideSoftKeyboard(PrivacySettingsActivity.this);
				intent = new Intent(getApplicationContext(),
						AddGroupsActivity.class);
				startActivityForResult(intent, TYPE_GROUP);
				break;
			// Clicking either box unticks the other, so at most one stays ticked; clicking the
			// ticked box again leaves both unticked.
			case R.id.cb_onlyMe:
				cbpublic.setChecked(false);
				fCount = 0;
				gCount = 0;
				break;
			case R.id.cb_public:
				cbonlyMe.setChecked(false);
				fCount = 0;
				gCount = 0;
				break;

			default:
				break;
			}
		}
	};

	private void getId() {
		back = (ImageView) findViewById(R.id.img_back);
		cbonlyMe = (CheckBox) findViewById(R.id.cb_onlyMe);
		cbpublic = (CheckBox) findViewById(R.id.cb_public);
		llFriends = (LinearLayout) findViewById(R.id.ll_friends);
		llGroups = (LinearLayout) findViewById(R.id.ll_groups);
		tvInviteFr = (TextView) findViewById(R.id.tv_invite);
		tvInviteGr = (TextView) findViewById(R.id.tv_inviteG);
		tvDone = (TextView) findViewById(R.id.tvDone);
		imgLogo = (ImageView) findViewById(R.id.img_logo);

		cbonlyMe.setOnClickListener(listener);
		cbpublic.setOnClickListener(listener);
		llFriends.setOnClickListener(listener);
		llGroups.setOnClickListener(listener);
		back.setOnClickListener(listener);
		imgLogo.setOnClickListener(listener);

		// The request is sent only when the device is online; otherwise a toast is shown and
		// nothing is sent.
		tvDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("inside done", " inside done");
				if (CommonUtils.isOnline(PrivacySettingsActivity.this)) {
					Log.e("inside if", " inside if");
					setPrivacy();
				} else {
					Toast.makeText(
							PrivacySettingsActivity.this,
							getString(R.string.network_connection_error_msg),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	// On AcitivityResult method to get selected item list
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Friend ids and names arrive as two serializable lists under separate extras and are read
		// back as parallel lists.
		if (requestCode == TYPE_FRIEND && resultCode == RESULT_OK) {
			friendIds = (ArrayList<String>) data
					.getSerializableExtra("selectedFriendsIds");
			friendNames = (ArrayList<String>) data
					.getSerializableExtra("selectedFriends");

			if (friendIds.size() > 0) {
				for (int i = 0; i < friendIds.size(); i++) {
					Log.e("", "" + friendIds.get(i));
					Log.e("", "" + friendNames.get(i));
				}
			}
			if (friendIds.size() > 0) {
				// More than four names shows only the first four plus a suffix, for example six
				// friends A to F give "A,B,C,D and more..."; the last 11 characters, "and
				// more...", are coloured orange.
				if (friendIds.size() > 4) {
					tvInviteFr.setVisibility(View.VISIBLE);
					String str = StringUtils.join(
							friendNames.subList(0, 4).toArray(), ",")
							+ " and more...";
					Spannable wordtoSpan = new SpannableString(str);
					wordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(255,
							165, 0)), wordtoSpan.length() - 11,
							wordtoSpan.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tvInviteFr.setText(wordtoSpan);

				} else {
					tvInviteFr.setVisibility(View.VISIBLE);
					// Four or fewer names are joined with a bare comma and no space, for example
					// "A,B,C".
					tvInviteFr.setText(StringUtils.join(friendNames, ','));
				}
			}
		}
		// Groups follow the same layout as friends but come back under the key_ids and key_names
		// extras.
		if (requestCode == TYPE_GROUP && resultCode == RESULT_OK) {
			groupIds = (ArrayList<String>) data
					.getSerializableExtra("key_ids");
			groupNames = (ArrayList<String>) data
					.getSerializableExtra("key_names");

			if (groupIds.size() > 0) {
				for (int i = 0; i < groupNames.size(); i++) {
					Log.e("", "" + groupIds.get(i));
					Log.e("", "" + groupNames.get(i));
				}
			}
			if (groupIds.size() > 0) {

				if (groupIds.size() > 4) {
					tvInviteGr.setVisibility(View.VISIBLE);
					String str = StringUtils.join(
							groupNames.subList(0, 4).toArray(), ",")
							+ " and more...";
					Spannable wordtoSpan = new SpannableString(str);
					wordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(255,
							165, 0)), wordtoSpan.length() - 11,
							wordtoSpan.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tvInviteGr.setText(wordtoSpan);

				} else {
					tvInviteGr.setVisibility(View.VISIBLE);
					tvInviteGr.setText(StringUtils.join(groupNames, ','));
				}
			}
		}

	}

	/**
	 * Builds a JSON body with userID, setting, friends and groupName and posts it, showing a
	 * progress dialog until the callback runs. The outcome is handled only in the callback, which
	 * saves the preference and finishes on success.
	 */
	private void setPrivacy() {
		Log.e("inside set privacy", " inside set privacy");
		final ProgressDialog progressDialog = ProgressDialog.show(
				PrivacySettingsActivity.this, "", "Please wait..");
		JsonObject requestJson = new JsonObject();
		requestJson.addProperty("userID", CommonUtils.getPreferences(
				PrivacySettingsActivity.this, "userid"));
		// Anything other than Public being ticked, including neither box, is sent as me.
		if (cbpublic.isChecked()) {
			requestJson.addProperty("setting", "public");
		} else {
			requestJson.addProperty("setting", "me");
		}
		// the friends and groups picked to share with, as a new ride sends them
		requestJson.add("friends", new Gson().toJsonTree(friendIds));
		requestJson.add("groupName", new Gson().toJsonTree(groupIds));
		Log.e("", "json request" + requestJson.toString());
		Ion.with(PrivacySettingsActivity.this)
				.load("http://203.0.113.10/trunk/api/privacySetting")
				.setJsonObjectBody(requestJson)
				.as(new TypeToken<ServiceResponse>() {
				})
				.setCallback(new FutureCallback<ServiceResponse>() {
					@Override
					public void onCompleted(Exception e, ServiceResponse result) {
						// The progress dialog is closed first, whatever the outcome, so it never
						// stays on screen after a reply or an error.
						if (null != progressDialog) {
							progressDialog.dismiss();
						}
						if (null != result) {
							// The response code is compared as the string "200". The value saved
							// here, 1 for anything but Public and 2 for Public, is the one
							// onCreate reads to pre-tick a box on the next visit.
							if (result.responseCode != null
									&& result.responseCode.equals("200")) {
								if (!cbpublic.isChecked()) {
									CommonUtils
											.savePreferences(
													PrivacySettingsActivity.this,
													"privacy", "1");
								} else {
									CommonUtils
											.savePreferences(
													PrivacySettingsActivity.this,
													"privacy", "2");
								}

								finish();
							} else {
								Toast.makeText(PrivacySettingsActivity.this,
										result.responseMessage,
										Toast.LENGTH_LONG).show();
							}
						} else {
							// A null result covers any failure where no response was parsed; the
							// exception e is not inspected, so every such failure shows the same
							// message.
							Toast.makeText(
									PrivacySettingsActivity.this,
									"Server is not responding, Please try later.",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

}
