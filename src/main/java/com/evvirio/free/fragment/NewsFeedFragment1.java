/*
 * Shows a paged feed of posts in a load-more list and sends like, report, hide, visibility and
 * delete requests for single posts as JSON over HTTP. Taps on rows and dialogs go through
 * IApiCallback, which records the row in itemPosition, builds a request body and passes it to
 * getServiceInfo with a service code. Each reply comes back to onSuccess or onFailure, is told
 * apart by its endpoint string, and edits alUserPost through the adapter. EventBus events from
 * other screens adjust comment and like counts. onCreateView must run before onActivityCreated,
 * because the adapter is built over the list that onCreateView creates, and onActivityCreated then
 * fetches the first page.
 */
package com.evvirio.free.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.free.CommentActivity;
import com.evvirio.free.NavigationScreenActivity;
import com.evvirio.free.OtherUserProfileActivity;
import com.evvirio.free.R;
import com.evvirio.free.WeekendWarriorApplication;
import com.evvirio.free.WriteCommentActivity;
import com.evvirio.free.WritePostActivity;
import com.evvirio.free.adapter.NewsFeedBaseListAdapter;
import com.evvirio.free.delegates.OnResponseHandler;
import com.evvirio.free.model.LikesEvent;
import com.evvirio.free.model.LoadMoreListView;
import com.evvirio.free.model.NewCommentAddedEvent;
import com.evvirio.free.model.UserPost;
import com.evvirio.free.model.UserPostParser;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.webapi.ResponseHandler;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own OnResponseHandler, so the reply to every request, whatever its endpoint,
 * arrives in the same callbacks below.
 */
public class NewsFeedFragment1 extends Fragment implements OnResponseHandler {

	/**
	 * The list with a load-more footer; onLoadMoreComplete is called after a page reply or a
	 * failure so the footer can fire again.
	 */
	private LoadMoreListView listNewsFeed;
	private TextView empty;
	/**
	 * Backing list shared with the adapter and read directly by the profile click handlers; each
	 * page is appended to it and hidden or deleted rows are removed from it.
	 */
	private ArrayList<UserPost> alUserPost;
	private FeedListAdapter adapter;
	private View rootView;
	private TextView tvHeader;
	/**
	 * Turns action codes 0 to 5 from rows and dialogs into requests; it is built in
	 * onActivityCreated, so the adapter must not be created before that.
	 */
	private IApiCallback iApiCallback;
	/**
	 * The row of the most recent action. There is only one slot, so each like, hide or delete
	 * reply is applied to the row that was tapped last.
	 */
	private int itemPosition;
	/**
	 * Always this fragment; it is passed into every ResponseHandler so replies are delivered to
	 * onSuccess and onFailure here.
	 */
	private OnResponseHandler onResponseHandler;

	private UserPostParser userPostParser = null;
	/**
	 * Next page to request, starting at 0. After each feed reply it becomes the server's page plus
	 * one: a reply with pageNumber "0" and maxPageNumber "3" sets it to 1, and a load-more then
	 * fetches page 1.
	 */
	private int pageNumber = 0;
	/**
	 * Last page count reported by the server; load-more only fetches while it is greater than
	 * pageNumber.
	 */
	private int maxpage = 0;

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			default:
				return;
			}
		}
	};

	/**
	 * Fragments need a public no-argument constructor so the framework can create them again;
	 * settings come through the arguments bundle.
	 */
	public NewsFeedFragment1() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_news_feed1, container,
				false);
		listNewsFeed = (LoadMoreListView) rootView
				.findViewById(R.id.list_newsFeed);
		empty = (TextView) rootView.findViewById(R.id.empty);
		// Looked up in the host activity's layout, not in rootView, so it is found only when the
		// activity's own layout contains that view.
		tvHeader = (TextView) getActivity().findViewById(R.id.tv_header);

		// "friend" makes page requests use friendId and the friends endpoint, "Me" uses the stored
		// user ID on the same endpoint, and any other value, including the default empty string,
		// loads the group feed.
		if (getArguments() != null
				&& getArguments().getString("profile") != null) {
			profile = getArguments().getString("profile");
		}
		
		if (getArguments() != null
				&& getArguments().getString("friendId") != null) {
			friendID = getArguments().getString("friendId");
		}
		
		// Asks the parent not to intercept this gesture so the list keeps its scrolling when it
		// sits inside another scrolling view; returning false lets the list still handle the event
		// itself.
		listNewsFeed.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		onResponseHandler = this;
		getIds(rootView);
		// A fresh list and page 0 on every view creation, so a recreated view starts the feed
		// again from the first page.
		alUserPost = new ArrayList<>();
		pageNumber = 0;
		return rootView;
	}

	private void getIds(View root) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Subscribes the onEventMainThread methods below. Any exception from registration is only
		// printed, so the rest of the setup still runs.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// selectApi 0 likes or unlikes using flagVal, 1 reports, 2 hides, 3 and 4 set visibility
		// to "Only me" or "Public", and 5 deletes; these become service codes 1, 2, 3, 4, 4 and 5.
		// Only case 0 reads flagVal, and the dialogs' post ID argument is ignored.
		iApiCallback = new IApiCallback() {

			@Override
			public void onApiCall(int selectApi, int position, String flagVal) {
				itemPosition = position;
				JSONObject jsonObject = null;
				// The post is read by adapter position, so the position must still be valid when
				// the action runs.
				UserPost userPost = adapter.getItem(position);
				switch (selectApi) {
				case 0:
					try {
						jsonObject = new JSONObject();
						jsonObject.put("userID", CommonUtils.getPreferences(
								getActivity(), "userid"));
						jsonObject.put("newsID", userPost.getPostID());
						jsonObject.put("action", flagVal);

						getServiceInfo(1, jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case 1:
					try {
						jsonObject = new JSONObject();
						jsonObject.put("userID", CommonUtils.getPreferences(
								getActivity(), "userid"));
						jsonObject.put("newsID", userPost.getPostID());

						getServiceInfo(2, jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case 2:
					try {
						jsonObject = new JSONObject();
						jsonObject.put("userID", CommonUtils.getPreferences(
								getActivity(), "userid"));
						jsonObject.put("newsID", userPost.getPostID());

						getServiceInfo(3, jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case 3:
					try {
						jsonObject = new JSONObject();
						jsonObject.put("userID", CommonUtils.getPreferences(
								getActivity(), "userid"));
						// The same service code 4 serves both visibility choices; only the setAs
						// value differs from case 4.
						jsonObject.put("setAs", "Only me");
						jsonObject.put("newsID", userPost.getPostID());

						getServiceInfo(4, jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case 4:
					try {
						jsonObject = new JSONObject();
						jsonObject.put("userID", CommonUtils.getPreferences(
								getActivity(), "userid"));
						jsonObject.put("setAs", "Public");
						jsonObject.put("newsID", userPost.getPostID());

						getServiceInfo(4, jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 5:
					try {
						jsonObject = new JSONObject();
						jsonObject.put("userID", CommonUtils.getPreferences(
								getActivity(), "userid"));
						jsonObject.put("newsID", userPost.getPostID());

						getServiceInfo(5, jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
					
				default:
					break;
				}
			}
		};

		// The adapter wraps alUserPost itself, so later appends and removals need only
		// notifyDataSetChanged to show.
		adapter = new FeedListAdapter(getActivity(), alUserPost, iApiCallback);
		listNewsFeed.setAdapter(adapter);
		// First page request. Passing null is fine because service 0 builds its own body.
		getServiceInfo(0, null);

		listNewsFeed.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Before any reply both counters are 0, so no page is fetched. After a reply with
				// pageNumber "1" and maxPageNumber "2", pageNumber is 2 and the footer is closed
				// without a request.
				if (maxpage > pageNumber) {
					getServiceInfo(0, null);
				} else {
					listNewsFeed.onLoadMoreComplete();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void getServiceInfo(int service, JSONObject jObject) {
		// When the device is offline nothing is sent and no callback follows.
		if (CommonUtils.isOnline(getActivity())) {
			AsyncHttpClient client = new AsyncHttpClient();
			// A new client is made per request and set up by the application before headers and
			// body are added.
			WeekendWarriorApplication.applyProxy(client);
			client.addHeader("Content-type", "application/json");
			client.addHeader("Accept", "application/json");
			JSONObject jsonObject = new JSONObject();

			switch (service) {
			case 0:
				try {

					// Picks the feed owner. Only the group feed also sends groupID, and its reply
					// carries posts under a different field (see onSuccess).
					if (profile != null && profile.equalsIgnoreCase("friend")) {
						jsonObject.put("userID", friendID);
					} else if (profile != null
							&& profile.equalsIgnoreCase("Me")) {
						jsonObject.put("userID", CommonUtils.getPreferences(
								getActivity(), "userid"));
					} else {
						jsonObject.put("userID", CommonUtils.getPreferences(
								getActivity(), "userid"));
						jsonObject.put("groupID", CommonUtils.getPreferences(
								getActivity(), "groupid"));
					}

					// The page number is sent as a string; pageSize is fixed at 20 posts per page.
					jsonObject.put("pageNumber", String.valueOf(pageNumber));
					jsonObject.put("pageSize", "20");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 1: // Like
			case 2: // Report News
				// Services 1 to 5 send the body built in IApiCallback unchanged, so jObject must
				// be non-null for them.
				jsonObject = jObject;
				break;
			case 3: // Hide news
				jsonObject = jObject;
				break;

			default: // Set As / Delete news
				jsonObject = jObject;
				break;
			}
			StringEntity entity = null;
			try {
				// The whole body is sent as one string entity, and the post calls below label it
				// application/json.
				entity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			System.out.println("request : " + jsonObject.toString());

			// The same endpoint string is given to ResponseHandler so onSuccess can tell which
			// request a reply belongs to. Every call uses a 60000 ms (60 second) timeout.
			switch (service) {
			case 0:
				client.setTimeout(60000);
				if (profile != null && profile.equalsIgnoreCase("friend")) {
					client.post(getActivity(), "http://203.0.113.10/trunk/api/friendsPosts",
							entity, "application/json", new ResponseHandler(
									getActivity(), "http://203.0.113.10/trunk/api/friendsPosts",
									onResponseHandler));

				} else if (profile != null
						&& profile.equalsIgnoreCase("Me")) {
					client.post(getActivity(), "http://203.0.113.10/trunk/api/friendsPosts",
							entity, "application/json", new ResponseHandler(
									getActivity(), "http://203.0.113.10/trunk/api/friendsPosts",
									onResponseHandler));

				} else {
					client.post(getActivity(), "http://203.0.113.10/trunk/api/groupPostsNew",
							entity, "application/json", new ResponseHandler(
									getActivity(), "http://203.0.113.10/trunk/api/groupPostsNew",
									onResponseHandler));
				}

				break;

			case 1:
				client.setTimeout(60000);
				client.post(getActivity(), "http://203.0.113.10/trunk/api/likeNews", entity,
						"application/json", new ResponseHandler(getActivity(),
								"http://203.0.113.10/trunk/api/likeNews", onResponseHandler));
				break;

			case 2:
				client.setTimeout(60000);
				client.post(getActivity(), "http://203.0.113.10/trunk/api/reportNews", entity,
						"application/json", new ResponseHandler(getActivity(),
								"http://203.0.113.10/trunk/api/reportNews", onResponseHandler));
				break;

			case 3:
				client.setTimeout(60000);
				client.post(getActivity(), "http://203.0.113.10/trunk/api/hideNews", entity,
						"application/json", new ResponseHandler(getActivity(),
								"http://203.0.113.10/trunk/api/hideNews", onResponseHandler));
				break;
			case 4:
				client.setTimeout(60000);
				client.post(getActivity(), "http://203.0.113.10/trunk/api/setAs", entity,
						"application/json", new ResponseHandler(getActivity(),
								"http://203.0.113.10/trunk/api/setAs", onResponseHandler));
				break;
			case 5:
				client.setTimeout(60000);
				client.post(getActivity(), "http://203.0.113.10/trunk/api/deleteNews", entity,
						"application/json", new ResponseHandler(getActivity(),
								"http://203.0.113.10/trunk/api/deleteNews", onResponseHandler));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onSuccess(int statusCode, String apiName, JSONObject response) {
		// Dispatches on the endpoint that was sent. The two feed endpoints are compared without
		// case and the action endpoints exactly.
		if (apiName
				.equalsIgnoreCase("http://203.0.113.10/trunk/api/groupPostsNew")) {
			// A reply is handled in three ways: a null response shows a generic error, a status
			// other than 200 shows the server's responseMessage, and a 200 response is parsed.
			if (!CommonUtils.CheckIfNull(response)) {
				if (statusCode == 200) {
					CommonUtils.printLog(getActivity(), "responseMessage", ""
							+ response.toString());

					// The whole reply is mapped onto UserPostParser with Gson; for this endpoint
					// the posts are in groupPosts.
					userPostParser = new Gson().fromJson(response.toString(),
							UserPostParser.class);

					// Pagination strings must hold integers or parseInt throws. The counter is
					// moved past the page just received so the next load-more asks for the
					// following one.
					if (userPostParser.pagination != null) {
						pageNumber = Integer.parseInt(userPostParser.pagination.pageNumber);
						maxpage = Integer.parseInt(userPostParser.pagination.maxPageNumber);
						pageNumber++;
					}

					if (!CommonUtils.CheckIfNull(userPostParser.groupPosts)) {
						List<UserPost> alTempUserPost = new ArrayList<UserPost>();
						alTempUserPost.addAll(userPostParser.groupPosts);
						// New posts are appended after the ones already shown, so pages build up
						// in the order they arrive.
						alUserPost.addAll(alTempUserPost);

						// The empty view is set only when the list is still empty after the
						// append.
						if (alUserPost.size() <= 0) {
							listNewsFeed.setEmptyView(empty);
						}
						adapter.notifyDataSetChanged();
						listNewsFeed.onLoadMoreComplete();
					} else {
						// When CommonUtils.CheckIfNull reports no posts, the server message is
						// shown and the list is left as it is.
						String message = response
								.optString("responseMessage");
						CommonUtils.showToastNotification(getActivity(),
								message);

					}

				} else {
					String message = response
							.optString("responseMessage");
					CommonUtils.showToastNotification(getActivity(), message);

				}
			} else {
				CommonUtils.showToastNotification(getActivity(),
						"Internal Server Error.");
			}
		} else if (apiName
				.equalsIgnoreCase("http://203.0.113.10/trunk/api/friendsPosts")) {
			if (!CommonUtils.CheckIfNull(response)) {
				if (statusCode == 200) {
					CommonUtils.printLog(getActivity(), "responseMessage", ""
							+ response.toString());

					// Same handling as the group feed, except that the posts are read from
					// userPostFeeds.
					userPostParser = new Gson().fromJson(response.toString(),
							UserPostParser.class);

					if (userPostParser.pagination != null) {
						pageNumber = Integer.parseInt(userPostParser.pagination.pageNumber);
						maxpage = Integer.parseInt(userPostParser.pagination.maxPageNumber);
						pageNumber++;
					}

					if (!CommonUtils.CheckIfNull(userPostParser.userPostFeeds)) {
						List<UserPost> alTempUserPost = new ArrayList<UserPost>();
						alTempUserPost.addAll(userPostParser.userPostFeeds);
						alUserPost.addAll(alTempUserPost);

						if (alUserPost.size() <= 0) {
							listNewsFeed.setEmptyView(empty);
						}
						adapter.notifyDataSetChanged();
						listNewsFeed.onLoadMoreComplete();
					} else {
						String message = response
								.optString("responseMessage");
						CommonUtils.showToastNotification(getActivity(),
								message);

					}

				} else {
					String message = response
							.optString("responseMessage");
					CommonUtils.showToastNotification(getActivity(), message);

				}
			} else {
				CommonUtils.showToastNotification(getActivity(),
						"Internal Server Error.");
			}
		} else if (apiName.equals("http://203.0.113.10/trunk/api/likeNews")) {
			if (!CommonUtils.CheckIfNull(response)) {
				if (statusCode == 200) {
					CommonUtils.printLog(getActivity(), "responseMessage", ""
							+ response.toString());

					// Flips the stored like flag and moves the count one step with it: islikes "0"
					// and likes "4" become "1" and "5", and the reverse gives "0" and "3". The row
					// is taken from itemPosition, so it is the row from the last action.
					adapter.getItem(itemPosition).setIslikes(
							adapter.getItem(itemPosition).getIslikes()
									.equalsIgnoreCase("0") ? "1" : "0");
					if (adapter.getItem(itemPosition).getIslikes()
							.equalsIgnoreCase("0")) {
						int likes = Integer.parseInt(adapter.getItem(
								itemPosition).getLikes()) - 1;
						adapter.getItem(itemPosition).setLikes(
								String.valueOf(likes));
					} else {
						int likes = Integer.parseInt(adapter.getItem(
								itemPosition).getLikes()) + 1;
						adapter.getItem(itemPosition).setLikes(
								String.valueOf(likes));
					}
					adapter.notifyDataSetChanged();

				} else {
					String message = response
							.optString("responseMessage");
					CommonUtils.showToastNotification(getActivity(), message);

				}
			} else {
				CommonUtils.showToastNotification(getActivity(),
						"Internal Server Error.");
			}

		} else if (apiName.equals("http://203.0.113.10/trunk/api/reportNews")) {
			if (!CommonUtils.CheckIfNull(response)) {
				if (statusCode == 200) {
					CommonUtils.printLog(getActivity(), "responseMessage", ""
							+ response.toString());

					// Report changes no post data; the server message is shown and the list is
					// redrawn.
					String respMessage = response
							.optString("responseMessage");
					CommonUtils.showToastNotification(getActivity(), respMessage);
					adapter.notifyDataSetChanged();
				} else {
					String message = response
							.optString("responseMessage");
					CommonUtils.showToastNotification(getActivity(), message);

				}
			} else {
				CommonUtils.showToastNotification(getActivity(),
						"Internal Server Error.");
			}

		} else if (apiName.equals("http://203.0.113.10/trunk/api/hideNews")) {
			if (!CommonUtils.CheckIfNull(response)) {
				if (statusCode == 200) {
					CommonUtils.printLog(getActivity(), "responseMessage", ""
							+ response.toString());

					String respMessage = response
							.optString("responseMessage");
					CommonUtils.showToastNotification(getActivity(), respMessage);
					// Hidden posts leave the list at once; the row comes from itemPosition,
					// recorded when the hide was requested.
					adapter.remove(itemPosition);
					adapter.notifyDataSetChanged();
				} else {
					String message = response
							.optString("responseMessage");
					CommonUtils.showToastNotification(getActivity(), message);

				}
			} else {
				CommonUtils.showToastNotification(getActivity(),
						"Internal Server Error.");
			}

		} else if (apiName.equals("http://203.0.113.10/trunk/api/setAs")) {
			if (!CommonUtils.CheckIfNull(response)) {
				if (statusCode == 200) {
					CommonUtils.printLog(getActivity(), "responseMessage", ""
							+ response.toString());

					// Visibility changes are not stored in the post; only the server message is
					// shown.
					String respMessage = response
							.optString("responseMessage");
					CommonUtils.showToastNotification(getActivity(), respMessage);
					adapter.notifyDataSetChanged();
				} else {
					String message = response
							.optString("responseMessage");
					CommonUtils.showToastNotification(getActivity(), message);

				}
			} else {
				CommonUtils.showToastNotification(getActivity(),
						"Internal Server Error.");
			}

		} else if (apiName.equals("http://203.0.113.10/trunk/api/deleteNews")) {
			if (!CommonUtils.CheckIfNull(response)) {
				if (statusCode == 200) {
					CommonUtils.printLog(getActivity(), "responseMessage", ""
							+ response.toString());

					String respMessage = response
							.optString("responseMessage");
					CommonUtils.showToastNotification(getActivity(), respMessage);

					// Like hide, a confirmed delete removes the row at itemPosition after the
					// server answers with 200.
					adapter.remove(itemPosition);
					adapter.notifyDataSetChanged();
				} else {
					String message = response
							.optString("responseMessage");
					CommonUtils.showToastNotification(getActivity(), message);

				}
			} else {
				CommonUtils.showToastNotification(getActivity(),
						"Internal Server Error.");
			}

		}
	}

	@Override
	public void onFailure(int statusCode, String apiName, String responseMessage) {
		// A plain-text failure always closes the load-more footer and shows a generic error,
		// whatever the endpoint.
		listNewsFeed.onLoadMoreComplete();
		CommonUtils.showToastNotification(getActivity(), "Internal Server Error.");
	}

	@Override
	public void onFailure(int statusCode, String apiName,
			JSONArray errorResponse) {

	}

	@Override
	public void onFailure(int statusCode, String apiName,
			JSONObject errorResponse) {
		// A JSON failure shows the server's responseMessage when there is one; with a null body
		// the generic text is used.
		listNewsFeed.onLoadMoreComplete();
		String message = errorResponse != null ? errorResponse
				.optString("responseMessage") : "Internal Server Error.";
		CommonUtils.showToastNotification(getActivity(), message);
	}

	/**
	 * Inner adapter so its listeners can start activities from the fragment and reach iApiCallback
	 * and alUserPost.
	 */
	class FeedListAdapter extends NewsFeedBaseListAdapter<UserPost> {

		IApiCallback iApcallback;
		Context context;

		public FeedListAdapter(Context context, ArrayList<UserPost> data,
				IApiCallback iApcallback) {
			// Rows use news_feed_row_item; the base class fills them from the list and this class
			// adds click handlers.
			super(context, R.layout.news_feed_row_item, data);
			this.iApcallback = iApcallback;
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The base class builds or reuses the row, and every handler is set again on each
			// bind, so a reused row never keeps handlers from another position.
			View v = super.getView(position, convertView, parent);
			final UserPost userpost = getItem(position);
			LinearLayout llLike = (LinearLayout) v.findViewById(R.id.like_ll);
			LinearLayout llComment = (LinearLayout) v.findViewById(R.id.comment_ll);
			LinearLayout llShare = (LinearLayout) v.findViewById(R.id.share_ll);
			ImageView imgMore = (ImageView) v.findViewById(R.id.img_more);
			TextView tvComment = (TextView) v.findViewById(R.id.tv_comments);
			TextView tvLikes = (TextView) v.findViewById(R.id.tv_likes);
			ImageView imgLike = (ImageView) v.findViewById(R.id.img_like);
			TextView tv_chris_wonder = (TextView) v.findViewById(R.id.tv_chris_wonder);
			TextView tvCompletedARide = (TextView) v
					.findViewById(R.id.tv_completed_a_ride);
			TextView tvExhilaratingRide = (TextView) v
					.findViewById(R.id.tv_exhilarating_ride);
			ImageView imgMap = (ImageView) v.findViewById(R.id.map);
			ImageView imgProfile = (ImageView) v.findViewById(R.id.img_placeholder);
			TextView tvTime = (TextView) v.findViewById(R.id.tv_time);
			// islikes must hold an integer string or parseInt throws. The value is captured at
			// bind time, and because notifyDataSetChanged rebinds the row after a like reply, the
			// next tap sees the new state.
			final int isLike = Integer.parseInt(userpost.getIslikes());

			tvTime.setText(userpost.getPostTime());

			llLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A liked post (1) sends "unflag" and any other value sends "flag", both
					// through action 0.
					if (isLike == 1) {
						iApiCallback.onApiCall(0, position, "unflag");
					} else {
						iApiCallback.onApiCall(0, position, "flag");
					}
				}
			});

			imgMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String userID = CommonUtils
							.getPreferences(context, "userid");
					// Posts by the current user get the own-post menu (type 2) and all other posts
					// the hide/report menu (type 1).
					if (userID.equalsIgnoreCase(userpost.getUserID()))
						showCustomDialog(context, 2, position, userpost);
					else
						showCustomDialog(context, 1, position, userpost);
				}
			});

			llComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent in = new Intent(context,
							WriteCommentActivity.class);
					// The post ID and the row position are passed to the comment screen.
					in.putExtra("postid", userpost.getPostID());
					in.putExtra("Position", position);
					startActivity(in);
					getActivity().overridePendingTransition(
							R.anim.slide_in_up, R.anim.slide_out_up);

				}
			});

			llShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					// Shares the fixed share_text string, not the post's content.
					i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
					context.startActivity(Intent.createChooser(i,
							"Share post to..."));
				}
			});

			tv_chris_wonder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The author is read from alUserPost at the bound position, the same list the
					// adapter shows. The current user goes to their own profile screen and anyone
					// else to OtherUserProfileActivity.
					if (alUserPost.get(position).getUserID()
							.equalsIgnoreCase(CommonUtils.getPreferences(context, "userid"))) {
						Intent intent = new Intent(context,
								NavigationScreenActivity.class);
						intent.putExtra("Open", "MY PROFILE");
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),
								OtherUserProfileActivity.class);
						intent.putExtra("userID",
								alUserPost.get(position).getUserID());
						startActivity(intent);
					}
				}
			});

			imgProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same routing as the name click, for the avatar.
					if (alUserPost.get(position).getUserID()
							.equalsIgnoreCase(CommonUtils.getPreferences(context, "userid"))) {
						Intent intent = new Intent(context,
								NavigationScreenActivity.class);
						intent.putExtra("Open", "MY PROFILE");
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),
								OtherUserProfileActivity.class);
						intent.putExtra("userID",
								alUserPost.get(position).getUserID());
						startActivity(intent);
					}

				}
			});

			tvComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(context, CommentActivity.class);
					// The "open" extra differs between the comment count ("comment") and the like
					// count ("like"); the like flag, position and post ID are passed in both.
					in.putExtra("open", "comment");
					in.putExtra("isLike", userpost.getIslikes());
					in.putExtra("Position", position);
					in.putExtra("PostID", userpost.getPostID());
					startActivity(in);
					((Activity) context).overridePendingTransition(
							R.anim.slide_in_up, R.anim.slide_out_up);
				}
			});

			tvLikes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent in = new Intent(context, CommentActivity.class);
					in.putExtra("PostID", userpost.getPostID());
					in.putExtra("open", "like");
					in.putExtra("isLike", userpost.getIslikes());
					in.putExtra("Position", position);
					startActivity(in);
					((Activity) context).overridePendingTransition(
							R.anim.slide_in_up, R.anim.slide_out_up);

				}
			});

			return v;
		}
	}

	/**
	 * Single entry point for row and dialog actions. selectApi is an action code, not a service
	 * code; the mapping is in onActivityCreated.
	 */
	public interface IApiCallback {
		void onApiCall(int selectApi, int position, String flagVal);
	}

	// Called by EventBus on the main thread when a comment was added to a post
	public void onEventMainThread(NewCommentAddedEvent event) {

		// Positions below zero are ignored. The count string must be an integer: "2" becomes "3".
		if (alUserPost != null && adapter != null && event.position >= 0) {
			Log.e("", "event.position " + event.position);
			int comments = Integer.parseInt(adapter.getItem(event.position)
					.getComments()) + 1;
			adapter.getItem(event.position).setComments(
					String.valueOf(comments));
			adapter.notifyDataSetChanged();
		}
	}

	// Called by EventBus on the main thread when a post was liked or unliked
	public void onEventMainThread(LikesEvent event) {

		// Unlike the comment handler, the position is not range-checked here. The flag comes from
		// the event, then the count moves one step to match, so "1" with 7 likes becomes "0" with
		// 6.
		if (alUserPost != null && adapter != null) {
			Log.e("", "event.position " + event.position);
			Log.e("", "event.isLike" + event.isLike);
			adapter.getItem(event.position).setIslikes(
					event.isLike ? "1" : "0");

			if (adapter.getItem(event.position).getIslikes()
					.equalsIgnoreCase("0")) {
				int likes = Integer.parseInt(adapter.getItem(event.position)
						.getLikes()) - 1;
				adapter.getItem(event.position).setLikes(String.valueOf(likes));
			} else {
				int likes = Integer.parseInt(adapter.getItem(event.position)
						.getLikes()) + 1;
				adapter.getItem(event.position).setLikes(String.valueOf(likes));
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Ends the registration made in onActivityCreated so events are no longer delivered
			// here; any failure is only printed.
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	/**
	 * Defaults for when the arguments bundle lacks these keys; an empty profile selects the group
	 * feed.
	 */
	private String profile = "";
	private String friendID= "";

	/**
	 * dialogType 1 is the hide/report menu, 2 the own-post menu, 3 the delete confirmation and 4
	 * the "Only me" confirmation. Every dialog shares one click listener that dispatches on the
	 * view ID.
	 */
	private void showCustomDialog(Context context, int dialogType,
			final int position, final UserPost userpost) {

		final LayoutInflater inflater = LayoutInflater.from(context);
		// A translucent, title-less theme; the window is then made full width, centered and dimmed
		// to 0.75 behind.
		final Dialog mDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.getWindow().getAttributes().dimAmount = 0.75f;
		mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Window features must be requested before setContentView, which each branch below calls
		// later.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow();

		// & Sets on Dialog Clicks
		final View.OnClickListener dialoglistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each choice closes its dialog first. Hide sends action 2, report action 1 and
				// public action 4 at once. Delete and "Only me" first open a confirmation dialog
				// whose OK sends action 5 or 3.
				switch (v.getId()) {

				case R.id.tv_hidePost:
					mDialog.dismiss();
					iApiCallback.onApiCall(2, position, userpost.getPostID());
					break;

				case R.id.tv_reportPost:
					mDialog.dismiss();
					iApiCallback.onApiCall(1, position, userpost.getPostID());
					break;

				case R.id.tv_editPost:
					mDialog.dismiss();
					// The post is passed to the editor as a Gson JSON string, so WritePostActivity
					// must read it back into the same model.
					String userPostEdit = new Gson().toJson(userpost);
					System.out.println("user post edit : "+userPostEdit);
					Intent intent = new Intent(context, WritePostActivity.class);
					intent.putExtra("from", "Edit post");
					intent.putExtra("userPostEdit", userPostEdit);
					startActivity(intent);
					break;

				case R.id.tv_deletePost:
					mDialog.dismiss();
					showCustomDialog( (Activity) context, 3, position, userpost);
					break;

				case R.id.tv_setPublic:
					mDialog.dismiss();
					iApiCallback.onApiCall(4, position, userpost.getPostID());
					break;

				case R.id.tv_setOnlyMe:
					mDialog.dismiss();
					showCustomDialog(context, 4, position, userpost);
					break;

				case R.id.tv_ok:

					mDialog.dismiss();
					iApiCallback.onApiCall(5, position, userpost.getPostID());
					break;

				case R.id.tv_only_me_ok:

					mDialog.dismiss();
					iApiCallback.onApiCall(3, position, userpost.getPostID());
					break;

				default:
					mDialog.dismiss();
					break;
				}
			}
		};

		// Each branch sets the content, shows the dialog, then looks up its buttons on the dialog;
		// only the buttons wired here can send a request.
		if (dialogType == 1) {
			// * Other user's post: hide or report
			// ** Gets the Layout from XML File
			View dialoglayout = inflater.inflate(
					R.layout.other_user_post_dialog, null);
			
			mDialog.setContentView(dialoglayout);

			// ** Shows Dialog
			mDialog.show();

			// ** Gets the Buttons on Layout
			final TextView tvHidePost = (TextView) mDialog
					.findViewById(R.id.tv_hidePost);
			final TextView tvReportPost = (TextView) mDialog
					.findViewById(R.id.tv_reportPost);

			tvHidePost.setOnClickListener(dialoglistener);
			tvReportPost.setOnClickListener(dialoglistener);

		} else if (dialogType == 2) {
			// * Own post: delete, edit or change visibility
			// ** Gets the Layout from XML File
			View dialoglayout = inflater.inflate(R.layout.user_post_dialog,
					null);
			mDialog.setContentView(dialoglayout);

			// ** Shows Dialog
			mDialog.show();

			// ** Gets the Buttons on Layout
			final TextView tvDeletePost = (TextView) mDialog
					.findViewById(R.id.tv_deletePost);
			final TextView tvEditPost = (TextView) mDialog
					.findViewById(R.id.tv_editPost);
			final TextView tvSetPublic = (TextView) mDialog
					.findViewById(R.id.tv_setPublic);
			final TextView tvSetOnlyMe = (TextView) mDialog
					.findViewById(R.id.tv_setOnlyMe);

			tvDeletePost.setOnClickListener(dialoglistener);
			tvEditPost.setOnClickListener(dialoglistener);
			tvSetOnlyMe.setOnClickListener(dialoglistener);
			tvSetPublic.setOnClickListener(dialoglistener);

		} else if (dialogType == 3) {
			// * Delete confirmation
			// ** Gets the Layout from XML File
			View dialoglayout = inflater.inflate(R.layout.delete_post_dialog,
					null);
			mDialog.setContentView(dialoglayout);

			// ** Shows Dialog
			mDialog.show();

			// ** Gets the Buttons on Layout
			final TextView tvCancel = (TextView) mDialog
					.findViewById(R.id.tv_cancel);
			final TextView tvOk = (TextView) mDialog.findViewById(R.id.tv_ok);

			// -- Sets the Click Listener on Buttons -----

			tvOk.setOnClickListener(dialoglistener);
			// Cancel falls to the listener's default case, which only closes the dialog.
			tvCancel.setOnClickListener(dialoglistener);
		} else if (dialogType == 4) {
			// * "Only me" confirmation
			// ** Gets the Layout from XML File
			View dialoglayout = inflater
					.inflate(R.layout.only_me_dialog, null);
			mDialog.setContentView(dialoglayout);

			// ** Shows Dialog
			mDialog.show();

			// ** Gets the Buttons on Layout
			final TextView tvOk = (TextView) mDialog
					.findViewById(R.id.tv_only_me_ok);

			// -- Sets the Click Listener on Buttons -----

			tvOk.setOnClickListener(dialoglistener);
		}
	}

}
