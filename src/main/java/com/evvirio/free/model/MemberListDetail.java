/*
 * Response that holds a member list with response code and message strings.
 */
package com.evvirio.free.model;

import java.util.List;

public class MemberListDetail {
	public List<MemberList> membersList;
	public String responseCode;
	public String responseMessage;
}
