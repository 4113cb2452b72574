/*
 * Holds the points string for a whole route, kept as plain text that nothing here decodes.
 */
package com.evvirio.free.location;

import java.io.Serializable;

public class OverviewPolyline implements Serializable {
	private static final long serialVersionUID = 1L;
	public String points;
}
