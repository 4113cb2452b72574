/*
 * Response that holds a list of GroupPostDetail entries with code and message strings.
 */
package com.evvirio.free.model;

import java.util.List;

public class GroupPost {
	public List<GroupPostDetail> groupPosts;
	public String responseCode;
	public String responseMessage;
}
