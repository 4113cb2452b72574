// The API server replacement's endpoints for the news feed, posts, comments and likes.
package com.evvirio.free.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.evvirio.free.server.Store.text;

class NewsEndpoints {

	static void register(Map<String, ApiServer.Endpoint> endpoints) {
		endpoints.put("userPostsFeeds", (request, response, store, host) -> {
			String userID = text(store.user(request), "userID");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject post : store.table("posts")) {
				if (text(post, "userID").equals(userID) || store.areFriends(userID, text(post, "userID")) && seenBy(store, post, userID)) {
					rows.add(0, answer(store, post, userID));
				}
			}
			response.add("userPostFeeds", Store.pageFromZero(rows, request, response));
		});
		endpoints.put("friendsPosts", (request, response, store, host) -> {
			String userID = text(store.user(request), "userID");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject post : store.where("posts", "userID", userID)) {
				if (!"Only me".equalsIgnoreCase(text(post, "postStatus"))) {
					rows.add(0, answer(store, post, userID));
				}
			}
			response.add("userPostFeeds", Store.pageFromZero(rows, request, response));
		});
		endpoints.put("groupPostsNew", (request, response, store, host) -> {
			String userID = text(store.user(request), "userID");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject post : store.table("posts")) {
				if (Store.has(post.getAsJsonArray("groups"), text(request, "groupID")) && seenBy(store, post, userID)) {
					rows.add(0, answer(store, post, userID));
				}
			}
			response.add("groupPosts", Store.pageFromZero(rows, request, response));
		});
		endpoints.put("createNews", (request, response, store, host) -> {
			JsonObject post = new JsonObject();
			post.addProperty("userID", text(store.user(request), "userID"));
			post.addProperty("postName", text(request, "newsName"));
			post.addProperty("postPic", store.saveImage(text(request, "newsPic"), host));
			post.addProperty("postStatus", text(request, "status"));
			post.addProperty("userAction", text(request, "userAction"));
			post.addProperty("postDate", new SimpleDateFormat("dd MMM yyyy").format(new Date()));
			post.addProperty("postTime", Store.now());
			post.add("groups", request.has("groups") ? request.getAsJsonArray("groups") : new JsonArray());
			post.add("likedBy", new JsonArray());
			post.add("hiddenBy", new JsonArray());
			post.add("reportedBy", new JsonArray());
			store.insert("posts", "postID", post);
			response.addProperty("responseMessage", "Posted successfully.");
		});
		endpoints.put("updateNews", (request, response, store, host) -> {
			JsonObject post = post(store, request, "newsID");
			post.addProperty("postName", text(request, "newsName"));
			post.addProperty("postStatus", text(request, "status"));
			post.addProperty("userAction", text(request, "userAction"));
			if (!text(request, "newsPic").isEmpty()) {
				post.addProperty("postPic", store.saveImage(text(request, "newsPic"), host));
			}
			if (request.has("groups") && request.getAsJsonArray("groups").size() > 0) {
				post.add("groups", request.getAsJsonArray("groups"));
			}
			response.addProperty("responseMessage", "Post updated successfully.");
		});
		endpoints.put("deleteNews", (request, response, store, host) -> {
			JsonObject post = post(store, request, "newsID");
			if (!text(post, "userID").equals(text(request, "userID"))) {
				throw new ApiServer.Refusal("400", "Only the one who posted it can delete this post.");
			}
			store.table("posts").remove(post);
			store.table("comments").removeAll(store.where("comments", "postID", text(post, "postID")));
			response.addProperty("responseMessage", "Post deleted.");
		});
		endpoints.put("hideNews", (request, response, store, host) -> {
			post(store, request, "newsID").getAsJsonArray("hiddenBy").add(new JsonPrimitive(text(store.user(request), "userID")));
			response.addProperty("responseMessage", "Post hidden.");
		});
		endpoints.put("reportNews", (request, response, store, host) -> {
			JsonObject post = post(store, request, "newsID");
			String userID = text(store.user(request), "userID");
			if (!Store.has(post.getAsJsonArray("reportedBy"), userID)) {
				post.getAsJsonArray("reportedBy").add(new JsonPrimitive(userID));
			}
			response.addProperty("responseMessage", "Post reported.");
		});
		endpoints.put("setAs", (request, response, store, host) -> {
			JsonObject post = post(store, request, "newsID");
			boolean asPublic = "Public".equalsIgnoreCase(text(request, "setAs"));
			post.addProperty("postStatus", asPublic ? "Public" : "Only me");
			post.addProperty("userAction", asPublic ? "Posted in Public" : "Posted in Private");
			response.addProperty("responseMessage", asPublic ? "Post set as public." : "Post set as only me.");
		});
		endpoints.put("likeNews", (request, response, store, host) -> {
			JsonObject post = post(store, request, "newsID");
			String userID = text(store.user(request), "userID");
			JsonArray likedBy = new JsonArray();
			for (JsonElement likerID : post.getAsJsonArray("likedBy")) {
				if (!likerID.getAsString().equals(userID)) {
					likedBy.add(likerID);
				}
			}
			post.add("likedBy", likedBy);
			if ("flag".equalsIgnoreCase(text(request, "action"))) {
				likedBy.add(new JsonPrimitive(userID));
				store.notify(text(post, "userID"), userID, "liked your post", "posts", text(post, "postID"));
			}
			response.addProperty("responseMessage", "flag".equalsIgnoreCase(text(request, "action")) ? "Liked." : "Unliked.");
		});
		endpoints.put("newsLikesList", (request, response, store, host) -> {
			JsonArray likes = new JsonArray();
			for (JsonElement userID : post(store, request, "ID").getAsJsonArray("likedBy")) {
				JsonObject user = store.find("users", "userID", userID.getAsString());
				JsonObject like = new JsonObject();
				like.addProperty("userId", userID.getAsString());
				like.addProperty("firstName", text(user, "firstName"));
				like.addProperty("lastName", text(user, "lastName"));
				like.addProperty("picture", text(user, "profileImage"));
				likes.add(like);
			}
			response.add("likesList", likes);
		});
		endpoints.put("commentOnNews", (request, response, store, host) -> {
			String userID = text(store.user(request), "userID");
			String id = text(request, "ID");
			JsonObject post = store.find("posts", "postID", id);
			JsonObject ride = store.find("rides", "rideID", id);
			if (post == null && ride == null) {
				throw new ApiServer.Refusal("400", "Post not found.");
			}
			JsonObject comment = new JsonObject();
			comment.addProperty(post != null ? "postID" : "rideID", id);
			comment.addProperty("userID", userID);
			comment.addProperty("comment", text(request, "comment"));
			comment.addProperty("commentImage", store.saveImage(text(request, "image"), host));
			comment.addProperty("time", Store.now());
			store.insert("comments", "commentID", comment);
			if (post != null) {
				store.notify(text(post, "userID"), userID, "commented on your post", "posts", id);
			} else {
				store.notify(text(ride, "userID"), userID, "commented on your ride", "Ride", id);
			}
			response.addProperty("responseMessage", "Comment posted.");
		});
		endpoints.put("commentsList", (request, response, store, host) -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject comment : store.table("comments")) {
				if (text(request, "ID").equals(text(comment, "postID")) || text(request, "ID").equals(text(comment, "rideID"))) {
					JsonObject user = store.find("users", "userID", text(comment, "userID"));
					JsonObject row = new JsonObject();
					for (String key : new String[] { "commentID", "userID", "comment", "commentImage" }) {
						row.addProperty(key, text(comment, key));
					}
					row.addProperty("commentTime", time(text(comment, "time")));
					row.addProperty("firstName", text(user, "firstName"));
					row.addProperty("lastName", text(user, "lastName"));
					row.addProperty("profileImage", text(user, "profileImage"));
					rows.add(0, row);
				}
			}
			response.add("commentsList", Store.page(rows, request, response));
		});
	}

	/** The post the request names under this key; refused when there is none. */
	private static JsonObject post(Store store, JsonObject request, String key) {
		JsonObject post = store.find("posts", "postID", text(request, key));
		if (post == null) {
			throw new ApiServer.Refusal("400", "Post not found.");
		}
		return post;
	}

	/** Whether the viewer sees this post: one's own always; another's unless hidden by the viewer, "Only me", or "Friends" to a non-friend. */
	private static boolean seenBy(Store store, JsonObject post, String viewerID) {
		String ownerID = text(post, "userID");
		if (ownerID.equals(viewerID)) {
			return true;
		}
		String status = text(post, "postStatus");
		return !Store.has(post.getAsJsonArray("hiddenBy"), viewerID) && !"Only me".equalsIgnoreCase(status)
				&& (!"Friends".equalsIgnoreCase(status) || store.areFriends(viewerID, ownerID));
	}

	/** A post as the app reads it, with its author, its counts and whether the viewer likes it. */
	private static JsonObject answer(Store store, JsonObject post, String viewerID) {
		JsonObject row = new JsonObject();
		for (String key : new String[] { "postID", "userID", "postName", "postPic", "postStatus", "userAction", "postDate" }) {
			row.addProperty(key, text(post, key));
		}
		row.addProperty("postTime", time(text(post, "postTime")));
		JsonObject user = store.find("users", "userID", text(post, "userID"));
		row.addProperty("firstName", text(user, "firstName"));
		row.addProperty("lastName", text(user, "lastName"));
		row.addProperty("profileImage", text(user, "profileImage"));
		JsonArray likedBy = post.getAsJsonArray("likedBy");
		row.addProperty("likes", "" + likedBy.size());
		row.addProperty("islikes", Store.has(likedBy, viewerID) ? "1" : "0");
		row.addProperty("comments", "" + store.where("comments", "postID", text(post, "postID")).size());
		return row;
	}

	/** Epoch seconds as the feed shows a time. */
	private static String time(String epochSeconds) {
		return epochSeconds.isEmpty() ? "" : new SimpleDateFormat("dd MMM yyyy HH:mm").format(new Date(Long.parseLong(epochSeconds) * 1000));
	}
}
