/*
 * Shows a group's members and its pending member requests in two switchable lists, loaded from a
 * server for the group id stored in preferences under "groupid". onCreate looks up the views,
 * wires a search box that filters both lists, starts the members load, and adds long-press
 * handlers that confirm, post a delete for one member or request, then reload that list. Every
 * network call shows a progress dialog, parses the reply as FriendsRequestList and treats
 * responseCode "200" as success, swapping in a fresh adapter; any other code shows
 * responseMessage, and a null reply shows a generic toast. A notification badge follows the
 * "notificationCount" preference and NotificationCount events from EventBus, and a bottom tab
 * strip jumps to sections of NavigationScreenActivity.
 */
package com.evvirio.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.adapter.MemberRequestListAdapter;
import com.evvirio.free.adapter.UserFriendListAdapter;
import com.evvirio.free.model.FriendsList;
import com.evvirio.free.model.FriendsRequest;
import com.evvirio.free.model.FriendsRequestList;
import com.evvirio.free.model.NotificationCount;
import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ManageMembersActivity extends Activity {
ImageView imgBack, imgEdit, imgFlag, imgLogo, imgCross;
FrameLayout flNewsFeed, flMyProfile, flFriends, flGroups, flRides;
View newsIndicator, profileIndicator, friendIndicator, groupIndicator, ridesIndicator;
/**
 * Backing list of the requests adapter; each successful membersRequestList response replaces it
 * with a new list object.
 */
List<FriendsRequest> rowItem;
MemberRequestListAdapter adapterRequest;
HorizontalScrollView llTabs;
EditText etSearchGroup;
UserFriendListAdapter adapterMembers;
/**
 * Backing list of the members adapter; each successful manageMember response replaces it with the
 * server's membersList.
 */
List<FriendsList> rowItem1;
ListView listMembers,listMemberRequests;
TextView tvMembers,tvMemberRequests;
/**
 * Reused by every navigation click, so it holds only the last Intent built.
 */
Intent intent;
private TextView tvCount;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_members);
		// getIds must run first, because everything below dereferences the views it looks up; it
		// also sets the initial badge from preferences.
		getIds();
		// Each keystroke filters both adapters, so the query also applies to the hidden list and
		// is already in effect when the user switches tabs.
		etSearchGroup.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // When user changed the Text
            	adapterMembers.getFilter().filter(charSequence);
            	adapterRequest.getFilter().filter(charSequence);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The request is asynchronous and its callback runs later on the main thread, so the empty
        // adapters attached below are in place first; a successful reply then replaces
        // adapterMembers.
        if (CommonUtils.isOnline(ManageMembersActivity.this)) {
			manageMember();
		} else {
		Toast.makeText(ManageMembersActivity.this, getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
	}

		// Asks the horizontal tab strip to bring the Groups tab into view.
		llTabs.requestChildFocus(flGroups, flGroups);
		rowItem = new ArrayList<FriendsRequest>();
		rowItem1 = new ArrayList<FriendsList>();
		adapterMembers = new UserFriendListAdapter(this, rowItem1);
		adapterRequest = new MemberRequestListAdapter(this, rowItem);
		listMembers.setAdapter(adapterMembers);
		listMemberRequests.setAdapter(adapterRequest);

		// Long-pressing a member opens a confirmation; OK posts a delete for that member, and
		// Cancel-free dismissal simply does nothing.
		listMembers.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				AlertDialog alertDialog = new AlertDialog.Builder(ManageMembersActivity.this).create();
				alertDialog.setMessage("Do yo want to remove this member ?");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int which) {

					  if (CommonUtils.isOnline(ManageMembersActivity.this)) {
						  final ProgressDialog progressDialog = ProgressDialog.show(ManageMembersActivity.this, "", "Please wait..");

						  JsonObject requestJson = new JsonObject();
						  // The group id comes from preferences and the user id from the adapter's
						  // item at the pressed position.
						  requestJson.addProperty("groupID", CommonUtils.getPreferences(ManageMembersActivity.this, "groupid"));
						  requestJson.addProperty("userID", ((FriendsList) adapterMembers.getItem(position)).userId);
						  Log.e("REQUEST","request"+requestJson);

						  Ion.with(ManageMembersActivity.this)
								  .load("http://203.0.113.10/trunk/api/deleteMember")
								  .setJsonObjectBody(requestJson)
								  .as(new TypeToken<FriendsRequestList>() {
								  })
								  .setCallback(new FutureCallback<FriendsRequestList>() {
									  @Override
									  public void onCompleted(Exception e, FriendsRequestList result) {

										  if (progressDialog != null) {
											  progressDialog.dismiss();
										  }

										  if(result!=null){
									      // Success is the exact string "200"; the row is first
									      // removed locally for immediate feedback, then the whole
									      // member list is fetched again, which rebuilds
									      // adapterMembers from the server's copy.
									      if(result.responseCode!=null && result.responseCode.equals("200")){
                                              Toast.makeText(ManageMembersActivity.this,result.responseMessage, Toast.LENGTH_LONG).show();
                                              rowItem1.remove(position);
                                              adapterMembers.notifyDataSetChanged();

											  if (CommonUtils.isOnline(ManageMembersActivity.this)) {
												  manageMember();
											  } else {
												  Toast.makeText(ManageMembersActivity.this, getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
											  }
                                          }else{
                                          Toast.makeText(ManageMembersActivity.this,result.responseMessage, Toast.LENGTH_LONG).show();	
                                          }
										  }else{
										  Toast.makeText(ManageMembersActivity.this,"Server is not responding, Please try again later.", Toast.LENGTH_LONG).show();	
										  }



                                      }
                                  });

					  } else {
						  Toast.makeText(ManageMembersActivity.this, getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
					  }
				  }
				});
				alertDialog.show();
				
                // Returning true consumes the long press so no ordinary item click follows it.
                return true;
            }
        });
		
        // Same confirm-and-delete flow as the members list, but posted to deleteMemberRequest with
        // the FriendsRequest's userID, and a success reloads through membersRequestList.
        listMemberRequests.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				AlertDialog alertDialog = new AlertDialog.Builder(ManageMembersActivity.this).create();
				alertDialog.setMessage("Do yo want to remove friend ?");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int which) {

					  if (CommonUtils.isOnline(ManageMembersActivity.this)) {
						  final ProgressDialog progressDialog = ProgressDialog.show(ManageMembersActivity.this, "", "Please wait..");

						  JsonObject requestJson = new JsonObject();
						  requestJson.addProperty("groupID", CommonUtils.getPreferences(ManageMembersActivity.this, "groupid"));
						  requestJson.addProperty("userID", ((FriendsRequest) adapterRequest.getItem(position)).userID);
						  Log.e("REQUEST", "request" + requestJson);

						  Ion.with(ManageMembersActivity.this)
								  .load("http://203.0.113.10/trunk/api/deleteMemberRequest")
								  .setJsonObjectBody(requestJson)
								  .as(new TypeToken<FriendsRequestList>() {
								  })
								  .setCallback(new FutureCallback<FriendsRequestList>() {
									  @Override
									  public void onCompleted(Exception e, FriendsRequestList result) {

										  if (progressDialog != null) {
											  progressDialog.dismiss();
										  }
										  if (result != null) {
											  if (result.responseCode != null && result.responseCode.equals("200")) {
												  Toast.makeText(ManageMembersActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
												  rowItem.remove(position);
												  adapterRequest.notifyDataSetChanged();

												  if (CommonUtils.isOnline(ManageMembersActivity.this)) {
													  membersRequestList();
												  } else {
													  Toast.makeText(ManageMembersActivity.this, getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
												  }
											  } else {
												  Toast.makeText(ManageMembersActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
											  }
										  } else {
											  Toast.makeText(ManageMembersActivity.this, "Server is not responding, Please try again later.", Toast.LENGTH_LONG).show();
										  }
									  }
								  });

					  } else {
						  Toast.makeText(ManageMembersActivity.this, getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
					  }
				  }
				});
				alertDialog.show();
        		
        		
                return true;
            }
        });
		
		
		
		// One shared listener dispatches on view id for navigation, tab switching and clearing the
		// search.
		flNewsFeed.setOnClickListener(listener);
		flMyProfile.setOnClickListener(listener);
		flFriends.setOnClickListener(listener);
		flGroups.setOnClickListener(listener);
		flRides.setOnClickListener(listener);
		imgBack.setOnClickListener(listener);
		imgLogo.setOnClickListener(listener);
		imgFlag.setOnClickListener(listener);
		tvMemberRequests.setOnClickListener(listener);
		tvMembers.setOnClickListener(listener);
		imgCross.setOnClickListener(listener);

        try {
            // Registration lets onEventMainThread receive NotificationCount posts; any exception
            // from EventBus is printed and otherwise ignored.
            EventBus.getDefault().register(ManageMembersActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
		
	}

    @Override
    protected void onStart() {
        super.onStart();

        // Records this screen under the name "Manager Member Screen" each time the activity
        // becomes visible.
        CommonUtils.setScreenTrack("Manager Member Screen",ManageMembersActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tells Google Analytics that this activity has stopped.
        GoogleAnalytics.getInstance(ManageMembersActivity.this).reportActivityStop(ManageMembersActivity.this);
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistering before super.onDestroy stops EventBus from delivering events to a
            // destroyed activity.
            EventBus.getDefault().unregister(ManageMembersActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * EventBus calls this by name on the main thread, which is why the badge view can be touched
     * directly.
     */
    public void onEventMainThread(NotificationCount event) {

        if(event!=null){

            // Saving the count keeps the badge correct when this or another screen later reads the
            // preference in getIds or onResume.
            CommonUtils.savePreferences(ManageMembersActivity.this,"notificationCount",event.totalCount);

            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(event.totalCount);
     }

    }
	
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            int id = arg0.getId();
            // The keyboard is hidden before every action, including ones that leave the screen.
            CommonUtils.hideSoftKeyboard(ManageMembersActivity.this);
            switch (id) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.img_logo:
                    finish();
                    break;

                case R.id.img_flag:
                    // Storing an empty string makes the length check in onResume fail, so the
                    // badge stays hidden after returning from NotificationActivity.
                    tvCount.setVisibility(View.GONE);
                	
                	CommonUtils.savePreferences(ManageMembersActivity.this,"notificationCount","");
                    
                	intent = new Intent(getApplicationContext(), NotificationActivity.class);
                    startActivity(intent);
                    break;
                case R.id.fl_newsfeed:
                    intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
                    intent.putExtra("Open", "News feed");
                    // With CLEAR_TOP, if NavigationScreenActivity is already in the task, the
                    // activities above it, this one included, are finished and it receives the
                    // intent; the "Open" extra carries the section label.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case R.id.fl_rides:
                    intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
                    intent.putExtra("Open", "Find a ride");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case R.id.fl_myProfile:
                    intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
                    intent.putExtra("Open", "My profile");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case R.id.fl_friends:
                    intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
                    intent.putExtra("Open", "Friends");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case R.id.fl_groups:
                    intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
                    intent.putExtra("Open", "Groups");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;

					// Selected tab gets orange fill with white text, the other gets the inverse;
					// the members list is fetched again on every tap.
					case R.id.tv_members:

						tvMembers.setBackgroundColor(Color.parseColor("#F67300"));
						tvMembers.setTextColor(Color.parseColor("#FFFFFF"));
						tvMemberRequests.setBackgroundColor(Color.parseColor("#FFFFFF"));
						tvMemberRequests.setTextColor(Color.parseColor("#F67300"));
						// Setting VISIBLE here is the only path that shows a list again after a
						// load hid it for being empty.
						listMembers.setVisibility(View.VISIBLE);
						listMemberRequests.setVisibility(View.GONE);
						if (CommonUtils.isOnline(ManageMembersActivity.this)) {
							manageMember();
						} else {
							Toast.makeText(ManageMembersActivity.this, getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
						}

						break;

					case R.id.img_cross:
						// Clearing the text fires onTextChanged with an empty sequence, which
						// resets the filter on both adapters.
						etSearchGroup.setText("");

						break;

					// Mirrors the members tab, showing the requests list and fetching it from the
					// server each time it is tapped.
					case R.id.tv_memberRequests:

						tvMemberRequests.setBackgroundColor(Color.parseColor("#F67300"));
						tvMemberRequests.setTextColor(Color.parseColor("#FFFFFF"));
						tvMembers.setBackgroundColor(Color.parseColor("#FFFFFF"));
						tvMembers.setTextColor(Color.parseColor("#F67300"));
						listMembers.setVisibility(View.GONE);
						listMemberRequests.setVisibility(View.VISIBLE);
						if (CommonUtils.isOnline(ManageMembersActivity.this)) {
							membersRequestList();
						} else {
							Toast.makeText(ManageMembersActivity.this, getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
						}

						break;


					default:
                    break;
            }
        }
    };
	
	
	/**
	 * Binds every view field from the layout, then sets the badge from the stored count.
	 */
	private void getIds() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgEdit = (ImageView) findViewById(R.id.img_edit);
		imgFlag = (ImageView) findViewById(R.id.img_flag);
		imgLogo = (ImageView) findViewById(R.id.img_logo);
		llTabs = (HorizontalScrollView) findViewById(R.id.ll_tabs);
		flNewsFeed = (FrameLayout) findViewById(R.id.fl_newsfeed);
		flMyProfile = (FrameLayout) findViewById(R.id.fl_myProfile);
		flFriends = (FrameLayout) findViewById(R.id.fl_friends);
		flGroups = (FrameLayout) findViewById(R.id.fl_groups);
		flRides = (FrameLayout) findViewById(R.id.fl_rides);
		newsIndicator = findViewById(R.id.newsIndicator);
		profileIndicator = findViewById(R.id.profileIndicator);
		friendIndicator = findViewById(R.id.friendIndicator);
		groupIndicator = findViewById(R.id.groupIndicator);
		ridesIndicator = findViewById(R.id.ridesIndicator);
		etSearchGroup = (EditText) findViewById(R.id.et_search_group);
		imgCross = (ImageView) findViewById(R.id.img_cross);
		tvMembers = (TextView) findViewById(R.id.tv_members);
		tvMemberRequests = (TextView) findViewById(R.id.tv_memberRequests);
		listMembers = (ListView) findViewById(R.id.list_members);
		listMemberRequests = (ListView) findViewById(R.id.list_memberRequests);
        tvCount = (TextView) findViewById(R.id.tvCount);

        // The badge shows only for a non-null, non-empty stored count; for example a saved "3"
        // displays 3, while the "" written by the flag button hides it.
        if(CommonUtils.getPreferences(ManageMembersActivity.this,"notificationCount")!=null&&CommonUtils.getPreferences(ManageMembersActivity.this,"notificationCount").length()>0){

            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(CommonUtils.getPreferences(ManageMembersActivity.this,"notificationCount"));

        }else{

            tvCount.setVisibility(View.GONE);
        }
	}


    @Override
    protected void onResume() {
        super.onResume();

        // Repeats the getIds check so a count saved or cleared while this screen was hidden is
        // reflected when it returns.
        if(CommonUtils.getPreferences(ManageMembersActivity.this,"notificationCount")!=null&&CommonUtils.getPreferences(ManageMembersActivity.this,"notificationCount").length()>0){

            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(CommonUtils.getPreferences(ManageMembersActivity.this,"notificationCount"));

        }else{

            tvCount.setVisibility(View.GONE);
        }
    }


    /**
     * Posts {"groupID": stored id} to groupMembers and, on a "200" reply, rebuilds the members
     * list from result.membersList.
     */
    private void manageMember() {

		// The dialog is created before the request, so it is visible until the callback dismisses
		// it, whatever the outcome.
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait..");

		JsonObject requestJson = new JsonObject();
		requestJson.addProperty("groupID", CommonUtils.getPreferences(this, "groupid"));
		Log.e("REQUEST","request"+requestJson);

		Ion.with(this)
				.load("http://203.0.113.10/trunk/api/groupMembers")
				.setJsonObjectBody(requestJson)
				.as(new TypeToken<FriendsRequestList>() {
				})
				.setCallback(new FutureCallback<FriendsRequestList>() {
					@Override
					public void onCompleted(Exception e, FriendsRequestList result) {


						// The reply is serialised back to JSON only for logging; any exception is
						// swallowed so logging cannot stop the handling below.
						try{
							Gson gson=new Gson();
							String resultLocal = gson.toJson(result, FriendsRequestList.class);
							Log.e("resultLocal",resultLocal);

						}catch (Exception ex){}

						if(progressDialog!=null)
							progressDialog.dismiss();

						if(result!=null){
						if(result.responseCode!=null && result.responseCode.equalsIgnoreCase("200")){

							// A new adapter is built around the new list rather than notifying the
							// old one; the text already in the search box has not been passed to
							// its filter until the next keystroke.
							rowItem1 = result.membersList;
							adapterMembers = new UserFriendListAdapter(ManageMembersActivity.this, rowItem1);
							listMembers.setAdapter(adapterMembers);

							// An empty member list hides the ListView; it stays hidden until the
							// members tab is tapped again.
							if (rowItem1.size() <= 0) {
								listMembers.setVisibility(View.GONE);
							}

							Log.e("RESULT","RESULT"+result.responseMessage);
						}else{
						Toast.makeText(ManageMembersActivity.this,result.responseMessage, Toast.LENGTH_LONG).show();}
					}else{
					Toast.makeText(ManageMembersActivity.this,"Server is not responding, Please try again later.", Toast.LENGTH_LONG).show();	
					}
				}
			});

	}

    
    /**
     * Posts {"groupID": stored id} to groupRequestList and, on a "200" reply, rebuilds the
     * requests list from result.requestList; here the dialog is dismissed before the logging step.
     */
    private void membersRequestList() {

		final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait..");

	      JsonObject requestJson = new JsonObject();
	      requestJson.addProperty("groupID", CommonUtils.getPreferences(this, "groupid"));
	      Log.e("REQUEST","request"+requestJson);
	      
	      Ion.with(this)
	      .load("http://203.0.113.10/trunk/api/groupRequestList")
	      .setJsonObjectBody(requestJson)
	      .as(new TypeToken<FriendsRequestList>() {
          })
	      .setCallback(new FutureCallback<FriendsRequestList>() {
	          @Override
	          public void onCompleted(Exception e, FriendsRequestList result) {
	        	  
	        	  if(progressDialog!=null)
	      			progressDialog.dismiss();

				  try{
					  Gson gson=new Gson();
					  String resultLocal = gson.toJson(result, FriendsRequestList.class);
					  Log.e("resultLocal",resultLocal);

				  }catch (Exception ex){}

				  if(result!=null){
				  if(result.responseCode!=null && result.responseCode.equals("200")){

					  // As with members, the field and adapter are both replaced, so the
					  // long-press handler's position refers to this new adapter.
					  rowItem = result.requestList;
					  adapterRequest = new MemberRequestListAdapter(ManageMembersActivity.this,rowItem);
					  listMemberRequests.setAdapter(adapterRequest);
	                    
	                    // An empty request list hides its ListView until the requests tab is
	                    // tapped again.
	                    if (rowItem.size() <=0) {
	      			   listMemberRequests.setVisibility(View.GONE);
						}
	                    
	                    Log.e("RESULT","RESULT"+result.responseMessage);
				  		}else{
						Toast.makeText(ManageMembersActivity.this,result.responseMessage, Toast.LENGTH_LONG).show();}
				  		}else{
						  Toast.makeText(ManageMembersActivity.this,"Server is not responding, Please try again later.", Toast.LENGTH_LONG).show();	
				  		}
				
	          }
	      });

	}
}
