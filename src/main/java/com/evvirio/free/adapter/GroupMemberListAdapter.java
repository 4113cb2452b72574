/*
 * Shows group members with name, home place and picture, and filters them by first name. values is
 * what the list shows and mStringSearch is the full set. Both start as the same list passed in.
 * Only the filter's publishResults swaps values for a new filtered list, and mStringSearch stays
 * the source for every later search. Rows reuse the friend list layout with its checkbox hidden,
 * and child views are cached in a ViewHolder tag.
 */
package com.evvirio.free.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.free.R;
import com.evvirio.free.model.MemberList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberListAdapter extends BaseAdapter implements Filterable {
	private final Context context;
	/**
	 * Currently displayed members. Each filter result replaces this list, so getCount, getItem and
	 * getView follow the last search.
	 */
	private List<MemberList> values;
	/**
	 * Unfiltered source for every search; never reassigned after construction.
	 */
	private final List<MemberList> mStringSearch;

	public GroupMemberListAdapter(Context context, List<MemberList> members) {
		this.context = context;
		values = members;
		mStringSearch = members;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater
					.inflate(R.layout.friend_list_row_item, parent, false);
			holder = new ViewHolder();

			holder.name = (TextView) rowView.findViewById(R.id.tv_name_row_item);
			holder.place = (TextView) rowView.findViewById(R.id.tv_place_row_item);
			holder.icon = (ImageView) rowView.findViewById(R.id.icon_image);
			// the selection checkbox is not used in the member list
			rowView.findViewById(R.id.cb_selected).setVisibility(View.INVISIBLE);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		holder.name.setText(((values.get(position).firstName != null) ? values
				.get(position).firstName : "")
				+ " "
				+ (values.get(position).lastName != null ? values.get(position).lastName
						: ""));
		holder.place
				.setText((values.get(position).livesIn != null) ? values
						.get(position).livesIn : "");
		// A null or empty picture string skips the loader and shows only the bundled drawable.
		if (values.get(position).picture != null
				&& !values.get(position).picture.equalsIgnoreCase("")) {
			holder.icon.setImageResource(R.drawable.user);
			ImageLoader.getInstance().displayImage(values.get(position).picture,
					holder.icon);
		} else {
			holder.icon.setImageResource(R.drawable.user);
		}
		return rowView;
	}

	public class ViewHolder {
		ImageView icon;
		TextView name;
		TextView place;
		CheckBox chk;
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public MemberList getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return values.indexOf(this.getItem(position));
	}

	@Override
	public Filter getFilter() {
		// Filter runs performFiltering off the UI thread and then publishResults on it. So values
		// is replaced only on the UI thread, just before notifyDataSetChanged.
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The cast holds because performFiltering always stores an ArrayList in
				// results.values.
				values = (ArrayList<MemberList>) results.values;
				Log.e("search", "search");
				notifyDataSetChanged();
			}

			@SuppressLint("DefaultLocale")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<MemberList> arlFilteredArrayNames = new ArrayList<MemberList>();
				// Lower-casing the constraint and each name makes the match case-insensitive. An
				// empty constraint matches every member, because every string contains the empty
				// string.
				constraint = constraint.toString().toLowerCase();
				for (int i = 0; i < mStringSearch.size(); i++) {
					// Only the first name is copied into a temporary MemberList and read back. The
					// entry added to the result is the original object from mStringSearch, so the
					// filtered list shares its items with the source.
					MemberList dataNames = new MemberList();
					dataNames.setFirstName(mStringSearch.get(i).firstName);
					// A null first name becomes empty text, so such members match only an empty
					// constraint. For example, the constraint "AB" becomes "ab" and matches a
					// first name "xaby".
					String searchData = dataNames.getFirstName() != null ? dataNames.getFirstName() : "";

					if (searchData.toLowerCase().contains(
							constraint.toString())) {
						arlFilteredArrayNames.add(mStringSearch.get(i));
					}
				}
				results.values = arlFilteredArrayNames;
				return results;
			}
		};
		return filter;
	}
}
