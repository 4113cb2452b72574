/*
 * One step within a leg, carrying its own distance, duration and polyline points.
 */
package com.evvirio.free.location;

import java.io.Serializable;

public class Steps implements Serializable {

	private static final long serialVersionUID = 1L;
	public Distance distance;
	public DurationData duration;
	public PolylineData polyline;

}
