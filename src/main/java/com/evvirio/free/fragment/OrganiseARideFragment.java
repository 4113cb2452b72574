/*
 * Builds the form for organising a ride: a title, ride info, start and finish times, invited
 * friends and groups, and a route. One shared click listener sends each tap, by view id, either to
 * a picker activity or, once validate passes, to the review screen. The time, friends and groups
 * pickers use request codes 11, 12 and 13, and their results come back through onActivityResult.
 * That method stores the returned times in fields and shows them, and shows the returned counts in
 * the friend and group labels. getIds must run right after inflation, because every view field is
 * null until it does.
 */
package com.evvirio.free.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.AddFriendsActivity;
import com.evvirio.free.AddGroupsActivity;
import com.evvirio.free.PickRouteActivity;
import com.evvirio.free.PickYourTimeActivity;
import com.evvirio.free.R;
import com.evvirio.free.ReviewRideDetailsActivity;
import com.evvirio.free.utils.CommonUtils;

public class OrganiseARideFragment extends Fragment {
	Button done;
	View rootView;
	LinearLayout llStart, llFriends, llGroups, llFinish;
	TextView tvStart, tvFriends, tvGroups, tvFinish, etStart, etFinish,
			tvRestStops, tvFr, tvInviteFr, tvInviteGr, tvGr, tvFriendsCount,
			tvGroupsCount;
	EditText etRestStops, etRideTitle, etRideInfo;
	RelativeLayout rlPickRoute;
	CheckBox cbOpen, cbReminder;
	/**
	 * start and finish keep the last times returned by the time picker and begin empty;
	 * onCreateView writes them back into etStart and etFinish, without the dates, whenever the
	 * view is recreated for this fragment instance.
	 */
	String start = "", finish = "", startDate, endDate;
	static int sr = 0;
	/**
	 * A single Intent field that each click branch overwrites before starting an activity.
	 */
	Intent intent;
	/**
	 * Friend and group counts from the pickers; they stay 0 until a picker returns RESULT_OK with
	 * a positive count.
	 */
	int count = 0, grpCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_organise_a_ride,
				container, false);
		// Must come before the listener calls below, which would throw on null fields otherwise.
		getIds();

		// Every view gets the same listener, and the switch on getId decides the action; tvStart,
		// tvFinish, llStart, etStart and etFinish have no case of their own, so they reach the
		// default branch.
		tvStart.setOnClickListener(listener);
		tvFinish.setOnClickListener(listener);
		llStart.setOnClickListener(listener);

		llFriends.setOnClickListener(listener);
		etStart.setOnClickListener(listener);
		etFinish.setOnClickListener(listener);
		llGroups.setOnClickListener(listener);
		done.setOnClickListener(listener);
		rlPickRoute.setOnClickListener(listener);

		etStart.setText(start);
		etFinish.setText(finish);

		return rootView;
	}

	/**
	 * Resolves all view fields from rootView; etStart and etFinish are plain TextViews despite
	 * their prefix, so they display picked times rather than accept typing.
	 */
	private void getIds() {
		tvStart = (TextView) rootView.findViewById(R.id.tv_startTime);
		tvFinish = (TextView) rootView.findViewById(R.id.tv_finishTime);
		etStart = (TextView) rootView.findViewById(R.id.et_startTime);
		etFinish = (TextView) rootView.findViewById(R.id.et_finishTime);
		llFriends = (LinearLayout) rootView.findViewById(R.id.ll_friends);
		llGroups = (LinearLayout) rootView.findViewById(R.id.ll_groups);
		tvFriends = (TextView) rootView.findViewById(R.id.tv_friends);
		tvFriendsCount = (TextView) rootView.findViewById(R.id.tv_count);
		llStart = (LinearLayout) rootView.findViewById(R.id.ll_field);
		tvGroups = (TextView) rootView.findViewById(R.id.tv_groups);
		tvGroupsCount = (TextView) rootView.findViewById(R.id.tv_count_groups);
		tvGr = (TextView) rootView.findViewById(R.id.tv_grou);
		tvFr = (TextView) rootView.findViewById(R.id.tv_frie);
		cbReminder = (CheckBox) rootView.findViewById(R.id.cb_reminder);

		tvInviteFr = (TextView) rootView.findViewById(R.id.tv_invite);
		tvInviteGr = (TextView) rootView.findViewById(R.id.tv_inviteG);
		tvRestStops = (TextView) rootView.findViewById(R.id.tv_restStops);
		etRestStops = (EditText) rootView.findViewById(R.id.et_restStops);
		rlPickRoute = (RelativeLayout) rootView
				.findViewById(R.id.rl_pickRoute);
		cbOpen = (CheckBox) rootView.findViewById(R.id.cb_open);
		done = (Button) rootView.findViewById(R.id.btn_done);
		etRideTitle = (EditText) rootView.findViewById(R.id.et_title);
		etRideInfo = (EditText) rootView.findViewById(R.id.et_ride_info);

	}

	/**
	 * Checks title, then info, then start time, and toasts only the first missing one before
	 * returning false. Title and info are trimmed, so "   " counts as empty. For example, with
	 * title and info both blank, only "Please Enter Ride title" appears.
	 */
	public boolean validate() {
		boolean valid = false;
		if ((etRideTitle.getText().toString().trim()).length() == 0) {
			Toast.makeText(getActivity(), "Please Enter Ride title",
					Toast.LENGTH_SHORT).show();

		} else if ((etRideInfo.getText().toString().trim()).length() == 0) {
			Toast.makeText(getActivity(), "Please Enter Ride info",
					Toast.LENGTH_SHORT).show();

		} else if (etStart.getText().equals("")) {
			Toast.makeText(getActivity(), "Please Enter Start and End time",
					Toast.LENGTH_SHORT).show();

		} else {
			valid = true;
		}

		return valid;

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.rl_pickRoute:
				CommonUtils.hideSoftKeyboard(getActivity());
				intent = new Intent(getActivity(), PickRouteActivity.class);

				// The route picker is started without a request code, so nothing from it reaches
				// onActivityResult.
				startActivity(intent);
				break;
			case R.id.ll_friends:
				CommonUtils.hideSoftKeyboard(getActivity());
				intent = new Intent(getActivity(), AddFriendsActivity.class);
				// Request code 12 matches the friends branch of onActivityResult.
				startActivityForResult(intent, 12);
				break;
			case R.id.ll_groups:
				CommonUtils.hideSoftKeyboard(getActivity());
				intent = new Intent(getActivity(), AddGroupsActivity.class);
				startActivityForResult(intent, 13);
				break;
			case R.id.btn_done:
				// When validation fails, the keyboard stays up and validate's toast is the only
				// feedback.
				if (validate()) {
					CommonUtils.hideSoftKeyboard(getActivity());
					intent = new Intent(getActivity(),
							ReviewRideDetailsActivity.class);
					startActivity(intent);
				}
				break;
			default:
				// Any of the start/finish time views opens the time picker
				intent = new Intent(getActivity(), PickYourTimeActivity.class);
				startActivityForResult(intent, 11);
			}
		}
	};

	/**
	 * Three independent checks on the request code; any result other than RESULT_OK, such as a
	 * cancel, leaves fields and labels unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
			start = data.getStringExtra("start");
			finish = data.getStringExtra("finish");
			startDate = data.getStringExtra("startDate");
			endDate = data.getStringExtra("endDate");
			// Each time view shows a space, the time, a line break, a space and the date, so time
			// and date sit on two indented lines.
			etStart.setText(" " + start + "\n " + startDate);
			etFinish.setText(" " + finish + "\n " + endDate);

		}

		if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
			// A missing extra yields 0, and a count of 0 skips the block below, so a count shown
			// earlier stays on screen.
			count = data.getIntExtra("count", 0);
			Log.d("count1", "" + count);
			if (count > 0) {
				// A positive count turns the label black and reveals the count and invite labels.
				tvFriends.setTextColor(Color.parseColor("#000000"));
				tvFr.setVisibility(View.VISIBLE);
				tvInviteFr.setVisibility(View.VISIBLE);
				tvFriendsCount.setText(" " + count);
			}
		}

		if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
			grpCount = data.getIntExtra("count", 0);
			if (grpCount > 0) {
				tvGroups.setTextColor(Color.parseColor("#000000"));
				tvGr.setVisibility(View.VISIBLE);
				tvInviteGr.setVisibility(View.VISIBLE);
				tvGroupsCount.setText(" " + grpCount);
			}
		}

	}
}
