/*
 * Holds the app's custom Maps receive permission name as a constant.
 */
package com.evvirio.free;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.evvirio.free.permission.MAPS_RECEIVE";
	}
}
