// The API server replacement's endpoints for finding, following, joining, liking and favouriting rides.
package com.evvirio.free.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.evvirio.free.server.Store.has;
import static com.evvirio.free.server.Store.text;

class RideEndpoints {

	/** How far from the asked point a ride may start to be nearby, in km. */
	static final double NEARBY_KM = 100;

	/** Fields of a ride that list rows (FavouriteList) and the details (RideDetailsModel) read as they were created. */
	private static final String[] FIELDS = { "rideID", "rideName", "startLocation", "startLocLatitude", "startLocLongitute",
			"endLocation", "endLocLatitude", "endLocLongitute", "distance", "polylineOverview", "additionInformation",
			"starttime", "endtime", "status", "reminderStatus", "addImage" };

	static void register(Map<String, ApiServer.Endpoint> endpoints) {
		endpoints.put("isRideActive", (request, response, store, host) -> {
			String userID = text(store.user(request), "userID");
			response.addProperty("rideActive", ActiveRideEndpoints.activeRides(store, userID).isEmpty() ? "No" : "Yes");
		});
		endpoints.put("ridesList", (request, response, store, host) -> {
			String viewer = text(store.user(request), "userID");
			String kind = text(request, "ride");
			List<JsonObject> rides = new ArrayList<JsonObject>();
			for (JsonObject ride : store.table("rides")) {
				if (kind.equals("Featured") ? text(ride, "status").equals("Public")
						: kind.equals("Charity") ? inMyGroup(store, ride, viewer) : visible(store, ride, viewer)) {
					rides.add(ride);
				}
			}
			// the app lists each page's past rides before its coming up ones
			JsonArray[] split = split(store, rides, request, response, viewer, false, 0, true);
			response.add("cominguprides", split[1]);
			response.add("pastrides", split[2]);
		});
		endpoints.put("myRides", (request, response, store, host) -> {
			String owner = text(store.user(request), "userID");
			List<JsonObject> rides = new ArrayList<JsonObject>();
			for (JsonObject ride : store.table("rides")) {
				if (text(ride, "userID").equals(owner) || has(ride.getAsJsonArray("joined"), owner)
						|| has(ride.getAsJsonArray("inMyRidesOf"), owner) || has(ride.getAsJsonArray("favouriteOf"), owner)) {
					rides.add(ride);
				}
			}
			answerOwnLists(store, rides, request, response, owner);
		});
		endpoints.put("friendsRides", (request, response, store, host) -> {
			String userID = text(store.user(request), "userID");
			String viewer = viewer(request);
			List<JsonObject> rides = new ArrayList<JsonObject>();
			for (JsonObject ride : store.table("rides")) {
				if (store.areFriends(userID, text(ride, "userID")) && visible(store, ride, viewer)) {
					rides.add(ride);
				}
			}
			answerOwnLists(store, rides, request, response, viewer);
		});
		endpoints.put("nearbyRides", (request, response, store, host) -> {
			double lat = number(text(request, "lat")), lng = number(text(request, "long"));
			List<JsonObject> rides = new ArrayList<JsonObject>();
			for (JsonObject ride : store.table("rides")) {
				if (text(ride, "status").equals("Public") && distanceKm(ride, lat, lng) <= NEARBY_KM) {
					rides.add(ride);
				}
			}
			rides.sort(Comparator.comparingDouble(ride -> distanceKm(ride, lat, lng)));
			JsonArray[] split = split(store, rides, request, response, "", true);
			response.add("cominguprides", split[1]);
			response.add("pastRides", split[2]);
		});
		endpoints.put("groupRides", (request, response, store, host) -> {
			String viewer = text(store.user(request), "userID");
			List<JsonObject> rides = new ArrayList<JsonObject>();
			for (JsonObject ride : store.table("rides")) {
				if (has(ride.getAsJsonArray("groupName"), text(request, "groupID"))) {
					rides.add(ride);
				}
			}
			JsonArray[] split = split(store, rides, request, response, viewer, false);
			response.add("comingridesList", split[1]);
			response.add("pastridesList", split[2]);
		});
		endpoints.put("rideDetail", (request, response, store, host) -> {
			String viewer = text(store.user(request), "userID");
			JsonObject ride = ride(store, request);
			JsonObject row = row(store, ride, viewer);
			row.add("addRestStops", ride.has("addRestStops") ? ride.get("addRestStops") : new JsonArray());
			JsonArray friends = new JsonArray();
			for (String friendID : texts(ride.getAsJsonArray("friends"))) {
				JsonObject friend = new JsonObject();
				friend.addProperty("friendID", friendID);
				friend.addProperty("name", name(store.find("users", "userID", friendID)));
				friends.add(friend);
			}
			JsonArray groups = new JsonArray();
			for (String groupID : texts(ride.getAsJsonArray("groupName"))) {
				JsonObject group = new JsonObject();
				group.addProperty("groupID", groupID);
				group.addProperty("name", text(store.find("groups", "groupID", groupID), "groupName"));
				groups.add(group);
			}
			row.add("friendsName", friends);
			row.add("groupName", groups);
			row.addProperty("joinStatus", has(ride.getAsJsonArray("joined"), viewer) ? "1" : "0");
			row.addProperty("likeStatus", has(ride.getAsJsonArray("likedBy"), viewer) ? "1" : "0");
			// the details screens' star is the favourite one (addToFavouriteRide), kept under addToMyRideStatus
			row.addProperty("addToMyRideStatus", row.get("addToFavoriteStatus").getAsString());
			row.addProperty("orgnizerID", text(ride, "userID"));
			row.addProperty("orgnizerName", name(store.find("users", "userID", text(ride, "userID"))));
			row.addProperty("totalRiders", "" + (1 + list(ride, "joined").size()));
			for (Map.Entry<String, JsonElement> field : row.entrySet()) {
				response.add(field.getKey(), field.getValue());
			}
		});
		endpoints.put("joinRide", (request, response, store, host) -> {
			String userID = text(store.user(request), "userID");
			JsonObject ride = ride(store, request);
			if (text(ride, "userID").equals(userID) || has(ride.getAsJsonArray("joined"), userID)) {
				throw new ApiServer.Refusal("400", "You are already on this ride.");
			}
			mark(ride, "joined", userID, true);
			store.notify(text(ride, "userID"), userID, "joined your ride " + text(ride, "rideName") + ".", "Ride", text(ride, "rideID"));
			response.addProperty("responseMessage", "You have joined the ride.");
		});
		endpoints.put("likeRide", (request, response, store, host) -> {
			String userID = text(store.user(request), "userID");
			JsonObject ride = ride(store, request);
			boolean like = text(request, "action").equals("flag");
			if (mark(ride, "likedBy", userID, like) && like) {
				store.notify(text(ride, "userID"), userID, "liked your ride " + text(ride, "rideName") + ".", "Ride", text(ride, "rideID"));
			}
			response.addProperty("responseMessage", like ? "You liked the ride." : "You unliked the ride.");
		});
		endpoints.put("addToFavouriteRide", (request, response, store, host) -> {
			String userID = text(store.user(request), "userID");
			boolean flag = text(request, "action").equals("flag");
			mark(ride(store, request), "favouriteOf", userID, flag);
			response.addProperty("responseMessage", flag ? "Ride added to favourites." : "Ride removed from favourites.");
		});
		endpoints.put("addToMyRide", (request, response, store, host) -> {
			String userID = text(store.user(request), "userID");
			mark(ride(store, request), "inMyRidesOf", userID, true);
			response.addProperty("responseMessage", "Ride added to my rides.");
		});
		endpoints.put("copyRide", (request, response, store, host) -> {
			String userID = text(store.user(request), "userID");
			JsonObject copy = new JsonParser().parse(ride(store, request).toString()).getAsJsonObject();
			copy.addProperty("userID", userID);
			for (String list : new String[] { "joined", "likedBy", "favouriteOf", "inMyRidesOf" }) {
				copy.add(list, new JsonArray());
			}
			store.insert("rides", "rideID", copy);
			response.addProperty("responseMessage", "Ride copied to my rides.");
		});
	}

	/** A ride under way: started and not yet over (the rides the active rides list shows its riders). */
	static JsonObject ride(Store store, JsonObject request) {
		JsonObject ride = store.find("rides", "rideID", text(request, "rideID"));
		if (ride == null) {
			throw new ApiServer.Refusal("400", "Ride not found.");
		}
		return ride;
	}

	/** The one who looks: loggedinID when sent, else userID. */
	private static String viewer(JsonObject request) {
		return text(request, "loggedinID").isEmpty() ? text(request, "userID") : text(request, "loggedinID");
	}

	/** Whether the viewer may see the ride: own, public, a friend's, invited, or posted to a group of theirs. */
	private static boolean visible(Store store, JsonObject ride, String viewer) {
		String owner = text(ride, "userID");
		return owner.equals(viewer) || text(ride, "status").equals("Public") || store.areFriends(owner, viewer)
				|| has(ride.getAsJsonArray("friends"), viewer) || inMyGroup(store, ride, viewer);
	}

	private static boolean inMyGroup(Store store, JsonObject ride, String viewer) {
		for (String groupID : texts(ride.getAsJsonArray("groupName"))) {
			if (has(store.find("groups", "groupID", groupID) == null ? null
					: store.find("groups", "groupID", groupID).getAsJsonArray("members"), viewer)) {
				return true;
			}
		}
		return false;
	}

	/** myRides and friendsRides: the viewer's favourites first, then the others coming up and past. */
	private static void answerOwnLists(Store store, List<JsonObject> rides, JsonObject request, JsonObject response, String viewer) {
		List<JsonObject> favourites = new ArrayList<JsonObject>();
		for (JsonObject ride : rides) {
			if (has(ride.getAsJsonArray("favouriteOf"), viewer)) {
				favourites.add(ride);
			}
		}
		rides.removeAll(favourites);
		favourites.addAll(rides);
		JsonArray[] split = split(store, favourites, request, response, viewer, false, favourites.size() - rides.size(), false);
		response.add("favouriteList", split[0]);
		response.add("comingList", split[1]);
		response.add("pastList", split[2]);
	}

	private static JsonArray[] split(Store store, List<JsonObject> rides, JsonObject request, JsonObject response, String viewer,
			boolean keepOrder) {
		return split(store, rides, request, response, viewer, keepOrder, 0, false);
	}

	/**
	 * Pages the rides (the first `favourites` of them kept first, then those coming up and the past ones, in the order
	 * that the app lists them) and splits the page into favourites, coming up and past rows. Coming up: not yet over.
	 * Rides keep their order when asked, else coming up go soonest first and past go latest first. Rows give the
	 * distance in km.
	 */
	private static JsonArray[] split(Store store, List<JsonObject> rides, JsonObject request, JsonObject response, String viewer,
			boolean keepOrder, int favourites, boolean pastFirst) {
		long now = Long.parseLong(Store.now());
		List<JsonObject> coming = new ArrayList<JsonObject>(), past = new ArrayList<JsonObject>();
		for (JsonObject ride : rides.subList(favourites, rides.size())) {
			(end(ride) >= now ? coming : past).add(ride);
		}
		if (!keepOrder) {
			coming.sort(Comparator.comparingDouble(ride -> number(text(ride, "starttime"))));
			past.sort(Comparator.comparingDouble(ride -> -number(text(ride, "starttime"))));
		}
		List<JsonObject> all = new ArrayList<JsonObject>(rides.subList(0, favourites));
		all.addAll(pastFirst ? past : coming);
		all.addAll(pastFirst ? coming : past);
		JsonArray[] split = { new JsonArray(), new JsonArray(), new JsonArray() };
		for (JsonElement element : Store.pageFromZero(all, request, response)) {
			JsonObject ride = element.getAsJsonObject();
			int index = all.indexOf(ride);
			JsonObject row = row(store, ride, viewer);
			if (!text(ride, "distance").isEmpty()) {
				row.addProperty("distance", String.format(Locale.US, "%.1f km", number(text(ride, "distance")) / 1000));
			}
			split[index < favourites ? 0 : coming.contains(ride) ? 1 : 2].add(row);
		}
		return split;
	}

	private static long end(JsonObject ride) {
		return (long) number(text(ride, text(ride, "endtime").isEmpty() ? "starttime" : "endtime"));
	}

	/** A ride as a list row reads it, with its counts and the viewer's statuses. */
	private static JsonObject row(Store store, JsonObject ride, String viewer) {
		JsonObject row = new JsonObject();
		for (String field : FIELDS) {
			row.addProperty(field, text(ride, field));
		}
		row.addProperty("addRestStops", String.join(", ", texts(ride.getAsJsonArray("addRestStops"))));
		row.addProperty("ride", list(ride, "groupName").size() > 0 ? "Charity" : "Featured");
		row.addProperty("likes", "" + list(ride, "likedBy").size());
		row.addProperty("comments", "" + store.where("comments", "rideID", text(ride, "rideID")).size());
		row.addProperty("addToFavoriteStatus", has(ride.getAsJsonArray("favouriteOf"), viewer) ? "1" : "0");
		row.addProperty("addToMyRideStatus", has(ride.getAsJsonArray("inMyRidesOf"), viewer) ? "1" : "0");
		return row;
	}

	/** The ride's array under this key, made when the ride has none. */
	private static JsonArray list(JsonObject ride, String key) {
		if (!(ride.get(key) instanceof JsonArray)) {
			ride.add(key, new JsonArray());
		}
		return ride.getAsJsonArray(key);
	}

	/** Puts the id in or takes it out of the ride's array; whether that changed it. */
	private static boolean mark(JsonObject ride, String key, String id, boolean in) {
		if (has(list(ride, key), id) == in) {
			return false;
		}
		JsonArray marked = new JsonArray();
		for (String each : texts(ride.getAsJsonArray(key))) {
			if (!each.equals(id)) {
				marked.add(new JsonPrimitive(each));
			}
		}
		if (in) {
			marked.add(new JsonPrimitive(id));
		}
		ride.add(key, marked);
		return true;
	}

	private static List<String> texts(JsonArray array) {
		List<String> texts = new ArrayList<String>();
		for (JsonElement element : array == null ? new JsonArray() : array) {
			texts.add(element.getAsString());
		}
		return texts;
	}

	private static String name(JsonObject user) {
		return (text(user, "firstName") + " " + text(user, "lastName")).trim();
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double distanceKm(JsonObject ride, double lat, double lng) {
		double lat1 = Math.toRadians(lat), lat2 = Math.toRadians(number(text(ride, "startLocLatitude")));
		double dLat = lat2 - lat1, dLng = Math.toRadians(number(text(ride, "startLocLongitute")) - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
