/*
 * Lets the user pick one member of the current group and hand group ownership to them. onCreate
 * binds the views, then, if online, memberList fetches the members of the group whose id is stored
 * in the "groupid" preference and fills the list through AdminListAdapter. setCount is static and
 * writes to static view fields, so it enables or greys out the OK and tick controls of whichever
 * instance last ran getId. Tapping OK calls transferOwnerShip, which sends the selected user id
 * and group id and, on a "200" reply, returns RESULT_OK and finishes.
 */
package com.evvirio.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.adapter.AdminListAdapter;
import com.evvirio.free.model.FriendsList;
import com.evvirio.free.model.FriendsRequestList;
import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class TransferOwnershipActivity extends Activity {

    /**
     * Starts empty and is replaced by the server's membersList once memberList succeeds.
     */
    List<FriendsList> friends;
    private String status;
    ListView friend_list;
    AdminListAdapter adapter;
    ImageView imgBack, imgLogo;
    /**
     * Static so setCount can reach them without an instance; they are reassigned on every getId,
     * so setCount needs getId to have run first or it dereferences null.
     */
    static TextView tvOk,tvCount;
    static ImageView tick;
    TextView  tvHeader;
    Intent intent;
    /**
     * Static, so it keeps its last value across instances; onCreate neither resets it nor calls
     * setCount, so the controls' first state comes from the layout.
     */
    static int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_transfer_ownership);

        getId();
        friends = new ArrayList<FriendsList>();

        // When offline the list stays empty and adapter stays null.
        if (CommonUtils.isOnline(this)) {
            memberList();
        } else {
            Toast.makeText(this,
                    getString(R.string.network_connection_error_msg),
                    Toast.LENGTH_SHORT).show();
        }

        tvOk.setOnClickListener(listener);
        tick.setOnClickListener(listener);
        imgBack.setOnClickListener(listener);
        imgLogo.setOnClickListener(listener);

    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonUtils.setScreenTrack("Transfer Ownership Screen", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    /**
     * Instance of listener for implementing events.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_ok:
                    // Uses adapter, which exists only after memberList succeeded, so OK is only
                    // meant to be used once the list has loaded.
                    String userid = adapter.getSelectedFriendsId()
                            .toString();
                    Log.e("user id::::::::::", userid);
                    if (CommonUtils.isOnline(TransferOwnershipActivity.this)) {
                        transferOwnerShip();
                    } else {
                        Toast.makeText(TransferOwnershipActivity.this,
                                getString(R.string.server_is_not_responding_please_try_again_later_),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.img_back:
                    finish();
                    break;
                case R.id.img_logo:
                    finish();
                    break;
                // Reached by the tick image, the only other view using this listener; it stores
                // the current count as the result with RESULT_OK but does not finish the activity.
                default:
                    intent = new Intent();
                    intent.putExtra("count", count);
                    Log.d("count", ""+count);
                    setResult(RESULT_OK, intent);
                    break;
            }
        }
    };

    public void getId() {
        friend_list = (ListView) findViewById(R.id.list_admins);
        tick = (ImageView) findViewById(R.id.img_tick);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgLogo = (ImageView) findViewById(R.id.img_logo);
        tvHeader = (TextView) findViewById(R.id.tv_header);
    }

    /**
     * Any count above zero enables OK and tick with orange text and a yellow icon; zero or below
     * greys both out and disables them. For example, setCount(1) enables them and a later
     * setCount(0) disables them again.
     */
    public static void setCount(int i) {
        count = i;
        if(count>0) {
            tvOk.setTextColor(Color.parseColor("#F57300"));
            tick.setImageResource(R.drawable.select_yellow);
            tvOk.setEnabled(true);
            tick.setEnabled(true);
        } else {
            tvOk.setTextColor(Color.parseColor("#777777"));
            tick.setImageResource(R.drawable.select_gray);
            tvOk.setEnabled(false);
            tick.setEnabled(false);
        }
    }

    /**
     * Shows a blocking progress dialog, POSTs the stored group id and parses the reply into a
     * FriendsRequestList; the callback dismisses the dialog before looking at the result.
     */
    private void memberList() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                "Please wait..");

        JsonObject requestJson = new JsonObject();
        requestJson.addProperty("groupID", CommonUtils.getPreferences(this, "groupid"));

        Log.e("REQUEST", "request" + requestJson);

        Ion.with(TransferOwnershipActivity.this)
                .load("http://203.0.113.10/trunk/api/groupMembers")
                .setJsonObjectBody(requestJson)
                .as(new TypeToken<FriendsRequestList>() {
                })
                .setCallback(new FutureCallback<FriendsRequestList>() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onCompleted(Exception e,
                            FriendsRequestList result) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (result != null) {
                            if (result.responseCode != null
                                    && result.responseCode.equals("200")) {
                                // A fresh adapter is built on every success, which also drops any
                                // selection held by the previous adapter.
                                friends = result.membersList;


                                for (int i=0;i<result.membersList.size();i++){

                                    Log.e("", "result.membersList "+result.membersList.get(i).userID);

                                }
                                adapter = new AdminListAdapter(
                                        TransferOwnershipActivity.this, friends);
                                friend_list.setAdapter(adapter);

                            } else {
                                Toast.makeText(TransferOwnershipActivity.this,
                                        result.responseMessage,
                                        Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(
                                    TransferOwnershipActivity.this,
                                    "Server is not responding, Please try again later.",
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                });

    }

    /**
     * Sends the selected member and the group id to the transfer endpoint; on "200" it sets
     * RESULT_OK with an empty intent, shows the message and finishes, and otherwise stays open
     * with the message shown.
     */
    private void transferOwnerShip() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                "Please wait..");

        JsonObject requestJson = new JsonObject();
        // Without an adapter the request carries only groupID, with no userID property.
        if(adapter != null) {
            if(adapter.getSelectedFriendsId().toString() != null) {
                requestJson.addProperty("userID", adapter
                    .getSelectedFriendsId().toString());
            }
        }
        requestJson.addProperty("groupID", CommonUtils.getPreferences(this, "groupid"));

        Log.e("REQUEST", "request" + requestJson);

        Ion.with(TransferOwnershipActivity.this)
                .load("http://203.0.113.10/trunk/api/transferOwnership")
                .setJsonObjectBody(requestJson)
                .as(new TypeToken<FriendsRequestList>() {
                })
                .setCallback(new FutureCallback<FriendsRequestList>() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onCompleted(Exception e,
                            FriendsRequestList result) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (result != null) {
                            if (result.responseCode != null
                                    && result.responseCode.equals("200")) {
                                Intent intent = new Intent();
                               // setResult has to precede finish for the caller to receive
                               // RESULT_OK; this result carries no "count" extra, unlike the tick
                               // branch.
                               setResult(RESULT_OK, intent);
                                Toast.makeText(TransferOwnershipActivity.this,
                                        result.responseMessage,
                                        Toast.LENGTH_LONG).show();
                                finish();
                                Log.e("RESULT", "RESULT" + result.responseMessage);

                            } else {
                                Toast.makeText(TransferOwnershipActivity.this,
                                        result.responseMessage,
                                        Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(
                                    TransferOwnershipActivity.this,
                                    "Server is not responding, Please try again later.",
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                });

    }
}
