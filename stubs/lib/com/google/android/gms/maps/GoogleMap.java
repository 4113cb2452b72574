// Stand-in for Google Play services maps GoogleMap: renders nothing, keeps the markers and polylines put on it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraUpdate camera;
	private boolean myLocationEnabled;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapClickListener onMapClickListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public void moveCamera(CameraUpdate update) {
		// Only stored; nothing here reads the camera back, unlike the SDK's getCameraPosition.
		camera = update;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/**
	 * The markers on the map now, in the order they were added.
	 */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/**
	 * The polylines on the map now, in the order they were added.
	 */
	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	/**
	 * A tap on the marker, as a user makes it: hands it to the marker click listener; whether that took it.
	 */
	public boolean clickMarker(Marker marker) {
		// In the SDK a false return lets the map centre on the marker and open its info window;
		// here nothing further happens.
		return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public interface OnMapClickListener {
		void onMapClick(com.google.android.gms.maps.model.LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/**
	 * A tap on the map at this point, as a user makes it.
	 */
	public void clickMap(com.google.android.gms.maps.model.LatLng point) {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}
}
