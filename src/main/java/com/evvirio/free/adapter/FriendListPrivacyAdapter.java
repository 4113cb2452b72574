/*
 * Shows a checkable list of FriendListItem rows on the privacy screen, each with a name, a place
 * and an optional drawable icon. Tapping the row or its checkbox flips a per-position flag in
 * check. checked() then reports how many flags are set to the hosting FriendsPrivacyActivity, and
 * notifyDataSetChanged() rebinds the rows so each checkbox matches its flag. The context must be a
 * FriendsPrivacyActivity, because checked() casts it.
 */
package com.evvirio.free.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.free.FriendsPrivacyActivity;
import com.evvirio.free.R;
import com.evvirio.free.model.FriendListItem;

import java.util.ArrayList;

public class FriendListPrivacyAdapter extends ArrayAdapter<FriendListItem> {

    private final Context context;
    private final ArrayList<FriendListItem> values;
    /**
     * Selection flags indexed by list position, sized from values in the constructor and never
     * resized.
     */
    boolean[] check;

    /*
     * Constructor initialization
     */
    public FriendListPrivacyAdapter(Context context, ArrayList<FriendListItem> values) {
        // The same list is handed to ArrayAdapter, which then supplies getCount and getItem, while
        // getView below reads values directly.
        super(context, R.layout.friend_list_row_item, values);
        this.context = context;
        this.values = values;
        check = new boolean[values.size()];
        for (int i = 0; i < check.length; i++) {
            check[i] = false;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A local here, so each bind works on the holder of its own row.
        ViewHolder holder; // view lookup cache stored in tag
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.friend_list_row_item, parent, false);
            holder = new ViewHolder();
            // get the references of view
            holder.name = (TextView) rowView.findViewById(R.id.tv_name_row_item);
            holder.place = (TextView) rowView.findViewById(R.id.tv_place_row_item);
            holder.icon = (ImageView) rowView.findViewById(R.id.icon_image);
            holder.chk = (CheckBox) rowView.findViewById(R.id.cb_selected);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // A null first or last name prints as empty, leaving the single space between the parts.
        holder.name.setText(new StringBuilder().append(values.get(position).getFirstName() != null ? values.get(position).getFirstName() : "")
                .append(" ").append(values.get(position).getLastName() != null ? values.get(position).getLastName() : "").toString());
        holder.place.setText(values.get(position).getLivesIn());
        // A zero resource id is treated as no icon and skips setImageResource.
        if (values.get(position).getImgResource() != 0) {
            holder.icon.setImageResource(values.get(position).getImgResource());
        }
        //handle the check mark
        if (check[position]) {
            Log.d("", "" + position);
            holder.chk.setChecked(true);
        } else {
            holder.chk.setChecked(false);
        }
        // Checkbox and row clicks both toggle the same flag, recount and rebind, so the tick on
        // screen always follows check[position].
        holder.chk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check[position]) {
                    check[position] = false;
                    checked();
                    notifyDataSetChanged();
                } else {
                    check[position] = true;
                    checked();
                    notifyDataSetChanged();
                }
            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // set to true or false
                if (check[position]) {
                    check[position] = false;
                    checked();
                    notifyDataSetChanged();
                } else {
                    check[position] = true;
                    checked();
                    notifyDataSetChanged();
                }
            }
        });
        return rowView;
    }


    /*
     * checkbox handling
     */
    public void checked() {
        // Counts set flags; for example {true, true, false} gives 2, and the total goes to the
        // activity's setCount.
        int count = 0;
        for (int i = 0; i < check.length; i++) {
            if (check[i]) {
                count++;
            }
        }
        ((FriendsPrivacyActivity) context).setCount(count);
    }

    /**
     * Cached child views of one row, stored as that row view's tag.
     */
    public class ViewHolder {
        TextView name;
        TextView place;
        ImageView icon;
        CheckBox chk;
    }

}
