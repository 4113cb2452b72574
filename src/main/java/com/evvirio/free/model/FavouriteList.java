/*
 * Serializable summary of one ride, used as the element type of the ride lists in MyRideParser,
 * NearByRidesParser and RideParser. Every field is a private String reached through a plain getter
 * and setter pair. Values are therefore stored and returned exactly as given, with no parsing,
 * trimming or checks. Null is accepted throughout, and each getter returns null until its setter
 * has run.
 */
package com.evvirio.free.model;

import java.io.Serializable;

public class FavouriteList implements Serializable {

	/**
	 * Fixed at 1. Java serialization compares this value, so changing it makes instances
	 * serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String rideID;
	private String rideName;
	private String startLocation;
	/**
	 * Coordinates are kept as text. A caller that needs numbers must parse them, for example
	 * "12.5" through Double.parseDouble to 12.5, and must handle null or malformed values itself.
	 */
	private String startLocLatitude;
	private String startLocLongitute;
	private String endLocation;
	private String endLocLatitude;
	private String endLocLongitute;
	/**
	 * Held as a single String, unlike the List<String> of rest stops in CreateRide and
	 * RideDetailsModel. Whatever format the text uses is not interpreted here.
	 */
	private String addRestStops;
	private String distance;
	/**
	 * likes and comments are held as strings, so numeric use needs parsing first, for example
	 * Integer.parseInt("3") to get 3.
	 */
	private String likes;
	private String comments;
	private String listCategory;
	private String addImage;
	private String status;
	private String starttime;
	private String endtime;
	private String additionInformation;
	private String polylineOverview;
	private String ride;
	/**
	 * Both status values are strings, not booleans, and this class does not check what they
	 * contain.
	 */
	private String addToFavoriteStatus;
	private String addToMyRideStatus;
	

	public String getAddToFavoriteStatus() {
		return addToFavoriteStatus;
	}

	public void setAddToFavoriteStatus(String addToFavoriteStatus) {
		this.addToFavoriteStatus = addToFavoriteStatus;
	}

	public String getPolylineOverview() {
		return polylineOverview;
	}

	public void setPolylineOverview(String polylineOverview) {
		this.polylineOverview = polylineOverview;
	}

	public String getStartLocLatitude() {
		return startLocLatitude;
	}

	public void setStartLocLatitude(String startLocLatitude) {
		this.startLocLatitude = startLocLatitude;
	}

	public String getStartLocLongitute() {
		return startLocLongitute;
	}

	public void setStartLocLongitute(String startLocLongitute) {
		this.startLocLongitute = startLocLongitute;
	}

	public String getEndLocLatitude() {
		return endLocLatitude;
	}

	public void setEndLocLatitude(String endLocLatitude) {
		this.endLocLatitude = endLocLatitude;
	}

	public String getEndLocLongitute() {
		return endLocLongitute;
	}

	public void setEndLocLongitute(String endLocLongitute) {
		this.endLocLongitute = endLocLongitute;
	}

	/**
	 * Static accessor for the serialization constant. It returns 1 on every call and reads no
	 * instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getRide() {
		return ride;
	}

	public void setRide(String ride) {
		this.ride = ride;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getAdditionInformation() {
		return additionInformation;
	}

	public void setAdditionInformation(String additionInformation) {
		this.additionInformation = additionInformation;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddImage() {
		return addImage;
	}

	public void setAddImage(String addImage) {
		this.addImage = addImage;
	}

	public String getStartLocation() {
		return startLocation;
	}

	public void setStartLocation(String startLocation) {
		this.startLocation = startLocation;
	}

	public String getRideID() {
		return rideID;
	}

	public void setRideID(String rideID) {
		this.rideID = rideID;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getRideName() {
		return rideName;
	}

	public void setRideName(String rideName) {
		this.rideName = rideName;
	}

	public String getAddRestStops() {
		return addRestStops;
	}

	public void setAddRestStops(String addRestStops) {
		this.addRestStops = addRestStops;
	}

	public String getEndLocation() {
		return endLocation;
	}

	public void setEndLocation(String endLocation) {
		this.endLocation = endLocation;
	}

	public String getLikes() {
		return likes;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getListCategory() {
		return listCategory;
	}

	public void setListCategory(String listCategory) {
		this.listCategory = listCategory;
	}

	public String getAddToMyRideStatus() {
		return addToMyRideStatus;
	}

	public void setAddToMyRideStatus(String addToMyRideStatus) {
		this.addToMyRideStatus = addToMyRideStatus;
	}

}
