/*
 * One group entry. Unlike AllGroupListData, groupMembers here is a list of strings, and there is
 * no isSelected flag.
 */
package com.evvirio.free.model;

import java.io.Serializable;
import java.util.List;

public class GroupListData implements Serializable {
	public String groupID;
	public String groupName;
	public String groupOwner;
	public String groupAdmin;
	public String groupMessage;
	public String groupImage;
	public String groupCoverImage;
	public String status;
	public String location;
	public List<String> groupMembers;
}
