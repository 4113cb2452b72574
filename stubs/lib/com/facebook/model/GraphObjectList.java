// Stand-in for the Facebook SDK 3 GraphObjectList: a list of Graph API objects.
package com.facebook.model;

import java.util.List;

/**
 * Lacks the SDK's getInnerJSONArray.
 */
public interface GraphObjectList<T> extends List<T> {
	<U extends GraphObject> GraphObjectList<U> castToListOf(Class<U> graphObjectClass);
}
