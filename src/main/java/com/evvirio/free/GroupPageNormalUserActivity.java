/*
 * Shows a single group's page to the signed-in user and lets them join it, ask to join it, or
 * manage it as owner or admin. onCreate binds the views through getIds. When online,
 * getGroupDetails posts the stored group and user ids, fills the header, counts, about text and
 * join button from the reply, and then loads the feed fragment into the content frame. The same
 * reply sets the role state (owner, groupOwnerID, groupAdminID, joined, status) that the click
 * listener reads later to choose between the join flow, the owner dialog and the admin dialog.
 * Screens started for a result from those flows report back through onActivityResult, which
 * fetches the details again so the page shows the change, while a notification badge follows a
 * shared preference and NotificationCount events from EventBus.
 */
package com.evvirio.free;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.fragment.GroupPageMemberFragment;
import com.evvirio.free.fragment.NewsFeedFragment1;
import com.evvirio.free.fragment.ProfilePageRidesFragment;
import com.evvirio.free.model.FriendsRequestList;
import com.evvirio.free.model.GroupAdminNameIDs;
import com.evvirio.free.model.GroupDetail;
import com.evvirio.free.model.GroupMember;
import com.evvirio.free.model.MyGroupsParser;
import com.evvirio.free.model.NotificationCount;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.utils.ExpandableTextView;
import com.evvirio.free.utils.UtilityList;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is the EventBus subscriber and holds all page state in fields shared by the
 * click listener, the settings dialogs and the network callbacks.
 */
public class GroupPageNormalUserActivity extends ActionBarActivity{
	/**
	 * Header tab rows; the click listener recolours all three so the selected one stands out, and
	 * swaps the matching fragment into the content frame.
	 */
	LinearLayout llRides,llMenu,llMembers;
	/**
	 * Horizontal bottom navigation strip; onCreate asks it to bring the groups tab into view.
	 */
	HorizontalScrollView llTabs;
	TextView tv_header,tvRideCount,tvMemberCount,tvMembers,tvRides;
	/**
	 * Notification badge, shown with the stored count and hidden while that count is null or
	 * empty.
	 */
	private TextView tvCount;
	ImageView img_settings,imgMenu,imgFlag,imgEdit,imgBack,ivBackground,imgLogo;
	private ImageView ivPlus;
	/**
	 * Join button with its label and icon; getGroupDetails and joinGroup switch these between the
	 * Join, Joined and Request Sent looks, and disable the button once no further action applies.
	 */
	private LinearLayout llJoin;
	private TextView tvJoin;
	TextView tvGroupName,tvLocation;
	/**
	 * Shared by every navigation handler; each handler builds a fresh Intent into it before
	 * starting a screen or setting a result.
	 */
	Intent intent;
	private FragmentManager fragmentManager;
	Fragment fragment;
	ImageView imgGroupIcon;
	/**
	 * Content frame that the tab fragments are replaced into; getGroupDetails hides it for private
	 * groups the user has not joined.
	 */
	private FrameLayout fragment_GroupPage;
	private ExpandableTextView tvAbout;
	/**
	 * Despite its name this is a flag: true when the stored user id matches one of the admin ids
	 * in the latest details reply. Together with owner and groupOwnerID it decides whether the
	 * settings icon shows and which settings dialog opens.
	 */
	private boolean groupAdminID=false;
	View newsIndicator,profileIndicator,friendIndicator,groupIndicator,ridesIndicator;
	FrameLayout flNewsFeed,flMyProfile,flFriends,flGroups,flRides;
	LinearLayout llBackground;
	/**
	 * Filled from the details reply, with null turned into an empty string. The empty defaults on
	 * status, groupOwnerID and the others let the click handlers call equalsIgnoreCase before any
	 * reply arrives.
	 */
	private String groupID,groupMessage,groupName="",location="",status="",groupOwnerID="";
	/**
	 * Admin entries from the last reply, or the previous list when a reply leaves them out.
	 */
	private List<GroupAdminNameIDs> arlGroupAdminNameID;
	private List<GroupMember> arlGroupMembers;
	/**
	 * owner is compared with "1", and joined with "0", "1" and "2", to choose the settings and
	 * join states; membersCount and groupImage are also passed to the request-to-join screen.
	 */
	private String groupImage="",owner="",joined="",membersCount="",ridescount="";
	

	/**
	 * Calls setContentView before getIds because getIds assigns every view field and the listener,
	 * and the details callback relies on those fields. When offline only a toast appears, and the
	 * page keeps its layout defaults until a later result triggers a new fetch.
	 */
	@Override

	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_group_page_normal);
			getIds();
			// Starts with an empty member list so that a reply without members still leaves a
			// non-null list in place.
			arlGroupMembers = new ArrayList<GroupMember>();
			llTabs.requestChildFocus(flGroups, flGroups);


			if(CommonUtils.isOnline(GroupPageNormalUserActivity.this))
			{
				getGroupDetails();
			}
			else
			{
				Toast.makeText(GroupPageNormalUserActivity.this, getString(R.string.network_connection_error_msg), Toast.LENGTH_SHORT).show();
			}
			// Registration lets onEventMainThread receive NotificationCount posts; if it throws,
			// the exception is printed and the page still opens.
			try	{
				EventBus.getDefault().register(this);
			}catch(Exception ex){ex.printStackTrace();}

		
	}
	
	/**
	 * EventBus calls this on the main thread for each posted NotificationCount, so the badge can
	 * be changed directly. The count is saved first so that onResume and getIds show the same
	 * value later; for example, a totalCount of "3" is stored and displayed, and stays until the
	 * flag icon clears it.
	 */
	public void onEventMainThread(NotificationCount event)
	{
		if(event != null)
		{
				CommonUtils.savePreferences(GroupPageNormalUserActivity.this, "notificationCount", event.totalCount);
				tvCount.setVisibility(View.VISIBLE);
				tvCount.setText(event.totalCount);
		}	
	}

	/**
	 * Unregisters so the bus keeps no reference to this finished activity; this is the counterpart
	 * of the register call in onCreate.
	 */
	@Override
	protected void onDestroy() {
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Reports this screen to analytics each time it becomes visible.
	 */
	@Override
	protected void onStart() {

	super.onStart();
	CommonUtils.setScreenTrack("Group Screen",GroupPageNormalUserActivity.this);
	}

	/**
	 * Reports the activity stop to Google Analytics each time the screen leaves view.
	 */
	@Override
	protected void onStop() {
	super.onStop();
	GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Looks up every view in the content layout, so it must run after setContentView, and sends
	 * all header, tab, navigation and join clicks to the single listener. It also sets the badge
	 * from the stored count once, as onResume does on every return.
	 */
	public void getIds()
	{
		img_settings=(ImageView)findViewById(R.id.img_settings);
		ivBackground=(ImageView)findViewById(R.id.ivBackround);
		llBackground=(LinearLayout)findViewById(R.id.ll_background);
		imgGroupIcon=(ImageView)findViewById(R.id.img_groupIcon);
		tvGroupName=(TextView)findViewById(R.id.tv_GroupName);
		tvLocation=(TextView)findViewById(R.id.tv_location);
		llRides=(LinearLayout)findViewById(R.id.ll_rides);	
		llMembers=(LinearLayout)findViewById(R.id.ll_members);
		llMenu=(LinearLayout)findViewById(R.id.ll_menu);
		tvRideCount=(TextView)findViewById(R.id.tv_rideCount);
		tvRides=(TextView)findViewById(R.id.tv_rides);
		tvAbout=(ExpandableTextView)findViewById(R.id.tvAbout);
		tvMemberCount = (TextView)findViewById(R.id.tv_memberCount);
		tvMembers=(TextView)findViewById(R.id.tv_members);
		tv_header=(TextView)findViewById(R.id.tv_header);
		imgMenu = (ImageView)findViewById(R.id.img_menu);
		imgBack = (ImageView)findViewById(R.id.img_back);
		imgEdit = (ImageView)findViewById(R.id.img_edit);
		imgFlag = (ImageView)findViewById(R.id.img_flag);
		imgLogo = (ImageView)findViewById(R.id.img_logo);
		llTabs=(HorizontalScrollView)findViewById(R.id.ll_tabs);
		flNewsFeed = (FrameLayout)findViewById(R.id.fl_newsfeed);
		flMyProfile = (FrameLayout)findViewById(R.id.fl_myProfile);
		flFriends = (FrameLayout)findViewById(R.id.fl_friends);
		flGroups =(FrameLayout)findViewById(R.id.fl_groups);
		flRides = (FrameLayout)findViewById(R.id.fl_rides);
		newsIndicator=findViewById(R.id.newsIndicator);
		profileIndicator=findViewById(R.id.profileIndicator);
		friendIndicator=findViewById(R.id.friendIndicator);
		groupIndicator=findViewById(R.id.groupIndicator);
		ridesIndicator=findViewById(R.id.ridesIndicator);
		
		llJoin=(LinearLayout)findViewById(R.id.ll_join);
		tvJoin=(TextView)findViewById(R.id.tv_join);
		ivPlus=(ImageView)findViewById(R.id.img_plus);
		fragment_GroupPage=(FrameLayout)findViewById(R.id.fragment_GroupPage);
		llRides.setOnClickListener(listener);
		llMembers.setOnClickListener(listener);
		llMenu.setOnClickListener(listener);
		imgBack.setOnClickListener(listener);
		imgLogo.setOnClickListener(listener);
		flNewsFeed.setOnClickListener(listener);
		flMyProfile.setOnClickListener(listener);
		flFriends.setOnClickListener(listener);
		flGroups.setOnClickListener(listener);
		flRides.setOnClickListener(listener);
		img_settings.setOnClickListener(listener);
		llJoin.setOnClickListener(listener);
		imgFlag.setOnClickListener(listener);
		imgEdit.setOnClickListener(listener);
		tvCount = (TextView)findViewById(R.id.tvCount);

		// A null or empty count both mean there is nothing to show; the flag click stores an empty
		// string so that this branch is taken.
		if (CommonUtils.getPreferences(GroupPageNormalUserActivity.this, "notificationCount") != null && CommonUtils.getPreferences(GroupPageNormalUserActivity.this, "notificationCount").length() > 0 )
		{
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(CommonUtils.getPreferences(GroupPageNormalUserActivity.this, "notificationCount"));
		}
		else
		{
			tvCount.setVisibility(View.GONE);
		}

	}

	/**
	 * Reads the stored count again on each return, so clearing it elsewhere, or the flag tap here,
	 * hides the badge when this page resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (CommonUtils.getPreferences(GroupPageNormalUserActivity.this, "notificationCount") != null && CommonUtils.getPreferences(GroupPageNormalUserActivity.this, "notificationCount").length() > 0 )
		{
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(CommonUtils.getPreferences(GroupPageNormalUserActivity.this, "notificationCount"));
		}
		else
		{
			tvCount.setVisibility(View.GONE);
		}


	}

	/**
	 * One listener for all header, tab, navigation and join clicks, chosen by view id. It also
	 * holds the join call, the admin and owner settings dialogs and the group delete call, all of
	 * which work on the activity's fields.
	 */
	private View.OnClickListener listener=new View.OnClickListener() {
		
		
		@Override
		public void onClick(View v) {
			int id=v.getId();
			// Fetched on every click so the tab cases below have a manager to replace the content
			// fragment with.
			fragmentManager = getFragmentManager();
			switch (id) {
			// The back arrow and the logo both just close this page.
			case R.id.img_back:
				finish();
				break;
				
			case R.id.img_logo:
				finish();
				break;
				
			// Opening notifications counts as reading them: the badge is hidden and the stored
			// count is emptied, so onResume keeps it hidden after the user comes back.
			case R.id.img_flag:
				tvCount.setVisibility(View.GONE);
				CommonUtils.savePreferences(GroupPageNormalUserActivity.this, "notificationCount", "");
				Intent in = new Intent(GroupPageNormalUserActivity.this,
						NotificationActivity.class);
				startActivity(in);
				break;
				
			case R.id.img_edit:
				CommonUtils.showHeaderDialog(GroupPageNormalUserActivity.this);
				break;
				
			case R.id.fl_newsfeed:
				// Each bottom tab opens the navigation screen with an Open extra naming the
				// section. When that screen is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes
				// the activities above it instead of stacking a new copy.
				intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
				intent.putExtra("Open", "NEWS FEED");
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
				intent.putExtra("Open", "MY PROFILE");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
				
			case R.id.fl_friends:
				intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
				intent.putExtra("Open", "FRIENDS");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
				
			case R.id.fl_groups:
				intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
				intent.putExtra("Open", "GROUPS");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			// Rides tab: resets the other two tabs to the unselected look, hides the about text,
			// shows the rides fragment, then marks itself selected.
			case R.id.ll_rides:
				tvMemberCount.setTextColor(Color.parseColor("#FFFFFF"));
				tvMembers.setTextColor(Color.parseColor("#FFFFFF"));
				llMembers.setBackgroundColor(Color.TRANSPARENT);
				imgMenu.setImageResource(R.drawable.menu_white);
				llMenu.setBackgroundColor(Color.TRANSPARENT);

				fragment = new ProfilePageRidesFragment();
				// Arguments are set before the transaction commits, since a fragment's arguments
				// must be in place before it is attached.
				Bundle args=new Bundle();
				args.putString("profile", "group");
				fragment.setArguments(args);
				tvAbout.setVisibility(View.GONE);
				// replace removes whichever tab fragment was in the frame, so only one tab's
				// content exists at a time.
				fragmentManager.beginTransaction().replace(R.id.fragment_GroupPage, fragment).commit();
				tvRideCount.setTextColor(Color.parseColor("#F67500"));
				tvRides.setTextColor(Color.parseColor("#F67500"));
				llRides.setBackgroundColor(Color.parseColor("#FFFFFF"));

				break;
				
			// Members tab: same pattern as rides, using the members fragment, with the about text
			// hidden.
			case R.id.ll_members:
				tvRideCount.setTextColor(Color.parseColor("#FFFFFF"));
				tvRides.setTextColor(Color.parseColor("#FFFFFF"));
				tvMemberCount.setTextColor(Color.parseColor("#F67500"));
				tvMembers.setTextColor(Color.parseColor("#F67500"));
				llMembers.setBackgroundColor(Color.parseColor("#FFFFFF"));
				llMenu.setBackgroundColor(Color.TRANSPARENT);
				tvAbout.setVisibility(View.GONE);
				imgMenu.setImageResource(R.drawable.menu_white);
				llRides.setBackgroundColor(Color.TRANSPARENT);

				fragment=new GroupPageMemberFragment();
				fragmentManager.beginTransaction().replace(R.id.fragment_GroupPage, fragment).commit();

				break;
			// Feed tab: the only tab that shows the about text; it reloads the same feed fragment
			// that getGroupDetails first placed in the frame.
			case R.id.ll_menu:

				tvRideCount.setTextColor(Color.parseColor("#FFFFFF"));
				tvRides.setTextColor(Color.parseColor("#FFFFFF"));
				tvMemberCount.setTextColor(Color.parseColor("#FFFFFF"));
				tvMembers.setTextColor(Color.parseColor("#FFFFFF"));

				fragment = new NewsFeedFragment1();
				fragmentManager.beginTransaction().replace(R.id.fragment_GroupPage, fragment).commit();
				tvAbout.setVisibility(View.VISIBLE);
				llMenu.setBackgroundColor(Color.parseColor("#EBEBEB"));
				llMembers.setBackgroundColor(Color.TRANSPARENT);
				imgMenu.setImageResource(R.drawable.menu);
				llRides.setBackgroundColor(Color.TRANSPARENT);

				break;
			case R.id.img_settings:
				
				// The owner check comes first, so a user who is both owner and admin gets the
				// owner dialog; anyone else gets no dialog, in line with getGroupDetails hiding
				// the icon for them.
				if(owner.equalsIgnoreCase("1")||groupOwnerID.equalsIgnoreCase(CommonUtils.getPreferences(GroupPageNormalUserActivity.this,"userid")))
				{
						showCustomDialogOwner();
				}
				else if(groupAdminID)
				{
					showCustomDialogAdmin();
				}
				break;
				
			case R.id.ll_join:
				// Only joined "0" allows an action; "1", "2", or the empty value before details
				// arrive, all lead to the already-sent alert.
				if(joined.equalsIgnoreCase("0"))
				{
				// A public group is joined at once through the server call; a status that is
				// neither public nor private does nothing here.
				if(status.equalsIgnoreCase("Public") && joined.equalsIgnoreCase("0"))
				{
					Log.e("inside private group loop", "inside private group loop");
					if(CommonUtils.isOnline(GroupPageNormalUserActivity.this))
					{
						joinGroup();
					}
					else
					{
						CommonUtils.showAlertTitle("", "Network error", GroupPageNormalUserActivity.this);
					}
				}
				else if(status.equalsIgnoreCase("Private") && joined.equalsIgnoreCase("0"))
				{
					Log.e("inside private group loop", "inside private group loop");

					Intent intent=new Intent(GroupPageNormalUserActivity.this,RequestToJoinActivity.class);
					intent.putExtra("groupName", groupName);
					intent.putExtra("groupCount", membersCount);
					intent.putExtra("groupImage", groupImage);
					startActivityForResult(intent,5);

				}


			}
			else
			{
				CommonUtils.showAlertTitle("",getString(R.string.you_have_already_sent_request_), GroupPageNormalUserActivity.this);
			}
				break;
			
	
			}
			
		}

		// Posts the stored group and user ids to the join endpoint, with a progress dialog until
		// the reply. On a 200 code the button switches locally to the disabled Joined look without
		// fetching details again. Any other code shows the server's message, and a null result,
		// which Ion passes on a network or parse failure, shows a generic toast.
		private void joinGroup() {
			
			final ProgressDialog progressDialog = ProgressDialog.show(GroupPageNormalUserActivity.this, "","Please wait..");
			final JsonObject requestJson = new JsonObject();

			requestJson.addProperty("groupID",CommonUtils.getPreferences(GroupPageNormalUserActivity.this, "groupid"));
			requestJson.addProperty("userID", CommonUtils.getPreferences(GroupPageNormalUserActivity.this, "userid"));
			Log.e("REQUEST", "request" + requestJson);
			Ion.with(GroupPageNormalUserActivity.this)
					.load("http://203.0.113.10/trunk/api/joinGroup")
					.setJsonObjectBody(requestJson)
					.as(new TypeToken<GroupDetail>() {
					})
					.setCallback(new FutureCallback<GroupDetail>() {
						// Ion delivers this on the main thread, so views can be updated here; the
						// progress dialog is dismissed first whatever the outcome.
						@Override
						public void onCompleted(Exception e, GroupDetail result) {

							if (progressDialog != null)
								progressDialog.dismiss();

							// Logging the reply as JSON is wrapped so that a serialization failure
							// cannot stop the handling below.
							try {
								Gson gson = new Gson();
								String resultLocal = gson.toJson(result,
										GroupDetail.class);
								Log.e("response", resultLocal);
							} catch(Exception ex){}

							if (result != null) {
								if (result.responseCode != null
										&& result.responseCode.equals("200")) {
									Toast.makeText(GroupPageNormalUserActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();									
									tvJoin.setText("Joined");
									tvJoin.setTextColor(getResources().getColor(R.color.text_joined));
									llJoin.setBackgroundResource(R.drawable.orrange_border);
									ivPlus.setImageResource(R.drawable.select);
									llJoin.setEnabled(false);
									Log.e("RESULT", "RESULT"+result.responseMessage);

								} else {
									Toast.makeText(GroupPageNormalUserActivity.this,
											result.responseMessage,
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(
										GroupPageNormalUserActivity.this,
										"Server is not responding, Please try later_POST.",
										Toast.LENGTH_LONG).show();
							}
						}
					});
		
		}
		// Settings dialog for admins: translucent, centred, sized to its content, dims the page
		// behind it by 0.75 and closes on an outside tap. Its options start the ride,
		// member-management and posting screens, and its leave-or-delete option only leaves the
		// group.
		private void showCustomDialogAdmin() {

			LayoutInflater inflater = LayoutInflater.from(GroupPageNormalUserActivity.this);


			final Dialog mDialog = new Dialog(GroupPageNormalUserActivity.this,
					android.R.style.Theme_Translucent_NoTitleBar);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.getWindow().setLayout(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			mDialog.getWindow().setGravity(Gravity.CENTER);

			WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();

			lp.dimAmount = 0.75f;
			mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			// The no-title feature must be requested before setContentView adds content, because
			// the window rejects feature requests after that.
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.getWindow();

			View dialoglayout = inflater.inflate(R.layout.setting_dialog_admin, null);
			// Child views are looked up only after the layout is set, because findViewById on the
			// dialog searches its content view.
			mDialog.setContentView(dialoglayout);
			mDialog.show();
			TextView tvCancel = (TextView) mDialog.findViewById(R.id.tv_cancel);
			TextView tvCreateRide = (TextView) mDialog.findViewById(R.id.tv_createRide);
			TextView tvManageRides = (TextView) mDialog.findViewById(R.id.tv_manageRides);
			TextView tvManageMembers = (TextView) mDialog.findViewById(R.id.tv_manageMembers);
			TextView tvPosttoGroup = (TextView) mDialog.findViewById(R.id.tv_postToGroup);
			TextView tvEditGroupMessage = (TextView) mDialog.findViewById(R.id.tv_editMessage);
			TextView view=(TextView)mDialog.findViewById(R.id.tv_leavenDeleteGroup);


			// One listener for every dialog option; each option closes the dialog before or after
			// starting its screen.
			android.view.View.OnClickListener dialogListener =new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int id=v.getId();

					switch (id) {
					case R.id.tv_cancel:
						mDialog.dismiss();
						break;

					case R.id.tv_createRide:
						mDialog.dismiss();
						intent = new Intent(getApplicationContext(), NewRideActivity.class);

						startActivity(intent);

						break;

					case R.id.tv_manageRides:
						intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
						intent.putExtra("Open", "Find a ride");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						mDialog.dismiss();

						break;
					case R.id.tv_manageMembers:
						intent = new Intent(getApplicationContext(), ManageMembersActivity.class);
						startActivity(intent);
						mDialog.dismiss();
						break;
					// Post and edit-message both open the post screen, told apart by the "from"
					// extra; codes 2 and 3 make onActivityResult fetch the details again on
					// success.
					case R.id.tv_postToGroup:
						mDialog.dismiss();
						intent = new Intent(getApplicationContext(), GroupPostActivity.class);
						intent.putExtra("groupName",groupName);
						startActivityForResult(intent, 2);
						break;
					case R.id.tv_editMessage:
						mDialog.dismiss();
						intent = new Intent(getApplicationContext(), GroupPostActivity.class);
						intent.putExtra("from", "Edit Message");
						intent.putExtra("groupName",groupName);
						startActivityForResult(intent, 3);		
						break;
					// Admins only leave the group; the same option in the owner dialog deletes the
					// group instead.
					case R.id.tv_leavenDeleteGroup:
						mDialog.dismiss();
						if(CommonUtils.isOnline(GroupPageNormalUserActivity.this))
						{
							leaveGroup();
						}
						else
						{
							Toast.makeText(GroupPageNormalUserActivity.this, getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
						}

						break;
					}

				}

			};
			tvCancel.setOnClickListener(dialogListener);
			tvCreateRide.setOnClickListener(dialogListener);
			tvManageRides.setOnClickListener(dialogListener);
			tvManageMembers.setOnClickListener(dialogListener);
			tvPosttoGroup.setOnClickListener(dialogListener);
			tvEditGroupMessage.setOnClickListener(dialogListener);
			view.setOnClickListener(dialogListener);
		}

	// Deletes the group named by the stored group id. On a 200 code it sets RESULT_OK with an
	// empty intent for whichever screen started this page for a result, then finishes. Other codes
	// show the server's message, and a null reply shows a generic error.
	private void deleteGroup() {

		final ProgressDialog progressDialog = ProgressDialog.show(GroupPageNormalUserActivity.this, "","Please wait..");

		final JsonObject requestJson = new JsonObject();
		requestJson.addProperty("groupID", CommonUtils.getPreferences(GroupPageNormalUserActivity.this, "groupid"));
		Log.e("REQUEST", "request" + requestJson); 
		Ion.with(GroupPageNormalUserActivity.this)
				.load("http://203.0.113.10/trunk/api/deleteGroup")
				.setJsonObjectBody(requestJson)
				.as(new TypeToken<MyGroupsParser>() {
				})
				.setCallback(new FutureCallback<MyGroupsParser>() {
					@Override
					public void onCompleted(Exception e, MyGroupsParser result) {

						if (progressDialog != null)
							progressDialog.dismiss();

						if (result != null) {
							if (result.responseCode != null
									&& result.responseCode.equals("200")) {
								intent=new Intent();
								setResult(RESULT_OK, intent);
								finish();
								Toast.makeText(GroupPageNormalUserActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();									

							} else {
								Toast.makeText(GroupPageNormalUserActivity.this,
										result.responseMessage,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
									GroupPageNormalUserActivity.this,
									getString(R.string.server_is_not_responding_please_try_again_later_),
									Toast.LENGTH_LONG).show();
						}
					}
				});

	}

	// Settings dialog for the owner, built the same way as the admin one but with extra options to
	// edit the group, promote members and transfer ownership.
	private void showCustomDialogOwner() {

		LayoutInflater inflater = LayoutInflater.from(GroupPageNormalUserActivity.this);


		final Dialog mDialog = new Dialog(GroupPageNormalUserActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();

		lp.dimAmount = 0.75f;
		mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow();

		View dialoglayout = inflater.inflate(R.layout.settings_dialog_owner,null);
		mDialog.setContentView(dialoglayout);
		mDialog.show();
		TextView tvCancel = (TextView) mDialog.findViewById(R.id.tv_cancel);
		TextView tvCreateRide = (TextView) mDialog.findViewById(R.id.tv_createRide);
		TextView tvManageRides = (TextView) mDialog.findViewById(R.id.tv_manageRides);
		TextView tvManageMembers = (TextView) mDialog.findViewById(R.id.tv_manageMembers);
		TextView tvPosttoGroup = (TextView) mDialog.findViewById(R.id.tv_postToGroup);
		TextView tvEditGroupMessage = (TextView) mDialog.findViewById(R.id.tv_editMessage);
		TextView tvPromote=(TextView)mDialog.findViewById(R.id.tv_promoteMembers);
		TextView tvTransfer=(TextView)mDialog.findViewById(R.id.tv_transferOwnership);
		TextView tvLeaveandDelete=(TextView)mDialog.findViewById(R.id.tv_leavenDeleteGroup);
		TextView tvEditGroup=(TextView)mDialog.findViewById(R.id.tvEditGroup);


		android.view.View.OnClickListener dialogListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int id=v.getId();

				switch (id) {
				case R.id.tv_cancel:
					mDialog.dismiss();
					break;

				case R.id.tv_createRide:
					mDialog.dismiss();
					intent = new Intent(getApplicationContext(), NewRideActivity.class);
					startActivity(intent);

					break;

				case R.id.tv_manageRides:
					intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
					intent.putExtra("Open", "Find a ride");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					mDialog.dismiss();

					break;
				case R.id.tv_manageMembers:
					intent = new Intent(getApplicationContext(), ManageMembersActivity.class);
					startActivity(intent);
					mDialog.dismiss();
					break;
				case R.id.tv_postToGroup:
					mDialog.dismiss();
					intent = new Intent(getApplicationContext(), GroupPostActivity.class);
					intent.putExtra("groupName",groupName);
					startActivityForResult(intent, 2);
					break;
				case R.id.tv_editMessage:
					mDialog.dismiss();
					intent = new Intent(getApplicationContext(), GroupPostActivity.class);
					intent.putExtra("from", "Edit Message");
					intent.putExtra("groupName",groupName);
					startActivityForResult(intent, 3);		
					break;
				// Owners delete the whole group rather than leave it.
				case R.id.tv_leavenDeleteGroup:
					mDialog.dismiss();
					if(CommonUtils.isOnline(GroupPageNormalUserActivity.this))
					{
						deleteGroup();
					}
					else
					{
						Toast.makeText(GroupPageNormalUserActivity.this, getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
					}
					break;
				// Passes the groupID field, which only holds a value after a successful details
				// reply; result code 501 fetches the details again.
				case R.id.tvEditGroup:
					mDialog.dismiss();
					intent = new Intent(getApplicationContext(), EditGroupActivity.class);
					intent.putExtra("groupID",groupID);
					startActivityForResult(intent, 501);
					break;
				// Opens AddFriendsActivity with status "promote"; code 4 fetches the details again
				// on success so the admin state is updated.
				case R.id.tv_promoteMembers:

					mDialog.dismiss();
					intent = new Intent(getApplicationContext(), AddFriendsActivity.class);
					intent.putExtra("status","promote");
					startActivityForResult(intent, 4);				
					break;
				// Code 1 fetches the details again on success, so after a transfer the owner,
				// admin and settings state all come fresh from the server.
				case R.id.tv_transferOwnership:
					mDialog.dismiss();
					intent = new Intent(getApplicationContext(), TransferOwnershipActivity.class);
					startActivityForResult(intent,1);		
					break;
				}

			}

		};
		tvCancel.setOnClickListener(dialogListener);
		tvCreateRide.setOnClickListener(dialogListener);
		tvManageRides.setOnClickListener(dialogListener);
		tvManageMembers.setOnClickListener(dialogListener);
		tvPosttoGroup.setOnClickListener(dialogListener);
		tvEditGroupMessage.setOnClickListener(dialogListener);
		tvPromote.setOnClickListener(dialogListener);
		tvTransfer.setOnClickListener(dialogListener);
		tvLeaveandDelete.setOnClickListener(dialogListener);
		tvEditGroup.setOnClickListener(dialogListener);
	}
	};

	/**
	 * Loads the group for the stored group and user ids and applies the reply to the whole page.
	 * On a 200 code it copies every field, works out groupAdminID, picks the settings-or-join
	 * state, fills the header, images, counts and about text, and finally puts the feed fragment
	 * into the content frame. It is called from onCreate and after each successful result in
	 * onActivityResult.
	 */
	private void getGroupDetails() {

		final ProgressDialog progressDialog = ProgressDialog.show(GroupPageNormalUserActivity.this, "","Please wait..");

		final JsonObject requestJson = new JsonObject();
		requestJson.addProperty("groupID", CommonUtils.getPreferences(GroupPageNormalUserActivity.this, "groupid"));
		requestJson.addProperty("userID", CommonUtils.getPreferences(GroupPageNormalUserActivity.this, "userid"));

		Log.e("REQUEST", "request" + requestJson);
		Ion.with(GroupPageNormalUserActivity.this)
				.load("http://203.0.113.10/trunk/api/groupDetail")
				.setJsonObjectBody(requestJson)
				.as(new TypeToken<GroupDetail>() {
				})
				.setCallback(new FutureCallback<GroupDetail>() {
					@Override
					public void onCompleted(Exception e, GroupDetail result) {

						if (progressDialog != null)
							progressDialog.dismiss();

						if (result != null) {
							if (result.responseCode != null
									&& result.responseCode.equals("200")) {
								
								// Strings fall back to empty so that later equalsIgnoreCase calls
								// never see null, while the lists keep their earlier value when
								// the reply leaves them out.
								groupID		=	(result.groupID !=null)?result.groupID:"";
								groupMessage	=	(result.groupMessage !=null)?result.groupMessage:"";
								groupName	=	(result.groupName !=null)?result.groupName:"";
								location	=	(result.location !=null)?result.location:"";
								status =	(result.status !=null)?result.status:"";
								groupOwnerID	=	(result.groupOwnerID !=null)?result.groupOwnerID:"";
								arlGroupAdminNameID=(result.groupAdminNameID != null)?result.groupAdminNameID:arlGroupAdminNameID;
								arlGroupMembers=(result.groupMembers != null)?result.groupMembers:arlGroupMembers;
								groupImage=(result.groupImage !=null)?result.groupImage:"";
								owner=(result.owner !=null)?result.owner:"";
								joined=(result.joined !=null)?result.joined:"";
								membersCount=(result.membersCount !=null)?result.membersCount:"";
								ridescount=(result.ridescount !=null)?result.ridescount:"";

								// Scans the admins for the stored user id and stops at the first
								// match; each miss sets false. For admins [A, B] and user B, index
								// 0 sets false, then index 1 sets true and breaks. With no admin
								// list the flag keeps its previous value.
								if(arlGroupAdminNameID != null && arlGroupAdminNameID.size()>0 )
								{
									for (int i = 0; i < arlGroupAdminNameID.size(); i++) {

										if (arlGroupAdminNameID.get(i).groupAdminID.equalsIgnoreCase(CommonUtils.getPreferences(GroupPageNormalUserActivity.this, "userid")))
										{
											groupAdminID=true;
											Log.e("", "groupAdminID =true "+groupAdminID);
											break;
										}else
										{
											groupAdminID=false;
											Log.e("", "groupAdminID =false; "+groupAdminID);
										}
									}
								}

								Log.e("", "groupAdminID "+groupAdminID);
								// Owners and admins get the settings icon and no join button;
								// everyone else gets the join button, styled by group status and
								// joined value.
								if(owner.equalsIgnoreCase("1")||groupOwnerID.equalsIgnoreCase(CommonUtils.getPreferences(GroupPageNormalUserActivity.this,"userid"))||groupAdminID)
								{
                                    img_settings.setVisibility(View.VISIBLE);
								    llJoin.setVisibility(View.GONE);
									Log.e("", "inner "+groupAdminID);

								}
								else
								{
									img_settings.setVisibility(View.GONE);
									llJoin.setVisibility(View.VISIBLE);
									// joined "1" shows the disabled Joined look with content
									// visible. On a private group, "2" shows Request Sent with
									// content hidden and "0" shows an enabled Join with content
									// hidden. A public group with "0" matches no branch, so the
									// button keeps its layout look and the frame keeps its current
									// visibility.
									if(status.equalsIgnoreCase("Public") && joined.equalsIgnoreCase("1"))
									{
										tvJoin.setText("Joined");
										tvJoin.setTextColor(getResources().getColor(R.color.text_joined));
										llJoin.setBackgroundResource(R.drawable.orrange_border);
										llJoin.setEnabled(false);
										ivPlus.setImageResource(R.drawable.select);	
										fragment_GroupPage.setVisibility(View.VISIBLE);
									
									}
									else if(status.equalsIgnoreCase("Private") && joined.equalsIgnoreCase("2"))
									{
										tvJoin.setText("Request Sent");
										tvJoin.setTextColor(getResources().getColor(R.color.text_joined));
										llJoin.setBackgroundResource(R.drawable.orrange_border);
										llJoin.setEnabled(false);
										ivPlus.setImageResource(R.drawable.select);	
										fragment_GroupPage.setVisibility(View.GONE);

									}
									else if(status.equalsIgnoreCase("Private") && joined.equalsIgnoreCase("0"))
									{
										tvJoin.setText("Join");
										tvJoin.setTextColor(getResources().getColor(R.color.white));
										llJoin.setBackgroundResource(R.color.organe1);
										llJoin.setEnabled(true);
										ivPlus.setImageResource(R.drawable.plus);
										fragment_GroupPage.setVisibility(View.GONE);


									}
									else if(status.equalsIgnoreCase("Private") && joined.equalsIgnoreCase("1"))
									{
										tvJoin.setText("Joined");
										llJoin.setEnabled(false);
										tvJoin.setTextColor(getResources().getColor(R.color.text_joined));
										llJoin.setBackgroundResource(R.drawable.orrange_border);
										ivPlus.setImageResource(R.drawable.select);	
										fragment_GroupPage.setVisibility(View.VISIBLE);

									}

								}
								
								tvGroupName.setText(groupName);
								tv_header.setText(groupName);
								tvLocation.setText(location);

								// Images load only for non-empty urls, so a missing cover or icon
								// leaves the layout's default image.
								if(result.groupCoverImage != null && !result.groupCoverImage.equalsIgnoreCase(""))
								{
									ImageLoader.getInstance().displayImage(result.groupCoverImage, ivBackground);	
								}
								if(result.groupImage != null && !result.groupImage.equalsIgnoreCase(""))
								{
									ImageLoader.getInstance().displayImage(result.groupImage, imgGroupIcon,new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(String imageUri,View view) {

										}

										@Override
										public void onLoadingFailed(String imageUri,
												View view, FailReason failReason) {

										}

										// The loaded icon is scaled to 100 by 100, passed through
										// UtilityList.transform, and then set on the view in place
										// of the loaded bitmap.
										@Override
										public void onLoadingComplete(String imageUri,
												View view, Bitmap loadedImage) {
											Bitmap bitmap = UtilityList
													.getResizedBitmap(loadedImage, 100,
															100);
											bitmap = UtilityList.transform(bitmap);
											((ImageView) view).setImageBitmap(bitmap);
										}

										@Override
										public void onLoadingCancelled(String imageUri,
												View view) {

										}
									});
									
								}
							
								
								
								tvMemberCount.setText(membersCount);
								tvRideCount.setText(ridescount);
								
								// An empty message hides the about text; a null message leaves it
								// as it was.
								if(result.groupMessage != null )
								{
									if(result.groupMessage != null && result.groupMessage.length()>0)
									{
										tvAbout.setText(result.groupMessage);
									}
									else
									{
										tvAbout.setVisibility(View.GONE);
									}
								}
								
								
								// commitAllowingStateLoss is used because this runs in a network
								// callback that may arrive after the activity has saved its state,
								// where commit would throw IllegalStateException.
								Fragment fragment = new NewsFeedFragment1();
								FragmentManager	fragmentManager = getFragmentManager();
								fragmentManager.beginTransaction().replace(R.id.fragment_GroupPage, fragment).commitAllowingStateLoss();
								

							} else {
								Toast.makeText(GroupPageNormalUserActivity.this,
										result.responseMessage,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
									GroupPageNormalUserActivity.this,
									"Server is not responding, Please try again later.",
									Toast.LENGTH_LONG).show();
						}
					}
				});


	}
	/**
	 * Removes the stored user from the stored group. On a 200 code it sets RESULT_OK and finishes
	 * when online; otherwise it shows the network toast and stays. The server's message is shown
	 * in both cases.
	 */
	private void leaveGroup() {
	
		final ProgressDialog progressDialog = ProgressDialog.show(GroupPageNormalUserActivity.this, "","Please wait..");
		final JsonObject requestJson = new JsonObject();

		requestJson.addProperty("userID", CommonUtils.getPreferences(GroupPageNormalUserActivity.this, "userid"));
		requestJson.addProperty("groupID", CommonUtils.getPreferences(GroupPageNormalUserActivity.this, "groupid"));
		Log.e("REQUEST", "request" + requestJson);
		Ion.with(GroupPageNormalUserActivity.this)
				.load("http://203.0.113.10/trunk/api/leaveGroup")
				.setJsonObjectBody(requestJson)
				.as(new TypeToken<FriendsRequestList>() {
				})
				.setCallback(new FutureCallback<FriendsRequestList>() {
					@Override
					public void onCompleted(Exception e, FriendsRequestList result) {

						if (progressDialog != null)
							progressDialog.dismiss();

						if (result != null) {
							if (result.responseCode != null
									&& result.responseCode.equals("200")) {

								if(CommonUtils.isOnline(GroupPageNormalUserActivity.this))
								{
									intent=new Intent();
									setResult(RESULT_OK, intent);
									finish();
								}
								else
								{
									Toast.makeText(GroupPageNormalUserActivity.this, getString(R.string.network_connection_error_msg), Toast.LENGTH_SHORT).show();
								}
								Toast.makeText(GroupPageNormalUserActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();									

							} else {
								Toast.makeText(GroupPageNormalUserActivity.this,
										result.responseMessage,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
									GroupPageNormalUserActivity.this,
									"Server is not responding, Please try again later.",
									Toast.LENGTH_LONG).show();
						}
					}
				});

	}

	/**
	 * Every handled request code behaves the same way: RESULT_OK with non-null data fetches the
	 * group details again when online, and shows an error toast when offline. The codes come from
	 * transfer ownership (1), post (2), edit message (3), promote (4), request to join (5) and
	 * edit group (501); a result without data, or any other code, changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if(data != null)
				{
					if(CommonUtils.isOnline(GroupPageNormalUserActivity.this))
					{
						getGroupDetails();
					}
					else
					{
						Toast.makeText(GroupPageNormalUserActivity.this, getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
					}
				}
			}

		}
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				if(data != null)
				{
					if(CommonUtils.isOnline(GroupPageNormalUserActivity.this))
					{
						getGroupDetails();
					}
					else
					{
						Toast.makeText(GroupPageNormalUserActivity.this, getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();

					}
				}
			}

		}

		if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				if(data != null)
				{
					if(CommonUtils.isOnline(GroupPageNormalUserActivity.this))
					{
						getGroupDetails();
					}
					else
					{
						Toast.makeText(GroupPageNormalUserActivity.this, getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();

					}
				}
			}

		}

		if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				if(data != null)
				{
					if(CommonUtils.isOnline(GroupPageNormalUserActivity.this))
					{
						getGroupDetails();
					}
					else
					{
						Toast.makeText(GroupPageNormalUserActivity.this, getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();

					}
				}
			}

		}

		if (requestCode == 5) {
			if (resultCode == RESULT_OK) {
				if(data != null)
				{
					if(CommonUtils.isOnline(GroupPageNormalUserActivity.this))
					{
						getGroupDetails();
					}
					else
					{
						Toast.makeText(GroupPageNormalUserActivity.this, getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();

					}
				}
			}

		}

		// Edit-group result: because non-null data is required, a screen that finishes with
		// RESULT_OK but no intent leaves the page as it was.
		if (requestCode == 501) {
			if (resultCode == RESULT_OK) {
				if(data != null)
				{
					if(CommonUtils.isOnline(GroupPageNormalUserActivity.this))
					{
						getGroupDetails();
					}
					else
					{
						Toast.makeText(GroupPageNormalUserActivity.this, getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();

					}
				}
			}

		}

		
		
	}



}
