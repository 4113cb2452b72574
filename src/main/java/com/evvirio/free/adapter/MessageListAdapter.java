/*
 * Lists message threads with riders, showing a name, the last message, a relative time, a profile
 * image and, in edit mode, a delete button on each row. The list passed in is displayed and
 * changed in place, while arraylist keeps a separate copy of every item so that filter can rebuild
 * the visible rows from the full set. filter clears and refills the displayed list, and onRefresh
 * switches edit mode and merges new items into the full copy. A successful delete removes the row
 * from both lists. Deletion posts a JSON request through Ion, and failures are reported with
 * toasts.
 */
package com.evvirio.free.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.R;
import com.evvirio.free.model.RideDetailsModel;
import com.evvirio.free.model.RiderListData;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.utils.TimeAgo;
import com.evvirio.free.utils.UtilityList;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessageListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Shared with the caller: filter and delete change this same list object, so the caller sees
     * the same contents.
     */
    private List<RiderListData> arlRiderList;
    /**
     * Decides whether each row shows the delete icon; it changes only through onRefresh.
     */
    private boolean isEditable;
    /**
     * Full set used as the source for filtering; it starts as a copy of the constructor's list,
     * grows only through onRefresh and shrinks on a successful delete.
     */
    private ArrayList<RiderListData> arraylist;

    public MessageListAdapter(Context context, List<RiderListData> values, boolean editable) {
        this.context = context;
        this.arlRiderList = values;
        this.isEditable = editable;
        arraylist = new ArrayList<RiderListData>();
        arraylist.addAll(arlRiderList);
    }

    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        TextView name;
        TextView tvTime;
        TextView tvMessage;
        ImageView icon, minus;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_message, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) rowView.findViewById(R.id.tvName);
            holder.tvMessage = (TextView) rowView.findViewById(R.id.tvMessage);
            holder.tvTime = (TextView) rowView.findViewById(R.id.tvDay);
            holder.icon = (ImageView) rowView.findViewById(R.id.ivProfile);
            holder.minus = (ImageView) rowView.findViewById(R.id.ivMinus);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // Visibility is set on every bind, in both branches, because a recycled row may still
        // carry the other state.
        if (isEditable) {
            holder.minus.setVisibility(View.VISIBLE);
        } else {
            holder.minus.setVisibility(View.GONE);
        }
        // A new listener on each bind captures the current position; the delete is sent only when
        // CommonUtils.isOnline reports a connection, and otherwise a toast is shown.
        holder.minus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtils.isOnline(context)) {
                    // Sends the ride ID, the stored "userid" preference and the rider ID, plus the
                    // position to remove once the server accepts.
                    deleteMessage(arlRiderList.get(position).getRideID(), CommonUtils.getPreferences(context, "userid"), arlRiderList.get(position).getRiderID(), position);
                } else {
                    Toast.makeText(context, context.getString(R.string.network_connection_error_msg), Toast.LENGTH_SHORT).show();
                }

            }
        });
        // A null name is written as an empty string so a recycled row does not keep the previous
        // rider's name.
        if (arlRiderList.get(position).getRidersName() != null) {
            holder.name.setText(arlRiderList.get(position).getRidersName());
        } else {
            holder.name.setText("");
        }
        // A null last message hides the view instead of leaving an empty line.
        if (arlRiderList.get(position).getLastMessege() != null) {
            holder.tvMessage.setVisibility(View.VISIBLE);
            holder.tvMessage.setText(arlRiderList.get(position).getLastMessege());
        } else {
            holder.tvMessage.setVisibility(View.GONE);
        }

        if (arlRiderList.get(position).getLastMessegeTime() != null) {
            try {
                // The stored time is parsed as a long and passed to TimeAgo.toDuration; text that
                // is not a whole number, such as "12.5", leaves the field blank instead of failing
                // the bind.
                holder.tvTime.setText(TimeAgo.toDuration(Long.parseLong(arlRiderList.get(position).getLastMessegeTime())));
            } catch (NumberFormatException e) {
                holder.tvTime.setText("");
                e.printStackTrace();
            }
        } else {
            holder.tvTime.setText("");
        }
        // A URL made only of whitespace counts as missing and falls through to the default icon.
        if (arlRiderList.get(position).getProfileImage() != null && arlRiderList.get(position).getProfileImage().trim().length() > 0) {
            ImageLoader.getInstance().displayImage(arlRiderList.get(position).getProfileImage(),
                    holder.icon,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri,
                                                     View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            // Loaded photos are scaled to 80 by 80 and put through
                            // UtilityList.transform, the same steps the fallback branch applies to
                            // the default icon.
                            loadedImage = UtilityList.getResizedBitmap(loadedImage, 80, 80);
                            Bitmap bitmap = UtilityList.transform(loadedImage);
                            ((ImageView) view).setImageBitmap(bitmap);
                        }
                    });
        } else {
            // The default icon is decoded, resized and transformed the same way as loaded photos,
            // and the final setImageBitmap replaces the resource set on this line.
            holder.icon.setImageResource(R.drawable.appex_icon);
            Bitmap loadedImage = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.appex_icon);
            loadedImage = UtilityList.getResizedBitmap(loadedImage, 80, 80);
            Bitmap bitmap = UtilityList.transform(loadedImage);
            holder.icon.setImageBitmap(bitmap);
        }
        return rowView;
    }

    @Override
    public int getCount() {

        return arlRiderList.size();
    }

    @Override
    public Object getItem(int position) {

        return arlRiderList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the ID, so the ID tied to a rider changes whenever filter or
        // delete shifts the list.
        return position;
    }

    /**
     * Updates the edit mode and refreshes the list
     */
    public void onRefresh(boolean isEditable, List<RiderListData> data) {
        // Only the full copy gains items here, and contains uses RiderListData.equals to skip
        // items already present. The displayed list is not touched, so new items appear only
        // through the caller's own list or the next filter call.
        this.isEditable = isEditable;
        for (RiderListData rider : data) {
            if (!arraylist.contains(rider)) {
                arraylist.add(rider);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Search data on search term
     */
    public void filter(String charText) {
        // Both the term and each name are lowercased with the default locale so case is ignored.
        // Example: "ann" matches "Joanna".
        charText = charText.toLowerCase(Locale.getDefault());
        // Clearing first empties the caller's list before it is refilled; a blank or
        // whitespace-only term restores every item from arraylist in its stored order.
        arlRiderList.clear();
        if (charText.trim().length() == 0) {
            arlRiderList.addAll(arraylist);
        } else {
            for (RiderListData wp : arraylist) {
                // Riders with no name never match a term that is not blank.
                if (wp.getRidersName() != null && wp.getRidersName().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    arlRiderList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Shows a blocking progress dialog, posts the three IDs as JSON, and removes the row only
     * after a response code of 200.
     */
    private void deleteMessage(String rideId, String userid, String riderID, final int position) {
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Please wait..");
        JsonObject json = new JsonObject();
        json.addProperty("rideID", rideId);
        json.addProperty("userID", userid);
        json.addProperty("riderID", riderID);
        Log.e("", "json request" + json.toString());

        Ion.with(context)
                .load("http://203.0.113.10/trunk/api/messageDelete")
                .setJsonObjectBody(json)
                .as(new TypeToken<RideDetailsModel>() {
                }).setCallback(new FutureCallback<RideDetailsModel>() {

            @Override
            public void onCompleted(Exception e, RideDetailsModel result) {
                // The dialog is closed on every outcome before the result is read.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // On success e is null, so printStackTrace throws a NullPointerException that the
                // empty catch absorbs; on failure the trace is logged.
                try {
                    e.printStackTrace();
                } catch (Exception ex) {

                }
                if (result != null) {
                    if (result.responseCode == 200) {
                        // Removes the item by index from the displayed list, then removes that
                        // same object from the full copy so both lists stay in step; the index is
                        // the one captured when the row was bound.
                        arraylist.remove(arlRiderList.remove(position));
                        notifyDataSetChanged();
                    } else {
                        // Any other response code shows the server's responseMessage.
                        Toast.makeText(context, result.responseMessage, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    // A null result, from a failed request or a body that could not be parsed,
                    // shows the generic server error.
                    Toast.makeText(context, context.getString(R.string.error_server),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });


    }
}
