/*
 * One row of a rider list: rider ID and name, last message text and time, profile image and ride
 * ID. Each is a private String behind a getter and setter that store and return values unchanged,
 * and unset fields read as null.
 */
package com.evvirio.free.model;

public class RiderListData {

	private String RiderID;
	private String RidersName;
	private String lastMessege;
	private String lastMessegeTime;
	private String profileImage;

	private String rideID;

	public String getRiderID() {
		return RiderID;
	}

	/**
	 * The setter parameters use lower camel case, but they write the capitalised fields RiderID
	 * and RidersName.
	 */
	public void setRiderID(String riderID) {
		this.RiderID = riderID;
	}

	public String getRidersName() {
		return RidersName;
	}

	public void setRidersName(String ridersName) {
		this.RidersName = ridersName;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public String getRideID() {
		return rideID;
	}

	public void setRideID(String rideID) {
		this.rideID = rideID;
	}

	public String getLastMessege() {
		return lastMessege;
	}

	public void setLastMessege(String lastMessege) {
		this.lastMessege = lastMessege;
	}

	public String getLastMessegeTime() {
		return lastMessegeTime;
	}

	public void setLastMessegeTime(String lastMessegeTime) {
		this.lastMessegeTime = lastMessegeTime;
	}

}
