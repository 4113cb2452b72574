/*
 * Shows a swipeable tutorial of up to five pages whose titles and descriptions come from a server.
 * onCreate clears the shared static list, finds the pager and dot indicator, and, when online,
 * sends a request. That request's callback stores the returned list and only then attaches the
 * adapter and indicator, so the pager stays empty until data arrives. The adapter maps each
 * position to a fixed fragment class, and each fragment reads its own index from the static list
 * when its view is built. The fourth page's button, or the fifth page's button after a successful
 * settings call, opens NavigationScreenActivity and finishes this screen.
 */
package com.evvirio.free;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.model.ServiceResponse;
import com.evvirio.free.model.TutorialListData;
import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class WelcomeLoadingScreen extends FragmentActivity {

	/**
	 * Static so the nested static fragment classes can read it without a reference to the
	 * activity. The server's list replaces it as a whole, and its size is the pager's page count.
	 */
	private static List<TutorialListData> arlTutorialList;

	// Declare Variables
	private ViewPager viewPager;
	/**
	 * Created only inside a successful response callback, so it stays null until then.
	 */
	private MyPagerAdapter mPagerAdapter;
	// viewpager dots
	private CirclePageIndicator indicator;

	// Drawable resource id of the current tutorial page
	int imageRes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// no pages are restored: the list they show is empty until getTutorialList() makes them anew
		super.onCreate(null);
		setContentView(R.layout.activity_welcome_loading_screen);

		// Reset on every creation so a list left in the static field by an earlier instance is not
		// shown. Until the request succeeds, the list is empty.
		arlTutorialList = new ArrayList<TutorialListData>();

		// The views must be looked up before the request is sent, because its callback uses
		// viewPager and indicator.
		getIds();

		// Internet connection check
		if (CommonUtils.isOnline(WelcomeLoadingScreen.this)) {
			getTutorialList();
		} else {
			// When offline no request is made, and nothing in this class sends one later, so the
			// pager stays empty for the life of this activity.
			Toast.makeText(WelcomeLoadingScreen.this,getString(R.string.network_connection_error_msg), Toast.LENGTH_SHORT).show();
		}

	}

	// Get all views
	public void getIds() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    // Screen tracking starts here and is paired with reportActivityStop in onStop.
	    CommonUtils.setScreenTrack("Tutorial Screen",WelcomeLoadingScreen.this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    // Stop the analytics tracking
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// **********************************
	// #API_CALL1: Get Tutorial List
	// **********************************
	private void getTutorialList() {
		// Shown before the request and dismissed first thing in the callback, so it closes on
		// success, on a non-200 reply and on failure alike.
		final ProgressDialog progressDialog = ProgressDialog.show(WelcomeLoadingScreen.this, "", "Please wait..");

		JsonObject jsonList = new JsonObject();
		// The body carries a fixed screenNo of "1" plus the user id stored in preferences under
		// "userid".
		jsonList.addProperty("screenNo", "1");
		jsonList.addProperty("userID", CommonUtils.getPreferences(WelcomeLoadingScreen.this, "userid"));

		Log.e("", "json request" + jsonList.toString());

		// Ion posts the JSON body and parses the reply into ServiceResponse with Gson. A failed
		// call reaches the callback with a null result and is handled by the last else branch.
		Ion.with(WelcomeLoadingScreen.this).load("http://203.0.113.10/trunk/api/tutorialsList").setJsonObjectBody(jsonList).as(new TypeToken<ServiceResponse>() {
		}).setCallback(new FutureCallback<ServiceResponse>() {
			@Override
			public void onCompleted(Exception e, ServiceResponse result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				if (result != null) {
					// Success is the string "200" in responseCode. Any other code, including a
					// null one, shows the server's responseMessage instead.
					if (result.responseCode != null && result.responseCode.equals("200")) {
						// A 200 reply without a list leaves the pager empty and shows no message.
						if(result.tutorialList != null){
							arlTutorialList = result.tutorialList;
							
							// Pager Adapter
							mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());

							// The adapter must be attached after the list is stored, because
							// getCount reads the list size. For example, a five-item list gives
							// five pages.
							viewPager.setAdapter(mPagerAdapter);

							// Bind the indicator to the view pager
							// view pager dots
							indicator.setViewPager(viewPager);
						}
					} else {
						Toast.makeText(WelcomeLoadingScreen.this, result.responseMessage, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(WelcomeLoadingScreen.this, "Server is not responding, Please try later.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Holds no data of its own: both the page count and the page content come from the static
	 * list.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public android.support.v4.app.Fragment getItem(int pos) {
			Fragment f = null;
			// Each position gets a fixed fragment class that reads the same index from the list.
			// Positions past 4 fall to the default branch and show the first fragment again, which
			// reads element 0. imageRes is only set, by drawable name, for positions 0 to 3.
			switch (pos) {
			case 0:
				imageRes = getResources().getIdentifier("tutorial_screen1","drawable", getPackageName());
				f = new Fragment_Welcome_Dialog_Alert_First();
				break;

			case 1:
				imageRes = getResources().getIdentifier("tutorial_screen2","drawable", getPackageName());
				f = new Fragment_Welcome_Dialog_Alert_Second();
				break;

			case 2:
				imageRes = getResources().getIdentifier("tutorial_screen3","drawable", getPackageName());
				f = new Fragment_Welcome_Dialog_Alert_Third();
				break;

			case 3:
				imageRes = getResources().getIdentifier("tutorial_screen4","drawable", getPackageName());
				f = new Fragment_Welcome_Dialog_Alert_Forth();
				break;

			case 4:
				f = new Fragment_Welcome_Dialog_Alert_Fifth();
				break;

			default:
				f = new Fragment_Welcome_Dialog_Alert_First();
				break;
			}

			return f;
		}

		@Override
		public int getCount() {
			// Equals the number of items the server returned, so a list longer than five repeats
			// the first page for the extra positions.
			return arlTutorialList.size();
		}
	}

	@SuppressLint("ValidFragment")
	public static class Fragment_Welcome_Dialog_Alert_First extends Fragment {

		private TextView tvTitle, tvDesc;
		private LinearLayout llBackground;

		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_welcome_first, container, false);
			
			/** FONT CHANGED via UTIL Class */
			CommonUtils.overrideFonts(getActivity(), rootView.findViewById(R.id.parent));
			
			// Get Id's
			tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
			tvDesc = (TextView) rootView.findViewById(R.id.tvDesc);
			llBackground = (LinearLayout) rootView.findViewById(R.id.llBackground);
			
			// Reads element 0 directly, so the list must hold at least one item when this view is
			// built. A null name or description becomes empty text rather than being left unset.
			if(arlTutorialList.get(0).tutorialName != null){
				tvTitle.setText(arlTutorialList.get(0).tutorialName);
			} else{
				tvTitle.setText("");
			}
			
			if(arlTutorialList.get(0).description != null){
				tvDesc.setText(arlTutorialList.get(0).description);
			} else{
				tvDesc.setText("");
			}

			// The background is a fixed drawable, not taken from the list item.
			llBackground.setBackgroundResource(R.drawable.tutorial_screen1);

			return rootView;
		}
	}

	public static class Fragment_Welcome_Dialog_Alert_Second extends Fragment {

		private TextView tvTitle, tvDesc;
		private LinearLayout llBackground;

		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			// Reuses the first page's layout but reads element 1, so the list needs at least two
			// items.
			View rootView = inflater.inflate(R.layout.fragment_welcome_first, container, false);
			
			/** FONT CHANGED via UTIL Class */
			CommonUtils.overrideFonts(getActivity(), rootView.findViewById(R.id.parent));
			
			// Get Id's
			tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
			tvDesc = (TextView) rootView.findViewById(R.id.tvDesc);
			llBackground = (LinearLayout) rootView.findViewById(R.id.llBackground);

			if(arlTutorialList.get(1).tutorialName != null){
				tvTitle.setText(arlTutorialList.get(1).tutorialName);
			} else{
				tvTitle.setText("");
			}
			
			if(arlTutorialList.get(1).description != null){
				tvDesc.setText(arlTutorialList.get(1).description);
			} else{
				tvDesc.setText("");
			}
			
			llBackground.setBackgroundResource(R.drawable.tutorial_screen2);

			return rootView;
		}
	}

	public static class Fragment_Welcome_Dialog_Alert_Third extends Fragment {

		private TextView tvTitle, tvDesc;
		private LinearLayout llBackground;

		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			// Uses its own layout and reads element 2, so the list needs at least three items.
			View rootView = inflater.inflate(R.layout.fragment_welcome_third, container, false);
			
			/** FONT CHANGED via UTIL Class */
			CommonUtils.overrideFonts(getActivity(), rootView.findViewById(R.id.parent));

			// Get Id's
			tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
			tvDesc = (TextView) rootView.findViewById(R.id.tvDesc);
			llBackground = (LinearLayout) rootView.findViewById(R.id.llBackground);
			
			if(arlTutorialList.get(2).tutorialName != null){
				tvTitle.setText(arlTutorialList.get(2).tutorialName);
			} else{
				tvTitle.setText("");
			}
			
			if(arlTutorialList.get(2).description != null){
				tvDesc.setText(arlTutorialList.get(2).description);
			} else{
				tvDesc.setText("");
			}
			
			llBackground.setBackgroundResource(R.drawable.tutorial_screen3);
			return rootView;
		}
	}

	public static class Fragment_Welcome_Dialog_Alert_Forth extends Fragment {

		private TextView tvTitle, tvDesc;
		private LinearLayout llBackground;
		private Button letsGetStartBtn;

		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			// This layout also holds the start button, and the page reads element 3.
			View rootView = inflater.inflate(R.layout.fragment_welcome_forth, container, false);
			
			/** FONT CHANGED via UTIL Class */
			CommonUtils.overrideFonts(getActivity(), rootView.findViewById(R.id.parent));

			// Get Id's
			tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
			tvDesc = (TextView) rootView.findViewById(R.id.tvDesc);
			llBackground = (LinearLayout) rootView.findViewById(R.id.llBackground);
			letsGetStartBtn = (Button) rootView.findViewById(R.id.btn_letsGetStart);

			if(arlTutorialList.get(3).tutorialName != null){
				tvTitle.setText(arlTutorialList.get(3).tutorialName);
			} else{
				tvTitle.setText("");
			}
			
			if(arlTutorialList.get(3).description != null){
				tvDesc.setText(arlTutorialList.get(3).description);
			} else{
				tvDesc.setText("");
			}
			
			llBackground.setBackgroundResource(R.drawable.tutorial_screen4);

			// Let's Get Start Btn Listener
			letsGetStartBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Opens the main navigation screen and finishes this activity, so Back does
					// not return to the tutorial. Unlike the fifth page, no setting is sent to the
					// server first.
					Intent homeScreenIntent = new Intent(Fragment_Welcome_Dialog_Alert_Forth.this.getActivity(),NavigationScreenActivity.class);
					startActivity(homeScreenIntent);
					getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
					getActivity().finish();
				}
			});

			return rootView;
		}
	}

	public static class Fragment_Welcome_Dialog_Alert_Fifth extends Fragment {

		private TextView tvTitle, tvDesc;
		private LinearLayout llBackground;
		private Button letsGetStartBtn;
		private View rootView;
		private CheckBox cb_dontShow;

		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			rootView = inflater.inflate(R.layout.fragment_welcome_fifth, container, false);
			
			/** FONT CHANGED via UTIL Class */
			CommonUtils.overrideFonts(getActivity(), rootView.findViewById(R.id.parent));

			// Get Id's
			cb_dontShow = (CheckBox) rootView.findViewById(R.id.cb_dontShow);
			letsGetStartBtn = (Button) rootView.findViewById(R.id.btn_letsGetStart);
			tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
			tvDesc = (TextView) rootView.findViewById(R.id.tvDesc);
			llBackground = (LinearLayout) rootView.findViewById(R.id.llBackground);
			
			// Reads element 4, so this page needs a list of at least five items.
			if(arlTutorialList.get(4).tutorialName != null){
				tvTitle.setText(arlTutorialList.get(4).tutorialName);
			} else{
				tvTitle.setText("");
			}
			
			if(arlTutorialList.get(4).description != null){
				tvDesc.setText(arlTutorialList.get(4).description);
			} else{
				tvDesc.setText("");
			}
			
			String tutorialPicture = arlTutorialList.get(4).tutorialPicture;

			// Lets Get Start Btn Listener
			letsGetStartBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A checked box sends status "1" and an unchecked box sends "0". Either way
					// the screen leaves only after the server accepts.
					if (cb_dontShow.isChecked()) {
						getTutorialSetting("1");
					} else {
						getTutorialSetting("0");
					}
				}
			});

			return rootView;
		}

		// **********************************
		// #API_CALL2: Tutorial Setting
		// **********************************
		private void getTutorialSetting(String status) {

			// Tied to the hosting activity through getActivity, and dismissed on every outcome of
			// the call below.
			final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Please wait..");

			JsonObject jsonList = new JsonObject();
			// The body holds the chosen status and the same stored user id that the tutorial list
			// request used.
			jsonList.addProperty("status", status);
			jsonList.addProperty("userID", CommonUtils.getPreferences(getActivity(), "userid"));
			

			Log.e("", "json request" + jsonList.toString());

			Ion.with(getActivity()).load("http://203.0.113.10/trunk/api/tutorialSetting").setJsonObjectBody(jsonList).as(new TypeToken<ServiceResponse>() {
			}).setCallback(new FutureCallback<ServiceResponse>() {
				@Override
				public void onCompleted(Exception e, ServiceResponse result) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					if (result != null) {
						// Navigation happens only on a 200 reply. Otherwise the user stays on this
						// page and can press the button again to resend.
						if (result.responseCode != null && result.responseCode.equals("200")) {
							
							Intent homeScreenIntent = new Intent(Fragment_Welcome_Dialog_Alert_Fifth.this.getActivity(),NavigationScreenActivity.class);
							startActivity(homeScreenIntent);
							getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
							getActivity().finish();
						}else {
							// Shows the server's own message for a non-200 reply, while the
							// null-result branch below covers a failed call.
							Toast.makeText(getActivity(), result.responseMessage, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getActivity(), "Server is not responding, Please try later.", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
}
