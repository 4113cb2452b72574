// The API server replacement's endpoints, each area's in its own class.
package com.evvirio.free.server;

import java.util.Map;

class Endpoints {

	static void register(Map<String, ApiServer.Endpoint> endpoints) {
		StartEndpoints.register(endpoints);
		NewsEndpoints.register(endpoints);
		RideEndpoints.register(endpoints);
		RideCreateEndpoints.register(endpoints);
		ActiveRideEndpoints.register(endpoints);
		GroupEndpoints.register(endpoints);
		ProfileEndpoints.register(endpoints);
		FriendEndpoints.register(endpoints);
		SettingsEndpoints.register(endpoints);
	}
}
