package com.evvirio.free.utils;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * An ArrayAdapter whose filter keeps the objects for which filterObject returns true.
 * The list given to the constructor stays the adapter's full list.
 */
public class FilterableArrayAdapter<E> extends ArrayAdapter<E> {

	private List<E> mOriginalObjects;
	private List<E> mObjects;
	private Filter mFilter;

	public FilterableArrayAdapter(Context context, int resource, int textViewResourceId, List<E> objects) {
		super(context, resource, textViewResourceId, objects);
		mOriginalObjects = objects;
		mObjects = objects;
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public E getItem(int position) {
		return mObjects.get(position);
	}

	public void remove(int position) {
		E object = mObjects.remove(position);
		if (mObjects != mOriginalObjects) {
			mOriginalObjects.remove(object);
		}
		notifyDataSetChanged();
	}

	/**
	 * Whether the object is kept for the filter text; by default when its text contains it.
	 */
	protected boolean filterObject(E obj, String filterString) {
		return obj.toString().toLowerCase().contains(filterString.toLowerCase());
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ObjectFilter();
		}
		return mFilter;
	}

	private class ObjectFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			if (constraint == null || constraint.length() == 0) {
				results.values = mOriginalObjects;
				results.count = mOriginalObjects.size();
			} else {
				List<E> values = new ArrayList<E>();
				for (E object : new ArrayList<E>(mOriginalObjects)) {
					if (filterObject(object, constraint.toString())) {
						values.add(object);
					}
				}
				results.values = values;
				results.count = values.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			mObjects = (List<E>) results.values;
			notifyDataSetChanged();
		}
	}
}
