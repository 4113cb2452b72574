/*
 * Shows a selectable list of people fetched from the server and hands the selection back to the
 * caller. The "status" extra sets the mode. "create" loads public users. "promote" loads the
 * stored group's members and later sends the chosen ones to be promoted. Anything else, including
 * no extra, loads the stored user's friends. Each load builds a FriendListAdapter over the
 * returned list, and the confirm click reads the selection from that adapter, so it relies on a
 * load having finished. setCount turns a selection count into the counter text and the enabled
 * state of the confirm controls.
 */
package com.evvirio.free;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.adapter.FriendListAdapter;
import com.evvirio.free.model.FriendsList;
import com.evvirio.free.model.FriendsRequestList;
import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class AddFriendsActivity extends ActionBarActivity {
	ListView friend_list;
	FriendListAdapter adapter;
	CheckBox cb;
	ArrayList<FriendsList> friends;
	List<FriendsList> rowItems;
	ImageView tick;
	TextView tvOk, tvCount;
	ImageView imgBack;
	ImageView imgLogo;
	TextView tvHeader;
	Intent intent;
	private TextView tv_title;
	String status;
	/**
	 * Static, so the last value set survives across instances of this activity; it is what the
	 * confirm click returns as the "count" extra.
	 */
	static int count = 0;
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends);
		getId();
		// With no extras, status stays null, which sends onCreate down the friends branch.
		if (getIntent().getExtras() != null) {
			status = getIntent().getExtras().getString("status");
		}
		rowItems = new ArrayList<FriendsList>();

		// The match ignores case, so "Create" also selects this mode; only this mode sets the
		// title text.
		if (status != null && status.equalsIgnoreCase("create")) {
			Log.e("inside create", "inside create");
			if (CommonUtils.isOnline(AddFriendsActivity.this)) {
				tv_title.setText("Members");
				publicMembers();
			} else {
				Toast.makeText(AddFriendsActivity.this, getString(R.string.network_connection_error_msg), Toast.LENGTH_SHORT).show();
			}
		} else {
			// friendsList also serves "promote", since it checks status again to pick the endpoint
			// and the reply field.
			if (CommonUtils.isOnline(AddFriendsActivity.this)) {
				friendsList();
			} else {
				Toast.makeText(AddFriendsActivity.this, getString(R.string.network_connection_error_msg), Toast.LENGTH_SHORT).show();
			}
		}

		// tvOk and tick have no case of their own in the listener, so both reach its default
		// (confirm) branch.
		tvOk.setOnClickListener(listener);
		tick.setOnClickListener(listener);
		imgBack.setOnClickListener(listener);
		imgLogo.setOnClickListener(listener);
	}

	public void getId() {
		friend_list = (ListView) findViewById(R.id.list_friends);
		cb = (CheckBox) findViewById(R.id.cb_selected);
		tick = (ImageView) findViewById(R.id.img_tick);
		tvOk = (TextView) findViewById(R.id.tv_ok);
		tvCount = (TextView) findViewById(R.id.tv_count);
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgLogo = (ImageView) findViewById(R.id.img_logo);
		tvHeader = (TextView) findViewById(R.id.tv_header);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	/**
	 * Any count above zero enables both confirm controls. Zero or a negative value disables them,
	 * so nothing can be confirmed with nothing picked. The counter shows the raw number either
	 * way; for example, setCount(3) shows "3" with the active tick image.
	 */
	public void setCount(int i) {
		count = i;
		if (count > 0) {
			tvOk.setTextColor(Color.parseColor("#F67500"));
			tick.setImageResource(R.drawable.select_yellow);
			tvOk.setEnabled(true);
			tick.setEnabled(true);
			tvCount.setText("" + count);

		} else {
			tvOk.setTextColor(Color.parseColor("#777777"));
			tick.setImageResource(R.drawable.select_gray);
			tvOk.setEnabled(false);
			tick.setEnabled(false);
			tvCount.setText("" + count);
		}
	}

	/**
	 * Back and logo both close the screen without setting a result, so the caller gets no
	 * selection from them.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:

				finish();
				break;
			case R.id.img_logo:

				finish();
				break;
			// The result carries the static count plus the adapter's selected friends and ids.
			default:
				intent = new Intent();
				intent.putExtra("count", count);
				intent.putExtra("selectedFriends", adapter.getSelectedFriends());
				intent.putExtra("selectedFriendsIds", adapter.getSelectedFriendsIds());

				// In promote mode the request is sent but the screen stays open. promoteMembers
				// closes it only on a 200 reply, so a failed promotion leaves the user here to try
				// again.
				if (status != null && status.equalsIgnoreCase("promote")) {
					if (CommonUtils.isOnline(AddFriendsActivity.this)) {
						promoteMembers();
					} else {
						Toast.makeText(AddFriendsActivity.this, getString(R.string.server_is_not_responding_please_try_again_later_),
								Toast.LENGTH_LONG).show();
					}
				}

				// The result is set in every mode, so the caller receives the selection even while
				// a promotion is still pending.
				setResult(RESULT_OK, intent);
				if (status == null || !status.equalsIgnoreCase("promote")) {
					finish();
				}
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		CommonUtils.setScreenTrack("Add Friends Screen", this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * The same status test picks both the request key and the endpoint. Promote sends the stored
	 * group id to the group-members call; every other mode sends the stored user id to the friends
	 * call.
	 */
	private void friendsList() {
		final android.app.ProgressDialog progressDialog = ProgressDialog.show(AddFriendsActivity.this, "", "Please wait..");

		JsonObject requestJson = new JsonObject();

		if (status != null && status.equalsIgnoreCase("promote")) {
			requestJson.addProperty("groupID", CommonUtils.getPreferences(this, "groupid"));
		} else {
			requestJson.addProperty("userID", CommonUtils.getPreferences(this, "userid"));
		}

		if (status != null && status.equalsIgnoreCase("promote")) {
			url = "http://203.0.113.10/trunk/api/groupMembers";
		} else {
			url = "http://203.0.113.10/trunk/api/myFriends";
		}

		Log.e("REQUEST", "request" + requestJson + "url" + url);
		// Ion posts the JSON body, parses the reply into FriendsRequestList and hands it to the
		// callback, which updates the views directly.
		Ion.with(AddFriendsActivity.this).load(url).setJsonObjectBody(requestJson).as(new TypeToken<FriendsRequestList>() {
		}).setCallback(new FutureCallback<FriendsRequestList>() {

			@Override
			public void onCompleted(Exception e, FriendsRequestList result) {
				// The dialog is dismissed first, whatever the outcome, so a failed or empty reply
				// never leaves it showing.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (result != null) {
					// Only the exact string "200" counts as success. Any other code shows the
					// server's own message, and a null result (no parsed reply) shows a generic
					// toast instead.
					if ((result.responseCode != null) && result.responseCode.equals("200")) {

						if (status != null && status.equalsIgnoreCase("promote")) {
							// The list field is chosen by the same mode test used for the request,
							// so the group-members reply is read from membersList.
							rowItems = result.membersList;
						} else {
							rowItems = result.friendsList;
						}

						// A fresh adapter replaces any earlier one; the confirm click and
						// promoteMembers read the selection from whichever adapter was set last.
						adapter = new FriendListAdapter(AddFriendsActivity.this, rowItems, null);
						friend_list.setAdapter(adapter);

					} else {
						Toast.makeText(AddFriendsActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(AddFriendsActivity.this, "Server is not responding, Please try later.", Toast.LENGTH_LONG).show();
				}
			}

		});
	}

	/**
	 * Always sends contentType "1" and reads the reply's usersList. It otherwise follows the same
	 * success and failure handling as friendsList.
	 */
	private void publicMembers() {
		final android.app.ProgressDialog progressDialog = ProgressDialog.show(AddFriendsActivity.this, "", "Please wait..");

		JsonObject requestJson = new JsonObject();
		requestJson.addProperty("contentType", "1");

		String url = "http://203.0.113.10/trunk/api/allPublicUsers";
		Ion.with(AddFriendsActivity.this).load(url).setJsonObjectBody(requestJson).as(new TypeToken<FriendsRequestList>() {
		}).setCallback(new FutureCallback<FriendsRequestList>() {

			@Override
			public void onCompleted(Exception e, FriendsRequestList result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// Logs the reply re-serialised as JSON; any exception is swallowed so logging
				// cannot stop the handling below.
				try {
					Gson gson = new Gson();
					String res = gson.toJson(result, FriendsRequestList.class);
					Log.e("response", "response" + res);
				} catch (Exception ex) {
				}

				if (result != null) {
					if ((result.responseCode != null) && result.responseCode.equals("200")) {
						rowItems = result.usersList;
						adapter = new FriendListAdapter(AddFriendsActivity.this, rowItems, null);
						friend_list.setAdapter(adapter);

					} else {
						Toast.makeText(AddFriendsActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(AddFriendsActivity.this, "Server is not responding, Please try later.", Toast.LENGTH_LONG).show();
				}
			}

		});
	}

	/**
	 * Sends the selected member ids as a JSON array under "userID", together with the stored group
	 * id.
	 */
	private void promoteMembers() {
		final android.app.ProgressDialog progressDialog = ProgressDialog.show(AddFriendsActivity.this, "", "Please wait..");

		JsonObject requestJson = new JsonObject();

		requestJson.add("userID", new Gson().toJsonTree(adapter.getSelectedMemberIds()));
		requestJson.addProperty("groupID", CommonUtils.getPreferences(this, "groupid"));
		Log.e("REQUEST", "request" + requestJson);
		Ion.with(AddFriendsActivity.this).load("http://203.0.113.10/trunk/api/promoteMember").setJsonObjectBody(requestJson)
				.as(new TypeToken<FriendsRequestList>() {
				}).setCallback(new FutureCallback<FriendsRequestList>() {

					@Override
					public void onCompleted(Exception e, FriendsRequestList result) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (result != null) {
							if ((result.responseCode != null) && result.responseCode.equals("200")) {
								Toast.makeText(AddFriendsActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
								// Closing happens only here, on success; the result was already
								// set by the confirm click.
								finish();
							} else {
								Toast.makeText(AddFriendsActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(AddFriendsActivity.this, "Server is not responding, Please try again later.",
									Toast.LENGTH_LONG).show();
						}
					}

				});
	}

}
