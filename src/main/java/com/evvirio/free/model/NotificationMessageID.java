/*
 * Wraps one message ID string, set by the only constructor.
 */
package com.evvirio.free.model;

public class NotificationMessageID {

	public String messageId;

	public NotificationMessageID(String messageId) {
		this.messageId = messageId;
	}
}
