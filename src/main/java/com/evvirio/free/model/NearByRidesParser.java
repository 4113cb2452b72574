/*
 * Response that holds a FavouriteList rides list, an int code, a message and Pagination.
 */
package com.evvirio.free.model;

import java.util.List;

public class NearByRidesParser {
	public List<FavouriteList> ridesList;
	public String responseMessage;
	public int responseCode;
	public Pagination pagination;
}
