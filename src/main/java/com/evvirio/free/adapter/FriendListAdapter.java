/*
 * Backs a checkable list of friends in which each row shows a name, a place and a profile picture,
 * and tapping the row or its checkbox flips a per-position flag in check. After every flip,
 * checked() counts the flags that are set and reports the total to the hosting AddFriendsActivity,
 * then notifyDataSetChanged() rebinds the rows so each checkbox matches its flag. The getSelected
 * methods walk the same flags later to build lists of first names or ids for the chosen positions.
 * The context passed in must be an AddFriendsActivity, because checked() casts it.
 */
package com.evvirio.free.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.free.AddFriendsActivity;
import com.evvirio.free.R;
import com.evvirio.free.model.FriendsList;
import com.evvirio.free.utils.UtilityList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends BaseAdapter implements Serializable {

    private final Context context;
    private final List<FriendsList> values;
    /**
     * holder and rowItem are fields, not locals, so they hold whatever getView bound most
     * recently, and click listeners read rowItem when they fire rather than when their row was
     * bound.
     */
    ViewHolder holder;
    FriendsList rowItem;
    /**
     * One selection flag per item, indexed by list position; it is sized from values once in the
     * constructor and never resized.
     */
    boolean[] check;
    private List<String> selectedFriends;

    /*
     * Constructor initialization
     */
    public FriendListAdapter(Context context, List<FriendsList> values, List<String> selectedFriends) {
        this.context = context;
        this.values = values;
        this.selectedFriends = selectedFriends;
        // Java already fills a new boolean array with false, so the loop below only restates the
        // all-unselected start.
        check = new boolean[values.size()];
        for (int i = 0; i < check.length; i++) {
            check[i] = false;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        selectedFriends = new ArrayList<String>();
        // Child views are looked up only for a newly inflated row; a recycled row reuses the
        // ViewHolder stored in its tag.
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
        // get the item for this row
        rowItem = (FriendsList) getItem(position);

        //get the image from URL and update in background thread
        if (rowItem.profileImage != null && !rowItem.profileImage.equalsIgnoreCase("")) {
            holder.icon.setImageResource(R.drawable.user);
            ImageLoader.getInstance().displayImage(rowItem.profileImage, holder.icon, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The loaded bitmap goes through UtilityList.transform and is set on the view
                    // the loader hands back.
                    Bitmap resizeBitmap = UtilityList.transform(loadedImage);
                    ((ImageView) view).setImageBitmap(resizeBitmap);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        // Null name parts become empty strings, so a friend with only a first name shows as "Ann "
        // with a trailing space.
        holder.name.setText(new StringBuilder().append(rowItem.firstName != null ? rowItem.firstName : "")
                .append(" ").append(rowItem.lastName != null ? rowItem.lastName : "").toString());

        //set the place text
        holder.place.setText(rowItem.livesIn != null ? rowItem.livesIn : "");

        //handle the check mark
        if (check[position]) {
            Log.d("", "" + position);
            holder.chk.setChecked(true);
        } else {
            holder.chk.setChecked(false);
        }
        // position is captured at bind time, so this listener toggles that row's flag, recounts,
        // and rebinds so the tick follows the flag.
        holder.chk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check[position]) {
                    selectedFriends.add(rowItem.userID);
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
        // Tapping anywhere on the row toggles the same flag as the checkbox, keeping check and the
        // activity's count in step.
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
        // Counts set flags over the whole array; for example flags {true, false, true} give 2,
        // which is passed to the activity's setCount.
        int count = 0;
        for (int i = 0; i < check.length; i++) {
            if (check[i]) {
                count++;
            }
        }
        ((AddFriendsActivity) context).setCount(count);
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the first index holding an item equal to this one, which is position itself
        // unless an earlier equal item exists.
        return values.indexOf(getItem(position));
    }


    //get the selected friend name list
    public Serializable getSelectedFriends() {
        // Collects first names of flagged positions in list order; for example flags {false, true}
        // over [Ann, Bo] give [Bo], and no flags give an empty list, never null.
        ArrayList<String> questions = new ArrayList<String>();
        for (int i = 0; i < check.length; i++) {
            if (check[i]) {
                FriendsList question = new FriendsList();
                question.firstName = values.get(i).firstName;
                questions.add(question.firstName);
            }
        }
        return questions;
    }


    //get the selected friend ids
    public Serializable getSelectedFriendsIds() {
        // Same walk as getSelectedFriends but collects each flagged item's userID.
        ArrayList<String> questions = new ArrayList<String>();
        for (int i = 0; i < check.length; i++) {
            if (check[i]) {
                FriendsList question = new FriendsList();
                question.userID = values.get(i).userID;
                questions.add(question.userID);
            }
        }
        return questions;
    }

    //get updated member list
    public Serializable getSelectedMemberIds() {
        // Same walk, but reads each flagged item's userId field, which is a different field from
        // userID, and returns those values.
        ArrayList<String> questions = new ArrayList<String>();
        for (int i = 0; i < check.length; i++) {
            if (check[i]) {
                FriendsList question = new FriendsList();
                question.userID = values.get(i).userId;
                questions.add(question.userID);
            }
        }
        return questions;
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
