/*
 * One active rider: an ID, a name, and the last recorded longitude and latitude, all kept as
 * strings.
 */
package com.evvirio.free.model;

public class ActiveRiders {
	public String ID;
	public String name;
	public String LastRecordedLongitude;
	public String lastRecordedLatitude;

}
