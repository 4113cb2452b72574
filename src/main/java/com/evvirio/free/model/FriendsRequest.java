package com.evvirio.free.model;

/**
 * Adds getters and setters for the name, place and profile image over fields inherited from
 * FriendsList. It adds no state of its own, so it holds exactly what a FriendsList holds.
 */
public class FriendsRequest extends FriendsList {

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLivesIn() {
		return livesIn;
	}

	public void setLivesIn(String livesIn) {
		this.livesIn = livesIn;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}
}
