/*
 * Composes a text post for one group, optionally with a picture, and sends it to the server. The
 * activity works in two modes chosen by the "from" intent extra. With "from", it edits the group's
 * message through editGroupMessage and hides the camera. Without it, postToGroup creates a public
 * news item that can carry the picture. Either way, the target group id is read from the "groupid"
 * preference rather than from the intent, and "groupName" is used only for display. The picture
 * flow runs from showPhotoDialog to goToCamera or goToGallery, and onActivityResult places the
 * image in imgPicture, where postToGroup reads it back.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.evvirio.free.adapter.GroupNameListAdapter;
import com.evvirio.free.model.GroupListItem;
import com.evvirio.free.model.MyGroupsParser;
import com.evvirio.free.model.ServiceResponse;
import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class GroupPostActivity extends Activity {
	ImageView imgBack, imgLogo, imgPicture, imgCamera;
	TextView tvHeader, tvPost,tvSend,tvShareTo;
	EditText etnewPost;
	ListView listGroups;
	List<GroupListItem> mygroups;
	GroupNameListAdapter adapter;
	int temp = 1;
	String groupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_post);
		getIds();
		mygroups = new ArrayList<GroupListItem>();
		// getExtras() is dereferenced directly, so the caller is expected to pass at least one
		// extra.
		groupName=getIntent().getExtras().getString("groupName");
		if(getIntent().hasExtra("from"))
			{
				tvHeader.setText("Edit Group Message");
				imgCamera.setVisibility(View.GONE);
			}
		if (getIntent().hasExtra("groupName"))
			
		{
			tvShareTo.setText(groupName);
		}
		
		// Mirrors the typed text into tvPost when an editor action fires. Returning false leaves
		// the keyboard's default action handling in place.
		etnewPost.setOnEditorActionListener(new OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				tvPost.setText(etnewPost.getText());
	            return false;
			}
			
		});
		if(groupName!=null)
		tvShareTo.setText(groupName);
		imgBack.setOnClickListener(listener);
		imgLogo.setOnClickListener(listener);
		imgCamera.setOnClickListener(listener);
		tvSend.setOnClickListener(listener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		CommonUtils.setScreenTrack("Group Post Screen", this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	private void getIds() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgLogo = (ImageView) findViewById(R.id.img_logo);
		tvHeader = (TextView) findViewById(R.id.tv_header);
		tvPost = (TextView) findViewById(R.id.tv_post);
		imgPicture = (ImageView) findViewById(R.id.img_picture);
		etnewPost = (EditText) findViewById(R.id.et_newPost);
		imgCamera = (ImageView) findViewById(R.id.img_camera);
		listGroups = (ListView) findViewById(R.id.list_groups);
		tvSend=(TextView) findViewById(R.id.tv_send);
		tvShareTo=(TextView) findViewById(R.id.tv_shareTo);
	}

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				CommonUtils.hideSoftKeyboard(GroupPostActivity.this);
				finish();
				break;
			case R.id.img_logo:
				CommonUtils.hideSoftKeyboard(GroupPostActivity.this);
				finish();
				break;
			case R.id.img_flag:
				Intent in = new Intent(getApplicationContext(), NotificationActivity.class);
				startActivity(in);
				break;
			case R.id.img_camera:
				showPhotoDialog();
				break;
			case R.id.tv_send:
				// The same "from" extra that set the screen up in onCreate picks the endpoint
				// here. In both branches, a blank message shows a prompt, an offline device shows
				// a toast, and only non-blank text sent while online reaches the server.
				if(getIntent().hasExtra("from"))
				{
					if(!CommonUtils.isTextBlank(etnewPost.getText().toString()))
				{
					if (CommonUtils.isOnline(GroupPostActivity.this)) {
					editGroupMessage();
					}
					else
						Toast.makeText(GroupPostActivity.this, getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_SHORT).show();
				}
				else
					CommonUtils.showToastNotification(GroupPostActivity.this,"Please input message.");
				}
				else{
					if(!CommonUtils.isTextBlank(etnewPost.getText().toString()))
					{	
					if(CommonUtils.isOnline(GroupPostActivity.this))
						postToGroup();
					else
						Toast.makeText(GroupPostActivity.this, getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_SHORT).show();
				}
				else
				CommonUtils.showToastNotification(GroupPostActivity.this,"Please input message.");
				}
				
				
				
			}
		}
	};
	
	//Posting to group and news feed
	private void postToGroup()
	{
		
		// The dialog is dismissed only in the Ion callback, so it stays up until the request
		// completes or fails.
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait..");

		JsonObject requestJson = new JsonObject();
		requestJson.addProperty("featured", "1");
		requestJson.addProperty("newsName", etnewPost.getText().toString().trim());
		requestJson.addProperty("status", "Public");
		requestJson.addProperty("userAction", "Posted in Public");
		requestJson.addProperty("userID", CommonUtils.getPreferences(this, "userid"));
		// The server takes a list of groups, but only the single stored group id is sent.
		List<String> selectedGroup=new ArrayList<String>();
		selectedGroup.add(CommonUtils.getPreferences(this, "groupid"));
		
		requestJson.add("groups", new Gson().toJsonTree(selectedGroup));

		Bitmap bitmap = null;
		try {
			// If imgPicture holds no drawable or a drawable that is not a BitmapDrawable, the
			// resulting exception is caught and bitmap stays null, so an empty newsPic is sent.
			bitmap = ((BitmapDrawable) imgPicture.getDrawable()).getBitmap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!CommonUtils.CheckIfNull(bitmap)) {
			// The picture is sent inline as a Base64 string inside the JSON body.
			String base64newspic = CommonUtils.encodeTobase64(bitmap);
			requestJson.addProperty("newsPic", base64newspic);
		}
		else
		requestJson.addProperty("newsPic", "");

		Log.e("", "json request" + requestJson.toString());
		

		Ion.with(this).load("http://203.0.113.10/trunk/api/createNews")
		.setJsonObjectBody(requestJson)
		.as(new TypeToken<ServiceResponse>() {}).setCallback(new FutureCallback<ServiceResponse>() {
			@Override
			public void onCompleted(Exception e, ServiceResponse result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (result != null) {
					if (result.responseCode != null && result.responseCode.equals("200")) {
						// pass intent here
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						Toast.makeText(GroupPostActivity.this, getString(R.string.message_posted_successfully_), Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(GroupPostActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(GroupPostActivity.this, "Server is not responding, Please try later.", Toast.LENGTH_LONG).show();

				}
			}
		});
	}

	@SuppressLint("InflateParams")
	private void showPhotoDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.getWindow().getAttributes().dimAmount = 0.75f;
		mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow();

		final View dialoglayout = inflater.inflate(R.layout.photo_dialog, null);
		mDialog.setContentView(dialoglayout);
		mDialog.show();

		// These lookups work only after setContentView has attached the inflated layout.
		final TextView tvCancel = (TextView) mDialog.findViewById(R.id.tv_cancel);
		final TextView tvtakePhoto = (TextView) mDialog.findViewById(R.id.tv_takePhoto);
		final TextView tvChoosePhoto = (TextView) mDialog.findViewById(R.id.tv_ChoosefromGallery);

		OnClickListener dialogListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each option dismisses the dialog first, so the dialog is gone before the camera
				// or gallery activity opens.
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

	public void goToGallery() {
		Intent in = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 2 is matched in onActivityResult to the gallery branch.
		startActivityForResult(in, 2);
	}

	public void goToCamera() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Request code 1 selects the camera branch. Because no output Uri is given, the camera
		// returns only a small bitmap in the "data" extra.
		startActivityForResult(takePictureIntent, 1);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			Bitmap bp = (Bitmap) data.getExtras().get("data");
			imgPicture.setImageBitmap(bp);
			
		} else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			Uri selectedImage = data.getData();

			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			String picturePath = null;
			if (cursor != null) {
				// getColumnIndex returns -1 when the provider lacks the DATA column, and that case
				// leaves picturePath null.
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (cursor.moveToFirst() && columnIndex >= 0)
					picturePath = cursor.getString(columnIndex);
				cursor.close();
			}
			// A picker that gives no file path (a cloud provider's picture) is read from its Uri.
			try {
				imgPicture.setImageBitmap(picturePath != null ? BitmapFactory.decodeFile(picturePath)
						: BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	private void editGroupMessage()
	{
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait..");
		JsonObject requestJson = new JsonObject();
		requestJson.addProperty("groupID", CommonUtils.getPreferences(this, "groupid"));
		requestJson.addProperty("groupMessage", etnewPost.getText().toString().trim());
		Log.e("REQUEST", "request"+requestJson);

		// The reply is parsed as MyGroupsParser, but only responseCode and responseMessage are
		// read. Success is again the string "200", and a null result shows the network-error
		// string instead of the server text.
		Ion.with(this).load("http://203.0.113.10/trunk/api/editGroupMessage").setJsonObjectBody(requestJson).as(new TypeToken<MyGroupsParser>() {}).setCallback(new FutureCallback<MyGroupsParser>() {
			@Override
			public void onCompleted(Exception e, MyGroupsParser result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (result != null) {
					if (result.responseCode != null && result.responseCode.equals("200")) {
						// pass intent here
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						Toast.makeText(GroupPostActivity.this, getString(R.string.message_posted_successfully_), Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(GroupPostActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(GroupPostActivity.this, getString(R.string.network_connection_error_msg), Toast.LENGTH_LONG).show();

				}
				
			
			}
		});

		
	}

}
