/*
 * Response wrapper that carries several FriendsList and FriendsRequest lists plus a message, a
 * code and Pagination. Any list that is never assigned stays null.
 */
package com.evvirio.free.model;

import java.io.Serializable;
import java.util.List;

public class FriendsRequestList implements Serializable {

	public List<FriendsRequest> requestList;
	public List<FriendsList> usersList;
	public List<FriendsList> friendsList;
	public List<FriendsRequest> friendsRequests;
	public List<FriendsList> membersList;
	public List<FriendsList> userList;
	public String responseMessage;
	public String responseCode;
	public Pagination pagination;
}
