/*
 * Shows a searchable list of friends fetched from the server. If the device is online when the
 * view is created, friendsList posts a userID to the myFriends endpoint. That ID comes from the
 * stored "userid" when the "profile" argument says "profile", and from "friendid" otherwise. On a
 * "200" reply it builds a FriendsListAdapter, and from then on the search box filters the list
 * through that adapter. A touch listener stops parent views from stealing gestures, so the list
 * can scroll inside a scrolling container.
 */
package com.evvirio.free.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.R;
import com.evvirio.free.adapter.FriendsListAdapter;
import com.evvirio.free.model.FriendsList;
import com.evvirio.free.model.FriendsRequestList;
import com.evvirio.free.model.MyFriendsParser;
import com.evvirio.free.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfilePageFriendFragment extends Fragment {
	private TextView empty;
	private MyFriendsParser myFriendsParser;
	private View rootView;
	private ImageView img_cross;
	private ListView listFriends;
	private String profile;
	private TextView tvFrnzCount;
	private FriendsListAdapter adapter;
	/**
	 * Replaced wholesale by the server's list on a successful reply.
	 */
	private List<FriendsList> friendsList;
	private EditText etSearch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.profile_page_friend_fragment,
				container, false);
		getIds();
		friendsList = new ArrayList<FriendsList>();

		// profile stays null when the argument is absent, which selects the friend's ID in
		// friendsList.
		if (getArguments() != null && getArguments().getString("profile") != null) {
			profile = getArguments().getString("profile");
		}
		// When offline, no request is made and no adapter is set, so the empty view stays visible.
		if (CommonUtils.isOnline(getActivity())) {
			friendsList();
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
		}
		listFriends.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Asks the parent chain not to intercept this gesture; returning false still lets
				// the ListView handle the touch itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		return rootView;
	}

	private void getIds() {
		listFriends = (ListView) rootView.findViewById(R.id.list_friends);
		empty = (TextView) rootView.findViewById(R.id.empty);
		// The empty view shows whenever the list has no adapter or no items.
		listFriends.setEmptyView(empty);
		img_cross = (ImageView) rootView.findViewById(R.id.img_cross);
		// This view is looked up in the activity's layout, not the fragment's, so it is null if
		// the hosting activity lacks that id.
		tvFrnzCount = (TextView) getActivity().findViewById(R.id.tv_friendCount);
		etSearch = (EditText) rootView.findViewById(R.id.etSearch);
		img_cross.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which filters with an empty string.
				etSearch.setText("");
				
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The query is lowercased with the default locale before filtering; how it is
				// matched is up to the adapter's filter.
				String text = etSearch.getText().toString()
						.toLowerCase(Locale.getDefault());
				// The adapter only exists once the friends list has loaded
				if (adapter != null) {
					adapter.getFilter().filter(text);
				}
			}
		});

	}

	

	/**
	 * Shows a modal "Please wait.." dialog, builds the request body and posts it asynchronously;
	 * the callback does all result handling.
	 */
	private void friendsList() {
		final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Please wait..");
		JsonObject requestJson = new JsonObject();
	   // Only a case-insensitive "profile" selects the user's own ID; null or any other value uses
	   // the friend ID.
	   if(profile!=null &&  profile.equalsIgnoreCase("profile")){
		requestJson.addProperty("userID", CommonUtils.getPreferences(getActivity(), "userid") );
	    }
	
	   else{
	    	requestJson.addProperty("userID", CommonUtils.getPreferences(getActivity(), "friendid") );
	    }
	    Log.e("REQUEST", "request" + requestJson);

	    // Ion sends the JSON body and parses the reply into FriendsRequestList. On failure the
	    // callback gets an exception and, in practice, a null result; e is never read here, so
	    // only the null check below covers failures.
	    Ion.with(getActivity()).load("http://203.0.113.10/trunk/api/myFriends")
				.setJsonObjectBody(requestJson)
				.as(new TypeToken<FriendsRequestList>() {
				}).setCallback(new FutureCallback<FriendsRequestList>() {

					@Override
					public void onCompleted(Exception e,
							FriendsRequestList result) {
						// Dismissed before any other handling, so the dialog closes on every
						// outcome.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						
						try {
							// Re-serialises the result only so it can be logged; any exception is
							// swallowed so logging can never stop the callback.
							Gson gson = new Gson();
							String resultLocal = gson.toJson(result,
									FriendsRequestList.class);
							Log.e("resultLocal", resultLocal);
						} catch (Exception ex) {
						}

						if (result != null) {
							// responseCode is a string, so success means exactly "200"; any other
							// code toasts the server's responseMessage.
							if (result.responseCode != null
									&& result.responseCode.equals("200")) {

								friendsList = result.friendsList;
								// Creating the adapter here also makes it non-null, which is what
								// lets the search box start filtering.
								adapter = new FriendsListAdapter(getActivity(), friendsList);
								listFriends.setAdapter(adapter);
								Log.e("RESULT", "RESULT" + result);
							} else {
								Toast.makeText(getActivity(),
										result.responseMessage,
										Toast.LENGTH_LONG).show();

							}
						} else {
							Toast.makeText(getActivity(),
									"Server is not responding, Please try later_POST.",
									Toast.LENGTH_LONG).show();
						}

					}
				});

	}


}
