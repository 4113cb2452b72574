// The API server replacement's endpoints for active rides, riders' positions and messages.
package com.evvirio.free.server;

import java.util.Map;

class ActiveRideEndpoints {

	static void register(Map<String, ApiServer.Endpoint> endpoints) {
	}
}
