// Stand-in for the Facebook SDK 3 FacebookOperationCanceledException: the error of a cancelled dialog.
package com.facebook;

/**
 * Has only the no-argument constructor, unlike the SDK class.
 */
public class FacebookOperationCanceledException extends FacebookException {

	private static final long serialVersionUID = 1L;
}
