// The API server replacement's endpoints for profiles and friend requests sent from them.
package com.evvirio.free.server;

import java.util.Map;

class ProfileEndpoints {

	static void register(Map<String, ApiServer.Endpoint> endpoints) {
	}
}
