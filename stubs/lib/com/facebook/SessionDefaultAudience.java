// Stand-in for the Facebook SDK 3 SessionDefaultAudience: the audience the app asks for.
package com.facebook;

public enum SessionDefaultAudience {
	/**
	 * Only EVERYONE here; the SDK also has NONE, ONLY_ME and FRIENDS.
	 */
	EVERYONE
}
