/*
 * Records a ride on a map by turning a stream of location fixes into a drawn route, a running
 * distance, elapsed time and average speed, then hands the finished route to NewRideActivity. The
 * `action` field decides what `gotLocation` does with each fix. START_SCREEN only centres the
 * camera. RECORD_RIDE appends the fix to `paths` and refreshes the stats. `startRecord` and
 * `pauseRecord` flip `recordStatus` and start or stop the `LocationTracker`. The Start button, the
 * back key and `showDialog` all route through that status, so a ride is only submitted after the
 * user confirms stopping.
 */
package com.evvirio.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.location.LocationResult;
import com.evvirio.free.location.LocationTracker;
import com.evvirio.free.location.MapDisplayUtils;
import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class RecordRideActivity extends ActionBarActivity implements LocationResult, View.OnClickListener{

	private Button btnStart;
	private AlertDialog gpsAlert;
	private TextView tvGpsOff, tvRideTime, tvAverageSpeed, tvDistanceTravelled;
	private Button btnRestStop, btnShare;
	private LinearLayout llGpsOn;
	private FragmentManager fragmentManager;
	private SupportMapFragment mapFragment;
	private GoogleMap map;
	private LocationTracker locationTracker;
	/**
	 * Either START_SCREEN or RECORD_RIDE. It is switched to RECORD_RIDE only when the Start button
	 * begins recording, and never switched back.
	 */
	private int action;
	private static final int START_SCREEN = 100;
	private static final int RECORD_RIDE = 101;
	/**
	 * 0 means idle and 1 means recording. The Start, rest-stop and back-key handlers all branch on
	 * this value.
	 */
	private int recordStatus = 0;
	/**
	 * Last recorded fix. Zero in both means no fix has been recorded yet, so the first fix adds no
	 * distance.
	 */
	private double pLatitude = 0, pLongitude = 0;
	private double totalDistance = 0, speed = 0;
	/**
	 * Ordered fixes of the ride. The first and last entries become the start and end points sent
	 * to NewRideActivity.
	 */
	private ArrayList<LatLng> paths = new ArrayList<LatLng>();
	private long startTime = 0;
	private long pauseTime = 0, totalTime;
	private MapDisplayUtils mapDisplayUtils;
	private ImageView imgBack, imgLogo;
	/**
	 * Prints at most four decimals, so 1.23456 becomes "1.2346".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.####");
	private ArrayList<String> restStops = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_ride);

		mapDisplayUtils = new MapDisplayUtils();
		// The activity passes itself as the LocationResult, so each fix arrives in `gotLocation`.
		locationTracker = new LocationTracker(this, this);
		locationTracker.onUpdateLocation();
		action = START_SCREEN;

		getIds();
		setListeners();
		// Puts the screen into the idle layout. Passing true skips the stop-recording dialog that
		// a later pause would show.
		pauseRecord(true);
	}

	private void getIds() {

		imgBack = (ImageView) findViewById(R.id.img_back);
		imgLogo = (ImageView) findViewById(R.id.img_logo);

		fragmentManager = getSupportFragmentManager();
		mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.record_route);
		map = mapFragment.getMap();
		map.setMyLocationEnabled(true);

		btnStart = (Button) findViewById(R.id.btnStart);
		tvGpsOff = (TextView) findViewById(R.id.tv_gps_off);
		llGpsOn = (LinearLayout) findViewById(R.id.ll_gps_on);
		tvRideTime  = (TextView) findViewById(R.id.tv_ride_time);
		tvAverageSpeed = (TextView) findViewById(R.id.tv_avg_speed);
		tvDistanceTravelled = (TextView) findViewById(R.id.tv_distance);
		btnRestStop = (Button) findViewById(R.id.btn_rest_Stop);
		btnShare = (Button) findViewById(R.id.btn_share);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The GPS provider is checked again on every resume, so returning from the settings screen
		// with GPS still off brings the alert back.
		LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
		boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(!statusOfGPS) {
			showGPSAlert();
		}
	}

	private void showGPSAlert() {
		// The dialog is built once and reused afterwards, and it is only shown again when it is
		// not already visible.
		if(gpsAlert == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog can't be dismissed by tapping outside it, so the user must pick Yes,
			// which opens the system location settings, or No.
			builder.setMessage("GPS is disable, please enable it.")
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
					Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
					startActivity(myIntent);
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			});
			gpsAlert = builder.create();
			gpsAlert.show();
		}
		else {
			try {
				if(!gpsAlert.isShowing()) {
					gpsAlert.show();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();	
		CommonUtils.setScreenTrack("Record Ride Screen", this);
	}
	@Override
	protected void onStop() {	
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		// Stops location updates before the activity is torn down, so no further fixes are
		// delivered to it.
		locationTracker.stopLocationUpdate();
		super.onDestroy();
	}

	private void setListeners() {
		imgBack.setOnClickListener(this);
		imgLogo.setOnClickListener(this);
		btnStart.setOnClickListener(this);
		btnRestStop.setOnClickListener(this);
		btnShare.setOnClickListener(this);
	}

	@Override
	public void gotLocation(Location location) {

		Log.e("gotLocation","gotLocation"+pLatitude+" "+pLongitude);

		if(location != null) {
			switch (action) {
			case START_SCREEN:

				try {
					// Centres the map on the fix at zoom 14, then stops updates because this
					// preview needs only one fix.
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14));
					locationTracker.stopLocationUpdate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case RECORD_RIDE:

				// A fix identical to the previous one is ignored, so a stationary device adds no
				// points and the stats do not refresh.
				if (location.getLatitude()!=pLatitude ||	location.getLongitude()!=pLongitude) {
					paths.add(new LatLng(location.getLatitude(), location.getLongitude()));
					double distance = 0;
					// With no previous fix the segment counts as 0. For example, the first fix of
					// a ride leaves `totalDistance` unchanged.
					if(pLatitude != 0 && pLongitude != 0) {
						distance = MapDisplayUtils.calculateDistance(pLatitude, pLongitude, location.getLatitude(), location.getLongitude());
					}else {
						distance = 0;
					}
					totalDistance = totalDistance + distance ;
					// Elapsed time is measured from `startRecord`. Average speed is then derived
					// from the running distance and this duration.
					totalTime = System.currentTimeMillis() - startTime;
					speed = CommonUtils.getAvgSpeed(totalDistance, totalTime);
					updateUI(totalDistance, totalTime, speed);
					try {
						// The map is cleared and the whole route is redrawn from `paths` on every
						// accepted fix.
						map.clear();
						mapDisplayUtils.showRouteMap(paths, map);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The previous position is only updated after the distance is computed, so the
					// next fix measures from this one.
					pLatitude = location.getLatitude();
					pLongitude = location.getLongitude();
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnStart:
			// The first tap starts recording. While recording, the same button asks for
			// confirmation to stop and save the ride.
			if(recordStatus == 0) {
				startRecord();
				// Set after `startRecord` restarts updates, so later fixes are treated as part of
				// the ride.
				action = RECORD_RIDE;
			}else {
				showDialog();
			}
			break;

		case R.id.img_back:
			finish();
			break;

		case R.id.img_logo:
			finish();
			break;

		case R.id.btn_rest_Stop:
			if(recordStatus == 1) {
				// A rest stop needs at least one recorded fix. Its address is looked up for the
				// last recorded position.
				if(pLatitude!=0 && pLongitude!=0) {
					String restAddress = MapDisplayUtils.getAddress(RecordRideActivity.this, pLatitude,pLongitude );
					if(restAddress != null && restAddress.length() > 0 ) {
						restStops.add(restAddress);
						Toast.makeText(this, "Rest stop is stored successfully.", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(this, "Rest stop is not stored.", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(this, "Please start record ride first.", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_share:
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT,  getString(R.string.app_name));
			intent.putExtra(Intent.EXTRA_TEXT,  getString(R.string.share_text));
			startActivity(Intent.createChooser(intent, "Share via ..."));
			break;
		}
	}

	/**
	 * Restarts location updates and resets the ride clock. The earlier START_SCREEN handling may
	 * have stopped updates.
	 */
	private void startRecord() {
		recordStatus = 1;
		btnStart.setText("Save & Complete Ride");
		llGpsOn.setVisibility(View.VISIBLE);
		tvGpsOff.setVisibility(View.GONE);
		locationTracker.onUpdateLocation();
		startTime = System.currentTimeMillis();
	}

	private void pauseRecord(boolean onCreated) {
		recordStatus = 0;
		llGpsOn.setVisibility(View.INVISIBLE);
		tvGpsOff.setVisibility(View.VISIBLE);
		locationTracker.stopLocationUpdate();
		pauseTime = System.currentTimeMillis();
		if(!onCreated) {
			showDialog();
		}
	}

	/**
	 * Example: 3,725,000 ms shows "1 hr 2 min, 5 sec", because 62 minutes % 60 = 2 and 3725
	 * seconds % 60 = 5.
	 */
	private void updateUI(double totalDistance, long totalTime, double speed) {
		tvRideTime.setText(String.format("%d hr %d min, %d sec", 
				TimeUnit.MILLISECONDS.toHours(totalTime), 
				TimeUnit.MILLISECONDS.toMinutes(totalTime) % TimeUnit.HOURS.toMinutes(1), 
				TimeUnit.MILLISECONDS.toSeconds(totalTime) % TimeUnit.MINUTES.toSeconds(1)));

		// A zero, negative or infinite speed is shown as "0.0 km/h", for instance when no time or
		// distance has been recorded yet.
		if (this.speed <= 0.0 || Double.isInfinite(this.speed)) {
			tvAverageSpeed.setText("0.0 km/h");
		} else {
			String speedText = decimalFormat.format(this.speed);
			tvAverageSpeed.setText(speedText + " km/h");
		}
		// Distance is divided by 1000 before display, so 1234.5 becomes "1.2345 km".
		tvDistanceTravelled.setText(decimalFormat.format((totalDistance / 1000.0)) + " km");
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
        	// The back key is consumed in both branches. While recording it asks to stop instead
        	// of leaving and losing the ride.
        	if(recordStatus == 1 ) {
        		showDialog();
        	}else {
        		finish();
        	}
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	private void showDialog(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(RecordRideActivity.this);
		alertDialog.setMessage("Are you want stop recording.");
		alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Stops location updates without opening this dialog again.
					pauseRecord(true);
					
					Intent intent = new Intent(RecordRideActivity.this, NewRideActivity.class);
					intent.putExtra("key", 1);
					intent.putExtra("path_list", mapDisplayUtils.encode(paths));
					// An empty `paths` makes this `get(0)` throw. The catch then shows the "no
					// path" toast and the activity stays open.
					intent.putExtra("startLat", String.valueOf(paths.get(0).latitude));
					intent.putExtra("startLng", String.valueOf(paths.get(0).longitude));
					intent.putExtra("endLat", String.valueOf(paths.get(paths.size()-1).latitude));
					intent.putExtra("endLng", String.valueOf(paths.get(paths.size()-1).longitude));
					intent.putExtra("distance", String.valueOf(totalDistance));
					intent.putStringArrayListExtra("restAddress", restStops);
					startActivity(intent);
					finish();
				}catch(Exception e ) {
					Toast.makeText(RecordRideActivity.this, "You have not path for create ride.", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});
		alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
}
