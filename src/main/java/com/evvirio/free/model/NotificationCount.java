/*
 * Wraps a total count, kept as a string and set by the constructor.
 */
package com.evvirio.free.model;

public class NotificationCount {
	public String totalCount;

	public NotificationCount(String count) {
		this.totalCount = count;
	}

}
