// The API server replacement's endpoints for settings, sign-out, password reset, terms, help, feedback and about.
package com.evvirio.free.server;

import java.util.Map;

class SettingsEndpoints {

	static void register(Map<String, ApiServer.Endpoint> endpoints) {
	}
}
