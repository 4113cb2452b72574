/*
 * Converts routes between lists of LatLng points and polyline strings, and draws them on a
 * GoogleMap. Every drawing method that takes a string relies on the private decode, while encode
 * produces such strings from a recorded list of points. Two static helpers give the distance
 * between points and a reverse-geocoded address.
 */
package com.evvirio.free.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.evvirio.free.RideListActivity;
import com.evvirio.free.model.ActiveRiders;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws routes and riders on a map. Routes travel as Google encoded polylines (points rounded to
 * 1e-5 degrees), so encode and decode are each other's inverse up to that rounding.
 */
public class MapDisplayUtils {

	/**
	 * Draws an encoded route. Type 1 (the ride list) marks the route's start and keeps the marker in
	 * RideListActivity.eventMarkerMap with the ride's index; any other type marks both ends and moves
	 * the camera to the start.
	 */
	public void showRouteMap(String encodedPath, GoogleMap map, int type, int index) {
		// The route must decode to at least one point, since the first point is read straight
		// away.
		List<LatLng> path = decode(encodedPath);
		map.addPolyline(new PolylineOptions().addAll(path));
		Marker marker = map.addMarker(new MarkerOptions().position(path.get(0)));
		if (type == 1) {
			// Only the start marker is recorded, keyed by the Marker object and mapped to index.
			RideListActivity.eventMarkerMap.put(marker, index);
		} else {
			map.addMarker(new MarkerOptions().position(path.get(path.size() - 1)));
			// moveCamera at zoom 12 jumps straight to the start without animating.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(path.get(0), 12));
		}
	}

	/**
	 * Draws a path being recorded: the line, a marker at its start, and the camera on its last point.
	 */
	public void showRouteMap(ArrayList<LatLng> paths, GoogleMap map) {
		// paths must hold at least one point; the camera follows the newest point but keeps its
		// current zoom.
		map.addPolyline(new PolylineOptions().addAll(paths));
		map.addMarker(new MarkerOptions().position(paths.get(0)));
		map.moveCamera(CameraUpdateFactory.newLatLng(paths.get(paths.size() - 1)));
	}

	/**
	 * Redraws an active ride: the encoded route with both ends marked, and one marker, titled with the
	 * rider's name, per rider that has a recorded position.
	 */
	public void showActiveRouteMap(String encodedPath, GoogleMap map, List<ActiveRiders> riders) {
		// Clearing first removes every earlier polyline and marker, so repeated calls redraw
		// rather than pile up.
		map.clear();
		List<LatLng> path = decode(encodedPath);
		// Unlike showRouteMap, an empty route is allowed here and only the rider markers are
		// drawn.
		if (path.size() > 0) {
			map.addPolyline(new PolylineOptions().addAll(path));
			map.addMarker(new MarkerOptions().position(path.get(0)));
			map.addMarker(new MarkerOptions().position(path.get(path.size() - 1)));
		}
		if (riders != null) {
			for (ActiveRiders rider : riders) {
				// Riders missing either coordinate are skipped; the text is parsed as degrees, and
				// non-numeric text throws NumberFormatException.
				if (!TextUtils.isEmpty(rider.lastRecordedLatitude) && !TextUtils.isEmpty(rider.LastRecordedLongitude)) {
					LatLng position = new LatLng(Double.parseDouble(rider.lastRecordedLatitude), Double.parseDouble(rider.LastRecordedLongitude));
					map.addMarker(new MarkerOptions().position(position).title(rider.name));
				}
			}
		}
	}

	/**
	 * Points are rounded to whole 1e-5 degrees and each is written as its difference from the
	 * previous point, starting from 0,0. Example: (38.5, -120.2) gives deltas 3850000 and
	 * -12020000, then (40.7, -120.95) gives 220000 and -75000.
	 */
	public String encode(ArrayList<LatLng> paths) {
		StringBuilder encoded = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (LatLng point : paths) {
			long lat = Math.round(point.latitude * 1e5);
			long lng = Math.round(point.longitude * 1e5);
			encodeValue(lat - lastLat, encoded);
			encodeValue(lng - lastLng, encoded);
			lastLat = lat;
			lastLng = lng;
		}
		return encoded.toString();
	}

	private void encodeValue(long value, StringBuilder encoded) {
		// Moves the sign into bit 0 and inverts negatives so small magnitudes stay short: -1
		// becomes 1 and 1 becomes 2.
		value = value < 0 ? ~(value << 1) : value << 1;
		// Writes 5 bits per char, lowest first, with 0x20 set while more chunks follow; adding 63
		// keeps every char between '?' and '~', so a delta of 1 (value 2) is the single char 'A'.
		while (value >= 0x20) {
			encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
			value >>= 5;
		}
		encoded.append((char) (value + 63));
	}

	private List<LatLng> decode(String encodedPath) {
		List<LatLng> path = new ArrayList<LatLng>();
		// Running totals are ints in 1e-5 degree units, so decoded points carry exactly that
		// precision.
		int index = 0, lat = 0, lng = 0;
		// Each point takes two values, lat then lng; a string cut inside a value runs charAt past
		// the end and throws StringIndexOutOfBoundsException.
		while (index < encodedPath.length()) {
			int[] delta = new int[2];
			for (int i = 0; i < 2; i++) {
				int b, shift = 0, result = 0;
				do {
					b = encodedPath.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// An odd result is negative: 3 gives ~1 = -2, while 2 gives 1.
				delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			// Divided back to degrees, so encode then decode returns each point rounded to 1e-5.
			path.add(new LatLng(lat / 1e5, lng / 1e5));
		}
		return path;
	}

	/**
	 * Distance in metres along the earth's surface.
	 */
	public static double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
		float[] results = new float[1];
		// distanceBetween writes into results[0]; the float is widened, so only float precision is
		// kept.
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}

	/**
	 * The address lines of the point joined with ", ", or "" when the geocoder knows none.
	 */
	public static String getAddress(Context context, double latitude, double longitude) {
		String address = "";
		try {
			// The lookup is synchronous and asks for one match; when it throws IOException the
			// method returns "".
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
			if (addresses != null && addresses.size() > 0) {
				Address result = addresses.get(0);
				List<String> lines = new ArrayList<String>();
				// The max index is inclusive, hence <=; when it is -1 the loop adds nothing and
				// the join gives "".
				for (int i = 0; i <= result.getMaxAddressLineIndex(); i++) {
					lines.add(result.getAddressLine(i));
				}
				address = TextUtils.join(", ", lines);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return address;
	}
}
