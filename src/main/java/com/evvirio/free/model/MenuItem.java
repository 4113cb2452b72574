/*
 * One menu row in one of three shapes, chosen by constructor: an icon row with normal and selected
 * image IDs, a title-only section header, or a row with an icon and a count. Fields the chosen
 * constructor does not set keep Java defaults, 0 for ints and false for booleans.
 */
package com.evvirio.free.model;

public class MenuItem {

	private String title;
	private int imgId;
	private int imgSelId;
	/**
	 * These three are package-private, so classes in this package can read or write them without
	 * the accessors.
	 */
	boolean isSection;
	boolean isGroup;
	int count;

	public MenuItem(String title, int imgid, int imgSelId) {
		this.title = title;
		this.isGroup = false;
		this.isSection = false;
		this.imgId = imgid;
		this.imgSelId = imgSelId;
	}

	public MenuItem(String title) {
		this.title = title;
		this.isSection = true;
		this.isGroup = false;
	}

	/**
	 * imgSelId stays 0 here, and isGroup follows the argument, so passing false gives a
	 * non-section row that still carries a count.
	 */
	public MenuItem(String title, int imgid, int count, boolean isGroup) {
		this.title = title;
		this.isGroup = isGroup;
		this.isSection = false;
		this.count = count;
		this.imgId = imgid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public boolean isSection() {
		return isSection;
	}

	public void setSection(boolean isSection) {
		this.isSection = isSection;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getImgSelId() {
		return imgSelId;
	}

	public void setImgSelId(int imgSelId) {
		this.imgSelId = imgSelId;
	}

}
