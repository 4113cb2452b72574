/*
 * Pairs a friend ID with a name, both strings.
 */
package com.evvirio.free.model;

import java.io.Serializable;

public class FriendsName implements Serializable {
	private static final long serialVersionUID = 1L;
	public String friendID;
	public String name;
}
