/*
 * Lists pending friend requests with a name, a place and a profile picture, and each row offers an
 * accept button. getFilter narrows rowItems with a case-insensitive substring match against first
 * name plus last name, always searching the full list kept in mStringSearch. Accepting a request
 * posts the friend's id and the current user's id as JSON through Ion. On a "200" response the row
 * is removed, the list is refreshed and the friends frame is replaced by a new FriendsSubFragment;
 * any other response shows the server message in a toast. The activity passed in supplies the
 * inflater, stored preferences, fragment manager and toasts.
 */
package com.evvirio.free.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.R;
import com.evvirio.free.fragment.FriendsSubFragment;
import com.evvirio.free.model.FriendsRequest;
import com.evvirio.free.model.FriendsRequestList;
import com.evvirio.free.utils.CommonUtils;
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

public class FriendRequestListAdapter extends BaseAdapter implements Filterable {

    private Activity context;
    private LayoutInflater mInflater;
    /**
     * rowItems is the list on screen and the filter may swap it; mStringSearch keeps the list
     * passed in, so every search starts from all requests. Both start as the same list object, so
     * a removal from rowItems before any filter also removes the item from mStringSearch.
     */
    private List<FriendsRequest> rowItems;
    private List<FriendsRequest> mStringSearch;
    /**
     * Holds the item that getView bound most recently.
     */
    private FriendsRequest rowItem;

    public FriendRequestListAdapter(Activity activity, List<FriendsRequest> items) {
        mInflater = LayoutInflater.from(activity);
        this.rowItems = items;
        mStringSearch = items;
        this.context = activity;
    }

    public int getCount() {
        return rowItems.size();
    }

    public Object getItem(int position) {
        return rowItems.get(position);
    }

    public long getItemId(int position) {
        // Returns the first index holding an item equal to this one, which is position unless an
        // earlier equal item exists.
        return rowItems.indexOf(getItem(position));
    }

    public Filter getFilter() {

        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          Filter.FilterResults results) {
                // Swaps the shown list for the filtered copy, so reads by position, including the
                // accept request, then index into the filtered list.
                rowItems = (ArrayList<FriendsRequest>) results.values;
                Log.e("search","search");
                notifyDataSetChanged();
            }

            @SuppressLint("DefaultLocale")
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults results = new Filter.FilterResults();
                ArrayList<FriendsRequest> arlFilteredArrayNames = new ArrayList<FriendsRequest>();

                // Lowercased with the default locale; the lint warning for that is suppressed
                // above.
                CharSequence filterSeq = constraint.toString().toLowerCase();

                for (int i = 0; i < mStringSearch.size(); i++) {
                    // Each candidate is a new FriendsRequest copying name, place, image and
                    // userID, so filtered rows are separate objects from the originals.
                    FriendsRequest dataNames = new FriendsRequest();
                    dataNames.setFirstName(mStringSearch.get(i).getFirstName());
                    dataNames.setLastName(mStringSearch.get(i).getLastName());
                    dataNames.setLivesIn(mStringSearch.get(i).getLivesIn());
                    dataNames.setProfileImage(mStringSearch.get(i).getProfileImage());
                    dataNames.userID = mStringSearch.get(i).userID;


                    // First and last names are joined with no separator; for example "Ann" and
                    // "Lee" give "annlee" after lowercasing, so the query "nl" matches, and a null
                    // part adds the text "null".
                    String searchData = dataNames.getFirstName()
                            + dataNames.getLastName();
                    // An empty query is contained in every string, so it returns every request.
                    if (searchData.toLowerCase().contains(
                            (filterSeq.toString()))) {
                        arlFilteredArrayNames.add(dataNames);
                    }

                }

                results.values = arlFilteredArrayNames;

                return results;
            }
        };

        return filter;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // A new row is inflated with a null root and gets a fresh ViewHolder cached in its tag; a
        // recycled row reuses its holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.friend_request_row_item,
                    null);
            holder = new ViewHolder();
            holder.tv_name_row_item = (TextView) convertView
                    .findViewById(R.id.tv_name_row_item);
            holder.tv_place_row_item = (TextView) convertView
                    .findViewById(R.id.tv_place_row_item);
            holder.icon_image = (ImageView) convertView
                    .findViewById(R.id.icon_image);
            holder.img_addFriend = (ImageView) convertView
                    .findViewById(R.id.img_addFriend);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        rowItem = (FriendsRequest) getItem(position);

        //set profile image
        if (rowItem.profileImage != null && !rowItem.profileImage.equalsIgnoreCase("")) {
            holder.icon_image.setImageResource(R.drawable.user);
            ImageLoader.getInstance().displayImage(rowItem.profileImage, holder.icon_image, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The loaded bitmap is passed through UtilityList.getResizedBitmap with 100
                    // and 100, then through UtilityList.transform, and the result is shown.
                    Bitmap resizeBitmap1 = UtilityList.getResizedBitmap(loadedImage, 100, 100);
                    Bitmap resizeBitmap = UtilityList.transform(resizeBitmap1);
                    ((ImageView) view).setImageBitmap(resizeBitmap);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        holder.tv_name_row_item.setText(new StringBuilder().append(rowItem.firstName != null ? rowItem.firstName : "")
                .append(" ").append(rowItem.lastName != null ? rowItem.lastName : "").toString());
        holder.tv_place_row_item.setText(rowItem.livesIn != null ? rowItem.livesIn : "");

        //accept request
        holder.img_addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rowItem.userID != null) {
                    if (CommonUtils.isOnline(context)) {
                        friendsRequestAccept(position);
                    } else {
                        Toast.makeText(context,
                                context.getString(R.string.server_is_not_responding_please_try_again_later_),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tv_name_row_item;
        TextView tv_place_row_item;
        ImageView icon_image;
        ImageView img_addFriend;
    }

    /*
     * friend request controller
     */
    private void friendsRequestAccept(final int position) {
        // The modal progress dialog stays up until Ion's callback runs, whether the call succeeds
        // or fails.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "",
                "Please wait..");
        JsonObject requestJson = new JsonObject();
        // friendID is the requester taken from rowItems at the clicked position; userID is the
        // signed-in user read from stored preferences under "userid".
        requestJson.addProperty("friendID", rowItems.get(position).userID);
        requestJson.addProperty("userID", CommonUtils.getPreferences(context, "userid"));
        Log.e("REQUEST", "request" + requestJson);
        // Ion posts the JSON body and parses the reply into a FriendsRequestList; the callback
        // gets either a result or an exception with a null result.
        Ion.with(context)
                .load("http://203.0.113.10/trunk/api/requestAccept")
                .setJsonObjectBody(requestJson)
                .as(new TypeToken<FriendsRequestList>() {
                })
                .setCallback(new FutureCallback<FriendsRequestList>() {
                    @Override
                    public void onCompleted(Exception e, FriendsRequestList result) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // A null result, from a network or parse failure, shows a generic toast; a
                        // non-null result counts as accepted only when responseCode equals the
                        // string "200".
                        if (result != null) {
                            if (result.responseCode != null && result.responseCode.equals("200")) {
                                // Removes the accepted request at the same position used to build
                                // the request, then refreshes the list.
                                rowItems.remove(position);
                                notifyDataSetChanged();

                                //change the fragment view
                                FragmentManager fm = context.getFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                Fragment fg = new FriendsSubFragment();
                                ft.replace(R.id.frame_FriendsPage, fg);
                                ft.commit();

                            } else {
                                Toast.makeText(context, result.responseMessage, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, "Server is not responding, Please try later_POST.", Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }
}
