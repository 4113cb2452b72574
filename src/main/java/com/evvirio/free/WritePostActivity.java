/*
 * Lets the user write a new post or edit an existing one, pick who can see it, attach a photo from
 * the camera or gallery, and send it to the server as JSON. onCreate wires the views through
 * getIds, which also rebuilds an edited post from a Gson-encoded extra and starts loading the
 * first page of the user's groups. Click handlers open and close the privacy and group panels and
 * launch child activities, whose results come back to onActivityResult by request code: 2 camera,
 * 3 friends, 4 crop, 5 gallery. getServiceInfo picks a request by number (0 groups page, 1 update,
 * 2 create), and every reply returns through onSuccess, routed by the API URL string. imagePath,
 * groups and the shared createNews object carry state between these steps.
 */
package com.evvirio.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.adapter.GroupsAdapter;
import com.evvirio.free.delegates.OnResponseHandler;
import com.evvirio.free.model.CreateNews;
import com.evvirio.free.model.GroupListItem;
import com.evvirio.free.model.LoadMoreListView;
import com.evvirio.free.model.LoadMoreListView.OnLoadMoreListener;
import com.evvirio.free.model.MyGroupsParser;
import com.evvirio.free.model.UserPost;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.webapi.ResponseHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own response handler for every network call and as the click listener for rows of
 * the group list.
 */
public class WritePostActivity extends Activity implements
		OnResponseHandler, OnItemClickListener {
	/**
	 * Request body that Gson serializes for services 1 and 2; service 2 replaces it with a fresh
	 * instance, while service 1 fills fields on the instance made in onCreate.
	 */
	private CreateNews createNews;
	/**
	 * Set to this in onCreate and handed to every ResponseHandler, so all replies land in
	 * onSuccess or onFailure here.
	 */
	private OnResponseHandler onResponseHandler;
	private ImageView imgExpand, imgPublicSelect, imgOnlyMeSelect,
			imgFriendsSelect, imgPost, imgLogo, imgCamera, imgExpandGroups,
			imgFlag;
	private LinearLayout llToSelect, llPublic, llOnlyMe, llFriends, llGroups;
	private ImageView imgBack;
	private ScrollView scrollView;
	private TextView tvShareTo, tvHeader, empty;
	private TextView tvPost;
	private ImageView imgPicture;
	private LinearLayout llPostPrivacy;
	/**
	 * Toggle flags where 1 means the panel is collapsed and the next tap expands it; temp drives
	 * the privacy chooser llToSelect, tempGrp drives listGroups.
	 */
	private int temp = 1, tempGrp = 1;
	private Intent intent;
	private GroupsAdapter adapter;
	private MyGroupsParser myGroupsParser;
	private LoadMoreListView listGroups;
	private ArrayList<GroupListItem> groups;
	/**
	 * Non-null only when a post to edit arrived in the "userPostEdit" extra; isEdit mirrors that.
	 */
	private UserPost userPost = null;
	boolean isEdit = false;
	/**
	 * pageNumber is the next page to request; maxpage is the server's last page. Example: a reply
	 * with pageNumber "0" and maxPageNumber "2" leaves pageNumber at 1, so load-more fetches again
	 * because 2 > 1; after page 1 it is 2 and paging stops.
	 */
	private int pageNumber = 0;
	private int pageSize = 20;
	private int maxpage = 0;
	public static final int MEDIA_TYPE_IMAGE = 1;
	/**
	 * Location the camera writes its photo to; saved and restored with instance state so the crop
	 * step still finds the file if the activity is recreated while the camera is open.
	 */
	private Uri fileUri;
	private static final String IMAGE_DIRECTORY_NAME = "WeekendWarrior";
	/**
	 * Empty means no picture chosen; set by the crop result or the gallery pick and read again
	 * when the post is sent.
	 */
	private String imagePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_post);
		createNews = new CreateNews();
		onResponseHandler = this;
		if (savedInstanceState != null) {
			// Restored before anything can start the crop step, which reads fileUri.
			fileUri = savedInstanceState.getParcelable("fileUri");
		}
		// Must run before the listeners below are attached, because it assigns every view field;
		// it also fires the first groups request.
		getIds();
		// Only the header changes here; edit mode itself is decided in getIds from the
		// "userPostEdit" extra.
		if (getIntent().hasExtra("from")) {
			tvHeader.setText("Edit post");
		}

		llPublic.setOnClickListener(listener);
		llOnlyMe.setOnClickListener(listener);
		llFriends.setOnClickListener(listener);
		llGroups.setOnClickListener(listener);
		imgCamera.setOnClickListener(listener);
		llPostPrivacy.setOnClickListener(listener);
		imgBack.setOnClickListener(listener);
		imgLogo.setOnClickListener(listener);
		imgPost.setOnClickListener(listener);
		imgFlag.setOnClickListener(listener);
		// The group list starts hidden; tapping the llGroups row toggles it.
		listGroups.setVisibility(View.GONE);

		// Runs after setup, so the screen closes on a device without a camera even though the
		// groups request has already been sent.
		if (!isDeviceSupportCamera()) {
			Toast.makeText(getApplicationContext(),
					"Sorry! Your device doesn't support camera",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may outlive this screen; keep where it saves the photo
		outState.putParcelable("fileUri", fileUri);
	}

	/**
	 * Checking device has camera hardware or not
	 * */
	private boolean isDeviceSupportCamera() {
		if (getApplicationContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			// this device has a camera
			return true;
		} else {
			// no camera on this device
			return false;
		}
	}

	/**
	 * Besides finding views, fills the form from an edited post and starts paging the groups list.
	 */
	public void getIds() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgLogo = (ImageView) findViewById(R.id.img_logo);
		imgPost = (ImageView) findViewById(R.id.img_post);
		imgFlag = (ImageView) findViewById(R.id.img_flag);
		imgExpand = (ImageView) findViewById(R.id.img_expand);
		imgPublicSelect = (ImageView) findViewById(R.id.img_publicSelect);
		imgOnlyMeSelect = (ImageView) findViewById(R.id.img_onlyMeSelect);
		imgFriendsSelect = (ImageView) findViewById(R.id.img_friendSelect);
		imgExpandGroups = (ImageView) findViewById(R.id.img_expandGroups);
		llPublic = (LinearLayout) findViewById(R.id.ll_public);
		llOnlyMe = (LinearLayout) findViewById(R.id.ll_onlyMe);
		llFriends = (LinearLayout) findViewById(R.id.ll_friends);
		llGroups = (LinearLayout) findViewById(R.id.ll_groups);
		listGroups = (LoadMoreListView) findViewById(R.id.list_groups);
		tvHeader = (TextView) findViewById(R.id.tv_header);
		llPostPrivacy = (LinearLayout) findViewById(R.id.ll_postPrivacy);
		tvShareTo = (TextView) findViewById(R.id.tv_shareTo);
		// tv_post is an EditText kept in a TextView field; getText and setText behave the same
		// through either type.
		tvPost = (EditText) findViewById(R.id.tv_post);
		imgPicture = (ImageView) findViewById(R.id.img_picture);
		imgCamera = (ImageView) findViewById(R.id.img_camera);
		empty = (TextView) findViewById(R.id.empty);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		listGroups.setOnItemClickListener(this);
		llToSelect = (LinearLayout) findViewById(R.id.llToSelect);
		llToSelect.setVisibility(View.GONE);
		String post = null;
		post = getIntent().getStringExtra("userPostEdit");
		if (!CommonUtils.CheckIfNull(post)) {
			// Decodes the post JSON passed by the caller into a UserPost.
			userPost = new Gson().fromJson(post, UserPost.class);
			isEdit = true;
		} else {
			isEdit = false;
		}

		if (!CommonUtils.CheckIfNull(userPost)) {
			// "staticNews" is the name sent when the text box was blank (see getServiceInfo), so
			// it is shown as an empty box rather than literally.
			if (userPost.getPostName() != null
					&& !userPost.getPostName().toString().trim()
							.equalsIgnoreCase("staticNews")) {
				tvPost.setText(userPost.getPostName());
			} else {
				tvPost.setText("");
			}
			// Shows the stored privacy label; the tick icons next to each option are left
			// unchanged.
			tvShareTo.setText(userPost.getPostStatus());

			if (!CommonUtils.isTextBlank(userPost.getPostPic())) {
				// The default image is set first so the view is not empty while the image loader
				// fetches the remote picture.
				imgPicture.setImageResource(R.drawable.user);
				ImageLoader.getInstance().displayImage(userPost.getPostPic(),
						imgPicture);
			} else {
				imgPicture.setImageResource(R.drawable.user);
			}
		}
		// Service 0 with pageNumber still 0 requests the first page of groups.
		getServiceInfo(0, null);

		listGroups.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (maxpage > pageNumber) {
					getServiceInfo(0, null);
				} else {
					// Ends the list's loading state when there are no further pages; without it
					// the list keeps waiting for data.
					listGroups.onLoadMoreComplete();
				}
			}
		});
		// The list sits inside a ScrollView; stopping the parent from intercepting lets the list
		// scroll itself, and returning false leaves normal list handling intact.
		listGroups.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of
				// child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Screen tracking starts here and is matched by reportActivityStop in onStop.
		CommonUtils.setScreenTrack("Write Post Screen", this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * One listener serves every clickable view and branches on its id.
	 */
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				CommonUtils.hideSoftKeyboard(WritePostActivity.this);
				finish();
				break;
			case R.id.img_logo:
				CommonUtils.hideSoftKeyboard(WritePostActivity.this);
				finish();
				break;
			case R.id.img_flag:
				Intent in = new Intent(WritePostActivity.this,
						NotificationActivity.class);
				// Notifications open on top of this screen without closing it.
				startActivity(in);
				break;
			case R.id.img_camera:
				showPhotoDialog();
				break;
			// The label text set here is later sent as the status and compared with "Public" to
			// choose the userAction text.
			case R.id.ll_public:
				imgPublicSelect.setVisibility(View.VISIBLE);
				imgOnlyMeSelect.setVisibility(View.INVISIBLE);
				imgFriendsSelect.setVisibility(View.INVISIBLE);
				tvShareTo.setText("Public");
				llToSelect.setVisibility(View.GONE);
				imgExpand.setImageResource(R.drawable.arr);
				temp = 1;
				tempGrp = 1;
				break;
			case R.id.ll_friends:
				// Friends are chosen in another activity under request code 3; the label changes
				// only when it returns RESULT_OK.
				intent = new Intent(WritePostActivity.this,
						FriendsPrivacyActivity.class);
				startActivityForResult(intent, 3);
				break;
			case R.id.ll_groups:
				if (tempGrp == 1) {
					listGroups.setVisibility(View.VISIBLE);
					imgExpandGroups.setImageResource(R.drawable.arr_down);
					tempGrp = 0;
				} else {
					listGroups.setVisibility(View.GONE);
					imgExpandGroups.setImageResource(R.drawable.arr);
					tempGrp = 1;
				}
				break;
			case R.id.img_post:
				CommonUtils.hideSoftKeyboard(WritePostActivity.this);
				// An edit is always sent, even with empty text; a new post is sent only if there
				// is text or an image path, for example an empty box with a gallery picture still
				// creates a post. With neither, the screen returns to the navigation screen
				// without any request.
				if (isEdit) {
					getServiceInfo(1, null);
				} else {
					if ((tvPost.getText().toString() != null && tvPost.getText()
							.toString().length() > 0)
							|| (imagePath.toString() != null && imagePath
									.toString().length() > 0)) {
						getServiceInfo(2, null);
					} else {
						intent = new Intent(getApplicationContext(),
								NavigationScreenActivity.class);
						// CLEAR_TOP reuses an existing navigation screen in the back stack instead
						// of stacking a new copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}
				break;
			case R.id.ll_postPrivacy:
				// Collapsing the privacy chooser also resets tempGrp to its collapsed value.
				if (temp == 1) {
					llToSelect.setVisibility(View.VISIBLE);
					imgExpand.setImageResource(R.drawable.arr_down);
					temp = 0;
				} else {
					llToSelect.setVisibility(View.GONE);
					imgExpand.setImageResource(R.drawable.arr);
					temp = 1;
					tempGrp = 1;
				}
				break;
			case R.id.ll_onlyMe:
				imgPublicSelect.setVisibility(View.INVISIBLE);
				imgOnlyMeSelect.setVisibility(View.VISIBLE);
				imgFriendsSelect.setVisibility(View.INVISIBLE);
				tvShareTo.setText("Only me");
				llToSelect.setVisibility(View.GONE);
				imgExpand.setImageResource(R.drawable.arr);
				temp = 1;
				tempGrp = 1;
				break;
			}
		}
	};

	@SuppressLint("InflateParams")
	private void showPhotoDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final Dialog mDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		// The dim amount only takes effect together with FLAG_DIM_BEHIND on the next line.
		mDialog.getWindow().getAttributes().dimAmount = 0.75f;
		mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Android requires window features to be requested before setContentView.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow();
		View dialoglayout = inflater.inflate(R.layout.photo_dialog, null);
		mDialog.setContentView(dialoglayout);
		mDialog.show();
		TextView tvCancel = (TextView) mDialog.findViewById(R.id.tv_cancel);
		TextView tvtakePhoto = (TextView) mDialog.findViewById(R.id.tv_takePhoto);
		TextView tvChoosePhoto = (TextView) mDialog.findViewById(R.id.tv_ChoosefromGallery);

		OnClickListener dialogListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_cancel:
					mDialog.dismiss();
					break;
				case R.id.tv_takePhoto:
					mDialog.dismiss();
					goToCamera();
					break;
				case R.id.tv_ChoosefromGallery:
					mDialog.dismiss();
					goToGallery();
					break;
				}
			}
		};
		tvCancel.setOnClickListener(dialogListener);
		tvtakePhoto.setOnClickListener(dialogListener);
		tvChoosePhoto.setOnClickListener(dialogListener);
	}

	// Go to Gallery
	public void goToGallery() {
		// Request code 5; the picked image's content URI is resolved to a file path in
		// onActivityResult.
		Intent in = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(in, 5);
	}

	// Going to open camera
	public void goToCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// start the image capture Intent
		fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		if (fileUri == null) {
			Toast.makeText(this, "Sorry! Failed to capture image",
					Toast.LENGTH_SHORT).show();
			return;
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, 2);
	}

	/**
	 * Creating file uri to store image, or null when there is nowhere to store it
	 */
	public Uri getOutputMediaFileUri(int type) {
		File mediaFile = getOutputMediaFile(type);
		return mediaFile != null ? Uri.fromFile(mediaFile) : null;
	}

	/**
	 * returning image file
	 */
	private static File getOutputMediaFile(int type) {
		File mediaFile = null;
		// External sdcard location
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				IMAGE_DIRECTORY_NAME);
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(IMAGE_DIRECTORY_NAME,
						"Oops! Failed create "
								+ IMAGE_DIRECTORY_NAME + " directory");
				return null;
			}
		}
		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		}
		return mediaFile;
	}

	/**
	 * Camera results (2) go through cropping (4) before imagePath is set; gallery results (5) set
	 * imagePath directly with no crop.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			if (resultCode == RESULT_OK) {
				// launch crop activity
				startCropImage();
			} else if (resultCode == RESULT_CANCELED) {
				// user cancelled Image capture
				Toast.makeText(this, "User cancelled image capture",
						Toast.LENGTH_SHORT).show();
			} else {
				// failed to capture image
				Toast.makeText(this, "Sorry! Failed to capture image",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				tvShareTo.setText("Friends");
				imgFriendsSelect.setVisibility(View.VISIBLE);
				imgPublicSelect.setVisibility(View.INVISIBLE);
				imgOnlyMeSelect.setVisibility(View.INVISIBLE);
			}
			break;
		case 4:
			// result of the crop activity
			if (resultCode == RESULT_OK) {
				// The crop activity returns the path of its output image under "image-path".
				imagePath = data.getStringExtra("image-path");
				previewCapturedImage(imagePath);
			}
			break;
		case 5:
			if (resultCode == RESULT_OK && data != null) {
				Uri selectedImage = data.getData();
				// The DATA column holds the file path behind the picked content URI; only the
				// first row is read.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = this.getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				imagePath = picturePath;
				previewCapturedImage(picturePath);
			}
			break;
		}
	}

	/**
	 * Shows a downscaled copy of the image; a NullPointerException during preview is printed and
	 * the old picture stays.
	 */
	private void previewCapturedImage(String imagePath) {
		try {
			Bitmap bitmap = decodeFile(new File(imagePath));
			imgPicture.setImageBitmap(bitmap);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes in two passes: inJustDecodeBounds reads only outWidth and outHeight, then the scale
	 * doubles while both halved sides stay at least 720. Example: 4000x3000 halves to 2000x1500
	 * (scale 2), then 1000x750 (scale 4); 500 is below 720, so it decodes at inSampleSize 4, about
	 * 1000x750. A 1000x800 image keeps scale 1. A missing file, including an empty path, returns
	 * null.
	 */
	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;

		FileInputStream fis;
		try {
			fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);

			int scale = 1;
			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 720;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// A second stream is opened because the bounds pass already consumed the first.
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
		} catch (FileNotFoundException e) {
		}
		return b;
	}

	// Start CropImage Activity
	private void startCropImage() {
		try {
			if (fileUri.getPath() != null) {

				Intent intent = new Intent(this, CropImage.class);
				if (fileUri.getPath() != null) {
					intent.putExtra("image-path", fileUri.getPath());
				}
				intent.putExtra("scale", true);
				// Set square box
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				startActivityForResult(intent, 4);

			} else {
				Toast.makeText(this, "Image Error", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nothing is sent while offline, and no message is shown. Services 1 and 2 send createNews
	 * serialized by Gson; service 0 sends the hand-built jsonObject.
	 */
	private void getServiceInfo(int service, JSONObject jObject) {
		if (CommonUtils.isOnline(WritePostActivity.this)) {
			AsyncHttpClient client = new AsyncHttpClient();
			WeekendWarriorApplication.applyProxy(client);
			client.addHeader("Content-type", "application/json");
			client.addHeader("Accept", "application/json");
			JSONObject jsonObject = new JSONObject();

			switch (service) {
			case 0:
				try {
					// The user id comes from stored preferences; page values are sent as strings.
					jsonObject.put("userID",
							CommonUtils.getPreferences(WritePostActivity.this,
									"userid"));
					jsonObject.put("pageNumber",
							String.valueOf(pageNumber));
					jsonObject.put("pageSize",
							String.valueOf(pageSize));
					jsonObject.put("contentType", "1");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 1:
				try {
					// Update needs userPost from the edit extra for the post id.
					createNews.setNewsID(userPost.getPostID());
					// A blank box sends the "staticNews" placeholder, which getIds turns back into
					// an empty box on edit.
					if (tvPost.getText().toString().trim() != null
							&& tvPost.getText().toString().trim().length() > 0) {
						createNews.setNewsName(tvPost.getText().toString());
					} else {
						createNews.setNewsName("staticNews");
					}
					createNews.setNewsType("Charity");
					// Date and time both carry the current Unix time in seconds, as a string.
					createNews.setDateOfNews("" + System.currentTimeMillis()
							/ 1000);
					createNews.setTimeOfNews("" + System.currentTimeMillis()
							/ 1000);
					createNews.setStatus(tvShareTo.getText().toString());
					createNews.setFeatured("1");
					Bitmap bitmap = null;
					try {
						// The image is decoded again from imagePath at send time; an empty path
						// yields null and an empty newsPic.
						bitmap = decodeFile(new File(imagePath));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!CommonUtils.CheckIfNull(bitmap)) {
						String base64newspic = CommonUtils
								.encodeTobase64(bitmap);
						createNews.setNewsPic(base64newspic);
					} else {
						createNews.setNewsPic("");
					}
					if (tvShareTo.getText().toString()
							.equalsIgnoreCase("Public")) {
						createNews.setUserAction("Posted in Public");
					} else {
						createNews.setUserAction("Only me");
					}
					// Collects the ids of checked groups across every page loaded so far.
					List<String> selectedGroup = new ArrayList<String>();
					if (groups != null && groups.size() > 0) {
						for (int i = 0; i < groups.size(); i++) {
							if (groups.get(i).isChecked()) {
								selectedGroup.add(groups.get(i).getGroupID()
										.toString().trim());
							}
						}
					}
					createNews.setGroups(selectedGroup);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			case 2:
				// A fresh instance keeps fields such as a news id left over from earlier use out
				// of the create body.
				createNews = new CreateNews();
				try {
					createNews.setUserID(CommonUtils.getPreferences(
							WritePostActivity.this, "userid"));
					if (tvPost.getText().toString().trim() != null
							&& tvPost.getText().toString().trim().length() > 0) {
						createNews.setNewsName(tvPost.getText().toString());
					} else {
						createNews.setNewsName("staticNews");
					}

					createNews.setStatus(tvShareTo.getText().toString());
					createNews.setFeatured("1");
					Bitmap bitmap = null;
					try {
						bitmap = decodeFile(new File(imagePath));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!CommonUtils.CheckIfNull(bitmap)) {
						String base64newspic = CommonUtils
								.encodeTobase64(bitmap);
						createNews.setNewsPic(base64newspic);
					} else {
						createNews.setNewsPic("");
					}
					if (tvShareTo.getText().toString()
							.equalsIgnoreCase("Public")) {
						createNews.setUserAction("Posted in Public");
					} else {
						createNews.setUserAction("Posted in Private");
					}
					List<String> selectedGroup = new ArrayList<String>();
					if (groups != null && groups.size() > 0) {
						for (int i = 0; i < groups.size(); i++) {
							if (groups.get(i).isChecked()) {
								selectedGroup.add(groups.get(i).getGroupID()
										.toString().trim());
							}
						}
					}
					createNews.setGroups(selectedGroup);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			default:
				jsonObject = jObject;
				break;
			}

			StringEntity entity = null;
			try {
				if (service == 2 || service == 1) {
					// Gson serializes every set field of createNews as the body.
					entity = new StringEntity(new Gson().toJson(createNews));
					System.out.println("request : "
							+ new Gson().toJson(createNews));
				} else {
					entity = new StringEntity(jsonObject.toString());
					System.out.println("request : " + jsonObject.toString());
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			switch (service) {
			case 0:
				// Each service posts to its own endpoint with a 60 second timeout; the same URL is
				// passed to ResponseHandler as apiName so onSuccess can route the reply.
				client.setTimeout(60000);
				client.post(WritePostActivity.this, "http://203.0.113.10/trunk/api/myGroups",
						entity, "application/json", new ResponseHandler(
								WritePostActivity.this, "http://203.0.113.10/trunk/api/myGroups",
								onResponseHandler));
				break;
			case 1:
				client.setTimeout(60000);
				client.post(WritePostActivity.this, "http://203.0.113.10/trunk/api/updateNews",
						entity, "application/json", new ResponseHandler(
								WritePostActivity.this, "http://203.0.113.10/trunk/api/updateNews",
								onResponseHandler));
				break;
			case 2:
				client.setTimeout(60000);
				client.post(WritePostActivity.this, "http://203.0.113.10/trunk/api/createNews",
						entity, "application/json", new ResponseHandler(
								WritePostActivity.this, "http://203.0.113.10/trunk/api/createNews",
								onResponseHandler));
				break;
			}
		}
	}

	@Override
	public void onSuccess(int statusCode, String apiName, JSONObject response) {
		// Replies are routed by comparing apiName with the endpoint URL each request was sent to.
		if (apiName.equalsIgnoreCase("http://203.0.113.10/trunk/api/myGroups")) {
			if (!CommonUtils.CheckIfNull(response)) {
				if (statusCode == 200) {
					myGroupsParser = new Gson().fromJson(response.toString(),
							MyGroupsParser.class);
					if (!CommonUtils.CheckIfNull(myGroupsParser)) {
						CommonUtils.printLog(WritePostActivity.this,
								"responseMessage",
								"" + myGroupsParser.responseMessage);
						// Pagination arrives as strings and is parsed with Integer.parseInt, which
						// throws on non-numeric text.
						pageNumber = Integer
								.parseInt(myGroupsParser.pagination.pageNumber);
						maxpage = Integer
								.parseInt(myGroupsParser.pagination.maxPageNumber);
						if (!CommonUtils.CheckIfNull(myGroupsParser.groupsList)
								&& myGroupsParser.groupsList.size() > 0) {
							llGroups.setVisibility(View.VISIBLE);
							if (groups == null) {
								groups = new ArrayList<GroupListItem>();
							}
							// Groups accumulate across pages; a new adapter over the whole list is
							// set each time, the list is scrolled to the top and hidden again, and
							// pageNumber moves past the page just loaded.
							groups.addAll(myGroupsParser.groupsList);
							adapter = new GroupsAdapter(this, groups);
							listGroups.setAdapter(adapter);
							listGroups.setSelection(0);
							listGroups.setVisibility(View.GONE);
							pageNumber++;
							listGroups.onLoadMoreComplete();
						} else {
							// With no groups the whole groups row is hidden.
							llGroups.setVisibility(View.GONE);
						}
					} else {
						llGroups.setVisibility(View.GONE);
					}
				} else if (!CommonUtils.CheckIfNull(response)) {
					String message = response.optString("responseMessage");
					CommonUtils.showToastNotification(WritePostActivity.this,
							message);
				}
			}
		} else if (apiName.equalsIgnoreCase("http://203.0.113.10/trunk/api/updateNews")
				|| apiName.equalsIgnoreCase("http://203.0.113.10/trunk/api/createNews")) {
			if (!CommonUtils.CheckIfNull(response)) {
				if (statusCode == 200) {
					// On success the server message is shown and the user returns to the
					// navigation screen, closing this one.
					String message = response.optString("responseMessage");
					CommonUtils.showToastNotification(WritePostActivity.this,
							message);
					intent = new Intent(getApplicationContext(),
							NavigationScreenActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else if (!CommonUtils.CheckIfNull(response)) {
					String message = response.optString("responseMessage");
					CommonUtils.showToastNotification(WritePostActivity.this,
							message);
				}
			}
		}
	}

	/**
	 * Failure callbacks take no action, so a failed request leaves the screen as it was.
	 */
	@Override
	public void onFailure(int statusCode, String apiName, String responseMessage) {
	}

	@Override
	public void onFailure(int statusCode, String apiName, JSONArray errorResponse) {
	}

	@Override
	public void onFailure(int statusCode, String apiName, JSONObject errorResponse) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping a group only forwards its position to the adapter; the post request later
		// collects the groups whose isChecked is true.
		adapter.setSelectionItem(position);
	}

}
