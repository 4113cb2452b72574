/*
 * Serializable detail of one ride: places with coordinates as strings, times, polyline overview,
 * counts, status strings and organizer fields. It also holds lists of rest stops, rider names,
 * ActiveRiders, FriendsName and GroupName. Unlike FavouriteList, its fields are public and
 * addRestStops is a List<String>.
 */
package com.evvirio.free.model;

import java.io.Serializable;
import java.util.List;

public class RideDetailsModel implements Serializable{

	private static final long serialVersionUID = 1L;
	public String rideID;
	public String rideName;
	public String startLocation;
	public String startLocLatitude;
	public String startLocLongitute;
	public String starttime;
	public String endtime;
	public String endLocation;
	public String endLocLatitude;
	public String endLocLongitute;
	public String polylineOverview;

	public List<String> addRestStops;
	public String additionInformation;
	public String distance;
	public String comments;
	public String status;
	public String likes;
	public String likeStatus;
	public String addToMyRideStatus;
	public String addToFavoriteStatus;
	public List<String> RiderName;
	public String addImage;
	/**
	 * The field has the same name as the ActiveRiders type, but inside this class that name refers
	 * to the list.
	 */
	public List<ActiveRiders> ActiveRiders;
	public List<FriendsName> friendsName;
	public List<GroupName> groupName;
	public String ride;
	public String orgnizerID;
	public String orgnizerName;
	public String reminderStatus;
	public String totalRiders;
	public String joinStatus;
	public String myride;
	/**
	 * responseCode is an int here, while responseMessage and every detail value are strings.
	 */
	public int responseCode;
	public String responseMessage;
	public String rideRoute;
}
