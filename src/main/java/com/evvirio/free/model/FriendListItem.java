/*
 * Row data for a friend list built in code from a name, a place and optionally an image resource
 * id.
 */
package com.evvirio.free.model;

public class FriendListItem {
	public String firstName;
	public String lastName;
	public String livesIn;
	public int imgResource;

	/**
	 * name goes into firstName; neither constructor sets lastName, which stays null.
	 */
	public FriendListItem(String name, String place, int imgResource) {
		this.firstName = name;
		this.livesIn = place;
		this.imgResource = imgResource;
	}

	/**
	 * imgResource stays 0 here, which is not a valid resource id.
	 */
	public FriendListItem(String name, String place) {
		this.firstName = name;
		this.livesIn = place;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getLivesIn() {
		return livesIn;
	}

	public int getImgResource() {
		return imgResource;
	}
}
