/*
 * Flat record of one user as used in the friend, user and member lists of FriendsRequestList, with
 * every field a string. userID and userId are separate fields because Java names are
 * case-sensitive. Each field stays null unless it is assigned.
 */
package com.evvirio.free.model;

import java.io.Serializable;

public class FriendsList implements Serializable {
	public String id;
	public String userID;
	public String userName;

	public String profileImage;
	public String firstName;
	public String lastName;
	public String gender;
	public String mobileNo;
	public String accountStatus;
	public String email;
	public String aboutMe;
	public String livesIn;
	public String birthday;
	public String myBikePhoto;
	public String myBikeName;
	public String myBikeModel;
	public String regoNo;
	public String friendID;
	public String backgroundImage;

	public String friendName;
	public String picture;
	public String userId;
}
