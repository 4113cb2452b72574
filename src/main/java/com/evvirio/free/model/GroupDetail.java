/*
 * Full view of one group: names, images, owner, relation, counts and status as strings, plus lists
 * of GroupMember and GroupAdminNameIDs. Counts such as membersCount and ridescount are text and
 * need parsing before any arithmetic.
 */
package com.evvirio.free.model;

import java.util.List;

public class GroupDetail {
	public String joined;
	public String responseCode;
	public String responseMessage;
	public String groupName;
	public String groupOwner;
	public String groupCoverImage;
	public String groupImage;
	public String relation;
	public String membersCount;
	public String location;
	public String groupMessage;
	public String groupID;
	public List<GroupMember> groupMembers;
	public List<GroupAdminNameIDs> groupAdminNameID;
	public String ridescount;
	public String groupOwnerID;
	public String status;
	public String owner;

}
