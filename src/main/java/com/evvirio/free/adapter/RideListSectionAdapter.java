/*
 * Turns a list of FavouriteList rides into list rows and puts a category subheader on the first
 * row of each run of items that share a category. getView reuses rows through ViewHolder,
 * recomputes the separator flags over the whole list, and then fills in name, location, distance,
 * date, image, likes and comments. Tapping a row's star while its status is "0" calls addToMyRide.
 * That method posts the ride and user ids as JSON, and on a 200 reply it marks the item "1" and
 * shows the star_f drawable. onRefeshData swaps in a new list and a new flag array, and the flags
 * are refilled on the next getView.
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

/**
 * getCount and getItem are overridden to read values, so whatever list values points to decides
 * the rows, including after onRefeshData.
 */
public class RideListSectionAdapter extends ArrayAdapter<FavouriteList> {
    private final Context context;
    private List<FavouriteList> values;
    /**
     * Holds one flag per item of values: true where the item's category differs from the item
     * before it. assignSeparatorPositions rewrites it whole on every getView call.
     */
    private boolean[] separatorAtIndex;
    /**
     * When this is 1 the star is INVISIBLE, so it keeps its space in the row. Any other value
     * shows it.
     */
    private int type;
    /**
     * RideListSectionAdapter constructor for initialising values
     * @param context
     * @param values
     * @param type
     */
    public RideListSectionAdapter(Context context, List<FavouriteList> values
            , int type) {
        super(context, R.layout.rides_list_row_item, values);
        this.context = context;
        this.values = values;
        this.type = type;
        // Sized to the list given here. onRefeshData reallocates it whenever the list is replaced,
        // because assignSeparatorPositions writes one entry per item.
        separatorAtIndex = new boolean[values.size()];
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public FavouriteList getItem(int position) {
        return values.get(position);
    }

    /** (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        // Final so that the click listener created below can change the star of this same row view
        // after it has been recycled.
        final ViewHolder clickHolder;
        // Get Data from List layout
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated against parent without attaching it, so the parent's layout params apply
            // while the list itself adds the row.
            convertView = inflater.inflate(R.layout.rides_list_row_item,parent, false);
            clickHolder=new ViewHolder();

            //find view by id from layout
            clickHolder.tv_add_to_myride= (TextView)convertView.findViewById(R.id.tv_add_to_myride);
            clickHolder.llRideItem =(LinearLayout)convertView.findViewById(R.id.ll_ride_detail_item);
            clickHolder.tvSubHeader = (TextView) convertView.findViewById(R.id.tv_subTitle);
            clickHolder.title = (TextView)convertView.findViewById(R.id.tv_title);
            clickHolder.tv_distance= (TextView)convertView.findViewById(R.id.tv_distance);
            clickHolder.tv_location= (TextView)convertView.findViewById(R.id.tv_location);
            clickHolder.tv_date= (TextView)convertView.findViewById(R.id.tv_date);
            clickHolder.tv_like_count=(TextView)convertView.findViewById(R.id.tv_like_count);
            clickHolder.tv_comment_count=(TextView)convertView.findViewById(R.id.tv_comment_count);
            clickHolder.img_icon=(ImageView)convertView.findViewById(R.id.img_icon);
            clickHolder.img_distance=(ImageView)convertView.findViewById(R.id.img_distance);
            convertView.setTag(clickHolder);

            // The listener is attached once per inflated row, not on every bind. It finds its item
            // through the tag that is set on each bind further down.
            clickHolder.tv_add_to_myride.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // the row may have been recycled, so read its current position from the tag
                    int clickedPosition = (Integer) v.getTag();
                    // Only a status of exactly "0" sends a request. A status of "1", null or
                    // anything else does nothing, so a ride already added is not posted again.
                    if(values.get(clickedPosition).getAddToMyRideStatus() != null && values.get(clickedPosition).getAddToMyRideStatus().equals("0")) {
                        // The star stays on star_b while the request runs. It changes to star_f
                        // only in addToMyRide after a 200 reply.
                        clickHolder.tv_add_to_myride.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_b, 0, 0, 0);
                        addToMyRide(clickHolder, values.get(clickedPosition).getRideID(), CommonUtils.getPreferences(context, "userid"), clickedPosition);
                    }

                }
            });

        }  else{

            clickHolder=(ViewHolder)convertView.getTag();

        }
        // Set on every bind, so a recycled row's click handler always reads the position the row
        // shows now.
        clickHolder.tv_add_to_myride.setTag(position);
        //assign values to different controls.
        assignSeparatorPositions(values);
        // Example: categories A, A, B give the flags true, false, true, so only rows 0 and 2 show
        // a subheader with their category.
        if (separatorAtIndex[position] == true) {
            clickHolder.tvSubHeader.setVisibility(View.VISIBLE);
            clickHolder.tvSubHeader.setText(values.get(position).getListCategory());
        } else {
            clickHolder.tvSubHeader.setVisibility(View.GONE);
        }
        if(type==1){
            clickHolder.tv_add_to_myride.setVisibility(View.INVISIBLE);
        }else{
            clickHolder.tv_add_to_myride.setVisibility(View.VISIBLE);
        }

        // Both branches set a drawable, so a recycled row never keeps the previous item's star. A
        // null status falls to star_b.
        if(values.get(position).getAddToMyRideStatus() != null && values.get(position).getAddToMyRideStatus().equals("1")){
            clickHolder.tv_add_to_myride.setCompoundDrawablesWithIntrinsicBounds( R.drawable.star_f, 0, 0, 0);
        }else{
            clickHolder.tv_add_to_myride.setCompoundDrawablesWithIntrinsicBounds( R.drawable.star_b, 0, 0, 0);
        }
        clickHolder.title.setText(values.get(position).getRideName());
        clickHolder.tv_location.setText(values.get(position).getStartLocation());
        // The distance text and its icon are hidden together when there is no distance.
        if(!CommonUtils.CheckIfNull(values.get(position).getDistance())){
            clickHolder.tv_distance.setText(values.get(position).getDistance());
            clickHolder.tv_distance.setVisibility(View.VISIBLE);
            clickHolder.img_distance.setVisibility(View.VISIBLE);
        }else{
            clickHolder.tv_distance.setVisibility(View.GONE);
            clickHolder.img_distance.setVisibility(View.GONE);
        }
        // Worked out before the image is bound but only used further down. The date view is
        // written only when this result is not blank.
        String date =CommonUtils.getTime(values.get(position).getStarttime());
        if(!CommonUtils.isTextBlank(values.get(position).getAddImage())){
            // The placeholder is set before the asynchronous load, so a recycled row shows it
            // until the new image arrives.
            clickHolder.img_icon.setImageResource(R.drawable.mao);
            ImageLoader.getInstance().displayImage(values.get(position).getAddImage(), clickHolder.img_icon, new ImageLoadingListener() {


                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The loaded bitmap goes through UtilityList.transform before display.
                            // No resize happens here, unlike in the other list adapters.
                            Bitmap b = UtilityList.transform(loadedImage);
                            ImageView imageView = (ImageView) view;
                            imageView.setImageBitmap(b);

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }
        else{
            clickHolder.img_icon.setImageResource(R.drawable.mao);
        }
        if(!CommonUtils.isTextBlank(date)) {
            clickHolder.tv_date.setText(date);
        }
        if(!CommonUtils.CheckIfNull(values.get(position).getLikes()))
        {
            clickHolder.tv_like_count.setVisibility(View.VISIBLE);
            // The count is parsed only to choose singular or plural, and the raw string is what is
            // shown. For example "1" gives "1 Like" and "3" gives "3 Likes".
            if(Integer.parseInt(values.get(position).getLikes())==1)
            {
                clickHolder.tv_like_count.setText(String.format("%s Like", values.get(position).getLikes()));
            }else
            {
                clickHolder.tv_like_count.setText(String.format("%s Likes", values.get(position).getLikes()));
            }


        }else{
            clickHolder.tv_like_count.setVisibility(View.GONE);
        }	if(!CommonUtils.CheckIfNull(values.get(position).getComments()))
        {
            clickHolder.tv_comment_count.setVisibility(View.VISIBLE);
            // Same rule as likes: "1" gives "1 Comment" and any other number gives the plural.
            if(Integer.parseInt(values.get(position).getComments())==1)
            {
                clickHolder.tv_comment_count.setText(String.format("%s Comment", values.get(position).getComments()));
            }else
            {
                clickHolder.tv_comment_count.setText(String.format("%s Comments", values.get(position).getComments()));
            }

        }else{
            clickHolder.tv_comment_count.setVisibility(View.GONE);
        }

        return convertView;
    }



    //Separator set on arrays
    private void assignSeparatorPositions(
            List<FavouriteList> myListItem) {

        // cday starts empty, so the first item gets a flag whenever its category is non-empty.
        // After that each item is compared only with the one just before it.
        String cday = "";
        for (int i = 0; i < myListItem.size(); i++) {
            String eday = myListItem.get(i).getListCategory().toString();

            if (!eday.equals(cday)) {
                separatorAtIndex[i] = true;
            } else {
                separatorAtIndex[i] = false;
            }
            cday = eday;
        }
    }
    //refresh data
    public void onRefeshData(List<FavouriteList> myListItem){
        // The flag array is recreated to match the new size before notifyDataSetChanged starts
        // getView calls that index into it.
        values = myListItem;
        separatorAtIndex = new boolean[myListItem.size()];
        notifyDataSetChanged();

    }
    /**
     * Caches the views found once per inflated row. getView reads it back from the row's tag when
     * the row is reused.
     */
    public class ViewHolder{
        ImageView img_icon,img_distance;
        LinearLayout llRideItem;
        TextView tvSubHeader;
        TextView  title;
        TextView tv_add_to_myride;
        TextView tvRideName;
        TextView tv_distance;
        TextView tv_location;
        TextView tv_date;
        TextView tv_like_count;
        TextView tv_comment_count;

    }
    /**Add to my ride
     *
     * @param holder
     * @param rideId
     * @param userid
     * @param position
     *
     */
    private void addToMyRide(final ViewHolder holder,String rideId,String userid, final int position){

        // The dialog stays on screen until onCompleted dismisses it, on success and on failure
        // alike.
        final ProgressDialog progressDialog=ProgressDialog.show(context, "", "Please wait..");
        JsonObject jsonRequest=new JsonObject();
        jsonRequest.addProperty("rideID", rideId);
        jsonRequest.addProperty("userID", userid);
        Log.e("","json request"+jsonRequest.toString());
        // Sends rideID and userID as the JSON body and parses the reply into RideDetailsModel. The
        // callback runs when the asynchronous request completes.
        Ion.with(context).load("http://203.0.113.10/trunk/api/addToMyRide")
                .setJsonObjectBody(jsonRequest).as(new TypeToken<RideDetailsModel>() {
        }).setCallback(new FutureCallback <RideDetailsModel>() {
            @Override
            public void onCompleted(Exception e, RideDetailsModel result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    e.printStackTrace();
                } catch (Exception ex) {
                }
                if (result != null) {
                    // Only code 200 updates the model and the star. Any other code just shows the
                    // server's message and leaves the status at "0", so the star can be tapped
                    // again.
                    if (result.responseCode == 200) {

                        // Writing the status to the item keeps star_f when this row is bound again
                        // later. Without it the next bind would show star_b.
                        values.get(position).setAddToMyRideStatus("1");
                        holder.tv_add_to_myride.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_f, 0, 0, 0);
                        Toast.makeText(context, result.responseMessage, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, result.responseMessage, Toast.LENGTH_LONG).show();
                    }


                } else {
                    // A null result, for example when the request or the parsing fails, shows the
                    // generic server error text.
                    Toast.makeText(context, R.string.error_server, Toast.LENGTH_LONG).show();
                }

            }
        });

    }


}
