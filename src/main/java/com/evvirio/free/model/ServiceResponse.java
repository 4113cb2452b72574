package com.evvirio.free.model;

import java.util.List;

/**
 * Shared response shape with status, code and message strings, lists of tutorials, riders, likes,
 * comments, notifications, FAQ and groups, text for about and terms, Pagination, userID and
 * rideActive. Any field that is not assigned stays null, so a reader must null-check the part it
 * uses.
 */
public class ServiceResponse {

	public String status;
	public String responseCode;
	public String responseMessage;
	public List<TutorialListData> tutorialList;
	public List<RiderListData> activeRidersList;
	public List<LikesListData> likesList;
	public List<CommentsListData> commentsList;
	public List<NotificationModel> notificationsList;
	public String aboutUs;
	public String termsAndCondition;
	public List<HelpAndFaqListData> helpAndFaqList;
	public List<AllGroupListData> groupsList;
	public Pagination pagination;
	public String userID;
	public String rideActive;

}
