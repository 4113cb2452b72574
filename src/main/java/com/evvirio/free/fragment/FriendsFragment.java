/*
 * Friends screen with two tabs, each hosting a child fragment in frame_FriendsPage, and a search
 * box that calls the server. Typing forwards each change to the current child through
 * FragmentSearchListner, and clearing the text brings the child pages back. Pressing Enter or Done
 * posts the name to searchUsers and shows the results in a list over the hidden frame. rowItems
 * and the list's adapter are always replaced together, so item clicks can index rowItems to open
 * OtherUserProfileActivity.
 */
package com.evvirio.free.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.OtherUserProfileActivity;
import com.evvirio.free.R;
import com.evvirio.free.adapter.FriendsListAdapter;
import com.evvirio.free.delegates.FragmentSearchListner;
import com.evvirio.free.model.FriendsList;
import com.evvirio.free.model.FriendsRequestList;
import com.evvirio.free.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragment extends Fragment {
	EditText etSearchFriends;
	ImageView imgCross;
	private Intent intent;
	TextView tvFriends,tvSuggestedFriends;
	FrameLayout flFriendsPage;
	private ListView lvSearchFriends;
	/**
	 * Holds the latest search results; item clicks use its positions, so it must match the
	 * adapter's list.
	 */
	List<FriendsList> rowItems;
	FriendsListAdapter adapterFriends;
	private TextView tvNoResultFound;

	FragmentManager fragmentManager;
	Fragment fragment = null;
	FragmentSearchListner fragmentSearchListner;

	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_friends, container, false);
		getIds();

		// Starts with an empty list so the ListView has an adapter before any search runs.
		rowItems = new ArrayList<FriendsList>();
		adapterFriends = new FriendsListAdapter(getActivity(), rowItems);
		lvSearchFriends.setAdapter(adapterFriends);

		fragment=new FriendsSubFragment();
		// The cast requires FriendsSubFragment to implement FragmentSearchListner, or a
		// ClassCastException is thrown here.
		fragmentSearchListner=(FragmentSearchListner)fragment;
		loadFragment(fragment);

		tvFriends.setOnClickListener(listener);
		tvSuggestedFriends.setOnClickListener(listener);

		etSearchFriends.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The child is looked up in the frame on each keystroke rather than taken from the
				// field, since a tab switch replaces it; children without the interface get no
				// text.
				if (getFragmentManager().findFragmentById(R.id.frame_FriendsPage) instanceof FragmentSearchListner) {
					fragmentSearchListner = (FragmentSearchListner) getFragmentManager().findFragmentById(R.id.frame_FriendsPage);
					fragmentSearchListner.selectedFragment(""+s);
				}
				tvNoResultFound.setVisibility(View.GONE);
				// An empty box, from typing or the cross button, hides the results list and shows
				// the child pages again.
				if(s.length() == 0){
					flFriendsPage.setVisibility(View.VISIBLE);
					lvSearchFriends.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});


		etSearchFriends.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs on a hardware Enter key event or the keyboard's Done action; other editor
				// actions are ignored.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					// Search users by the entered name

					if(CommonUtils.isOnline(getActivity()))	{
						getSearchFriendList();
						flFriendsPage.setVisibility(View.GONE);
						lvSearchFriends.setVisibility(View.VISIBLE);

					}else{

						// Offline, no request is sent and the child pages stay visible.
						Toast.makeText(getActivity(), getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
						flFriendsPage.setVisibility(View.VISIBLE);
						lvSearchFriends.setVisibility(View.GONE);
					}

				}
				// Returning false leaves the action unconsumed, so the system's default handling
				// still runs.
				return false;
			}
		});

		lvSearchFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				intent = new Intent(getActivity(), OtherUserProfileActivity.class);
				// The position is valid for rowItems because the search callback replaces the list
				// and the adapter together.
				intent.putExtra("userID", rowItems.get(position).userID);
				startActivity(intent);

			}
		});

		return rootView;
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each tab click restyles both tabs and loads a fresh child instance, discarding the
			// previous child's state.
			switch (v.getId()) {
			case R.id.tv_friends:
				flFriendsPage.setVisibility(View.VISIBLE);
				lvSearchFriends.setVisibility(View.GONE);
				tvFriends.setBackgroundColor(Color.parseColor("#F67300"));
				tvFriends.setTextColor(Color.parseColor("#FFFFFF"));

				tvSuggestedFriends.setBackgroundColor(Color.parseColor("#FFFFFF"));
				tvSuggestedFriends.setTextColor(Color.parseColor("#F67300"));
				fragment=new FriendsSubFragment();
				loadFragment(fragment);

				break;
			case R.id.tv_suugestedFriends:
				flFriendsPage.setVisibility(View.VISIBLE);
				lvSearchFriends.setVisibility(View.GONE);
				tvSuggestedFriends.setBackgroundColor(Color.parseColor("#F67300"));
				tvSuggestedFriends.setTextColor(Color.parseColor("#FFFFFF"));

				tvFriends.setBackgroundColor(Color.parseColor("#FFFFFF"));
				tvFriends.setTextColor(Color.parseColor("#F67300"));
				fragment=new SuggestedFriendsFragment();
				loadFragment(fragment);
				break;

			default:
				break;
			}

		}

	};
	private void getIds()	{
		etSearchFriends = (EditText)rootView.findViewById(R.id.et_search_friends);
		imgCross = (ImageView)rootView.findViewById(R.id.img_cross);
		tvFriends= (TextView)rootView.findViewById(R.id.tv_friends);
		tvNoResultFound= (TextView)rootView.findViewById(R.id.tvNoResultFound);
		tvSuggestedFriends= (TextView)rootView.findViewById(R.id.tv_suugestedFriends);
		flFriendsPage= (FrameLayout)rootView.findViewById(R.id.frame_FriendsPage);
		lvSearchFriends= (ListView)rootView.findViewById(R.id.lvSearchFriends);

		imgCross.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty string, which restores the
				// child pages.
				etSearchFriends.setText("");

			}
		});


	}

	private void loadFragment(Fragment fragment)	{
		// Uses the activity's FragmentManager, not a child manager, to replace the content of this
		// fragment's frame_FriendsPage.
		fragmentManager = getActivity().getFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.frame_FriendsPage, fragment).commit();

	}


	/**
	 * Posts the trimmed search text as "name"; the progress dialog stays up until the callback
	 * runs.
	 */
	private void getSearchFriendList(){
		final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Please wait..");

		JsonObject requestJson = new JsonObject();

		requestJson.addProperty("name", etSearchFriends.getText().toString().trim());
		String url = "http://203.0.113.10/trunk/api/searchUsers";
		Log.e("REQUEST", "request" + requestJson);
		Ion.with(getActivity()).load(url)
		.setJsonObjectBody(requestJson)
		.as(new TypeToken<FriendsRequestList>(){}).setCallback(new FutureCallback<FriendsRequestList>() {

			@Override
			public void onCompleted(Exception e, FriendsRequestList result) {

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// The result is serialised only for logging, and any exception from that step is
				// swallowed so the handling below still runs.
				try{
					Gson gson = new Gson();
					String resultLocal=gson.toJson(result, FriendsRequestList.class);
					Log.e("response", "response"+resultLocal);

				}catch(Exception exception){}



				if(result!=null){
					if(result.responseCode!=null && result.responseCode.equals("200")){


						rowItems = result.userList;
						adapterFriends = new FriendsListAdapter(getActivity(), rowItems);
						lvSearchFriends.setAdapter(adapterFriends);
						// An empty userList shows "No result found"; otherwise the message is
						// hidden.
						if(rowItems.size()< 1) {
							tvNoResultFound.setVisibility(View.VISIBLE);
							tvNoResultFound.setText("No result found");
						}else{

							tvNoResultFound.setVisibility(View.GONE);
						}


					}else{

						Toast.makeText(getActivity(), result.responseMessage, Toast.LENGTH_LONG).show();
					}
				}else{

					// A null result means the call or parsing failed; the list keeps its previous
					// contents.
					Toast.makeText(getActivity(), "Server is not responding, Please try again later.", Toast.LENGTH_LONG).show();
				}
			}
		});



	}

}
