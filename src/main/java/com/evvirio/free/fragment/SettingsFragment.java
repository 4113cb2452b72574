/*
 * Builds a settings screen with invite, privacy, push-notification and sign-out controls, and
 * sends the push and sign-out choices to a remote API. onCreateView inflates the layout, binds
 * views through getId, restores the push checkbox and a default privacy value from preferences,
 * and then attaches one shared click listener. That listener starts other activities or calls
 * pushNotificationSetting and getLogout. Both of those post a JSON body with Ion, show a progress
 * dialog until the callback runs, and report the outcome with a Toast. A successful logout clears
 * login state and restarts the task at the login screen.
 */
package com.evvirio.free.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.InitialLoginActivity;
import com.evvirio.free.InviteFriendsActivity;
import com.evvirio.free.PrivacySettingsActivity;
import com.evvirio.free.R;
import com.evvirio.free.model.FriendsRequestList;
import com.evvirio.free.model.ServiceResponse;
import com.evvirio.free.utils.CommonUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class SettingsFragment extends Fragment {
    private View rootView;
    private Context context;
    /**
     * Reused by every click branch, so it holds only the most recently built intent.
     */
    private Intent intent;
    private TextView invite, inviteDesc, tvEnable, tvSignout, header;
    private LinearLayout llPrivacy, llPush;
    private CheckBox cbPush;
    private String privacy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is kept so that getLogout's callback can build its restart intent from it.
        context = getActivity();
        rootView = inflater.inflate(R.layout.activity_settings, container, false);
        // The header belongs to the host activity's layout, not to rootView, so it is looked up
        // through the activity and retitled in onResume.
        header = (TextView) getActivity().findViewById(R.id.tv_header);

        // This must run before the checkbox is restored and the listeners are attached, because
        // both use the fields it fills.
        getId(rootView);

        // The box is checked only when the stored "checked" value is "1" in any letter case; every
        // other stored value leaves it unchecked.
        if (CommonUtils.getPreferences(getActivity(), "checked").equalsIgnoreCase("1")) {
            Log.e("checked if", "0");
            cbPush.setChecked(true);
        } else {
            Log.e("checked else", "1");
            cbPush.setChecked(false);
        }
        privacy = CommonUtils.getPreferences(getActivity(), "privacy");
        // When no privacy value is stored, "2" is written back so that later reads of "privacy"
        // see the same default.
        if (privacy.equals("")) {
            privacy = "2";
            CommonUtils.savePreferences(getActivity(), "privacy", privacy);
        }

        // All six views share one listener, which dispatches on the clicked view's id.
        invite.setOnClickListener(listener);
        inviteDesc.setOnClickListener(listener);
        llPrivacy.setOnClickListener(listener);
        llPush.setOnClickListener(listener);
        tvSignout.setOnClickListener(listener);
        cbPush.setOnClickListener(listener);

        return rootView;
    }

    private void getId(View v) {
        tvEnable = (TextView) v.findViewById(R.id.tvEnable);
        invite = (TextView) v.findViewById(R.id.tv_invite_friends);
        inviteDesc = (TextView) v.findViewById(R.id.tv_invite_desc);
        llPrivacy = (LinearLayout) v.findViewById(R.id.ll_privacy);
        llPush = (LinearLayout) v.findViewById(R.id.ll_push);
        cbPush = (CheckBox) v.findViewById(R.id.cb_push);
        tvSignout = (TextView) v.findViewById(R.id.tv_signout);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            switch (i) {
                // Both invite views open InviteFriendsActivity, but only this one adds the "from"
                // extra set to "Settings".
                case R.id.tv_invite_friends:
                    intent = new Intent(getActivity(), InviteFriendsActivity.class);
                    intent.putExtra("from", "Settings");
                    startActivity(intent);
                    break;

                case R.id.tv_invite_desc:
                    intent = new Intent(getActivity(), InviteFriendsActivity.class);
                    startActivity(intent);
                    break;

                case R.id.ll_privacy:
                    intent = new Intent(getActivity(), PrivacySettingsActivity.class);
                    // With CLEAR_TOP, an existing PrivacySettingsActivity in the task is brought
                    // forward and the activities above it are finished, so a second copy is not
                    // stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;

                case R.id.tv_signout:
                    // Sign-out is attempted only while online; otherwise just the network-error
                    // Toast appears.
                    if (CommonUtils.isOnline(getActivity()))
                        getLogout();
                    else
                        Toast.makeText(getActivity(), getString(R.string.network_connection_error_msg), Toast.LENGTH_SHORT).show();
                    break;

                case R.id.cb_push:
                    // A CheckBox toggles itself before its click listener runs, so isChecked here
                    // is the new state. The preference and label change before the request, so
                    // they stay changed even if the server call fails.
                    if (cbPush.isChecked()) {
                        Log.e("inside if", "1");
                        CommonUtils.savePreferences(getActivity(), "checked", "1");
                        tvEnable.setText("Push Notification Enable");
                        tvEnable.setTextColor(getResources().getColor(R.color.black));
                        pushNotificationSetting();
                    } else {
                        Log.e("inside else", "0");
                        CommonUtils.savePreferences(getActivity(), "checked", "0");
                        tvEnable.setText("Push Notification Disable");
                        tvEnable.setTextColor(getResources().getColor(R.color.push_notif_disable_color));
                        if (CommonUtils.isOnline(getActivity()))
                            pushNotificationSetting();
                        else
                            Toast.makeText(getActivity(), getString(R.string.network_connection_error_msg), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

        }
    };

    /**
     * The box is read again when the body is built, so the request matches the current state. For
     * example, a checked box sends userID plus "pushNotification":"1".
     */
    private void pushNotificationSetting() {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Please wait..");

        JsonObject requestJson = new JsonObject();
        requestJson.addProperty("userID", CommonUtils.getPreferences(getActivity(), "userid"));

        if (cbPush.isChecked())
            requestJson.addProperty("pushNotification", "1");
        else
            requestJson.addProperty("pushNotification", "0");

        Log.e("request", "" + requestJson);

        // Ion posts the JSON and uses Gson to map the reply to FriendsRequestList; only
        // responseCode and responseMessage are read.
        Ion.with(getActivity())
                .load("http://203.0.113.10/trunk/api/pushNotificationSetting")
                .setJsonObjectBody(requestJson)
                .as(new TypeToken<FriendsRequestList>() {
                })
                .setCallback(new FutureCallback<FriendsRequestList>() {
                    @Override
                    public void onCompleted(Exception e, FriendsRequestList result) {
                        // The dialog is dismissed before any result is examined, so it closes on
                        // success, on a server error and on a failed request.
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        // A null result covers any request or parse failure. A non-null result
                        // shows its message whether or not the code is "200".
                        if (result != null) {
                            if (result.responseCode != null && result.responseCode.equals("200")) {
                                Toast.makeText(getActivity(), result.responseMessage, Toast.LENGTH_LONG).show();
                                Log.e("RESULT", "RESULT" + result.responseMessage);

                            } else
                                Toast.makeText(getActivity(), result.responseMessage, Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(getActivity(), "Server is not responding, Please try again later.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * The body carries userID, the stored device_id as deviceToken, and a fixed "android"
     * deviceType.
     */
    private void getLogout() {
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Please wait..");

        JsonObject requestJson = new JsonObject();
        requestJson.addProperty("userID", CommonUtils.getPreferences(context, "userid"));
        requestJson.addProperty("deviceToken", CommonUtils.getPreferences(getActivity(), "device_id"));
        requestJson.addProperty("deviceType", "android");

        Log.e("", "json request" + requestJson.toString());

        Ion.with(getActivity())
                .load("http://203.0.113.10/trunk/api/logout")
                .setJsonObjectBody(requestJson)
                .as(new TypeToken<ServiceResponse>() {
                })
                .setCallback(new FutureCallback<ServiceResponse>() {
                    @Override
                    public void onCompleted(Exception e, ServiceResponse result) {
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        if (result != null) {
                            if (result.responseCode != null && result.responseCode.equals("200")) {
                                // Only a "200" response clears loginStatus and notificationCount;
                                // any other code leaves the user signed in and shows the server
                                // message.
                                CommonUtils.saveBooleanPreferences(getActivity(), "loginStatus", false);
                                CommonUtils.savePreferences(getActivity(), "notificationCount", "");
                                // Restart the task with the login screen as its root
                                Intent intent = new Intent(context, InitialLoginActivity.class);
                                ComponentName cn = intent.getComponent();
                                // makeRestartActivityTask adds the new-task and clear-task flags,
                                // so the back stack is discarded and the login activity becomes
                                // the task's root.
                                Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
                                startActivity(mainIntent);

                            } else {
                                Toast.makeText(getActivity(), result.responseMessage, Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(getActivity(), "Server is not responding, Please try later.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        header.setText("Settings");
    }
}
