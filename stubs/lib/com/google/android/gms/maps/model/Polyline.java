// Stand-in for Google Play services maps Polyline: a line kept on the stand-in map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<LatLng> points;

	/**
	 * Made by GoogleMap.addPolyline.
	 */
	public Polyline(PolylineOptions options) {
		// The points stay fixed; the SDK polyline has setPoints.
		this.points = new ArrayList<LatLng>(options.points);
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}
}
