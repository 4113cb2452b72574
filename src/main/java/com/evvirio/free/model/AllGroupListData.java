/*
 * One group entry made of name, owner, admin, message, image, member, status and location strings.
 * isSelected is the only field that is not a string, and it starts as false until set.
 */
package com.evvirio.free.model;

import java.io.Serializable;

public class AllGroupListData implements Serializable {
	public String groupID;
	public String groupName;
	public String groupOwner;
	public String groupAdmin;
	public String groupMessage;
	public String groupImage;
	public String groupCoverImage;
	public String groupMembers;
	public String status;
	public String location;
	public boolean isSelected;
}
