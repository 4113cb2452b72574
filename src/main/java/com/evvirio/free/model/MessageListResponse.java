/*
 * A page of MessageList entries with Pagination. The response code is an int here, where several
 * other responses use strings.
 */
package com.evvirio.free.model;

import java.io.Serializable;
import java.util.List;

public class MessageListResponse implements Serializable{

	private static final long serialVersionUID = 1L;
	public Pagination pagination;
	public List<MessageList> messageList;
	public String responseMessage;
	public int responseCode;
}
