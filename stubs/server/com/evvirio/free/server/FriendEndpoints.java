// The API server replacement's endpoints for friends, friend requests, search, suggestions and invites.
package com.evvirio.free.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.evvirio.free.server.Store.text;

class FriendEndpoints {

	static void register(Map<String, ApiServer.Endpoint> endpoints) {
		endpoints.put("myFriends", (request, response, store, host) -> {
			String userID = text(store.user(request), "userID");
			JsonArray friends = new JsonArray();
			for (JsonObject friendship : store.where("friends", "userID", userID)) {
				if (text(friendship, "status").equals("accepted")) {
					friends.add(rider(store, text(friendship, "friendID")));
				}
			}
			JsonArray requests = new JsonArray();
			for (JsonObject friendship : store.where("friends", "friendID", userID)) {
				if (text(friendship, "status").equals("pending")) {
					requests.add(rider(store, text(friendship, "userID")));
				}
			}
			response.add("friendsList", friends);
			response.add("friendsRequests", requests);
		});
		endpoints.put("requestAccept", (request, response, store, host) -> {
			String userID = text(store.user(request), "userID");
			String friendID = text(request, "friendID");
			for (JsonObject group : store.table("groups")) {
				boolean manages = text(group, "groupOwner").equals(userID) || Store.has(group.getAsJsonArray("groupAdmin"), userID);
				if (manages && Store.has(group.getAsJsonArray("requests"), friendID)) {
					group.add("requests", without(group.getAsJsonArray("requests"), friendID));
					group.getAsJsonArray("members").add(new JsonPrimitive(friendID));
					store.notify(friendID, userID, "accepted your request to join " + text(group, "groupName"), "groups", text(group, "groupID"));
					response.addProperty("responseMessage", "Request accepted.");
					return;
				}
			}
			for (JsonObject friendship : store.where("friends", "userID", friendID)) {
				if (text(friendship, "friendID").equals(userID) && text(friendship, "status").equals("pending")) {
					friendship.addProperty("status", "accepted");
					JsonObject back = new JsonObject();
					back.addProperty("userID", userID);
					back.addProperty("friendID", friendID);
					back.addProperty("status", "accepted");
					store.table("friends").add(back);
					store.notify(friendID, userID, "accepted your friend request", "friends", userID);
					response.addProperty("responseMessage", "Friend request accepted.");
					return;
				}
			}
			throw new ApiServer.Refusal("400", "No request to accept.");
		});
		endpoints.put("searchUsers", (request, response, store, host) -> {
			String name = text(request, "name").trim().toLowerCase();
			JsonArray found = new JsonArray();
			for (JsonObject user : store.table("users")) {
				if ((text(user, "firstName") + " " + text(user, "lastName")).toLowerCase().contains(name)) {
					found.add(rider(store, text(user, "userID")));
				}
			}
			response.add("userList", found);
		});
		endpoints.put("suggestedFriends", (request, response, store, host) -> {
			String userID = text(store.user(request), "userID");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject user : store.table("users")) {
				String otherID = text(user, "userID");
				if (!otherID.equals(userID) && !related(store, userID, otherID) && !related(store, otherID, userID)) {
					rows.add(rider(store, otherID));
				}
			}
			response.add("friendsList", Store.pageFromZero(rows, request, response));
		});
		endpoints.put("inviteContactsNew", (request, response, store, host) -> {
			String userID = text(store.user(request), "userID");
			JsonArray emails = request.getAsJsonArray("emailIds");
			if (emails == null || emails.size() == 0) {
				throw new ApiServer.Refusal("400", "Please choose contacts to invite.");
			}
			for (JsonElement email : emails) {
				JsonObject invite = new JsonObject();
				invite.addProperty("userID", userID);
				invite.addProperty("email", email.getAsString());
				invite.addProperty("time", Store.now());
				store.insert("invites", "inviteID", invite);
			}
			response.addProperty("responseMessage", "Invitation sent to " + emails.size() + " contacts.");
		});
	}

	/** A rider as the friends lists show one (FriendsRequestList rows read picture as well as profileImage). */
	private static JsonObject rider(Store store, String userID) {
		JsonObject user = store.find("users", "userID", userID);
		JsonObject rider = new JsonObject();
		rider.addProperty("userID", userID);
		for (String key : new String[] { "firstName", "lastName", "livesIn", "profileImage" }) {
			rider.addProperty(key, text(user, key));
		}
		rider.addProperty("picture", text(user, "profileImage"));
		return rider;
	}

	/** Whether userID has a friendship or a request towards otherID. */
	private static boolean related(Store store, String userID, String otherID) {
		for (JsonObject friendship : store.where("friends", "userID", userID)) {
			if (text(friendship, "friendID").equals(otherID)) {
				return true;
			}
		}
		return false;
	}

	private static JsonArray without(JsonArray array, String value) {
		JsonArray rest = new JsonArray();
		for (JsonElement element : array) {
			if (!element.getAsString().equals(value)) {
				rest.add(element);
			}
		}
		return rest;
	}
}
