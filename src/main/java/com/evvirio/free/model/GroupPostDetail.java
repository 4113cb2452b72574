/*
 * One group post with its name, date, time, status, picture, like and comment counts, and author
 * fields. islikes and userAction are strings, not booleans.
 */
package com.evvirio.free.model;

public class GroupPostDetail {
	public String postID;
	public String postName;
	public String postDate;
	public String postStatus;
	public String postTime;
	public String postPic;
	public String likes;
	public String comments;
	public String firstName;
	public String lastName;
	public String profileImage;
	public String userAction;
	public String userID;
	public String islikes;

}
