/*
 * Shows rides under category sub headers, each row carrying a name, start location, distance,
 * date, like and comment counts, an image and a favourite star. Headers come from
 * separatorAtIndex, which assignSeparatorPositions refills on every getView by comparing each
 * item's category with the one before it. The list must therefore stay sorted by category for each
 * group to get a single header. The array must be as long as values; the constructor and
 * onRefeshData size it. Tapping the star sends a flag or unflag request through Ion, and on
 * success the item's status and star icon are updated. When type is 1 the star is hidden.
 */
package com.evvirio.free.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.R;
import com.evvirio.free.model.FavouriteList;
import com.evvirio.free.model.RideDetailsModel;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.utils.UtilityList;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MessageRideListAdapter extends ArrayAdapter<FavouriteList> {
    private final Context context;
    /**
     * Rows shown; replaced only through onRefeshData, which also resizes separatorAtIndex.
     */
    private List<FavouriteList> values;
    /**
     * One flag per item, true where a sub header is shown; its length must equal values.size()
     * because getView reads it by position.
     */
    private boolean[] separatorAtIndex;
    /**
     * A value of 1 hides the favourite star on every row; any other value shows it.
     */
    private int type;

    public MessageRideListAdapter(final Context context, List<FavouriteList> objects, int type) {
        super(context, R.layout.rides_list_row_item, objects);
        this.context = context;
        this.values = objects;
        this.type = type;
        // Sized to the initial list, so any change in the list's length must go through
        // onRefeshData.
        separatorAtIndex = new boolean[objects.size()];
    }

    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        LinearLayout llRideItem;
        TextView tvRideName;
        TextView title;
        TextView tv_distance;
        TextView tv_location;
        TextView tvSubHeader;
        TextView tv_date;
        TextView tv_like_count;
        TextView tv_comment_count;
        TextView tv_add_to_myride;
        ImageView img_icon;
        ImageView img_distance;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final ViewHolder holder;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.rides_list_row_item, parent, false);

            holder = new ViewHolder();
            holder.tv_add_to_myride = (TextView) rowView.findViewById(R.id.tv_add_to_myride);
            holder.llRideItem = (LinearLayout) rowView.findViewById(R.id.ll_ride_detail_item);
            holder.tvSubHeader = (TextView) rowView.findViewById(R.id.tv_subTitle);
            holder.title = (TextView) rowView.findViewById(R.id.tv_title);
            holder.tv_distance = (TextView) rowView.findViewById(R.id.tv_distance);
            holder.tv_location = (TextView) rowView.findViewById(R.id.tv_location);
            holder.tv_date = (TextView) rowView.findViewById(R.id.tv_date);
            holder.tv_like_count = (TextView) rowView.findViewById(R.id.tv_like_count);
            holder.tv_comment_count = (TextView) rowView.findViewById(R.id.tv_comment_count);
            holder.img_icon = (ImageView) rowView.findViewById(R.id.img_icon);
            holder.img_distance = (ImageView) rowView.findViewById(R.id.img_distance);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // Set on every bind so a recycled row acts on its current position
        holder.tv_add_to_myride.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null status makes the tap do nothing. A status of "1" sends "unflag" and any
                // other value sends "flag". The icon set here matches the current status, and the
                // callback switches it only after the server accepts.
                if (values.get(position).getAddToMyRideStatus() != null) {
                    if (values.get(position).getAddToMyRideStatus().equals("1")) {
                        holder.tv_add_to_myride.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.star_f, 0, 0, 0);
                        addToFavoriteRide(holder,
                                values.get(position).getRideID(),
                                CommonUtils.getPreferences(context, "userid"), "unflag", position);
                    } else {
                        holder.tv_add_to_myride.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.star_b, 0, 0, 0);
                        addToFavoriteRide(holder,
                                values.get(position).getRideID(),
                                CommonUtils.getPreferences(context, "userid"), "flag", position);
                    }
                }

            }
        });
        // Recomputed over the whole list on every row bind, so the work grows with list length,
        // but the headers always follow the current values.
        assignSeparatorPositions(values);
        // Example: categories A, A, B, B, A give true, false, true, false, true, so category A
        // gets a second header when the list is not grouped.
        if (separatorAtIndex[position]) {
            holder.tvSubHeader.setVisibility(View.VISIBLE);
            holder.tvSubHeader.setText(values.get(position).getListCategory());
        } else {
            holder.tvSubHeader.setVisibility(View.GONE);
        }
        // Set on each bind because a recycled row may carry the other visibility.
        if (type == 1) {
            holder.tv_add_to_myride.setVisibility(View.GONE);
        } else {
            holder.tv_add_to_myride.setVisibility(View.VISIBLE);
        }
        // Comparing from the literal side means a null status shows star_b; the icon is set on
        // each bind because a recycled row keeps the previous row's icon.
        if ("1".equals(values.get(position).getAddToMyRideStatus())) {
            holder.tv_add_to_myride.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_f, 0, 0, 0);
        } else {
            holder.tv_add_to_myride.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_b, 0, 0, 0);
        }
        holder.title.setText(values.get(position).getRideName());

        holder.tv_location.setText(values.get(position).getStartLocation());

        // The distance text and its icon are shown or hidden together.
        if (!CommonUtils.CheckIfNull(values.get(position).getDistance())) {
            holder.tv_distance.setText(values.get(position).getDistance());
            holder.tv_distance.setVisibility(View.VISIBLE);
            holder.img_distance.setVisibility(View.VISIBLE);
        } else {
            holder.tv_distance.setVisibility(View.GONE);
            holder.img_distance.setVisibility(View.GONE);
        }
        // The start time is formatted by CommonUtils.getTime; when the result is blank, tv_date is
        // left as it was.
        String date = CommonUtils.getTime(values.get(position).getStarttime());

        // The mao drawable is the default image in both branches; a loaded image goes through
        // UtilityList.transform only, without the resize applied in the other adapters.
        if (!CommonUtils.isTextBlank(values.get(position).getAddImage())) {
            holder.img_icon.setImageResource(R.drawable.mao);
            ImageLoader.getInstance().displayImage(values.get(position).getAddImage(),
                    holder.img_icon,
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
                            loadedImage = UtilityList.transform(loadedImage);
                            ((ImageView) view).setImageBitmap(loadedImage);
                        }
                    });
        } else {
            holder.img_icon.setImageResource(R.drawable.mao);
        }

        if (!CommonUtils.isTextBlank(date)) {
            holder.tv_date.setText(date);
        }
        if (!CommonUtils.CheckIfNull(values.get(position).getLikes())) {
            holder.tv_like_count.setVisibility(View.VISIBLE);
            // The count is parsed only to choose the wording, and the original text is what is
            // shown: "1" gives "1 Like", while "3" gives "3 Likes".
            if (Integer.parseInt(values.get(position).getLikes()) == 1) {
                holder.tv_like_count.setText(String.format("%s Like", values.get(position).getLikes()));
            } else {
                holder.tv_like_count.setText(String.format("%s Likes", values.get(position).getLikes()));
            }

        } else {
            holder.tv_like_count.setVisibility(View.GONE);
        }
        // Comments follow the same singular and plural rule; a value that CheckIfNull rejects
        // hides the view.
        if (!CommonUtils.CheckIfNull(values.get(position).getComments())) {
            holder.tv_comment_count.setVisibility(View.VISIBLE);
            if (Integer.parseInt(values.get(position).getComments()) == 1) {
                holder.tv_comment_count.setText(String.format("%s Comment", values.get(position).getComments()));
            } else {
                holder.tv_comment_count.setText(String.format("%s Comments", values.get(position).getComments()));
            }
        } else {
            holder.tv_comment_count.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Marks the first item of each category so that it shows a sub header
     */
    private void assignSeparatorPositions(List<FavouriteList> myListItem) {
        String cday = "";

        // cday carries the previous item's category, and a true is written whenever the current
        // category differs from it, so the first row of each run gets a header.
        for (int i = 0; i < myListItem.size(); i++) {
            // toString is called on the category, so every item must have a non-null category.
            String eday = myListItem.get(i).getListCategory().toString();

            if (!(eday.equals(cday))) {
                separatorAtIndex[i] = true;
            } else {
                separatorAtIndex[i] = false;
            }
            cday = eday;
        }
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public FavouriteList getItem(int position) {
        return values.get(position);
    }

    /**
     * Update data on refresh
     */
    public void onRefeshData(List<FavouriteList> myListItem) {
        // Replaces the list and resizes separatorAtIndex to match before the redraw, keeping the
        // length rule that getView depends on.
        this.values = myListItem;
        separatorAtIndex = new boolean[myListItem.size()];
        notifyDataSetChanged();
    }

    /**
     * Add to my favorite ride
     */
    private void addToFavoriteRide(final ViewHolder holder, String rideId, String userid,
                                   final String action, final int position) {
        // Blocks with a progress dialog while the request runs; action is "flag" or "unflag", as
        // chosen by the click handler.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Please wait..");
        JsonObject json = new JsonObject();
        json.addProperty("rideID", rideId);
        json.addProperty("userID", userid);
        json.addProperty("action", action);
        Log.e("", "json request" + json.toString());

        Ion.with(context)
                .load("http://203.0.113.10/trunk/api/addToFavouriteRide")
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

                        // The status is stored as "1" after a flag and "0" after an unflag, so the
                        // next tap sends the opposite action; the icon is changed on the holder
                        // captured at tap time.
                        if (action.equals("flag")) {
                            values.get(position).setAddToMyRideStatus("1");
                            holder.tv_add_to_myride.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.star_f, 0, 0, 0);
                        } else {
                            values.get(position).setAddToMyRideStatus("0");
                            holder.tv_add_to_myride.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.star_b, 0, 0, 0);
                        }
                        // The server's responseMessage is shown whether or not the code is 200.
                        Toast.makeText(context, result.responseMessage, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(context, result.responseMessage, Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    // A null result, from a failed request or a body that could not be parsed,
                    // shows the generic server error and leaves the status unchanged.
                    Toast.makeText(context, R.string.error_server, Toast.LENGTH_LONG)
                            .show();
                }

            }
        });


    }


}
