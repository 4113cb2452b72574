/*
 * Ride list response with seven differently named FavouriteList lists, an int code, a message and
 * Pagination. Each list stays null unless it is assigned, so a reader must null-check the list it
 * uses.
 */
package com.evvirio.free.model;

import java.io.Serializable;
import java.util.List;

public class MyRideParser implements Serializable{

	private static final long serialVersionUID = 1L;
	public List<FavouriteList> cominguprides;
	public List<FavouriteList> favouriteList;
	public List<FavouriteList> pastridesList;
	public List<FavouriteList> comingridesList;
	public List<FavouriteList> pastRides;
	public List<FavouriteList> comingList;
	public List<FavouriteList> pastList;
	public String responseMessage;
	public int responseCode;
	public Pagination pagination;
}
