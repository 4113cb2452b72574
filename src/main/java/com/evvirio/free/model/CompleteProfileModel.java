/*
 * Profile record that adds a password to the fields inherited from ProfileDetail and exposes them
 * through accessors. Most fields get a getter and a setter, but email and the three counts only
 * have getters here, so callers using these methods can read them but not change them. The
 * password is the reverse: it has a setter and is public, with no getter.
 */
package com.evvirio.free.model;

public class CompleteProfileModel extends ProfileDetail {
	public String password;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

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

	public String getAboutMe() {
		return aboutMe;
	}

	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

	/**
	 * Read-only through this class; there is no setEmail.
	 */
	public String getEmail() {
		return email;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getLivesIn() {
		return livesIn;
	}

	public void setLivesIn(String livesIn) {
		this.livesIn = livesIn;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getMyBikeName() {
		return myBikeName;
	}

	public void setMyBikeName(String myBikeName) {
		this.myBikeName = myBikeName;
	}

	public String getMyBikeModel() {
		return myBikeModel;
	}

	public void setMyBikeModel(String myBikeModel) {
		this.myBikeModel = myBikeModel;
	}

	public String getRegoNo() {
		return regoNo;
	}

	public void setRegoNo(String regoNo) {
		this.regoNo = regoNo;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public String getMyBikePhoto() {
		return myBikePhoto;
	}

	public void setMyBikePhoto(String myBikePhoto) {
		this.myBikePhoto = myBikePhoto;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	/**
	 * The counts are held as text, like every other field here, and have no setters.
	 */
	public String getGroupCount() {
		return groupCount;
	}

	public String getRideCount() {
		return rideCount;
	}

	public String getFriendCount() {
		return friendCount;
	}

	/**
	 * The password is held in a plain public field, so it is readable directly even without a
	 * getter.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
}
