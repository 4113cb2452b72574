/*
 * Lists the riders active on one ride, named by the "rideID" extra, fetching them a page at a time
 * from the activeRidersList service. Each page is appended to arlRiderList and pushed to
 * MessageListAdapter through onRefresh, together with the current edit mode. The search box drives
 * the adapter's filter, and tvEdit switches edit mode on and off. The tab frames open
 * NavigationScreenActivity at a named section, and tapping a rider opens MessageRidersActivity for
 * that rider on this ride.
 */
package com.evvirio.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.adapter.MessageListAdapter;
import com.evvirio.free.model.LoadMoreListView;
import com.evvirio.free.model.RiderListData;
import com.evvirio.free.model.ServiceResponse;
import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.util.ArrayList;
import java.util.List;

public class ActiveRidersListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private FrameLayout flNewsFeed, flMyProfile, flFriends, flGroups, flRides;
	private TextView tvEdit, tvNotActive;
	private EditText etSearch;
	private LoadMoreListView lvRiderList;
	private MessageListAdapter adapter;
	private List<RiderListData> arlRiderList;
	private Intent intent;
	/**
	 * pageNumber starts at 0, so the first request sends page 0; after each response it becomes
	 * the server's page plus one, and load-more continues while it does not exceed maxpage.
	 */
	private int pageNumber = 0, pageSize = 30, maxpage = 0;
	private ImageView ivEdit;
	/**
	 * Starts false, so the adapter is created in normal mode; tvEdit flips it, and every onRefresh
	 * passes the current value.
	 */
	private boolean isEditable;
	private HorizontalScrollView llTabs;
	private String rideId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		getIds();
		setListners();
		arlRiderList = new ArrayList<RiderListData>();
		if (getIntent().getStringExtra("rideID") != null) {
			rideId = getIntent().getStringExtra("rideID");
		}
		// Asks the horizontal tab strip to scroll so the rides tab is in view.
		llTabs.requestChildFocus(flRides, flRides);
		adapter = new MessageListAdapter(ActiveRidersListActivity.this, arlRiderList, isEditable);
		lvRiderList.setAdapter(adapter);

		if (CommonUtils.isOnline(ActiveRidersListActivity.this)) {
			getRidersList(rideId, CommonUtils.getPreferences(ActiveRidersListActivity.this, "userid"));
		} else {
			Toast.makeText(ActiveRidersListActivity.this, getString(R.string.network_connection_error_msg), Toast.LENGTH_SHORT).show();
		}

		lvRiderList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			public void onLoadMore() {
				if (CommonUtils.isOnline(ActiveRidersListActivity.this)) {
					// Same stopping rule as the first load: a further page is requested only while
					// the next page number is within the server's reported maxpage.
					if (maxpage >= pageNumber) {
						getRidersList(rideId, CommonUtils.getPreferences(ActiveRidersListActivity.this, "userid"));
					} else {
						lvRiderList.onLoadMoreComplete();
					}
				} else {
					Toast.makeText(ActiveRidersListActivity.this, getString(R.string.network_connection_error_msg), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/*
	 * This method is used for find id of all ui element.
	 */
	private void getIds() {
		llTabs = (HorizontalScrollView) findViewById(R.id.ll_tabs);
		flNewsFeed = (FrameLayout) findViewById(R.id.fl_newsfeed);
		flMyProfile = (FrameLayout) findViewById(R.id.fl_myProfile);
		flFriends = (FrameLayout) findViewById(R.id.fl_friends);
		flGroups = (FrameLayout) findViewById(R.id.fl_groups);
		flRides = (FrameLayout) findViewById(R.id.fl_rides);
		lvRiderList = (LoadMoreListView) findViewById(R.id.lvMessages);
		tvEdit = (TextView) findViewById(R.id.tvEdit);
		ivEdit = (ImageView) findViewById(R.id.ivEdit);
		etSearch = (EditText) findViewById(R.id.etSearch);
		tvNotActive = (TextView) findViewById(R.id.tvNotActive);
	}

	/*
	 * This method is used for set listner
	 */
	private void setListners() {
		tvEdit.setOnClickListener(this);
		flNewsFeed.setOnClickListener(this);
		flMyProfile.setOnClickListener(this);
		flFriends.setOnClickListener(this);
		flGroups.setOnClickListener(this);
		flRides.setOnClickListener(this);
		ivEdit.setOnClickListener(this);
		lvRiderList.setOnItemClickListener(this);
		etSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// The whole current text is passed to the adapter on every change, so its filter
				// is based on the full query rather than on the typed delta.
				adapter.filter(s.toString());
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		CommonUtils.setScreenTrack("Active Riders List Screen", ActiveRidersListActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_newsfeed:
			// Each tab opens NavigationScreenActivity with an "Open" extra naming the section;
			// FLAG_ACTIVITY_CLEAR_TOP brings back an instance already in the task and closes the
			// activities above it, this one included.
			intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
			intent.putExtra("Open", "News feed");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.fl_rides:
			intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
			intent.putExtra("Open", "Find a ride");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.fl_myProfile:
			intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
			intent.putExtra("Open", "My profile");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.fl_friends:
			intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
			intent.putExtra("Open", "Friends");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.fl_groups:
			intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
			intent.putExtra("Open", "Groups");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.tvEdit:
			// Entering edit mode disables search, shows tvNotActive and relabels the button
			// "Done"; leaving it reverses all three. In both cases the adapter is refreshed over
			// the same list with the new mode.
			if (isEditable) {
				etSearch.setEnabled(true);
				tvNotActive.setVisibility(View.GONE);
				tvEdit.setText("Edit");
				isEditable = false;
				adapter.onRefresh(isEditable, arlRiderList);
			} else {
				etSearch.setEnabled(false);
				tvNotActive.setVisibility(View.VISIBLE);
				tvEdit.setText("Done");
				isEditable = true;
				adapter.onRefresh(isEditable, arlRiderList);
			}
			break;
		case R.id.ivEdit:
			CommonUtils.showHeaderDialog(ActiveRidersListActivity.this);
			break;
		default:
			break;
		}
	}

	/*
	 * this web service call for getting list of active riders.
	 */
	private void getRidersList(String rideId, String userid) {
		// The dialog is local and final so that the callback for this request dismisses its own
		// dialog.
		final ProgressDialog progressDialog = ProgressDialog.show(ActiveRidersListActivity.this, "", "Please wait..");
		JsonObject requestJson = new JsonObject();
		requestJson.addProperty("userID", userid);
		requestJson.addProperty("rideID", rideId);
		requestJson.addProperty("pageNumber", String.valueOf(pageNumber));
		requestJson.addProperty("pageSize", String.valueOf(pageSize));
		Log.e("", "json request " + requestJson.toString());
		Builders.Any.F task = Ion.with(ActiveRidersListActivity.this).load("http://203.0.113.10/trunk/api/activeRidersList").setJsonObjectBody(requestJson);
		task.as(new TypeToken<ServiceResponse>() {
		}).setCallback(new FutureCallback<ServiceResponse>() {
			@Override
			public void onCompleted(Exception e, ServiceResponse result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (result != null) {
					// Only a response code of "200" with a non-null riders list updates paging; a
					// "200" without a list leaves the page counters and the list's loading state
					// unchanged.
					if (result.responseCode != null && result.responseCode.equals("200")) {
						if (result.activeRidersList != null) {
							pageNumber = Integer.parseInt(result.pagination.pageNumber);
							maxpage = Integer.parseInt(result.pagination.maxPageNumber);
							// Each page is appended to the running list, and the adapter is then
							// refreshed with the whole list, not just the new page.
							arlRiderList.addAll(result.activeRidersList);
							Log.e("", "Size " + arlRiderList.size());
							adapter.onRefresh(isEditable, arlRiderList);

							pageNumber = pageNumber + 1;
							// Clears the list's loading state so that the next scroll to the end
							// can request another page.
							lvRiderList.onLoadMoreComplete();
						}
					} else {
						Toast.makeText(ActiveRidersListActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ActiveRidersListActivity.this, "Server is not responding, Please try later.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/*
	 * this method used to select one of the rider, for sending personal message.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
		// The tapped position is used directly as an index into arlRiderList to pick the rider's
		// id and name, which are passed with the ride id.
		Intent intent = new Intent(ActiveRidersListActivity.this, MessageRidersActivity.class);
		intent.putExtra("rideID", rideId);
		intent.putExtra("riderID", arlRiderList.get(pos).getRiderID());
		intent.putExtra("riderName", arlRiderList.get(pos).getRidersName());
		startActivity(intent);
	}
}
