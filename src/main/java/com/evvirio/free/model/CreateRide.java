/*
 * Gathers the fields for one ride in a single serializable object: names, start and end places
 * with their coordinates as strings, route overview, distance, times, extra information and
 * userID.
 */
package com.evvirio.free.model;

import java.io.Serializable;
import java.util.List;

public class CreateRide implements Serializable{

	private static final long serialVersionUID = 1L;
	public String rideID;
	public String rideName;
	public String status;
	public String reminderStatus;
	public String startLocation;
	public String startLocLatitude;
	public String startLocLongitute;	
	public String endLocation;
	public String endLocLatitude;
	public String endLocLongitute;
	/**
	 * addRestStops, friends and groupName are lists of strings. Every other field is a single
	 * string.
	 */
	public List<String> addRestStops;
	public String polylineOverview;
	public String distance;
	public String starttime;
	public String endtime;
	public List<String> friends;
	public List<String> groupName;
	public String additionInformation;
	public String userID;
}
