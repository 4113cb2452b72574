/*
 * Binds a list of GroupPostDetail posts to the rows of a group activity feed. getView inflates a
 * row only when no recycled view is given. It caches the row's child views in a ViewHolder stored
 * as the view tag, then fills each field from the item at the position, putting a fallback in
 * place of null text. Profile pictures are fetched through the shared ImageLoader instance, and
 * rows without a picture show the bundled user drawable. The constructor keeps the list reference
 * it is given, so later changes to that list appear after notifyDataSetChanged.
 */
package com.evvirio.free.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.free.R;
import com.evvirio.free.model.GroupPostDetail;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupActivityAdapter extends BaseAdapter {
	private final Context context;
	private final List<GroupPostDetail> values;

	public GroupActivityAdapter(Context context, List<GroupPostDetail> rowItem) {
		values = rowItem;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_item_for_group_activities, parent,
					false);
			holder = new ViewHolder();
			holder.img_placeholder = (ImageView) rowView
					.findViewById(R.id.img_placeholder);
			holder.tvName = (TextView) rowView.findViewById(R.id.tv_chris_wonder); // user name
			holder.tv_completed_a_ride = (TextView) rowView
					.findViewById(R.id.tv_completed_a_ride); // ride completion statement
			holder.tv_exhilarating_ride = (TextView) rowView
					.findViewById(R.id.tv_exhilarating_ride); // ride description
			holder.tv_like = (TextView) rowView.findViewById(R.id.tv_like);// like count
			holder.tv_comment = (TextView) rowView
					.findViewById(R.id.tv_comment);// comment count
			holder.tv_time = (TextView) rowView
					.findViewById(R.id.tv_time);// post time
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Joins first and last name with one space, and each null part becomes empty text. So
		// firstName "ab" with a null lastName shows "ab ", and both null shows a single space.
		holder.tvName.setText(((values.get(position).firstName != null) ? values
				.get(position).firstName : "")
				+ " "
				+ (values.get(position).lastName != null ? values.get(position).lastName
						: ""));
		// A null comment count falls back to the literal label "Comments", while the other fields
		// fall back to empty text.
		holder.tv_comment.setText((values.get(position).comments != null) ? values
				.get(position).comments : "Comments");
		holder.tv_completed_a_ride
				.setText((values.get(position).postName != null) ? values
						.get(position).postName : "");
		holder.tv_time.setText((values.get(position).postTime != null) ? values
				.get(position).postTime : "");
		holder.tv_like.setText((values.get(position).likes != null) ? values
				.get(position).likes : "");
		// The placeholder is set before the asynchronous load, so a recycled row does not keep the
		// previous item's picture while the new one is fetched.
		if (values.get(position).profileImage != null
				&& !values.get(position).profileImage.equalsIgnoreCase("")) {
				holder.img_placeholder
						.setImageResource(R.drawable.user);
			ImageLoader.getInstance().displayImage(values.get(position).profileImage,
					holder.img_placeholder);
		} else {
			holder.img_placeholder.setImageResource(R.drawable.user);
		}

		return rowView;
	}

	/**
	 * Holds the row's child views, found once at inflation, so rebinding a recycled row needs no
	 * findViewById calls.
	 */
	public class ViewHolder {
		ImageView img_placeholder;
		TextView tvName;
		TextView tv_completed_a_ride;
		TextView tv_exhilarating_ride;
		TextView tv_like;
		TextView tv_comment;
		TextView tv_time;
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Object getItem(int position) {
		return values.get(position);
	}

	/**
	 * Returns the first index holding an item equal to the one at position. This equals position
	 * unless an equal item appears earlier in the list.
	 */
	@Override
	public long getItemId(int position) {
		return values.indexOf(this.getItem(position));
	}
}
