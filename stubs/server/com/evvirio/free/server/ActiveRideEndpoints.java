// The API server replacement's endpoints for active rides, riders' positions and messages.
// A ride is active for a user who organised or joined it while now lies between its starttime and endtime (epoch s).
// riderPositions: {key (rideID/userID), rideID, userID, lat, long, status (riding, paused or stopped), time}.
// messages: {messageID, rideID, userID (sender), riderID (receiver), message, image (URL), timestamp, deletedBy}.
// pushes: what the server hands to GCM for a user's device: {toUserID, deviceToken, message, message_body} (a notification's: badge in place of message_body).
package com.evvirio.free.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.evvirio.free.server.Store.text;

class ActiveRideEndpoints {

	static void register(Map<String, ApiServer.Endpoint> endpoints) {
		endpoints.put("activeRidesList", (request, response, store, host) -> {
			String userID = text(store.user(request), "userID");
			JsonArray rides = new JsonArray();
			for (JsonObject ride : activeRides(store, userID)) {
				JsonObject row = new JsonObject();
				for (String key : new String[] { "rideID", "rideName", "startLocation", "startLocLatitude", "startLocLongitute",
						"endLocation", "endLocLatitude", "endLocLongitute", "polylineOverview", "distance", "starttime", "endtime",
						"additionInformation", "status" }) {
					row.addProperty(key, text(ride, key));
				}
				rides.add(row);
			}
			response.add("activeRidesList", rides);
		});
		endpoints.put("activeRideDetail", (request, response, store, host) -> {
			JsonObject ride = RideEndpoints.ride(store, request);
			JsonArray names = new JsonArray();
			for (String riderID : riders(ride)) {
				names.add(new JsonPrimitive(name(store, riderID)));
			}
			for (String key : new String[] { "rideID", "rideName", "starttime", "endtime", "polylineOverview", "additionInformation",
					"startLocation", "endLocation", "distance" }) {
				response.addProperty(key, text(ride, key));
			}
			response.addProperty("totalRiders", "" + names.size());
			response.add("RiderName", names);
			response.add("ActiveRiders", activeRiders(store, text(ride, "rideID")));
		});
		endpoints.put("startRide", (request, response, store, host) -> {
			JsonObject ride = RideEndpoints.ride(store, request);
			String userID = text(store.user(request), "userID");
			if (!riders(ride).contains(userID)) {
				throw new ApiServer.Refusal("400", "You have not joined this ride.");
			}
			JsonObject position = store.find("riderPositions", "key", text(ride, "rideID") + "/" + userID);
			if (position == null) {
				position = new JsonObject();
				position.addProperty("key", text(ride, "rideID") + "/" + userID);
				position.addProperty("rideID", text(ride, "rideID"));
				position.addProperty("userID", userID);
				store.table("riderPositions").add(position);
			}
			move(position, request, "riding");
			response.addProperty("responseMessage", "Ride started.");
		});
		endpoints.put("pauseRide", (request, response, store, host) -> {
			move(position(store, request), request, "paused");
			response.addProperty("responseMessage", "Ride paused.");
		});
		endpoints.put("stopRide", (request, response, store, host) -> {
			move(position(store, request), request, "stopped");
			response.addProperty("responseMessage", "Ride stopped.");
		});
		endpoints.put("updateRiderLocation", (request, response, store, host) -> {
			JsonObject position = position(store, request);
			if (Long.parseLong(text(RideEndpoints.ride(store, request), "endtime")) < Long.parseLong(Store.now())) {
				throw new ApiServer.Refusal("400", "This ride has ended.");
			}
			move(position, request, "riding");
			response.add("ActiveRiders", activeRiders(store, text(request, "rideID")));
		});
		endpoints.put("activeRidersList", (request, response, store, host) -> {
			String userID = text(store.user(request), "userID");
			String rideID = text(RideEndpoints.ride(store, request), "rideID");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject position : store.where("riderPositions", "rideID", rideID)) {
				String riderID = text(position, "userID");
				if (riderID.equals(userID) || text(position, "status").equals("stopped")) {
					continue;
				}
				JsonObject rider = store.find("users", "userID", riderID);
				JsonObject row = new JsonObject();
				row.addProperty("RiderID", riderID);
				row.addProperty("RidersName", name(store, riderID));
				row.addProperty("profileImage", text(rider, "profileImage"));
				row.addProperty("rideID", rideID);
				List<JsonObject> thread = thread(store, rideID, userID, riderID);
				if (!thread.isEmpty()) {
					JsonObject last = thread.get(thread.size() - 1);
					row.addProperty("lastMessege", text(last, "message"));
					row.addProperty("lastMessegeTime", text(last, "timestamp"));
				}
				rows.add(row);
			}
			response.add("activeRidersList", Store.page(rows, request, response));
		});
		endpoints.put("messageList", (request, response, store, host) -> {
			String userID = text(store.user(request), "userID");
			// pages from "0" read the thread oldest first, as the screen adds each page below the last
			JsonArray page = Store.pageFromZero(thread(store, text(request, "rideID"), userID, text(request, "riderID")), request, response);
			JsonArray messages = new JsonArray();
			for (int i = 0; i < page.size(); i++) {
				messages.add(shown(page.get(i).getAsJsonObject()));
			}
			response.add("messageList", messages);
		});
		endpoints.put("messageRiders", (request, response, store, host) -> {
			JsonObject sender = store.user(request);
			JsonObject ride = RideEndpoints.ride(store, request);
			JsonObject receiver = store.find("users", "userID", text(request, "riderID"));
			if (receiver == null || !riders(ride).contains(text(receiver, "userID"))) {
				throw new ApiServer.Refusal("400", "This rider is not on the ride.");
			}
			JsonObject message = new JsonObject();
			message.addProperty("rideID", text(ride, "rideID"));
			message.addProperty("userID", text(sender, "userID"));
			message.addProperty("riderID", text(receiver, "userID"));
			message.addProperty("message", text(request, "message"));
			message.addProperty("image", store.saveImage(text(request, "image"), host));
			message.addProperty("timestamp", Store.now());
			store.insert("messages", "messageID", message);
			JsonObject push = new JsonObject();
			push.addProperty("toUserID", text(receiver, "userID"));
			push.addProperty("deviceToken", text(receiver, "deviceToken"));
			push.addProperty("message", name(store, text(sender, "userID")) + ": " + text(message, "message"));
			push.addProperty("message_body", text(message, "messageID"));
			store.table("pushes").add(push);
			JsonArray messages = new JsonArray();
			messages.add(shown(message));
			response.add("messageList", messages);
		});
		endpoints.put("messageDetail", (request, response, store, host) -> {
			JsonObject message = store.find("messages", "messageID", text(request, "messageID"));
			if (message == null) {
				throw new ApiServer.Refusal("400", "Message not found.");
			}
			JsonArray messages = new JsonArray();
			messages.add(shown(message));
			response.add("messageList", messages);
		});
		endpoints.put("messageDelete", (request, response, store, host) -> {
			String userID = text(store.user(request), "userID");
			for (JsonObject message : thread(store, text(request, "rideID"), userID, text(request, "riderID"))) {
				if (!message.has("deletedBy")) {
					message.add("deletedBy", new JsonArray());
				}
				message.getAsJsonArray("deletedBy").add(new JsonPrimitive(userID));
			}
			response.addProperty("responseMessage", "Conversation deleted.");
		});
	}

	/** The rides the user organised or joined whose time is now. */
	static List<JsonObject> activeRides(Store store, String userID) {
		long now = Long.parseLong(Store.now());
		List<JsonObject> rides = new ArrayList<JsonObject>();
		for (JsonObject ride : store.table("rides")) {
			try {
				if (riders(ride).contains(userID) && Long.parseLong(text(ride, "starttime")) <= now
						&& now <= Long.parseLong(text(ride, "endtime"))) {
					rides.add(ride);
				}
			} catch (NumberFormatException e) {
				// a ride without times is never active
			}
		}
		return rides;
	}

	/** The organiser and the riders who joined. */
	private static List<String> riders(JsonObject ride) {
		List<String> riders = new ArrayList<String>();
		riders.add(text(ride, "userID"));
		if (ride.has("joined")) {
			for (JsonElement rider : ride.getAsJsonArray("joined")) {
				if (!riders.contains(rider.getAsString())) {
					riders.add(rider.getAsString());
				}
			}
		}
		return riders;
	}

	private static String name(Store store, String userID) {
		JsonObject user = store.find("users", "userID", userID);
		return (text(user, "firstName") + " " + text(user, "lastName")).trim();
	}

	/** The position of a rider who started the ride. */
	private static JsonObject position(Store store, JsonObject request) {
		JsonObject position = store.find("riderPositions", "key", text(RideEndpoints.ride(store, request), "rideID") + "/" + text(store.user(request), "userID"));
		if (position == null) {
			throw new ApiServer.Refusal("400", "You have not started this ride.");
		}
		return position;
	}

	private static void move(JsonObject position, JsonObject request, String status) {
		position.addProperty("lat", text(request, "lat"));
		position.addProperty("long", text(request, "long"));
		position.addProperty("status", status);
		position.addProperty("time", Store.now());
	}

	/** The riders on the ride now (riding or paused), at their last position. */
	private static JsonArray activeRiders(Store store, String rideID) {
		JsonArray riders = new JsonArray();
		for (JsonObject position : store.where("riderPositions", "rideID", rideID)) {
			if (!text(position, "status").equals("stopped")) {
				JsonObject rider = new JsonObject();
				rider.addProperty("ID", text(position, "userID"));
				rider.addProperty("name", name(store, text(position, "userID")));
				rider.addProperty("lastRecordedLatitude", text(position, "lat"));
				rider.addProperty("LastRecordedLongitude", text(position, "long"));
				riders.add(rider);
			}
		}
		return riders;
	}

	/** The messages between the two riders on the ride that the user has not deleted, oldest first. */
	private static List<JsonObject> thread(Store store, String rideID, String userID, String riderID) {
		List<JsonObject> thread = new ArrayList<JsonObject>();
		for (JsonObject message : store.where("messages", "rideID", rideID)) {
			String from = text(message, "userID");
			String to = text(message, "riderID");
			if ((from.equals(userID) && to.equals(riderID) || from.equals(riderID) && to.equals(userID))
					&& !Store.has(message.getAsJsonArray("deletedBy"), userID)) {
				thread.add(message);
			}
		}
		return thread;
	}

	/** A message as MessageList reads it. */
	private static JsonObject shown(JsonObject message) {
		JsonObject shown = new JsonObject();
		shown.addProperty("message", text(message, "message"));
		shown.addProperty("image", text(message, "image"));
		shown.addProperty("userID", Integer.parseInt(text(message, "userID")));
		shown.addProperty("timestamp", Long.parseLong(text(message, "timestamp")));
		shown.addProperty("time", text(message, "timestamp"));
		return shown;
	}
}
