// The API server replacement's endpoints for settings, sign-out, password reset, terms, help, feedback and about.
package com.evvirio.free.server;

import com.google.gson.JsonObject;

import java.util.Map;

import static com.evvirio.free.server.Store.text;

class SettingsEndpoints {

	static void register(Map<String, ApiServer.Endpoint> endpoints) {
		endpoints.put("pushNotificationSetting", (request, response, store, host) -> {
			String on = text(request, "pushNotification");
			store.user(request).addProperty("pushNotification", on);
			response.addProperty("responseMessage", "Push notifications turned " + (on.equals("1") ? "on." : "off."));
		});
		endpoints.put("privacySetting", (request, response, store, host) -> {
			JsonObject user = store.user(request);
			user.addProperty("privacy", text(request, "setting"));
			user.add("privacyFriends", request.get("friends"));
			user.add("privacyGroups", request.get("groupName"));
			response.addProperty("responseMessage", "Privacy setting saved.");
		});
		endpoints.put("logout", (request, response, store, host) -> {
			store.user(request).addProperty("deviceToken", "");
			response.addProperty("responseMessage", "Logged out.");
		});
		// No e-mail is sent here: the reset is only recorded as a row in passwordResets, though
		// the reply says a link went out.
		endpoints.put("forgotPassword", (request, response, store, host) -> {
			String email = text(request, "email").trim();
			if (store.find("users", "email", email) == null) {
				throw new ApiServer.Refusal("400", "No account has this e-mail.");
			}
			JsonObject reset = new JsonObject();
			reset.addProperty("email", email);
			reset.addProperty("time", Store.now());
			store.table("passwordResets").add(reset);
			response.addProperty("responseMessage", "A link to reset your password has been sent to " + email + ".");
		});
		endpoints.put("termsAndCondition", (request, response, store, host) ->
				response.add("termsAndCondition", store.content("termsAndCondition")));
		endpoints.put("aboutUs", (request, response, store, host) ->
				response.add("aboutUs", store.content("aboutUs")));
		endpoints.put("getHelpAndFaq", (request, response, store, host) ->
				response.add("helpAndFaqList", store.content("helpAndFaqList")));
		endpoints.put("feedback", (request, response, store, host) -> {
			JsonObject feedback = new JsonObject();
			for (String key : new String[] { "regularBikeRider", "recommend", "email", "think" }) {
				feedback.addProperty(key, text(request, key));
			}
			store.table("feedback").add(feedback);
			response.addProperty("responseMessage", "Thank you for your feedback.");
		});
	}
}
