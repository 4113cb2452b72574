// The API server replacement's endpoints for friends, friend requests, search, suggestions and invites.
package com.evvirio.free.server;

import java.util.Map;

class FriendEndpoints {

	static void register(Map<String, ApiServer.Endpoint> endpoints) {
	}
}
