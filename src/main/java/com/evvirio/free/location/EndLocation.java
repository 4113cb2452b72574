/*
 * Holds an end point as latitude and longitude doubles, which read as zero until they are set.
 */
package com.evvirio.free.location;

import java.io.Serializable;

public class EndLocation implements Serializable {
	private static final long serialVersionUID = 1L;
	public double lat;
	public double lng;

}
