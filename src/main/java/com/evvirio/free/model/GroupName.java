/*
 * Pairs a group ID with a name. It is serializable because it sits inside RideDetailsModel.
 */
package com.evvirio.free.model;

import java.io.Serializable;

public class GroupName implements Serializable {
	private static final long serialVersionUID = 1L;
	public String groupID;
	public String name;
}
