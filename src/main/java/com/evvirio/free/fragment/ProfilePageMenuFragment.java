/*
 * Builds the profile page: a header inflated into the activity list, an alert when offline, and a
 * fixed description. A description longer than 80 characters is cut to 80 and followed by an
 * orange "...More" link. Tapping the link hides the short version and shows the expanded layout,
 * which always holds the full text. getIds must run before any of the text views are used.
 */
package com.evvirio.free.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.free.R;
import com.evvirio.free.model.UserPost;
import com.evvirio.free.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class ProfilePageMenuFragment extends Fragment {
	ListView listActivity;
	TextView tvProfileDesc, tvProfileExpanded, tvEmail, tvMobile, tvLocation,
			tvAge, tvCurrentBike;
	ImageView imgBike;
	View rootView;
	LinearLayout llProfileExpanded;
	/**
	 * Created empty; nothing in this fragment adds to it.
	 */
	List<UserPost> rowItem;
	/**
	 * This text is longer than 80 characters, so the collapsed branch below is the one that runs.
	 */
	String desc = "The Open Scooter-riders group ride every second day. Members must be ride motor bikes.\n\n Join the Group for latest updates,rides and fun.";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.profile_menu_fragment, container,
				false);
		listActivity = (ListView) rootView
				.findViewById(R.id.list_profileNewsActivity);
		rowItem = new ArrayList<UserPost>();
		ViewGroup header = (ViewGroup) inflater.inflate(
				R.layout.header_profile_menu_list, listActivity, false);

		// The null data and false flag make the header a non-selectable list row, so taps on it
		// are not treated as item clicks.
		listActivity.addHeaderView(header, null, false);
		// Being offline only shows an alert; building the header continues anyway.
		if (!CommonUtils.isOnline(getActivity())) {

			CommonUtils.showAlertTitle("", "Network error", getActivity());

		}
		getIds();
		// The expanded view always holds the full text, whatever its length.
		tvProfileExpanded.setText(desc);
		if (desc.length() > 80) {
			// Here the first 80 characters end with the space after "motor", before the line
			// breaks.
			String newdes = desc.substring(0, 80);

			String next = "<font color='#F67300'>...More</font>";

			// Html.fromHtml turns the font tag into a coloured span, leaving the 80-character
			// prefix followed by the seven characters of "...More".
			SpannableString ss = new SpannableString(Html.fromHtml(newdes
					+ next));
			ClickableSpan span = new ClickableSpan() {

				@Override
				public void onClick(View textView) {
					// Hides the collapsed text and shows the layout that holds the full
					// description.
					tvProfileDesc.setVisibility(View.GONE);
					llProfileExpanded.setVisibility(View.VISIBLE);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// Draws the link in the same orange as the font tag and removes the default
					// underline.
					ds.setColor(Color.parseColor("#F67300"));
					ds.setUnderlineText(false);
				}
			};

			// Make the trailing "...More" clickable to show the full description
			ss.setSpan(span, 80, 87, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Without LinkMovementMethod, taps on the TextView never reach the ClickableSpan.
			tvProfileDesc.setMovementMethod(LinkMovementMethod.getInstance());
			tvProfileDesc.setText(ss);
		} else
			tvProfileDesc.setText(desc);

		ArrayList<String> demo = new ArrayList<String>();
		demo.add("dkd");
		demo.add("dkd");
		demo.add("dkd");
		demo.add("dkd");
		return rootView;
	}

	/**
	 * Resolves the profile views from rootView; the email, mobile, location, age and bike views
	 * are found here but not filled by this fragment.
	 */
	private void getIds() {
		llProfileExpanded = (LinearLayout) rootView
				.findViewById(R.id.ll_profileDescExpanded);
		tvProfileDesc = (TextView) rootView.findViewById(R.id.tv_profileDesc);
		tvProfileExpanded = (TextView) rootView
				.findViewById(R.id.tv_profileDescExpanded);
		tvEmail = (TextView) rootView.findViewById(R.id.tv_email);
		tvMobile = (TextView) rootView.findViewById(R.id.tv_mobile);
		tvLocation = (TextView) rootView.findViewById(R.id.tv_location);
		tvAge = (TextView) rootView.findViewById(R.id.tv_age);
		tvCurrentBike = (TextView) rootView.findViewById(R.id.tv_bikeDesc);
		imgBike = (ImageView) rootView.findViewById(R.id.img_bike);
	}

}
