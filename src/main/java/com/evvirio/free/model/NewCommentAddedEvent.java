/*
 * Event that carries a list position and, through the three-argument constructor, like and comment
 * totals. The one-argument constructor leaves both totals at 0.
 */
package com.evvirio.free.model;

public class NewCommentAddedEvent {

	public int position;
	public int totalLikes;
	public int totalComment;

	public NewCommentAddedEvent(int position) {
		this.position = position;
	}

	public NewCommentAddedEvent(int position, int totalLikes, int totalComment) {
		this.position = position;
		this.totalLikes = totalLikes;
		this.totalComment = totalComment;
	}

}
