// The API server replacement's endpoints for creating and updating rides.
package com.evvirio.free.server;

import java.util.Map;

class RideCreateEndpoints {

	static void register(Map<String, ApiServer.Endpoint> endpoints) {
	}
}
