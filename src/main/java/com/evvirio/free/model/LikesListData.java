/*
 * One entry of a likes list: first name, last name, picture and user ID.
 */
package com.evvirio.free.model;

public class LikesListData {

	public String firstName;
	public String lastName;
	public String picture;
	public String userId;
}
