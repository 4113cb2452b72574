// The API server replacement's one in-memory store: tables of JSON rows, and the uploaded images.
package com.evvirio.free.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

	static final String IMAGE_PATH = "/trunk/images/";

	private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
	private final List<byte[]> images = new ArrayList<byte[]>();
	private int lastId = 0;
	private final JsonObject content = new JsonParser().parse(new InputStreamReader(
			Store.class.getResourceAsStream("content.json"), StandardCharsets.UTF_8)).getAsJsonObject();

	/** The site's own content (tutorial pages, about, terms, help), as its admins wrote it in content.json. */
	public JsonElement content(String key) {
		return content.get(key);
	}

	public List<JsonObject> table(String name) {
		List<JsonObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JsonObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** Adds the row to the table under a new id kept as idKey, and returns it. */
	public JsonObject insert(String name, String idKey, JsonObject row) {
		row.addProperty(idKey, "" + (++lastId));
		table(name).add(row);
		return row;
	}

	public List<JsonObject> where(String name, String key, String value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject row : table(name)) {
			if (value != null && value.equals(text(row, key))) {
				found.add(row);
			}
		}
		return found;
	}

	public JsonObject find(String name, String key, String value) {
		List<JsonObject> found = where(name, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Whether the array holds this text. */
	public static boolean has(JsonArray array, String value) {
		for (JsonElement element : array == null ? new JsonArray() : array) {
			if (element.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** A field as text, "" when absent or null. */
	public static String text(JsonObject row, String key) {
		JsonElement value = row == null ? null : row.get(key);
		return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	/** Keeps a base64 image and gives the URL it is served at on the host the request named; "" for no image. */
	public String saveImage(String base64, String host) {
		if (base64 == null || base64.trim().isEmpty()) {
			return "";
		}
		images.add(Base64.getMimeDecoder().decode(base64.trim()));
		return "http://" + host + IMAGE_PATH + images.size() + ".jpg";
	}

	byte[] image(String name) {
		try {
			int index = Integer.parseInt(name.replace(".jpg", "")) - 1;
			return index >= 0 && index < images.size() ? images.get(index) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public boolean areFriends(String userID, String otherID) {
		for (JsonObject friendship : where("friends", "userID", userID)) {
			if (text(friendship, "friendID").equals(otherID) && text(friendship, "status").equals("accepted")) {
				return true;
			}
		}
		return false;
	}

	/** The user named by the request's userID; refused when there is none. */
	public JsonObject user(JsonObject request) {
		JsonObject user = find("users", "userID", text(request, "userID"));
		if (user == null) {
			throw new ApiServer.Refusal("400", "User not found.");
		}
		return user;
	}

	/** The page that the request's pageNumber and pageSize name (all rows when it names none), with its pagination. */
	public static JsonArray page(List<JsonObject> rows, JsonObject request, JsonObject response) {
		int size = number(text(request, "pageSize"), Math.max(rows.size(), 1));
		int number = number(text(request, "pageNumber"), 1);
		JsonArray page = new JsonArray();
		for (int i = (number - 1) * size; i >= 0 && i < Math.min(rows.size(), number * size); i++) {
			page.add(rows.get(i));
		}
		JsonObject pagination = new JsonObject();
		pagination.addProperty("pageSize", "" + size);
		pagination.addProperty("pageNumber", "" + number);
		pagination.addProperty("maxPageNumber", "" + Math.max(1, (rows.size() + size - 1) / size));
		pagination.addProperty("totalRecordCount", "" + rows.size());
		response.add("pagination", pagination);
		return page;
	}

	private static int number(String text, int otherwise) {
		try {
			return Math.max(1, Integer.parseInt(text.trim()));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/**
	 * The page for lists whose pageNumber counts from "0": they ask "0" first, then the answered pageNumber + 1
	 * while that is below maxPageNumber.
	 */
	public static JsonArray pageFromZero(List<JsonObject> rows, JsonObject request, JsonObject response) {
		int index;
		try {
			index = Integer.parseInt(text(request, "pageNumber").trim());
		} catch (NumberFormatException e) {
			index = 0;
		}
		JsonObject asked = new JsonObject();
		asked.addProperty("pageSize", text(request, "pageSize"));
		asked.addProperty("pageNumber", "" + (index + 1));
		JsonArray page = page(rows, asked, response);
		response.getAsJsonObject("pagination").addProperty("pageNumber", "" + index);
		return page;
	}

	/** Now, in epoch seconds as the app reads times. */
	public static String now() {
		return "" + System.currentTimeMillis() / 1000;
	}

	/**
	 * Records a notification for a user when another user acts on what is theirs, and queues a push for the user's
	 * device with the count of notifications not yet seen (recorded since the user last fetched notificationsList);
	 * one's own acts make none.
	 */
	public void notify(String toUserID, String fromUserID, String body, String section, String ids) {
		JsonObject from = find("users", "userID", fromUserID);
		if (toUserID.equals(fromUserID) || from == null) {
			return;
		}
		JsonObject notification = new JsonObject();
		notification.addProperty("toUserID", toUserID);
		notification.addProperty("userName", text(from, "firstName") + " " + text(from, "lastName"));
		notification.addProperty("profileImage", text(from, "profileImage"));
		notification.addProperty("bodyValue", text(from, "firstName") + " " + text(from, "lastName") + " " + body);
		notification.addProperty("created", new java.text.SimpleDateFormat("dd MMM yyyy HH:mm").format(new java.util.Date()));
		notification.addProperty("sections", section);
		notification.addProperty("ids", ids);
		insert("notifications", "notificationID", notification);
		JsonObject to = find("users", "userID", toUserID);
		JsonObject push = new JsonObject();
		push.addProperty("toUserID", toUserID);
		push.addProperty("deviceToken", text(to, "deviceToken"));
		push.addProperty("message", text(notification, "bodyValue"));
		int seen = text(to, "notificationsSeen").isEmpty() ? 0 : Integer.parseInt(text(to, "notificationsSeen"));
		push.addProperty("badge", "" + (where("notifications", "toUserID", toUserID).size() - seen));
		table("pushes").add(push);
	}
}
