/*
 * Lets the user pick a way to invite friends; the contacts option reads the address book off the
 * main thread, gathers e-mail addresses and posts them as JSON with the stored user id to a
 * server, showing the reply as a toast. The facebook row opens InviteYourContactsActivity and
 * passes on the "from" extra. The twitter, google and outlook rows only call
 * CommonUtils.showProgressToast. The "from" value is read once in onCreate and decides what skip
 * does. One listener serves every clickable view and switches on the view id.
 */
package com.evvirio.free;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.model.FriendsRequestList;
import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsActivity extends ActionBarActivity {

    LinearLayout llContacts, llFacebook, llTwitter, llGoogle, llOutlook;
    TextView tvSkip;
    ImageView imgBack, imgLogo;
    /**
     * An empty string means the screen was opened without a "from" extra; tv_skip then starts the
     * navigation screen instead of finishing.
     */
    String from = "";
    /**
     * Shared by every click branch that launches a screen, so it only ever holds the most recent
     * intent.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        // Must run before the listeners are attached, because the view fields stay null until
        // getIds fills them.
        getIds();

        if (getIntent().hasExtra("from")) {
            from = getIntent().getStringExtra("from");
        }
        llFacebook.setOnClickListener(listener);
        llContacts.setOnClickListener(listener);
        llTwitter.setOnClickListener(listener);
        llGoogle.setOnClickListener(listener);
        llOutlook.setOnClickListener(listener);
        imgBack.setOnClickListener(listener);
        imgLogo.setOnClickListener(listener);
        tvSkip.setOnClickListener(listener);
    }

    public void getIds() {
        llContacts = (LinearLayout) findViewById(R.id.ll_contacts);
        llFacebook = (LinearLayout) findViewById(R.id.ll_facebook);
        llTwitter = (LinearLayout) findViewById(R.id.ll_twitter);
        llGoogle = (LinearLayout) findViewById(R.id.ll_google);
        llOutlook = (LinearLayout) findViewById(R.id.ll_outlook);
        tvSkip = (TextView) findViewById(R.id.tv_skip);
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgLogo = (ImageView) findViewById(R.id.img_logo);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonUtils.setScreenTrack("Invite Friends Screen", this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Tells the Google Analytics instance that this screen stopped; onStart records the screen
        // through CommonUtils.setScreenTrack.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }

    /**
     * img_back and img_logo have no case of their own, so they fall to default and finish the
     * activity.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();

            switch (id) {
                case R.id.ll_facebook:
                    intent = new Intent(InviteFriendsActivity.this, InviteYourContactsActivity.class);
                    intent.putExtra("from", from);
                    startActivity(intent);
                    break;
                case R.id.ll_contacts:
                    getContacts();
                    break;
                case R.id.ll_twitter:
                    CommonUtils.showProgressToast(getApplicationContext());
                    break;
                case R.id.ll_google:
                    CommonUtils.showProgressToast(getApplicationContext());
                    break;
                case R.id.ll_outlook:
                    CommonUtils.showProgressToast(getApplicationContext());
                    break;
                case R.id.tv_skip:
                    // For example, from="Settings" finishes and returns to the caller, while
                    // from="" starts NavigationScreenActivity and leaves this screen on the back
                    // stack.
                    if (from.equals("")) {
                        intent = new Intent(InviteFriendsActivity.this, NavigationScreenActivity.class);
                        startActivity(intent);
                    } else
                        finish();
                    break;
                default:
                    finish();
                    break;
            }
        }
    };

    private void getContacts() {
        Toast.makeText(this, "Retrieving contacts.. Please wait!", Toast.LENGTH_SHORT).show();
        // This dialog is dismissed in onPostExecute, before any network request starts.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Contacts sync, Please wait...");
        // the address book is read off the main thread, so the dialog shows and the screen keeps answering
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                return fetchContacts();
            }

            @Override
            protected void onPostExecute(List<String> contact_emailIDs) {
                progressDialog.dismiss();
                // An empty list sends no request and shows nothing beyond the earlier toast.
                if (contact_emailIDs.size() > 0) {
                    inviteContacts(contact_emailIDs);
                }
            }
        }.execute();


    }

    // Collects the e-mail addresses of all contacts that have a phone number.
    private List<String> fetchContacts() {
        // Duplicates are kept, so an address shared by two contacts is added twice. Order follows
        // the contact cursor, then each contact's e-mail rows.
        ArrayList<String> backUpList = new ArrayList<String>();

        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
        String _ID = ContactsContract.Contacts._ID;
        String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;

        Uri EmailCONTENT_URI = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        String EmailCONTACT_ID = ContactsContract.CommonDataKinds.Email.CONTACT_ID;
        String DATA = ContactsContract.CommonDataKinds.Email.DATA1;
        String contact_id = "";
        ContentResolver contentResolver = getContentResolver();
        // A null projection returns every column, but only _ID and HAS_PHONE_NUMBER are read.
        Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                contact_id = cursor.getString(cursor.getColumnIndex(_ID));

                // The flag is read as text and parsed. A contact whose value is 0 is skipped
                // entirely, even if it has e-mail rows.
                int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(HAS_PHONE_NUMBER)));

                if (hasPhoneNumber > 0) {
                    // Runs one query per contact that has a phone number. The id is bound through
                    // the "?" argument rather than joined into the selection text.
                    Cursor emailCursor = contentResolver.query(EmailCONTENT_URI, null, EmailCONTACT_ID + " = ?", new String[]{contact_id}, null);

                    while (emailCursor.moveToNext()) {
                        String email = emailCursor.getString(emailCursor.getColumnIndex(DATA));
                        // Null, empty or whitespace-only addresses are dropped; kept addresses are
                        // added without trimming.
                        if (email != null && email.trim().length() > 0) {
                            Log.e("No. Of Contact", "" + email);
                            backUpList.add(email);
                        }
                    }
                    emailCursor.close();
                }

            }
            cursor.close();
            Log.e("No. Of Contact", "" + backUpList.size());
        }
        return backUpList;

    }


    private void inviteContacts(List<String> contact_emailIDs) {

        // This dialog is separate from the sync dialog, which is already dismissed by this point.
        final ProgressDialog progressDialog = ProgressDialog.show(InviteFriendsActivity.this, "", "Please wait..");

        JsonObject json = new JsonObject();
        // The body takes the form {"userID": stored preference, "emailIds": [addresses…]}.
        json.addProperty("userID", CommonUtils.getPreferences(this, "userid"));
        json.add("emailIds", new Gson().toJsonTree(contact_emailIDs));

        Log.e("REQUEST", "request" + json);

        // Ion parses the reply into FriendsRequestList through the Gson TypeToken; the callback
        // gets either the parsed result or an exception.
        Ion.with(InviteFriendsActivity.this)
                .load("http://203.0.113.10/trunk/api/inviteContactsNew")
                .setJsonObjectBody(json)
                .as(new TypeToken<FriendsRequestList>() {
                })
                .setCallback(new FutureCallback<FriendsRequestList>() {
                    @Override
                    public void onCompleted(Exception e, FriendsRequestList result) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        // A null result stands for any failure to get or parse a reply; the
                        // exception e is never inspected.
                        if (result != null) {
                            // Only the exact string "200" counts as success. Both branches toast
                            // responseMessage, and the success branch also logs the result.
                            if (result.responseCode != null && result.responseCode.equals("200")) {
                                Toast.makeText(InviteFriendsActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
                                Log.e("RESULT", "RESULT" + result);
                            } else
                                Toast.makeText(InviteFriendsActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(InviteFriendsActivity.this, "Server is not responding, Please try later_POST.", Toast.LENGTH_LONG).show();
                    }
                });

    }

}
