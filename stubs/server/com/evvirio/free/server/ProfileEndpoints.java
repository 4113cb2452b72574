// The API server replacement's endpoints for profiles and friend requests sent from them.
package com.evvirio.free.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static com.evvirio.free.server.Store.text;

class ProfileEndpoints {

	private static final String[] IMAGES = { "profileImage", "backgroundImage", "myBikePhoto" };

	static void register(Map<String, ApiServer.Endpoint> endpoints) {
		endpoints.put("profileDetail", (request, response, store, host) -> {
			JsonObject user = store.user(request);
			String userID = text(user, "userID");
			String viewerID = text(request, "loggedinID");
			for (Map.Entry<String, JsonElement> field : user.entrySet()) {
				if (!field.getKey().equals("password") && !field.getKey().equals("deviceToken")) {
					response.add(field.getKey(), field.getValue());
				}
			}
			response.addProperty("relation", store.areFriends(viewerID, userID) ? "Friends"
					: pending(store, viewerID, userID) != null ? "waiting" : "No friends");
			int friends = 0;
			for (JsonObject friendship : store.where("friends", "userID", userID)) {
				friends += text(friendship, "status").equals("accepted") ? 1 : 0;
			}
			int groups = 0;
			for (JsonObject group : store.table("groups")) {
				groups += Store.has(group.getAsJsonArray("members"), userID) ? 1 : 0;
			}
			int rides = 0;
			for (JsonObject ride : store.table("rides")) {
				rides += text(ride, "userID").equals(userID) || in(ride, "joined", userID) || in(ride, "inMyRidesOf", userID)
						|| in(ride, "favouriteOf", userID) ? 1 : 0;
			}
			response.addProperty("friendCount", "" + friends);
			response.addProperty("groupCount", "" + groups);
			response.addProperty("rideCount", "" + rides);
		});
		endpoints.put("profileComplete", (request, response, store, host) -> {
			JsonObject user = store.user(request);
			for (Map.Entry<String, JsonElement> field : request.entrySet()) {
				String key = field.getKey();
				String value = text(request, key);
				if (java.util.Arrays.asList(IMAGES).contains(key)) {
					if (!value.isEmpty()) {
						user.addProperty(key, store.saveImage(value, host));
					}
				} else if (!key.equals("userID") && !(key.equals("password") && value.isEmpty())) {
					user.add(key, field.getValue());
				}
			}
			response.addProperty("responseMessage", "Profile updated successfully.");
		});
		endpoints.put("addFriend", (request, response, store, host) -> {
			String userID = text(store.user(request), "userID");
			String friendID = text(request, "friendID");
			JsonObject friend = store.find("users", "userID", friendID);
			if (friend == null || friendID.equals(userID)) {
				throw new ApiServer.Refusal("400", "User not found.");
			}
			if (store.areFriends(userID, friendID)) {
				throw new ApiServer.Refusal("400", "You are already friends.");
			}
			if (pending(store, userID, friendID) != null) {
				throw new ApiServer.Refusal("400", "Friend request already sent.");
			}
			if (pending(store, friendID, userID) != null) {
				throw new ApiServer.Refusal("400", text(friend, "firstName") + " has already sent you a friend request.");
			}
			JsonObject row = new JsonObject();
			row.addProperty("userID", userID);
			row.addProperty("friendID", friendID);
			row.addProperty("status", "pending");
			store.table("friends").add(row);
			store.notify(friendID, userID, "sent you a friend request.", "friends", userID);
			response.addProperty("responseMessage", "Friend request sent.");
		});
	}

	/** The friend request from one user to another still waiting for an answer, or null. */
	private static JsonObject pending(Store store, String fromID, String toID) {
		for (JsonObject friendship : store.where("friends", "userID", fromID)) {
			if (text(friendship, "friendID").equals(toID) && text(friendship, "status").equals("pending")) {
				return friendship;
			}
		}
		return null;
	}

	private static boolean in(JsonObject row, String key, String userID) {
		JsonElement array = row.get(key);
		return array != null && array.isJsonArray() && Store.has((JsonArray) array, userID);
	}
}
