// The API server replacement's endpoints for groups, their members, join requests, admins and ownership.
package com.evvirio.free.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.evvirio.free.server.Store.text;

class GroupEndpoints {

	static void register(Map<String, ApiServer.Endpoint> endpoints) {
		endpoints.put("adminPublicGroups", (request, response, store, host) -> {
			store.user(request);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject group : store.table("groups")) {
				rows.add(listed(group));
			}
			response.add("groupsList", Store.pageFromZero(rows, request, response));
		});
		endpoints.put("myGroups", (request, response, store, host) -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject group : store.table("groups")) {
				if (Store.has(group.getAsJsonArray("members"), text(request, "userID"))) {
					rows.add(listed(group));
				}
			}
			response.add("groupsList", Store.pageFromZero(rows, request, response));
		});
		endpoints.put("groupDetail", (request, response, store, host) -> {
			JsonObject group = group(store, request);
			String userID = text(request, "userID");
			for (String key : new String[] { "groupID", "groupName", "groupMessage", "location", "status", "groupImage",
					"groupCoverImage" }) {
				response.addProperty(key, text(group, key));
			}
			String ownerID = text(group, "groupOwner");
			response.addProperty("groupOwnerID", ownerID);
			response.addProperty("groupOwner", name(store, ownerID));
			response.addProperty("owner", ownerID.equals(userID) ? "1" : "0");
			response.addProperty("joined", Store.has(group.getAsJsonArray("members"), userID) ? "1"
					: Store.has(group.getAsJsonArray("requests"), userID) ? "2" : "0");
			response.addProperty("membersCount", "" + group.getAsJsonArray("members").size());
			int rides = 0;
			for (JsonObject ride : store.table("rides")) {
				JsonElement groups = ride.get("groupName");
				if (groups != null && groups.isJsonArray() && Store.has(groups.getAsJsonArray(), text(group, "groupID"))) {
					rides++;
				}
			}
			response.addProperty("ridescount", "" + rides);
			JsonArray admins = new JsonArray();
			for (JsonElement adminID : group.getAsJsonArray("groupAdmin")) {
				JsonObject admin = new JsonObject();
				admin.addProperty("groupAdmin", name(store, adminID.getAsString()));
				admin.addProperty("groupAdminID", adminID.getAsString());
				admins.add(admin);
			}
			response.add("groupAdminNameID", admins);
			JsonArray members = new JsonArray();
			for (JsonElement memberID : group.getAsJsonArray("members")) {
				if (!memberID.getAsString().equals(ownerID)) {
					JsonObject member = new JsonObject();
					member.addProperty("uid", memberID.getAsString());
					member.addProperty("name", name(store, memberID.getAsString()));
					members.add(member);
				}
			}
			response.add("groupMembers", members);
		});
		endpoints.put("joinGroup", (request, response, store, host) -> {
			JsonObject group = group(store, request);
			String userID = text(store.user(request), "userID");
			if (!"Public".equalsIgnoreCase(text(group, "status"))) {
				throw new ApiServer.Refusal("400", "This group is private: ask to join it.");
			}
			if (!Store.has(group.getAsJsonArray("members"), userID)) {
				group.getAsJsonArray("members").add(new JsonPrimitive(userID));
				store.notify(text(group, "groupOwner"), userID, "joined your group " + text(group, "groupName") + ".", "Group",
						text(group, "groupID"));
			}
			response.addProperty("responseMessage", "You joined the group.");
		});
		endpoints.put("joinPrivateGroup", (request, response, store, host) -> {
			JsonObject group = group(store, request);
			String userID = text(store.user(request), "userID");
			if (Store.has(group.getAsJsonArray("members"), userID)) {
				throw new ApiServer.Refusal("400", "You are already a member of this group.");
			}
			if (!Store.has(group.getAsJsonArray("requests"), userID)) {
				group.getAsJsonArray("requests").add(new JsonPrimitive(userID));
				store.notify(text(group, "groupOwner"), userID, "asked to join your group " + text(group, "groupName") + ".",
						"Group", text(group, "groupID"));
			}
			response.addProperty("responseMessage", "Your request has been sent.");
		});
		endpoints.put("createGroup", (request, response, store, host) -> {
			String userID = text(store.user(request), "userID");
			if (text(request, "groupName").trim().isEmpty()) {
				throw new ApiServer.Refusal("400", "Please enter the group's name.");
			}
			JsonObject group = new JsonObject();
			group.addProperty("groupName", text(request, "groupName"));
			group.addProperty("groupMessage", text(request, "groupMessage"));
			group.addProperty("groupImage", store.saveImage(text(request, "groupImage"), host));
			group.addProperty("groupCoverImage", store.saveImage(text(request, "groupCoverImage"), host));
			group.addProperty("location", text(request, "groupLocation"));
			group.addProperty("status", text(request, "groupStatus"));
			group.addProperty("groupOwner", userID);
			group.add("groupAdmin", ids(request.get("groupAdmin")));
			JsonArray members = new JsonArray();
			members.add(new JsonPrimitive(userID));
			group.add("members", members);
			group.add("requests", new JsonArray());
			store.insert("groups", "groupID", group);
			setMembers(store, group, request.get("groupMembers"));
			response.addProperty("responseMessage", "Group created successfully.");
		});
		endpoints.put("updateGroup", (request, response, store, host) -> {
			JsonObject group = group(store, request);
			group.addProperty("groupName", text(request, "groupName"));
			group.addProperty("groupMessage", text(request, "groupMessage"));
			group.addProperty("location", text(request, "location"));
			group.addProperty("status", text(request, "status"));
			for (String image : new String[] { "groupImage", "groupCoverImage" }) {
				if (!text(request, image).isEmpty()) {
					group.addProperty(image, store.saveImage(text(request, image), host));
				}
			}
			if (request.has("groupMembers")) {
				setMembers(store, group, request.get("groupMembers"));
			}
			response.addProperty("responseMessage", "Group updated successfully.");
		});
		endpoints.put("deleteGroup", (request, response, store, host) -> {
			store.table("groups").remove(group(store, request));
			response.addProperty("responseMessage", "Group deleted successfully.");
		});
		endpoints.put("leaveGroup", (request, response, store, host) -> {
			JsonObject group = group(store, request);
			if (text(group, "groupOwner").equals(text(request, "userID"))) {
				throw new ApiServer.Refusal("400", "The owner cannot leave the group.");
			}
			drop(group, text(request, "userID"), "members", "groupAdmin");
			response.addProperty("responseMessage", "You left the group.");
		});
		endpoints.put("editGroupMessage", (request, response, store, host) -> {
			group(store, request).addProperty("groupMessage", text(request, "groupMessage"));
			response.addProperty("responseMessage", "Group message updated.");
		});
		endpoints.put("allPublicUsers", (request, response, store, host) -> {
			JsonArray users = new JsonArray();
			for (JsonObject user : store.table("users")) {
				if (!"me".equals(text(user, "privacy"))) {
					users.add(person(user));
				}
			}
			response.add("usersList", users);
		});
		endpoints.put("groupMembers", (request, response, store, host) -> {
			JsonArray members = new JsonArray();
			for (JsonElement memberID : group(store, request).getAsJsonArray("members")) {
				members.add(person(store.find("users", "userID", memberID.getAsString())));
			}
			response.add("membersList", members);
		});
		endpoints.put("groupRequestList", (request, response, store, host) -> {
			JsonArray requests = new JsonArray();
			for (JsonElement userID : group(store, request).getAsJsonArray("requests")) {
				requests.add(person(store.find("users", "userID", userID.getAsString())));
			}
			response.add("requestList", requests);
		});
		endpoints.put("deleteMemberRequest", (request, response, store, host) -> {
			drop(group(store, request), text(request, "userID"), "requests");
			response.addProperty("responseMessage", "Request deleted.");
		});
		endpoints.put("deleteMember", (request, response, store, host) -> {
			JsonObject group = group(store, request);
			if (text(group, "groupOwner").equals(text(request, "userID"))) {
				throw new ApiServer.Refusal("400", "The owner cannot be removed from the group.");
			}
			drop(group, text(request, "userID"), "members", "groupAdmin");
			response.addProperty("responseMessage", "Member removed.");
		});
		endpoints.put("promoteMember", (request, response, store, host) -> {
			JsonObject group = group(store, request);
			for (JsonElement userID : ids(request.get("userID"))) {
				if (Store.has(group.getAsJsonArray("members"), userID.getAsString())
						&& !Store.has(group.getAsJsonArray("groupAdmin"), userID.getAsString())) {
					group.getAsJsonArray("groupAdmin").add(userID);
				}
			}
			response.addProperty("responseMessage", "Members promoted to admin.");
		});
		endpoints.put("transferOwnership", (request, response, store, host) -> {
			JsonObject group = group(store, request);
			if (!Store.has(group.getAsJsonArray("members"), text(request, "userID"))) {
				throw new ApiServer.Refusal("400", "Please choose a member of the group.");
			}
			group.addProperty("groupOwner", text(request, "userID"));
			response.addProperty("responseMessage", "Ownership transferred.");
		});
	}

	/** The group the request's groupID names; refused when there is none. */
	private static JsonObject group(Store store, JsonObject request) {
		JsonObject group = store.find("groups", "groupID", text(request, "groupID"));
		if (group == null) {
			throw new ApiServer.Refusal("400", "Group not found.");
		}
		return group;
	}

	/** A group as the lists show it: groupMembers is the member count. */
	private static JsonObject listed(JsonObject group) {
		JsonObject row = new JsonObject();
		for (String key : new String[] { "groupID", "groupName", "groupMessage", "groupImage", "groupCoverImage", "location",
				"status", "groupOwner" }) {
			row.addProperty(key, text(group, key));
		}
		row.addProperty("groupMembers", "" + group.getAsJsonArray("members").size());
		return row;
	}

	/** A user as the member, request and people lists show one. */
	private static JsonObject person(JsonObject user) {
		JsonObject row = new JsonObject();
		for (String key : new String[] { "userID", "firstName", "lastName", "livesIn", "profileImage" }) {
			row.addProperty(key, text(user, key));
		}
		row.addProperty("userId", text(user, "userID"));
		row.addProperty("picture", text(user, "profileImage"));
		return row;
	}

	private static String name(Store store, String userID) {
		JsonObject user = store.find("users", "userID", userID);
		return (text(user, "firstName") + " " + text(user, "lastName")).trim();
	}

	/** A JSON array of ids as sent, or an empty one. */
	private static JsonArray ids(JsonElement sent) {
		return sent != null && sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray();
	}

	/** The owner and the chosen users become the members; admins no longer members lose their place. */
	private static void setMembers(Store store, JsonObject group, JsonElement chosen) {
		JsonArray members = new JsonArray();
		members.add(new JsonPrimitive(text(group, "groupOwner")));
		for (JsonElement userID : ids(chosen)) {
			if (!Store.has(members, userID.getAsString()) && store.find("users", "userID", userID.getAsString()) != null) {
				members.add(userID);
				if (!Store.has(group.getAsJsonArray("members"), userID.getAsString())) {
					store.notify(userID.getAsString(), text(group, "groupOwner"), "added you to the group "
							+ text(group, "groupName") + ".", "Group", text(group, "groupID"));
				}
			}
		}
		group.add("members", members);
		JsonArray admins = new JsonArray();
		for (JsonElement adminID : group.getAsJsonArray("groupAdmin")) {
			if (Store.has(members, adminID.getAsString())) {
				admins.add(adminID);
			}
		}
		group.add("groupAdmin", admins);
	}

	/** Takes the user out of the group's named lists. */
	private static void drop(JsonObject group, String userID, String... lists) {
		for (String list : lists) {
			JsonArray kept = new JsonArray();
			for (JsonElement id : group.getAsJsonArray(list)) {
				if (!id.getAsString().equals(userID)) {
					kept.add(id);
				}
			}
			group.add(list, kept);
		}
	}
}
