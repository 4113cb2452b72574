/*
 * Mutable record for a news item: public fields with setters only, so callers fill it one field at
 * a time and other code reads the fields directly. Every value, date and time included, is held as
 * text.
 */
package com.evvirio.free.model;

import java.util.List;

public class CreateNews {
	public String newsID;
	public String newsName;
	public String newsType;
	public String dateOfNews;
	public String timeOfNews;
	public String status;
	public String featured;
	public String newsPic;
	public String userAction;
	public List<String> groups;
	public String userID;

	public void setNewsID(String newsID) {
		this.newsID = newsID;
	}

	public void setNewsName(String newsName) {
		this.newsName = newsName;
	}

	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}

	public void setDateOfNews(String dateOfNews) {
		this.dateOfNews = dateOfNews;
	}

	public void setTimeOfNews(String timeOfNews) {
		this.timeOfNews = timeOfNews;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setFeatured(String featured) {
		this.featured = featured;
	}

	public void setNewsPic(String newsPic) {
		this.newsPic = newsPic;
	}

	public void setUserAction(String userAction) {
		this.userAction = userAction;
	}

	/**
	 * The list passed in is stored as is, so later changes to it show here; groups is null until
	 * this is called.
	 */
	public void setGroups(List<String> groups) {
		this.groups = groups;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
}
