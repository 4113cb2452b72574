/*
 * Result of a create request: an int response code, a message, and a rideActive string.
 */
package com.evvirio.free.model;

public class CreateGroupModel {
	public int responseCode;
	public String responseMessage;
	public String rideActive;
}
