package com.evvirio.free.utils;

/**
 * Relative time text such as "5 minutes ago".
 */
public class TimeAgo {

	private static final long[] UNITS = { 365L * 24 * 60 * 60 * 1000, 30L * 24 * 60 * 60 * 1000,
			24L * 60 * 60 * 1000, 60L * 60 * 1000, 60L * 1000 };
	private static final String[] NAMES = { "year", "month", "day", "hour", "minute" };

	/**
	 * @param timestamp the moment, in epoch seconds as the server sends them
	 */
	public static String toDuration(long timestamp) {
		long duration = System.currentTimeMillis() - timestamp * 1000;
		for (int i = 0; i < UNITS.length; i++) {
			long count = duration / UNITS[i];
			if (count > 0) {
				return count + " " + NAMES[i] + (count > 1 ? "s" : "") + " ago";
			}
		}
		return "just now";
	}
}
