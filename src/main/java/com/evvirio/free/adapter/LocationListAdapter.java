/*
 * Shows a list of location strings and gives even positions a fixed background colour. Rows are
 * inflated only when no recycled view is given, and the text view is cached in a ViewHolder tag.
 * The tag is read back after both branches, and then the string at the position is shown.
 */
package com.evvirio.free.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvirio.free.R;

import java.util.ArrayList;

public class LocationListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final ArrayList<String> values;

	public LocationListAdapter(Context context, ArrayList<String> objects) {
		super(context, R.layout.location_list_row_item, objects);
		this.context = context;
		this.values = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;
		// Even positions set the colour on both fresh and recycled views, so position 4 (4 % 2 ==
		// 0) always gets it. Odd positions such as 3 set no background here.
		if (position % 2 == 0) {
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				rowView = inflater.inflate(R.layout.location_list_row_item,
						parent, false);
				holder = new ViewHolder();
				rowView.setBackgroundColor(Color.parseColor("#F5F5F5"));
				holder.loc = (TextView) rowView.findViewById(R.id.tv_loc);
				rowView.setTag(holder);
			} else {
				rowView.setBackgroundColor(Color.parseColor("#F5F5F5"));
			}
		} else {
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.location_list_row_item,
						parent, false);
				holder = new ViewHolder();
				holder.loc = (TextView) rowView.findViewById(R.id.tv_loc);
				rowView.setTag(holder);
			}
		}
		// Reading the tag here covers fresh and recycled views alike, because every inflation
		// above stores a holder.
		holder = (ViewHolder) rowView.getTag();

		holder.loc.setText(values.get(position));
		return rowView;
	}

	public class ViewHolder {
		TextView loc;
	}
}
