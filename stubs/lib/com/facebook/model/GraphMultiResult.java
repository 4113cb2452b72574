// Stand-in for the Facebook SDK 3 GraphMultiResult: a Graph API answer holding a "data" list.
package com.facebook.model;

public interface GraphMultiResult extends GraphObject {
	GraphObjectList<GraphObject> getData();
}
