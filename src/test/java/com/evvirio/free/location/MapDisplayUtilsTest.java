/*
 * Checks that three points encode to a fixed polyline string, and that drawing that string on a
 * map gives back the same three points, within a millionth of a degree, plus two markers. It also
 * checks that calculateDistance returns metres along the earth's surface.
 */
package com.evvirio.free.location;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapDisplayUtilsTest {

	@Test
	public void aPathIsEncodedAsAPolylineAndDrawnBackFromIt() {
		ArrayList<LatLng> path = new ArrayList<LatLng>(Arrays.asList(new LatLng(38.5, -120.2), new LatLng(40.7, -120.95),
				new LatLng(43.252, -126.453)));
		MapDisplayUtils utils = new MapDisplayUtils();
		String encoded = utils.encode(path);
		assertEquals("_p~iF~ps|U_ulLnnqC_mqNvxq`@", encoded);

		// The route is read back from this same map object, through its first polyline's points
		// and its marker list, so the assertions see exactly what showRouteMap drew.
		GoogleMap map = new SupportMapFragment().getMap();
		utils.showRouteMap(encoded, map, 0, 0);
		List<LatLng> drawn = map.getPolylines().get(0).getPoints();
		assertEquals(3, drawn.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(path.get(i).latitude, drawn.get(i).latitude, 1e-6);
			assertEquals(path.get(i).longitude, drawn.get(i).longitude, 1e-6);
		}
		// Three points give two markers, so there is not one marker per point.
		assertEquals(2, map.getMarkers().size());
	}

	@Test
	public void distanceIsInMetresAlongTheEarth() {
		// The tolerance of 3500 m is about 1% of 343500 m, so formulas that use a slightly
		// different earth radius still pass; the second line checks that identical points give
		// exactly zero.
		assertEquals(343500, MapDisplayUtils.calculateDistance(51.5074, -0.1278, 48.8566, 2.3522), 3500);
		assertEquals(0, MapDisplayUtils.calculateDistance(10, 10, 10, 10), 0.001);
	}
}
