package com.evvirio.free.model;

/**
 * A FriendsList with accessors for firstName only; it adds no state.
 */
public class MemberList extends FriendsList {

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
}
