/*
 * Response with userPostFeeds and groupPosts lists, message and code strings, and Pagination.
 */
package com.evvirio.free.model;

import java.util.List;

public class UserPostParser {

	public List<UserPost> userPostFeeds;
	public String responseMessage;
	public String responseCode;
	public Pagination pagination;
	public List<UserPost> groupPosts;
}
