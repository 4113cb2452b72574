/*
 * Profile response holding personal details, bike fields, relation and counts as strings,
 * alongside the response code and message. age and the friend, ride and group counts are text, so
 * numeric use needs parsing, for example Integer.parseInt("3"), with null handled separately.
 */
package com.evvirio.free.model;

public class ProfileDetail {
	public String aboutMe;
	public String responseCode;
	public String responseMessage;
	public String userID;
	public String firstName;
	public String lastName;
	public String email;
	public String profileImage;
	public String gender;
	public String mobileNo;
	public String livesIn;
	public String birthday;
	public String myBikePhoto;
	public String myBikeName;
	public String myBikeModel;
	public String regoNo;
	public String category;
	public String accountStatus;
	public String backgroundImage;
	public String age;
	public String relation;
	public String friendCount;
	public String rideCount;
	public String groupCount;
}
