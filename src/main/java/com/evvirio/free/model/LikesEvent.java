/*
 * Carries a like flag and a list position, both set by the only constructor.
 */
package com.evvirio.free.model;

public class LikesEvent {
	public boolean isLike;
	public int position;
	
	public LikesEvent(boolean like, int position) {
		this.isLike = like;
		this.position = position;
	}

}
