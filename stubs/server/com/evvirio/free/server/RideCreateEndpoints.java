// The API server replacement's endpoints for creating and updating rides.
package com.evvirio.free.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static com.evvirio.free.server.Store.text;

class RideCreateEndpoints {

	static void register(Map<String, ApiServer.Endpoint> endpoints) {
		endpoints.put("createRide", (request, response, store, host) -> {
			store.user(request);
			for (String list : new String[] { "joined", "likedBy", "favouriteOf", "inMyRidesOf" }) {
				request.add(list, new JsonArray());
			}
			store.insert("rides", "rideID", request);
			response.addProperty("responseMessage", "Ride created successfully.");
		});
		endpoints.put("updateRide", (request, response, store, host) -> {
			JsonObject ride = RideEndpoints.ride(store, request);
			if (!text(ride, "userID").equals(text(request, "userID"))) {
				throw new ApiServer.Refusal("400", "Only the ride's organiser can update it.");
			}
			for (Map.Entry<String, JsonElement> field : request.entrySet()) {
				ride.add(field.getKey(), field.getValue());
			}
			response.addProperty("responseMessage", "Ride updated successfully.");
		});
	}
}
