// The API server replacement's endpoints, each area's in its own class.
package com.evvirio.free.server;

import java.util.Map;

class Endpoints {

	static void register(Map<String, ApiServer.Endpoint> endpoints) {
		StartEndpoints.register(endpoints);
	}
}
