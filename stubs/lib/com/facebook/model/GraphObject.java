// Stand-in for the Facebook SDK 3 GraphObject: a Graph API answer read as a map.
package com.facebook.model;

import java.util.Map;

public interface GraphObject {
	/**
	 * Only asMap; the SDK interface also has getProperty, setProperty and cast.
	 */
	Map<String, Object> asMap();
}
