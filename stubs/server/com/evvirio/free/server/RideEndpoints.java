// The API server replacement's endpoints for finding, following, joining, liking and favouriting rides.
package com.evvirio.free.server;

import java.util.Map;

class RideEndpoints {

	static void register(Map<String, ApiServer.Endpoint> endpoints) {
	}
}
