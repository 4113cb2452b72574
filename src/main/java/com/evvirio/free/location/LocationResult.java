/*
 * Callback interface whose single method hands an Android Location to the implementer.
 */
package com.evvirio.free.location;

import android.location.Location;

public interface LocationResult {

	public void gotLocation(Location location);
}
