/*
 * Lists the members of the group whose id is stored in preferences under "groupid", fetched by one
 * JSON POST when the view is created. The reply builds the adapter, and each change to the search
 * box filters it. The box and the adapter meet only through the adapter field, which stays null
 * until a successful reply.
 */
package com.evvirio.free.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.R;
import com.evvirio.free.adapter.GroupMemberListAdapter;
import com.evvirio.free.model.MemberListDetail;
import com.evvirio.free.utils.CommonUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class GroupPageMemberFragment extends Fragment {

	View rootView;

	EditText etSearch;

	ListView listMembers;

	TextView empty;

	GroupMemberListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.group_page_member_fragment,
				container, false);

		// Binds the views and the search listener before the request so the callback has a list to
		// fill.
		getIds();

		if (CommonUtils.isOnline(getActivity())) {
			groupMembers();
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
		}

		return rootView;
	}

	public void getIds() {
		etSearch = (EditText) rootView.findViewById(R.id.et_search_members);
		listMembers = (ListView) rootView.findViewById(R.id.list_members);
		empty = (TextView) rootView.findViewById(R.id.empty);
		// The empty text shows while the list has no adapter or no rows, including when offline or
		// after a failed request.
		listMembers.setEmptyView(empty);

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text typed before the reply arrives is dropped; the new adapter is not filtered
				// with the box's current text.
				if (adapter != null) {
					adapter.getFilter().filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	// **********************************
	// #API_CALL1: Group Members
	// **********************************
	private void groupMembers() {
		final ProgressDialog progressDialog = ProgressDialog.show(
				getActivity(), "", "Please wait..");
		JsonObject requestJson = new JsonObject();
		// The opening screen must have saved "groupid" beforehand; a missing value is sent as the
		// empty string.
		requestJson.addProperty("groupID",
				CommonUtils.getPreferences(getActivity(), "groupid"));

		Log.e("REQUEST", "request" + requestJson);

		Ion.with(getActivity())
				.load("http://203.0.113.10/trunk/api/groupMembers")
				.setJsonObjectBody(requestJson)
				.as(new TypeToken<MemberListDetail>() {
				})
				.setCallback(new FutureCallback<MemberListDetail>() {
					@Override
					public void onCompleted(Exception e, MemberListDetail result) {

						// Dismissed before any check on the result, so every outcome closes it.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// A null result stands for a failed request or an unparsable reply; e is
						// not read.
						if (result != null) {
							// Success is signalled by the body's responseCode "200"; any other
							// code shows the server's message.
							if (result.responseCode != null && result.responseCode.equals("200")) {

								// Each success builds a new adapter over the returned list rather
								// than adding to the old one.
								adapter = new GroupMemberListAdapter(getActivity(), result.membersList);
								listMembers.setAdapter(adapter);

							} else {
								Toast.makeText(getActivity(),
										result.responseMessage,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
									getActivity(),
									"Server is not responding, Please try later_POST.",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

}
