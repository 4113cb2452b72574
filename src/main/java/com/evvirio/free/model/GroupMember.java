/*
 * One group member, held as a uid string and a name string.
 */
package com.evvirio.free.model;

public class GroupMember {
	public String uid;
	public String name;
}
