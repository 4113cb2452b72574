/*
 * Follows the invite screens reached from Settings and checks where each exit leads. When entered
 * from the invite-friends item, exits go to the home screen opened on Settings; when entered from
 * the invite text, they go to the default home. Each step builds the next activity from the intent
 * the previous click started, because Robolectric starts none by itself. home() takes that intent
 * and asserts it targets the navigation screen.
 */
package com.evvirio.free.friends;

import static com.evvirio.free.TestSupport.nextStarted;
import static com.evvirio.free.TestSupport.open;
import static com.evvirio.free.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evvirio.free.AddfriendsToInviteActivity;
import com.evvirio.free.InviteFriendsActivity;
import com.evvirio.free.InviteYourContactsActivity;
import com.evvirio.free.NavigationScreenActivity;
import com.evvirio.free.R;
import com.evvirio.free.TestSupport;
import com.evvirio.free.fragment.SettingsFragment;
import com.evvirio.free.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings' invite screens: contacts, and the Facebook-style allow page with its Allow, Cancel and Skip. */
@RunWith(RobolectricTestRunner.class)
public class InviteScreensTest {

	final ApiServer api = TestSupport.startServer();

	@After
	public void stopServer() {
		api.stop();
	}

	@Test
	public void fromSettingsContactsAreInvitedAndAllowCancelAndSkipLeadBackToSettings() {
		TestSupport.loggedIn(api, "me@example.com");
		DeviceContacts.give(new String[] { "Ivy", "1", "ivy@example.com" });
		// One contact with a phone number must produce exactly one invite, carrying that contact's
		// e-mail.
		InviteFriendsActivity invite = open(settings(), R.id.tv_invite_friends, InviteFriendsActivity.class);
		invite.findViewById(R.id.ll_contacts).performClick();
		assertTrue(FriendsBase.contactsSyncShows());
		waitFor(() -> api.store.table("invites").size() == 1);
		assertEquals("ivy@example.com", api.store.table("invites").get(0).get("email").getAsString());

		invite.findViewById(R.id.ll_facebook).performClick();
		Intent allowPage = nextStarted(invite);
		InviteYourContactsActivity allow = Robolectric.buildActivity(InviteYourContactsActivity.class, allowPage).setup().get();
		allow.findViewById(R.id.tv_cancel).performClick();
		// Cancel must lead home with the Open extra set to Settings.
		assertEquals("Settings", home(allow).getStringExtra("Open"));

		// The same allow screen is clicked again after Cancel, and Allow must lead to the screen
		// for choosing friends.
		allow.findViewById(R.id.btn_allow).performClick();
		AddfriendsToInviteActivity choose = Robolectric.buildActivity(AddfriendsToInviteActivity.class, nextStarted(allow)).setup().get();
		tickFirst(choose);
		choose.findViewById(R.id.tv_ok).performClick();
		assertEquals("Settings", home(choose).getStringExtra("Open"));
		assertTrue(choose.isFinishing());

		// Skip on the original invite screen must finish it.
		invite.findViewById(R.id.tv_skip).performClick();
		assertTrue(invite.isFinishing());
	}

	@Test
	public void fromTheInviteTextSkipCancelAndOkGoToTheDefaultHome() {
		TestSupport.loggedIn(api, "me@example.com");
		InviteFriendsActivity invite = open(settings(), R.id.tv_invite_desc, InviteFriendsActivity.class);
		invite.findViewById(R.id.tv_skip).performClick();
		// Entered from the invite text, the home intents carry no Open extra at all.
		assertFalse(home(invite).hasExtra("Open"));

		invite.findViewById(R.id.ll_facebook).performClick();
		InviteYourContactsActivity allow = Robolectric.buildActivity(InviteYourContactsActivity.class, nextStarted(invite)).setup().get();
		allow.findViewById(R.id.tv_cancel).performClick();
		assertFalse(home(allow).hasExtra("Open"));

		allow.findViewById(R.id.btn_allow).performClick();
		AddfriendsToInviteActivity choose = Robolectric.buildActivity(AddfriendsToInviteActivity.class, nextStarted(allow)).setup().get();
		tickFirst(choose);
		// Here the tick image is clicked instead of OK, and it must also lead to the default home.
		choose.findViewById(R.id.img_tick).performClick();
		assertFalse(home(choose).hasExtra("Open"));
	}

	/** Ticks the first friend on the list, which lights the screen's OK. */
	static void tickFirst(AddfriendsToInviteActivity choose) {
		ListView friends = (ListView) choose.findViewById(R.id.list_friends);
		// The row is built by the adapter with no view to reuse and clicked directly, and that
		// click must enable OK.
		friends.getAdapter().getView(0, null, friends).performClick();
		assertTrue(choose.findViewById(R.id.tv_ok).isEnabled());
	}

	static NavigationScreenActivity settings() {
		NavigationScreenActivity home = (NavigationScreenActivity) TestSupport.openSection(R.id.ll_menu_settings, SettingsFragment.class).getActivity();
		// The Settings fragment's views may not exist yet, so this waits until the invite item is
		// present.
		waitFor(() -> home.findViewById(R.id.tv_invite_friends) != null);
		return home;
	}

	static Intent home(Activity screen) {
		// Takes the next started intent, so each call checks a fresh screen change.
		Intent next = nextStarted(screen);
		assertEquals(NavigationScreenActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}
}
