/*
 * Holds one LocationManager and the LocationResult callback, registering this object as the
 * listener. Each onUpdateLocation must be matched by stopLocationUpdate, since the registration
 * lasts until removeUpdates is called with this same listener.
 */
package com.evvirio.free.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Passes every fix of the GPS provider (the network provider when GPS is off) to the LocationResult
 * from onUpdateLocation until stopLocationUpdate. Fixes arrive on the thread that asked for them.
 */
public class LocationTracker implements LocationListener {

	private LocationManager locationManager;
	private LocationResult locationResult;

	public LocationTracker(Context context, LocationResult locationResult) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.locationResult = locationResult;
	}

	public void onUpdateLocation() {
		// GPS stays the choice when both providers are on, and also when both are off.
		String provider = LocationManager.GPS_PROVIDER;
		if (!locationManager.isProviderEnabled(provider) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		}
		// Zero minimum time and distance ask for every fix the provider produces, so gotLocation
		// may be called often.
		locationManager.requestLocationUpdates(provider, 0, 0, this);
	}

	public void stopLocationUpdate() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		locationResult.gotLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
