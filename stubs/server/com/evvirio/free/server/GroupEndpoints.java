// The API server replacement's endpoints for groups, their members, join requests, admins and ownership.
package com.evvirio.free.server;

import java.util.Map;

class GroupEndpoints {

	static void register(Map<String, ApiServer.Endpoint> endpoints) {
	}
}
