/*
 * Lists the signed-in user's active rides and opens one when it is tapped. onCreate sets up an
 * ArrayAdapter over arlActiveRides. When the device is online, it then posts the stored user id to
 * the active rides endpoint. The Ion callback appends the parsed rides to that same list and
 * refreshes the adapter, so the list object must stay the one the adapter wraps. A tap sends the
 * chosen ride's id to ActiveRideActivity under the "key" extra.
 */
package com.evvirio.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.model.FavouriteList;
import com.evvirio.free.model.RideParser;
import com.evvirio.free.utils.CommonUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class ActiveRideListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView imgBack;
	private ListView lvActiveRides;
	private TextView tvNoActiveRide;
	private ArrayAdapter<FavouriteList> adapter;
	/**
	 * Shared by the adapter and the tap handler, because ListView positions index straight into
	 * it; the code only appends to it and never replaces it.
	 */
	private List<FavouriteList> arlActiveRides;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_active_ride_list);
		getIds();
		imgBack.setOnClickListener(this);
		lvActiveRides.setOnItemClickListener(this);
		arlActiveRides = new ArrayList<FavouriteList>();
		// Rows use the platform two-line layout. getView writes the ride name into text1 over the
		// base adapter's toString text, and writes the start time, formatted by
		// CommonUtils.getTime, into text2.
		adapter = new ArrayAdapter<FavouriteList>(ActiveRideListActivity.this, android.R.layout.simple_list_item_2,
				android.R.id.text1, arlActiveRides) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View rowView = super.getView(position, convertView, parent);
				((TextView) rowView.findViewById(android.R.id.text1)).setText(getItem(position).getRideName());
				((TextView) rowView.findViewById(android.R.id.text2)).setText(CommonUtils.getTime(getItem(position).getStarttime()));
				return rowView;
			}
		};
		lvActiveRides.setAdapter(adapter);

		// When offline, nothing is requested, and the empty-list label keeps its layout
		// visibility, since only the callback sets it.
		if (CommonUtils.isOnline(ActiveRideListActivity.this)) {
			getActiveRidesList(CommonUtils.getPreferences(ActiveRideListActivity.this, "userid"));
		} else {
			Toast.makeText(ActiveRideListActivity.this, getString(R.string.network_connection_error_msg), Toast.LENGTH_SHORT).show();
		}
	}

	private void getIds() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		lvActiveRides = (ListView) findViewById(R.id.lv_activeRides);
		tvNoActiveRide = (TextView) findViewById(R.id.tv_noActiveRide);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(ActiveRideListActivity.this, ActiveRideActivity.class);
		intent.putExtra("key", arlActiveRides.get(position).getRideID());
		startActivity(intent);
	}

	// **********************************
	// #API_CALL1: Active Rides List
	// **********************************
	private void getActiveRidesList(String userId) {
		// Shown before the request and dismissed first thing in the callback, whatever the
		// outcome.
		final ProgressDialog progressDialog = ProgressDialog.show(ActiveRideListActivity.this, "", "Please wait..");
		JsonObject json = new JsonObject();
		json.addProperty("userID", userId);
		Log.e("", "json request " + json.toString());
		Ion.with(ActiveRideListActivity.this).load("http://203.0.113.10/trunk/api/activeRidesList").setJsonObjectBody(json)
				.as(new TypeToken<RideParser>() {
				}).setCallback(new FutureCallback<RideParser>() {
					@Override
					public void onCompleted(Exception e, RideParser result) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// A null result means the request or the parsing failed, with e holding
						// the cause; a code other than 200 shows the server's own message instead.
						if (result != null) {
							if (result.responseCode == 200) {
								if (result.activeRidesList != null) {
									arlActiveRides.addAll(result.activeRidesList);
									adapter.notifyDataSetChanged();
								}
								// The label shows only when a 200 reply leaves the list empty, for
								// example when activeRidesList is null or has no entries.
								tvNoActiveRide.setVisibility(arlActiveRides.isEmpty() ? View.VISIBLE : View.GONE);
							} else {
								Toast.makeText(ActiveRideListActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(ActiveRideListActivity.this, "Server is not responding, Please try later.", Toast.LENGTH_LONG).show();
						}
					}
				});
	}
}
