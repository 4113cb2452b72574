/*
 * Shows a paged feed of user posts, with a one-time instruction panel, a text filter, and actions
 * on each post: like, comment, share, hide, report, delete, edit and visibility. onCreateView
 * binds the views and uses a saved preference to choose between the instruction panel and the
 * search bar. onActivityCreated builds the adapter, wires an IApiCallback and requests the first
 * page. Row clicks and dialogs call IApiCallback.onApiCall, which builds a JSON body for
 * getServiceInfo; each reply reaches onSuccess or onFailure, which tell requests apart by the
 * endpoint string. The shared itemPosition field ties a reply to its row, and EventBus events
 * adjust comment and like counts in place.
 */
package com.evvirio.free.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.CommentActivity;
import com.evvirio.free.CompleteYourProfileActivity;
import com.evvirio.free.NavigationScreenActivity;
import com.evvirio.free.NewRideActivity;
import com.evvirio.free.OtherUserProfileActivity;
import com.evvirio.free.R;
import com.evvirio.free.WeekendWarriorApplication;
import com.evvirio.free.WriteCommentActivity;
import com.evvirio.free.WritePostActivity;
import com.evvirio.free.adapter.NewsFeedBaseListAdapter;
import com.evvirio.free.delegates.OnResponseHandler;
import com.evvirio.free.model.LikesEvent;
import com.evvirio.free.model.LoadMoreListView;
import com.evvirio.free.model.NewCommentAddedEvent;
import com.evvirio.free.model.UserPost;
import com.evvirio.free.model.UserPostParser;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.webapi.ResponseHandler;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own OnResponseHandler, so the result of every request made in getServiceInfo
 * comes back to onSuccess or to one of the onFailure overloads of this same instance.
 */
public class NewsFeedFragment extends Fragment implements OnResponseHandler{

    /**
     * Holds the inflated layout; getIds looks up most child views through it, so it must be
     * assigned before getIds runs.
     */
    private View rootView;
    /**
     * tvHeader is the only one of these not taken from rootView: it is looked up in the host
     * activity, so the click handlers can retitle the activity's shared header when they switch
     * fragments.
     */
    private TextView tvGetStarted, tvAppDesigned, tvRecord, tvDiscover, tvMeet, tvRead, tvHeader, tvCompleteYourProfile,
            tvConnectFriends, tvFindRide, tvOrganiseRide, tvReadFAQs, tvShareApex, tvScrollDown;
    private ImageView imgCross;
    private EditText etSearch;
    private FragmentManager fm;
    private LoadMoreListView listNewsFeed;
    private FeedListAdapter adapter;
    /**
     * Also belongs to the host activity rather than this fragment's layout; it is hidden when the
     * FAQ screen is opened from the instruction panel.
     */
    private HorizontalScrollView llTabs;
    private CheckBox cbDontShow;
    private LinearLayout llInstructions, llSearch;
    private Intent intent;
    /**
     * Becomes the list's empty view only after a feed page arrives and leaves the list with no
     * posts.
     */
    private TextView empty;

    private ScrollView scrollView;

    /**
     * Created in onActivityCreated and called by the row handlers and the post dialogs; it turns a
     * UI action into a request body for getServiceInfo.
     */
    private IApiCallback iApiCallback;
    /**
     * Holds the most recently parsed feed page, including its pagination block.
     */
    private UserPostParser userPostParser = null;
    /**
     * Handed to the adapter when it is built; each new page is appended here, and the adapter is
     * then notified.
     */
    private ArrayList<UserPost> alUserPost;
    /**
     * Page to request next. It is reset to 0 whenever the view is created, then overwritten with
     * the server's page number and advanced by one after each page is appended.
     */
    private int pageNumber = 0;
    /**
     * Last page number reported by the server; the load-more listener compares it with pageNumber
     * to decide whether another request is needed.
     */
    private int maxpage = 0;
    /**
     * Set to this fragment in onCreateView and passed to every ResponseHandler that getServiceInfo
     * creates.
     */
    private OnResponseHandler onResponseHandler;
    /**
     * Adapter index of the row behind the most recent post action. onApiCall sets it before
     * sending the request, and onSuccess reads it to know which row to update or remove; only one
     * value is kept at a time.
     */
    private int itemPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_news_feed, container, false);
        // Must run before the preference check below, which uses llInstructions, listNewsFeed and
        // llSearch.
        getIds();

        fm = getFragmentManager();
        onResponseHandler = this;

        // A fresh list on every view creation, so a recreated view starts empty and is filled
        // again from page 0.
        alUserPost = new ArrayList<>();
        pageNumber = 0;

        // The preference is set to true once the user taps cbDontShow. In that case the
        // instruction panel is skipped and the search bar is shown at once; otherwise the panel is
        // shown and search stays hidden.
        if (CommonUtils.getPreferencesBoolean(getActivity(), "instructionStatus")) {
            llInstructions.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = listNewsFeed.getLayoutParams();
            // Gives the list a fixed height of 1500; LayoutParams.height is in pixels, not
            // density-independent units, so the height on screen varies with display density. The
            // same steps are repeated in the cbDontShow click case.
            params.height = 1500;
            listNewsFeed.setLayoutParams(params);
            listNewsFeed.requestLayout();
            llSearch.setVisibility(View.VISIBLE);

        } else {
            llSearch.setVisibility(View.GONE);
            llInstructions.setVisibility(View.VISIBLE);
        }

        listNewsFeed.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Asks the list's parent not to intercept the gesture, so an enclosing scroll
                // container does not take over drags meant for the list. Returning false leaves
                // the event to the list's own scrolling and clicks.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        return rootView;
    }

    /**
     * Looks up the views, attaches the text watcher and click listeners, and applies typefaces
     * from the assets folder. tvHeader and llTabs come from the activity, so the activity's
     * content view must already be set when this runs.
     */
    private void getIds() {
        tvGetStarted = (TextView) rootView.findViewById(R.id.tv_GetStarted);
        tvAppDesigned = (TextView) rootView.findViewById(R.id.tv_AppDesigned);
        tvRecord = (TextView) rootView.findViewById(R.id.tv_Record);
        tvDiscover = (TextView) rootView.findViewById(R.id.tv_Discover);
        tvMeet = (TextView) rootView.findViewById(R.id.tv_Meet);
        tvRead = (TextView) rootView.findViewById(R.id.tv_Read);
        tvScrollDown = (TextView) rootView.findViewById(R.id.tvScrollDown);

        cbDontShow = (CheckBox) rootView.findViewById(R.id.cbDontShow);
        cbDontShow.setFocusable(false);

        llInstructions = (LinearLayout) rootView.findViewById(R.id.llInstructions);
        listNewsFeed = (LoadMoreListView) rootView.findViewById(R.id.list_newsFeed);
        empty = (TextView)rootView.findViewById(R.id.empty);

        tvHeader = (TextView) getActivity().findViewById(R.id.tv_header);

        tvCompleteYourProfile = (TextView) rootView.findViewById(R.id.tvCompleteYourProfile);
        tvConnectFriends = (TextView) rootView.findViewById(R.id.tvConnectFriends);
        tvFindRide = (TextView) rootView.findViewById(R.id.tvFindRide);
        tvOrganiseRide = (TextView) rootView.findViewById(R.id.tvOrganiseRide);
        tvReadFAQs = (TextView) rootView.findViewById(R.id.tvReadFAQs);
        tvShareApex = (TextView) rootView.findViewById(R.id.tvShareApex);
        llTabs = (HorizontalScrollView)getActivity().findViewById(R.id.ll_tabs);

        imgCross = (ImageView) rootView.findViewById(R.id.img_cross);

        etSearch = (EditText) rootView.findViewById(R.id.et_search);
        llSearch = (LinearLayout) rootView.findViewById(R.id.llSearch);

        scrollView = (ScrollView)rootView.findViewById(R.id.scrollView);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Passes the whole current text to the adapter's filter on every change. adapter
                // is only assigned in onActivityCreated, so this watcher relies on that having run
                // before the first edit.
                adapter.getFilter().filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // All of these views share the one listener below, which tells them apart by view id.
        imgCross.setOnClickListener(listener);
        tvCompleteYourProfile.setOnClickListener(listener);
        tvConnectFriends.setOnClickListener(listener);
        tvFindRide.setOnClickListener(listener);
        tvOrganiseRide.setOnClickListener(listener);
        tvReadFAQs.setOnClickListener(listener);
        tvShareApex.setOnClickListener(listener);
        cbDontShow.setOnClickListener(listener);

        // Set font family of the fonts included in the font folder
        Typeface candaraBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Candara Bold.ttf");
        // Each typeface is loaded from the assets folder every time the view is created; the bold
        // face goes to the headings and the regular face to the description.
        Typeface candara = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Candara.ttf");
        Typeface billy = Typeface.createFromAsset(getActivity().getAssets(), "fonts/billy.ttf");

        tvGetStarted.setTypeface(candaraBold);
        tvAppDesigned.setTypeface(candara);
        tvRecord.setTypeface(candaraBold);
        tvMeet.setTypeface(candaraBold);
        tvDiscover.setTypeface(candaraBold);
        tvRead.setTypeface(candaraBold);
        // The third typeface is used only for the checkbox label and the scroll hint.
        cbDontShow.setTypeface(billy);
        tvScrollDown.setTypeface(billy);
    }

    /**
     * Click listener for the instruction panel and the search clear button
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Each case handles one of the views registered in getIds; an id not listed falls
            // through to default and does nothing.
            int id = v.getId();
            switch (id) {

                case R.id.img_cross:
                    // Clearing the text fires the watcher in getIds, which filters with an empty
                    // string.
                    etSearch.setText("");
                    break;
                case R.id.tvCompleteYourProfile:
                    intent = new Intent(getActivity(), CompleteYourProfileActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tvConnectFriends:
                    // Stores the new fragment in NavigationScreenActivity's static field, sets the
                    // header text to match, and then replaces this fragment with it in the shared
                    // container.
                    NavigationScreenActivity.setVisible("Friends");
                    tvHeader.setText("Friends");
                    NavigationScreenActivity.fragment = new FriendsFragment();
                    setFragment(NavigationScreenActivity.fragment);
                    break;
                case R.id.tvFindRide:
                    NavigationScreenActivity.setVisible("Rides");
                    tvHeader.setText("Rides");
                    NavigationScreenActivity.fragment = new RidesFragment();
                    setFragment(NavigationScreenActivity.fragment);
                    break;
                case R.id.tvOrganiseRide:
                    intent = new Intent(getActivity(), NewRideActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tvReadFAQs:
                    // The FAQ screen hides the activity's tab strip; the Friends and Rides cases
                    // call NavigationScreenActivity.setVisible instead.
                    llTabs.setVisibility(View.GONE);
                    tvHeader.setText(getString(R.string.help_faqs));
                    NavigationScreenActivity.fragment = new HelpScreenFragment();
                    setFragment(NavigationScreenActivity.fragment);

                    break;
                case R.id.tvShareApex:
                    // Shares a fixed text from resources through the system chooser; the same text
                    // is used by the share button on each feed row.
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                    startActivity(Intent.createChooser(i, "Share post to..."));
                    break;
                case R.id.cbDontShow:

                    // Any click on the checkbox, ticking or unticking, saves the preference as
                    // true and hides the panel; the checked state is never read. This mirrors the
                    // branch in onCreateView, so the panel stays hidden on later visits.
                    llSearch.setVisibility(View.VISIBLE);

                    CommonUtils.saveBooleanPreferences(getActivity(), "instructionStatus", true);
                    llInstructions.setVisibility(View.GONE);
                    ViewGroup.LayoutParams params = listNewsFeed.getLayoutParams();
                    params.height = 1500;
                    listNewsFeed.setLayoutParams(params);
                    listNewsFeed.requestLayout();

                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Hides the soft keyboard, then replaces whatever is in frame_container with the given
     * fragment. This fragment is removed from that container once the transaction commits.
     */
    private void setFragment(Fragment fragment) {

        CommonUtils.hideSoftKeyboard(getActivity());

        fm = getFragmentManager();
        fm.beginTransaction().replace(R.id.frame_container, fragment).commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            // Any exception from registering is printed and ignored, so the fragment keeps working
            // without the comment and like events handled further down.
            EventBus.getDefault().register(this);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        // Maps each UI action to a service number: 0 is like, sent to service 1 with "flag" or
        // "unflag"; 1 is report, service 2; 2 is hide, service 3; 3 and 4 both go to service 4
        // with "Only me" or "Public"; 5 is delete, service 5. flagVal is only read for like; the
        // dialogs pass the post ID there, and it is ignored.
        iApiCallback = new IApiCallback() {

            @Override
            public void onApiCall(int selectApi, int position, String flagVal) {
                // Recorded before the request goes out, because the reply handlers in onSuccess
                // use it to find the row to change.
                itemPosition = position;
                UserPost userPost = adapter.getItem(position);
                switch (selectApi) {
                    case 0:
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("userID", CommonUtils.getPreferences(getActivity(), "userid"));
                            jsonObject.put("newsID", userPost.getPostID());
                            jsonObject.put("action", flagVal);
                            getServiceInfo(1, jsonObject);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("userID", CommonUtils.getPreferences(getActivity(), "userid"));
                            jsonObject.put("newsID", userPost.getPostID());
                            getServiceInfo(2, jsonObject);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("userID", CommonUtils.getPreferences(getActivity(), "userid"));
                            jsonObject.put("newsID", userPost.getPostID());
                            getServiceInfo(3, jsonObject);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("setAs", "Only me");
                            jsonObject.put("newsID", userPost.getPostID());
                            // Saves the chosen visibility, because the setAs branch of onSuccess
                            // reads this preference, not the reply, to decide which label to show
                            // on the row.
                            CommonUtils.savePreferences(getActivity(), "setAsValue", "Only me");
                            getServiceInfo(4, jsonObject);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        break;
                    case 4:
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("setAs", "Public");
                            jsonObject.put("newsID", userPost.getPostID());
                            CommonUtils.savePreferences(getActivity(), "setAsValue", "Public");
                            getServiceInfo(4, jsonObject);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        break;
                    case 5:
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("userID", CommonUtils.getPreferences(getActivity(), "userid"));
                            jsonObject.put("newsID", userPost.getPostID());
                            getServiceInfo(5, jsonObject);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        break;


                }


            }
        };

        // The adapter can only be built here, after onCreateView has found listNewsFeed; the text
        // watcher and every row action depend on it.
        adapter = new FeedListAdapter(getActivity(), alUserPost, iApiCallback);
        listNewsFeed.setAdapter(adapter);
        // Requests the first page; pageNumber is still 0 from onCreateView.
        getServiceInfo(0, null);

        listNewsFeed.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Example: the first reply reports page 0 of maxPageNumber 2, so pageNumber
                // becomes 1 after the append, and 2 > 1 fetches page 1. That reply leaves
                // pageNumber at 2, and 2 > 2 is false, so the else branch runs.
                if (maxpage > pageNumber) {
                    getServiceInfo(0, null);
                } else {
                    // Ends the list's loading state without a request once the last page has been
                    // fetched.
                    listNewsFeed.onLoadMoreComplete();

                }
            }
        });
    }

    /**
     * Posts the request for the given service:
     * 0 feed page, 1 like, 2 report, 3 hide, 4 set visibility, 5 delete.
     *
     * @param service the service to call
     * @param jObject request body for every service except the feed
     */
    private void getServiceInfo(int service, JSONObject jObject) {

        // Offline, no request is built and the user gets a toast instead.
        if (CommonUtils.isOnline(getActivity())) {
            // create the client
            AsyncHttpClient client = new AsyncHttpClient();
            WeekendWarriorApplication.applyProxy(client);

            // JSON request and response headers
            client.addHeader("Content-type", "application/json");
            client.addHeader("Accept", "application/json");
            // Only the feed request builds its own body here; every other service replaces this
            // object with the body built by the caller.
            JSONObject jsonObject = new JSONObject();
            switch (service) {
                case 0:
                    try {
                        jsonObject.put("userID", CommonUtils.getPreferences(getActivity
                                (), "userid"));
                        // The page number and the page size of 20 are both sent as strings.
                        jsonObject.put("pageNumber", String.valueOf(pageNumber));
                        jsonObject.put("pageSize", "20");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;

                case 1:
                    jsonObject = jObject;
                    break;
                case 2:
                    jsonObject = jObject;
                    break;
                default:
                    jsonObject = jObject;
                    break;

            }
            StringEntity entity = null;
            try {
                // The request body is the JSON text of whichever object the switch above left in
                // jsonObject.
                entity = new StringEntity(jsonObject.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            System.out.println("request : " + jsonObject.toString());
            // Each service posts to its own endpoint with a 60-second timeout. The same URL string
            // is handed to ResponseHandler as the api name, and onSuccess compares against it to
            // route the reply.
            switch (service) {
                case 0:
                    client.setTimeout(60000);
                    client.post(getActivity(), "http://203.0.113.10/trunk/api/userPostsFeeds", entity, "application/json",
                            new ResponseHandler(getActivity(), "http://203.0.113.10/trunk/api/userPostsFeeds", onResponseHandler));
                    break;

                case 1:
                    client.setTimeout(60000);
                    client.post(getActivity(), "http://203.0.113.10/trunk/api/likeNews", entity, "application/json",
                            new ResponseHandler(getActivity(), "http://203.0.113.10/trunk/api/likeNews", onResponseHandler));
                    break;

                case 2:
                    client.setTimeout(60000);
                    client.post(getActivity(), "http://203.0.113.10/trunk/api/reportNews", entity, "application/json",
                            new ResponseHandler(getActivity(), "http://203.0.113.10/trunk/api/reportNews", onResponseHandler));
                    break;

                case 3:
                    client.setTimeout(60000);
                    client.post(getActivity(), "http://203.0.113.10/trunk/api/hideNews", entity, "application/json",
                            new ResponseHandler(getActivity(), "http://203.0.113.10/trunk/api/hideNews", onResponseHandler));
                    break;

                case 4:
                    client.setTimeout(60000);
                    client.post(getActivity(), "http://203.0.113.10/trunk/api/setAs", entity, "application/json",
                            new ResponseHandler(getActivity(), "http://203.0.113.10/trunk/api/setAs", onResponseHandler));
                    break;

                case 5:
                    client.setTimeout(60000);
                    client.post(getActivity(), "http://203.0.113.10/trunk/api/deleteNews", entity, "application/json",
                            new ResponseHandler(getActivity(), "http://203.0.113.10/trunk/api/deleteNews", onResponseHandler));
                    break;

                default:
                    break;
            }

        } else {
            // Unable to connect to internet
            Toast.makeText(getActivity(), getString(R.string.network_connection_error_msg), Toast
                    .LENGTH_SHORT).show();
            // Ends the load-more state so the list does not stay in its loading state when a page
            // could not be requested.
            listNewsFeed.onLoadMoreComplete();
        }

    }

    @Override
    public void onSuccess(int statusCode, String apiName, JSONObject response) {

        // The feed reply is matched ignoring case; the other endpoints below need an exact match
        // on the same string passed in getServiceInfo.
        if (apiName.equalsIgnoreCase("http://203.0.113.10/trunk/api/userPostsFeeds")) {
            if (!CommonUtils.CheckIfNull(response)) {
                if (statusCode == 200) {
                    CommonUtils.printLog(getActivity(), "responseMessage", "" + response.toString());
                    // Gson maps the whole reply onto UserPostParser; its pagination fields arrive
                    // as strings and are parsed into ints next.
                    userPostParser = new Gson().fromJson(response.toString(), UserPostParser.class);
                    // The server's page number replaces the local counter, so the next request
                    // continues from what the server actually returned.
                    pageNumber = Integer.parseInt(userPostParser.pagination.pageNumber);
                    maxpage = Integer.parseInt(userPostParser.pagination.maxPageNumber);
                    if (!CommonUtils.CheckIfNull(userPostParser.userPostFeeds)) {
                        List<UserPost> alTempUserPost = userPostParser
                                .userPostFeeds;
                        // New posts are appended, never replaced, so the list grows page by page
                        // until the view is recreated.
                        alUserPost.addAll(alTempUserPost);
                        adapter.notifyDataSetChanged();
                        listNewsFeed.onLoadMoreComplete();

                        // The empty view is attached only when no posts exist after the append,
                        // for example when the very first page is empty.
                        if(alUserPost.size() == 0)
                        {
                            listNewsFeed.setEmptyView(empty);
                        }

                        // When the first page arrives, the outer ScrollView is scrolled back to
                        // the top.
                        if(pageNumber==0) {
                            scrollView.scrollTo(0, 0);
                        }

                        // Moves to the next page: a reply for page 0 sets pageNumber to 1, which
                        // the load-more listener compares with maxpage.
                        pageNumber = pageNumber + 1;

                    } else {
                        // A 200 reply without a post list shows the server's message instead of
                        // changing the feed.
                        String message = response.optString("responseMessage");
                        CommonUtils.showToastNotification(getActivity(), message);
                    }
                } else {
                    if(pageNumber==0) {
                        scrollView.scrollTo(0, 0);
                    }
                    String message = response.optString("responseMessage");
                    CommonUtils.showToastNotification(getActivity(), message);
                }

            } else {
                // A null reply shows a fixed error message; pageNumber and the list stay as they
                // were.
                CommonUtils.showToastNotification(getActivity(), "Internal Server Error.");
            }
        } else if (apiName.equals("http://203.0.113.10/trunk/api/likeNews")) {
            if (!CommonUtils.CheckIfNull(response)) {
                if (statusCode == 200) {
                    CommonUtils.printLog(getActivity(), "responseMessage", "" + response.toString());

                    // Flips the liked flag and then moves the count the same way: a row with
                    // islikes "0" and likes "4" becomes "1" and "5", and a liked row with "5" goes
                    // back to "0" and "4". The local change happens only after the server
                    // confirms.
                    adapter.getItem(itemPosition).setIslikes(adapter.getItem(itemPosition).getIslikes().equalsIgnoreCase("0") ? "1" : "0");
                    int likes;
                    if (adapter.getItem(itemPosition).getIslikes().equalsIgnoreCase("0")) {
                        likes = Integer.parseInt(adapter.getItem(itemPosition).getLikes());
                        likes = likes - 1;
                        adapter.getItem(itemPosition).setLikes(String.valueOf(likes));

                    } else {
                        likes = Integer.parseInt(adapter.getItem(itemPosition).getLikes());
                        likes = likes + 1;
                        adapter.getItem(itemPosition).setLikes(String.valueOf(likes));

                    }
                    adapter.notifyDataSetChanged();
                } else {
                    String message = response.optString("responseMessage");
                    CommonUtils.showToastNotification(getActivity(), message);
                }
            } else {
                CommonUtils.showToastNotification(getActivity(), "Internal Server Error.");
            }
        } else if (apiName.equals("http://203.0.113.10/trunk/api/reportNews")) {
            if (!CommonUtils.CheckIfNull(response)) {
                if (statusCode == 200) {
                    CommonUtils.printLog(getActivity(), "responseMessage", "" + response.toString());
                    String respMessage = response.optString("responseMessage");
                    CommonUtils.showToastNotification(getActivity(), respMessage);
                    // A report changes no row data; the row is only redrawn after the server's
                    // message is shown.
                    adapter.notifyDataSetChanged();
                } else {
                    String message = response.optString("responseMessage");
                    CommonUtils.showToastNotification(getActivity(), message);
                }
            } else {
                CommonUtils.showToastNotification(getActivity(), "Internal Server Error.");
            }

        } else if (apiName.equals("http://203.0.113.10/trunk/api/hideNews")) {
            if (!CommonUtils.CheckIfNull(response)) {
                if (statusCode == 200) {
                    CommonUtils.printLog(getActivity(), "responseMessage", "" + response.toString());
                    String respMessage = response.optString("responseMessage");
                    CommonUtils.showToastNotification(getActivity(), respMessage);
                    // A hidden post is removed from the adapter at the recorded position, so it
                    // disappears from this feed at once.
                    adapter.remove(itemPosition);
                    adapter.notifyDataSetChanged();
                } else {
                    String message = response.optString("responseMessage");
                    CommonUtils.showToastNotification(getActivity(), message);
                }
            } else {
                CommonUtils.showToastNotification(getActivity(), "Internal Server Error.");
            }

        } else if (apiName.equals("http://203.0.113.10/trunk/api/setAs")) {
            if (!CommonUtils.CheckIfNull(response)) {
                if (statusCode == 200) {
                    // The label is chosen from the visibility saved in onApiCall: "Public" gives
                    // "Posted in Public"; any other saved value gives "Posted in Private".
                    if (CommonUtils.getPreferences(getActivity(), "setAsValue").equalsIgnoreCase("Public")) {
                        CommonUtils.printLog(getActivity(), "responseMessage", "" + response.toString());
                        String respMessage = response.optString("responseMessage");
                        CommonUtils.showToastNotification(getActivity(), respMessage);
                        adapter.getItem(itemPosition).setUserAction("Posted in Public");

                        adapter.notifyDataSetChanged();
                    } else {
                        CommonUtils.printLog(getActivity(), "responseMessage", "" + response.toString());
                        String respMessage = response.optString("responseMessage");
                        CommonUtils.showToastNotification(getActivity(), respMessage);
                        adapter.getItem(itemPosition).setUserAction("Posted in Private");

                        adapter.notifyDataSetChanged();
                    }

                } else {
                    String message = response.optString("responseMessage");
                    CommonUtils.showToastNotification(getActivity(), message);
                }
            } else {
                CommonUtils.showToastNotification(getActivity(), "Internal Server Error.");
            }

        } else if (apiName.equals("http://203.0.113.10/trunk/api/deleteNews")) {
            if (!CommonUtils.CheckIfNull(response)) {
                if (statusCode == 200) {
                    CommonUtils.printLog(getActivity(), "responseMessage", "" + response.toString());
                    String respMessage = response.optString("responseMessage");
                    CommonUtils.showToastNotification(getActivity(), respMessage);
                    // As with hide, the deleted post is removed locally at the recorded position
                    // after the server confirms.
                    adapter.remove(itemPosition);
                    adapter.notifyDataSetChanged();
                } else {
                    String message = response.optString("responseMessage");
                    CommonUtils.showToastNotification(getActivity(), message);
                }
            } else {
                CommonUtils.showToastNotification(getActivity(), "Internal Server Error.");
            }
        }


    }

    @Override
    public void onFailure(int statusCode, String apiName, String responseMessage) {
        // Ends any pending load-more and shows a fixed error message, whichever request failed.
        listNewsFeed.onLoadMoreComplete();
        CommonUtils.showToastNotification(getActivity(), "Internal Server Error.");
    }

    @Override
    public void onFailure(int statusCode, String apiName, JSONArray errorResponse) {

    }

    @Override
    public void onFailure(int statusCode, String apiName, JSONObject errorResponse) {
        listNewsFeed.onLoadMoreComplete();
        // Shows the server's message when an error body arrived; with a null body, a fixed message
        // is shown instead.
        String message = errorResponse != null ? errorResponse.optString("responseMessage") : "Internal Server Error.";
        CommonUtils.showToastNotification(getActivity(), message);

    }

    /**
     * position is the adapter index of the post, and flagVal is only read by the like action,
     * where it is "flag" or "unflag".
     */
    public interface IApiCallback {
        /**
         * On api call.
         *
         * @param selectApi the select api
         */
        void onApiCall(int selectApi, int position, String flagVal);
    }

    /**
     * The base adapter builds or reuses each row from news_feed_row_item; this subclass attaches
     * the click and touch handlers, which capture the row's position and post.
     */
    class FeedListAdapter extends NewsFeedBaseListAdapter<UserPost> {

        IApiCallback iApcallback;
        Context context;

        public FeedListAdapter(Context context, ArrayList<UserPost> data,
                               IApiCallback iApcallback) {
            super(context, R.layout.news_feed_row_item, data);
            this.iApcallback = iApcallback;
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The base class supplies the row view; every handler below is attached again each
            // time the row is bound, so recycled views always point at the current post.
            View v = super.getView(position, convertView, parent);
            final UserPost userpost = getItem(position);
            LinearLayout llLike = (LinearLayout) v.findViewById(R.id.like_ll);
            LinearLayout llComment = (LinearLayout) v.findViewById(R.id.comment_ll);
            LinearLayout llShare = (LinearLayout) v.findViewById(R.id.share_ll);
            ImageView imgMore = (ImageView) v.findViewById(R.id.img_more);
            final TextView tvComment = (TextView) v.findViewById(R.id.tv_comments);
            final TextView tvLikes = (TextView) v.findViewById(R.id.tv_likes);
            final ImageView imgLike = (ImageView) v.findViewById(R.id.img_like);
            final TextView tv_chris_wonder = (TextView) v.findViewById(R.id.tv_chris_wonder);
            TextView tvCompletedARide = (TextView) v.findViewById(R.id.tv_completed_a_ride);
            TextView tvExhilaratingRide = (TextView) v.findViewById(R.id.tv_exhilarating_ride);
            ImageView imgMap = (ImageView) v.findViewById(R.id.map);
            ImageView imgProfile = (ImageView) v.findViewById(R.id.img_placeholder);
            TextView tvTime = (TextView) v.findViewById(R.id.tv_time);


            // Read once when the row is bound; the like click uses this value, so the row must be
            // redrawn after a like changes, which onSuccess does with notifyDataSetChanged.
            final int isLike = Integer.parseInt(userpost.getIslikes());
            tvTime.setText(userpost.getPostTime());

            llLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A post already liked sends "unflag", otherwise "flag"; the count shown on
                    // the row changes only when the reply succeeds.
                    if (isLike == 1) {
                        iApiCallback.onApiCall(0, position, "unflag");
                    } else {
                        iApiCallback.onApiCall(0, position, "flag");
                    }


                }
            });

            imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String userID = CommonUtils.getPreferences(context, "userid");

                    // The user's own posts open dialog type 2, with delete, edit and visibility;
                    // other users' posts open type 1, with hide and report.
                    if (userID.equalsIgnoreCase(userpost.getUserID())) {
                        showCustomDialog(context, 2, position, userpost);
                    } else {
                        showCustomDialog(context, 1, position, userpost);
                    }

                }
            });

            llComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the comment writer with the post ID and the row position and slides it
                    // in from the bottom.
                    Intent in = new Intent(context, WriteCommentActivity.class);
                    in.putExtra("postid", userpost.getPostID());
                    in.putExtra("Position",position);
                    startActivity(in);
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                }
            });
            tv_chris_wonder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the author's name opens the user's own profile through the
                    // navigation screen when the post is theirs; otherwise it opens the other
                    // user's profile with that user's ID.
                    if (userpost.getUserID().equalsIgnoreCase(CommonUtils.getPreferences(context, "userid"))) {

                        Intent intent = new Intent(context, NavigationScreenActivity.class);
                        intent.putExtra("Open", "MY PROFILE");
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(getActivity(), OtherUserProfileActivity.class);
                        intent.putExtra("userID", userpost.getUserID());
                        startActivity(intent);
                    }

                }
            });
            // The profile picture repeats the name's behaviour, so both views lead to the same
            // screen.
            imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userpost.getUserID().equalsIgnoreCase(CommonUtils.getPreferences(context, "userid"))) {

                        Intent intent = new Intent(context, NavigationScreenActivity.class);
                        intent.putExtra("Open", "MY PROFILE");
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(getActivity(), OtherUserProfileActivity.class);
                        intent.putExtra("userID", userpost.getUserID());
                        startActivity(intent);
                    }
                }
            });

            llShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the app's fixed share text, not the content of this post.
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                    context.startActivity(Intent.createChooser(i, "Share post to..."));
                }
            });

            imgMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The enlarged image dialog opens only when the post has a picture URL; blank
                    // values are ignored.
                    if (!CommonUtils.isTextBlank(userpost.getPostPic())) {
                        showImageDialog(userpost.getPostPic());
                    }
                }
            });
            // Every listed action asks the list's parent not to intercept, so the outer scroll
            // container does not take over while the user touches the map. Returning false still
            // lets the click listener above receive the tap.
            imgMap.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Disallow ScrollView to intercept touch events.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            listNewsFeed.getParent().requestDisallowInterceptTouchEvent(true);
                            break;

                        case MotionEvent.ACTION_POINTER_DOWN:
                            listNewsFeed.getParent().requestDisallowInterceptTouchEvent(true);
                            break;

                        case MotionEvent.ACTION_MOVE:
                            listNewsFeed.getParent().requestDisallowInterceptTouchEvent(true);
                            break;

                        case MotionEvent.ACTION_POINTER_UP:
                            listNewsFeed.getParent().requestDisallowInterceptTouchEvent(true);
                            break;

                        case MotionEvent.ACTION_UP:
                            listNewsFeed.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                    }

                    return false;
                }
            });


            tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comment count opens CommentActivity in "comment" mode and the like count
                    // opens it in "like" mode; both pass the post ID, the current liked flag and
                    // the row position.
                    Intent in = new Intent(context, CommentActivity.class);
                    in.putExtra("open", "comment");
                    in.putExtra("isLike", userpost.getIslikes());
                    in.putExtra("Position",position);
                    in.putExtra("PostID", userpost.getPostID());
                    startActivity(in);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                }
            });
            tvLikes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(context, CommentActivity.class);
                    in.putExtra("PostID", userpost.getPostID());
                    in.putExtra("open", "like");
                    in.putExtra("isLike", userpost.getIslikes());
                    in.putExtra("Position",position);
                    startActivity(in);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                }
            });


            return v;
        }

    }

    /**
     * greenrobot EventBus calls onEventMainThread on the main thread, so the adapter can be
     * changed directly. event.position is used as an adapter index: a row showing "3" comments
     * becomes "4".
     */
    public void onEventMainThread(NewCommentAddedEvent event) {
        if (alUserPost != null && adapter != null && event.position >= 0) {
            Log.e("","event.position "+ event.position);

            int comment = Integer.parseInt(adapter.getItem(event.position).getComments());
            comment = comment + 1;
            adapter.getItem(event.position).setComments(String.valueOf(comment));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the liked flag from the event, then moves the count by one toward that state: isLike
     * true turns "7" into "8" and false turns "7" into "6". No negative-position check is made
     * here, unlike the comment event.
     */
    public void onEventMainThread(LikesEvent event) {

        if (alUserPost != null && adapter != null) {
            Log.e("","event.position "+event.position);
            Log.e("","event.isLike" + event.isLike);
            adapter.getItem(event.position).setIslikes(event.isLike ? "1" : "0");

            int likes;
            if (adapter.getItem(event.position).getIslikes().equalsIgnoreCase("0")) {
                likes = Integer.parseInt(adapter.getItem(event.position).getLikes());
                likes = likes - 1;
                adapter.getItem(event.position).setLikes(String.valueOf(likes));

            } else {
                likes = Integer.parseInt(adapter.getItem(event.position).getLikes());
                likes = likes + 1;
                adapter.getItem(event.position).setLikes(String.valueOf(likes));

            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        try{
            // Any exception from unregistering is printed and ignored, so destruction always
            // reaches super.onDestroy.
            EventBus.getDefault().unregister(this);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * i selects the dialog: 1 is hide or report, 2 is delete, edit, public or only me, 3 confirms
     * delete, 4 confirms only me, and 5 confirms public. Types 2 to 5 chain, since the choices in
     * dialog 2 open a confirmation dialog that sends the request.
     */
    private void showCustomDialog(final Context context, int i, final int position, final UserPost userpost) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A translucent, untitled dialog that fills the width, is centred, and dims the screen
        // behind it to 0.75; touching outside cancels it.
        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().getAttributes().dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow();

        // One listener serves every dialog type, and every branch dismisses the current dialog
        // before acting or opening the next one.
        View.OnClickListener dialoglistener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.tv_hidePost:
                        mDialog.dismiss();
                        iApiCallback.onApiCall(2, position, userpost.getPostID());
                        break;
                    case R.id.tv_reportPost:
                        mDialog.dismiss();
                        iApiCallback.onApiCall(1, position, userpost.getPostID());
                        break;
                    case R.id.tv_deletePost:
                        mDialog.dismiss();
                        // Delete never sends a request directly; only tv_ok in the confirmation
                        // dialog calls onApiCall with 5.
                        showCustomDialog((Activity) context, 3, position, userpost);
                        break;
                    case R.id.tv_editPost:
                        mDialog.dismiss();
                        // The whole post is serialized with Gson and passed as a string extra,
                        // together with "from" set to "Edit post", so WritePostActivity can open
                        // the post for editing.
                        String userPostEdit = new Gson().toJson(userpost);
                        System.out.println("user post edit : "+ userPostEdit );
                        Intent intent = new Intent(context, WritePostActivity.class);
                        intent.putExtra("from","Edit post");
                        intent.putExtra("userPostEdit",userPostEdit);
                        startActivity(intent);
                        break;
                    case R.id.tv_setPublic:
                        mDialog.dismiss();
                       // Public and only-me each open their own confirmation dialog, type 5 and
                       // type 4, before any request is sent.
                       showCustomDialog(context, 5, position, userpost);
                        break;
                    case R.id.tv_setOnlyMe:
                        mDialog.dismiss();
                        showCustomDialog(context, 4, position, userpost);
                        break;
                    case R.id.tv_ok:
                        mDialog.dismiss();
                        iApiCallback.onApiCall(5, position, userpost.getPostID());
                        break;
                    case R.id.tv_only_me_ok:
                        mDialog.dismiss();
                        iApiCallback.onApiCall(3, position, userpost.getPostID());
                        break;
                    case R.id.tvSetPublic:
                        mDialog.dismiss();
                        iApiCallback.onApiCall(4, position, userpost.getPostID());
                        break;
                    // Covers views with no case of their own, such as tv_cancel in the delete
                    // dialog, which just closes.
                    default:
                        mDialog.dismiss();
                        break;
                }
            }
        };

        // Child views are looked up only after setContentView, so only the actions present in the
        // selected layout get the listener.
        if (i == 1) {
            View dialoglayout = inflater.inflate(R.layout.other_user_post_dialog, null);
            mDialog.setContentView(dialoglayout);
            mDialog.show();
            TextView tvHidePost = (TextView) mDialog.findViewById(R.id.tv_hidePost);
            TextView tvReportPost = (TextView) mDialog.findViewById(R.id.tv_reportPost);
            tvHidePost.setOnClickListener(dialoglistener);
            tvReportPost.setOnClickListener(dialoglistener);

        } else if (i == 2) {
            View dialoglayout = inflater.inflate(R.layout.user_post_dialog, null);
            mDialog.setContentView(dialoglayout);
            mDialog.show();
            TextView tvDeletePost = (TextView) mDialog.findViewById(R.id.tv_deletePost);
            TextView tvEditPost = (TextView) mDialog.findViewById(R.id.tv_editPost);
            TextView tvSetPublic = (TextView) mDialog.findViewById(R.id.tv_setPublic);
            TextView tvSetOnlyMe = (TextView) mDialog.findViewById(R.id.tv_setOnlyMe);
            tvDeletePost.setOnClickListener(dialoglistener);
            tvEditPost.setOnClickListener(dialoglistener);
            tvSetOnlyMe.setOnClickListener(dialoglistener);
            tvSetPublic.setOnClickListener(dialoglistener);
        } else if (i == 3) {
            View dialoglayout = inflater.inflate(R.layout.delete_post_dialog, null);
            mDialog.setContentView(dialoglayout);
            mDialog.show();
            TextView tvCancel = (TextView) mDialog.findViewById(R.id.tv_cancel);
            TextView tvOk = (TextView) mDialog.findViewById(R.id.tv_ok);
            tvOk.setOnClickListener(dialoglistener);
            tvCancel.setOnClickListener(dialoglistener);
        }
        else if(i == 4)
        {
            View dialoglayout = inflater.inflate(R.layout.only_me_dialog, null);
            mDialog.setContentView(dialoglayout);
            mDialog.show();
            TextView tvOk = (TextView) mDialog.findViewById(R.id.tv_only_me_ok);
            tvOk.setOnClickListener(dialoglistener);

        }else if(i == 5)
        {
            View dialoglayout = inflater.inflate(R.layout.set_public_dialog, null);
            mDialog.setContentView(dialoglayout);
            mDialog.show();
            TextView tvPublicOk = (TextView) mDialog.findViewById(R.id.tvSetPublic);
            tvPublicOk.setOnClickListener(dialoglistener);
        }

    }

    /**
     * Shows the post's picture in a cancelable, centred dialog with the screen dimmed behind it.
     * ImageLoader fills img_Post from the URL after the dialog is shown.
     */
    private void showImageDialog(String imgUrl) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final Dialog mDialog = new Dialog(getActivity());

        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().getAttributes().dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow();

        View dialoglayout = inflater.inflate(R.layout.img_dialog, null);
        mDialog.setContentView(dialoglayout);
        mDialog.show();
        ImageView imgPost = (ImageView) mDialog.findViewById(R.id.img_Post);
        ImageLoader.getInstance().displayImage(imgUrl, imgPost);
    }

}
