// Stand-in for the Facebook SDK 3 SessionLoginBehavior: the login behaviour the app asks for.
package com.facebook;

public enum SessionLoginBehavior {
	/**
	 * Only this value; the SDK also has SSO_ONLY and SUPPRESS_SSO.
	 */
	SSO_WITH_FALLBACK
}
