/*
 * Root of the route object tree: a list of Routes, each of which holds Legs and then Steps.
 */
package com.evvirio.free.location;

import java.io.Serializable;
import java.util.List;

public class RouteParser implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public List<Routes> routes;
}
