/*
 * Shows a list of the signed-in user's past rides. onCreateView inflates the layout and binds the
 * search field and the list. Only when the device is online does it post the stored user id to the
 * rides endpoint through Ion. The asynchronous callback dismisses the progress dialog. On a 200
 * response code it hands the response's pastList to a RideListSectionAdapter; any other code, or a
 * null result, is reported in a toast.
 */
package com.evvirio.free.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.evvirio.free.R;
import com.evvirio.free.adapter.RideListSectionAdapter;
import com.evvirio.free.model.FavouriteList;
import com.evvirio.free.model.MyRideParser;
import com.evvirio.free.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class GroupPageRideFragment extends Fragment {

	View rootView;

	EditText etSearch;

	ListView listRides;

	RideListSectionAdapter adapter;

	List<FavouriteList> rides;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.group_page_ride_fragment,
				container, false);

		getIds();

		// Starts empty so rides is not null before the request completes; a successful response
		// replaces this list rather than filling it.
		rides = new ArrayList<FavouriteList>();

		// When offline no request is sent, so the list view never gets an adapter and stays empty.
		if (CommonUtils.isOnline(getActivity())) {
			myRides();
		} else {
			CommonUtils.showAlertTitle("", "Network error", getActivity());
		}

		return rootView;
	}

	public void getIds() {
		etSearch = (EditText) rootView.findViewById(R.id.et_search_rides);
		listRides = (ListView) rootView.findViewById(R.id.list_rides);
	}

	// Loads the user's rides and shows the past ones in the list
	private void myRides() {
		// The dialog is dismissed in the callback on every outcome, including a null result, so it
		// cannot stay on screen after the request finishes.
		final ProgressDialog progressDialog = ProgressDialog.show(
				getActivity(), "", "Please wait..");
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("userID",
				CommonUtils.getPreferences(getActivity(), "userid"));

		Log.e("REQUEST", "request" + jsonObject);

		Ion.with(getActivity())
				.load("http://203.0.113.10/trunk/api/myRides")
				.setJsonObjectBody(jsonObject)
				.as(new TypeToken<MyRideParser>() {
				})
				.setCallback(new FutureCallback<MyRideParser>() {
					@Override
					public void onCompleted(Exception e, MyRideParser result) {

						try {
							Gson gson = new Gson();
							String resultLocal = gson.toJson(result,
									MyRideParser.class);
							Log.e("resultLocal", resultLocal);

						} catch (Exception e2) {

						}

						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (result != null) {
							// A code of 0 and any code other than 200 both end in a toast with the
							// server's responseMessage; only 200 fills the list.
							if (result.responseCode != 0) {

								if (result.responseCode == 200) {

									// Only pastList is shown; no other part of the response
									// reaches the adapter.
									rides = result.pastList;

									adapter = new RideListSectionAdapter(
											getActivity(), rides, 0);

									listRides.setAdapter(adapter);

									Log.e("RESULT", "RESULT"
											+ result.responseMessage);
								} else {
									Toast.makeText(getActivity(),
											result.responseMessage,
											Toast.LENGTH_LONG).show();

								}
							} else {
								Toast.makeText(getActivity(),
										result.responseMessage,
										Toast.LENGTH_LONG).show();
							}

						} else {
							// Ion passes a null result when loading or parsing fails; the
							// exception e is not examined, so every such failure gets this same
							// message.
							Toast.makeText(
									getActivity(),
									"Server is not responding, Please try later_POST.",
									Toast.LENGTH_LONG).show();

						}

					}
				});
	}

}
