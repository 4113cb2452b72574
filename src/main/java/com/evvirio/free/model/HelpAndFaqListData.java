/*
 * A heading string with its list of Questions, each of which has a title, detail and image.
 */
package com.evvirio.free.model;

import java.util.List;

public class HelpAndFaqListData {
	public String quesName;
	public List<Questions> questions;
}
