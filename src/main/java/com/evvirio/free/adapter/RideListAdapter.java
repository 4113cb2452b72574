/*
 * Shows a MenuItem list in which section headers and ride rows share one row layout. Each item
 * toggles between the header view and the ride view, and ArrayAdapter supplies the count and items
 * from the same list.
 */
package com.evvirio.free.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.free.R;
import com.evvirio.free.model.MenuItem;

import java.util.ArrayList;

public class RideListAdapter extends ArrayAdapter<MenuItem> {

	private final Context context;
	private final ArrayList<MenuItem> values;

	public RideListAdapter(Context context, ArrayList<MenuItem> objects) {
		// The same list goes to ArrayAdapter, so its getCount and getItem agree with the values
		// indexed in getView.
		super(context, R.layout.rides_list_row_item, objects);
		this.context = context;

		this.values = objects;

	}

	public class ViewHolder {
		TextView title, tvSubHeader;
		LinearLayout llRideItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;

		// Inflation happens only when no recycled row is supplied; otherwise the holder comes from
		// the view tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.rides_list_row_item, parent,
					false);
			holder = new ViewHolder();
			holder.llRideItem = (LinearLayout) rowView
					.findViewById(R.id.ll_ride_detail_item);
			holder.tvSubHeader = (TextView) rowView.findViewById(R.id.tv_subTitle);
			holder.title = (TextView) rowView.findViewById(R.id.tv_title);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// Section items show only the sub header, ride items only the ride row
		if (values.get(position).isSection()) {

			// Both visibilities are set in each branch because a recycled row may last have shown
			// the other kind of item.
			holder.llRideItem.setVisibility(View.GONE);
			holder.tvSubHeader.setVisibility(View.VISIBLE);
			holder.tvSubHeader.setText(values.get(position).getTitle());
		} else {
			holder.llRideItem.setVisibility(View.VISIBLE);
			holder.tvSubHeader.setVisibility(View.GONE);
			holder.title.setText(values.get(position).getTitle());
		}

		return rowView;
	}

}
