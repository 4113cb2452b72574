/*
 * Shows the signed-in user's friends and returns a selected-friend count to the caller. getId
 * binds the views and immediately posts the friends request, so the request starts from onCreate.
 * The reply comes back through onSuccess or onFailure, and a 200 reply fills the list adapter.
 * setCount updates the shared count and switches the confirm controls between enabled and
 * disabled. Confirming finishes with that count as the result; back or logo finishes without one.
 */
package com.evvirio.free;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.free.adapter.FriendListPrivacyAdapter;
import com.evvirio.free.delegates.OnResponseHandler;
import com.evvirio.free.model.FriendListItem;
import com.evvirio.free.model.MyFriendsParser;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.webapi.ResponseHandler;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsPrivacyActivity extends ActionBarActivity implements OnResponseHandler {
	/**
	 * Static, so the value is shared by every instance and survives between launches until
	 * setCount changes it; the confirm button returns whatever was stored last.
	 */
	static int count = 0;
	ListView friend_list;
	CheckBox cb;
	FriendListPrivacyAdapter adapter;
	ImageView tick;
	TextView tvCount;
	ImageView back;
	TextView empty;
	OnResponseHandler onResponseHandler;
	
	TextView tvOk;
	ArrayList<FriendListItem> friends;
	ImageView imgLogo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_privacy);
		// Handed to ResponseHandler so that the reply lands in this activity's onSuccess and
		// onFailure methods.
		onResponseHandler = this;
		getId();
		friends = new ArrayList<FriendListItem>();
		tvOk.setOnClickListener(listener);
		tick.setOnClickListener(listener);
		back.setOnClickListener(listener);
		imgLogo.setOnClickListener(listener);

	}
	public void getId()
	{
		friend_list = (ListView)findViewById(R.id.list_friends);
		cb=(CheckBox)findViewById(R.id.cb_selected);
		tick = (ImageView)findViewById(R.id.img_tick);
		tvOk = (TextView)findViewById(R.id.tv_ok);
		tvCount = (TextView)findViewById(R.id.tv_count);
		back = (ImageView)findViewById(R.id.img_back);
		imgLogo = (ImageView)findViewById(R.id.img_logo);
		empty = (TextView)findViewById(R.id.empty);
		// The empty view stays visible until an adapter with items is set, including when the
		// device is offline and no request is sent.
		friend_list.setEmptyView(empty);
		getServiceInfo();
	}
	private OnClickListener listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			// Back and logo finish without setResult, so the caller receives RESULT_CANCELED and
			// no count.
			case R.id.img_back:
				finish();
				break;
			case R.id.img_logo:
				finish();
				break;
			
				// tvOk and tick reach this branch, returning count under "fCount" with RESULT_OK.
				default:
					Intent in =new Intent();
					in.putExtra("fCount", count);
					Log.d("count",""+count);
					setResult(RESULT_OK, in);
					finish();
					
			}

		}

	

	};
	
	/**
	 * A count of 0 or less disables both confirm controls and greys them out; for example, 3
	 * enables them and shows "3".
	 */
	public void setCount(int i)
	{
		count=i;
		if(count>0)
		{
			tvOk.setTextColor(Color.parseColor("#F67500"));
			tick.setImageResource(R.drawable.select_yellow);
			tvOk.setEnabled(true);
			tick.setEnabled(true);
			tvCount.setText(""+count);
		}
		else
		{
			tvOk.setTextColor(Color.parseColor("#777777"));
			tick.setImageResource(R.drawable.select_gray);
			tvOk.setEnabled(false);
			tick.setEnabled(false);
			tvCount.setText(""+count);
		}
		
	}

	private void getServiceInfo() {

		// When offline, nothing is sent and no message is shown.
		if (CommonUtils.isOnline(this)) {

			AsyncHttpClient client = new AsyncHttpClient();
			WeekendWarriorApplication.applyProxy(client);
			client.addHeader("Content-type", "application/json");
			client.addHeader("Accept", "application/json");

			JSONObject jsonObject = new JSONObject();

			try {
				// The body is a single field, for example {"userID":"42"} when the stored
				// preference is "42".
				jsonObject.put("userID", CommonUtils.getPreferences(this, "userid"));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			StringEntity entity = null;

			try {
				entity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			System.out.println("request : " + jsonObject.toString());

			// 60000 ms, so a request fails after 60 seconds without a reply.
			client.setTimeout(60000);

			// The URL is passed both as the target and as the name given to ResponseHandler;
			// onSuccess compares against that name to recognise this reply.
			client.post(this, "http://203.0.113.10/trunk/api/myFriends", entity, "application/json", new ResponseHandler(this, "http://203.0.113.10/trunk/api/myFriends", onResponseHandler));

		}
	}
	@Override
	public void onFailure(int statusCode, String apiName, String responseMessage) {

		
	}
	@Override
	public void onSuccess(int statusCode, String apiName, JSONObject response) {
		
		// Replies for any other API name, or a null body, are ignored.
		if (apiName.equalsIgnoreCase("http://203.0.113.10/trunk/api/myFriends") && !CommonUtils.CheckIfNull(response)) {

			CommonUtils.printLog(this, "responseMessage", response.toString());
			if (statusCode == 200) {

				MyFriendsParser myFriendsParser = new Gson().fromJson(response.toString(), MyFriendsParser.class);
				if (!CommonUtils.CheckIfNull(myFriendsParser)) {

					if (!CommonUtils.CheckIfNull(myFriendsParser.friendsList)) {
						
						// Appends rather than replaces, and builds a fresh adapter over the whole
						// list each time.
						friends.addAll(myFriendsParser.friendsList);
						
						adapter = new FriendListPrivacyAdapter(this, friends);
						friend_list.setAdapter(adapter);
					}
					
					
				} else {
					
                    CommonUtils.showToastNotification(this, "No Friends.");
				}
			}
			else{
				String message = response.optString("responseMessage");
				CommonUtils.showToastNotification(this, message);
			}

		}
		
	}
	@Override
	public void onFailure(int statusCode, String apiName, JSONArray errorResponse) {
		
		
	}
	@Override
	public void onFailure(int statusCode, String apiName, JSONObject errorResponse) {
		
		// optString gives an empty string when the key is absent, so the toast may be blank.
		String message = errorResponse.optString("responseMessage");
		CommonUtils.showToastNotification(this, message);
	}

	

}
