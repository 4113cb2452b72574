/*
 * Lets a signed-in user view and edit their profile: text fields, gender, birthday, and profile,
 * background and bike photos. On creation the views are bound and the profile is fetched from the
 * server; the JSON reply arrives in onSuccess and is copied into the views by fillProfile. Photos
 * come from the camera or gallery through onActivityResult, which shows them and keeps their
 * Base64 text in fields. Saving validates the optional new password, then setProfileInfo posts the
 * form plus those Base64 fields, and a successful reply opens the navigation screen on the
 * profile.
 */
package com.evvirio.free;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.delegates.OnResponseHandler;
import com.evvirio.free.model.CompleteProfileModel;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.utils.UtilityList;
import com.evvirio.free.webapi.ResponseHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class EditProfileActivity extends ActionBarActivity implements
		OnResponseHandler {

	/**
	 * Header images; imgProfilePic, ivBackground and imgBike also show picked photos and server
	 * images.
	 */
	ImageView imgBack, imgProfilePic, ivBackground, imgBike, imgLogo;
	/**
	 * tvUserName, tvLocation and tvBikeModel only echo the loaded profile; etBirthday is filled by
	 * the date picker, not typed.
	 */
	TextView editBackgroundPic, tvUserName, tvLocation, tvBikeModel,
			etBirthday;
	FrameLayout flEditProfilePic;
	RelativeLayout rlBackground;
	Button btnSave;
	RadioGroup rgGender;
	RadioButton rbMale, rbFemale;
	/**
	 * Edit fields mapped one-to-one onto CompleteProfileModel in both fillProfile and
	 * setProfileInfo; etEmail is filled but never sent back.
	 */
	EditText etAboutMe, etBikeName, etCompanyName, etEmail, etLivesin,
			etMobile, etName, etPassword, etPasswordAgain, etModelName;
	/**
	 * Always this activity; passed to every ResponseHandler so replies come back to onSuccess or
	 * onFailure.
	 */
	OnResponseHandler onResponseHandler;
	// the photos picked here, "" to keep the stored ones
	private String base64Profile = "", base64Background = "", base64Bike = "", newPassword="";
	/**
	 * Today's date, captured by setDate and used as both the picker's start date and its upper
	 * limit.
	 */
	private Calendar calendar;
	private int month;
	private int day;
	private int year;
	LinearLayout llLinkedAccounts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);

		// Must be set before getIds, because getIds ends by starting the profile request that
		// passes this handler along.
		onResponseHandler = this;
		getIds();

		imgBack.setOnClickListener(listener);
		flEditProfilePic.setOnClickListener(listener);
		editBackgroundPic.setOnClickListener(listener);
		imgBike.setOnClickListener(listener);
		btnSave.setOnClickListener(listener);
		imgLogo.setOnClickListener(listener);
		etBirthday.setOnClickListener(listener);

	}

	/**
	 * Binds every view and then starts the profile fetch, so fillProfile always has bound views to
	 * write into.
	 */
	private void getIds() {

		ivBackground = (ImageView) findViewById(R.id.ivBackround);
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgLogo = (ImageView) findViewById(R.id.img_logo);

		flEditProfilePic = (FrameLayout) findViewById(R.id.fl_profilePic);
		editBackgroundPic = (TextView) findViewById(R.id.tv_edit_backgroundPic);
		rlBackground = (RelativeLayout) findViewById(R.id.rl_background);
		btnSave = (Button) findViewById(R.id.btn_save);

		etAboutMe = (EditText) findViewById(R.id.et_aboutMe);
		etName = (EditText) findViewById(R.id.et_Name);
		etEmail = (EditText) findViewById(R.id.et_email);
		etMobile = (EditText) findViewById(R.id.et_mobile);
		etLivesin = (EditText) findViewById(R.id.et_location);
		rgGender = (RadioGroup) findViewById(R.id.rg_gender);
		rbMale = (RadioButton) findViewById(R.id.rb_male);
		rbFemale = (RadioButton) findViewById(R.id.rb_female);
		etBirthday = (TextView) findViewById(R.id.et_birthday);
		etCompanyName = (EditText) findViewById(R.id.et_companyName);
		etBikeName = (EditText) findViewById(R.id.et_BikeName);
		etModelName = (EditText) findViewById(R.id.et_ModelName);
		etPassword = (EditText) findViewById(R.id.et_password);
		imgBike = (ImageView) findViewById(R.id.img_bikeImage);
		etPasswordAgain = (EditText) findViewById(R.id.et_passwordAgain);

		llLinkedAccounts = (LinearLayout) findViewById(R.id.ll_linkedAccounts);
		imgProfilePic = (ImageView) findViewById(R.id.img_profileImage);

		tvUserName = (TextView) findViewById(R.id.tv_UserName);
		tvLocation = (TextView) findViewById(R.id.tv_location);
		tvBikeModel = (TextView) findViewById(R.id.tv_bike_model);

		getProfileInfo();
	}

	/**
	 * Posts the stored user id as both the profile owner and the viewer; offline, nothing is sent
	 * and the form stays empty.
	 */
	private void getProfileInfo() {

		if (CommonUtils.isOnline(this)) {

			AsyncHttpClient client = new AsyncHttpClient();
			WeekendWarriorApplication.applyProxy(client);
			client.addHeader("Content-type", "application/json");
			client.addHeader("Accept", "application/json");
			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put("userID",
						CommonUtils.getPreferences(EditProfileActivity.this,
								"userid"));
				jsonObject.put("loggedinID",
						CommonUtils.getPreferences(EditProfileActivity.this,
								"userid"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			System.out.println("Request : " + jsonObject.toString());

			StringEntity entity = null;
			try {
				entity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Sixty seconds before the request gives up.
			client.setTimeout(60000);

			// The same URL is handed to ResponseHandler as the API name, and onSuccess compares
			// against it to tell this reply from a save reply.
			client.post(this, "http://203.0.113.10/trunk/api/profileDetail", entity,
					"application/json", new ResponseHandler(
							EditProfileActivity.this,
							"http://203.0.113.10/trunk/api/profileDetail", onResponseHandler));

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports this screen to analytics when it becomes visible, paired with the stop report in
		// onStop.
		CommonUtils.setScreenTrack("Edit Profile Screen", this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Builds a CompleteProfileModel from the form and posts it; any exception while building
	 * aborts the save with no request sent.
	 */
	private void setProfileInfo() {

		if (CommonUtils.isOnline(this)) {

			CompleteProfileModel profilemodel = null;

			AsyncHttpClient client = new AsyncHttpClient();
			WeekendWarriorApplication.applyProxy(client);
			client.addHeader("Content-type", "application/json");
			client.addHeader("Accept", "application/json");
			JSONObject jsonObject = new JSONObject();
			try {
				Log.e("base 64profile", "base 64profile" + base64Profile);
				Log.e("base 64bike", "base 64Bike" + base64Bike);

				profilemodel = new CompleteProfileModel();
				// Any state other than female checked, including neither button checked, is sent
				// as male.
				if (rbFemale.isChecked()) {
					profilemodel.setGender("female");
				} else {
					profilemodel.setGender("male");
				}

				profilemodel.setUserID(CommonUtils.getPreferences(
						EditProfileActivity.this, "userid"));

				// Splits on single spaces: "Anna Maria Lee" gives first name "Anna" and last name
				// "Lee", dropping middle words; "Anna" sets only the first name, and an empty
				// field gives one empty first name.
				String[] separated = etName.getText().toString().split(" ");
				profilemodel.setBackgroundImage(base64Background);
				if (separated.length >= 2) {

					profilemodel.setFirstName(separated[0]);
					profilemodel.setLastName(separated[separated.length - 1]);
				} else if (separated.length == 1) {
					profilemodel.setFirstName(separated[0]);
				}

				// The birthday text is in the day/month/year form written by setDate or by
				// CommonUtils.changeFormat, and is converted to a timestamp here.
				profilemodel.setBirthday(CommonUtils.getTimeStamp(etBirthday
						.getText().toString()));
				profilemodel.setMobileNo(etMobile.getText().toString());
				profilemodel.setLivesIn(etLivesin.getText().toString());
				// The company field becomes the bike name, the bike field the bike model and the
				// model field the rego number, the reverse of fillProfile.
				profilemodel.setMyBikeName(etCompanyName.getText().toString());
				profilemodel.setMyBikeModel(etBikeName.getText().toString());
				profilemodel.setMyBikePhoto(base64Bike);
				profilemodel.setRegoNo(etModelName.getText().toString());
				// Image fields hold Base64 only for photos picked during this visit; otherwise
				// they still hold their initial empty text.
				profilemodel.setProfileImage(base64Profile);
				profilemodel.setAboutMe(etAboutMe.getText().toString());
				// Empty unless the save handler validated a new password.
				profilemodel.setPassword(newPassword);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			StringEntity entity = null;
			try {
				entity = CommonUtils.getRequestBody(profilemodel,
						CompleteProfileModel.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			client.setTimeout(60000);

			client.post(this, "http://203.0.113.10/trunk/api/profileComplete", entity,
					"application/json", new ResponseHandler(
							EditProfileActivity.this,
							"http://203.0.113.10/trunk/api/profileComplete", onResponseHandler));

		}

	}

	/**
	 * Shows a dim, centred chooser for camera or gallery; requestCode names the target image (1
	 * profile, 2 background, 3 bike).
	 */
	private void showCustomDialog(final int requestCode) {

		LayoutInflater inflater = LayoutInflater.from(this);

		final Dialog mDialog = new Dialog((EditProfileActivity.this),
				android.R.style.Theme_Translucent_NoTitleBar);
		// Touching outside the chooser closes it without starting anything.
		mDialog.setCanceledOnTouchOutside(true);

		mDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		// Darkens the screen behind the chooser to 75 percent, together with the dim flag on the
		// next line.
		mDialog.getWindow().getAttributes().dimAmount = 0.75f;
		mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window window = mDialog.getWindow();

		final View dialoglayout = inflater.inflate(R.layout.photo_dialog, null);
		mDialog.setContentView(dialoglayout);
		mDialog.show();

		TextView tvCancel = (TextView) mDialog.findViewById(R.id.tv_cancel);
		TextView tvtakePhoto = (TextView) mDialog
				.findViewById(R.id.tv_takePhoto);
		TextView tvChoosePhoto = (TextView) mDialog
				.findViewById(R.id.tv_ChoosefromGallery);

		OnClickListener dialogListener = new OnClickListener() {

			public void onClick(final View v) {
				switch (v.getId()) {

				case R.id.tv_cancel:

					mDialog.dismiss();
					break;
				case R.id.tv_takePhoto:

					// Each choice closes the chooser before starting the next activity, so
					// returning does not leave it on screen.
					mDialog.dismiss();

					goToCamera(requestCode);

					break;
				case R.id.tv_ChoosefromGallery:
					mDialog.dismiss();
					// Gallery picks add 10 so onActivityResult can tell sources apart: the
					// background button opens the gallery with 12, while the camera path keeps 2.
					goToGallery(requestCode + 10);

					break;

				}
			}

		};
		tvCancel.setOnClickListener(dialogListener);
		tvtakePhoto.setOnClickListener(dialogListener);
		tvChoosePhoto.setOnClickListener(dialogListener);

	}

	/**
	 * Asks the system picker for an image from external media; the reply carries its content URI.
	 */
	public void goToGallery(int requestCode) {

		Intent in = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(in, requestCode);
	}

	/**
	 * Without an output location the camera returns a small bitmap in the "data" extra, which
	 * onActivityResult reads.
	 */
	public void goToCamera(int requestCode) {
		// Creating camera intent for Image Capture
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		startActivityForResult(takePictureIntent, requestCode);
	}

	/**
	 * Routes each result by request code: 1 to 3 are camera bitmaps, 11 to 13 gallery picks, for
	 * profile, background and bike in that order; cancelled results and null data change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {

			// Profile photo is cropped to a circle with a white border of width 2, shown, and its
			// Base64 kept for the next save.
			Bitmap cirbp = CommonUtils.getCircularBitmapWithWhiteBorder(
					(Bitmap) data.getExtras().get("data"), 2);
			imgProfilePic.setImageBitmap(cirbp);
			base64Profile = CommonUtils.encodeTobase64(cirbp);

		} else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			Bitmap bp = (Bitmap) data.getExtras().get("data");

			Bitmap cirbpBack = CommonUtils.getCircularBitmapWithWhiteBorder(
					bp, 1);

			// The background is shown and encoded as captured, without cropping.
			ivBackground.setImageBitmap(bp);
			base64Background = CommonUtils.encodeTobase64(bp);
		} else if (requestCode == 3 && resultCode == RESULT_OK && data != null) {

			// Bike photo is cropped to a circle without a border before being shown and encoded.
			Bitmap cirbp = CommonUtils.getCircularBitmap(
					(Bitmap) data.getExtras().get("data"), 1);

			imgBike.setImageBitmap(cirbp);
			base64Bike = CommonUtils.encodeTobase64(cirbp);

		} else if (requestCode == 11 && resultCode == RESULT_OK && data != null) {

			// Let’s read picked image data - its URI
			Uri pickedImage = data.getData();
			// Let’s read picked image path using content resolver
			String[] filePath = { MediaStore.Images.Media.DATA };
			// Looks up the file path of the picked image through the media store's DATA column; an
			// empty cursor leaves the path null.
			Cursor cursor = getContentResolver().query(pickedImage, filePath,
					null, null, null);
			int columnIndex = cursor.getColumnIndex(filePath[0]);
			String imagePath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
			cursor.close();
			Bitmap picked = BitmapFactory.decodeFile(imagePath);
			// An undecodable file or null path leaves the current picture and stored Base64
			// untouched.
			if (picked == null) {
				return;
			}

			Bitmap cirbp = CommonUtils
					.getCircularBitmapWithWhiteBorder(picked, 2);
			imgProfilePic.setImageBitmap(cirbp);
			base64Profile = CommonUtils.encodeTobase64(cirbp);

		} else if (requestCode == 13 && resultCode == RESULT_OK && data != null) {
			// Let’s read picked image data - its URI
			Uri pickedImage = data.getData();
			// Let’s read picked image path using content resolver
			String[] filePath = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(pickedImage, filePath,
					null, null, null);
			int columnIndex = cursor.getColumnIndex(filePath[0]);
			String imagePath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
			cursor.close();
			Bitmap picked = BitmapFactory.decodeFile(imagePath);
			if (picked == null) {
				return;
			}

			Bitmap cirbp = CommonUtils.getCircularBitmap(picked, 1);

			imgBike.setImageBitmap(cirbp);
			base64Bike = CommonUtils.encodeTobase64(cirbp);

		} else if (requestCode == 12 && resultCode == RESULT_OK && data != null) {

			// Let’s read picked image data - its URI
			Uri pickedImage = data.getData();
			// Let’s read picked image path using content resolver
			String[] filePath = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(pickedImage, filePath,
					null, null, null);
			int columnIndex = cursor.getColumnIndex(filePath[0]);
			String imagePath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
			cursor.close();

			// Background gallery picks load the bitmap through CommonUtils.getBitMapFromImageURl
			// instead of decoding the file directly, and are not cropped.
			Bitmap cirbp = CommonUtils.getBitMapFromImageURl(imagePath, this);
			if (cirbp == null) {
				return;
			}
			ivBackground.setImageBitmap(cirbp);
			base64Background = CommonUtils.encodeTobase64(cirbp);

		}
	}

	/**
	 * Dispatches by the API name given to ResponseHandler; only status 200 is treated as success,
	 * other codes show the server's responseMessage.
	 */
	@Override
	public void onSuccess(int statusCode, String apiName, JSONObject response) {
		if (apiName.equalsIgnoreCase("http://203.0.113.10/trunk/api/profileDetail")) {
			if (!CommonUtils.CheckIfNull(response)) {
				if (statusCode == 200) {

					// The whole reply is parsed as a CompleteProfileModel, so its keys must match
					// that model's fields.
					CompleteProfileModel completeProfileModel = new Gson()
							.fromJson(response.toString(),
									CompleteProfileModel.class);
					CommonUtils.printLog(this, "USER ID",
							completeProfileModel.getUserID());

					fillProfile(completeProfileModel);
				} else {
					String message = response.optString("responseMessage");
					CommonUtils.showToastNotification(this, message);
				}
			}
		} else if (apiName.equalsIgnoreCase("http://203.0.113.10/trunk/api/profileComplete")) {
			if (!CommonUtils.CheckIfNull(response)) {
				if (statusCode == 200) {

					try {
						// Records that the profile has been completed before leaving the screen.
						CommonUtils.savePreferences(EditProfileActivity.this,
								"profile", "true");

						Intent intent = new Intent(getApplicationContext(),
								NavigationScreenActivity.class);
						intent.putExtra("Open", "MY PROFILE");
						// Clears activities above an existing navigation screen so back does not
						// return to this form, then this screen finishes.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();

					} catch (Exception e) {
						CommonUtils.printLog(this, "Profile Complete Error",
								e.toString());
					}

				} else {
					String message = response.optString("responseMessage");
					CommonUtils.showToastNotification(this, message);
				}
			}
		}

	}

	/**
	 * Copies a loaded profile into the header and edit fields, then loads remote images over local
	 * placeholders.
	 */
	private void fillProfile(CompleteProfileModel completeProfileModel) {

		// Null name parts become empty, and trim drops the joining space: first "Sam" with no last
		// name shows "Sam".
		tvUserName.setText((StringUtils.defaultString(completeProfileModel.getFirstName()) + " "
				+ StringUtils.defaultString(completeProfileModel.getLastName())).trim());
		tvLocation.setText(completeProfileModel.getLivesIn());
		tvBikeModel.setText(completeProfileModel.getMyBikeModel());

		etAboutMe.setText(completeProfileModel.getAboutMe());
		etName.setText((StringUtils.defaultString(completeProfileModel.getFirstName()) + " "
				+ StringUtils.defaultString(completeProfileModel.getLastName())).trim());
		etEmail.setText(completeProfileModel.getEmail());

		etMobile.setText(completeProfileModel.getMobileNo());
		etLivesin.setText(completeProfileModel.getLivesIn());
		// The birthday is converted for display only when present; otherwise whatever text the
		// field holds is kept.
		if (completeProfileModel.getBirthday() != null) {
			etBirthday.setText(CommonUtils.changeFormat(completeProfileModel
					.getBirthday()));
		}

		if (!CommonUtils.isTextBlank(completeProfileModel.getGender())) {

			// Any non-blank gender other than "Male", ignoring case, selects female.
			if (completeProfileModel.getGender().equalsIgnoreCase("Male")) {
				rbMale.setChecked(true);
			} else {

				rbFemale.setChecked(true);
			}

		}

		etCompanyName.setText(completeProfileModel.getMyBikeName());

		etBikeName.setText(completeProfileModel.getMyBikeModel());

		etModelName.setText(completeProfileModel.getRegoNo());

		if (!CommonUtils.isTextBlank(completeProfileModel.getProfileImage())) {
			// The placeholder is set first so it shows while the remote image loads.
			imgProfilePic.setImageResource(R.drawable.user);

			ImageLoader.getInstance().displayImage(
					completeProfileModel.getProfileImage(), imgProfilePic,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap bitmap) {

							// The downloaded image is resized to 60 by 60 and passed through
							// UtilityList.transform before it replaces the placeholder.
							bitmap = UtilityList.transform(UtilityList
									.getResizedBitmap(bitmap, 60, 60));
							((ImageView) view).setImageBitmap(bitmap);

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		} else {
			imgProfilePic.setImageResource(R.drawable.user_demo);
		}
		// The cover placeholder is shown in both branches; only a non-blank URL starts a download
		// over it.
		if (!CommonUtils.isTextBlank(completeProfileModel.getBackgroundImage())) {

			ivBackground.setImageResource(R.drawable.profile_cover);
			ImageLoader.getInstance().displayImage(
					completeProfileModel.getBackgroundImage(), ivBackground);

		} else {
			ivBackground.setImageResource(R.drawable.profile_cover);
		}
		if (!CommonUtils.isTextBlank(completeProfileModel.getMyBikePhoto())) {
			// Same placeholder-then-download pattern as the profile picture, with the same 60 by
			// 60 resize on completion.
			imgBike.setImageResource(R.drawable.bike_demo);
			ImageLoader.getInstance().displayImage(
					completeProfileModel.getMyBikePhoto(), imgBike,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap bitmap) {

							bitmap = UtilityList.transform(UtilityList
									.getResizedBitmap(bitmap, 60, 60));
							((ImageView) view).setImageBitmap(bitmap);

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		} else {
			imgBike.setImageResource(R.drawable.bike_demo);
		}

	}

	@Override
	public void onFailure(int statusCode, String apiName, String response) {

	}

	@Override
	public void onFailure(int statusCode, String apiName, JSONArray response) {

	}

	/**
	 * Shows the server's responseMessage for any failed request that returned a JSON object.
	 */
	@Override
	public void onFailure(int statusCode, String apiName, JSONObject response) {
		String message = response.optString("responseMessage");
		CommonUtils.showToastNotification(this, message);
	}

	/**
	 * Single click handler for the screen; the back arrow and the logo both hide the keyboard and
	 * close the screen without saving.
	 */
	private final OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			int id = v.getId();
			switch (id) {
			case R.id.img_back:
				CommonUtils.hideSoftKeyboard(EditProfileActivity.this);
				finish();
				break;
			case R.id.img_logo:
				CommonUtils.hideSoftKeyboard(EditProfileActivity.this);
				finish();
				break;
			case R.id.fl_profilePic:

				// These numbers are the camera request codes that showCustomDialog forwards and
				// onActivityResult checks.
				showCustomDialog(1);

				break;
			case R.id.tv_edit_backgroundPic:

				showCustomDialog(2);

				break;

			case R.id.et_birthday:

				setDate();
				break;
			case R.id.img_bikeImage:

				showCustomDialog(3);
				break;

			case R.id.btn_save:

				// An empty password field saves without changing the password; a filled one must
				// be at least 8 characters and match the repeat field, or the save is stopped with
				// a toast and focus on the field to correct.
				if (etPassword.getText().length()>0) {
					// Length is measured on the raw text before trimming, so leading or trailing
					// spaces count towards the 8.
					if (etPassword.getText().length()<8) {
						
						Toast.makeText(EditProfileActivity.this, "PASSWORD SHOULD BE ATLEAST 8 CHARACTERS.", Toast.LENGTH_SHORT).show();
						etPassword.requestFocus();
						
					
					}else if (!etPassword.getText().toString().equals(etPasswordAgain.getText().toString())) {
						
						Toast.makeText(EditProfileActivity.this, "YOUR PASSWORDS DON'T MATCH.", Toast.LENGTH_SHORT).show();
						etPasswordAgain.requestFocus();
						
					}
					else{
					
						// The trimmed value is what gets sent, set just before setProfileInfo
						// reads it.
						newPassword=etPassword.getText().toString().trim();
						
						CommonUtils.hideSoftKeyboard(EditProfileActivity.this);
						setProfileInfo();
					}
					
					
				} else {

					CommonUtils.hideSoftKeyboard(EditProfileActivity.this);
					setProfileInfo();
				}

				break;

			default:
				break;
			}

		}
	};

	/**
	 * Opens a date picker starting at today; the choice is written as day/month/year text for
	 * setProfileInfo to convert.
	 */
	private void setDate() {
		calendar = Calendar.getInstance();

		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dpDialog = new DatePickerDialog(
				EditProfileActivity.this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// Picking 5 March 1990 gives monthOfYear 2, written as "5/3/1990"; day and
						// month are not zero-padded.
						etBirthday.setText(new StringBuilder()
								// Month is 0 based, just add 1
								.append(dayOfMonth).append("/")
								.append(monthOfYear + 1).append("/")
								.append(year));
					}
				}, year, month, day);

		// Limits the picker to today or earlier, so no future birthday can be chosen.
		dpDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
		dpDialog.show();
	}

}
