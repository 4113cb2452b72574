/*
 * One FAQ entry with a title, detail text and an image string.
 */
package com.evvirio.free.model;

public class Questions {

	public String title;
	public String detail;
	public String image;
}
