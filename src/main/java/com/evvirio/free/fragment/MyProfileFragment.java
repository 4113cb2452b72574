/*
 * Shows the signed-in user's profile header and a tabbed area below it. onCreateView inflates the
 * layout, binds the views and loads the news-feed child into the profile container. The tab
 * listener then swaps that child for the rides, friends or groups fragment and recolours the tab
 * strip. Each onResume starts a chain of four POSTs: profile detail, then groups, then friends,
 * then rides. onSuccess for one request starts the next, so a non-200 or null response stops the
 * rest. Parsed group, friend and ride results are also stored on the application object for other
 * code to read.
 */
package com.evvirio.free.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.free.EditProfileActivity;
import com.evvirio.free.R;
import com.evvirio.free.WeekendWarriorApplication;
import com.evvirio.free.delegates.OnResponseHandler;
import com.evvirio.free.model.CompleteProfileModel;
import com.evvirio.free.model.MyFriendsParser;
import com.evvirio.free.model.MyGroupsParser;
import com.evvirio.free.model.MyRideParser;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.utils.ExpandableTextView;
import com.evvirio.free.webapi.ResponseHandler;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the OnResponseHandler to every ResponseHandler it creates, so all four network
 * results come back to onSuccess or onFailure here.
 */
public class MyProfileFragment extends Fragment implements OnResponseHandler {

	private LinearLayout llBackground, llabout;
	private ImageView ivBackGround, imgProfilePic;
	private TextView tvUserName, tvLocation, tv_friendCount, tv_groupCount,
			tv_rideCount, tvFriendsCount, tvGroupCount, tvRideCount, tvFriends,
			tvGroups, tvRides, tvBikeModel;
	private ExpandableTextView tvAbout;
	private LinearLayout llRides, llFriends, llGroups, llMenu;
	private ImageView imgMenu, imgSetting;
	private View rootView;
	/**
	 * Holds this fragment itself. It is set in onCreateView before onResume can send any request,
	 * because getServiceInfo passes it to each ResponseHandler.
	 */
	private OnResponseHandler onResponseHandler;
	private MyGroupsParser myGroupsParser;
	private MyFriendsParser myFriendsParser;
	private MyRideParser myRideParser;
	/**
	 * Application instance that receives the parsed group, friend and ride results, so a reader
	 * sees whatever the last successful response in this chain delivered.
	 */
	private WeekendWarriorApplication globalState;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_profile, container,
				false);
		onResponseHandler = this;
		// The application context must be a WeekendWarriorApplication, otherwise this cast throws
		// ClassCastException.
		globalState = (WeekendWarriorApplication) getActivity().getApplicationContext();

		// Must run before the listeners below are attached and before any response arrives, since
		// it fills every view field they touch.
		getIds();
		// The default tab is the news feed with profile argument "Me", the same child the menu tab
		// restores when tapped.
		Fragment newFragment = new NewsFeedFragment1();
		Bundle bundle = new Bundle();
		// setting data into bundle
		bundle.putString("profile", "Me");
		// set Fragmentclass Arguments
		newFragment.setArguments(bundle);
		FragmentManager fragmentManager = getActivity().getFragmentManager();
		// Uses replace rather than add, so whatever child already sits in the profile container is
		// removed first instead of being stacked.
		fragmentManager.beginTransaction()
				.replace(R.id.fragment_ProfilePage, newFragment).commit();

		llRides.setOnClickListener(listener);
		llFriends.setOnClickListener(listener);
		llMenu.setOnClickListener(listener);
		imgSetting.setOnClickListener(listener);
		llGroups.setOnClickListener(listener);

		return rootView;
	}

	/**
	 * Looks up every view from rootView, so it works only after inflation. Three pairs of fields
	 * point at the same view: tv_friendCount and tvFriendsCount, tv_groupCount and tvGroupCount,
	 * and tv_rideCount and tvRideCount. Text set through one field is therefore seen through the
	 * other.
	 */
	private void getIds() {
		llBackground = (LinearLayout) rootView
				.findViewById(R.id.ll_background);
		imgProfilePic = (ImageView) rootView.findViewById(R.id.img_profilePic);
		ivBackGround = (ImageView) rootView.findViewById(R.id.ivBackround);
		tvUserName = (TextView) rootView.findViewById(R.id.tv_userName);
		tvLocation = (TextView) rootView.findViewById(R.id.tv_location);
		tv_friendCount = (TextView) rootView.findViewById(R.id.tv_friendCount);
		tvAbout = (ExpandableTextView) rootView.findViewById(R.id.tvAbout);
		tv_groupCount = (TextView) rootView.findViewById(R.id.tv_groupCount);
		tv_rideCount = (TextView) rootView.findViewById(R.id.tv_rideCount);

		llRides = (LinearLayout) rootView.findViewById(R.id.ll_rides);
		llabout = (LinearLayout) rootView.findViewById(R.id.llAbout);
		llFriends = (LinearLayout) rootView.findViewById(R.id.ll_friends);
		llGroups = (LinearLayout) rootView.findViewById(R.id.ll_groups);
		llMenu = (LinearLayout) rootView.findViewById(R.id.ll_menu);
		tvRideCount = (TextView) rootView.findViewById(R.id.tv_rideCount);
		tvRides = (TextView) rootView.findViewById(R.id.tv_rides);
		tvGroupCount = (TextView) rootView.findViewById(R.id.tv_groupCount);
		tvBikeModel = (TextView) rootView.findViewById(R.id.tv_bikeModel);

		tvGroups = (TextView) rootView.findViewById(R.id.tv_groups);
		tvFriends = (TextView) rootView.findViewById(R.id.tv_friends);
		tvFriendsCount = (TextView) rootView.findViewById(R.id.tv_friendCount);
		imgMenu = (ImageView) rootView.findViewById(R.id.img_menu);
		imgSetting = (ImageView) rootView.findViewById(R.id.img_settings);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, not only on first creation, so coming back from
		// EditProfileActivity refreshes the header. Starting with service 0 triggers the whole
		// chain: profile, groups, friends, rides.
		getServiceInfo(0);
	}

	/**
	 * Shared click handler for the four tabs and the settings icon. Each tab case resets the other
	 * tabs to white text and a transparent background, then replaces the child in the profile
	 * container with its own fragment. After that it highlights itself. The menu tab shows the
	 * about section, and the other tabs hide it.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			FragmentManager fragmentManager = getActivity().getFragmentManager();
			switch (id) {
			case R.id.ll_rides:
				llabout.setVisibility(View.GONE);
				tvFriendsCount.setTextColor(Color.parseColor("#FFFFFF"));
				tvFriends.setTextColor(Color.parseColor("#FFFFFF"));
				llFriends.setBackgroundColor(Color.TRANSPARENT);
				imgMenu.setImageResource(R.drawable.menu_white);
				llMenu.setBackgroundColor(Color.TRANSPARENT);

				tvGroupCount.setTextColor(Color.parseColor("#FFFFFF"));
				tvGroups.setTextColor(Color.parseColor("#FFFFFF"));
				llGroups.setBackgroundColor(Color.TRANSPARENT);

				// The rides, friends and groups children all receive the profile argument
				// "profile". Only the menu tab and the initial load pass "Me".
				Fragment newFragment = new ProfilePageRidesFragment();
				Bundle bundle = new Bundle();
				bundle.putString("profile", "profile");
				// set Fragmentclass Arguments
				newFragment.setArguments(bundle);
				fragmentManager.beginTransaction()
						.replace(R.id.fragment_ProfilePage, newFragment)
						.commit();

				tvRideCount.setTextColor(Color.parseColor("#F67500"));
				tvRides.setTextColor(Color.parseColor("#F67500"));
				llRides.setBackgroundColor(Color.parseColor("#FFFFFF"));

				break;
			case R.id.ll_friends:
				llabout.setVisibility(View.GONE);
				tvRides.setTextColor(Color.parseColor("#FFFFFF"));
				tvRideCount.setTextColor(Color.parseColor("#FFFFFF"));
				llRides.setBackgroundColor(Color.TRANSPARENT);
				imgMenu.setImageResource(R.drawable.menu_white);
				llMenu.setBackgroundColor(Color.TRANSPARENT);

				tvGroupCount.setTextColor(Color.parseColor("#FFFFFF"));
				tvGroups.setTextColor(Color.parseColor("#FFFFFF"));
				llGroups.setBackgroundColor(Color.TRANSPARENT);

				Fragment newFragment1 = new ProfilePageFriendFragment();
				Bundle bundle1 = new Bundle();
				bundle1.putString("profile", "profile");
				// set Fragmentclass Arguments
				newFragment1.setArguments(bundle1);
				fragmentManager.beginTransaction()
						.replace(R.id.fragment_ProfilePage, newFragment1)
						.commit();

				tvFriends.setTextColor(Color.parseColor("#F67500"));
				tvFriendsCount.setTextColor(Color.parseColor("#F67500"));
				llFriends.setBackgroundColor(Color.parseColor("#FFFFFF"));
				break;
			case R.id.ll_menu:
				llabout.setVisibility(View.VISIBLE);
				tvRideCount.setTextColor(Color.parseColor("#FFFFFF"));
				tvRides.setTextColor(Color.parseColor("#FFFFFF"));
				tvFriendsCount.setTextColor(Color.parseColor("#FFFFFF"));
				tvFriends.setTextColor(Color.parseColor("#FFFFFF"));

				tvGroupCount.setTextColor(Color.parseColor("#FFFFFF"));
				tvGroups.setTextColor(Color.parseColor("#FFFFFF"));
				llGroups.setBackgroundColor(Color.TRANSPARENT);

				Fragment newFragment3 = new NewsFeedFragment1();
				Bundle bundle3 = new Bundle();
				bundle3.putString("profile", "Me");
				// set Fragmentclass Arguments
				newFragment3.setArguments(bundle3);
				fragmentManager.beginTransaction()
						.replace(R.id.fragment_ProfilePage, newFragment3)
						.commit();

				// The menu tab is highlighted with a light background and the dark menu icon. The
				// other tabs switch it back to the white icon.
				llMenu.setBackgroundColor(Color.parseColor("#EBEBEB"));
				llFriends.setBackgroundColor(Color.TRANSPARENT);
				imgMenu.setImageResource(R.drawable.menu);
				llRides.setBackgroundColor(Color.TRANSPARENT);

				break;

			case R.id.img_settings:
				// Settings opens the edit screen without changing tabs. The data refresh on return
				// comes from onResume.
				Intent i = new Intent(getActivity(), EditProfileActivity.class);
				startActivity(i);

				break;
			case R.id.ll_groups:
				llabout.setVisibility(View.GONE);
				tvRides.setTextColor(Color.parseColor("#FFFFFF"));
				tvRideCount.setTextColor(Color.parseColor("#FFFFFF"));
				llRides.setBackgroundColor(Color.TRANSPARENT);
				imgMenu.setImageResource(R.drawable.menu_white);
				llMenu.setBackgroundColor(Color.TRANSPARENT);
				tvFriendsCount.setTextColor(Color.parseColor("#FFFFFF"));
				tvFriends.setTextColor(Color.parseColor("#FFFFFF"));
				llFriends.setBackgroundColor(Color.TRANSPARENT);

				Fragment newFragment2 = new ProfilePageGroupFragment();
				Bundle bundle2 = new Bundle();
				bundle2.putString("profile", "profile");
				// set Fragmentclass Arguments
				newFragment2.setArguments(bundle2);
				fragmentManager.beginTransaction()
						.replace(R.id.fragment_ProfilePage, newFragment2)
						.commit();

				tvGroups.setTextColor(Color.parseColor("#F67500"));
				tvGroupCount.setTextColor(Color.parseColor("#F67500"));
				llGroups.setBackgroundColor(Color.parseColor("#FFFFFF"));

				break;

			default:
				break;
			}
		}
	};

	// service: 0 = profile detail, 1 = groups, 2 = friends, 3 = rides
	private void getServiceInfo(int service) {
		// When offline, nothing is sent and the chain ends with no message. Every service sends
		// the same body: the stored user id as both userID and loggedinID. Only the endpoint
		// differs.
		if (CommonUtils.isOnline(getActivity())) {
			JSONObject jsonObject = new JSONObject();
			// A new client is created for every request, and the proxy and JSON headers are
			// applied before the post is made.
			AsyncHttpClient client = new AsyncHttpClient();
			WeekendWarriorApplication.applyProxy(client);
			client.addHeader("Content-type", "application/json");
			client.addHeader("Accept", "application/json");
			switch (service) {
			case 0:
				try {

					jsonObject.put("userID", CommonUtils.getPreferences(
							getActivity(), "userid"));
					jsonObject.put("loggedinID", CommonUtils.getPreferences(
							getActivity(), "userid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {

					jsonObject.put("userID", CommonUtils.getPreferences(
							getActivity(), "userid"));
					jsonObject.put("loggedinID", CommonUtils.getPreferences(
							getActivity(), "userid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 2:
				try {

					jsonObject.put("userID", CommonUtils.getPreferences(
							getActivity(), "userid"));
					jsonObject.put("loggedinID", CommonUtils.getPreferences(
							getActivity(), "userid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			case 3:
				try {

					jsonObject.put("userID", CommonUtils.getPreferences(
							getActivity(), "userid"));
					jsonObject.put("loggedinID", CommonUtils.getPreferences(
							getActivity(), "userid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
			StringEntity stringEntity = null;
			try {
				stringEntity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			switch (service) {
			case 0:
				// The timeout is in milliseconds, so each request may wait up to 60 seconds.
				client.setTimeout(60000);
				// The URL appears twice: once as the target and once as the service name handed to
				// ResponseHandler. onSuccess compares that name to pick a handler, so the two
				// strings must stay identical.
				client.post(
						getActivity(),
						"http://203.0.113.10/trunk/api/profileDetail",
						stringEntity,
						"application/json",
						new ResponseHandler(
								getActivity(),
								"http://203.0.113.10/trunk/api/profileDetail",
								onResponseHandler));
				break;

			case 1:
				client.setTimeout(60000);
				client.post(
						getActivity(),
						"http://203.0.113.10/trunk/api/myGroups",
						stringEntity,
						"application/json",
						new ResponseHandler(getActivity(),
								"http://203.0.113.10/trunk/api/myGroups",
								onResponseHandler));
				break;

			case 2:
				client.setTimeout(60000);
				client.post(
						getActivity(),
						"http://203.0.113.10/trunk/api/myFriends",
						stringEntity,
						"application/json",
						new ResponseHandler(getActivity(),
								"http://203.0.113.10/trunk/api/myFriends",
								onResponseHandler));
				break;

			case 3:
				client.setTimeout(60000);
				client.post(
						getActivity(),
						"http://203.0.113.10/trunk/api/myRides",
						stringEntity,
						"application/json",
						new ResponseHandler(getActivity(),
								"http://203.0.113.10/trunk/api/myRides",
								onResponseHandler));
				break;

			default:
				break;
			}

		}

	}

	/**
	 * Routes a response by comparing its service name, ignoring case. Each success handler updates
	 * the UI and then requests the next service in the order 0, 1, 2, 3. Rides is last and
	 * requests nothing further. A non-200 status shows the responseMessage field as a toast. A
	 * response that CheckIfNull rejects, or an unrecognised name, is dropped silently.
	 */
	@Override
	public void onSuccess(int statusCode, String serviceName,
			JSONObject response) {

		if (serviceName
				.equalsIgnoreCase("http://203.0.113.10/trunk/api/myGroups")) {
			if (!CommonUtils.CheckIfNull(response)) {
				if (statusCode == 200) {

					myGroupsServiceResponse(response);
					getServiceInfo(2);
				} else {
					String errorMessage = response.optString("responseMessage");
					CommonUtils.showToastNotification(getActivity(),
							errorMessage);
				}
			}
		} else if (serviceName
				.equalsIgnoreCase("http://203.0.113.10/trunk/api/profileDetail")) {
			if (!CommonUtils.CheckIfNull(response)) {
				if (statusCode == 200) {
					// The header is filled before groups is requested. The later group, friend and
					// ride counts therefore overwrite the counts written here.
					completeProfileServiceResponse(response);
					getServiceInfo(1);

				} else {
					String errorMessage = response.optString("responseMessage");
					CommonUtils.showToastNotification(getActivity(),
							errorMessage);
				}
			}
		} else if (serviceName
				.equalsIgnoreCase("http://203.0.113.10/trunk/api/myFriends")) {
			if (!CommonUtils.CheckIfNull(response)) {

				if (statusCode == 200) {

					myFriendsServiceResponse(response);
					getServiceInfo(3);
				} else {
					String errorMessage = response.optString("responseMessage");
					CommonUtils.showToastNotification(getActivity(),
							errorMessage);
				}
			}
		} else if (serviceName
				.equalsIgnoreCase("http://203.0.113.10/trunk/api/myRides")) {
			if (!CommonUtils.CheckIfNull(response)) {

				if (statusCode == 200) {
					myRidesServiceResponse(response);

				} else {
					String errorMessage = response.optString("responseMessage");
					CommonUtils.showToastNotification(getActivity(),
							errorMessage);
				}
			}
		}
	}

	/**
	 * The ride total is the sum of the sizes of the favourite, coming and past lists, skipping any
	 * that are null. For example, 2 favourite, 1 coming and no past list gives 3 and the label
	 * Rides. A total of exactly 1 gives Ride.
	 */
	private void myRidesServiceResponse(JSONObject response) {
		myRideParser = new Gson().fromJson(response.toString(),
				MyRideParser.class);
		
		// Stored before the null check, so the application object is updated even when the parsed
		// result is then rejected.
		globalState.setMyRideParser(myRideParser);

		if (!CommonUtils.CheckIfNull(myRideParser)) {
			CommonUtils.printLog(getActivity(), "responseMessage",""+myRideParser.responseMessage);

			int totalRides = 0;
			if (!CommonUtils.CheckIfNull(myRideParser.favouriteList))
				totalRides = totalRides + myRideParser.favouriteList.size();

			if (!CommonUtils.CheckIfNull(myRideParser.comingList))
				totalRides = totalRides + myRideParser.comingList.size();

			if (!CommonUtils.CheckIfNull(myRideParser.pastList))
				totalRides = totalRides + myRideParser.pastList.size();
			
			tvRideCount.setText("" + totalRides);

			if (totalRides == 1)
				tvRides.setText("Ride");
			else
				tvRides.setText("Rides");

		} else {
			CommonUtils.showToastNotification(getActivity(), "No Rides.");
		}
	}

	/**
	 * The count comes from the size of groupsList. A null list shows 0 with the plural label, and
	 * only a size of exactly 1 gets the singular Group.
	 */
	private void myGroupsServiceResponse(JSONObject response) {
		myGroupsParser = new Gson().fromJson(response.toString(),
				MyGroupsParser.class);
		
		globalState.setMyGroupsParser(myGroupsParser);

		if (!CommonUtils.CheckIfNull(myGroupsParser)) {
			CommonUtils.printLog(getActivity(), "responseMessage",""+myGroupsParser.responseMessage);
			if (!CommonUtils.CheckIfNull(myGroupsParser.groupsList)) {
				tvGroupCount.setText("" + myGroupsParser.groupsList.size());
				if (myGroupsParser.groupsList.size() == 1)
					tvGroups.setText("Group");
				else
					tvGroups.setText("Groups");

			} else {
				tvGroupCount.setText("0");
				tvGroups.setText("Groups");
			}
		} else {
			CommonUtils.showToastNotification(getActivity(), "No Groups.");

		}

	}

	/**
	 * Follows the same rule as groups: the count is the size of friendsList, the singular label is
	 * used only for 1, and a null list shows 0 Friends.
	 */
	private void myFriendsServiceResponse(JSONObject response) {
		myFriendsParser = new Gson().fromJson(response.toString(),
				MyFriendsParser.class);
		
		globalState.setMyFriendsParser(myFriendsParser);
		if (!CommonUtils.CheckIfNull(myFriendsParser)) {
			CommonUtils.printLog(getActivity(), "responseMessage",""+myFriendsParser.responseMessage);
			if (!CommonUtils.CheckIfNull(myFriendsParser.friendsList)) {
				tvFriendsCount.setText("" + myFriendsParser.friendsList.size());

				if (myFriendsParser.friendsList.size() == 1)
					tvFriends.setText("Friend");
				else
					tvFriends.setText("Friends");
			} else {
				tvFriendsCount.setText("0");
				tvFriends.setText("Friends");
			}

		} else {
			CommonUtils.showToastNotification(getActivity(), "No Friends.");

		}
	}

	/**
	 * Parses the whole response into CompleteProfileModel and hands it to fillProfile. The model
	 * is not kept in a field, so only the views hold its data afterwards.
	 */
	private void completeProfileServiceResponse(JSONObject response) {
		CompleteProfileModel completeProfile = new Gson().fromJson(
				response.toString(), CompleteProfileModel.class);
		CommonUtils.printLog(getActivity(), "USER ID", completeProfile.getUserID());
		fillProfile(completeProfile);
	}

	/**
	 * Failures delivered as a string or a JSONArray are ignored. Only a JSON object error body
	 * produces a toast.
	 */
	@Override
	public void onFailure(int statusCode, String serviceName,
			String errorResponse) {

	}

	@Override
	public void onFailure(int statusCode, String serviceName,
			JSONArray errorResponse) {

	}

	@Override
	public void onFailure(int statusCode, String serviceName,
			JSONObject errorResponse) {
		// Shows the server's responseMessage. optString returns a default instead of throwing when
		// the field is absent.
		String errorMessage = errorResponse.optString("responseMessage");
		CommonUtils.showToastNotification(getActivity(), errorMessage);

	}

	/**
	 * Does nothing when CheckIfNull rejects the model, leaving the previous header in place.
	 * Optional text fields are set to empty when null, so text from an earlier load does not
	 * linger.
	 */
	private void fillProfile(CompleteProfileModel completeProfile) {
		if (!CommonUtils.CheckIfNull(completeProfile)) {

			tvUserName.setText(completeProfile.getFirstName() + " "
					+ completeProfile.getLastName());
			// These counts arrive as strings from the profile model. Because the same views are
			// bound to the count fields used by the list handlers, the sizes computed there
			// replace them moments later.
			tv_groupCount.setText(completeProfile.getGroupCount());
			tv_rideCount.setText(completeProfile.getRideCount());
			tv_friendCount.setText(completeProfile.getFriendCount());
			
			if (!CommonUtils.CheckIfNull(completeProfile.getLivesIn())) {
				tvLocation.setText(completeProfile.getLivesIn());
			} else
				tvLocation.setText("");

			if (!CommonUtils.CheckIfNull(completeProfile.getAboutMe())) {
				tvAbout.setText(completeProfile.getAboutMe());
			} else
				tvAbout.setText("");

			if (!CommonUtils.CheckIfNull(completeProfile.getMyBikeModel())) {
				tvBikeModel.setText(completeProfile.getMyBikeModel());
			} else
				tvBikeModel.setText("");

			// The default drawable is set first so it shows while ImageLoader fetches the remote
			// image. A blank URL leaves only the default drawable.
			if (!CommonUtils.isTextBlank(completeProfile.getBackgroundImage())) {
				ivBackGround.setImageResource(R.drawable.profile_cover);
				ImageLoader.getInstance().displayImage(
						completeProfile.getBackgroundImage(), ivBackGround);
			} else {
				ivBackGround.setImageResource(R.drawable.profile_cover);
			}

			if (!CommonUtils.isTextBlank(completeProfile.getProfileImage())) {
				imgProfilePic.setImageResource(R.drawable.user);
				ImageLoader.getInstance().displayImage(
						completeProfile.getProfileImage(), imgProfilePic);
			} else {
				imgProfilePic.setImageResource(R.drawable.user);
			}

		}

	}

}
