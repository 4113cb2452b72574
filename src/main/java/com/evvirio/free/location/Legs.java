/*
 * One leg of a route, with its distance and duration, its start and end points, and a list of
 * Steps inside it.
 */
package com.evvirio.free.location;

import java.io.Serializable;
import java.util.List;

public class Legs implements Serializable {
	private static final long serialVersionUID = 1L;

	public Distance distance;
	public DurationData duration;
	public EndLocation end_location;
	public List<Steps> steps;
	public StartLocation start_location;

}
