// The API server replacement's endpoints for the app's start: sign-up, log-in, the tutorial and the notifications list.
package com.evvirio.free.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.evvirio.free.server.Store.text;

class StartEndpoints {

	static void register(Map<String, ApiServer.Endpoint> endpoints) {
		endpoints.put("signup", (request, response, store, host) -> {
			String email = text(request, "email").trim();
			if (email.isEmpty() || text(request, "password").isEmpty()) {
				throw new ApiServer.Refusal("400", "Please enter e-mail and password.");
			}
			if (store.find("users", "email", email) != null) {
				throw new ApiServer.Refusal("400", "This e-mail is already registered.");
			}
			JsonObject user = store.insert("users", "userID", request);
			user.addProperty("tutorialStatus", "0");
			response.addProperty("userID", text(user, "userID"));
			response.addProperty("status", "0");
			response.addProperty("responseMessage", "Registered successfully.");
		});
		endpoints.put("login", (request, response, store, host) -> {
			JsonObject user = store.find("users", "email", text(request, "email").trim());
			if (user == null || !text(user, "password").equals(text(request, "password"))) {
				throw new ApiServer.Refusal("400", "Invalid e-mail or password.");
			}
			user.addProperty("deviceToken", text(request, "deviceToken"));
			response.addProperty("userID", text(user, "userID"));
			response.addProperty("status", text(user, "tutorialStatus"));
		});
		endpoints.put("tutorialsList", (request, response, store, host) ->
				response.add("tutorialList", store.content("tutorialList")));
		endpoints.put("tutorialSetting", (request, response, store, host) ->
				store.user(request).addProperty("tutorialStatus", text(request, "status")));
		endpoints.put("notificationsList", (request, response, store, host) -> {
			List<JsonObject> rows = new ArrayList<JsonObject>(store.where("notifications", "toUserID", text(request, "userID")));
			store.user(request).addProperty("notificationsSeen", "" + rows.size());
			java.util.Collections.reverse(rows);
			response.add("notificationsList", Store.page(rows, request, response));
		});
	}
}
