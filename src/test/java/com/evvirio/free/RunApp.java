package com.evvirio.free;

import static com.evvirio.free.TestSupport.nextStarted;
import static com.evvirio.free.TestSupport.type;
import static com.evvirio.free.TestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.free.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app from its launcher against the API server replacement and prints what each screen shows: mvn -B test -Dtest=RunApp */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() {
		ApiServer api = TestSupport.startServer();
		InitialLoginActivity login = Robolectric.setupActivity(InitialLoginActivity.class);
		show(login);
		type(login, R.id.et_email, "rider@example.com");
		type(login, R.id.et_password, "ride2014");
		type(login, R.id.et_firstName, "Robin");
		type(login, R.id.et_lastName, "Rider");
		login.findViewById(R.id.btn_signup).performClick();
		show(Robolectric.buildActivity(CompleteYourProfileActivity.class, nextStarted(login)).setup().get());

		NavigationScreenActivity home = Robolectric.buildActivity(NavigationScreenActivity.class,
				new Intent(login, NavigationScreenActivity.class)).setup().get();
		for (int tab : new int[] { R.id.fl_newsfeed, R.id.fl_rides, R.id.fl_myProfile, R.id.fl_friends, R.id.fl_groups }) {
			home.findViewById(tab).performClick();
			waitFor(() -> true);
			show(home);
		}
		api.stop();
	}

	/** Prints the screen once it has loaded: no "Please wait.." dialog, which keeps a person from tapping on, for half a second. */
	private static void show(Activity screen) {
		long[] quietSince = { System.currentTimeMillis() };
		waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				quietSince[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - quietSince[0] > 500;
		});
		StringBuilder text = new StringBuilder();
		collect(screen.getWindow().getDecorView(), text);
		System.out.println("== " + screen.getClass().getSimpleName() + " ==" + text);
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
