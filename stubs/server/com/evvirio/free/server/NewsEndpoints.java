// The API server replacement's endpoints for the news feed, posts, comments and likes.
package com.evvirio.free.server;

import java.util.Map;

class NewsEndpoints {

	static void register(Map<String, ApiServer.Endpoint> endpoints) {
	}
}
