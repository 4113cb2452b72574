/*
 * Shows the signed-in user's pending friend requests and friends in two lists, both loaded by one
 * JSON POST made when the view is created. The user id comes from the shared preferences, and the
 * reply builds both adapters, hiding the request section when there are none. Search text from the
 * host screen arrives through selectedFragment and goes to whichever adapters exist, so text typed
 * before the reply filters nothing and is not applied afterwards.
 */
package com.evvirio.free.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.R;
import com.evvirio.free.adapter.FriendRequestListAdapter;
import com.evvirio.free.adapter.FriendsListAdapter;
import com.evvirio.free.delegates.FragmentSearchListner;
import com.evvirio.free.model.FriendsRequestList;
import com.evvirio.free.utils.CommonUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class FriendsSubFragment extends Fragment implements FragmentSearchListner {

	View rootView;

	TextView tvRequests, empty;

	ListView listRequests, listFriends;

	FriendRequestListAdapter requestAdapter;

	FriendsListAdapter friendsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.friends_sub_fragment,
				container, false);

		// Views must be bound before the request starts, since the reply callback writes into
		// them.
		getIds();

		// When offline, nothing is requested and both lists stay without adapters.
		if (CommonUtils.isOnline(getActivity())) {
			friendsList();
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
		}

		return rootView;
	}

	public void getIds() {
		tvRequests = (TextView) rootView.findViewById(R.id.tv_friendRequests);
		listRequests = (ListView) rootView.findViewById(R.id.list_friendRequests);
		listFriends = (ListView) rootView.findViewById(R.id.list_friends);
		empty = (TextView) rootView.findViewById(R.id.empty);
		// The empty view replaces the friends list whenever it has no adapter or no rows; the
		// requests list has none and is hidden instead.
		listFriends.setEmptyView(empty);
	}

	// search text typed in the Friends screen's search box
	@Override
	public void selectedFragment(String value) {
		// Both adapters are null until a successful reply, so each is checked on its own.
		if (requestAdapter != null) {
			requestAdapter.getFilter().filter(value);
		}
		if (friendsAdapter != null) {
			friendsAdapter.getFilter().filter(value);
		}
	}

	// **********************************
	// #API_CALL1: My Friends and Friend Requests
	// **********************************
	private void friendsList() {
		// The dialog covers the screen until the callback dismisses it on every outcome.
		final ProgressDialog progressDialog = ProgressDialog.show(
				getActivity(), "", "Please wait..");
		JsonObject requestJson = new JsonObject();
		// A missing id is sent as the empty string, the preferences default.
		requestJson.addProperty("userID",
				CommonUtils.getPreferences(getActivity(), "userid"));

		Log.e("REQUEST", "request" + requestJson);

		Ion.with(getActivity())
				.load("http://203.0.113.10/trunk/api/myFriends")
				.setJsonObjectBody(requestJson)
				.as(new TypeToken<FriendsRequestList>() {
				})
				.setCallback(new FutureCallback<FriendsRequestList>() {
					@Override
					public void onCompleted(Exception e, FriendsRequestList result) {

						// Dismissed before the isAdded check so the dialog closes even when the
						// fragment has gone.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// the user may have left this tab while the list was loading
						if (!isAdded()) {
							return;
						}
						// A null result stands for a failed request or an unparsable reply; e is
						// not read.
						if (result != null) {
							// Success is the string "200" in the reply body, not the HTTP status;
							// any other code shows the server's message.
							if (result.responseCode != null && result.responseCode.equals("200")) {

								// The requests header and list are shown or hidden together.
								if (result.friendsRequests != null && result.friendsRequests.size() > 0) {
									requestAdapter = new FriendRequestListAdapter(getActivity(), result.friendsRequests);
									listRequests.setAdapter(requestAdapter);
									tvRequests.setVisibility(View.VISIBLE);
									listRequests.setVisibility(View.VISIBLE);
								} else {
									tvRequests.setVisibility(View.GONE);
									listRequests.setVisibility(View.GONE);
								}

								// Replaces any earlier adapter; search text typed before this
								// point is not reapplied to it.
								friendsAdapter = new FriendsListAdapter(getActivity(), result.friendsList);
								listFriends.setAdapter(friendsAdapter);

							} else {
								Toast.makeText(getActivity(),
										result.responseMessage,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
									getActivity(),
									"Server is not responding, Please try later_POST.",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

}
