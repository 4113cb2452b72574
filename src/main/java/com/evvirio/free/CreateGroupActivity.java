/*
 * Collects the details of a new group (name, message, location, public or private status, an icon
 * and a cover image, and up to ten invited friends) and posts them as JSON to the server's
 * createGroup endpoint. Layout lookups in getIds must run before setListener, because one shared
 * click listener is attached to the views found there and dispatches on view id. Images come back
 * through onActivityResult, where the request code decides whether the result fills the icon or
 * the cover and whether it came from the camera or the gallery. The encoded images are kept as
 * Base64 strings in imageIcon and imageBackground until createGroup reads them. A notification
 * badge is refreshed both from stored preferences and from NotificationCount events delivered by
 * EventBus.
 */
package com.evvirio.free;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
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
import com.evvirio.free.model.NotificationCount;
import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CreateGroupActivity extends ActionBarActivity {
	ImageView imgBackground, imgIcon, imgBack, imgFlag, imgLogo, imgEdit;
	Button btnCreate;
	LinearLayout upload, llMemberInvite, llAdminInvite, llPublic, llPrivate;
	EditText etGroupMessage, etGroupName, etLocation;
	HorizontalScrollView llTabs;
	FrameLayout flNewsFeed, flMyProfile, flFriends, flGroups, flRides;
	View newsIndicator, profileIndicator, friendIndicator, groupIndicator,
			ridesIndicator;
	TextView tvPublic, tvTap, tvPrivate;
	ToggleButton tbPrivate, tbPublic;
	/**
	 * Uri of the most recently returned image; it is overwritten by every camera or gallery result
	 * for either slot.
	 */
	private Uri selected = null;
	String grpType = "Public";
	TextView tvSelectedFriends, tvAdmin;
	/**
	 * Display names and ids of the friends invited as members or admins; they are filled from the
	 * AddFriendsActivity result extras and replace whatever was stored before.
	 */
	ArrayList<String> selectedFriends, selectedFriendsIds, selectedAdmin,
			selectedFriendsAdminId, groupAdminIds;
	/**
	 * Base64 text of the cover image; it stays null until a cover result arrives, and the create
	 * button refuses to submit while it is null.
	 */
	private String imageBackground;
	private TextView tvCount;
	/**
	 * File path of the last picked image as resolved by getPath; it is null when the result
	 * carried no Uri.
	 */
	private String imagePath = "";
	 /**
	  * Shared by every navigation case in the click listener; each case assigns a fresh Intent
	  * before starting it.
	  */
	 Intent intent;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group);

		// These lists are created before any result can arrive, so createGroup can call size() on
		// the member ids even when nobody was invited.
		selectedFriends = new ArrayList<String>();
		groupAdminIds = new ArrayList<String>();
		selectedAdmin = new ArrayList<String>();
		selectedFriendsIds = new ArrayList<String>();
		selectedFriendsAdminId = new ArrayList<String>();
		getIds();
		// Scrolls the horizontal tab strip so that the Groups tab is on screen.
		llTabs.requestChildFocus(flGroups, flGroups);
		setListener();

		try {
			// Registration comes after getIds because event handlers write to tvCount, which must
			// already be bound.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * EventBus calls this on the main thread, which is why it can change views directly; the count
	 * is both stored and shown so that getIds restores the same badge on the next screen.
	 */
	public void onEventMainThread(NotificationCount event) {
		if (event != null) {

			CommonUtils.savePreferences(CreateGroupActivity.this,
					"notificationCount", event.totalCount);
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(event.totalCount);
		}
	}

	// Google analytics
		@Override
		protected void onStart() {
			super.onStart();
			CommonUtils.setScreenTrack("Create Group Screen", this);
		}

		@Override
		protected void onStop() {

			super.onStop();
			GoogleAnalytics.getInstance(this).reportActivityStop(this);

		}

		@Override
		protected void onDestroy() {
			// Unregistering before super.onDestroy stops later NotificationCount events from
			// reaching a destroyed activity; a failure to unregister is only logged.
			try {
				EventBus.getDefault().unregister(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onDestroy();
		}

	/**
	 * Every clickable view shares one listener, so a view added here also needs a matching case in
	 * its switch, or the click falls through to default and does nothing.
	 */
	private void setListener() {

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

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The keyboard is hidden on every click before dispatch, whichever view was tapped.
			CommonUtils.hideSoftKeyboard(CreateGroupActivity.this);
			switch (id) {
			case R.id.img_back:
				finish();
				break;

			case R.id.img_logo:
				finish();
				break;

			case R.id.img_flag:
				tvCount.setVisibility(View.GONE);
				// Storing an empty string clears the badge for later screens as well, because
				// getIds only shows tvCount when the stored value is non-empty.
				CommonUtils.savePreferences(CreateGroupActivity.this,
						"notificationCount", "");
				intent = new Intent(getApplicationContext(),
						NotificationActivity.class);
				startActivity(intent);
				break;

			case R.id.img_edit:
				CommonUtils.showHeaderDialog(CreateGroupActivity.this);
				break;

			case R.id.fl_newsfeed:

				intent = new Intent(getApplicationContext(),
						NavigationScreenActivity.class);
				intent.putExtra("Open", "News feed");
				// CLEAR_TOP brings an existing NavigationScreenActivity forward and finishes the
				// activities above it, and the "Open" extra tells it which section to show.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;

			case R.id.fl_rides:

				intent = new Intent(getApplicationContext(),
						NavigationScreenActivity.class);
				intent.putExtra("Open", "Find a ride");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;

			case R.id.fl_myProfile:

				intent = new Intent(getApplicationContext(),
						NavigationScreenActivity.class);
				intent.putExtra("Open", "My profile");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;

			case R.id.fl_friends:

				intent = new Intent(getApplicationContext(),
						NavigationScreenActivity.class);
				intent.putExtra("Open", "Friends");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				break;

			case R.id.fl_groups:

				intent = new Intent(getApplicationContext(),
						NavigationScreenActivity.class);
				intent.putExtra("Open", "Groups");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;

			case R.id.tv_tap:
				// Base code 2 stands for the cover image; showCustomDialog turns it into request 2
				// for the camera or 12 for the gallery.
				showCustomDialog(2);
				break;

			case R.id.fl_upload:
				// Base code 1 stands for the group icon, giving request 1 for the camera or 11 for
				// the gallery.
				showCustomDialog(1);
				break;

			case R.id.ll_public:
			case R.id.tb_public:
				// The two toggles are kept mutually exclusive, and createGroup reads only
				// tbPublic.isChecked() to choose the status.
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
				intent = new Intent(getApplicationContext(),
						AddFriendsActivity.class);
				intent.putExtra("status", "create");
				// Request code 10 is the one onActivityResult matches to read the invited friends
				// back.
				startActivityForResult(intent, 10);
				break;

			case R.id.btn_create:
				// Submission needs non-blank name, message and location after trimming, and both
				// images encoded; if encoding failed, the image field is null and the form is
				// refused.
				if ((etGroupMessage.getText().toString().trim().length() > 0)
						&& (etGroupName.getText().toString().trim().length() > 0)&& (etLocation.getText().toString().trim().length() > 0)
						&& (imageBackground != null)&& (imageIcon != null)) {

						if (CommonUtils.isOnline(CreateGroupActivity.this)) {
							createGroup();
						} else {
							CommonUtils.showAlertTitle("", "Network error",
									CreateGroupActivity.this);
						}
				} else {
					CommonUtils.showAlertTitle("", " Please fill group details", CreateGroupActivity.this);
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * This method must run after setContentView, since findViewById returns null until the layout
	 * is inflated.
	 */
	private void getIds() {
		imgBackground = (ImageView) findViewById(R.id.img_background);
		upload = (LinearLayout) findViewById(R.id.fl_upload);
		imgIcon = (ImageView) findViewById(R.id.img_groupIcon);
		tvTap = (TextView) findViewById(R.id.tv_tap);
		etGroupMessage = (EditText) findViewById(R.id.et_GroupName);
		etLocation = (EditText)findViewById(R.id.et_location);
		etGroupMessage = (EditText) findViewById(R.id.et_groupMessage);
		llPrivate = (LinearLayout) findViewById(R.id.ll_private);
		llPublic = (LinearLayout) findViewById(R.id.ll_public);
		tbPrivate = (ToggleButton) findViewById(R.id.tb_private);
		tbPublic = (ToggleButton) findViewById(R.id.tb_public);
		tvPublic = (TextView) findViewById(R.id.tv_public);
		tvAdmin = (TextView) findViewById(R.id.tvAdmin);
		tvSelectedFriends = (TextView) findViewById(R.id.tvSelectedFriends);
		tvPrivate = (TextView) findViewById(R.id.tv_private);

		btnCreate = (Button) findViewById(R.id.btn_create);
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgEdit = (ImageView) findViewById(R.id.img_edit);
		imgFlag = (ImageView) findViewById(R.id.img_flag);
		imgLogo = (ImageView) findViewById(R.id.img_logo);
		llMemberInvite = (LinearLayout) findViewById(R.id.ll_memberInvite);
		llAdminInvite = (LinearLayout) findViewById(R.id.ll_adminInvite);
		etGroupMessage = (EditText) findViewById(R.id.et_groupMessage);
		etLocation = (EditText)findViewById(R.id.et_location);
		etGroupName = (EditText) findViewById(R.id.et_GroupName);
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
		
		tvCount = (TextView) findViewById(R.id.tvCount);
		// The badge shows only for a stored non-null, non-empty count; for example, "3" shows "3",
		// and the empty string written by the flag click hides it.
		if (CommonUtils.getPreferences(CreateGroupActivity.this,"notificationCount") != null && CommonUtils.getPreferences(CreateGroupActivity.this, "notificationCount").length() > 0) {
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(CommonUtils.getPreferences(
					CreateGroupActivity.this, "notificationCount"));
		} else {
			tvCount.setVisibility(View.GONE);
		}
	}

	/**
	 * The parameter i is a base request code: the camera uses i itself and the gallery uses i +
	 * 10, so base 1 gives 1 or 11 and base 2 gives 2 or 12.
	 */
	private void showCustomDialog(final int i) {
		

		LayoutInflater inflater = LayoutInflater.from(this);
		final Dialog mDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		// Dims everything behind the dialog to 75 percent, together with the FLAG_DIM_BEHIND set
		// on the next line.
		mDialog.getWindow().getAttributes().dimAmount = 0.75f;
		mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow();
		// The layout is inflated with no parent because the dialog's window becomes its container
		// through setContentView.
		View dialoglayout = inflater.inflate(R.layout.photo_dialog, null);
		mDialog.setContentView(dialoglayout);
		mDialog.show();
		TextView tvCancel = (TextView) mDialog.findViewById(R.id.tv_cancel);
		TextView tvtakePhoto = (TextView) mDialog
				.findViewById(R.id.tv_takePhoto);
		TextView tvChoosePhoto = (TextView) mDialog
				.findViewById(R.id.tv_ChoosefromGallery);
		View.OnClickListener dialogListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.tv_cancel:
					mDialog.dismiss();
					break;

				case R.id.tv_takePhoto:
					goToCamera(i);
					mDialog.dismiss();
					break;

				case R.id.tv_ChoosefromGallery:
					goToGallery(i + 10);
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

	public void goToGallery(int i) {
		Intent in = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The request code passed in comes back to onActivityResult and says which image slot the
		// chosen picture fills.
		startActivityForResult(in, i);
	}

	public void goToCamera(int i) {

		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera activity returns a small thumbnail under the "data" extra, which
		// onActivityResult reads for requests 1 and 2.
		startActivityForResult(takePictureIntent, i);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each branch needs RESULT_OK and a non-null Intent, so a cancelled picker leaves the
		// earlier image and its encoded string unchanged.
		if ((requestCode == 1) && (resultCode == RESULT_OK) && (data != null)) {
			selected = data.getData();
			imagePath = getPath(selected);
			imageIcon = getBaseSF(imagePath);
			// The thumbnail bitmap from the camera replaces the value just set from the path, so
			// the icon that gets uploaded is the PNG encoding of that bitmap.
			Bitmap bp = (Bitmap) data.getExtras().get("data");
			imageIcon = BitMapToString(bp);
			imgIcon.setImageBitmap(bp);
		}else
		
		if ((requestCode == 2) && (resultCode == RESULT_OK) && (data != null)) {
			selected = data.getData();
			imagePath = getPath(selected);

			Bitmap bp = (Bitmap) data.getExtras().get("data");
			imageBackground = BitMapToString(bp);
			imgBackground.setImageBitmap(bp);

		} else if ((requestCode == 11) && (resultCode == RESULT_OK) && (data != null)) {
			Uri selectedImage = data.getData();
			imagePath = getPath(selectedImage);
			// A gallery pick is encoded from its file path as JPEG by getBaseSF, while the preview
			// is decoded separately from the DATA column of a second query on the same Uri.
			imageIcon=getBaseSF(imagePath);
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();

			imgIcon.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		} else if ((requestCode == 12) && (resultCode == RESULT_OK) && (data != null)) {
			Uri selectedImage = data.getData();
			imagePath = getPath(selectedImage);
			// This works the same way as request 11, but the result fills the cover image slot
			// instead of the icon.
			imageBackground=getBaseSF(imagePath);

			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();

			imgBackground.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		} else if ((requestCode == 10) && (resultCode == RESULT_OK) && (data != null)) {

			Log.d("count21", "countselected friends" + data.getIntExtra("count", 0));
			// Both lists are replaced wholesale by the picker's extras; the label shows the List's
			// toString, for example "[Ann, Bob]".
			selectedFriends = data.getStringArrayListExtra("selectedFriends");
			selectedFriendsIds = data.getStringArrayListExtra("selectedFriendsIds");
			int i = 0;
			for (i = 0; i < selectedFriends.size(); i++) {
				Log.d("selected friends", "selectedFriends" + selectedFriends.toString());
				tvSelectedFriends.setText(selectedFriends.toString());
			}
			for (i = 0; i < selectedFriendsIds.size(); i++) {
				Log.d("selected friends", "selectedFriends" + selectedFriendsIds.toString());
			}
		} else if ((requestCode == 111) && (resultCode == RESULT_OK) && (data != null)) {

			Log.d("count21", "countselected friends" + data.getIntExtra("count", 0));
			// The admin picker result uses the same extra keys as the member picker, but fills the
			// admin lists and label.
			selectedAdmin = data.getStringArrayListExtra("selectedFriends");
			selectedFriendsAdminId = data.getStringArrayListExtra("selectedFriendsIds");
			int i = 0;
			for (i = 0; i < selectedAdmin.size(); i++) {
				Log.d("selected friends", "selectedFriends"+ selectedFriendsAdminId.toString());
				tvAdmin.setText(selectedAdmin.toString());
			}
			for (i = 0; i < selectedFriendsAdminId.size(); i++) {
				Log.d("selected friends", "selectedFriends"+ selectedFriendsIds.toString());
			}
		}

	}

	private void createGroup() {

		// The progress dialog is shown first and must be dismissed on every exit path: on the
		// member limit return and in the network callback.
		final ProgressDialog progressDialog = ProgressDialog.show(
				CreateGroupActivity.this, "", "Please wait..");
		JsonObject requestJson = new JsonObject();
		requestJson.addProperty("userID",
				CommonUtils.getPreferences(this, "userid"));
		requestJson.addProperty("groupName", etGroupName.getText().toString()
				.trim());
		requestJson.addProperty("groupMessage", etGroupMessage.getText()
				.toString().trim());
		requestJson.addProperty("groupLocation", etLocation.getText()
				.toString().trim());
		// The status sent to the server comes only from the public toggle, so any state other than
		// checked public is sent as "Private".
		if (tbPublic.isChecked())
			requestJson.addProperty("groupStatus", "Public");
		else
			requestJson.addProperty("groupStatus", "Private");
		requestJson.addProperty("groupImage", imageIcon);
		requestJson.addProperty("groupCoverImage", imageBackground);
		// At most ten member ids are accepted: ten passes, while eleven shows a toast and returns
		// before any request is sent.
		if (selectedFriendsIds.size() <= 10) {
		JsonElement groupMembers = new Gson().toJsonTree(selectedFriendsIds);
		requestJson.add("groupMembers", groupMembers);
		}else{
			Toast.makeText(CreateGroupActivity.this, "Maximum 10 friends selected for group.", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
			return;
		}
		// A new empty list replaces groupAdminIds just before it is serialized, so groupAdmin is
		// always sent as an empty JSON array.
		groupAdminIds = new ArrayList<String>();
		JsonElement groupAdmins = new Gson().toJsonTree(groupAdminIds);
		requestJson.add("groupAdmin", groupAdmins);

		Log.e("REQUEST", "request" + requestJson);

		// Ion sends the JSON body as a POST without blocking, and parses the reply into
		// FriendsRequestList through the TypeToken.
		Ion.with(this)
				.load("http://203.0.113.10/trunk/api/createGroup")
				.setJsonObjectBody(requestJson)
				.as(new TypeToken<FriendsRequestList>() {
				}).setCallback(new FutureCallback<FriendsRequestList>() {

					@Override
					public void onCompleted(Exception e,
							FriendsRequestList response) {
						// The dialog is dismissed before the response is checked, so it closes on
						// success, on a server error and on a failed request alike.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (response != null) {
							// The response code is compared as the string "200"; any other code,
							// or a missing one, only shows the server's message as a toast.
							if (response.responseCode != null
									&& response.responseCode.equals("200")) {
								Toast.makeText(CreateGroupActivity.this,
										response.responseMessage,
										Toast.LENGTH_LONG).show();
								Intent intent = new Intent(CreateGroupActivity.this, NavigationScreenActivity.class);
								intent.putExtra("From", "CreatGroup");
								startActivity(intent);
							} else {
								Toast.makeText(CreateGroupActivity.this,
										response.responseMessage,
										Toast.LENGTH_LONG).show();
							}
						} else {
							// A null response covers network failures and replies that could not
							// be parsed; the exception passed in is not examined.
							Toast.makeText(
									CreateGroupActivity.this,
									"Server is not responding, Please try later_POST.",
									Toast.LENGTH_LONG).show();
						}

					}
				});

	}

	 /**
	  * Base64 text of the group icon; it is set from either the camera or the gallery branch, and
	  * must be non-null before the form can be submitted.
	  */
	 private String imageIcon;
	
	  /**
	   * Loads the image at the path through CommonUtils, compresses it as JPEG at quality 100, and
	   * returns single-line Base64 (NO_WRAP); any exception is logged and results in null.
	   */
	  private String getBaseSF(String imagePath) {

		  try {
			  ByteArrayOutputStream baos = new ByteArrayOutputStream();
			  Bitmap photoInBitmap = CommonUtils.getBitMapFromImageURl(imagePath, this);
			  photoInBitmap.compress(CompressFormat.JPEG, 100, baos);
			  String	base64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
			  Log.d("base64Encode",base64);
			  if(base64!=null)
				  return base64;
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
		return null;

		  }

	
	 /**
	  * Resolves a content Uri to a file path through the MediaStore DATA column; when the query
	  * gives no cursor it falls back to the Uri's own path, and a null Uri yields null.
	  */
	 public String getPath(Uri uri) {
		 String imge_path=null;
		  if( uri == null ) {
		   Log.d("AddVehicleActivity", "Uri is null of that image");
		  } else {
		   String[] projection = { MediaStore.Images.Media.DATA };
		   Cursor cursor = managedQuery(uri, projection, null, null, null);
		   if( cursor != null ){
		    int column_index = cursor
		      .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    cursor.moveToFirst();
		    imge_path= cursor.getString(column_index);
		   }else{
		    imge_path = uri.getPath();
		   }  
		  }
		return imge_path;
		 }
	
	/**
	 * PNG is lossless, so the quality argument has no effect here, and Base64.DEFAULT wraps the
	 * output with line breaks, unlike the NO_WRAP text produced by getBaseSF.
	 */
	public String BitMapToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		String temp = Base64.encodeToString(b, Base64.DEFAULT);
		return temp;
	}
}
