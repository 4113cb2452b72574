/*
 * Response that holds a friends list with a message string and an int code.
 */
package com.evvirio.free.model;

import java.io.Serializable;
import java.util.List;

public class MyFriendsParser implements Serializable{

	public List<FriendListItem> friendsList;
	public String responseMessage;
	public int responseCode;

}
