/*
 * Shows a group's name, member count and icon, all taken from the launching intent's extras, and
 * lets the user send a request to join that group. The send button first checks connectivity, then
 * `joinPrivateGroup` posts the stored group and user IDs as JSON through Ion. The response sets
 * RESULT_OK, then the activity finishes. The back, logo and "back to group" controls just finish
 * the activity. The tab frames reopen NavigationScreenActivity with an "Open" extra naming the
 * section.
 */
package com.evvirio.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.model.GroupDetail;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.utils.UtilityList;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class RequestToJoinActivity extends ActionBarActivity{

	TextView tvGroupName;
	ImageView imgGroupIcon;
	TextView tvMemberCount;
	Button btnSend;
	Button btnBack;
	LinearLayout llSent;
	ImageView imgBack,imgEdit,imgFlag,imgLogo;
	HorizontalScrollView llTabs;
	FrameLayout flNewsFeed,flGroups,flRides,flFriends,flMyProfile;
	View newsIndicator,profileIndicator,friendIndicator,groupIndicator,ridesIndicator;
	Intent intent;
	/**
	 * Optional values from the intent extras. Each one is applied only when it is present.
	 */
	String groupCount,groupName,groupImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_join_group);
		getIds();
		
		// `getExtras()` must return a bundle, so this activity has to be started with extras even
		// if the three strings are absent.
		groupCount=getIntent().getExtras().getString("groupCount");
		groupName=getIntent().getExtras().getString("groupName");
		groupImage=getIntent().getExtras().getString("groupImage");
		
		// Scrolls the tab strip so that the Groups tab is brought into view.
		llTabs.requestChildFocus(flGroups, flGroups);
		if(groupCount!=null)
			tvMemberCount.setText(groupCount);
		if(groupName!=null)
			tvGroupName.setText(groupName);
		if(groupImage!=null)
			{
			// The placeholder is set first so something shows while the remote image loads or if
			// loading fails.
			imgGroupIcon.setImageResource(R.drawable.demo1);
			ImageLoader.getInstance().displayImage(groupImage, imgGroupIcon, new ImageLoadingListener()
					{
						@Override
						public void onLoadingStarted(String imageUri, View view) 
						{
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							
							// The loaded image is scaled to 100x100, then passed through
							// `UtilityList.transform` before it replaces the placeholder.
							Bitmap resizedBitmap = UtilityList.getResizedBitmap(loadedImage, 100, 100);
							Bitmap croppedBitmap =UtilityList.transform(resizedBitmap);
							((ImageView)view).setImageBitmap(croppedBitmap);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
			}			
		else
			imgGroupIcon.setImageResource(R.drawable.demo1);
		
		btnSend.setOnClickListener(listener);
		btnBack.setOnClickListener(listener);
		imgBack.setOnClickListener(listener);
		imgFlag.setOnClickListener(listener);
		imgEdit.setOnClickListener(listener);
		imgLogo.setOnClickListener(listener);		
		flNewsFeed.setOnClickListener(listener);
		flMyProfile.setOnClickListener(listener);
		flFriends.setOnClickListener(listener);
		flGroups.setOnClickListener(listener);
		flRides.setOnClickListener(listener);
		imgBack.setOnClickListener(listener);
		imgLogo.setOnClickListener(listener);
	
	}

	private void getIds() {
		tvGroupName=(TextView) findViewById(R.id.tv_group_name);
		imgGroupIcon=(ImageView) findViewById(R.id.img_group_icon);
		tvMemberCount=(TextView) findViewById(R.id.tv_countMembers);
		btnSend=(Button) findViewById(R.id.btn_send_request);
		btnBack=(Button) findViewById(R.id.btn_back_to_group);
		llSent=(LinearLayout)findViewById(R.id.ll_request_sent);
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgEdit = (ImageView) findViewById(R.id.img_edit);
		imgFlag = (ImageView) findViewById(R.id.img_flag);
		imgLogo = (ImageView) findViewById(R.id.img_logo);
		llTabs = (HorizontalScrollView) findViewById(R.id.ll_tabs);
		flNewsFeed = (FrameLayout) findViewById(R.id.fl_newsfeed);
		flMyProfile = (FrameLayout) findViewById(R.id.fl_myProfile);
		flFriends = (FrameLayout) findViewById(R.id.fl_friends);
		flGroups = (FrameLayout) findViewById(R.id.fl_groups);
		flRides = (FrameLayout) findViewById(R.id.fl_rides);
		newsIndicator = findViewById(R.id.newsIndicator);
		profileIndicator = findViewById(R.id.profileIndicator);
		friendIndicator = findViewById(R.id.friendIndicator);
		groupIndicator = findViewById(R.id.groupIndicator);
		ridesIndicator = findViewById(R.id.ridesIndicator);
	}

	/**
	 * A single listener serves every clickable view and dispatches on the view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId()) {
			
			case R.id.btn_send_request:
				// The request is only sent when `CommonUtils.isOnline` reports a connection.
				// Otherwise a "Network error" alert is shown instead.
				if(CommonUtils.isOnline(RequestToJoinActivity.this)){
					joinPrivateGroup();
				}else{
					CommonUtils.showAlertTitle("", "Network error", RequestToJoinActivity.this);
				}				
				break;
				
			case R.id.btn_back_to_group:
				finish();
				break;
				
				case R.id.img_back:
					finish();
					break;
				
				case R.id.img_logo:
					finish();
					break;
					
				case R.id.img_flag:
					// Opens NotificationActivity on top, so this screen stays in the back stack.
					Intent in = new Intent(getApplicationContext(), NotificationActivity.class);
					startActivity(in);
					break;
					
				case R.id.fl_newsfeed:					
					// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
					// NavigationScreenActivity instance. The "Open" extra names the section to
					// show.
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

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		
		CommonUtils.setScreenTrack("Request To Join Screen", this);
	}
	
		@Override
		protected void onStop() 
		{		
			super.onStop();
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
		
		private void joinPrivateGroup(){
			// The progress dialog is shown before the request starts and is dismissed first thing
			// in the callback, whatever the outcome.
			final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait..");
			
			JsonObject requestJson=new JsonObject();
			// Both IDs are read from the app's preferences rather than from this screen's extras.
			requestJson.addProperty("groupID", CommonUtils.getPreferences(RequestToJoinActivity.this, "groupid"));
			requestJson.addProperty("userID", CommonUtils.getPreferences(RequestToJoinActivity.this, "userid"));
			
			Log.e("REQUEST", "request"+requestJson);
			
			Ion.with(RequestToJoinActivity.this)
			.load("http://203.0.113.10/trunk/api/joinPrivateGroup")
			.setJsonObjectBody(requestJson)
			.as(new TypeToken<GroupDetail>(){})
			.setCallback(new FutureCallback<GroupDetail>() {		
		        @Override
		        public void onCompleted(Exception e,GroupDetail result) {
		        	if(progressDialog!=null)progressDialog.dismiss();
		        	
		        	try{
		        		  // Re-serialises the parsed response only for logging, and any failure
		        		  // there is ignored.
		        		  Gson gson = new Gson();
		        		  String resultLocal = gson.toJson(result, GroupDetail.class );
		        		  
		        		  Log.e("response", resultLocal) ;
		        		 }catch(Exception e1){
		        			 
		        		 }

		        	// A null result covers any failure to get or parse a response and produces the
		        	// generic "Server is not responding" toast.
		        	if(result !=null){
		        		// Success is the string "200" in `responseCode`. Any other code shows the
		        		// server's own `responseMessage`.
		        		if(result.responseCode!=null    &&  result.responseCode.equals("200") ){
		        			
		        			Intent intent = new Intent();
		        			 
		        			// Reports RESULT_OK to a caller that started this screen for a result,
		        			// before the activity finishes below.
		        			setResult(Activity.RESULT_OK, intent);
		        			 
		        			Toast.makeText(RequestToJoinActivity.this, RequestToJoinActivity.this.getString(R.string.message_posted_successfully_), Toast.LENGTH_LONG).show();
		        			btnSend.setVisibility(View.GONE);
		        			llSent.setVisibility(View.VISIBLE);
		        			btnBack.setVisibility(View.VISIBLE);
		        			finish(); 
		        			
		        			Log.e("RESULT", "RESULT"+result.responseMessage);
		        		}else{

		            		Toast.makeText(RequestToJoinActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();	            		  
		            	 }
		        	}else{
		        		Toast.makeText(RequestToJoinActivity.this, "Server is not responding, Please try later_POST.", Toast.LENGTH_LONG).show();
		        	}

		        }});
		}
}
