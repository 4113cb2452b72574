/*
 * One comment: comment and user IDs, the comment text, an image, a time, and the commenter's first
 * name, last name and profile image.
 */
package com.evvirio.free.model;

public class CommentsListData {

	public String commentID;
	public String userID;
	public String comment;
	public String commentImage;
	public String commentTime;
	public String firstName;
	public String lastName;
	public String profileImage;
}
