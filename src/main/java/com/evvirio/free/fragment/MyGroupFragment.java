/*
 * Shows two paged lists of groups on one screen, a public list and the user's own list, switched
 * by two tab buttons. Each tab press resets paging, clears that tab's backing list and calls a
 * loader. The loader posts the user id, page number and page size as JSON with Ion, and its
 * callback appends the returned items, rebuilds the adapter and advances pageNumber.
 * LoadMoreListView callbacks fetch further pages while maxpage is larger than pageNumber, and both
 * lists share those two counters. A search box filters both adapters. Tapping a group stores its
 * id in preferences and opens the group page, and an OK result from that page reloads the matching
 * list.
 */
package com.evvirio.free.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.CreateGroupActivity;
import com.evvirio.free.GroupPageNormalUserActivity;
import com.evvirio.free.NewRideActivity;
import com.evvirio.free.R;
import com.evvirio.free.adapter.MyGroupListAdapter;
import com.evvirio.free.adapter.ViewGroupListAdapter;
import com.evvirio.free.model.GroupListItem;
import com.evvirio.free.model.LoadMoreListView;
import com.evvirio.free.model.MyGroupsParser;
import com.evvirio.free.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

/**
 * Both tabs read and write the same pageNumber and maxpage, so every path that starts a list over
 * sets pageNumber to 0 before its first request.
 */
@SuppressLint("InflateParams")
public class MyGroupFragment extends Fragment {
	private View rootView;
	private TextView tvCreate, tvChooseParty, tvMyGroup, tvCreateRide,tv_static1,tvStatic2, tvStatic3;
	private LoadMoreListView listMyGroups,listGroups;
	private TextView tvViewGroups, tvMyGroups, tvCreateGroup;
	/**
	 * pageNumber is the page sent in the next request: it is reset to 0 on a tab switch or reload,
	 * and otherwise set from the server's reply plus one. maxpage holds the server's
	 * maxPageNumber, and pageSize is always 20 items per request.
	 */
	private int pageNumber = 0, pageSize=20, maxpage=0;
	private Intent intent;
	private ViewGroupListAdapter viewGroupAdapter;
	private MyGroupListAdapter myGroupAdapter;
	/**
	 * Backing lists handed to the adapters; they are cleared before a first-page load and only
	 * appended to afterwards, so earlier pages stay in place as more are fetched.
	 */
	private List<GroupListItem> groups, mygroups;
	private LinearLayout noGroup, ll_NewGroup;
	private String groupID = "";
	private ImageView imgCross;
	private EditText etSeacrh;


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_group_fragment, container, false);
		getIds();
		setListeners();
		// The lists are created before the adapters below, which are built around these same list
		// objects.
		mygroups = new ArrayList<GroupListItem>();
		groups = new ArrayList<GroupListItem>();
		// The new-group panel stays hidden until a my-groups load finds no groups.
		ll_NewGroup.setVisibility(View.GONE);
		viewGroupAdapter = new ViewGroupListAdapter(getActivity(), groups);
		listGroups.setAdapter(viewGroupAdapter);
		myGroupAdapter = new MyGroupListAdapter(getActivity(), mygroups);
		listMyGroups.setAdapter(myGroupAdapter);
		// performClick runs the view-groups branch of listener right away, which selects the
		// public tab and requests its first page, so the screen opens on that tab.
		tvViewGroups.performClick();
		
		// Replaces the load-more listener set inside that branch with one using the same logic:
		// while maxpage exceeds pageNumber another page is requested, otherwise onLoadMoreComplete
		// releases the footer. Example: after a reply with pageNumber 0 and maxPageNumber 3,
		// pageNumber is 1 and 3 > 1 fetches again; once pageNumber reaches 3 the check fails.
		listGroups.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			public void onLoadMore() {

				if(maxpage>pageNumber){
				if (CommonUtils.isOnline(getActivity())) {
					groupsList();
				} else {
					Toast.makeText(
							getActivity(),
							getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
				}
				}else{
					listGroups.onLoadMoreComplete();
				}
			}
		});
		
		etSeacrh.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke filters both adapters with the whole current text, so the hidden
				// tab is filtered as well.
				viewGroupAdapter.getFilter().filter(s);
				myGroupAdapter.getFilter().filter(s);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		listMyGroups.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent(getActivity(),GroupPageNormalUserActivity.class);
				// The tapped group's id is saved under "groupid" before the activity starts, so
				// the group page can read which group was chosen. Request code 1 routes its result
				// to the own-groups reload.
				CommonUtils.savePreferences(getActivity(), "groupid", myGroupAdapter.getItem(position).getGroupID());
				startActivityForResult(intent, 1);
			}
		});
		listGroups.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent(getActivity(),GroupPageNormalUserActivity.class);
				CommonUtils.savePreferences(getActivity(), "groupid", viewGroupAdapter.getItem(position).getGroupID());
				// Request code 0 routes a result from this list to the public-group reload in
				// onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
		return rootView;
	}

	/**
	 * Looks up every widget from rootView, so it must run after inflation and before setListeners,
	 * which uses these references. The create-group text starts hidden, and the loaders switch it
	 * on or off per tab.
	 */
	private void getIds() {
		tvCreate = (TextView) rootView.findViewById(R.id.tvCreate);
		tvCreateRide = (TextView) rootView.findViewById(R.id.tvCreateRide);
		tvChooseParty = (TextView) rootView.findViewById(R.id.tvChooseParty);
		tvMyGroup = (TextView) rootView.findViewById(R.id.tvMyGroup);
		tv_static1 = (TextView) rootView.findViewById(R.id.tv_static1);
		tvStatic2 = (TextView) rootView.findViewById(R.id.tvStatic2);
		tvStatic3 = (TextView) rootView.findViewById(R.id.tvStatic3);
		listMyGroups = (LoadMoreListView) rootView.findViewById(R.id.list_myGroups);
		listGroups = (LoadMoreListView) rootView.findViewById(R.id.list_groups);
		noGroup = (LinearLayout) rootView.findViewById(R.id.ll_no_group);
		imgCross = (ImageView) rootView.findViewById(R.id.img_cross);
		etSeacrh = (EditText) rootView.findViewById(R.id.et_search_group);
		tvViewGroups = (TextView) rootView.findViewById(R.id.btn_viewGroups);
		tvMyGroups = (TextView) rootView.findViewById(R.id.btn_myGroups);
		ll_NewGroup = (LinearLayout) rootView.findViewById(R.id.ll_NewGroup);
		tvCreateGroup = (TextView) rootView.findViewById(R.id.tv_create_group);
		tvCreateGroup.setVisibility(View.GONE);
	}

	/**
	 * All clickable views share one listener that branches on the view id.
	 */
	private void setListeners() {
		imgCross.setOnClickListener(listener);
		tvCreateGroup.setOnClickListener(listener);
		tvMyGroups.setOnClickListener(listener);
		tvViewGroups.setOnClickListener(listener);
		tvCreate.setOnClickListener(listener);
		tvCreateRide.setOnClickListener(listener);
	}
	
    /**
     * Builds a full-width, vertically centred, translucent dialog from the leave_dialog layout
     * with a dimmed background. The dialog closes on an outside touch or on a tap on its tv_leave
     * text. The no-title feature is requested before setContentView, which Android requires, and
     * tv_leave is looked up only after the content is set.
     */
    public void showCustomDialog(Context mContext){
		 
		 LayoutInflater inflater = LayoutInflater.from(mContext);
			final Dialog mDialog = new Dialog(mContext,android.R.style.Theme_Translucent_NoTitleBar);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			mDialog.getWindow().setGravity(Gravity.CENTER);
			mDialog.getWindow().getAttributes().dimAmount = 0.75f; // between 0.0 to 1.0
			mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.getWindow();
		 
		 View dialoglayout = inflater.inflate(R.layout.leave_dialog, null);
			mDialog.setContentView(dialoglayout);
			mDialog.show();
			
			final TextView tvDialog = (TextView) mDialog.findViewById(R.id.tv_leave);
			tvDialog.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					
				}
			});
	 
 }

	private OnClickListener listener = new OnClickListener() {

		public void onClick(View v) {
			int id = v.getId();
			switch (id) {

			case R.id.img_cross:
				
				// Clearing the text fires the TextWatcher, which runs both filters with empty
				// text.
				etSeacrh.setText("");
				break;
				
			case R.id.tv_create_group:
				CommonUtils.hideSoftKeyboard(getActivity());
				Intent intent = new Intent(getActivity(),CreateGroupActivity.class);
				startActivity(intent);
				break;

			// Selects the public tab. It resets paging, swaps the two tab colours, shows only the
			// public list and hides both empty-state views, then loads page 0 into a cleared list.
			case R.id.btn_viewGroups:
				pageNumber=0;
				tvViewGroups.setBackgroundColor(Color.parseColor("#F67300"));
				tvViewGroups.setTextColor(Color.parseColor("#FFFFFF"));
				tvMyGroups.setBackgroundColor(Color.parseColor("#FFFFFF"));
				tvMyGroups.setTextColor(Color.parseColor("#F67300"));
				listGroups.setVisibility(View.VISIBLE);
				listMyGroups.setVisibility(View.GONE);
				ll_NewGroup.setVisibility(View.GONE);
				noGroup.setVisibility(View.GONE);
				if (CommonUtils.isOnline(getActivity())) {
					// Clearing before the request keeps page 0 from being appended after items
					// already shown.
					groups.clear();
					groupsList();
				} else {
					Toast.makeText(
							getActivity(),
							getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
				}
				
				// pagination for groups

				listGroups.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					public void onLoadMore() {

						if(maxpage>pageNumber){
						if (CommonUtils.isOnline(getActivity())) {
							groupsList();
						} else {
							Toast.makeText(
									getActivity(),
									getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
						}
						}else{
							listGroups.onLoadMoreComplete();
						}
					}
				});
				break;

			// Selects the user's own tab. Unlike the public tab, it leaves noGroup and ll_NewGroup
			// for the load callback, which sets them according to whether any group came back.
			case R.id.btn_myGroups:
				pageNumber=0;
				tvMyGroups.setBackgroundColor(Color.parseColor("#F67300"));
				tvMyGroups.setTextColor(Color.parseColor("#FFFFFF"));
				tvViewGroups.setBackgroundColor(Color.parseColor("#FFFFFF"));
				tvViewGroups.setTextColor(Color.parseColor("#F67300"));
				listMyGroups.setVisibility(View.VISIBLE);
				listGroups.setVisibility(View.GONE);
				if (CommonUtils.isOnline(getActivity())) {
					mygroups.clear();
					myGroupsList();
				} else {
					Toast.makeText(
							getActivity(),
							getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
				}
				
				// This check reads the shared maxpage, which the most recent reply from either
				// list has set.
				listMyGroups.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					public void onLoadMore() {

						if(maxpage>pageNumber){
						if (CommonUtils.isOnline(getActivity())) {
							myGroupsList();
						} else {
							Toast.makeText(
									getActivity(),
									getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
						}
						}else{
							listMyGroups.onLoadMoreComplete();
						}
					}
				});
	
				break;

			case R.id.tvCreate:
				// The soft keyboard is hidden before the create-group screen starts.
				CommonUtils.hideSoftKeyboard(getActivity());
				Intent intent1 = new Intent(getActivity(),
						CreateGroupActivity.class);
				startActivity(intent1);
				break;

			case R.id.tvCreateRide:
				// The keyboard is hidden the same way before the new-ride screen opens.
				CommonUtils.hideSoftKeyboard(getActivity());
				Intent intent2 = new Intent(getActivity(),
						NewRideActivity.class);
				startActivity(intent2);
				break;

			default:
				break;
			}

		}
	};

	// loads the next page of public groups
	
	private void groupsList() {
		// Hidden here and shown by myGroupsList, so the create-group text appears only while the
		// own-groups tab is loading or shown.
		tvCreateGroup.setVisibility(View.GONE);
		// The progress dialog stays up until the callback dismisses it, whether the call succeeds
		// or fails.
		final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Please wait..");

	
		JsonObject requestJson = new JsonObject();
		requestJson.addProperty("userID", CommonUtils.getPreferences(getActivity(), "userid"));
		requestJson.addProperty("contentType", "");
		// Paging values are sent as decimal strings; for example, pageNumber 2 goes out as "2".
		requestJson.addProperty("pageNumber", String.valueOf(pageNumber));
		requestJson.addProperty("pageSize", String.valueOf(pageSize));
		Log.e("REQUEST", "request ssss" + requestJson);


		String url = "http://203.0.113.10/trunk/api/adminPublicGroups";
		Log.d("url",url);

		// Ion posts the JSON body and maps the reply into MyGroupsParser; onCompleted receives a
		// null result when the request or the parsing fails.
		Ion.with(getActivity())
				.load(url)
				.setJsonObjectBody(requestJson)
				.as(new TypeToken<MyGroupsParser>() {})
				.setCallback(new FutureCallback<MyGroupsParser>() {
					@Override
					public void onCompleted(Exception e, MyGroupsParser result) {
						if (progressDialog != null)
							progressDialog.dismiss();
						// Once the fragment is detached, getActivity is null, and the callback
						// stops before touching views or showing toasts.
						if (getActivity() == null)
							return;


						// Re-serialises the reply only to log it; any exception here is swallowed,
						// so the update below still runs.
						try{
							Gson gson= new Gson();
							String resultLocal = gson.toJson(result, MyGroupsParser.class);
							Log.e("resultLocal", "adasd" + resultLocal);

						}catch (Exception ex){}
						if (result != null) {
							// Only response code "200" counts as success. Any other code shows the
							// server's responseMessage and leaves the list and both counters
							// unchanged.
							if (result.responseCode != null && result.responseCode.equals("200")) {
								// The server's page number is adopted and incremented below, so
								// pageNumber names the next page to ask for. Integer.parseInt
								// throws NumberFormatException if either field is not numeric.
								pageNumber = Integer.parseInt(result.pagination.pageNumber);
								maxpage=Integer.parseInt(result.pagination.maxPageNumber);
								if (result.groupsList != null && result.groupsList.size()>0){
									groups.addAll(result.groupsList);
								}
								// A new adapter is built over the same groups list on every reply
								// and set on the view.
								viewGroupAdapter = new ViewGroupListAdapter(getActivity(),groups);
								listGroups.setAdapter(viewGroupAdapter);
								pageNumber++;
								// Releases the load-more footer so that the next scroll to the end
								// can request another page.
								listGroups.onLoadMoreComplete();

							} else {
								Toast.makeText(getActivity(),result.responseMessage, Toast.LENGTH_LONG).show();
							}

						} else {

							// A null result, from a failed request or unparseable reply, only
							// shows the not-responding message.
							Toast.makeText(
									getActivity(),
									getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();

						}
					}
				});

	}

	/**
	 * Reloads a list only when the group page returns RESULT_OK with a non-null Intent. Request
	 * code 1 refreshes the own-groups list and 0 refreshes the public list. Exceptions from either
	 * reload are printed, not rethrown.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
					case 1:
						if (resultCode == Activity.RESULT_OK && null != data) {
							try {
								setMyGroupData();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;

					case 0:
						if (resultCode == Activity.RESULT_OK && null != data) {
							try {
									setPublicGroupData();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
						

					default:

						break;
					}

	}

	/**
	 * Restarts the public list from page 0 and reinstalls its load-more listener. These are the
	 * same steps as a view-groups tab press, but tab colours and visibility stay as they are.
	 */
	private void setPublicGroupData() throws Exception{
		pageNumber = 0;
		if (CommonUtils.isOnline(getActivity())) {
			groups.clear();
			groupsList();
		} else {
			Toast.makeText(
					getActivity(),
					getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
		}

		listGroups.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			public void onLoadMore() {

				if(maxpage>pageNumber){
				if (CommonUtils.isOnline(getActivity())) {
					groupsList();
				} else {
					Toast.makeText(
							getActivity(),
							getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
				}
				}else{
					listGroups.onLoadMoreComplete();
				}
			}
		});
	}

	/**
	 * Restarts the own-groups list from page 0 and reinstalls its load-more listener, without
	 * touching tab colours.
	 */
	private void setMyGroupData() throws Exception{
		pageNumber = 0;
		if (CommonUtils.isOnline(getActivity())) {
			mygroups.clear();
			myGroupsList();
		} else {
			Toast.makeText(
					getActivity(),
					getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
		}

		listMyGroups .setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			public void onLoadMore() {

				if(maxpage>pageNumber){
				if (CommonUtils.isOnline(getActivity())) {
					myGroupsList();
				} else {
					Toast.makeText(
							getActivity(),
							getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
				}
				}else{
					listMyGroups.onLoadMoreComplete();
				}
			}
		});
	}

	// loads the next page of the user's own groups

	private void myGroupsList() {
		// Shown here and hidden by groupsList, so the create-group text follows the active tab.
		tvCreateGroup.setVisibility(View.VISIBLE);

		final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),"", "Please wait..");
		JsonObject requestJson = new JsonObject();
		requestJson.addProperty("userID",CommonUtils.getPreferences(getActivity(),"userid"));
		requestJson.addProperty("pageNumber",String.valueOf(pageNumber));
		requestJson.addProperty("pageSize",String.valueOf(pageSize));
		Log.e("REQUEST", "request" + requestJson);



		// Same request flow as groupsList, against the my-groups endpoint and without the
		// contentType field.
		Ion.with(getActivity())
				.load("http://203.0.113.10/trunk/api/myGroups")
				.setJsonObjectBody(requestJson)
				.as(new TypeToken<MyGroupsParser>() {})
				.setCallback(new FutureCallback<MyGroupsParser>() {
					@Override
					public void onCompleted(Exception e, MyGroupsParser result) {
						if (progressDialog != null)
							progressDialog.dismiss();
						if (getActivity() == null)
							return;

						if (result != null) {
							if (result.responseCode != null && result.responseCode.equals("200")) {
								pageNumber = Integer.parseInt(result.pagination.pageNumber);
								maxpage=Integer.parseInt(result.pagination.maxPageNumber);
								// A missing groupsList appends nothing, but pageNumber still
								// advances and the adapter is still rebuilt.
								if (result.groupsList != null)
									mygroups.addAll(result.groupsList);
								myGroupAdapter = new MyGroupListAdapter(getActivity(), mygroups);
								listMyGroups.setAdapter(myGroupAdapter);
								pageNumber++;
								listMyGroups.onLoadMoreComplete();

								// Visibility depends on the whole accumulated list, not just this
								// page. If the list is still empty after the reply, the
								// empty-state message and the new-group panel replace it.
								// Otherwise the list is shown and both are hidden.
								if(mygroups!=null && mygroups.size()>0 ) {
									noGroup.setVisibility(View.GONE);
									listMyGroups.setVisibility(View.VISIBLE);
									ll_NewGroup.setVisibility(View.GONE);
								}
								else {
									noGroup.setVisibility(View.VISIBLE);
									listMyGroups.setVisibility(View.GONE);
									ll_NewGroup.setVisibility(View.VISIBLE);
								}
							} else {
								Toast.makeText(getActivity(), result.responseMessage , Toast.LENGTH_LONG).show();
							}

						} else {

							// Here the string resource id is passed straight to Toast, which
							// resolves it against the context.
							Toast.makeText(
									getActivity(),
									R.string.server_is_not_responding_please_try_again_later_, Toast.LENGTH_LONG).show();

						}
					}
				});

	}
}
