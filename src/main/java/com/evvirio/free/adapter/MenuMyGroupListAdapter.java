/*
 * Shows a user's groups as rows with a name, an image and a member count, and narrows them by name
 * through the Filter that getFilter returns. The constructor stores the given list twice. values
 * is what getView, getCount and getItem read, while mStringSearch stays the full source that every
 * search scans. performFiltering builds a new list of matching copies, and publishResults swaps
 * that list into values before redrawing, so after a search the adapter no longer reads the
 * caller's list. Images come from the shared ImageLoader, and a default drawable is shown until a
 * bitmap arrives.
 */
package com.evvirio.free.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.free.R;
import com.evvirio.free.model.GroupListItem;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.utils.UtilityList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MenuMyGroupListAdapter extends ArrayAdapter<GroupListItem> implements
        Filterable {
    /**
     * Unfiltered source for searches; it is never reassigned, so every query runs over the full
     * list rather than over the last result.
     */
    private final List<GroupListItem> mStringSearch;
    private final Context context;
    /**
     * Rows currently shown; this starts as the caller's list and is replaced by each published
     * filter result.
     */
    private List<GroupListItem> values;


    /**
     * The base class gets the same mygroups list, but the overrides below read values instead, so
     * after a filter the base ArrayAdapter's own storage no longer matches what is shown.
     */
    public MenuMyGroupListAdapter(Context context, List<GroupListItem> mygroups) {
        super(context, R.layout.my_group_list_item, mygroups);
        this.context = context;
        this.values = mygroups;
        mStringSearch = mygroups;
    }

    /**
     * Caches a row's three child views so that a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        TextView name;
        TextView tvCount;
        ImageView icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows drawn by this getView use menu_item, not the layout passed to the super
            // constructor.
            rowView = inflater.inflate(R.layout.menu_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) rowView.findViewById(R.id.tv_grp_title);
            holder.icon = (ImageView) rowView.findViewById(R.id.img_grpIcon);
            holder.tvCount = (TextView) rowView.findViewById(R.id.tv_count);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // A null name becomes an empty string, so a recycled row never keeps the previous group's
        // title.
        holder.name
                .setText(values.get(position).getGroupName() != null ? values
                        .get(position).getGroupName() : "");

        // The URL is loaded only when both checks pass; in either else branch the row shows the
        // default user drawable.
        if (!CommonUtils.CheckIfNull(values.get(position).getGroupImage())) {
            if (!CommonUtils.isTextBlank(values.get(position)
                    .getGroupImage())) {
                // The default image is set first so that a recycled row does not show the old
                // group's picture while the new one loads.
                holder.icon.setImageResource(R.drawable.user);
                ImageLoader.getInstance().displayImage(
                        values.get(position).getGroupImage(), holder.icon,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                // The loaded bitmap is scaled to 60 by 60, put through
                                // UtilityList.transform, and the result replaces the default image
                                // in the view the loader hands back.
                                loadedImage = UtilityList.getResizedBitmap(loadedImage, 60, 60);
                                Bitmap bitmap = UtilityList.transform(loadedImage);
                                ((ImageView) view).setImageBitmap(bitmap);
                            }
                        });
            } else {
                holder.icon.setImageResource(R.drawable.user);
            }
        } else {
            holder.icon.setImageResource(R.drawable.user);
        }
        // Concatenating with an empty string turns whatever getGroupMembers returns into text;
        // null gives an empty count.
        holder.tvCount.setText(""
                + (values.get(position).getGroupMembers() != null ? values
                .get(position).getGroupMembers() : ""));

        return rowView;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public GroupListItem getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the index of the first element equal to this item, which is the position itself
        // unless an equal item appears earlier in values.
        return values.indexOf(getItem(position));
    }

    @Override
    public Filter getFilter() {

        // A new Filter is built on each call; it keeps no state of its own and reads mStringSearch
        // on every run.
        Filter filter = new Filter() {
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // The cast matches performFiltering, which always stores an ArrayList; values is
                // swapped before notifyDataSetChanged so the redraw reads the new rows.
                values = (ArrayList<GroupListItem>) results.values;
                Log.e("search", "search");
                notifyDataSetChanged();
            }

            @SuppressLint("DefaultLocale")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<GroupListItem> arlFilteredArrayNames = new ArrayList<GroupListItem>();

                String FilteredArrayNames = "";
                // The query is lowercased once and each name is lowercased too, so case is
                // ignored; the constraint must not be null. Example: "Run" becomes "run", which
                // matches a group named "Morning Runners".
                constraint = constraint.toString().toLowerCase();
                for (int i = 0; i < mStringSearch.size(); i++) {
                    // Each source item is copied field by field into a new GroupListItem, so the
                    // results hold copies rather than the objects in mStringSearch.
                    GroupListItem dataNames = new GroupListItem();
                    dataNames.setGroupID(mStringSearch.get(i).getGroupID());
                    dataNames.setGroupName(mStringSearch.get(i).getGroupName());
                    dataNames.setGroupImage(mStringSearch.get(i).getGroupImage());
                    dataNames.setGroupMembers(mStringSearch.get(i).getGroupMembers());
                    FilteredArrayNames = dataNames.getGroupName();
                    // Items with a null name are skipped; an empty query keeps every named group,
                    // because any string contains the empty string.
                    if (FilteredArrayNames != null && FilteredArrayNames.toLowerCase().contains(
                            constraint.toString())) {
                        arlFilteredArrayNames.add(dataNames);
                    }
                }

                results.values = arlFilteredArrayNames;
                return results;
            }
        };
        return filter;
    }
}
