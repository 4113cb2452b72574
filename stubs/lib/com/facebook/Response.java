// Stand-in for the Facebook SDK 3 Response: "me" is a user with empty fields, "me/friends" an empty list.
package com.facebook;

import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Response {

	private final GraphObject graphObject;

	Response(String graphPath) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (graphPath.equals("me")) {
			map.put("id", "");
			map.put("name", "");
			map.put("first_name", "");
			map.put("last_name", "");
		} else if (graphPath.endsWith("/friends")) {
			// Any other path gets an empty map, so getData is null.
			map.put("data", new ObjectList<GraphObject>());
		}
		graphObject = new MapObject(map);
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass) {
		// Class.cast throws for any interface MapObject lacks, while the SDK wraps the object as
		// whatever GraphObject interface is asked for.
		return graphObjectClass.cast(graphObject);
	}

	private static class MapObject implements GraphUser, GraphMultiResult {

		private final Map<String, Object> map;

		MapObject(Map<String, Object> map) {
			this.map = map;
		}

		@Override
		public Map<String, Object> asMap() {
			return map;
		}

		@Override
		public String getId() {
			return (String) map.get("id");
		}

		@Override
		public String getName() {
			return (String) map.get("name");
		}

		@SuppressWarnings("unchecked")
		@Override
		public GraphObjectList<GraphObject> getData() {
			return (GraphObjectList<GraphObject>) map.get("data");
		}

		@Override
		public String toString() {
			return map.toString();
		}
	}

	private static class ObjectList<T> extends ArrayList<T> implements GraphObjectList<T> {

		private static final long serialVersionUID = 1L;

		@Override
		public <U extends GraphObject> GraphObjectList<U> castToListOf(Class<U> graphObjectClass) {
			ObjectList<U> list = new ObjectList<U>();
			for (T item : this) {
				list.add(graphObjectClass.cast(item));
			}
			return list;
		}
	}
}
