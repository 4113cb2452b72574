/*
 * Holds one distance as a text value, used by both Legs and Steps.
 */
package com.evvirio.free.location;

import java.io.Serializable;

public class Distance implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String text;

}
