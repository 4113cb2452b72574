/*
 * Displays a fixed group description: onCreateView inflates the menu layout and puts the
 * hard-coded desc text into its description view, with no network request or saved state involved.
 */
package com.evvirio.free.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.free.R;

public class GroupPrivatePageMenuFragment extends Fragment {

	TextView tvGroupDesc;

	/**
	 * The embedded line breaks split the text into two paragraphs when it is shown in the
	 * TextView.
	 */
	String desc = "The Open Scooter-riders group ride every second day. Members must be ride motor bikes.\n\n Join the Group for latest updates,rides and fun.";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.group_private_page_menu_fragment, container, false);

		tvGroupDesc = (TextView) rootView.findViewById(R.id.tv_groupDesc);
		tvGroupDesc.setText(desc);

		return rootView;
	}
}
