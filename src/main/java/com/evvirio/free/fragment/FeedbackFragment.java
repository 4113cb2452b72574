package com.evvirio.free.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.NavigationScreenActivity;
import com.evvirio.free.R;
import com.evvirio.free.model.MyGroupsParser;
import com.evvirio.free.utils.CommonUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/*
 * Collects the user's feedback and sends it to the server.
 */

public class FeedbackFragment extends Fragment{
	private FragmentManager fm;
	EditText etThink;
	EditText etEmail;
	Button btnSend;
	private TextView header;
	private View rootView;
	RadioGroup rgRegularBikeRider,rgRecommend;
	RadioButton radioRegularBikeRider,radioRecommend;
	/**
	 * The labels of the checked radio buttons are sent as-is; an empty string means nothing was
	 * checked.
	 */
	String regularType,recommendType;
	int selectedRegularId,selectedRecommendId;
	private TextView tvNews;
	private HorizontalScrollView llTabs;
	private TextView tvFeedback;
	private ImageView ivNews;
	private ImageView ivFeedback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.activity_feedback, container, false);
		setIds();
		fm=getFragmentManager();
		// Prefills the email only when a saved "emailId" exists, then moves the cursor to the end
		// of the text.
		if(CommonUtils.getPreferences(getActivity(), "emailId")!=null){
			etEmail.setText(CommonUtils.getPreferences(getActivity(), "emailId").toString().trim());
			etEmail.setSelection(etEmail.getText().length());
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		header.setText("Feedback");

	}

	/**
	 * Initializes all the Views
	 */
	private void setIds(){
		btnSend=(Button)rootView.findViewById(R.id.btn_send);
		etThink=(EditText)rootView.findViewById(R.id.et_think);
		etEmail=(EditText)rootView.findViewById(R.id.et_email);
		// These views are looked up in the activity, not rootView, because the header and tab bar
		// sit outside this fragment's layout.
		header = (TextView) getActivity().findViewById(R.id.tv_header);
		rgRegularBikeRider=(RadioGroup) rootView.findViewById(R.id.rg_regular);
		rgRecommend=(RadioGroup) rootView.findViewById(R.id.rg_recommend);
		llTabs = (HorizontalScrollView) getActivity().findViewById(R.id.ll_tabs);
		tvNews = (TextView) getActivity().findViewById(R.id.tvNewsFeed);
		tvFeedback = (TextView) getActivity().findViewById(R.id.tvFeedback);
		ivNews = (ImageView) getActivity().findViewById(R.id.ivNews);
		ivFeedback = (ImageView) getActivity().findViewById(R.id.ivFeedback);
		btnSend.setOnClickListener(listener);

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no button checked the group reports -1, findViewById finds no view, and the
			// null check below yields an empty regularType.
			selectedRegularId=rgRegularBikeRider.getCheckedRadioButtonId();
			radioRegularBikeRider=(RadioButton)rootView.findViewById(selectedRegularId);
			if(radioRegularBikeRider != null && radioRegularBikeRider.getText().toString().trim() != null){
				regularType = radioRegularBikeRider.getText().toString();
			}else{
				regularType = "";
			}

			// Whichever id results, findViewById decides the outcome below; an id with no matching
			// view gives null and an empty recommendType.
			if(rgRecommend.getCheckedRadioButtonId() != 0){
				selectedRecommendId=rgRecommend.getCheckedRadioButtonId();
			}else{
				selectedRecommendId = 0;
			}

			radioRecommend=(RadioButton)rootView.findViewById(selectedRecommendId);
			if(radioRecommend != null && radioRecommend.getText().toString() != null){
				recommendType = radioRecommend.getText().toString();
			}else{
				recommendType = "";
			}

			final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Please wait..");

			JsonObject requestJson = new JsonObject();
			// Both type fields were set to a label or "" above, so these properties are always
			// added.
			if(regularType!=null) requestJson.addProperty("regularBikeRider", regularType);
			if(recommendType!=null) requestJson.addProperty("recommend", recommendType);
			requestJson.addProperty("email", etEmail.getText().toString().trim());
			requestJson.addProperty("think", etThink.getText().toString().trim());

			Log.e("REQUEST", "request" + requestJson);

			String url = "http://app-server.example/PROJECTS/WeekendWarrior/trunk/api/feedback";
			Log.d("url", url);
			// The reply is parsed as MyGroupsParser, but only responseCode and responseMessage are
			// read here.
			Ion.with(getActivity()).load(url).setJsonObjectBody(requestJson).as(new TypeToken<MyGroupsParser>(){}).setCallback(new FutureCallback<MyGroupsParser>() {

				@Override
				public void onCompleted(Exception e, MyGroupsParser result) {

					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					if(result!=null){
						if(result.responseCode!=null && result.responseCode.equals("200")){
							Toast.makeText(getActivity(), result.responseMessage, Toast.LENGTH_LONG).show();
							// On success the tab bar is shown and the News tab is highlighted,
							// with Feedback shown unselected, to match the screen being opened.
							llTabs.setVisibility(View.VISIBLE);
							tvNews.setTextColor(getResources().getColor(R.color.orange_text));
							tvFeedback.setTextColor(getResources().getColor(R.color.white));

							ivNews.setImageResource(R.drawable.news_feed_sel);
							ivFeedback.setImageResource(R.drawable.feedback);

							NavigationScreenActivity.setVisible("News Feed");
							header.setText("News Feed");

							// The new fragment is stored in the activity's static field before the
							// swap, so the activity tracks the fragment on display.
							NavigationScreenActivity.fragment = new NewsFeedFragment();
							setFragment(NavigationScreenActivity.fragment);

						}else{

							Toast.makeText(getActivity(), result.responseMessage, Toast.LENGTH_LONG).show();
						}
					}else{

						Toast.makeText(getActivity(), "Server is not responding, Please try later_POST.", Toast.LENGTH_LONG).show();

					}

				}
			});


		}
	};

	/**
	 * Opens the desired fragment page
	 * @param fragment
	 */
	private void setFragment(Fragment fragment) {
		// Hides the keyboard first, because the replaced screen may have left it open over the new
		// content.
		CommonUtils.hideSoftKeyboard(getActivity());
		fm=getFragmentManager();
		// Replaces whatever occupies frame_container, the activity's main content area, rather
		// than adding to a back stack.
		fm.beginTransaction().replace(R.id.frame_container, fragment).commit();
	}



}
