/*
 * Shows a paged list of suggested friends from the app's server, and an invite panel that takes
 * addresses from the phone's contacts or friends from Facebook. onCreateView inflates the layout,
 * looks up the views, requests the first page and wires the click, load-more and touch listeners.
 * Each server reply updates pageNumber and maxpage, and the load-more listener compares the two to
 * decide whether to fetch again. The contacts path reads email addresses on a background AsyncTask
 * and posts them to the invite endpoint. The Facebook path opens a session whose status callback
 * loads the profile, asks for the friends list and shows a requests dialog; onActivityResult must
 * pass login results to the active session for that callback to run.
 */
package com.evvirio.free.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.OtherUserProfileActivity;
import com.evvirio.free.R;
import com.evvirio.free.adapter.UserFriendListAdapter;
import com.evvirio.free.model.FriendsList;
import com.evvirio.free.model.FriendsRequestList;
import com.evvirio.free.model.LoadMoreListView;
import com.evvirio.free.model.UserFB;
import com.evvirio.free.utils.CommonUtils;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SuggestedFriendsFragment extends Fragment {

    private View rootView;
    private Context context;
    private TextView tvSendInvitations;
    private LinearLayout llInviteFriends, llSuggestedFriends, llContacts, llFacebook, llTwitter, llGoogle, llOutlook;
    /**
     * Whether the invite panel is expanded; it flips on every tap of the send-invitations text.
     */
    private boolean state = false;
    /**
     * Holds the items of every page loaded so far, in order, and is the list handed to the
     * adapter; the item click listener indexes it by list position.
     */
    private List<FriendsList> rowItems;
    private UserFriendListAdapter adapter;
    private LoadMoreListView listSuggestedFriends;
    private Session session;
    /**
     * Facebook friend IDs joined by commas, rebuilt from scratch each time the friends request
     * completes.
     */
    private String all_friends;
    /**
     * One callback instance is shared by every session open call, so each login path reaches the
     * same profile and friends logic.
     */
    private SessionStatusCallback statusCallback = new SessionStatusCallback();
    /**
     * Request code given to the Facebook login activity; its result comes back through
     * onActivityResult.
     */
    private static final int AUTH_ACTIVITY_CODE = 100;
    private UserFB userFB;
    private Intent intent;
    private String firstName;
    private String lastName;
    private String emailID;
    private String appId;
    /**
     * Next page to request, sent to the server as a string; after each reply it is set to the
     * server's page plus one.
     */
    private int pageNumber = 0;
    /**
     * Last page number reported by the server. For example, if the first reply gives page "0" of
     * max "3", pageNumber becomes 1; load-more then fetches pages 1 and 2, and after the reply for
     * page 2 pageNumber is 3, so 3 > 3 fails and no further request is sent.
     */
    private int maxpage = 0;
    private int pageSize = 20;
    private ProgressDialog mDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView has to exist before getIds runs, because every lookup goes through it.
        rootView = inflater.inflate(R.layout.fragment_suggested_friends, container, false);
        // Views must be bound here, before any listener below is attached to them.
        getIds();
        context = getActivity();
        rowItems = new ArrayList<FriendsList>();


        // The first page is fetched only when a network is available; otherwise a toast is shown
        // and the list stays empty until load-more is triggered.
        if (CommonUtils.isOnline(getActivity()))
        {
            if ("userid" != null)
            {
                suggestedFriendsList();
            }

        } else
        {
            Toast.makeText(getActivity(), getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
        }

        listSuggestedFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.e("","friendID "+rowItems.get(position).userID);
                intent = new Intent(getActivity(),OtherUserProfileActivity.class);
                // Opens the profile screen for the tapped row, passing that row's userID under the
                // key "userID".
                intent.putExtra("userID",rowItems.get(position).userID);
                startActivity(intent);
            }
        });

        // All of these views share one listener, which picks its action from the view ID.
        tvSendInvitations.setOnClickListener(listener);
        llContacts.setOnClickListener(listener);
        llFacebook.setOnClickListener(listener);
        llTwitter.setOnClickListener(listener);
        llGoogle.setOnClickListener(listener);
        llOutlook.setOnClickListener(listener);

        // On reaching the list end, another page is requested only while pages remain and the
        // device is online.
        listSuggestedFriends.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            public void onLoadMore() {
                if (maxpage > pageNumber) {
                    if (CommonUtils.isOnline(getActivity())) {
                        if ("userid" != null) {
                            suggestedFriendsList();

                        }

                    } else {
                        Toast.makeText(getActivity(), getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // With no pages left, the list is told loading is done so its load-more state
                    // is reset without a request.
                    listSuggestedFriends.onLoadMoreComplete();
                }
            }
        });
        // Stops the parent view from taking over the touch so the list can scroll inside it;
        // returning false leaves the event to the list itself.
        listSuggestedFriends.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        return rootView;
    }
    /**
     * Each cast has to match the view type declared in the layout, or it fails at runtime.
     */
    private void getIds(){
        tvSendInvitations = (TextView)rootView.findViewById(R.id.tv_sendInvitition);
        llInviteFriends = (LinearLayout) rootView.findViewById(R.id.ll_inviteFriends);
        llSuggestedFriends = (LinearLayout)rootView.findViewById(R.id.ll_suggestedFriends);
        listSuggestedFriends = (LoadMoreListView)rootView.findViewById(R.id.list_suggestedFriends);
        llContacts = (LinearLayout)rootView.findViewById(R.id.ll_contacts);
        llFacebook = (LinearLayout)rootView.findViewById(R.id.ll_facebook);
        llTwitter = (LinearLayout)rootView.findViewById(R.id.ll_twitter);
        llGoogle = (LinearLayout)rootView.findViewById(R.id.ll_google);
        llOutlook = (LinearLayout)rootView.findViewById(R.id.ll_outlook);
    }


    /*
   *  Suggested friends list Webservice.
   */
    private void suggestedFriendsList() {

        // The dialog stays up for the whole request and is dismissed in the callback whatever the
        // outcome.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Please wait..");
        JsonObject requestJson = new JsonObject();
        // The user ID is read from preferences under the key "userid"; the page fields are sent as
        // strings, not numbers.
        requestJson.addProperty("userID", CommonUtils.getPreferences(getActivity(), "userid"));
        requestJson.addProperty("pageNumber", String.valueOf(pageNumber));
        requestJson.addProperty("pageSize", String.valueOf(pageSize));
        Log.e("REQUEST", "request" + requestJson);
        // Ion posts the JSON body and parses the reply into a FriendsRequestList; the callback
        // then updates views and the shared page fields.
        Ion.with(getActivity()).load("http://203.0.113.10/trunk/api/suggestedFriends")
                .setJsonObjectBody(requestJson)
                .as(new TypeToken<FriendsRequestList>() {

                })
                .setCallback(new FutureCallback<FriendsRequestList>() {
                    @Override
                    public void onCompleted(Exception e, FriendsRequestList result) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // A null result covers both a failed request and a reply that could not be
                        // parsed; the exception itself is not inspected.
                        if (result != null) {
                            // responseCode is compared as the string "200", not as an integer.
                            if ((result.responseCode != null) && (result.responseCode.equals("200"))) {

                                try {
                                    // A page number that cannot be parsed is treated as 0.
                                    pageNumber = Integer.parseInt(result.pagination.pageNumber);

                                } catch (NumberFormatException e1) {
                                    pageNumber = 0;
                                    e1.printStackTrace();
                                }
                                try {
                                    // A max page that cannot be parsed becomes 0, which stops
                                    // further load-more requests.
                                    maxpage = Integer.parseInt(result.pagination.maxPageNumber);

                                } catch (NumberFormatException e1) {
                                    maxpage = 0;
                                    e1.printStackTrace();
                                }


                                // Turns the page just received into the page to ask for next.
                                pageNumber = pageNumber + 1;
                                if (pageNumber == 0) {
                                    rowItems.clear();
                                    rowItems = result.friendsList;
                                } else if (result.friendsList != null) {

                                    // New results are appended, so earlier pages stay in place; a
                                    // null friendsList adds nothing.
                                    rowItems.addAll(result.friendsList);
                                }
                                // A new adapter is built over the whole accumulated list after
                                // each page; when the list is empty no adapter is set and the view
                                // keeps what it had.
                                if (rowItems != null && rowItems.size() >= 1) {
                                    adapter = new UserFriendListAdapter(getActivity(), rowItems);
                                    listSuggestedFriends.setAdapter(adapter);
                                }
                                // Reached only on a 200 reply; it lets the next scroll to the end
                                // trigger load-more again.
                                listSuggestedFriends.onLoadMoreComplete();
                            } else {
                                // On a non-200 code the server's own message is shown.
                                Toast.makeText(getActivity(), result.responseMessage, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Server is not responding, Please try later_POST.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    /*
    *  Invite Contacts Webservice.
    */
    private void inviteContacts(List<String> contacts) {

        // The dialog covers the invite request and is dismissed in the callback.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Please wait..");
        JsonObject requestJson = new JsonObject();
        requestJson.addProperty("userID", CommonUtils.getPreferences(getActivity(), "userid"));
        // The address list is serialised as a JSON array, so a list of two strings is sent as an
        // array of two strings under "emailIds".
        JsonElement je = new Gson().toJsonTree(contacts);
        requestJson.add("emailIds", je);
        Log.e("REQUEST", "request" + requestJson);
        Ion.with(getActivity()).load("http://203.0.113.10/trunk/api/inviteContactsNew")
                .setJsonObjectBody(requestJson)
                .as(new TypeToken<FriendsRequestList>() {

                })
                .setCallback(new FutureCallback<FriendsRequestList>() {
                    @Override
                    public void onCompleted(Exception e, FriendsRequestList result) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (result != null) {
                            // Both branches show the server's responseMessage; only the 200 branch
                            // also logs the parsed result.
                            if ((result.responseCode != null) && (result.responseCode.equals("200"))) {

                                Toast.makeText(getActivity(), result.responseMessage, Toast.LENGTH_LONG).show();
                                Log.e("RESULT", "RESULT" + result);
                            } else {
                                Toast.makeText(getActivity(), result.responseMessage, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Server is not responding, Please try later_POST.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view ID; IDs with no case here fall to default and do nothing.
            int id = v.getId();
            switch (id) {
                case R.id.ll_contacts:
                    getContacts();
                    break;
                case R.id.ll_facebook:
                    getEmailOfFacebookFriend();
                    break;
                case R.id.ll_google:
                    getEmailOfGoogleFriend();
                    break;
                case R.id.ll_outlook:
                    getEmailOfOutlookFriend();
                    break;
                case R.id.tv_sendInvitition:
                    // When collapsed, the invite panel is shown and the right-hand drawable
                    // becomes arr_down; when expanded, the panel is hidden and arr is used. The
                    // send icon stays on the left in both states.
                    if(!state) {
                        llSuggestedFriends.setVisibility(View.VISIBLE);
                        llInviteFriends.setVisibility(View.VISIBLE);
                        state = true;
                        Drawable myDrawable = getResources().getDrawable(R.drawable.arr_down);
                        Drawable myDrawable1 = getResources().getDrawable(R.drawable.send);
                        tvSendInvitations.setCompoundDrawablesWithIntrinsicBounds(myDrawable1,null,myDrawable, null);
                    }
                    else{
                        // The suggested list stays visible in both states; only the invite panel
                        // toggles.
                        llSuggestedFriends.setVisibility(View.VISIBLE);
                        llInviteFriends.setVisibility(View.GONE);
                        state = false;
                        Drawable myDrawable = getResources().getDrawable(R.drawable.arr);
                        Drawable myDrawable1 = getResources().getDrawable(R.drawable.send);
                        tvSendInvitations.setCompoundDrawablesWithIntrinsicBounds(myDrawable1,null,myDrawable, null);
                    }
                default:
                    break;
            }
        }
    };
    /**
     * Getting emails of all contacts of mobile
     */
    private void getContacts(){
        //Getting all emails from Mobile contact
        Toast.makeText(getActivity(), "Retrieving contacts.. Please wait!", Toast.LENGTH_SHORT).show();
        // Shown before the background task starts and dismissed in onPostExecute once the address
        // list is ready.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Contacts sync, Please wait...");
        // the address book is read off the main thread, so the dialog shows and the screen keeps answering
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                // Runs on a worker thread and calls getActivity() through fetchContacts, so the
                // fragment has to stay attached until it finishes.
                return fetchContacts();
            }

            @Override
            protected void onPostExecute(List<String> contacts) {
                // The dialog is closed first, then invites are sent only when at least one address
                // was found; an empty list ends the flow silently.
                progressDialog.dismiss();
                if(contacts.size() > 0){
                  inviteContacts(contacts);
                }
            }
        }.execute();
    }
    /**
     * Logs in with Facebook to load the user's friends
     */
    private void getEmailOfFacebookFriend(){
        // Login is started only when online; otherwise an alert titled with the app name is shown.
        if (CommonUtils.isOnline(getActivity())) {
            loginWithFBSdk();
        } else {
            CommonUtils.showAlertTitle(context.getResources().getString(R.string.app_name), "Network not responding.", context);
        }
    }
    private void getEmailOfTwitterFriend(){
    }
    private void getEmailOfGoogleFriend(){
    }
    private void getEmailOfOutlookFriend(){
    }

    /**
     * Reads every contact, then queries the email rows of each contact that has a phone number.
     * Contacts with an email but no phone number are skipped. Duplicate addresses are kept.
     */
    private List<String> fetchContacts() {

        // Get all email addresses from contact list
        ArrayList<String> backUpList = new ArrayList<String>();

        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
        String _ID = ContactsContract.Contacts._ID;
        String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;

        Uri EmailCONTENT_URI = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        String EmailCONTACT_ID = ContactsContract.CommonDataKinds.Email.CONTACT_ID;
        String DATA = ContactsContract.CommonDataKinds.Email.DATA1;

        ContentResolver contentResolver = getActivity().getContentResolver();
        Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null, null);
        // Loop for every contact in the phone
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String contact_id = cursor.getString(cursor.getColumnIndex(_ID));
                // HAS_PHONE_NUMBER is read as a string and parsed; a value of 0 skips the contact.
                int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(HAS_PHONE_NUMBER)));
                if (hasPhoneNumber > 0) {
                    // Query and loop for every email of the contact
                    Cursor emailCursor = contentResolver.query(EmailCONTENT_URI, null, EmailCONTACT_ID + " = ?", new String[]{contact_id}, null);
                    while (emailCursor.moveToNext()) {
                        String email = emailCursor.getString(emailCursor.getColumnIndex(DATA));
                        // Null and blank addresses are dropped; the others are added untrimmed.
                        if (email != null) {
                            if (email.trim().length() > 0) {
                                Log.e("No. Of Contact", "" + email);
                                backUpList.add(email);
                            }
                        }
                    }
                    emailCursor.close();
                }
            }
            cursor.close();
            Log.e("No. Of Contact", "" + backUpList.size());
        }
        // Returns an empty list when the phone has no contacts or none with a usable address.
        return backUpList;
    }

    /***********************************FB Login************************************************/
    private void loginWithFBSdk() {
        // A new Session is built on every login attempt rather than reusing the previous one.
        session = new Session(getActivity());

        // True only when the session is neither opened nor closed. In that case it is opened for
        // read with the email and friends permissions and the request code, so the login result
        // returns through onActivityResult; otherwise the active session is opened with the same
        // callback.
        if ((session.isOpened() || session.isClosed()) == false) {
            Session.OpenRequest request = new Session.OpenRequest(getActivity());
            request.setDefaultAudience(SessionDefaultAudience.EVERYONE);
            request.setRequestCode(AUTH_ACTIVITY_CODE);
            request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
            request.setPermissions(Arrays.asList("email", "user_friends", "read_friendlists"));
            session.openForRead(request.setCallback(statusCallback));
        } else {
            Session.openActiveSession(getActivity(), true, statusCallback);
        }

        if (session != null) {
            // Making this the active session lets onActivityResult and sendRequestDialog find it
            // through Session.getActiveSession().
            Session.setActiveSession(session);
        }

        if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
            Session.OpenRequest request = new Session.OpenRequest(getActivity());
            request.setDefaultAudience(SessionDefaultAudience.EVERYONE);
            request.setRequestCode(AUTH_ACTIVITY_CODE);
            request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
            request.setPermissions(Arrays.asList("email", "user_friends", "read_friendlists"));
            session.openForRead(request.setCallback(statusCallback));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the login activity's result to the active session so it can finish opening and
        // call statusCallback.
        Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    /**
     * Called on each session state change; every call issues a new profile request for the current
     * session.
     */
    private class SessionStatusCallback implements Session.StatusCallback {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            Request.newMeRequest(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser gUser, Response response) {
                    // gUser is null when the profile request fails, and then nothing further
                    // happens for that call.
                    if (gUser != null) {
                        Log.e("user response ", response.getGraphObject().toString());
                        userFB = new UserFB();
                        // Each profile field is copied into userFB when present and set to an
                        // empty string when missing.
                        if(gUser.asMap().get("id") != null){
                            userFB.setFb_userid(gUser.asMap().get("id").toString());
                            Log.e("value of user  idsssss", gUser.asMap().get("id").toString());
                        } else{
                            userFB.setFb_userid("");
                        }
                        if(gUser.asMap().get("first_name") != null){
                            userFB.setFirst_name(gUser.asMap().get("first_name").toString());
                        }else{
                            userFB.setFirst_name("");
                        }
                        if(gUser.asMap().get("last_name") != null){
                            userFB.setLast_name(gUser.asMap().get("last_name").toString());
                        }else{
                            userFB.setLast_name("");
                        }
                        if(gUser.asMap().get("email") != null){
                            userFB.setEmail_id(gUser.asMap().get("email").toString());
                            Log.e("value of user  email", gUser.asMap().get("email").toString());
                        }else{
                            userFB.setEmail_id("");
                        }
                        if(gUser.asMap().get("phone_number") != null){
                            userFB.setPhone_number(gUser.asMap().get("phone_number").toString());
                        }else {
                            userFB.setPhone_number("");
                        }
                        if(gUser.asMap().get("profile_pic") != null){
                            userFB.setProfile_pic(gUser.asMap().get("profile_pic").toString());
                        } else{
                            userFB.setProfile_pic("");
                        }
                        userFB.setPassword("");
                        URL imageURL;
                        try {
                            // The picture URL is built from the Facebook user ID; an empty ID
                            // still yields a well-formed URL, so the catch branch would only clear
                            // the picture.
                            imageURL = new URL("https://graph.facebook.com/" + userFB.getFb_userid() + "/picture?type=large");
                            Log.e("profile pic url ", imageURL.toString() + "   " + imageURL.getPath());
                            userFB.setProfile_pic(imageURL+"");

                        } catch (MalformedURLException e) {
                            userFB.setProfile_pic("");
                            e.printStackTrace();
                        }
                        userFB.setAccessToken(session.getAccessToken().toString());
                        userFB.setAccessToken(session.getAccessToken().toString());
                        // Starts the friends request asynchronously; it runs alongside the steps
                        // below and the dialog that follows.
                        requestMyAppFacebookFriends(session);
                        // Fields may be missing, e.g. when the user has no email or did not grant it
                        firstName = gUser.asMap().get("first_name") != null ? gUser.asMap().get("first_name").toString() : "";
                        lastName = gUser.asMap().get("last_name") != null ? gUser.asMap().get("last_name").toString() : "";
                        emailID = gUser.asMap().get("email") != null ? gUser.asMap().get("email").toString() : "";
                        appId = gUser.asMap().get("id") != null ? gUser.asMap().get("id").toString() : "";

                        // The requests dialog opens as soon as the profile is loaded, without
                        // waiting for the friends list.
                        sendRequestDialog();
                    }
                }
            }).executeAsync();
        }

        /**
         * Builds a me/friends graph request that asks only for each friend's id and name.
         */
        private Request createRequest(Session session)
        {
            Request request = Request.newGraphPathRequest(session, "me/friends", null);
            Set<String> fields = new HashSet<String>();


            String[] requiredFields = new String[]{"id", "name"};

            fields.addAll(Arrays.asList(requiredFields));

            Bundle parameters = request.getParameters();
            // The fields come from a HashSet, so the joined order is not fixed; it may be
            // "id,name" or "name,id".
            parameters.putString("fields", TextUtils.join(",", fields));
            request.setParameters(parameters);

            return request;
        }

        /**
         * Loads the friend list and stores the friends' IDs in all_friends.
         */
        private void requestMyAppFacebookFriends(Session session)
        {
            Request friendsRequest = createRequest(session);
            friendsRequest.setCallback(new Request.Callback()
            {
                @Override
                public void onCompleted(Response response)
                {
                    try
                    {
                        // Wrapped in try because the fragment may no longer have an activity when
                        // the reply arrives; a failure only skips the dialog.
                        mDialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
                        mDialog.setCancelable(false);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // getResults never returns null, so an error reply gives zero friends and an
                    // empty all_friends.
                    List<GraphUser> friends = getResults(response);
                    Log.e("friends size ", friends.size() + "");
                    all_friends = "";

                    for (int i = 0; i < friends.size(); i++) {
                        Log.e("Frind id and name",friends.get(i).getName()+" and "+friends.get(i).getId());
                        // Each ID is followed by a comma. For example, IDs 11 and 22 give
                        // "11,22,", which the trim below turns into "11,22".
                        all_friends += friends.get(i).getId() + ",";
                    }

                    // The trailing comma is removed only when the string is longer than two
                    // characters.
                    if (all_friends != null && all_friends.length() > 2) {
                        all_friends = all_friends.substring(0, all_friends.length() - 1);
                    }

                    try
                    {
                        if (mDialog != null)
                        {
                            // The dialog is cancelled in the same callback that showed it, after
                            // the loop finishes.
                            mDialog.cancel();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            friendsRequest.executeAsync();
        }

        private List<GraphUser> getResults(Response response)
        {
            // multiResult is null when the reply has no graph object, for example after an error,
            // and an empty list is returned.
            GraphMultiResult multiResult = response.getGraphObjectAs(GraphMultiResult.class);
            if (multiResult == null) {
                return new ArrayList<GraphUser>();
            }
            GraphObjectList<GraphObject> data = multiResult.getData();
            // Gives a view of the result's data array typed as GraphUser.
            return data.castToListOf(GraphUser.class);
        }
    }

    /**
     * Show dialog for sending request to fb friends.
     */
    private void sendRequestDialog() {
        Bundle params = new Bundle();
        params.putString("message", "Learn how to make your Android apps social");

        // Relies on the active session set in loginWithFBSdk; the dialog is sent with the message
        // in params.
        WebDialog requestsDialog = (
                new WebDialog.RequestsDialogBuilder(getActivity(),
                        Session.getActiveSession(),
                        params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        // A cancel exception reports "Request cancelled"; any other error is
                        // reported as a network error.
                        if (error != null) {
                            if (error instanceof FacebookOperationCanceledException) {
                                Toast.makeText(getActivity(),"Request cancelled", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(),"Network Error", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A returned request ID means the request was sent; without one, the
                            // dialog was closed without sending and this is also reported as
                            // cancelled.
                            final String requestId = values.getString("request");
                            if (requestId != null) {
                                Toast.makeText(getActivity(),"Request sent", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(),"Request cancelled", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                })
                .build();
        requestsDialog.show();
    }
}
