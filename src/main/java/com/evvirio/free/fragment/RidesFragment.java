/*
 * Hub screen for rides: each row opens a ride-related activity, and a startup request decides
 * whether the active-ride row or the no-active-ride row is shown. onCreateView inflates the
 * layout, binds views through getIds and attaches one shared listener to each clickable row. It
 * then calls getAllGroup with the user id stored under "userid". The callback switches row
 * visibility based on the server's rideActive value.
 */
package com.evvirio.free.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvirio.free.ActiveRideListActivity;
import com.evvirio.free.NewRideActivity;
import com.evvirio.free.R;
import com.evvirio.free.RecordRideActivity;
import com.evvirio.free.RideListActivity;
import com.evvirio.free.model.CreateGroupModel;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.utils.GetLatLongFromGPS;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class RidesFragment extends Fragment {

    private GetLatLongFromGPS getLatLongFromGPS;
    private LinearLayout llNoActiveRides,llActiveRides,llRecommenedRides,llGroupRides,llRidesNearby,llMyRides,llFriendsRide,
            llOrganiseRide,llRecordRide;
    private View rootView;
    /**
     * The activity captured in onCreateView; the network callback uses it for toasts.
     */
    private Context context;

//all id's rides fragment
    private void getIds(){
        // Runs only after rootView has been inflated, since every lookup goes through it.
        llNoActiveRides = (LinearLayout) rootView.findViewById(R.id.ll_noActiveRide);
        llActiveRides = (LinearLayout) rootView.findViewById(R.id.ll_activeRide);
        llRecommenedRides = (LinearLayout) rootView.findViewById(R.id.ll_recommendedRide);
        llGroupRides = (LinearLayout) rootView.findViewById(R.id.llGroupRides);
        llRidesNearby = (LinearLayout) rootView.findViewById(R.id.ll_ridesNearby);
        llMyRides = (LinearLayout) rootView.findViewById(R.id.ll_myRide);
        llFriendsRide = (LinearLayout) rootView.findViewById(R.id.ll_friendsRide);
        llOrganiseRide = (LinearLayout) rootView.findViewById(R.id.ll_organiseRide);
        llRecordRide = (LinearLayout) rootView.findViewById(R.id.llRecordRide);
  }
    ///onCreateView of Rides fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rides, container, false);
        context = getActivity();
        getIds();
        getLatLongFromGPS = new GetLatLongFromGPS(getActivity()
                .getApplicationContext());
        // Every row shares one listener that branches on view id. llNoActiveRides gets no listener
        // here.
        llActiveRides.setOnClickListener(listener);
        llRecommenedRides.setOnClickListener(listener);
        llGroupRides.setOnClickListener(listener);
        llRidesNearby.setOnClickListener(listener);
        llMyRides.setOnClickListener(listener);
        llFriendsRide.setOnClickListener(listener);
        llOrganiseRide.setOnClickListener(listener);
        llRecordRide.setOnClickListener(listener);
        // The active-ride check runs each time the view is created.
        getAllGroup(CommonUtils.getPreferences(context, "userid"));

        return rootView;
    }

    //listner methods
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every case starts an activity and then applies the slide-left transition. The
            // RideListActivity cases differ only in the "rideType" extra they pass.
            switch (v.getId()) {
                case R.id.ll_activeRide:// active ride
                    Intent intent = new Intent(getActivity(), ActiveRideListActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    break;

                case R.id.ll_recommendedRide:// recomended rides
                    Intent intent1 = new Intent(getActivity(), RideListActivity.class);
                    intent1.putExtra("rideType", "Featured rides");
                    getActivity().startActivity(intent1);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    break;

                case R.id.llGroupRides:// group rideS
                Intent intentGroupRide = new Intent(getActivity(), RideListActivity.class);
                intentGroupRide.putExtra("rideType", "Group rides");
                getActivity().startActivity(intentGroupRide);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

                case R.id.ll_ridesNearby:// fetch rides near by
                    Intent intent2 = new Intent(getActivity(), RideListActivity.class);
                    intent2.putExtra("rideType", "Rides nearby");
                    getActivity().startActivity(intent2);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    break;
                case R.id.ll_myRide:// my rides
                    Intent intent3 = new Intent(getActivity(), RideListActivity.class);
                    intent3.putExtra("rideType", "My rides");
                    getActivity().startActivity(intent3);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    break;
                case R.id.ll_friendsRide: //friend ride
                    Intent intent4 = new Intent(getActivity(), RideListActivity.class);
                    intent4.putExtra("rideType", "Friend's rides");
                    getActivity().startActivity(intent4);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    break;

                case R.id.llRecordRide://record ride
                    Intent intentRecordRide = new Intent(getActivity(), RecordRideActivity.class);
                    getActivity().startActivity(intentRecordRide);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    break;

                case R.id.ll_organiseRide:// organize new ride
                    Intent intent5 = new Intent(getActivity(), NewRideActivity.class);
                    getActivity().startActivity(intent5);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    break;
            }
        }
    };



    private void getAllGroup(String userId) {
        // Blocking dialog shown until the active-ride response arrives.
        final ProgressDialog progressDialog = ProgressDialog
                .show(context, "", "Please wait..");
        JsonObject json = new JsonObject();
        // The body is a single field, {"userID": userId}; a missing preference is sent as whatever
        // getPreferences returns.
        json.addProperty("userID", userId);
        Log.e("", "json request" + json.toString());
        Ion.with(getActivity())
                .load("http://203.0.113.10/trunk/api/isRideActive")
                .setJsonObjectBody(json)
                .as(new TypeToken<CreateGroupModel>() {
                })
                .setCallback(new FutureCallback<CreateGroupModel>() {
                    @Override
                    public void onCompleted(Exception e,
                                            CreateGroupModel result) {
                        // Dismissed first, whatever the outcome.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // On success e is null, so the NullPointerException from printStackTrace
                        // is caught here and ignored. A trace prints only when the request failed.
                        try
                        {
                            e.printStackTrace();
                        }
                        catch(Exception e1){

                        }
                        if (result != null) {
                            if (result.responseCode == 200) {
                                // Only the exact, case-sensitive string "Yes" shows the
                                // active-ride row. Null or any other value shows the
                                // no-active-ride row instead.
                                if (result.rideActive!=null && result.rideActive.equals("Yes")){
                                    llActiveRides.setVisibility(View.VISIBLE);
                                    llNoActiveRides.setVisibility(View.GONE);
                                }else{
                                    llActiveRides.setVisibility(View.GONE);
                                    llNoActiveRides.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Any code other than 200 shows the server's own message, and the
                                // rows keep their layout visibility.
                                Toast.makeText(context, result.responseMessage, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // A null result means the request or its parsing failed.
                            Toast.makeText(context, "Server is not responding, Please try later.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
