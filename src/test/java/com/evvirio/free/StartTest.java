package com.evvirio.free;

import static com.evvirio.free.TestSupport.nextStarted;
import static com.evvirio.free.TestSupport.type;
import static com.evvirio.free.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evvirio.free.fragment.FriendsFragment;
import com.evvirio.free.fragment.MyGroupFragment;
import com.evvirio.free.fragment.MyProfileFragment;
import com.evvirio.free.fragment.NewsFeedFragment;
import com.evvirio.free.fragment.RidesFragment;
import com.evvirio.free.fragment.SettingsFragment;
import com.evvirio.free.server.ApiServer;
import com.evvirio.free.server.Store;
import com.evvirio.free.utils.CommonUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final ApiServer api = TestSupport.startServer();

	@After
	public void stopServer() {
		api.stop();
	}

	@Test
	public void signUpLogsTheNewUserInAndGoesOnToCompleteTheProfile() {
		InitialLoginActivity login = Robolectric.setupActivity(InitialLoginActivity.class);
		type(login, R.id.et_email, "ann@example.com");
		type(login, R.id.et_password, "secret123");
		type(login, R.id.et_firstName, "Ann");
		type(login, R.id.et_lastName, "Rider");
		login.findViewById(R.id.btn_signup).performClick();

		assertEquals(CompleteYourProfileActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		JsonObject user = api.store.find("users", "email", "ann@example.com");
		assertEquals("Ann", Store.text(user, "firstName"));
		assertEquals(Store.text(user, "userID"), CommonUtils.getPreferences(login, "userid"));
		assertEquals(Store.text(user, "deviceToken"), CommonUtils.getPreferences(login, "device_id"));
		assertTrue(CommonUtils.getPreferences(login, "device_id").length() > 0);
	}

	@Test
	public void logInPagesThroughTheTutorialAndDontShowAgainSkipsItNextTime() {
		String userID = TestSupport.addUser(api, "bob@example.com", "secret123", "Bob");
		Intent next = TestSupport.logIn("bob@example.com", "secret123");
		assertEquals(WelcomeLoadingScreen.class.getName(), next.getComponent().getClassName());

		org.robolectric.android.controller.ActivityController<WelcomeLoadingScreen> turned = Robolectric.buildActivity(WelcomeLoadingScreen.class, next).setup();
		waitFor(() -> ((ViewPager) turned.get().findViewById(R.id.pager)).getAdapter() != null);
		WelcomeLoadingScreen tutorial = turned.recreate().get(); // the phone turned while the pages show
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(5, pager.getAdapter().getCount());
		for (int page = 1; page < 5; page++) {
			pager.setCurrentItem(page);
			waitFor(() -> true);
		}
		android.view.View lastPage = null;
		for (android.support.v4.app.Fragment page : tutorial.getSupportFragmentManager().getFragments()) {
			if (page instanceof WelcomeLoadingScreen.Fragment_Welcome_Dialog_Alert_Fifth) {
				lastPage = page.getView();
			}
		}
		((CheckBox) lastPage.findViewById(R.id.cb_dontShow)).setChecked(true);
		lastPage.findViewById(R.id.btn_letsGetStart).performClick();
		assertEquals(NavigationScreenActivity.class.getName(), nextStarted(tutorial).getComponent().getClassName());
		assertEquals("1", Store.text(api.store.find("users", "userID", userID), "tutorialStatus"));

		CommonUtils.saveBooleanPreferences(tutorial, "loginStatus", false);
		assertEquals(NavigationScreenActivity.class.getName(),
				TestSupport.logIn("bob@example.com", "secret123").getComponent().getClassName());
	}

	@Test
	public void aUserAlreadyLoggedInSkipsTheLogin() {
		TestSupport.loggedIn(api, "cy@example.com");
		InitialLoginActivity login = Robolectric.setupActivity(InitialLoginActivity.class);
		assertEquals(NavigationScreenActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void aWrongOrEmptyPasswordIsRefusedWithTheServersMessage() {
		TestSupport.addUser(api, "di@example.com", "secret123", "Di");
		InitialLoginActivity login = Robolectric.setupActivity(InitialLoginActivity.class);
		type(login, R.id.et_email, "di@example.com");
		for (String password : new String[] { "wrong", "" }) {
			ShadowToast.reset();
			type(login, R.id.et_password, password);
			login.findViewById(R.id.btn_login).performClick();
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals("Invalid e-mail or password.", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		assertEquals(false, CommonUtils.getPreferencesBoolean(login, "loginStatus"));
	}

	@Test
	public void eachHomeSectionOpensFromTheTabsTheMenuAndTheOpenExtra() {
		TestSupport.loggedIn(api, "ed@example.com");
		NavigationScreenActivity home = Robolectric.setupActivity(NavigationScreenActivity.class);
		assertSection(home, NewsFeedFragment.class, "News Feed");
		home.findViewById(R.id.fl_rides).performClick();
		assertSection(home, RidesFragment.class, "Rides");
		home.findViewById(R.id.fl_friends).performClick();
		assertSection(home, FriendsFragment.class, "Friends");
		home.findViewById(R.id.ll_menu_settings).performClick();
		assertSection(home, SettingsFragment.class, "Settings");
		home.findViewById(R.id.ll_menu_profile).performClick();
		assertSection(home, MyProfileFragment.class, "My Profile");

		Intent open = new Intent(home, NavigationScreenActivity.class).putExtra("Open", "GROUPS");
		assertSection(Robolectric.buildActivity(NavigationScreenActivity.class, open).setup().get(), MyGroupFragment.class, "Groups");
		Intent created = new Intent(home, NavigationScreenActivity.class).putExtra("From", "CreatGroup");
		assertSection(Robolectric.buildActivity(NavigationScreenActivity.class, created).setup().get(), MyGroupFragment.class, "Groups");
	}

	private static void assertSection(NavigationScreenActivity home, Class<? extends Fragment> section, String title) {
		waitFor(() -> section.isInstance(home.getFragmentManager().findFragmentById(R.id.frame_container)));
		assertEquals(title, ((android.widget.TextView) home.findViewById(R.id.tv_header)).getText().toString());
	}

	@Test
	public void theNotificationsListShowsWhatOthersDid() {
		String userID = TestSupport.loggedIn(api, "fay@example.com");
		JsonObject notification = new JsonObject();
		notification.addProperty("toUserID", userID);
		notification.addProperty("userName", "Gus Rider");
		notification.addProperty("bodyValue", "Gus Rider liked your post");
		notification.addProperty("sections", "posts");
		api.store.table("notifications").add(notification);

		NavigationScreenActivity home = Robolectric.setupActivity(NavigationScreenActivity.class);
		home.findViewById(R.id.img_flag).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class, next).setup().get();
		ListView list = (ListView) notifications.findViewById(R.id.lv_notifications);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
	}
}
