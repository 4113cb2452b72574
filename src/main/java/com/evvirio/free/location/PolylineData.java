/*
 * Holds the points string of one step's polyline as plain text, as referenced from Steps.
 */
package com.evvirio.free.location;

import java.io.Serializable;

public class PolylineData implements Serializable{
	private static final long serialVersionUID = 1L;
	public String points;
}
