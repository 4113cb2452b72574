/*
 * Response that holds a group list, message and code strings, and Pagination details.
 */
package com.evvirio.free.model;

import java.io.Serializable;
import java.util.List;

public class MyGroupsParser implements Serializable {

	public List<GroupListItem> groupsList;
	public String responseMessage;
	public String responseCode;
	public Pagination pagination;

}
