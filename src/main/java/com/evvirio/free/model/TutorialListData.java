/*
 * One tutorial entry: ID, name, picture, description and screenNo, all strings.
 */
package com.evvirio.free.model;

public class TutorialListData {

	public String tutorialId;
	public String tutorialName;
	public String tutorialPicture;
	public String description;
	public String screenNo;
}
