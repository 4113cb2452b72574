/*
 * Shows the comment thread for one ride, named by the "rideID" extra, and lets the user post a new
 * comment with an optional photo. Comments are fetched a page at a time from the commentsList
 * service and appended to arlCommentList, the list that backs the adapter. The load-more listener
 * asks for the next page only while the server's reported last page has not been passed. A photo
 * taken with the camera or picked from the gallery is held in bmImagePath until sendComment sends
 * it as base64 along with the text. After a successful post, the list is cleared and reloaded from
 * page one.
 */
package com.evvirio.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.adapter.CommentListAdapter;
import com.evvirio.free.adapter.LikesListAdapter;
import com.evvirio.free.model.CommentsListData;
import com.evvirio.free.model.LoadMoreListView;
import com.evvirio.free.model.ServiceResponse;
import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ActiveRideCommentActivity extends Activity implements AdapterView.OnItemClickListener {
	private ImageView imgCamera;
	private TextView tvSend, tvHeader;
	private EditText etNewComment;
	private LinearLayout llBack, llNewComment;
	private LoadMoreListView listComments;
	private String rideId;
	/**
	 * The same list instance is handed to the adapter in onCreate, and pages are appended to it in
	 * place, so it must not be replaced; the adapter only sees changes after notifyDataSetChanged.
	 */
	private List<CommentsListData> arlCommentList;
	private CommentListAdapter commentAdapter;
	private LikesListAdapter likeAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Holds the image chosen through onActivityResult until a successful send clears it; null
	 * means the comment is sent with an empty image field.
	 */
	private Bitmap bmImagePath;
	/**
	 * pageNumber is the next page to request and maxpage is the last page the server reported;
	 * maxpage stays 0 until a response arrives, so a load-more before then only completes the
	 * list's loading state.
	 */
	private int isLike, pageNumber = 1, pageSize = 20, maxpage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		getIds();
		// If the extra is absent, rideId stays null and is still sent as the ID in every request.
		if (getIntent().getStringExtra("rideID") != null) {
			rideId = getIntent().getStringExtra("rideID");
		}

		// The list is created before the adapter so that the adapter and every page load share one
		// instance.
		arlCommentList = new ArrayList<CommentsListData>();
		commentAdapter = new CommentListAdapter(ActiveRideCommentActivity.this, arlCommentList);
		listComments.setAdapter(commentAdapter);

		if (CommonUtils.isOnline(ActiveRideCommentActivity.this)) {
			getCommentList();
		} else {
			Toast.makeText(ActiveRideCommentActivity.this, getString(R.string.network_connection_error_msg), Toast.LENGTH_SHORT).show();
		}

		listComments.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			public void onLoadMore() {
				if (CommonUtils.isOnline(ActiveRideCommentActivity.this)) {
					// After page 1 of 3 arrives, pageNumber is 2 and maxpage is 3, so the next
					// page is fetched; once page 3 arrives, pageNumber is 4 and loading stops
					// here.
					if (maxpage >= pageNumber) {
						getCommentList();
					} else {
						listComments.onLoadMoreComplete();
					}
				} else {
					Toast.makeText(ActiveRideCommentActivity.this, getString(R.string.network_connection_error_msg), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		CommonUtils.setScreenTrack("Active Ride Comment Screen", ActiveRideCommentActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/*
	 * this method is used for find id of all ui element.
	 */
	private void getIds() {
		listComments = (LoadMoreListView) findViewById(R.id.list_comments);
		llNewComment = (LinearLayout) findViewById(R.id.ll_newComment);
		tvHeader = (TextView) findViewById(R.id.tv_header);
		imgCamera = (ImageView) findViewById(R.id.img_camera);
		tvSend = (TextView) findViewById(R.id.tv_send);
		etNewComment = (EditText) findViewById(R.id.et_newComment);
		llBack = (LinearLayout) findViewById(R.id.llBack);
		imgCamera.setOnClickListener(listener);
		tvSend.setOnClickListener(listener);
		llBack.setOnClickListener(listener);
		listComments.setOnItemClickListener(this);
	}

	/*
	 * create click event for all ui element
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llBack:
				finish();
				break;
			case R.id.img_camera:
				showCustomDialog();
				break;
			case R.id.tv_send:
				CommonUtils.hideSoftKeyboard(ActiveRideCommentActivity.this);
				sendComment();
				break;
			default:
				break;
			}
		}
	};

	/*
	 * create custom dialog for choose photo from gallery or take a picture from
	 * camera
	 */
	private void showCustomDialog() {
		LayoutInflater inflater = LayoutInflater.from(ActiveRideCommentActivity.this);
		// The translucent no-title theme with FLAG_DIM_BEHIND at 0.75 shows the photo menu centred
		// over a darkened screen.
		final Dialog mDialog = new Dialog(ActiveRideCommentActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.getWindow().getAttributes().dimAmount = 0.75f;
		mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow();
		View dialoglayout = inflater.inflate(R.layout.photo_dialog, null);
		mDialog.setContentView(dialoglayout);
		mDialog.show();
		// These views belong to the inflated photo_dialog layout, so they can only be found after
		// setContentView.
		TextView tvCancel = (TextView) mDialog.findViewById(R.id.tv_cancel);
		TextView tvtakePhoto = (TextView) mDialog.findViewById(R.id.tv_takePhoto);
		TextView tvChoosePhoto = (TextView) mDialog.findViewById(R.id.tv_ChoosefromGallery);
		View.OnClickListener dialogListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_cancel: // dismiss dialog
					mDialog.dismiss();
					break;
				case R.id.tv_takePhoto: // Go to Camera
					mDialog.dismiss();
					goToCamera();
					break;
				case R.id.tv_ChoosefromGallery: // Go to gallery
					mDialog.dismiss();
					goToGallery();
				default:
					break;
				}
			}
		};
		tvCancel.setOnClickListener(dialogListener);
		tvtakePhoto.setOnClickListener(dialogListener);
		tvChoosePhoto.setOnClickListener(dialogListener);
	}

	/*
	 * this method is used to open gallery to select an image.
	 */
	public void goToGallery() {
		Intent in = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 2 is the code onActivityResult treats as a gallery pick.
		startActivityForResult(in, 2);
	}

	/*
	 * this method used to open Camera.
	 */
	public void goToCamera() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Request code 1 is the code onActivityResult treats as a camera capture; no output file
		// is given, so the result comes back as a bitmap in the "data" extra.
		startActivityForResult(takePictureIntent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A camera result is used as-is from the returned extras, with no downsampling.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			Bundle extras = data.getExtras();
			bmImagePath = (Bitmap) extras.get("data");
		} else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			Uri selectedImage = data.getData();
			// A gallery result is a content URI, so its file path is looked up through the DATA
			// column and the file is then decoded from disk.
			String[] filePathColumn = { MediaStore.MediaColumns.DATA };
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			if (cursor == null) {
				return;
			}
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// If the cursor has no row or lacks the column, the path is empty and the file cannot
			// be opened, so decodeFile returns null and any earlier image is dropped.
			String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : "";
			cursor.close();
			try {
				File file = new File(picturePath);
				bmImagePath = decodeFile(file);
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	/*
	 * decodes the image file, downsampled by powers of two while both sides
	 * stay at least twice the maximum size.
	 */
	private Bitmap decodeFile(File f) {
		// Stays null if the file cannot be opened, and the caller stores that null.
		Bitmap b = null;
		int IMAGE_MAX_SIZE = 720;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the image dimensions into o, without allocating pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);
			int scale = 1;
			// For a 3000x2000 image, scale becomes 2 because 1500 and 1000 are both at least 720,
			// then stops at 2 because 2000/2/2 = 500 is below 720; the result is decoded at about
			// 1500x1000.
			while ((o.outWidth / scale / 2 >= IMAGE_MAX_SIZE) && (o.outHeight / scale / 2 >= IMAGE_MAX_SIZE)) {
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// A new stream is opened because the bounds pass has already read the first one.
			b = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
		}
		return b;
	}

	/*
	 * this web service call for getting comment list.
	 */
	private void getCommentList() {
		// The dialog is kept in a field so the callback can dismiss it; each call replaces the
		// previous reference.
		progressDialog = ProgressDialog.show(ActiveRideCommentActivity.this, "", "Please wait..");
		JsonObject requestJson = new JsonObject();
		requestJson.addProperty("ID", rideId);
		// The page number and page size are sent as strings, not JSON numbers.
		requestJson.addProperty("pageNumber", String.valueOf(pageNumber));
		requestJson.addProperty("pageSize", String.valueOf(pageSize));
		Log.e("", "json request" + requestJson.toString());
		Builders.Any.F task = Ion.with(ActiveRideCommentActivity.this).load("http://203.0.113.10/trunk/api/commentsList").setJsonObjectBody(requestJson);
		task.as(new TypeToken<ServiceResponse>() {
		}).setCallback(new FutureCallback<ServiceResponse>() {
			@Override
			public void onCompleted(Exception e, ServiceResponse result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (result != null) {
					// Only a response code of "200" counts as success; any other code shows the
					// server's message, and a null result means the call failed or could not be
					// parsed.
					if (result.responseCode != null && result.responseCode.equals("200")) {
						if (result.commentsList != null) {
							// The current page is taken from the server's pagination and then
							// advanced by one, so the next request follows what the server
							// returned rather than what was asked for.
							pageNumber = Integer.parseInt(result.pagination.pageNumber);
							maxpage = Integer.parseInt(result.pagination.maxPageNumber);
							arlCommentList.addAll(result.commentsList);
							commentAdapter.notifyDataSetChanged();
							pageNumber = pageNumber + 1;
							// Clears the list's loading state so scrolling can trigger another
							// load-more.
							listComments.onLoadMoreComplete();
						}
					} else {
						Toast.makeText(ActiveRideCommentActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ActiveRideCommentActivity.this, "Server is not responding, Please try later.", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/*
	 * this web service call for adding new comment with photo and text.
	 */
	private void sendComment() {
		// A local final dialog is captured by the callback, so it does not touch the field used by
		// getCommentList.
		final ProgressDialog progressDialog = ProgressDialog.show(ActiveRideCommentActivity.this, "", "Please wait..");
		String base64Image = "";
		if (bmImagePath != null) {
			base64Image = CommonUtils.encodeTobase64(bmImagePath);
		}
		JsonObject requestJson = new JsonObject();
		requestJson.addProperty("ID", rideId);
		// The poster's id comes from the stored "userid" preference.
		requestJson.addProperty("userID", CommonUtils.getPreferences(ActiveRideCommentActivity.this, "userid"));
		// Surrounding whitespace is trimmed, but an empty comment is still sent.
		requestJson.addProperty("comment", etNewComment.getText().toString().trim());
		requestJson.addProperty("image", base64Image);
		Log.e("", "json request" + requestJson.toString());
		Builders.Any.F task = Ion.with(ActiveRideCommentActivity.this).load("http://203.0.113.10/trunk/api/commentOnNews").setJsonObjectBody(requestJson);
		task.as(new TypeToken<ServiceResponse>() {
		}).setCallback(new FutureCallback<ServiceResponse>() {
			@Override
			public void onCompleted(Exception e, ServiceResponse result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (result != null) {
					if (result.responseCode != null && result.responseCode.equals("200")) {
						etNewComment.setText("");
						// The image is cleared only on success; after a failure the same photo is
						// sent again on the next try.
						bmImagePath = null;
						Toast.makeText(ActiveRideCommentActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
						// Resetting the page and clearing the list makes the reload start from
						// page one instead of appending duplicates after the existing pages.
						pageNumber = 1;
						if (arlCommentList != null && arlCommentList.size() > 0) {
							arlCommentList.clear();
						}
						getCommentList();
						// The adapter is told about the cleared list right away, so the list shows
						// empty until the reload's callback refills it.
						commentAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(ActiveRideCommentActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ActiveRideCommentActivity.this, "Server is not responding, Please try later.", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
}
