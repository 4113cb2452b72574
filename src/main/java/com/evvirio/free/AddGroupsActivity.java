/*
 * Lets the user pick groups from a paged list and returns the chosen ids and names to the caller.
 * The first page is requested in onCreate, and later pages when the list's load-more listener
 * fires. The pageNumber and maxpage values from each reply decide whether another request is made.
 * Every reply is appended to the single groups list that the adapter shows, and the confirm click
 * scans that list for selected entries.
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
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.adapter.GroupListAdapter;
import com.evvirio.free.model.AllGroupListData;
import com.evvirio.free.model.LoadMoreListView;
import com.evvirio.free.model.ServiceResponse;
import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class AddGroupsActivity extends ActionBarActivity {
	private LoadMoreListView group_list;
	GroupListAdapter adapter;
	CheckBox cb;
	private ArrayList<AllGroupListData> groups;

	/**
	 * Static so that the static setCount can reach them; getId assigns them, so they point at the
	 * views of whichever instance ran getId last.
	 */
	static ImageView tick;
	static TextView tvOk, tvCount;
	static int count = 0;
	ImageView imgBack, imgLogo;
	Intent intent;
	private ArrayList<String> groupsIds;
	private ArrayList<String> groupsNames;
	String from = "";
	/**
	 * Holds the next page to request: it starts at 0, is replaced by the server's page number on
	 * each reply, then incremented.
	 */
	private int pageNumber = 0;
	private int pageSize = 20;

	/**
	 * The server's last page number, kept from the latest successful reply; 0 until one arrives,
	 * which stops load-more.
	 */
	private int maxpage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_groups);
		getId();

		if (CommonUtils.isOnline(this)) {
			getAllGroup(CommonUtils.getPreferences(this, "userid"), pageSize);
		}

		groups = new ArrayList<AllGroupListData>();
		adapter = new GroupListAdapter(this, groups);
		group_list.setAdapter(adapter);

		tvOk.setOnClickListener(listener);
		tick.setOnClickListener(listener);
		imgBack.setOnClickListener(listener);

		group_list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Fetches another page only while maxpage is above the next page number, and
				// otherwise just ends the load-more state. For example, with maxPageNumber 3,
				// pages load until pageNumber reaches 3.
				if (maxpage > pageNumber)
					getAllGroup(CommonUtils.getPreferences(AddGroupsActivity.this, "userid"), pageSize);
				else
					group_list.onLoadMoreComplete();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		CommonUtils.setScreenTrack("Add Group Screen", this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	public void getId() {
		group_list = (LoadMoreListView) findViewById(R.id.list_groups);
		cb = (CheckBox) findViewById(R.id.cb_selected);
		tick = (ImageView) findViewById(R.id.img_tick);
		tvOk = (TextView) findViewById(R.id.tv_ok);
		tvCount = (TextView) findViewById(R.id.tv_count);
		imgBack = (ImageView) findViewById(R.id.img_back);
	}

	/**
	 * Static, so it can be called without an instance. A count above zero enables tvOk and tick
	 * and shows the number; zero or below disables them and still shows the number.
	 */
	public static void setCount(int i) {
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

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:

				finish();
				break;
			case R.id.img_logo:

				finish();
			default:
				getSelected(groups);
				intent = new Intent();
				intent.putExtra("key_ids", groupsIds);
				intent.putExtra("key_names", groupsNames);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	};

	/**
	 * Rebuilds both lists from scratch on each call, so the ids and names stay index-aligned; with
	 * nothing selected both are empty.
	 */
	private ArrayList<String> getSelected(ArrayList<AllGroupListData> groupListDatas) {
		groupsIds = new ArrayList<String>();
		groupsNames = new ArrayList<String>();
		for (AllGroupListData user : groupListDatas) {
			if (user.isSelected) {
				groupsIds.add(user.groupID);
				groupsNames.add(user.groupName);
			}
		}
		return groupsIds;
	}

	/**
	 * Sends the page number and page size as strings, plus the user id and contentType "1".
	 */
	private void getAllGroup(String userid, final int pageSize) {

		final android.app.ProgressDialog progressDialog = ProgressDialog.show(AddGroupsActivity.this, "", "Please wait..");

		JsonObject requestJson = new JsonObject();
		requestJson.addProperty("contentType", "1");
		requestJson.addProperty("userID", userid);
		requestJson.addProperty("pageNumber", String.valueOf(pageNumber));
		requestJson.addProperty("pageSize", String.valueOf(pageSize));
		Log.e("", "json request" + requestJson.toString());
		String url = "http://203.0.113.10/trunk/api/myGroups";
		Ion.with(this).load(url).setJsonObjectBody(requestJson).as(new TypeToken<ServiceResponse>() {
		}).setCallback(new FutureCallback<ServiceResponse>() {

			@Override
			public void onCompleted(Exception e, ServiceResponse result) {

				// The load-more state is ended before anything else, so the list can ask again
				// even when the reply fails.
				group_list.onLoadMoreComplete();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				try {
					e.printStackTrace();
				} catch (Exception ex) {
				}
				if (result != null) {
					if ((result.responseCode != null) && result.responseCode.equals("200")) {
						// Takes the page number from the server, then increments it after
						// appending. A reply for page 0 with maxPageNumber 2 leaves pageNumber at
						// 1, so one more load-more is allowed.
						pageNumber = Integer.parseInt(result.pagination.pageNumber);
						maxpage = Integer.parseInt(result.pagination.maxPageNumber);
						groups.addAll((ArrayList<AllGroupListData>) result.groupsList);
						adapter.notifyDataSetChanged();
						pageNumber++;

					} else {
						Toast.makeText(AddGroupsActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(AddGroupsActivity.this, "Server is not responding, Please try later.", Toast.LENGTH_LONG).show();
				}
			}

		});
	}
}
