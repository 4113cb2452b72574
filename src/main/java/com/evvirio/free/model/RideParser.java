/*
 * Ride list response with cominguprides, activeRidesList and pastrides lists of FavouriteList, an
 * int code, a message and Pagination.
 */
package com.evvirio.free.model;

import java.io.Serializable;
import java.util.List;

public class RideParser implements Serializable {

	private static final long serialVersionUID = 1L;
	public int responseCode;
	public String responseMessage;
	public List<FavouriteList> cominguprides;
	public List<FavouriteList> activeRidesList;
	public List<FavouriteList> pastrides;
	public Pagination pagination;
}
