package com.evvirio.free.model;

/**
 * Mutable record of a user's social sign-in details. Values go in through setters, but only the
 * user id has a getter, so code reading the rest uses the public fields directly. Every value, the
 * access token and password included, is a plain public string.
 */
public class UserFB {
	public String fb_userid;
	public String first_name;
	public String last_name;
	public String email_id;
	public String phone_number;
	public String profile_pic;
	public String password;
	public String accessToken;

	public String getFb_userid() {
		return fb_userid;
	}

	public void setFb_userid(String fb_userid) {
		this.fb_userid = fb_userid;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public void setEmail_id(String email_id) {
		this.email_id = email_id;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

	public void setProfile_pic(String profile_pic) {
		this.profile_pic = profile_pic;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
