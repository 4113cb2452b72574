/*
 * Response that holds a list of GroupListData entries together with response message and code
 * strings.
 */
package com.evvirio.free.model;

import java.io.Serializable;
import java.util.List;

public class AllGroupList implements Serializable {
	public List<GroupListData> groupsList;
	public String responseMessage;
	public String responseCode;	
}
