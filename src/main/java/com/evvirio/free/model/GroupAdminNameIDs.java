/*
 * Pairs an admin's name with that admin's ID, both strings.
 */
package com.evvirio.free.model;

public class GroupAdminNameIDs {
	public String groupAdmin;
	public String groupAdminID;
}
