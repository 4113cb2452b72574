/*
 * Shows a message thread between the signed-in user and one rider on a ride, and lets the user
 * send a text message with an optional photo. onCreate reads the ride id, rider id and rider name
 * from the intent, then loads the thread one page at a time from a JSON endpoint as the list asks
 * for more. A photo comes either from the camera, which writes to fileUri and then goes through a
 * crop screen, or from the gallery; both routes end by storing a file path in imagePath, which
 * sendMessage encodes into its request. Push events delivered through EventBus fetch a single new
 * message. Every network callback appends to the shared messageLists, refreshes the adapter and
 * scrolls to the last row.
 */
package com.evvirio.free;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.adapter.MessageRidersAdapter;
import com.evvirio.free.model.LoadMoreListView;
import com.evvirio.free.model.MessageList;
import com.evvirio.free.model.MessageListResponse;
import com.evvirio.free.model.NotificationMessageID;
import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One onClick handles the back, camera and send taps, choosing the branch by view id; getIds
 * registers this activity as the listener on those three views.
 */
public class MessageRidersActivity extends Activity implements View.OnClickListener {
    private LinearLayout llBack;
    private TextView tvHeader;
    private LoadMoreListView lvMessageDetail;
    private ImageView imgCamera;
    private EditText etNewComment;
    private TextView tvSend;

    /**
     * rideId and riderId come from intent extras and are sent with every list and send request.
     */
    private String rideId;
    private String riderId;
    /**
     * Empty until a photo is picked or cropped, and set to null after a successful send;
     * sendMessage treats both null and empty as no image.
     */
    private String imagePath = "";
    // camera
    private static final String IMAGE_DIRECTORY_NAME = "WeekendWarrior";
    /**
     * The only type getOutputMediaFile accepts; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * The file the camera app writes to, which startCropImage reads afterwards; it is saved in the
     * instance state because the activity can be recreated while the camera app is in front.
     */
    private Uri fileUri;
    /**
     * The next page to request, starting at 0; after each response it becomes the server's page
     * number plus one, so a reply of page 0 with maxPageNumber 2 sets it to 1, and load-more keeps
     * fetching while 2 > 1.
     */
    private int pageNumber = 0;
    private int pageSize = 30;
    /**
     * The one list the adapter shows; history pages, sent messages and received messages are all
     * appended to its end.
     */
    private ArrayList<MessageList> messageLists = new ArrayList<>();
    /**
     * Stays 0 until the first response arrives, so load-more requests nothing before then.
     */
    private int maxPageNumber = 0;
    private MessageRidersAdapter adapter;
    private String riderName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_riders);
        // Restores the camera target so a capture result that arrives after recreation can still
        // be cropped.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("file_uri");
        }

        // getIds must run first because it assigns tvHeader and the other views used below.
        getIds();
        Intent intent = getIntent();
        rideId = intent.getStringExtra("rideID");
        riderId = intent.getStringExtra("riderID");
        riderName = intent.getStringExtra("riderName");
        tvHeader.setText(riderName);
        // When offline only a toast is shown and the list stays empty until load-more is triggered
        // with a connection.
        if (CommonUtils.isOnline(MessageRidersActivity.this)) {
            getMessageList(rideId, CommonUtils.getPreferences(MessageRidersActivity.this, "userid"), riderId);
        } else {
            Toast.makeText(MessageRidersActivity.this, getString(R.string.network_connection_error_msg), Toast.LENGTH_SHORT).show();
        }
        // The request above completes asynchronously, so the adapter is set before its callback
        // appends messages and calls onRefesh.
        adapter = new MessageRidersAdapter(MessageRidersActivity.this, messageLists);
        lvMessageDetail.setAdapter(adapter);
        lvMessageDetail.setSelection(messageLists.size()-1);
        lvMessageDetail.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {
                // Fetches only when online and the server reported more pages; otherwise
                // onLoadMoreComplete is still called to end the list's loading state.
                if (CommonUtils.isOnline(MessageRidersActivity.this) && maxPageNumber > pageNumber) {
                    getMessageList(rideId, CommonUtils.getPreferences(MessageRidersActivity.this, "userid"), riderId);
                } else {
                    lvMessageDetail.onLoadMoreComplete();
                }
            }
        });

        // Registration lets onEventMainThread receive notification events; any exception is
        // printed and the screen carries on without them.
        try{
            EventBus.getDefault().register(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getIds() {
        llBack = (LinearLayout) findViewById(R.id.llBack);
        lvMessageDetail = (LoadMoreListView) findViewById(R.id.lvMessageDetail);
        imgCamera = (ImageView) findViewById(R.id.img_camera);
        etNewComment = (EditText) findViewById(R.id.et_newComment);
        tvSend = (TextView) findViewById(R.id.tv_send);
        tvHeader = (TextView) findViewById(R.id.tv_header);

        llBack.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        imgCamera.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts screen tracking; onStop reports the stop to Google Analytics.
        CommonUtils.setScreenTrack("Message Riders Screen", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written even when null, which simply restores null in onCreate.
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onDestroy() {
        try {
            // Pairs with the register call in onCreate so events stop reaching this activity once
            // it is gone.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack: {
                finish();
                break;
            }
            case R.id.img_camera: {
                showPhotoDialog();
                break;
            }
            // A send needs a connection and non-blank text after trimming; a photo on its own is
            // not sent.
            case R.id.tv_send: {
                if (CommonUtils.isOnline(MessageRidersActivity.this)) {
                    String message = etNewComment.getText().toString().trim();
                    if (message.length() > 0) {
                        sendMessage(rideId, CommonUtils.getPreferences(MessageRidersActivity.this, "userid"), riderId, message, imagePath);
                    } else {
                        Toast.makeText(MessageRidersActivity.this, "Please enter text message.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MessageRidersActivity.this, getString(R.string.network_connection_error_msg), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    private void showPhotoDialog() {
        final LayoutInflater inflater = LayoutInflater.from(MessageRidersActivity.this);

        // A translucent, title-less dialog centred on screen with the content behind dimmed to
        // 0.75.
        final Dialog mDialog = new Dialog(MessageRidersActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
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

        TextView tvCancel = (TextView) mDialog.findViewById(R.id.tv_cancel);
        TextView tvtakePhoto = (TextView) mDialog.findViewById(R.id.tv_takePhoto);
        TextView tvChoosePhoto = (TextView) mDialog.findViewById(R.id.tv_ChoosefromGallery);
        // One listener serves all three options; each closes the dialog before starting any other
        // screen.
        View.OnClickListener dialogListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_cancel: {
                        mDialog.dismiss();

                        break;
                    }
                    case R.id.tv_takePhoto: {
                        mDialog.dismiss();
                        goToCamera();
                        break;

                    }

                    case R.id.tv_ChoosefromGallery: {
                        mDialog.dismiss();
                        goToGallery();
                        break;
                    }

                }

            }
        };

        tvCancel.setOnClickListener(dialogListener);
        tvtakePhoto.setOnClickListener(dialogListener);
        tvChoosePhoto.setOnClickListener(dialogListener);
    }

    public void goToGallery() {
        // Request code 5 is handled in onActivityResult, which turns the picked content URI into a
        // file path.
        Intent in = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(in, 5);
    }

    public void goToCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // fileUri must be set before launching so the result handler can crop that file; it is
        // null when the picture directory cannot be created, and then nothing is launched.
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        if (fileUri == null) {
            Toast.makeText(MessageRidersActivity.this, "Image Error", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, 2);
    }

    public Uri getOutputMediaFileUri(int type) {
        File mediaFile = getOutputMediaFile(type);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * Builds a path such as Pictures/WeekendWarrior/IMG_20240101_093015.jpg under public external
     * storage without creating the file; the camera app writes it. Two captures within the same
     * second get the same name.
     */
    private static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // A failed mkdirs returns null, which goToCamera reports as an image error.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 2 is the camera capture, which leads to the crop screen; 4 is the crop
        // result carrying the final path; 5 is a gallery pick used without cropping.
        switch (requestCode) {
            case 2: {
                if (resultCode == RESULT_OK) {
                    startCropImage();
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(MessageRidersActivity.this, "User cancelled image capture", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MessageRidersActivity.this, "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case 4: {
                if (resultCode == RESULT_OK) {
                    // The crop screen returns the saved file's path in the "image-path" extra.
                    imagePath = data.getStringExtra("image-path");
                    Log.e("","imagePath "+imagePath);
                }
                break;
            }

            case 5: {
                if (resultCode == RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();
                    // The gallery returns a content URI, so its file path is read from the DATA
                    // column; a missing row or column leaves the path empty, which is treated as
                    // no image.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor == null) {
                        // A null cursor leaves any earlier imagePath unchanged.
                        break;
                    }
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : "";
                    cursor.close();

                    this.imagePath = picturePath;
                    Log.e("","imagePath "+imagePath);
                }
                break;
            }
        }
    }

    /**
     * Opens the crop screen on the captured file, scaled to a 400 by 400 square with a 1:1 aspect;
     * its result returns under request code 4. Any exception is printed and no crop starts.
     */
    private void startCropImage() {
        try {
            if (fileUri.getPath() != null) {
                Intent intent = new Intent(MessageRidersActivity.this, CropImage.class);
                if (fileUri.getPath() != null) {
                    intent.putExtra(CropImage.IMAGE_PATH, fileUri.getPath());
                }
                intent.putExtra(CropImage.SCALE, true);

                intent.putExtra(CropImage.OUTPUT_X, 400);
                intent.putExtra(CropImage.OUTPUT_Y, 400);
                intent.putExtra(CropImage.ASPECT_X, 1);
                intent.putExtra(CropImage.ASPECT_Y, 1);

                startActivityForResult(intent, 4);
            } else {
                Toast.makeText(MessageRidersActivity.this, "Image Error", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getMessageList(String rideId, String userid, String riderID) {
        // The progress dialog stays up until the callback dismisses it, which blocks taps while
        // the page loads.
        final ProgressDialog progressDialog = ProgressDialog.show(MessageRidersActivity.this, "", "Please wait..");
        JsonObject requestJson = new JsonObject();
        requestJson.addProperty("rideID", rideId);
        requestJson.addProperty("userID", userid);
        requestJson.addProperty("riderID", riderID);
        // The page number and page size are sent as strings rather than numbers.
        requestJson.addProperty("pageNumber", String.valueOf(pageNumber));
        requestJson.addProperty("pageSize", String.valueOf(pageSize));
        Log.e("", "json request" + requestJson.toString());

        Ion.with(MessageRidersActivity.this).load("http://203.0.113.10/trunk/api/messageList").setJsonObjectBody(requestJson).as(new TypeToken<MessageListResponse>() {
        }).setCallback(new FutureCallback<MessageListResponse>() {
            @Override
            public void onCompleted(Exception e, MessageListResponse result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    e.printStackTrace();
                } catch (Exception epx) {

                }
                if (result != null) {
                    if (result.responseCode == 200) {
                        // Pagination values arrive as strings and are parsed; a non-numeric value
                        // throws inside the callback.
                        pageNumber = Integer.parseInt(result.pagination.pageNumber);
                        maxPageNumber = Integer.parseInt(result.pagination.maxPageNumber);
                        pageNumber = pageNumber + 1;
                        // Each page is appended after the rows already shown, and the list then
                        // scrolls to the last row.
                        messageLists.addAll(result.messageList);
                        adapter.onRefesh(messageLists);
                        lvMessageDetail.setSelection(messageLists.size()-1);
                        lvMessageDetail.onLoadMoreComplete();
                        // Also clears the input box after each page loads.
                        etNewComment.setText("");
                    } else {
                        // A non-200 code or a null result shows an alert built by showAlertfinish
                        // with the server message or the generic server error.
                        CommonUtils.showAlertfinish("", result.responseMessage, MessageRidersActivity.this);
                    }
                } else {
                    CommonUtils.showAlertfinish("", getString(R.string.error_server), MessageRidersActivity.this);
                }
            }
        });
    }

    /**
     * The request carries the ids, the text and either the encoded image from
     * CommonUtils.getEncodedImageString or an empty string.
     */
    private void sendMessage(String rideId, String userid, String riderID, String message, String image) {
        final ProgressDialog progressDialog = ProgressDialog.show(MessageRidersActivity.this, "", "Please wait..");
        JsonObject requestJson = new JsonObject();
        requestJson.addProperty("rideID", rideId);
        requestJson.addProperty("userID", userid);
        requestJson.addProperty("riderID", riderID);
        requestJson.addProperty("message", message);
        if (imagePath != null && imagePath.length() > 0) {
            requestJson.addProperty("image", CommonUtils.getEncodedImageString(image));
        }else {
            requestJson.addProperty("image", "");
        }
        Log.e("", "json request" + requestJson.toString());

        Ion.with(MessageRidersActivity.this).load("http://203.0.113.10/trunk/api/messageRiders").setJsonObjectBody(requestJson).as(new TypeToken<MessageListResponse>() {
        }).setCallback(new FutureCallback<MessageListResponse>() {
            @Override
            public void onCompleted(Exception e, MessageListResponse result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    e.printStackTrace();
                } catch (Exception epx) {

                }
                if (result != null) {
                    if (result.responseCode == 200) {
                        try {
                            // The reply's first message is the one just sent; it is appended, the
                            // photo is cleared so the next message goes without it, and the input
                            // is emptied. An empty or missing list throws, is printed, and leaves
                            // the input as typed.
                            MessageList messageList = result.messageList.get(0);
                            messageLists.add(messageList);
                            adapter.onRefesh(messageLists);
                            imagePath = null;
                            etNewComment.setText("");
                            lvMessageDetail.setSelection(messageLists.size() - 1);
                        } catch (Exception ep) {
                            ep.printStackTrace();
                        }
                    } else {
                        // Send failures only toast, so the typed text and chosen photo stay for
                        // another try.
                        Toast.makeText(MessageRidersActivity.this, result.responseMessage, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MessageRidersActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches one message by id for a push event; unlike the other requests it shows no progress
     * dialog, so the user can keep typing.
     */
    private void receiveMessage(String messageId) {
        JsonObject requestJson = new JsonObject();
        requestJson.addProperty("messageID", messageId);
        Log.e("", "json request" + requestJson.toString());

        Ion.with(MessageRidersActivity.this).load("http://203.0.113.10/trunk/api/messageDetail").setJsonObjectBody(requestJson).as(new TypeToken<MessageListResponse>() {
        }).setCallback(new FutureCallback<MessageListResponse>() {
            @Override
            public void onCompleted(Exception e, MessageListResponse result) {

                try {
                    e.printStackTrace();
                } catch (Exception epx) {

                }
                if (result != null) {
                    if (result.responseCode == 200) {
                        try {
                            MessageList messageList = result.messageList.get(0);
                            // The fetched message goes to the end of the list, after any messages
                            // loaded or sent earlier.
                            messageLists.add(messageList);
                            adapter.onRefesh(messageLists);
                            lvMessageDetail.setSelection(messageLists.size() - 1);
                        } catch (Exception ep) {
                            ep.printStackTrace();
                        }
                    } else {
                        Toast.makeText(MessageRidersActivity.this, result.responseMessage, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MessageRidersActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * EventBus calls this on the main thread for each posted NotificationMessageID while the
     * activity is registered, so the UI updates in the callback run on the UI thread.
     */
    public void onEventMainThread(NotificationMessageID event) {
        if (event != null) {
            // Offline events are not queued; the message appears only after the thread is loaded
            // again.
            if (CommonUtils.isOnline(MessageRidersActivity.this)) {
                receiveMessage(event.messageId);
            } else {
                Toast.makeText(MessageRidersActivity.this, getString(R.string.network_connection_error_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
