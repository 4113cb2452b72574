// Stand-in for Google Play services maps Marker: a marker kept on the stand-in map.
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;
	private final String title;

	/**
	 * Made by GoogleMap.addMarker.
	 */
	public Marker(MarkerOptions options) {
		// Position and title are fixed; the SDK marker has setters.
		this.position = options.position;
		this.title = options.title;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
