/*
 * Lets the user pick a start and an end point and returns them to the caller. Points come either
 * from map taps or from two typed places resolved with the Geocoder when Find is pressed. Both
 * paths set origin, destination and their address text, then call showRoute. showRoute encodes the
 * two-point path, computes the distance and draws the route. Done sends all of these back as
 * string extras with RESULT_OK. Map taps alternate between setting the start and the end.
 */
package com.evvirio.free;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvirio.free.location.MapDisplayUtils;
import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PickRouteActivity extends ActionBarActivity implements View.OnClickListener {

	private FragmentManager fragmentManager;
	private SupportMapFragment mapFragment;
	private GoogleMap map;
	private MapDisplayUtils mapDisplayUtils;
	private ImageView imgBack;
	private EditText etFrom, etTo;
	private Button btnFind, btnDone;
	/**
	 * A null origin means nothing is picked yet, and an origin with a null destination means the
	 * next tap sets the end; Done needs both.
	 */
	private LatLng origin, destination;
	/**
	 * path holds the encoded line from showRoute; path and distance are only meaningful once both
	 * ends are set.
	 */
	private String originAddress, destinationAddress, path;
	private double distance;

	/**
	 * Lets the listener-based and the blocking Geocoder branches of getLatLng hand back their
	 * result the same way.
	 */
	private interface OnLatLngFound {
		void onFound(LatLng latLng);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pick_route);

		mapDisplayUtils = new MapDisplayUtils();
		fragmentManager = getSupportFragmentManager();
		mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.pick_route);
		map = mapFragment.getMap();

		getIds();

		// A tap on the map picks the start, the next one the end; a third starts over.
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				String address = MapDisplayUtils.getAddress(PickRouteActivity.this, point.latitude, point.longitude);
				// When reverse geocoding yields nothing, the coordinates themselves, for example
				// "51.5, -0.12", become the address text.
				if (address.length() == 0) {
					address = point.latitude + ", " + point.longitude;
				}
				// With both ends already set, a tap starts over: it becomes the new origin and
				// clears the end, the To field and the drawn route.
				if (origin == null || destination != null) {
					origin = point;
					originAddress = address;
					destination = null;
					etFrom.setText(address);
					etTo.setText("");
					map.clear();
				} else {
					destination = point;
					destinationAddress = address;
					etTo.setText(address);
					showRoute();
				}
			}
		});

		// UpdateRideActivity passes the ride's present addresses: its route is found at once.
		if (getIntent().getStringExtra("origin_address") != null && getIntent().getStringExtra("destination_address") != null) {
			etFrom.setText(getIntent().getStringExtra("origin_address"));
			etTo.setText(getIntent().getStringExtra("destination_address"));
			findRoute();
		}
	}

	private void getIds() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		etFrom = (EditText) findViewById(R.id.et_from);
		etTo = (EditText) findViewById(R.id.et_to);
		btnFind = (Button) findViewById(R.id.btn_find);
		btnDone = (Button) findViewById(R.id.btn_done);

		imgBack.setOnClickListener(this);
		btnFind.setOnClickListener(this);
		btnDone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_find:
			CommonUtils.hideSoftKeyboard(PickRouteActivity.this);
			findRoute();
			break;
		case R.id.btn_done:
			// Pressing Done without a full route keeps the screen open and shows a message.
			if (origin == null || destination == null) {
				Toast.makeText(PickRouteActivity.this, "Please pick a route.", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("origin_address", originAddress);
			intent.putExtra("destination_address", destinationAddress);
			intent.putExtra("origin_lat", String.valueOf(origin.latitude));
			intent.putExtra("origin_lng", String.valueOf(origin.longitude));
			intent.putExtra("destination_lat", String.valueOf(destination.latitude));
			intent.putExtra("destination_lng", String.valueOf(destination.longitude));
			// Every value goes back as a string, for example origin_lat "12.97", so the caller
			// reads them with getStringExtra.
			intent.putExtra("distance", String.valueOf(distance));
			intent.putExtra("path_list", path);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	/*
	 * Finds both typed places and shows the route between them.
	 */
	private void findRoute() {
		// The lookups are chained: the destination is looked up only in the origin's callback, and
		// both results are checked together. A miss on either end shows one message and leaves the
		// previous route in place.
		final String from = etFrom.getText().toString().trim();
		final String to = etTo.getText().toString().trim();
		getLatLng(from, new OnLatLngFound() {
			@Override
			public void onFound(final LatLng fromLatLng) {
				getLatLng(to, new OnLatLngFound() {
					@Override
					public void onFound(LatLng toLatLng) {
						if (fromLatLng == null || toLatLng == null) {
							Toast.makeText(PickRouteActivity.this, "Location not found.", Toast.LENGTH_SHORT).show();
							return;
						}
						origin = fromLatLng;
						// The typed text, not the Geocoder's address, is what Done returns as the
						// address.
						originAddress = from;
						destination = toLatLng;
						destinationAddress = to;
						showRoute();
					}
				});
			}
		});
	}

	/*
	 * The path is the straight segment from origin to destination.
	 */
	private void showRoute() {
		// Only two points are used, so the drawn path is a straight segment; the distance comes
		// from the same two coordinates.
		ArrayList<LatLng> paths = new ArrayList<LatLng>();
		paths.add(origin);
		paths.add(destination);
		path = mapDisplayUtils.encode(paths);
		distance = MapDisplayUtils.calculateDistance(origin.latitude, origin.longitude, destination.latitude, destination.longitude);
		// Clearing first leaves just this one route on the map.
		map.clear();
		mapDisplayUtils.showRouteMap(path, map, 0, 0);
	}

	/*
	 * Looks the address up with the Geocoder; the answer comes on the main thread, null when none.
	 */
	private void getLatLng(String address, final OnLatLngFound onFound) {
		// An empty field answers null at once without calling the Geocoder, and findRoute reports
		// that as "Location not found."
		if (address.length() == 0) {
			onFound.onFound(null);
			return;
		}
		Geocoder geocoder = new Geocoder(PickRouteActivity.this, Locale.getDefault());
		// From API 33 the listener form is used. Its callbacks may arrive on another thread, so
		// each answer is posted back with runOnUiThread. Before API 33 the blocking call runs on
		// the calling thread and answers directly.
		if (Build.VERSION.SDK_INT >= 33) {
			geocoder.getFromLocationName(address, 1, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(final List<Address> addresses) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Only the first match counts, since at most one is requested.
							onFound.onFound(addresses.size() > 0 ? new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude()) : null);
						}
					});
				}

				@Override
				public void onError(String errorMessage) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onFound.onFound(null);
						}
					});
				}
			});
		} else {
			LatLng latLng = null;
			try {
				List<Address> addresses = geocoder.getFromLocationName(address, 1);
				if (addresses != null && addresses.size() > 0) {
					latLng = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			onFound.onFound(latLng);
		}
	}
}
