/*
 * Robolectric tests for the settings menu and the account screens around it, each driven through
 * real clicks against a local ApiServer created per test and stopped after it. Settings sections
 * open through openSection, and sub-screens are built from the intent the previous screen started,
 * so extras and result wiring match the app's own code. Server effects are checked by reading the
 * same store objects the server changed, which is why a user object fetched before a click shows
 * the new values afterwards. Covered are push notifications, privacy with its friend and group
 * pickers, sign-out, password reset, terms, help, feedback and about.
 */
package com.evvirio.free.settings;

import static com.evvirio.free.TestSupport.nextStarted;
import static com.evvirio.free.TestSupport.openSection;
import static com.evvirio.free.TestSupport.type;
import static com.evvirio.free.TestSupport.waitFor;
import static com.evvirio.free.server.Store.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvirio.free.AddFriendsActivity;
import com.evvirio.free.AddGroupsActivity;
import com.evvirio.free.InitialLoginActivity;
import com.evvirio.free.PrivacySettingsActivity;
import com.evvirio.free.R;
import com.evvirio.free.ResetPasswordActivity;
import com.evvirio.free.TermOfUse;
import com.evvirio.free.TestSupport;
import com.evvirio.free.fragment.AboutFragment;
import com.evvirio.free.fragment.FeedbackFragment;
import com.evvirio.free.fragment.HelpScreenFragment;
import com.evvirio.free.fragment.NewsFeedFragment;
import com.evvirio.free.fragment.SettingsFragment;
import com.evvirio.free.server.ApiServer;
import com.evvirio.free.utils.CommonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final ApiServer api = TestSupport.startServer();

	@After
	public void stopServer() {
		api.stop();
	}

	private static String toastAfter(View button) {
		// Clearing earlier toasts makes sure the returned text comes from this click, whose
		// response arrives asynchronously.
		ShadowToast.reset();
		button.performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static CheckBox pushBox() {
		// The settings section is reopened on every call, so the box shows what is stored, not the
		// state of an earlier view.
		return (CheckBox) openSection(R.id.ll_menu_settings, SettingsFragment.class).getView().findViewById(R.id.cb_push);
	}

	@Test
	public void pushNotificationsTurnOnAndOffAndTheBoxShowsTheStoredChoiceNextTime() {
		// The user object stays live, so the pushNotification reads below see each change the
		// server makes.
		JsonObject user = api.store.find("users", "userID", TestSupport.loggedIn(api, "pia@example.com"));
		assertFalse(pushBox().isChecked());
		assertEquals("Push notifications turned on.", toastAfter(pushBox()));
		assertEquals("1", text(user, "pushNotification"));
		CheckBox push = pushBox();
		assertTrue(push.isChecked());
		assertEquals("Push notifications turned off.", toastAfter(push));
		assertEquals("0", text(user, "pushNotification"));
		assertFalse(pushBox().isChecked());
	}

	private static PrivacySettingsActivity openPrivacy() {
		SettingsFragment settings = openSection(R.id.ll_menu_settings, SettingsFragment.class);
		settings.getView().findViewById(R.id.ll_privacy).performClick();
		return Robolectric.buildActivity(PrivacySettingsActivity.class, nextStarted(settings.getActivity())).setup().get();
	}

	private static CheckBox box(Activity activity, int id) {
		return (CheckBox) activity.findViewById(id);
	}

	/** Runs the picker the privacy screen starts, ticks its first row, confirms, and hands the result back. */
	private static void pick(PrivacySettingsActivity privacy, int row, Class<? extends Activity> picker, int listId) {
		privacy.findViewById(row).performClick();
		// The privacy screen starts the picker for a result; the same intent is used to build the
		// picker and later to deliver its answer.
		ShadowActivity.IntentForResult started = shadowOf(privacy).getNextStartedActivityForResult();
		Activity screen = Robolectric.buildActivity(picker, started.intent).setup().get();
		ListView list = (ListView) screen.findViewById(listId);
		// Exactly one row is expected, so a fixture must give the picker a single friend or group.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The row view comes from getView with no convertView, which builds a view that can be
		// clicked without the list being laid out.
		list.getAdapter().getView(0, null, list).performClick();
		screen.findViewById(R.id.tv_ok).performClick();
		// The picker's result code and intent are handed back by hand, because Robolectric does
		// not route results between activities.
		shadowOf(privacy).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void privacyIsSavedAndShownNextTimeAndPickedFriendsAndGroupsAreShown() {
		String userID = TestSupport.loggedIn(api, "quin@example.com");
		PrivacySettingsActivity privacy = openPrivacy();
		box(privacy, R.id.cb_onlyMe).performClick();
		privacy.findViewById(R.id.tvDone).performClick();
		waitFor(privacy::isFinishing);
		// Ticking only-me and pressing Done stores privacy as "me".
		assertEquals("me", text(api.store.find("users", "userID", userID), "privacy"));
		privacy = openPrivacy();
		assertTrue(box(privacy, R.id.cb_onlyMe).isChecked());
		assertFalse(box(privacy, R.id.cb_public).isChecked());

		// The groups and friends that the groups and friends screens would have made
		JsonObject group = new JsonObject();
		group.addProperty("groupName", "Coast Riders");
		group.addProperty("status", "public");
		group.addProperty("groupOwner", userID);
		// Empty admin, member and request arrays are created first, so the user can then be added
		// as the only member.
		for (String list : new String[] { "groupAdmin", "members", "requests" }) {
			group.add(list, new JsonArray());
		}
		group.getAsJsonArray("members").add(new JsonPrimitive(userID));
		api.store.insert("groups", "groupID", group);
		String friendID = TestSupport.addUser(api, "ray@example.com", "password1", "Ray");
		TestSupport.befriend(api, userID, friendID);
		pick(privacy, R.id.ll_groups, AddGroupsActivity.class, R.id.list_groups);
		assertEquals("Coast Riders", ((TextView) privacy.findViewById(R.id.tv_inviteG)).getText().toString());
		pick(privacy, R.id.ll_friends, AddFriendsActivity.class, R.id.list_friends);
		assertEquals("Ray", ((TextView) privacy.findViewById(R.id.tv_invite)).getText().toString());
		// A separate variable is needed because privacy was reassigned above and lambdas accept
		// only effectively final locals.
		PrivacySettingsActivity picked = privacy;
		picked.findViewById(R.id.tvDone).performClick();
		waitFor(picked::isFinishing);
		JsonObject user = api.store.find("users", "userID", userID);
		// Picked friends and groups are stored as JSON arrays of IDs, one each here.
		assertEquals("[\"" + friendID + "\"] [\"" + text(group, "groupID") + "\"]", text(user, "privacyFriends") + " " + text(user, "privacyGroups"));
	}

	@Test
	public void aFirstVisitShowsPublicAndWithNeitherBoxTickedOnlyMeIsSavedAndShown() {
		String userID = TestSupport.loggedIn(api, "rae@example.com");
		PrivacySettingsActivity privacy = openPrivacy();
		// On a first visit public is ticked by default; unticking it leaves neither box ticked,
		// and that state is still saved as "me".
		assertTrue(box(privacy, R.id.cb_public).isChecked());
		box(privacy, R.id.cb_public).performClick();
		assertFalse(box(privacy, R.id.cb_onlyMe).isChecked() || box(privacy, R.id.cb_public).isChecked());
		privacy.findViewById(R.id.tvDone).performClick();
		waitFor(privacy::isFinishing);
		assertEquals("me", text(api.store.find("users", "userID", userID), "privacy"));
		assertTrue(box(openPrivacy(), R.id.cb_onlyMe).isChecked());
	}

	@Test
	public void signOutReturnsToTheLoginScreenWhichThenAsksForALogin() {
		JsonObject user = api.store.find("users", "userID", TestSupport.loggedIn(api, "sol@example.com"));
		// The device token is set both on the server user and in local preferences so sign-out has
		// a registration to clear.
		user.addProperty("deviceToken", "device-1");
		CommonUtils.savePreferences(RuntimeEnvironment.getApplication(), "device_id", "device-1");
		SettingsFragment settings = openSection(R.id.ll_menu_settings, SettingsFragment.class);
		settings.getView().findViewById(R.id.tv_signout).performClick();
		Intent next = nextStarted(settings.getActivity());
		assertEquals(InitialLoginActivity.class.getName(), next.getComponent().getClassName());
		// Sign-out starts the login screen with CLEAR_TASK and empties the server-side device
		// token.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals("", text(user, "deviceToken"));

		InitialLoginActivity login = Robolectric.buildActivity(InitialLoginActivity.class, next).setup().get();
		// The new login screen neither moves on nor finishes and shows its login button, so no
		// session is left behind.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertTrue(login.findViewById(R.id.btn_login).isShown());
	}

	private ResetPasswordActivity openForgotPassword() {
		InitialLoginActivity login = Robolectric.setupActivity(InitialLoginActivity.class);
		login.findViewById(R.id.tv_forgotPassword).performClick();
		return Robolectric.buildActivity(ResetPasswordActivity.class, nextStarted(login)).setup().get();
	}

	@Test
	public void forgotPasswordSendsAKnownEmailAndShowsTheServersMessage() {
		TestSupport.addUser(api, "tia@example.com", "password1", "Tia");
		ResetPasswordActivity reset = openForgotPassword();
		type(reset, R.id.et_email, "tia@example.com");
		assertEquals("A link to reset your password has been sent to tia@example.com.", toastAfter(reset.findViewById(R.id.btn_sent)));
		assertTrue(reset.isFinishing());
		// A known address creates one passwordResets record and the screen closes after the
		// server's message.
		assertEquals("tia@example.com", text(api.store.table("passwordResets").get(0), "email"));
	}

	@Test
	public void forgotPasswordRefusesEmptyAndMalformedEmailsOnScreenAndUnknownOnesWithTheServersMessage() {
		ResetPasswordActivity reset = openForgotPassword();
		TextView error = (TextView) reset.findViewById(R.id.tv_error);
		// Empty, domainless and space-containing addresses are all rejected on screen before any
		// request, and tapping the field clears the error again.
		for (String email : new String[] { "", "tia@", "tia example.com" }) {
			type(reset, R.id.et_email, email);
			reset.findViewById(R.id.btn_sent).performClick();
			assertEquals("INVALID EMAIL ADDRESS", error.getText().toString());
			reset.findViewById(R.id.et_email).performClick();
			assertEquals("", error.getText().toString());
		}
		type(reset, R.id.et_email, "nobody@example.com");
		assertEquals("No account has this e-mail.", toastAfter(reset.findViewById(R.id.btn_sent)));
		assertFalse(reset.isFinishing());
		// An unknown address shows the server's message, leaves the screen open and stores no
		// reset record.
		assertTrue(api.store.table("passwordResets").isEmpty());
	}

	@Test
	public void termsOfUseOpenInTheWebViewFromTheLoginScreen() {
		InitialLoginActivity login = Robolectric.setupActivity(InitialLoginActivity.class);
		login.findViewById(R.id.tv_terms).performClick();
		TermOfUse terms = Robolectric.buildActivity(TermOfUse.class, nextStarted(login)).setup().get();
		assertEquals("http://www.company.example/terms-and-conditions/",
				shadowOf((android.webkit.WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	private static String row(ListView list, int position) {
		// The row view is built fresh through getView, so its text can be read even when the list
		// has no children laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textView)).getText().toString();
	}

	private static void tap(ListView list, int position) {
		// The position doubles as the row ID for the item click.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void helpListsOpenAndCloseByLevelAndTheEmailLinkStartsAnEmail() {
		TestSupport.loggedIn(api, "uma@example.com");
		HelpScreenFragment help = openSection(R.id.ll_menu_help, HelpScreenFragment.class);
		ListView list = (ListView) help.getView().findViewById(R.id.lvHelpAndFaq);
		waitFor(() -> list.getAdapter() != null);
		// Three top-level topics; tapping topic 1 inserts its two questions below it, and tapping
		// question 3 then inserts its answer at row 4.
		assertEquals(3, list.getCount());
		assertEquals("Friends and groups", row(list, 1));
		tap(list, 1);
		assertEquals(5, list.getCount());
		assertEquals("How do I create a group?", row(list, 3));
		tap(list, 3);
		assertEquals(6, list.getCount());
		assertEquals("Open Groups and tap Create Group.", row(list, 4));
		// Tapping the topic again collapses it together with the open answer under it, leaving the
		// three topics.
		tap(list, 1);
		assertEquals(3, list.getCount());
		assertEquals("Account", row(list, 2));

		TextView email = (TextView) help.getView().findViewById(R.id.tv_email);
		Spanned text = (Spanned) email.getText();
		// The first clickable span must cover exactly the "email us" text, and clicking it starts
		// a chooser wrapping an ACTION_SEND to the support address.
		ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
		assertEquals("email us", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
		link.onClick(email);
		Intent chooser = shadowOf(help.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void feedbackIsSentToItsOwnHostAndTheHomeScreenThenShowsTheNewsFeed() {
		TestSupport.loggedIn(api, "val@example.com");
		// The form fills its email field from the emailId preference saved here.
		CommonUtils.savePreferences(RuntimeEnvironment.getApplication(), "emailId", "val@example.com");
		FeedbackFragment feedback = openSection(R.id.ll_menu_feedback, FeedbackFragment.class);
		View form = feedback.getView();
		assertEquals("val@example.com", ((TextView) form.findViewById(R.id.et_email)).getText().toString());
		((RadioGroup) form.findViewById(R.id.rg_regular)).getChildAt(0).performClick();
		((RadioGroup) form.findViewById(R.id.rg_recommend)).getChildAt(2).performClick();
		((TextView) form.findViewById(R.id.et_think)).setText("Great for group rides");
		// The activity is captured before sending, because after a successful send the fragment is
		// swapped out for the news feed.
		Activity home = feedback.getActivity();
		form.findViewById(R.id.btn_send).performClick();
		waitFor(() -> home.getFragmentManager().findFragmentById(R.id.frame_container) instanceof NewsFeedFragment);
		assertEquals("News Feed", ((TextView) home.findViewById(R.id.tv_header)).getText().toString());
		JsonObject sent = api.store.table("feedback").get(0);
		// The first radio choice is stored as "Yes" and the third as "Maybe", along with the email
		// and the free text.
		assertEquals("Yes", text(sent, "regularBikeRider"));
		assertEquals("Maybe", text(sent, "recommend"));
		assertEquals("val@example.com", text(sent, "email"));
		assertEquals("Great for group rides", text(sent, "think"));
	}

	@Test
	public void aboutShowsTheSitesAboutText() {
		TestSupport.loggedIn(api, "wes@example.com");
		AboutFragment about = openSection(R.id.ll_menu_about, AboutFragment.class);
		TextView text = (TextView) about.getView().findViewById(R.id.tvAbout);
		// The expected text is read from the store's aboutUs content, and the wait ends only when
		// the view shows it.
		String expected = api.store.content("aboutUs").getAsString();
		waitFor(() -> text.getText().toString().equals(expected));
	}
}
