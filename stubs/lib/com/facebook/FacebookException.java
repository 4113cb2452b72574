// Stand-in for the Facebook SDK 3 FacebookException: the error a dialog or request reports.
package com.facebook;

/**
 * Has only the no-argument constructor; the SDK class also takes a message.
 */
public class FacebookException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
