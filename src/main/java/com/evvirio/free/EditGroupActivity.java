/*
 * Loads an existing group from the server, fills an edit form with its name, message, location,
 * visibility, members and images, and posts the edited values back. onCreate binds views and
 * listeners, registers for notification-count events and, when online and a group id came in the
 * launching intent, calls getGroupDetails. Its callback fills both the widgets and the shared
 * fields imageIcon, imageBackground and the member lists. Picking a picture or members starts
 * another activity, and onActivityResult stores its result in those same fields as Base64 text or
 * id lists. The update button checks the form and calls updateGroup, which builds its JSON from
 * the widgets and shared fields and closes the screen with RESULT_OK on a "200" response.
 */
package com.evvirio.free;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evvirio.free.model.FriendsRequestList;
import com.evvirio.free.model.GroupDetail;
import com.evvirio.free.model.GroupMember;
import com.evvirio.free.model.NotificationCount;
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

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields hold both the bound views and the form state shared by getGroupDetails, onActivityResult
 * and updateGroup. imageIcon and imageBackground carry either Base64 image text or server image
 * addresses, depending on which method wrote them last.
 */
@SuppressLint("InflateParams")
public class EditGroupActivity extends ActionBarActivity{

	
	 ImageView imgLogo, imgBack,imgEdit, imgFlag, imgBackground, imgIcon;
	 TextView tvTap;
	 private TextView tv_header;
	 Button btnCreate;
	
	 Intent intent;
	 EditText etGroupName,etGroupMessage, etLocation;
	 ToggleButton tbPrivate, tbPublic;
	 LinearLayout llMemberInvite,llAdminInvite,upload,llPrivate,llPublic;
	 TextView tvPrivate, tvPublic,tvAdmin,tvSelectedFriends;
	 /**
	  * Uri of the most recently returned picture; it is only written and read inside
	  * onActivityResult.
	  */
	 private Uri selected = null;
	 String grpType ="Public";
	 /**
	  * selectedMembers holds display names and selectedMembersIds the matching user ids;
	  * updateGroup sends the ids, and the names only fill tvSelectedFriends.
	  */
	 ArrayList<String> selectedMembers,groupAdminIds,selectedAdmin,selectedMembersIds,selectedFriendsAdminId;
	 private String imagePath ="";
	 private String groupName,groupMessage, groupLocation,groupID,imageBackground,imageIcon,groupStatus;
	 /**
	  * Members of the loaded group; it starts as an empty list so the size check in the details
	  * callback still works when the server sends no member list.
	  */
	 private List<GroupMember> arlGroupMembers;
	    FrameLayout flNewsFeed,flMyProfile,flFriends,flGroups,flRides;
	    HorizontalScrollView llTabs;
	    private TextView tvCount;
	    View newsIndicator,profileIndicator,friendIndicator,groupIndicator,ridesIndicator;

	 @Override
	  protected void onCreate(Bundle savedInstanceState) {
	  // The lists are created before getIds and setListener because the details callback and
	  // onActivityResult add to them or replace them. Without a groupID extra no request is made
	  // and the form stays empty.
	  super.onCreate(savedInstanceState);
	 
	  setContentView(R.layout.activity_create_group);
	  selectedMembers = new ArrayList<String>();
	  groupAdminIds= new ArrayList<String>();
	  selectedAdmin= new ArrayList<String>();
	  selectedMembersIds= new ArrayList<String>();
	  selectedFriendsAdminId= new ArrayList<String>();
	  arlGroupMembers = new ArrayList<GroupMember>();
	  
	  getIds();
	  // Scrolls the tab strip so the groups tab is in view.
	  llTabs.requestChildFocus(flGroups, flGroups);
	  setListener();
	  
	  groupID = getIntent().getStringExtra("groupID");
	  Log.e("", "groupID "+groupID);
	  // Registration is wrapped so an exception from the bus, for instance when the activity is
	  // already registered, does not stop the screen from opening; onDestroy unregisters the same
	  // way.
	  try{
		  	EventBus.getDefault().register(this);
		  	
		  } catch (Exception e) {
		  e.printStackTrace();
		  }
	  if(CommonUtils.isOnline(EditGroupActivity.this)){
			if(groupID != null)
				getGroupDetails();
			
		} else {
			Toast.makeText(EditGroupActivity.this, getString(R.string.network_connection_error_msg),
					Toast.LENGTH_SHORT).show();
		}
	 }
	 /**
	  * EventBus calls this on the main thread for each NotificationCount post. It saves the total
	  * so getIds can restore the badge when a screen is built later, and it shows the total now. A
	  * null event is ignored.
	  */
	 public void onEventMainThread(NotificationCount event) {
			if (event != null) {
				CommonUtils.savePreferences(EditGroupActivity.this, "notificationCount",  event.totalCount);
				tvCount.setVisibility(View.VISIBLE);
				tvCount.setText(event.totalCount);
			}
		}
	 @Override
		protected void onStart() {
			super.onStart();
			// Reports this screen by name to analytics each time it becomes visible; onStop
			// reports the matching stop.
			CommonUtils.setScreenTrack("Create Group Screen", EditGroupActivity.this);
		}

		@Override
		protected void onStop() {
			super.onStop();
			GoogleAnalytics.getInstance(EditGroupActivity.this).reportActivityStop(EditGroupActivity.this);
		}

		@Override
		protected void onDestroy() {
			try {
				// Unregistering before super.onDestroy means no further count events reach a
				// destroyed activity.
				EventBus.getDefault().unregister(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onDestroy();
		}
	
	/**
	 * Every clickable view shares the single listener, which tells them apart by view id, so any
	 * new button also needs an id case there.
	 */
	private void setListener(){
		btnCreate.setOnClickListener(listener);
		imgBack.setOnClickListener(listener);
		imgLogo.setOnClickListener(listener);
		imgEdit.setOnClickListener(listener);
		imgFlag.setOnClickListener(listener);
		tvTap.setOnClickListener(listener);
		llPrivate.setOnClickListener(listener);
		llPublic.setOnClickListener(listener);
		upload.setOnClickListener(listener);
		llAdminInvite.setOnClickListener(listener);
		llMemberInvite.setOnClickListener(listener);
		imgBack.setOnClickListener(listener);

		flNewsFeed.setOnClickListener(listener);
		flFriends.setOnClickListener(listener);
		flMyProfile.setOnClickListener(listener);
		flGroups.setOnClickListener(listener);
		flRides.setOnClickListener(listener);
		tbPrivate.setOnClickListener(listener);
		tbPublic.setOnClickListener(listener);
	}
	
	/**
	 * Binds views by id; setListener and every later method rely on this having run first. Some
	 * fields are assigned more than once, and the last assignment decides which view they use. The
	 * notification badge is shown only when a non-empty count was saved earlier by
	 * onEventMainThread.
	 */
	private void getIds(){
		imgBackground = (ImageView)findViewById(R.id.img_background);
		upload = (LinearLayout) findViewById(R.id.fl_upload);
		imgIcon = (ImageView)findViewById(R.id.img_groupIcon);
		tvTap = (TextView)findViewById(R.id.tv_tap);
		etGroupMessage = (EditText) findViewById(R.id.et_GroupName);
		etLocation = (EditText)findViewById(R.id.et_location);
		etGroupMessage= (EditText)findViewById(R.id.et_groupMessage);
		llPrivate = (LinearLayout) findViewById(R.id.ll_private);
		llPublic= (LinearLayout) findViewById(R.id.ll_public);
		tbPrivate = (ToggleButton) findViewById(R.id.tb_private);
		tbPublic = (ToggleButton) findViewById(R.id.tb_public);
		tvPublic = (TextView) findViewById(R.id.tv_public);
		tvAdmin= (TextView)findViewById(R.id.tvAdmin);
		tvSelectedFriends= (TextView)findViewById(R.id.tvSelectedFriends);
		tvPrivate = (TextView) findViewById(R.id.tv_private);
		btnCreate = (Button)findViewById(R.id.btn_create);
		// The layout is shared with group creation, so the button label and the header text are
		// set here for editing.
		btnCreate.setText("UPDATE");
		imgBack = (ImageView)findViewById(R.id.img_back);
		imgEdit = (ImageView)findViewById(R.id.img_edit);
		imgFlag = (ImageView)findViewById(R.id.img_flag);
		imgLogo = (ImageView)findViewById(R.id.img_logo);
		llMemberInvite= (LinearLayout)findViewById(R.id.ll_memberInvite);
		llAdminInvite= (LinearLayout)findViewById(R.id.ll_adminInvite);
		etGroupMessage= (EditText)findViewById(R.id.et_groupMessage);
		etLocation = (EditText)findViewById(R.id.et_location);
		etGroupName= (EditText)findViewById(R.id.et_GroupName);
		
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
		  tvCount= (TextView)findViewById(R.id.tvCount);
		  tv_header  = (TextView)findViewById(R.id.tv_header);
		  tv_header.setText("Edit Group");
		  if(CommonUtils.getPreferences(EditGroupActivity.this, "notificationCount") != null &&
					CommonUtils.getPreferences(EditGroupActivity.this, "notificationCount").length() > 0){
				tvCount.setVisibility(View.VISIBLE);
				tvCount.setText(CommonUtils.getPreferences(EditGroupActivity.this, "notificationCount"));
			} else {
				tvCount.setVisibility(View.GONE);
			}

	}
	
	// dialogType 1 = group icon, 2 = cover image; gallery requests use dialogType + 10
	private void showCustomDialog(final int dialogType) {

	    // For a cover image (dialogType 2) the camera returns with code 2 and the gallery with
	    // code 12, which onActivityResult routes to imageBackground; an icon (1) gives codes 1 and
	    // 11.
	    LayoutInflater inflater = LayoutInflater.from(EditGroupActivity.this);
	    final Dialog mDialog = new Dialog(EditGroupActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
	    mDialog.setCanceledOnTouchOutside(true);
	    mDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    mDialog.getWindow().setGravity(Gravity.CENTER);
	    mDialog.getWindow().getAttributes().dimAmount = 0.75f;
	    mDialog.getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND);
	    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    mDialog.getWindow();
	    View dialoglayout = inflater.inflate(R.layout.photo_dialog, null);
	    mDialog.setContentView(dialoglayout);
	    // The dialog is shown before its views are looked up; findViewById works once the content
	    // view is set.
	    mDialog.show();

	    TextView tvCancel = (TextView)mDialog.findViewById(R.id.tv_cancel);
	    TextView tvtakePhoto = (TextView)mDialog.findViewById(R.id.tv_takePhoto);
	    TextView tvChoosePhoto = (TextView)mDialog.findViewById(R.id.tv_ChoosefromGallery);
	    
	    OnClickListener dialogListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.tv_cancel:
					mDialog.dismiss();
					break;
				case R.id.tv_takePhoto:
					goToCamera(dialogType);
					mDialog.dismiss();
					break;
				case R.id.tv_ChoosefromGallery:
					goToGallery(dialogType + 10);
					mDialog.dismiss();
					break;

				default:
					break;
				}
			}
		};
	    
	    tvCancel.setOnClickListener(dialogListener);
	    tvtakePhoto.setOnClickListener(dialogListener);
	    tvChoosePhoto.setOnClickListener(dialogListener);
	}
	/**
	 * Opens the system picker for external images; the result carries a content Uri that
	 * onActivityResult resolves to a file path.
	 */
	public void goToGallery(int requestCode) {
	    Intent in = new Intent(Intent.ACTION_PICK,
	            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    startActivityForResult(in, requestCode);
	}
	public void goToCamera(int requestCode) {
	    // With no output Uri extra, the camera app returns only a small thumbnail Bitmap in the
	    // "data" extra, which onActivityResult reads for codes 1 and 2.
	    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    startActivityForResult(takePictureIntent, requestCode);
	}
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The keyboard is hidden on every click before dispatching, so it closes whether the
			// user leaves the screen, opens a dialog or submits.
			CommonUtils.hideSoftKeyboard(EditGroupActivity.this);
			
			switch (id) {
			case R.id.img_back:
				 finish();
				
				break;
				 // The logo closes the screen in the same way as the back button.
				 case R.id.img_logo: finish();
				 break;
				 case R.id.img_flag:
				 // Opening notifications clears the saved count and hides the badge, which stays
				 // hidden until a new NotificationCount event arrives.
				 tvCount.setVisibility(View.GONE);
					CommonUtils.savePreferences(EditGroupActivity.this,"notificationCount", "");
				 intent = new Intent(getApplicationContext(), NotificationActivity.class);
				 startActivity(intent);
				 break;
								case R.id.img_edit:
									  CommonUtils.showHeaderDialog(EditGroupActivity.this);
								 break;
				 case R.id.fl_newsfeed:
					 // Each tab opens NavigationScreenActivity with an "Open" extra naming the
					 // section; CLEAR_TOP removes the activities above an existing instance so the
					 // back stack does not keep growing.
					 intent = new Intent(getApplicationContext(),NavigationScreenActivity.class);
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
				 case R.id.tv_tap:
					 showCustomDialog(2);
					 
					 break;
				 case R.id.fl_upload:
					 showCustomDialog(1);
					 
					 break;
				 // ll_public and tb_public share one case. A ToggleButton flips its own state
				 // before the listener runs, so setting both buttons explicitly keeps exactly one
				 // of them checked whichever view was tapped. The private cases below do the same
				 // for the other side, and the chosen option's label gets the first colour while
				 // the other label gets the second.
				 case R.id.ll_public:
				 case R.id.tb_public:
						tbPrivate.setChecked(false);
						tbPublic.setChecked(true);
						tvPublic.setTextColor(Color.parseColor("#000000"));
						tvPrivate.setTextColor(Color.parseColor("#999999"));
					 break;
				 case R.id.ll_private:
					 tvPublic.setTextColor(Color.parseColor("#999999"));
					 tvPrivate.setTextColor(Color.parseColor("#000000"));
						tbPrivate.setChecked(true);
						tbPublic.setChecked(false);
					 break;
				 case R.id.tb_private:
					 tvPublic.setTextColor(Color.parseColor("#999999"));
					 tvPrivate.setTextColor(Color.parseColor("#000000"));
						tbPrivate.setChecked(true);
						tbPublic.setChecked(false);
					 break;
				 case R.id.ll_memberInvite:
					 // The member picker runs with request code 10 and "status" set to "create".
					 // The names and ids it returns replace the current lists in onActivityResult,
					 // including any members loaded from the server.
					 intent = new Intent(getApplicationContext(), AddFriendsActivity.class);
					 intent.putExtra("status", "create");
					 startActivityForResult(intent, 10);
					 break;
				 case R.id.btn_create:
					 // All three text fields must be non-blank and both image fields non-null.
					 // Empty strings pass, so after getGroupDetails sets the image fields to ""
					 // this check succeeds even without a new picture. Connectivity is checked
					 // only once the form has passed.
					 if(etGroupMessage.getText().toString().trim().length() > 0 &&
							 etGroupName.getText().toString().trim().length() > 0 &&
							 etLocation.getText().toString().trim().length() > 0 && 
							 imageBackground != null && imageIcon != null){
						 
						 if(CommonUtils.isOnline(EditGroupActivity.this))
							 updateGroup();
						 else
							 CommonUtils.showAlertTitle("", "Network error", EditGroupActivity.this);
					 } else{
						 CommonUtils.showAlertTitle("", " Please fill group details", EditGroupActivity.this);
					 }
				default:
					break;
			}
			
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
	        selected = data.getData();
	        imagePath = getPath(selected);
	        imageIcon = getBaseSF(imagePath);
	        
	        // The icon ends up as the PNG Base64 of the camera thumbnail taken from the "data"
	        // extra; this assignment replaces the value getBaseSF produced just before.
	        Bitmap bp = (Bitmap) data.getExtras().get("data");
	        imageIcon = BitMapToString(bp);
	        imgIcon.setImageBitmap(bp);
	    }else if (requestCode == 2 && resultCode == RESULT_OK && null != data) {
	        selected = data.getData();
	        imagePath = getPath(selected);
	        Bitmap bp = (Bitmap) data.getExtras().get("data");
	        imageBackground = BitMapToString(bp);
	        imgBackground.setImageBitmap(bp);
	    }
	    else if (requestCode == 11 && resultCode == RESULT_OK && null != data) {
	        // In the gallery branches the stored image is encoded from the resolved file path
	        // through getBaseSF, as JPEG. The preview is decoded from the DATA column, which is
	        // read again through a second query on the same Uri.
	        Uri selectedImage = data.getData();
	        imagePath = getPath(selectedImage);
	        imageIcon = getBaseSF(imagePath);
	        String[] filePathColumn = { MediaStore.Images.Media.DATA };
	        Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
	        cursor.moveToFirst();

	        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	        String picturePath = cursor.getString(columnIndex);
	        cursor.close();
	        imgIcon.setImageBitmap(BitmapFactory.decodeFile(picturePath));
	        
	    }else if (requestCode == 12 && resultCode == RESULT_OK && null != data) {
	        Uri selectedImage = data.getData();
	        imagePath = getPath(selectedImage);
	        imageBackground = getBaseSF(imagePath);
	        String[] filePathColumn = { MediaStore.Images.Media.DATA };
	        Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
	        cursor.moveToFirst();

	        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	        String picturePath = cursor.getString(columnIndex);
	        cursor.close();
	        imgBackground.setImageBitmap(BitmapFactory.decodeFile(picturePath));
	        
	    }
	    else if (requestCode ==10 && resultCode == RESULT_OK && null != data) {
	    	 Log.d("count21","countselected friends"+data.getIntExtra("count", 0));
	    		// The returned lists replace the current selection rather than extend it. The loop
	    		// sets the same text on each pass, leaving for example "[A, B]" for two names.
	    		selectedMembers = data.getStringArrayListExtra("selectedFriends");
	    		selectedMembersIds = data.getStringArrayListExtra("selectedFriendsIds");
	    		for(int i=0;i<selectedMembers.size();i++){
	    			Log.d("selected friends", "selectedFriends"+ selectedMembers.toString());
		    		tvSelectedFriends.setText(selectedMembers.toString());
		    		
	    		}
	    		for(int i=0;i<selectedMembersIds.size();i++){
	    			Log.d("selected friends", "selectedFriends"+ selectedMembersIds.toString());
	    			
	    		}
	    		
	    	}
	    else if (requestCode ==111 && resultCode == RESULT_OK && null != data) {
   	 Log.d("count21","countselected friends"+data.getIntExtra("count", 0));
   		// Admin picks fill selectedAdmin and selectedFriendsAdminId, and the names are shown in
   		// tvAdmin.
   		selectedAdmin = data.getStringArrayListExtra("selectedFriends");
   		selectedFriendsAdminId = data.getStringArrayListExtra("selectedFriendsIds");
   		for(int i=0;i<selectedAdmin.size();i++){
   			Log.d("selected friends", "selectedFriends"+ selectedFriendsAdminId.toString());
	    		tvAdmin.setText(selectedAdmin.toString());
	    		
   		}
   		for(int i=0;i<selectedFriendsAdminId.size();i++){
   			Log.d("selected friends", "selectedFriends"+ selectedMembersIds.toString());
   			
   		}
   		
   	}
	}

	 /**
	  * Builds the update body from the trimmed form fields, the two image strings and the member
	  * ids, and takes the status from tbPublic: checked sends "Public", anything else sends
	  * "Private". It posts the body with Ion and parses the reply as FriendsRequestList. The
	  * progress dialog blocks input until the callback dismisses it.
	  */
	 private void updateGroup(){
		 	final ProgressDialog progressDialog = ProgressDialog.show(this, "",
					"Please wait..");
			JsonObject requestJson = new JsonObject();
			requestJson.addProperty("groupID", groupID);
			requestJson.addProperty("groupName", etGroupName.getText().toString().trim());
			requestJson.addProperty("groupMessage", etGroupMessage.getText().toString().trim());
			requestJson.addProperty("location", etLocation.getText().toString().trim());
				requestJson.addProperty("status", tbPublic.isChecked() ? "Public" : "Private");
			requestJson.addProperty("groupImage", imageIcon);
			requestJson.addProperty("groupCoverImage", imageBackground);
			// With more than ten ids, the groupMembers field is left out of the body and a toast
			// is shown, but the request is still sent with the other fields.
			if(selectedMembersIds.size() <= 10)
			requestJson.add("groupMembers", new Gson().toJsonTree(selectedMembersIds));
			else
				Toast.makeText(EditGroupActivity.this, "Maximum 10 friends selected for group.", Toast.LENGTH_SHORT).show();
			Log.e("REQUEST", "request"+requestJson);
		    Ion.with(EditGroupActivity.this)
		    .load("http://203.0.113.10/trunk/api/updateGroup")
		    .setJsonObjectBody(requestJson)
		    .as(new TypeToken<FriendsRequestList>(){})
		    .setCallback(new FutureCallback<FriendsRequestList>() {
		    @Override
		    public void onCompleted(Exception e, final FriendsRequestList result) {
		    	// The dialog is dismissed before the result is examined. Ion passes a null result
		    	// when the request or parsing fails, which leads to the generic message below.
		    	if (progressDialog != null)
					progressDialog.dismiss();    
		    	if(result != null){
		    		
		    		if((result.responseCode != null) && (result.responseCode.equals("200"))){
		    			
		    			Toast.makeText(EditGroupActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
		    			// On success, RESULT_OK goes back to the activity that started this one
		    			// for a result, and the screen closes.
		    			Intent intent = new Intent();
		    		    setResult(RESULT_OK, intent);
		    		    finish();
		    			
		    		} else {
		    			Toast.makeText(EditGroupActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
		    		}
		    	} else {
	    			Toast.makeText(EditGroupActivity.this, "Server is not responding, Please try later_POST.", Toast.LENGTH_LONG).show();
	    		}
		    }
		    });
		}
	   /**
	    * Loads the file at imagePath as a Bitmap through CommonUtils, compresses it to JPEG at
	    * quality 100 and Base64-encodes it without line breaks. Any exception, such as a failed
	    * load, is logged and null is returned. A null image field then fails the check on the
	    * update button.
	    */
	   private String getBaseSF(String imagePath){
		   try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap photoInBitmap = CommonUtils.getBitMapFromImageURl(imagePath, EditGroupActivity.this);
			photoInBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			String encoded = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
			Log.d("base64Encode", encoded);
			if(encoded != null){
				return encoded;
			}
		   		} catch (Exception e){
		   			e.printStackTrace();
		   		}
		   
		   return null;
	   }
  
	   /**
	    * Resolves a content Uri to a file path through the DATA column. When the query yields no
	    * cursor, the Uri's own path is used, and a null Uri gives null. managedQuery ties the
	    * cursor to this activity's lifecycle, so it is not closed here.
	    */
	   public String getPath(Uri uri) {
	        String path = null;
	        if (uri == null) {
	            Log.d("AddVehicleActivity","Uri is null of that image");
	        } else {
	            String[] projection = { MediaStore.MediaColumns.DATA };
	            Cursor cursor = managedQuery(uri, projection, null, null, null);
	            if (cursor != null) 
	            {
	                int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
	                cursor.moveToFirst();
	                path = cursor.getString(column_index);
	            }
	            else
	            {
	            	 path = uri.getPath();
	            }
	        }
	        return path;
	    }
	   
		/**
		 * PNG is lossless, so the quality argument of 100 has no effect. Base64.DEFAULT inserts
		 * line breaks, unlike the NO_WRAP used in getBaseSF, so camera images and gallery images
		 * reach the server in different encodings.
		 */
		public  String BitMapToString(Bitmap bitmap){
		    ByteArrayOutputStream baos = new  ByteArrayOutputStream();
		    bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
		    byte [] b=baos.toByteArray();
		    String temp=Base64.encodeToString(b, Base64.DEFAULT);
		    return temp;
		}
		 /**
		  * Requests the group by groupID together with the saved "userid", then copies each
		  * returned field into the form. Any null field becomes an empty string, so the
		  * equalsIgnoreCase and length calls below never receive null.
		  */
		 private void getGroupDetails(){
			 	final ProgressDialog progressDialog = ProgressDialog.show(this, "",
						"Please wait..");
				JsonObject requestJson = new JsonObject();
				requestJson.addProperty("groupID", groupID);
				requestJson.addProperty("userID", CommonUtils.getPreferences(EditGroupActivity.this, "userid"));
				Log.e("REQUEST", "request"+requestJson);
			    Ion.with(EditGroupActivity.this)
			    .load("http://203.0.113.10/trunk/api/groupDetail")
			    .setJsonObjectBody(requestJson)
			    .as(new TypeToken<GroupDetail>(){})
			    .setCallback(new FutureCallback<GroupDetail>() {
			    @Override
			    public void onCompleted(Exception e, GroupDetail result) {
			    	if (progressDialog != null)
						progressDialog.dismiss();
			    	try{
			    		Gson gson = new Gson();
			    		// The result is serialised only for logging, and the empty catch keeps a
			    		// logging failure from stopping the form from being filled.
			    		String resultLocal = gson.toJson(result,GroupDetail.class);
			    		Log.e("", resultLocal);
			    	} catch(Exception e1){}
			    	
			    	if(result != null){
			    		
			    		if((result.responseCode != null) && (result.responseCode.equals("200"))){
			    			groupID = result.groupID != null ? result.groupID : "";
			    			groupName = result.groupName != null ? result.groupName : "";
			    			groupMessage = result.groupMessage != null ? result.groupMessage : "";
			    			groupLocation = result.location != null ? result.location : "";
			    			imageIcon = result.groupImage != null ? result.groupImage : "";
			    			imageBackground = result.groupCoverImage != null ? result.groupCoverImage : "";
			    			groupStatus = result.status != null ? result.status : "";
			    			if(result.groupMembers != null )
			    				arlGroupMembers = result.groupMembers;
			    			// Loaded members are appended to selectedMembers and
			    			// selectedMembersIds, so an update made without picking members sends
			    			// the current membership again.
			    			if(arlGroupMembers.size() > 0)
			    				for(int i = 0; i<arlGroupMembers.size(); i++){
			    					selectedMembers.add(arlGroupMembers.get(i).name);
			    					selectedMembersIds.add(arlGroupMembers.get(i).uid);
			    				}
			    			etGroupName.setText(groupName);
			    			etGroupMessage.setText(groupMessage);
			    			etLocation.setText(groupLocation);
			    			// Private status is applied by simulating a click, which runs the
			    			// ll_private case in listener; any other value leaves the toggles as
			    			// the layout set them.
			    			if(groupStatus.equalsIgnoreCase("Private"))
			    				llPrivate.performClick();
			    			
			    			if(selectedMembers != null && selectedMembers.size() > 0 ){
			    				for(int i=0;i<selectedMembers.size();i++){
					    			Log.d("selected friends", "selectedFriends"+ selectedMembers.toString());
						    		tvSelectedFriends.setText(selectedMembers.toString());
					    		}
			    			}
			    			
							 // At this point the image fields hold what the server returned, used
							 // as image addresses for ImageLoader. A placeholder is shown first,
							 // and the icon is resized to 60 by 60 once it has loaded.
							 if(imageIcon != null && imageIcon.length() > 0){
								 imgIcon.setImageResource(R.drawable.user_demo);
									ImageLoader.getInstance().displayImage(imageIcon, imgIcon,
											new ImageLoadingListener() {
												
												@Override
												public void onLoadingStarted(String imageUri, View view) {
													
												}
												
												@Override
												public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
													
												}
												
												@Override
												public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
													Bitmap resizedBitmap = UtilityList.getResizedBitmap(loadedImage, 60, 60);
													
													((ImageView)view).setImageBitmap(resizedBitmap);
													
												}
												
												@Override
												public void onLoadingCancelled(String imageUri, View view) {
													
												}
											});
								 
							 }
							 if(imageBackground != null && imageBackground.length() > 0){
								 imgBackground.setImageResource(R.drawable.profile_cover);
								 ImageLoader.getInstance().displayImage(imageBackground, imgBackground);
							 }
			    			// Cleared after display so the fields no longer hold the server
			    			// values. updateGroup then sends new Base64 data only for images
			    			// picked afterwards, and empty text otherwise.
			    			imageIcon = "";
			    			imageBackground = "";
			    		} else {
			    			Toast.makeText(EditGroupActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
			    		}
			    	} else {
		    			// A null result means the request or parsing failed, so only a generic
		    			// message is shown and the form stays empty.
		    			Toast.makeText(EditGroupActivity.this, "Server is not responding, Please try again later.", Toast.LENGTH_LONG).show();
		    		}
			    }
			    });
			}
		 
}
