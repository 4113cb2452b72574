/*
 * Lets the user write a comment on a post, optionally attach a photo from the camera or the
 * gallery, and send it as JSON to the comment endpoint. onCreate wires the views and click
 * handlers and reads the post id from the launching intent. The camera icon opens a chooser dialog
 * whose options start activities for result, and onActivityResult puts the returned image into
 * imgPicture and sets isImageSelected. Send hides the keyboard and calls getServiceInfo, which
 * reads imgPicture back as Base64 only when that flag is set. The HTTP reply comes back through
 * the OnResponseHandler callbacks, and a successful one broadcasts NewCommentAddedEvent and closes
 * the screen.
 */
package com.evvirio.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.free.delegates.OnResponseHandler;
import com.evvirio.free.model.NewCommentAddedEvent;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.webapi.ResponseHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.loopj.android.http.AsyncHttpClient;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class WriteCommentActivity extends Activity implements
		OnResponseHandler {
	ImageView imgBack, imgLogo, imgCamera, imgPicture;
	TextView tvSend, tvComment;
	EditText etnewComment;
	/**
	 * Id of the post being commented on; it is set from the "postid" extra in onCreate and sent as
	 * the ID field, so it is null if the launching intent omits that extra.
	 */
	String postID = "";
	/**
	 * Set only in onActivityResult after an image is placed in imgPicture; getServiceInfo relies
	 * on it to know that imgPicture holds a bitmap to encode.
	 */
	boolean isImageSelected = false;
	/**
	 * Refers to this activity; it is passed to ResponseHandler so the request result comes back to
	 * the onSuccess and onFailure methods below.
	 */
	private OnResponseHandler onResponseHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_comment);
		onResponseHandler = this;
		// getIds must run before the listeners below are attached, since it assigns the view
		// fields they use.
		getIds();

		postID = getIntent().getStringExtra("postid");

		imgBack.setOnClickListener(listener);
		imgLogo.setOnClickListener(listener);
		imgCamera.setOnClickListener(listener);
		tvSend.setOnClickListener(listener);

		etnewComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Copies the typed text into tvComment when an editor action such as the
				// keyboard's done key fires; returning false lets the EditText still apply its
				// default handling.
				tvComment.setText(etnewComment.getText());
				return false;
			}
		});

	}

	public void getIds() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgLogo = (ImageView) findViewById(R.id.img_logo);
		imgCamera = (ImageView) findViewById(R.id.img_camera);
		imgPicture = (ImageView) findViewById(R.id.img_picture);
		tvSend = (TextView) findViewById(R.id.tv_send);
		tvComment = (TextView) findViewById(R.id.tv_comment);
		etnewComment = (EditText) findViewById(R.id.et_newComment);

	}

	
	@Override
	protected void onStart() {
		super.onStart();
		CommonUtils.setScreenTrack("Write Comment Screen", WriteCommentActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Stop the analytics tracking
	   GoogleAnalytics.getInstance(this).reportActivityStop(this);
		
	}
	/**
	 * One click handler serves the header and send views, dispatching on the view id; back and
	 * logo both hide the soft keyboard and then finish.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				CommonUtils.hideSoftKeyboard(WriteCommentActivity.this);
				finish();
				break;

			case R.id.img_logo:
				CommonUtils.hideSoftKeyboard(WriteCommentActivity.this);
				finish();
				break;

			case R.id.img_camera:
				showPhotoDialog();
				break;
			case R.id.tv_send:
				CommonUtils.hideSoftKeyboard(WriteCommentActivity.this);
				getServiceInfo();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Builds a full-window translucent dialog with a 75 percent dim behind it and the photo_dialog
	 * layout; the option views are looked up only after setContentView, and each option dismisses
	 * the dialog before starting its activity.
	 */
	private void showPhotoDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final Dialog mDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.getWindow().getAttributes().dimAmount = 0.75f;
		mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow();
		View dialoglayout = inflater.inflate(R.layout.photo_dialog, null);
		mDialog.setContentView(dialoglayout);
		mDialog.show();
		TextView tvCancel;
		TextView tvtakePhoto;
		TextView tvChoosePhoto;
		tvCancel = (TextView) mDialog.findViewById(R.id.tv_cancel);
		tvtakePhoto = (TextView) mDialog.findViewById(R.id.tv_takePhoto);
		tvChoosePhoto = (TextView) mDialog
				.findViewById(R.id.tv_ChoosefromGallery);

		View.OnClickListener dialogListener = new View.OnClickListener() {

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

				default:
					break;
				}
			}
		};
		tvCancel.setOnClickListener(dialogListener);
		tvtakePhoto.setOnClickListener(dialogListener);
		tvChoosePhoto.setOnClickListener(dialogListener);

	}
	
	public void goToGallery()
	{
	    Intent in = new Intent(Intent.ACTION_PICK,
	             MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	   
	    // Request code 2 marks a gallery pick for onActivityResult.
	    startActivityForResult(in, 2);
	}


public void goToCamera()
{
   Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
   // Request code 1 marks a camera capture; with no output URI given, the camera returns only a
   // small thumbnail bitmap in the "data" extra.
   startActivityForResult(takePictureIntent, 1);
}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled pick, leave imgPicture and
		// isImageSelected unchanged.
		if (requestCode == 1) {
			if(resultCode == RESULT_OK){
				// code for set camera image
				if (data != null) {

					Bitmap bp = (Bitmap) data.getExtras().get("data");
					imgPicture.setImageBitmap(bp);
					isImageSelected = true;
				}
				
			}
			
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri selectedImage = data.getData();
					// Resolves the returned content URI to a file path through the MediaStore DATA
					// column, closes the cursor, and then decodes that file into the preview.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					imgPicture.setImageBitmap(BitmapFactory
							.decodeFile(picturePath));
					isImageSelected = true;
				}
			}
		}

	}

	private void getServiceInfo() {
		// When the device is offline nothing is sent and the user gets no message.
		if (CommonUtils.isOnline(this)) {
			AsyncHttpClient client = new AsyncHttpClient();
			WeekendWarriorApplication.applyProxy(client);
			client.addHeader("Content-type", "application/json");
			client.addHeader("Accept", "application/json");

			JSONObject jsonObject = new JSONObject();
			try {
				String base64Profile="";
				// The image field stays an empty string when no picture was chosen, so the key is
				// always present in the request.
				if(isImageSelected){
					// The cast holds because imgPicture only gets content through setImageBitmap
					// in onActivityResult, which is the only place the flag is set.
					Bitmap imgbitmap=((BitmapDrawable)imgPicture.getDrawable()).getBitmap();
					base64Profile=CommonUtils.encodeTobase64(imgbitmap);
				}
				
				// The body carries the stored user id, the post id, the typed comment and the
				// Base64 image; a JSONException keeps the fields put so far, and the request still
				// goes out.
				jsonObject
						.put("userID",
								CommonUtils.getPreferences(this,
										"userid"));
				jsonObject.put("ID", postID);
				jsonObject.put("comment", etnewComment.getText().toString());
				jsonObject.put("image", base64Profile);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			StringEntity entity = null;

			try {
				entity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			System.out.println("request : " + jsonObject.toString());
			// The timeout is in milliseconds, so requests get 60 seconds.
			client.setTimeout(60000);
			// The endpoint string is also given to ResponseHandler as the api name, and onSuccess
			// compares against it to recognise this reply.
			client.post(
					WriteCommentActivity.this,
					"http://203.0.113.10/trunk/api/commentOnNews",
					entity,
					"application/json",
					new ResponseHandler(this,
							"http://203.0.113.10/trunk/api/commentOnNews",
							onResponseHandler));
		}

	}

	@Override
	public void onSuccess(int statusCode, String apiName, JSONObject response) {

		// Only replies from the comment endpoint are handled. A null response shows a generic
		// server error. A 200 posts NewCommentAddedEvent with the Position extra, or -1 when that
		// extra is absent, and then finishes. Any other status shows the server's responseMessage.
		if (apiName
				.equalsIgnoreCase("http://203.0.113.10/trunk/api/commentOnNews")) {
			if (!CommonUtils.CheckIfNull(response)) {
				if (statusCode == 200) {
					CommonUtils.printLog(this, "responseMessage", response.toString() + "");
					EventBus.getDefault().post(new NewCommentAddedEvent(getIntent().getIntExtra("Position", -1)));
					finish();
				} else {
					String message = response.optString("responseMessage");
					CommonUtils.showToastNotification(WriteCommentActivity.this,
							message);
					
				}
			} else {
				CommonUtils.showToastNotification(this, "Internal Server Error.");
			}
		}

	}

	/**
	 * The failure callbacks take no action, so a failed request leaves the screen open with no
	 * message.
	 */
	@Override
	public void onFailure(int statusCode, String apiName, String responseMessage) {
	}

	@Override
	public void onFailure(int statusCode, String apiName,
			JSONArray errorResponse) {

	}

	@Override
	public void onFailure(int statusCode, String apiName,
			JSONObject errorResponse) {

	}
}
