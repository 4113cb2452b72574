/*
 * One notification entry: sections, profile image, user name, body, created and ids, all strings.
 */
package com.evvirio.free.model;

public class NotificationModel {

	public String sections;
	public String profileImage;
	public String userName;
	public String bodyValue;
	public String created;
	public String ids;
}
