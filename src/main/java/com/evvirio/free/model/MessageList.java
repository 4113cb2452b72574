/*
 * One chat message: text, image and time strings, a numeric sender userID and a long timestamp.
 */
package com.evvirio.free.model;

import java.io.Serializable;

public class MessageList implements Serializable{

	private static final long serialVersionUID = 1L;

	public String message;
	public String image;
	public String time;
	public int userID;
    public long timestamp; 
}
