/*
 * A plain row holder with two int values and two texts, set through the constructor and read or
 * replaced through getters and setters; nothing is checked.
 */
package com.evvirio.free;

public class RowItemAddFriend {
	private int imgProfilePhoto;
	private String  firstText, secondText;
	private int imgPlus;
	/**
	 * Stores the four arguments exactly as given; null texts are accepted.
	 */
	public RowItemAddFriend(int imgProfilePhoto, String firstText,
			String secondText, int imgPlus) {
		
		this.imgProfilePhoto = imgProfilePhoto;
		this.firstText = firstText;
		this.secondText = secondText;
		this.imgPlus = imgPlus;
	}
	public int getImgProfilePhoto() {
		return imgProfilePhoto;
	}
	public void setImgProfilePhoto(int imgProfilePhoto) {
		this.imgProfilePhoto = imgProfilePhoto;
	}
	
	public String getFirstText() {
		return firstText;
	}
	public void setFirstText(String firstText) {
		this.firstText = firstText;
	}
	public String getSecondText() {
		return secondText;
	}
	public void setSecondText(String secondText) {
		this.secondText = secondText;
	}
	public int getImgPlus() {
		return imgPlus;
	}
	public void setImgPlus(int imgPlus) {
		this.imgPlus = imgPlus;
	}
}
