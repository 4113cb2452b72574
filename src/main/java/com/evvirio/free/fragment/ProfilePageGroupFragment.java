/*
 * Shows a paged list of groups for either the user's own profile or a friend's. groupsList posts
 * userID, pageNumber and pageSize to the myGroups endpoint. Each successful reply advances
 * pageNumber, records maxpage and appends the groups, then rebinds the adapter. LoadMoreListView
 * calls onLoadMore when the end is reached, and another page is fetched only while maxpage is
 * above pageNumber. groups is first seeded from the parser held by the application object, and the
 * first successful page replaces that seed.
 */
package com.evvirio.free.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.R;
import com.evvirio.free.WeekendWarriorApplication;
import com.evvirio.free.adapter.ViewGroupListAdapter;
import com.evvirio.free.model.GroupListItem;
import com.evvirio.free.model.LoadMoreListView;
import com.evvirio.free.model.MyGroupsParser;
import com.evvirio.free.utils.CommonUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class ProfilePageGroupFragment extends Fragment {

	List<GroupListItem> groups;
	TextView tvGroupCount;
	private LoadMoreListView listGroups;
	View rootView;
	TextView empty;
	MyGroupsParser myGroupsParser;
	/**
	 * Counts pages loaded so far; its value before a request is also the page index sent, so the
	 * first request asks for page "0".
	 */
	private int pageNumber = 0;
	/**
	 * Sent as the string "20" with every request.
	 */
	private int pageSize = 20;
	/**
	 * Set from the server's maxPageNumber; while still 0, onLoadMore only ends the loading state.
	 */
	private int maxpage = 0;
	ViewGroupListAdapter adapter;
	String profile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Looked up in the activity's layout, not in this fragment's view.
		tvGroupCount = (TextView) getActivity().findViewById(
				R.id.tv_groupCount);
		rootView = inflater.inflate(R.layout.profile_page_group_fragment,
				container, false);
		listGroups = (LoadMoreListView) rootView.findViewById(R.id.list_groups);
		empty = (TextView) rootView.findViewById(R.id.empty);
		groups = new ArrayList<GroupListItem>();
		if (getArguments() != null && getArguments().getString("profile") != null) {
			profile = getArguments().getString("profile");
		}
		if (CommonUtils.isOnline(getActivity())) {
			groupsList();
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.network_connection_error_msg), Toast.LENGTH_LONG).show();
		}
		// Example: with maxpage 3, the replies for pages 0, 1 and 2 raise pageNumber to 1, 2 and
		// 3; at 3, 3 > 3 fails, and onLoadMoreComplete ends loading without a request.
		listGroups.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				if (maxpage > pageNumber) {
					groupsList();

				} else {
					listGroups.onLoadMoreComplete();
				}
			}

		});
		listGroups.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		System.out.println("response Message :::::::::::::::::: "
				+ myGroupsParser);
		// The application context is cast to WeekendWarriorApplication to reach the groups parser
		// it keeps.
		WeekendWarriorApplication globalState = (WeekendWarriorApplication) this.getActivity()
				.getApplicationContext();
		myGroupsParser = globalState.getMyGroupsParser();
		System.out.println("response Message :::::::::::::::::: "
				+ myGroupsParser);
		if (!CommonUtils.CheckIfNull(myGroupsParser)) {
			System.out.println("response Message :::::::::::::::::: "
					+ myGroupsParser.responseMessage);


		}
		groups = new ArrayList<GroupListItem>();
		// Seeding needs both the parser and its groupsList to be non-null; otherwise groups starts
		// empty.
		if (!CommonUtils.CheckIfNull(myGroupsParser)
				&& !CommonUtils.CheckIfNull(myGroupsParser.groupsList)) {

			groups.addAll(myGroupsParser.groupsList);
		}
		return rootView;
	}

	private void groupsList() {
		final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Please wait..");
		JsonObject requestJson = new JsonObject();
		if(profile!=null && profile.equalsIgnoreCase("profile")){
		requestJson.addProperty("userID", CommonUtils.getPreferences(getActivity(), "userid") );
	    }
	    else{
	    	 requestJson.addProperty("userID", CommonUtils.getPreferences(getActivity(), "friendid") );
	    }
		    // pageNumber is read before the callback increments it, so each request asks for the
		    // page after those already loaded.
		    requestJson.addProperty("pageNumber", String.valueOf(pageNumber));
		    requestJson.addProperty("pageSize", String.valueOf(pageSize));
		    Log.e("REQUEST", "request" + requestJson);

		    Ion.with(getActivity()).load("http://203.0.113.10/trunk/api/myGroups")
					.setJsonObjectBody(requestJson)
					.as(new TypeToken<MyGroupsParser>() {
					}).setCallback(new FutureCallback<MyGroupsParser>() {

						@Override
						public void onCompleted(Exception e,
								MyGroupsParser result) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							// When the fragment is no longer attached, the callback returns before
							// touching views or showing toasts; the dialog has already been
							// dismissed above.
							if (getActivity() == null)
								return;
							if (result != null) {
								if (result.responseCode != null
										&& result.responseCode.equals("200")) {

                                   // The increment comes before the pageNumber == 1 test below, so
                                   // that test is true only for the first page's reply.
                                   pageNumber ++;
									// maxPageNumber arrives as a string and is parsed to an int
									// here.
									maxpage = Integer.parseInt(result.pagination.maxPageNumber);
									// The first page replaces the groups the screen started with; later pages add to them.
									if (pageNumber == 1)
										groups.clear();
									if (result.groupsList != null)
										groups.addAll(result.groupsList);
									// A new adapter is built over the whole accumulated list on
									// every page.
									adapter = new ViewGroupListAdapter(getActivity(), groups);
									listGroups.setEmptyView(empty);
									listGroups.setAdapter(adapter);
									// Clears the loading state, so the list can call onLoadMore
									// again.
									listGroups.onLoadMoreComplete();
									Log.e("RESULT", "RESULT" + result.responseMessage);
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
