package com.evvirio.free.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items on several levels; an item shows only while all the items above it are expanded.
 * After toggle(position), getFilter().filter() updates the shown rows.
 */
public class NLevelAdapter extends BaseAdapter {

	private List<NLevelItem> list;
	private List<NLevelItem> shown;
	private NLevelFilter filter = new NLevelFilter();

	public NLevelAdapter(List<NLevelItem> list) {
		this.list = list;
		filter.filter();
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public NLevelItem getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return shown.get(position).getView();
	}

	public void toggle(int position) {
		shown.get(position).toggle();
	}

	public NLevelFilter getFilter() {
		return filter;
	}

	public class NLevelFilter {

		public void filter() {
			List<NLevelItem> visible = new ArrayList<NLevelItem>();
			for (NLevelItem item : list) {
				if (isVisible(item)) {
					visible.add(item);
				}
			}
			shown = visible;
			notifyDataSetChanged();
		}

		private boolean isVisible(NLevelItem item) {
			for (NLevelItem p = item.getParent(); p != null; p = p.getParent()) {
				if (!p.isExpanded()) {
					return false;
				}
			}
			return true;
		}
	}
}
