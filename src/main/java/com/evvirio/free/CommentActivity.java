/*
 * Shows the comments and likes of one post in two switchable lists and lets the user add a comment
 * with an optional photo or toggle their own like. onCreate finds the views, builds both adapters
 * and fetches the first comment page; each successful comment response then fetches the full likes
 * list, and that likes response closes the shared progress dialog. Sending a comment or changing
 * the like resets paging to page 1, clears the comments and reloads both lists. Successful changes
 * are posted on the default EventBus with the caller's "Position" extra, so the opening screen can
 * update that row.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.adapter.CommentListAdapter;
import com.evvirio.free.adapter.LikesListAdapter;
import com.evvirio.free.model.CommentsListData;
import com.evvirio.free.model.LikesEvent;
import com.evvirio.free.model.LikesListData;
import com.evvirio.free.model.LoadMoreListView;
import com.evvirio.free.model.LoadMoreListView.OnLoadMoreListener;
import com.evvirio.free.model.NewCommentAddedEvent;
import com.evvirio.free.model.ServiceResponse;
import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to show the comments and likes of a news post.
 */
@SuppressLint("InflateParams")
public class CommentActivity extends Activity {

	/**
	 * ivLikeComment and img_heart are two like icons that the click handler always sets to the
	 * same image.
	 */
	private ImageView imgBack, imgLogo,ivLikeComment;
	private ImageView img_heart;
	/**
	 * Current like state, where 1 means liked and anything else means not liked. It is read from
	 * the "isLike" extra and flipped on each icon tap before the server answers.
	 */
	private int isLike;
	private LoadMoreListView listComments;
	private ListView listLikes;
	private LinearLayout llNewComment;
	private TextView tvHeader;
	private ImageView imgCamera;
	private TextView tvSend;
	private List<CommentsListData> arlCommentList;
	private CommentListAdapter commentAdapter;
	private List<LikesListData> arlLikesList;
	private LikesListAdapter likeAdapter;
	private TextView tvLikeCount, tvCommentCount, tvLikeCount1, tvCommentCount1;
	private EditText etNewComment;
	private String postID;
	/**
	 * pageNumber is 1-based and is sent as a string with pageSize. It advances only after a page
	 * arrives with a non-null list, and it is reset to 1 whenever the comments are reloaded from
	 * scratch.
	 */
	private int pageNumber = 1, pageSize = 20;
	/**
	 * Shared by getCommentList and getLikesList: the comment request opens it and whichever
	 * callback ends the chain dismisses it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Holds the decoded photo, not a path. It stays set until a comment is sent successfully, so a
	 * picked photo is attached to the next send.
	 */
	private Bitmap bmImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		
		// getIds must run before the "like" check below, because that check and setAdapter use the
		// views it finds. Any "open" value other than "like" keeps the layout's default of showing
		// comments.
		String open = getIntent().getStringExtra("open");
		getIds();
		if("like".equals(open))
		{
			listComments.setVisibility(View.GONE);
			listLikes.setVisibility(View.VISIBLE);
			llNewComment.setVisibility(View.GONE);
			tvHeader.setText("Likes");
		}
		
		if (getIntent().getStringExtra("PostID") != null)
			postID = getIntent().getStringExtra("PostID");

		arlCommentList = new ArrayList<CommentsListData>();
		arlLikesList = new ArrayList<LikesListData>();

		setAdapter();
		// The first page is requested only when online. When offline, the comment list stays empty
		// until a load-more event retries the request.
		if (CommonUtils.isOnline(this))
			getCommentList();
		else
			Toast.makeText(this,
					getString(R.string.network_connection_error_msg),
					Toast.LENGTH_SHORT).show();

		// LoadMoreListView calls this as more comments are needed. Each call asks for the current
		// pageNumber, and the callback later calls onLoadMoreComplete to end the load.
		listComments.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (CommonUtils.isOnline(CommentActivity.this))
					getCommentList();
				else
					Toast.makeText(
							CommentActivity.this,
							getString(R.string.network_connection_error_msg),
							Toast.LENGTH_SHORT).show();

			}
		});

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		CommonUtils.setScreenTrack("Comment Screen",this);
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * This method is used to set adapter
	 */
	private void setAdapter() {

		commentAdapter = new CommentListAdapter(this, arlCommentList);
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup header = (ViewGroup) inflater.inflate(
				R.layout.comment_list_header, listComments, false);
		listComments.addHeaderView(header);

		listComments.setAdapter(commentAdapter);

		Log.e("", "arlLikesList " + arlLikesList.size());
		likeAdapter = new LikesListAdapter(this, arlLikesList);

		ViewGroup headerLike = (ViewGroup) inflater.inflate(
				R.layout.like_list_header, listLikes, false);
		listLikes.addHeaderView(headerLike);
		listLikes.setAdapter(likeAdapter);

		tvLikeCount = (TextView) findViewById(R.id.tv_likeCount);

		tvCommentCount = (TextView) findViewById(R.id.tv_commentCount);

		tvLikeCount1 = (TextView) findViewById(R.id.tv_likeCount1);

		tvCommentCount1 = (TextView) findViewById(R.id.tv_commentCount1);
		
		ivLikeComment = (ImageView) findViewById(R.id.ivLikeComment);
		
		img_heart = (ImageView) findViewById(R.id.img_heart);
		
		ivLikeComment.setOnClickListener(listener);
		img_heart.setOnClickListener(listener);

		// The extra is a string and is parsed to int. Any value other than 1, such as "0", shows
		// the empty heart.
		if(getIntent().getStringExtra("isLike")!=null){
			isLike=Integer.parseInt(getIntent().getStringExtra("isLike"));
			Log.e("","isLike "+isLike);
			if(isLike==1){
				ivLikeComment.setImageResource(R.drawable.like_filled);
				img_heart.setImageResource(R.drawable.like_filled);
			}else{
				ivLikeComment.setImageResource(R.drawable.like);
				img_heart.setImageResource(R.drawable.like);
			}
		}
		tvLikeCount.setOnClickListener(listener);

		tvCommentCount.setOnClickListener(listener);

		tvLikeCount1.setOnClickListener(listener);

		tvCommentCount1.setOnClickListener(listener);

		imgBack.setOnClickListener(listener);
		imgLogo.setOnClickListener(listener);
		tvSend.setOnClickListener(listener);
	}

	/**
	 * This method is used to initialize views 
	 */
	private void getIds() {

		imgBack = (ImageView) findViewById(R.id.img_back);
		imgLogo = (ImageView) findViewById(R.id.img_logo);
		listComments = (LoadMoreListView) findViewById(R.id.list_comments);
		listLikes = (ListView) findViewById(R.id.list_likes);
		llNewComment = (LinearLayout) findViewById(R.id.ll_newComment);
		tvHeader = (TextView) findViewById(R.id.tv_header);
		imgCamera = (ImageView) findViewById(R.id.img_camera);
		imgCamera.setOnClickListener(listener);
		
		tvSend = (TextView) findViewById(R.id.tv_send);
		tvSend.setOnClickListener(listener);
		
		etNewComment = (EditText) findViewById(R.id.et_newComment);
	}

	/**
	 * This method is used to show dialog for choosing a photo
	 */
	private void showCustomDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.setCanceledOnTouchOutside(true);
		
		mDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.getWindow().getAttributes().dimAmount = 0.75f;
		mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// requestWindowFeature has to come before setContentView on the next lines, or the window
		// rejects the feature request.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow();
		View dialoglayout = inflater.inflate(R.layout.photo_dialog, null);
		mDialog.setContentView(dialoglayout);
		mDialog.show();
		TextView tvCancel = (TextView) mDialog.findViewById(R.id.tv_cancel);

		TextView tvtakePhoto = (TextView) mDialog.findViewById(R.id.tv_takePhoto);

		TextView tvChoosePhoto =(TextView) mDialog.findViewById(R.id.tv_ChoosefromGallery);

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

				default:
					break;
				}
			}
		};

		tvCancel.setOnClickListener(dialogListener);
		tvtakePhoto.setOnClickListener(dialogListener);
		tvChoosePhoto.setOnClickListener(dialogListener);

	}


	public void goToGallery( ) {
		Intent in =new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 2 tells onActivityResult that the result is a gallery pick.
		startActivityForResult(in, 2);
	}
	
	public void goToCamera() {

		Intent takePictureIntent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Request code 1 marks a camera result. With no output file given, the capture intent
		// returns only a small bitmap in the "data" extra.
		startActivityForResult(takePictureIntent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		// A camera result uses the returned thumbnail directly. A gallery result resolves the
		// picked content URI to a file path through the DATA column and decodes a downsampled
		// copy. Cancelled or empty results leave bmImagePath unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null)
		{
			Bundle extras = data.getExtras();
			bmImagePath = (Bitmap) extras.get("data");

		} 
		else if (requestCode == 2 && resultCode == RESULT_OK && data != null)
		{
			Uri selectedImage =  data.getData();

			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);

			cursor.close();
			// If the path cannot be decoded, the exception is caught and dropped, so any earlier
			// photo stays selected.
			try
			{
				bmImagePath = decodeFile(new File(picturePath));
			} 
			catch (Exception e)
			{
				e.getMessage();
			}

		}
	}

	/**
	 * This method is used to decode the image bitmap, halving its size
	 * while both sides stay at least 720 pixels
	 */
	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		try
		{
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the image size, without allocating pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);
			int scale = 1;
			// Doubles scale while halving again would keep both sides at 720 or more. For example,
			// a 3000x2000 image goes to scale 2 because 1500 and 1000 are both at least 720, then
			// stops because 2000/2/2 = 500, so it decodes at 1500x1000. An image with a side under
			// 1440 is decoded at full size.
			while (o.outWidth / scale / 2 >= 720 && o.outHeight / scale / 2 >= 720)
			{
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();

			o2.inSampleSize = scale;

			// The file is opened a second time because the first decodeStream has used up its
			// stream. A missing file returns null.
			b = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
		}
		return b;
	}
	
	/**
	 * This method is used to get the comment list
	 */
	private void getCommentList() {
		// Opens the shared dialog that getLikesList dismisses on success. Only error paths in this
		// callback dismiss it themselves.
		progressDialog = ProgressDialog.show(this, "", "Please wait..");

		JsonObject jsonObjRequest = new JsonObject();
		jsonObjRequest.addProperty("ID", postID);
		jsonObjRequest.addProperty("pageNumber", String.valueOf(pageNumber));
		jsonObjRequest.addProperty("pageSize", String.valueOf(pageSize));

		Log.e("", "json request" + jsonObjRequest.toString());

		Ion.with(CommentActivity.this)
				.load("http://203.0.113.10/trunk/api/commentsList")
				.setJsonObjectBody(jsonObjRequest)
				.as(new TypeToken<ServiceResponse>() {}).setCallback(new FutureCallback<ServiceResponse>() {
		@Override
				public void onCompleted(Exception e, ServiceResponse result) {

					// On 200 with a list, the page is appended and both comment counters show the
					// size of the loaded list, not a server total. The page number then advances
					// and the likes are fetched. A null result or a non-200 code closes the dialog
					// and shows a toast instead.
					if (result != null) {
						if (result.responseCode != null && result.responseCode.equals("200")) {
							if (result.commentsList != null) {

								arlCommentList.addAll(result.commentsList);
								tvCommentCount.setText(String.valueOf(arlCommentList.size()));
								tvCommentCount1.setText(String.valueOf(arlCommentList.size()));
								commentAdapter.notifyDataSetChanged();
								// Advanced only after a page is actually added, so a failed or
								// empty response asks for the same page again on the next
								// load-more.
								pageNumber++;
								listComments.onLoadMoreComplete();
								getLikesList(); // Call to get like list after getting comment list
							} else {
								listComments.onLoadMoreComplete();
								getLikesList(); // The likes still load, and their answer dismisses the dialog
							}
						} else {
							if (progressDialog != null)
								progressDialog.dismiss();
							Toast.makeText(CommentActivity.this,result.responseMessage, Toast.LENGTH_LONG).show();
						}
					} else {
						if (progressDialog != null)
							progressDialog.dismiss();
						Toast.makeText(CommentActivity.this,"Server is not responding, Please try later.",Toast.LENGTH_LONG).show();
					}
				}
			});

	}
	
	/**
	 * This method is used to get list of like
	 */
	private void getLikesList() {

		JsonObject jsonObjRequest = new JsonObject();
		jsonObjRequest.addProperty("ID", postID);
		Log.e("", "json request" + jsonObjRequest.toString());

		Ion.with(CommentActivity.this)
				.load("http://203.0.113.10/trunk/api/newsLikesList")
				.setJsonObjectBody(jsonObjRequest)
				.as(new TypeToken<ServiceResponse>() {})
				.setCallback(new FutureCallback<ServiceResponse>() {
					@Override
					public void onCompleted(Exception e, ServiceResponse result) {
						if (progressDialog != null)
							progressDialog.dismiss();
						if (result != null) {
							if (result.responseCode != null && result.responseCode.equals("200")) {
								if (result.likesList != null) {

									Log.e("","result.likesList "+ result.likesList.size());
									// The list reference is replaced, not filled. The old adapter
									// still points to the old list, so a new adapter is built and
									// set on the ListView for the new data to appear.
									arlLikesList = result.likesList;
									tvLikeCount.setText(String.valueOf(arlLikesList.size()));
									tvLikeCount1.setText(String.valueOf(arlLikesList.size()));

									likeAdapter = new LikesListAdapter(
											CommentActivity.this, arlLikesList);
									listLikes.setAdapter(likeAdapter);
								}
							} else {
								Toast.makeText(CommentActivity.this,
										result.responseMessage, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(CommentActivity.this,
									"Server is not responding, Please try later.",
									Toast.LENGTH_LONG).show();
						}
					}
				});

	}
	
	/**
	 * This method is used to send a comment to the comment API
	 */
	private void sendComment() {

		final ProgressDialog progressDialog = ProgressDialog.show(this, "",
				"Please wait..");

		String base64Image="";
		if(bmImagePath!=null)
			base64Image = CommonUtils.encodeTobase64(bmImagePath);
		
		JsonObject jsonObjRequest = new JsonObject();
		jsonObjRequest.addProperty("ID", postID);
		jsonObjRequest.addProperty("userID", CommonUtils.getPreferences(this, "userid"));
		jsonObjRequest.addProperty("comment", etNewComment.getText().toString().trim());
		jsonObjRequest.addProperty("image",base64Image);

		Log.e("", "json request" + jsonObjRequest.toString());

		Ion.with(CommentActivity.this)
				.load("http://203.0.113.10/trunk/api/commentOnNews")
				.setJsonObjectBody(jsonObjRequest)
				.as(new TypeToken<ServiceResponse>() {})
				.setCallback(new FutureCallback<ServiceResponse>() {
					@Override
					public void onCompleted(Exception e, ServiceResponse result) {
						if (progressDialog != null)
							progressDialog.dismiss();
						if (result != null) {
							// On success the input and photo are cleared and the comments are
							// reloaded from page 1. The cleared list is shown at once through
							// notifyDataSetChanged while the new request runs. A "Position" of -1
							// is sent when the caller gave none.
							if (result.responseCode != null && result.responseCode.equals("200")){
								etNewComment.setText("");
								bmImagePath = null;
								Toast.makeText(CommentActivity.this, result.responseMessage,Toast.LENGTH_LONG).show();
								pageNumber=1;
								if(arlCommentList!=null && arlCommentList.size()>0)
									arlCommentList.clear();
								getCommentList();
								commentAdapter.notifyDataSetChanged();
								EventBus.getDefault().post(new NewCommentAddedEvent(getIntent().getIntExtra("Position", -1)));
							} else {
								Toast.makeText(CommentActivity.this,result.responseMessage, Toast.LENGTH_LONG)
										.show();
							}
						} else {
							Toast.makeText(CommentActivity.this,"Server is not responding, Please try later.",Toast.LENGTH_LONG).show();
						}
					}
				});

	}
	
	/**
	 * This method is used to listen click for the views
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_camera:
			  	showCustomDialog();
				break;
				
			case R.id.tv_send:
				CommonUtils.hideSoftKeyboard(CommentActivity.this);
				// Whitespace-only text counts as empty, so it is accepted only when a photo is
				// set.
				if(bmImagePath!=null || etNewComment.getText().toString().trim().length()>0)
					sendComment();
				else
					Toast.makeText(CommentActivity.this,"Please write a message or select a image.", Toast.LENGTH_SHORT).show();
				break;
				
			case R.id.tv_likeCount:
				listComments.setVisibility(View.GONE);
				listLikes.setVisibility(View.VISIBLE);
				llNewComment.setVisibility(View.GONE);
				tvHeader.setText("Likes");
				break;

			case R.id.tv_commentCount:
				listComments.setVisibility(View.VISIBLE);
				listLikes.setVisibility(View.GONE);
				llNewComment.setVisibility(View.VISIBLE);
				tvHeader.setText("Comments");
				break;

			case R.id.img_heart:
				// The state and both icons change before the request, so the icon shows the new
				// state even if the server later rejects it. The value then stays changed locally.
				if(isLike==1){
					isLike=0;
					ivLikeComment.setImageResource(R.drawable.like);
					img_heart.setImageResource(R.drawable.like);
					getLikeNews("unflag");
				}else{
					isLike=1;
					ivLikeComment.setImageResource(R.drawable.like_filled);
					img_heart.setImageResource(R.drawable.like_filled);
					getLikeNews("flag");
				}
				break;
				
			case R.id.tv_commentCount1:
				listComments.setVisibility(View.VISIBLE);
				listLikes.setVisibility(View.GONE);
				llNewComment.setVisibility(View.VISIBLE);
				tvHeader.setText("Comments");
				break;

			case R.id.tv_likeCount1:
				listComments.setVisibility(View.GONE);
				listLikes.setVisibility(View.VISIBLE);
				llNewComment.setVisibility(View.GONE);
				tvHeader.setText("Likes");
				break;

			case R.id.ivLikeComment:
				if(isLike==1){
					isLike=0;
					ivLikeComment.setImageResource(R.drawable.like);
					img_heart.setImageResource(R.drawable.like);
					getLikeNews("unflag");
				}else{
					isLike=1;
					ivLikeComment.setImageResource(R.drawable.like_filled);
					img_heart.setImageResource(R.drawable.like_filled);
					getLikeNews("flag");
				}
				break;
				
			default:
				// Reached by img_back and img_logo, since they have no case of their own.
				finish();
				break;
			}
		}
	};
	

	/**
	 * This method is used to like or unlike the news
	 */
	private void getLikeNews(final String flag) 
	{	
		final ProgressDialog progressDialog = ProgressDialog.show(this, "","Please wait..");	
		JsonObject jsonObjRequest = new JsonObject();		
		jsonObjRequest.addProperty("newsID",postID);
		jsonObjRequest.addProperty("userID",CommonUtils.getPreferences(this, "userid"));
		jsonObjRequest.addProperty("action", flag);
		Log.e("","json request"+ jsonObjRequest.toString());

		Ion.with(CommentActivity.this)
		.load("http://203.0.113.10/trunk/api/likeNews")
		.setJsonObjectBody(jsonObjRequest)
		.as(new TypeToken<ServiceResponse>(){})
		.setCallback(new FutureCallback<ServiceResponse>()
		{
			@Override
			public void onCompleted(Exception e, ServiceResponse result) 
			{
				if (progressDialog != null)
					progressDialog.dismiss();

				if (result != null)
				{
					if (result.responseCode != null && result.responseCode.equals("200"))
					{
						// This reset has to happen before getCommentList so the reload starts at
						// page 1 with an empty list instead of adding to the old pages.
						pageNumber=1;
						if(arlCommentList!=null && arlCommentList.size()>0)
							arlCommentList.clear();
						getCommentList(); // Call to get comment list
						if(flag.equalsIgnoreCase("unflag"))
							EventBus.getDefault().post(new LikesEvent(false,getIntent().getIntExtra("Position", -1)));
						else
							EventBus.getDefault().post(new LikesEvent(true,getIntent().getIntExtra("Position", -1)));
					}
					else
					{
						Toast.makeText(CommentActivity.this,result.responseMessage, Toast.LENGTH_LONG).show();
					}
				}	
				else
				{
					Toast.makeText(CommentActivity.this,"Server is not responding, Please try later.",Toast.LENGTH_LONG).show();
				}
			}
		});

	}
}
