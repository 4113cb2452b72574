/*
 * Shows a fixed list of sample friend entries with selection controls and, on confirm, opens the
 * navigation screen. The optional "from" extra is passed on to that screen as "Open"; without it,
 * the screen is opened with no extra. Back and logo simply close this activity.
 */
package com.evvirio.free;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.free.adapter.CustomAdapterForAddFriend;
import com.evvirio.free.model.FriendListItem;

import java.util.ArrayList;

public class AddfriendsToInviteActivity extends ActionBarActivity 
{
	ListView friend_list;
	CustomAdapterForAddFriend adapter;
	ArrayList<FriendListItem> friends;
	ImageView tick;
	TextView tvOk,tvCount;
	ImageView imgBack;
	ImageView imgLogo;
	Intent intent;
	/**
	 * Static, so the value persists across instances of this activity.
	 */
	static int count=0;
	String from = "";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_addfriends);
		getId();
		
		// Without the extra, from stays "", which picks the plain branch in the listener.
		if (getIntent().hasExtra("from"))
		{
			from = getIntent().getStringExtra("from");
		}

		// The entries are built in code; the last one uses the constructor that takes no image
		// resource.
		friends=new ArrayList<FriendListItem>();
		FriendListItem friend1=new FriendListItem("Jamie Placeholder", "Sydney, Australia", R.drawable.user);
		FriendListItem friend2=new FriendListItem("Jamie Placeholder", "Sydney, Australia", R.drawable.user);
		FriendListItem friend3=new FriendListItem("Jamie Placeholder", "Sydney, Australia", R.drawable.user);
		FriendListItem friend4=new FriendListItem("Jamie Placeholder", "Sydney, Australia", R.drawable.user);
		FriendListItem friend5=new FriendListItem("Jamie Placeholder", "Sydney, Australia", R.drawable.user);
		FriendListItem friend6=new FriendListItem("Jamie Placeholder", "Sydney, Australia", R.drawable.user);
		FriendListItem friend7=new FriendListItem("Robin Sample", "Canberra, Australia");
		friends.add(friend1);
		friends.add(friend2);
		friends.add(friend3);
		friends.add(friend4);
		friends.add(friend5);
		friends.add(friend6);
		friends.add(friend7);
		
		adapter=new CustomAdapterForAddFriend(AddfriendsToInviteActivity.this,friends);
		friend_list.setAdapter(adapter);
		
		tvOk.setOnClickListener(listener);
		tick.setOnClickListener(listener);
		imgBack.setOnClickListener(listener);
		imgLogo.setOnClickListener(listener);
		
	}
	
	
	public void getId() {
		friend_list=(ListView) findViewById(R.id.list_friends);
		tick=(ImageView)findViewById(R.id.img_tick);
		tvOk=(TextView)findViewById(R.id.tv_ok);
		tvCount=(TextView)findViewById(R.id.tv_count);
		imgBack=(ImageView)findViewById(R.id.img_back);
		imgLogo=(ImageView)findViewById(R.id.img_logo);
	}
	/**
	 * Enables tick and tvOk for a positive count and disables them for zero or below; unlike the
	 * other pickers, it never writes tvCount.
	 */
	public void setCount(int i){
		count=i;
		if(count>0){
			tvOk.setTextColor(Color.parseColor("#F67500"));
			tick.setImageResource(R.drawable.select_yellow);
			tvOk.setEnabled(true);
			tick.setEnabled(true);
		}
		else{
			tvOk.setTextColor(Color.parseColor("#777777"));
			tick.setImageResource(R.drawable.select_gray);
			tvOk.setEnabled(false);
			tick.setEnabled(false);
			
		}
	}
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				
				finish();
				break;
			case R.id.img_logo:
				
				finish();
				break;
			default:
				// Both branches start the navigation screen and then finish this one. They differ
				// only in whether "Open" is attached.
				if(from.equals(""))
				{
					intent = new Intent(AddfriendsToInviteActivity.this, NavigationScreenActivity.class);
					startActivity(intent);
					finish();
					break;
				}
				else
				{
					intent = new Intent(AddfriendsToInviteActivity.this, NavigationScreenActivity.class);
					intent.putExtra("Open", from);
					startActivity(intent);
					finish();
					break;
				}
				
			}
		}
	};

}
