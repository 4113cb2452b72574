/*
 * Shows the signed-in user's profile form, loads its stored values from the server, and sends the
 * edited values back. onCreate posts the stored user id to PROFILE_DETAIL, and onSuccess parses
 * the reply with Gson into CompleteProfileModel, which fillProfile copies into the views. Profile
 * and bike photos come from the camera or the gallery through showCustomDialog and
 * onActivityResult, which show each picture and keep it as a base64 string. Continue builds a new
 * CompleteProfileModel from the form and those strings and posts it to PROFILE_COMPLETE. Both
 * replies come back through the OnResponseHandler callbacks, which tell the two requests apart by
 * the endpoint string given to ResponseHandler.
 */
package com.evvirio.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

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
public class CompleteYourProfileActivity extends Activity implements
		OnResponseHandler, OnClickListener {
	/**
	 * Besides being posted to, each endpoint string is handed to ResponseHandler and comes back as
	 * apiName, so onSuccess and onFailure compare against these constants case-insensitively to
	 * route the reply.
	 */
	private static final String PROFILE_DETAIL = "http://203.0.113.10/trunk/api/profileDetail";
	private static final String PROFILE_COMPLETE = "http://203.0.113.10/trunk/api/profileComplete";

	// UI Declare
	private TextView tvWelcome;
	private EditText etTellUs, etName, etEmail, etMobile, etLivesin, etMake,
			etModel, etRego;
	/**
	 * A TextView rather than an EditText: tapping it opens the date picker, and it holds the date
	 * as text such as "5/3/1990".
	 */
	private TextView etDOB;
	private RadioGroup rbGender;
	/**
	 * Looked up again from the checked id on each submit; it is null when no gender is checked.
	 */
	private RadioButton genderbtn;
	private ToggleButton tbLocation;
	private ImageView imgProfile, imgBike;
	private Button continueBtn;

	private Intent intent;

	// Extra Declare
	private OnResponseHandler onResponseHandler;
	/**
	 * Replaced with a fresh model on every Continue press, so nothing from the loaded profile
	 * carries over unless the form still shows it.
	 */
	private CompleteProfileModel profilemodel;
	/**
	 * year, month and day hold today's date, refilled by setDate each time the picker opens.
	 */
	private int year;
	private int month;
	private int day;
	private Calendar calendar;
	// the photos picked here, "" to keep the stored ones
	private String base64Profile = "";
	private String base64Bike = "";
	private String base64Background;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which would otherwise make requestWindowFeature throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_complete_your_profile);
		// The activity handles its own HTTP replies; this reference is what each ResponseHandler
		// calls back.
		onResponseHandler = this;
		// Views must be bound before the listeners below are attached to them.
		getIds();
		continueBtn.setOnClickListener(listener);
		imgProfile.setOnClickListener(listener);
		imgBike.setOnClickListener(listener);
		// The fetch is asynchronous, so the form starts empty and is filled later in onSuccess;
		// when offline no request is made and it stays empty.
		getProfileInfo();
	}

	@Override
	protected void onStart() {
		super.onStart();
		CommonUtils.setScreenTrack("Profile Screen",
				CompleteYourProfileActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the screen tracking started in onStart.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_profile_picture:
				// Request code 1 means the profile picture and 2 the bike photo; the same codes
				// come back to onActivityResult.
				showCustomDialog(1);
				break;
			case R.id.img_bike_photo:
				showCustomDialog(2);
				break;
			case R.id.btn_continue:
				// The flag is cleared before sending; only a 200 reply from PROFILE_COMPLETE sets
				// it back to "true".
				CommonUtils.savePreferences(CompleteYourProfileActivity.this,
						"profile", "false");
				setProfileInfo();
				break;
			default:
				break;
			}
		}
	};

	private void getProfileInfo() {
		if (CommonUtils.isOnline(this)) {
			AsyncHttpClient client = new AsyncHttpClient();
			WeekendWarriorApplication.applyProxy(client);
			client.addHeader("Content-type", "application/json");
			client.addHeader("Accept", "application/json");
			JSONObject jsonObject = new JSONObject();
			try {
				// Both ids are the stored user id, so the server is asked for the user's own
				// profile as seen by that user.
				jsonObject.put("userID",
						CommonUtils.getPreferences(this, "userid"));
				jsonObject.put("loggedinID",
						CommonUtils.getPreferences(this, "userid"));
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
			// Timeout in milliseconds, so 60 seconds.
			client.setTimeout(60000);
			client.post(this, PROFILE_DETAIL, entity,
					"application/json", new ResponseHandler(this,
							PROFILE_DETAIL, onResponseHandler));
		}
	}

	public void getIds() {
		imgProfile = (ImageView) findViewById(R.id.img_profile_picture);
		etTellUs = (EditText) findViewById(R.id.et_tell_us);
		etName = (EditText) findViewById(R.id.et_name);
		etEmail = (EditText) findViewById(R.id.et_email);
		etMobile = (EditText) findViewById(R.id.et_mobile_phone);
		etLivesin = (EditText) findViewById(R.id.et_live_in);
		etDOB = (TextView) findViewById(R.id.et_date_of_birth);
		// The activity itself is the click listener here, so taps reach onClick(View) below and
		// open setDate.
		etDOB.setOnClickListener(this);
		rbGender = (RadioGroup) findViewById(R.id.radio_group);
		etMake = (EditText) findViewById(R.id.et_make);
		etModel = (EditText) findViewById(R.id.et_model);
		etRego = (EditText) findViewById(R.id.et_rego);
		imgBike = (ImageView) findViewById(R.id.img_bike_photo);
		tbLocation = (ToggleButton) findViewById(R.id.tb_location);
		tvWelcome = (TextView) findViewById(R.id.tv_welcome);
		continueBtn = (Button) findViewById(R.id.btn_continue);
	}

	private void setProfileInfo() {
		if (CommonUtils.isOnline(this)) {

			AsyncHttpClient client = new AsyncHttpClient();
			WeekendWarriorApplication.applyProxy(client);
			client.addHeader("Content-type", "application/json");
			client.addHeader("Accept", "application/json");
			JSONObject jsonObject = new JSONObject();
			try {
				profilemodel = new CompleteProfileModel();

				int isSelected = rbGender.getCheckedRadioButtonId();
				genderbtn = (RadioButton) findViewById(isSelected);
				profilemodel.setUserID(CommonUtils.getPreferences(this, "userid"));
				// The name is split on single spaces and only the first and last words are kept:
				// "Jane Ann Doe" gives first "Jane", last "Doe"; "Jane" gives only a first name;
				// an empty field splits to one empty word, so the first name is sent as "".
				String separated[] = etName.getText().toString().split(" ");
				if (separated.length >= 2) {
					profilemodel.setFirstName(separated[0]);
					profilemodel.setLastName(separated[separated.length - 1]);
				} else if (separated.length == 1) {
					profilemodel.setFirstName(separated[0]);
				}
				// if/else rb male or female
				if (genderbtn != null && genderbtn.getText().toString().equalsIgnoreCase("Male"))
					profilemodel.setGender("male");
				else if (genderbtn != null)
					profilemodel.setGender("female");
				// The d/m/yyyy text written by setDate is turned into a timestamp by
				// CommonUtils.getTimeStamp.
				profilemodel.setBirthday(CommonUtils.getTimeStamp(etDOB.getText().toString()));
				profilemodel.setMobileNo(etMobile.getText().toString());
				profilemodel.setLivesIn(etLivesin.getText().toString());
				profilemodel.setMyBikeName(etMake.getText().toString());
				profilemodel.setMyBikeModel(etModel.getText().toString());
				// Both photo strings stay empty unless a picture was picked during this visit to
				// the screen.
				profilemodel.setMyBikePhoto(base64Bike);
				profilemodel.setRegoNo(etRego.getText().toString());
				profilemodel.setProfileImage(base64Profile);
				// Background image and password are always sent as empty strings from this screen.
				profilemodel.setBackgroundImage("");
				profilemodel.setPassword("");
				profilemodel.setAboutMe(etTellUs.getText().toString());
			
			} catch (Exception e1) {
				e1.printStackTrace();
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
			client.post(this, PROFILE_COMPLETE, entity,
					"application/json", new ResponseHandler(this,
							PROFILE_COMPLETE, onResponseHandler));
		}
	}

	/**
	 * requestCode is 1 for the profile picture or 2 for the bike photo and is forwarded to the
	 * chosen picker.
	 */
	private void showCustomDialog(final int requestCode) {
		LayoutInflater inflater = LayoutInflater.from(this);
		final Dialog mDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.setCanceledOnTouchOutside(true);// touch outside the dialogue!
		mDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		// Dims whatever is behind the dialog to 75 percent; the dim amount only applies because
		// FLAG_DIM_BEHIND is added next.
		mDialog.getWindow().getAttributes().dimAmount = 0.75f;
		mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// As with the activity, this must precede setContentView on the dialog.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window window = mDialog.getWindow();

		View dialoglayout = inflater.inflate(R.layout.photo_dialog, null);
		mDialog.setContentView(dialoglayout);
		mDialog.show();

		// The option views are looked up on the dialog only after its content is set and shown.
		TextView tvCancel = (TextView) mDialog.findViewById(R.id.tv_cancel);
		TextView tvtakePhoto = (TextView) mDialog
				.findViewById(R.id.tv_takePhoto);
		TextView tvChoosePhoto = (TextView) mDialog
				.findViewById(R.id.tv_ChoosefromGallery);
		OnClickListener dialogListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_cancel:
					mDialog.dismiss();
					break;
				case R.id.tv_takePhoto:
					goToCamera(requestCode);
					mDialog.dismiss();
					break;
				case R.id.tv_ChoosefromGallery:
					// gallery request codes are the camera ones plus 10
					goToGallery(requestCode + 10);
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

	public void goToGallery(int requestCode) {
		Intent pickIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickIntent, requestCode);
	}

	public void goToCamera(int requestCode) {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(takePictureIntent, requestCode);
	}

	/**
	 * Codes 1 and 2 are camera results, whose bitmap sits in the "data" extra; 11 and 12 are
	 * gallery picks, given as a content URI. Cancelled picks and other codes change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
			// Without an output URI the camera intent returns only a small thumbnail in the
			// extras, and that thumbnail is what gets shown and encoded.
			Bitmap bp = (Bitmap) data.getExtras().get("data");
			imgProfile.setImageBitmap(bp);
			base64Profile = CommonUtils.encodeTobase64(bp);
		} else if (requestCode == 2 && resultCode == RESULT_OK && null != data) {
			Bitmap bp = (Bitmap) data.getExtras().get("data");
			imgBike.setImageBitmap(bp);
			base64Bike = CommonUtils.encodeTobase64(bp);
		} else if (requestCode == 11 && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			// The picked URI is resolved to a file path through the MediaStore DATA column, and
			// the file is decoded from that path.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// An empty cursor gives a null path; decodeFile then returns null and the image stays
			// as it was.
			String picturePath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
			cursor.close();
			Bitmap bp = BitmapFactory.decodeFile(picturePath);
			if (bp != null) {
				imgProfile.setImageBitmap(bp);
				base64Profile = CommonUtils.encodeTobase64(bp);
			}

		} else if (requestCode == 12 && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
			cursor.close();
			Bitmap bp = BitmapFactory.decodeFile(picturePath);
			if (bp != null) {
				imgBike.setImageBitmap(bp);
				base64Bike = CommonUtils.encodeTobase64(bp);
			}
		}

	}

	@Override
	public void onSuccess(int statusCode, String apiName,
			JSONObject response) {
		if (apiName.equalsIgnoreCase(PROFILE_DETAIL)) {

			// Replies that CommonUtils.CheckIfNull flags are ignored; a non-200 reply shows the
			// server's responseMessage as a toast.
			if (!CommonUtils.CheckIfNull(response)) {
				if (statusCode == 200) {
					Gson gson = new Gson();
					CompleteProfileModel completeProfileModel = gson.fromJson(
							response.toString(), CompleteProfileModel.class);

					CommonUtils.printLog(this, "USER ID",
							completeProfileModel.getUserID());

					fillProfile(completeProfileModel);

				} else {
					String message = response.optString("responseMessage");
					CommonUtils.showToastNotification(this, message);
				}
			}
		} else if (apiName.equalsIgnoreCase(PROFILE_COMPLETE)) {
			if (!CommonUtils.CheckIfNull(response)) {
				if (statusCode == 200) {
					try {
						// Marks the profile as complete, then opens NavigationScreenActivity on
						// its "MY PROFILE" page. CLEAR_TOP plus finish removes this screen, so
						// back does not return to it.
						CommonUtils
								.savePreferences(this, "profile", "true");

						CommonUtils
								.printLog(this, "Profile Completed : ",
										"Profile Completed :  true");
						intent = new Intent(getApplicationContext(),
								NavigationScreenActivity.class);
						intent.putExtra("Open", "MY PROFILE");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} catch (Exception e) {
						CommonUtils.printLog(this,
								"Profile Complete Error", e.toString());
					}
				} else {
					String message = response.optString("responseMessage");
					CommonUtils.showToastNotification(this, message);
				}
			}
		}
	}

	/**
	 * Copies the loaded profile into the form. Each photo shows a placeholder until ImageLoader
	 * finishes downloading, and a failed or cancelled load leaves the placeholder in place.
	 */
	private void fillProfile(CompleteProfileModel completeProfileModel) {
		tvWelcome.setText("Welcome " + completeProfileModel.getFirstName());
		etTellUs.setText(completeProfileModel.getAboutMe());
		if (completeProfileModel.getFirstName() == null
				&& completeProfileModel.getLastName() == null) {
			etName.setText("");
		} else {
			// defaultString turns null into "", and trim drops the leftover space: first "Jane"
			// with last null gives "Jane".
			etName.setText((StringUtils.defaultString(completeProfileModel.getFirstName()) + " "
					+ StringUtils.defaultString(completeProfileModel.getLastName())).trim());
		}
		etEmail.setText(completeProfileModel.getEmail());
		etMobile.setText(completeProfileModel.getMobileNo());
		etLivesin.setText(completeProfileModel.getLivesIn());
		// A missing birthday leaves the field untouched; a present one is reformatted by
		// CommonUtils.changeFormat.
		if (completeProfileModel.getBirthday() != null) {
			etDOB.setText(CommonUtils.changeFormat(completeProfileModel
					.getBirthday()));
		}
		if (completeProfileModel.getGender() != null
				&& !CommonUtils.isTextBlank(completeProfileModel.getGender())) {
			// "male" in any case checks rb_male, any other non-blank value checks rb_female, and a
			// blank value leaves the group unchecked.
			if (completeProfileModel.getGender().equalsIgnoreCase("Male")) {
				rbGender.check(R.id.rb_male);
			} else {
				rbGender.check(R.id.rb_female);
			}
		}
		etMake.setText(completeProfileModel.getMyBikeName());
		etModel.setText(completeProfileModel.getMyBikeModel());
		etRego.setText(completeProfileModel.getRegoNo());

		if (completeProfileModel.getProfileImage() != null
				&& !CommonUtils.isTextBlank(completeProfileModel
						.getProfileImage())) {
			// A placeholder is shown while the download runs; when no image is stored, user_demo
			// is shown instead.
			imgProfile.setImageResource(R.drawable.user);
			ImageLoader.getInstance().displayImage(
					completeProfileModel.getProfileImage(), imgProfile,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// The downloaded picture is scaled to 60 by 60 and passed through
							// UtilityList.transform before it replaces the placeholder.
							Bitmap bitmap = UtilityList.transform(UtilityList
									.getResizedBitmap(loadedImage, 60, 60));
							((ImageView) view).setImageBitmap(bitmap);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		} else {
			imgProfile.setImageResource(R.drawable.user_demo);
		}
		if (completeProfileModel.getMyBikePhoto() != null
				&& !CommonUtils.isTextBlank(completeProfileModel
						.getMyBikePhoto())) {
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
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							Bitmap bitmap = UtilityList.transform(UtilityList
									.getResizedBitmap(loadedImage, 60, 60));
							((ImageView) view).setImageBitmap(bitmap);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		} else {
			imgBike.setImageResource(R.drawable.bike_demo);
		}
	}

	/**
	 * Failures with a plain message or a JSON array are ignored, so the user sees nothing for
	 * them.
	 */
	@Override
	public void onFailure(int statusCode, String apiName,
			String responseMessage) {
	}

	@Override
	public void onFailure(int statusCode, String apiName,
			JSONArray errorResponse) {
	}

	@Override
	public void onFailure(int statusCode, String apiName,
			JSONObject errorResponse) {
		// A failed profile load only shows a toast; a failed submit shows a toast and also closes
		// this screen.
		if (apiName.equalsIgnoreCase(PROFILE_DETAIL)) {
			String message = errorResponse.optString("responseMessage");
			CommonUtils.showToastNotification(this, message);
		} else if (apiName.equalsIgnoreCase(PROFILE_COMPLETE)) {
			String message = errorResponse.optString("responseMessage");
			CommonUtils.showToastNotification(this, message);
			this.finish();
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes this activity, and then NavigationScreenActivity is started in its place.
		super.onBackPressed();
		intent = new Intent(this, NavigationScreenActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_date_of_birth:
			setDate();
			break;
		}
	}

	/**
	 * The picker opens on today's date and cannot go past it, so a future birthday cannot be
	 * picked.
	 */
	private void setDate() {

		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dpDialog = new DatePickerDialog(this,
				new OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// The picker's month is zero-based, hence the plus one: 5 March 1990
						// arrives as monthOfYear 2 and is written as "5/3/1990", with no zero
						// padding.
						etDOB.setText(dayOfMonth + "/" + (monthOfYear + 1)
								+ "/" + year);
					}
				}, year, month, day);
		dpDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
		dpDialog.show();
	}

}
