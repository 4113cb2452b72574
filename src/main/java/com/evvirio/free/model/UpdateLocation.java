/*
 * Response that holds an ActiveRiders list of rider positions with an int code and a message.
 */
package com.evvirio.free.model;

import java.io.Serializable;
import java.util.List;

public class UpdateLocation implements Serializable {

	private static final long serialVersionUID = 1L;
	public List<ActiveRiders> ActiveRiders;
	public int responseCode;
	public String responseMessage;
}
