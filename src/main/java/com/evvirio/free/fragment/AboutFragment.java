/*
 * Fetches About text from the server and shows it in a fragment. onCreateView inflates the layout,
 * looks up the host activity's shared header view and starts the request at once. Ion posts a
 * small JSON body and parses the reply into a ServiceResponse on a callback. The callback either
 * writes the text into tvAbout or shows the server's message, while onResume retitles the shared
 * header each time the fragment returns.
 */
package com.evvirio.free.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.R;
import com.evvirio.free.model.ServiceResponse;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/*
 * Shows About us details
 */

@SuppressWarnings({ "deprecation"})
public class AboutFragment extends Fragment {

	private TextView header;
	private TextView tvAbout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_about, container, false);
		tvAbout = (TextView) rootView.findViewById(R.id.tvAbout);
		// The header belongs to the activity's layout, not rootView, so other fragments also
		// change it; onResume resets the title.
		header = (TextView) getActivity().findViewById(R.id.tv_header);
		aboutUs();
		return rootView;
	}

	private void aboutUs(){

		final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Please wait..");

		JsonObject requestJson = new JsonObject();
		requestJson.addProperty("contentType", "1");

		Log.e("REQUEST", "request" + requestJson);

		Ion.with(getActivity()).load("http://203.0.113.10/trunk/api/aboutUs").setJsonObjectBody(requestJson).as(new TypeToken<ServiceResponse>(){}).setCallback(new FutureCallback<ServiceResponse>() {

			@Override
			public void onCompleted(Exception e, ServiceResponse result) {

				// The dialog is dismissed before any branching, so it closes on success, server
				// error and failed calls alike.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				// A null result covers both transport and parse failures; the exception argument
				// is never inspected.
				if(result!=null){
					if(result.responseCode!=null && result.responseCode.equals("200")){
						tvAbout.setText(result.aboutUs);

					}else{

						// Any non-"200" code falls here and shows responseMessage as sent by the
						// server.
						Toast.makeText(getActivity(), result.responseMessage, Toast.LENGTH_LONG).show();
					}
				}else{

					Toast.makeText(getActivity(), "Server is not responding, Please try again later.", Toast.LENGTH_LONG).show();

				}
			}
		});

	}
	
	@Override
	public void onResume() {
		super.onResume();
		header.setText("About");

	}

}
