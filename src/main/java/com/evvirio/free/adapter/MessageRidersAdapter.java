/*
 * Feeds a list view with chat messages. Each row is laid out as incoming or outgoing by comparing
 * the message's userID with the signed-in user id, which is read from preferences when the adapter
 * is built. getView fills in the text, a relative time from TimeAgo and, when the message has an
 * image URL, an image loaded through the shared ImageLoader. onRefesh swaps in a new list and
 * redraws.
 */
package com.evvirio.free.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.free.R;
import com.evvirio.free.model.MessageList;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.utils.TimeAgo;
import com.evvirio.free.utils.UtilityList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MessageRidersAdapter extends BaseAdapter {

	private int userId;
	private Context context;
	private List<MessageList> chatMessages;

	public MessageRidersAdapter(Context context, List<MessageList> chatMessages) {
		this.context = context;
		this.chatMessages = chatMessages;
		// The stored "userid" preference must parse as a decimal integer, otherwise parseInt
		// throws and the adapter is not built.
		userId = Integer.parseInt(CommonUtils.getPreferences(context, "userid"));
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows.
		return chatMessages != null ? chatMessages.size() : 0;
	}

	@Override
	public MessageList getItem(int position) {
		return chatMessages != null ? chatMessages.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MessageList chatMessage = getItem(position);
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call. A message whose userID differs from the current
		// user gets the incoming layout, and one from the current user gets the outgoing layout.
		View view = vi.inflate(chatMessage.userID != userId ? R.layout.incoming_chat
				: R.layout.outgoing_chat, null);
		
		ViewHolder holder = createViewHolder(view);
		view.setTag(holder);
		ViewHolder tagHolder = (ViewHolder) view.getTag();

		// Only a URL with non-whitespace characters starts a load. A null or blank one hides the
		// image view with GONE, so it takes no space in the row.
		if (chatMessage.image != null && chatMessage.image.trim().length() > 0) {
			ImageLoader.getInstance().displayImage(
					chatMessage.image, tagHolder.ivChatImage,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							// The downloaded bitmap goes through getResizedBitmap at 200 by 200
							// before it is set on the view.
							Bitmap bitmap = UtilityList.getResizedBitmap(
									loadedImage, 200, 200);
							((ImageView) view)
									.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
			tagHolder.ivChatImage.setVisibility(View.VISIBLE);
		} else {
			tagHolder.ivChatImage.setVisibility(View.GONE);
		}
		tagHolder.txtMessage.setText(chatMessage.message);
		tagHolder.tvDate.setText(TimeAgo.toDuration(chatMessage.timestamp));
		
		return view;
	}

	private ViewHolder createViewHolder(View v) {
		ViewHolder holder = new ViewHolder();
		holder.txtMessage = (TextView) v.findViewById(R.id.tv_message);
		holder.tvDate = (TextView) v.findViewById(R.id.tv_time);
		holder.ivChatImage = (ImageView) v.findViewById(R.id.iv_image);
		return holder;
	}

	private static class ViewHolder {
		public TextView txtMessage;
		public ImageView ivChatImage;
		public TextView tvDate;
	}

	/**
	 * Replaces the backing list and calls notifyDataSetChanged, so getCount and getView read the
	 * new data.
	 */
	public void onRefesh(List<MessageList> messageListData) {
		this.chatMessages = messageListData;
		notifyDataSetChanged();
	}
}
