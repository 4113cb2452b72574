/*
 * Checks the static helpers of CommonUtils and TimeAgo under Robolectric against fixed inputs:
 * preferences read before and after saving on the application context, a birthday taken to its
 * stored form and back, email and blank-text checks, and elapsed-time wording.
 */
package com.evvirio.free.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	@Test
	public void preferencesAreEmptyOrFalseUntilSaved() {
		Context context = RuntimeEnvironment.getApplication();
		// Unset keys must read as an empty string and false, not null.
		assertEquals("", CommonUtils.getPreferences(context, "userid"));
		assertFalse(CommonUtils.getPreferencesBoolean(context, "loginStatus"));
		CommonUtils.savePreferences(context, "userid", "7");
		CommonUtils.saveBooleanPreferences(context, "loginStatus", true);
		assertEquals("7", CommonUtils.getPreferences(context, "userid"));
		assertTrue(CommonUtils.getPreferencesBoolean(context, "loginStatus"));
	}

	@Test
	public void aBirthdayGoesToItsStoredFormAndBack() {
		String stored = CommonUtils.getTimeStamp("3/7/1990");
		assertTrue(stored.matches("\\d+"));
		// changeFormat must undo getTimeStamp exactly, so both have to read the date's fields in
		// the same order.
		assertEquals("3/7/1990", CommonUtils.changeFormat(stored));
		assertEquals("", CommonUtils.getTimeStamp(""));
		assertEquals("", CommonUtils.changeFormat(""));
	}

	@Test
	public void emailAndBlankChecks() {
		assertTrue(CommonUtils.isValidEmail("ann@example.com"));
		assertFalse(CommonUtils.isValidEmail("ann.example.com"));
		assertFalse(CommonUtils.isValidEmail(""));
		assertTrue(CommonUtils.isTextBlank(null));
		assertTrue(CommonUtils.isTextBlank("  "));
		assertFalse(CommonUtils.isTextBlank(" a "));
	}

	@Test
	public void timeAgoCountsTheLargestWholeUnit() {
		// toDuration takes seconds, hence the division.
		long now = System.currentTimeMillis() / 1000;
		assertEquals("just now", TimeAgo.toDuration(now));
		// 310 seconds gives 5 minutes; the leftover 10 seconds are dropped.
		assertEquals("5 minutes ago", TimeAgo.toDuration(now - 5 * 60 - 10));
		assertEquals("1 hour ago", TimeAgo.toDuration(now - 61 * 60));
		assertEquals("2 days ago", TimeAgo.toDuration(now - 2 * 24 * 3600 - 5));
	}
}
