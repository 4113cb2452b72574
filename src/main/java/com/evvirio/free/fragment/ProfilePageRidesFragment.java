/*
 * Shows a paged, sectioned list of rides for the user's own profile, a group or a friend, loaded
 * from the server as JSON. onCreateView binds the views, reads the "profile" argument and requests
 * the first page; the load-more listener calls myRideList again while maxpage is greater than
 * pageNumber. Each successful response advances pageNumber, tags every ride with a section label
 * and appends it to listValues. listValues backs both the adapter and the item-click lookup. The
 * same "profile" value picks the request body, the endpoint and which detail activity a tap opens.
 */
package com.evvirio.free.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.FriendsRideDetailsActivity;
import com.evvirio.free.MyRideDetailsActivity;
import com.evvirio.free.R;
import com.evvirio.free.WeekendWarriorApplication;
import com.evvirio.free.adapter.RideListSectionAdapter;
import com.evvirio.free.model.FavouriteList;
import com.evvirio.free.model.LoadMoreListView;
import com.evvirio.free.model.MyRideParser;
import com.evvirio.free.utils.CommonUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class ProfilePageRidesFragment extends Fragment{

    /**
     * Endpoint chosen fresh on every myRideList call: the group-rides endpoint when profile is
     * "group", otherwise the my-rides endpoint.
     */
    private String url;
    private LoadMoreListView listRides;
    private RideListSectionAdapter adapter;
    private TextView empty;
    private MyRideParser myRideParser;
    /**
     * Holds rides from every page loaded so far, in arrival order. The adapter gets this same
     * list, so a click position indexes straight into it.
     */
    private ArrayList<FavouriteList> listValues;
    /**
     * Mode taken from the "profile" argument and compared ignoring case: "profile", "group" or
     * "friend". When it stays null the request carries only the paging fields and no rows are ever
     * added.
     */
    private String profile;
    private List<FavouriteList> rides;
    private View rootView;
    /**
     * pageNumber is the next page to ask for and maxpage is the last page the server reported;
     * both start at 0 until the first response. Example: a reply with pageNumber "0" and
     * maxPageNumber "3" sets pageNumber to 1, so load-more fetches pages 1 and 2 and stops once
     * pageNumber reaches 3.
     */
    private int pageNumber = 0, pageSize = 20, maxpage=0;

    //all id's related to the profile rides fragment
    public void getIds() {
        listRides = (LoadMoreListView) rootView.findViewById(R.id.list_rides);
        empty = (TextView) rootView.findViewById(R.id.empty);
        // The ListView shows this text view in place of rows whenever it has no items.
        listRides.setEmptyView(empty);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.profile_page_ride_fragment, container, false);
        // The cast requires the application class to be WeekendWarriorApplication.
        WeekendWarriorApplication globalState = (WeekendWarriorApplication)getActivity().getApplicationContext();
        getIds();

        myRideParser = globalState.getMyRideParser();
        listRides.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the scrolling parent from taking over touch gestures, so the list itself
                // can scroll. Returning false leaves normal ListView handling in place.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        listValues =  new ArrayList<FavouriteList>();
        if(null != getArguments() && getArguments().getString("profile") != null){
            profile = getArguments().getString("profile");
        }
        // The first page is requested only when the device is online; otherwise a toast is shown
        // and the list stays on its empty view.
        if (CommonUtils.isOnline(getActivity()))
        {
            String userID ="userid";
            if (userID!=null) {
                myRideList();
            }
        } else {
            Toast.makeText(getActivity(),
                    getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
        }

        listRides.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When no pages remain, onLoadMoreComplete must still be called to clear the
                // list's loading state.
                if (maxpage> pageNumber)
                    myRideList();
                else
                    listRides.onLoadMoreComplete();
            }
        });

        //list view click listner
        listRides.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only "profile" and "friend" open a detail screen; "group" rows do nothing on
                // tap. The ride ID comes from listValues at the tapped position.
                if(null != getArguments() && getArguments().getString("profile") != null){
                    if(profile.equalsIgnoreCase("profile")) {
                        Intent intent = new Intent(getActivity(), MyRideDetailsActivity.class);
                        intent.putExtra("rideID", listValues.get(position).getRideID());
                        startActivity(intent);
                    }else if(profile.equalsIgnoreCase("friend")){
                        Intent intent = new Intent(getActivity(), FriendsRideDetailsActivity.class);
                        intent.putExtra("rideID",listValues.get(position).getRideID());
                        startActivity(intent);
                    }
                }
            }
        });
        return rootView;
    }


    private void myRideList(){
        // A blocking dialog is shown for every page load and dismissed in the callback.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Please wait..");
        JsonObject json = new JsonObject();
        // The request body depends on the mode: the user's own id, the group id plus the user id,
        // or the friend id sent as userID.
        if (profile!=null && profile.equalsIgnoreCase("profile")) {
            Log.e("","profile");
            json.addProperty("userID", CommonUtils.getPreferences(getActivity(), "userid"));
        } else if (profile!=null && profile.equalsIgnoreCase("group")) {
            Log.e("","group");
            json.addProperty("groupID", CommonUtils.getPreferences(getActivity(), "groupid"));
            json.addProperty("userID", CommonUtils.getPreferences(getActivity(), "userid"));
        }else if (profile!=null && profile.equalsIgnoreCase("friend")) {
            Log.e("","dsfasfasdf");
            json.addProperty("userID", CommonUtils.getPreferences(getActivity(), "friendid"));
        }
        // Paging values go to the server as strings, not numbers.
        json.addProperty("pageNumber", String.valueOf(pageNumber));
        json.addProperty("pageSize", String.valueOf(pageSize));

        Log.e("REQUEST", "request" + json);
        if (profile!=null && profile.equalsIgnoreCase("group")) {
            url = "http://203.0.113.10/trunk/api/groupRides";
        }else
            url = "http://203.0.113.10/trunk/api/myRides";
        Log.e("", "URL "+url);
        Ion.with(getActivity())
        .load(url)
        .setJsonObjectBody(json)
        .as(new TypeToken<MyRideParser>() {
        })
        .setCallback(new FutureCallback<MyRideParser>() {
            @Override
            public void onCompleted(Exception e, MyRideParser result) {
                // Dismissing the dialog and ending the load-more state happen before the isAdded
                // check, so neither is left on screen when the fragment has gone.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                listRides.onLoadMoreComplete();
                // the user may have left this tab while the list was loading
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    // Only code 200 counts as success. The pagination fields go through
                    // Integer.parseInt, so a non-numeric value throws here.
                    if (result.responseCode != 0 && result.responseCode == 200) {
                        pageNumber = Integer.parseInt(result.pagination.pageNumber);
                        maxpage = Integer.parseInt(result.pagination.maxPageNumber);
                        // The server echoes the page it returned, so adding one gives the next
                        // page to request.
                        pageNumber = pageNumber + 1;
                        if (!CommonUtils.CheckIfNull(result)) {


                            // Group responses carry comingridesList and pastridesList; other modes
                            // carry favouriteList, comingList and pastList. Each item is labelled
                            // with setListCategory before it is appended, so each page keeps its
                            // sections in this order.
                            if(null != profile){
                                if (profile.equalsIgnoreCase("group")) {
                                    if (!CommonUtils.CheckIfNull(result.comingridesList)) {
                                        for (int i = 0; i < result.comingridesList.size(); i++) {
                                            result.comingridesList.get(i).setListCategory("Rides Coming Up");
                                        }
                                        listValues.addAll(result.comingridesList);
                                    }
                                    if (!CommonUtils.CheckIfNull(result.pastridesList)) {
                                        for (int i = 0; i < result.pastridesList.size(); i++) {
                                            result.pastridesList.get(i).setListCategory("Past Rides");
                                        }
                                        listValues.addAll(result.pastridesList);
                                    }
                                }else{
                                    if (!CommonUtils.CheckIfNull(result.favouriteList)) {
                                        for (int i = 0; i < result.favouriteList.size(); i++) {
                                            result.favouriteList.get(i).setListCategory("Favourite Rides");
                                        }
                                        listValues.addAll(result.favouriteList);
                                    }
                                    if (!CommonUtils.CheckIfNull(result.comingList))
                                    {
                                        for (int i = 0; i < result.comingList.size(); i++) {
                                            result.comingList.get(i).setListCategory("Rides Coming Up");
                                        }
                                        listValues.addAll(result.comingList);
                                    }
                                    if (!CommonUtils.CheckIfNull(result.pastList))
                                    {
                                        for (int i = 0; i < result.pastList.size(); i++) {
                                            result.pastList.get(i).setListCategory("Past Rides");
                                        }
                                        listValues.addAll(result.pastList);
                                    }
                                }
                            }
                            // The first successful page creates and attaches the adapter. Later
                            // pages hand the grown listValues to onRefeshData.
                            if (adapter == null) {
                                adapter = new RideListSectionAdapter(getActivity(), listValues, 0);
                                listRides.setAdapter(adapter);
                            } else {
                                adapter.onRefeshData(listValues);
                            }
                        } else
                            CommonUtils.showToastNotification(getActivity(),
                                    "No Rides.");
                    } else
                        Toast.makeText(getActivity(),
                                result.responseMessage, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getActivity(), "Server is not responding, Please try later_POST.",
                            Toast.LENGTH_LONG).show();
            }
        });
    }

}
