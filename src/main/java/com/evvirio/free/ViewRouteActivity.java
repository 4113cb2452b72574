/*
 * Draws a ride's route on a map. onCreate takes the map from the SupportMapFragment declared in
 * the layout and passes it, with the path string from the "path_list" extra, to
 * MapDisplayUtils.showRouteMap. Back and logo both close the screen, and onStart and onStop report
 * the screen to analytics.
 */
package com.evvirio.free;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.evvirio.free.location.MapDisplayUtils;
import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

public class ViewRouteActivity extends ActionBarActivity implements
        View.OnClickListener {

    private FragmentManager fragmentManager;
    private SupportMapFragment mapFragment;
    private GoogleMap map;
    private String path;
    private MapDisplayUtils mapDisplayUtils;
    private ImageView imgBack, imgLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to come before setContentView, since window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_view_route);

        mapDisplayUtils = new MapDisplayUtils();
        fragmentManager = getSupportFragmentManager();
        // The fragment comes from the layout, so this lookup only works after setContentView.
        mapFragment = (SupportMapFragment) fragmentManager
                .findFragmentById(R.id.view_route);
        map = mapFragment.getMap();

        getIDs();
        // Same key ShareRideActivity uses when it starts this screen; null when the extra is
        // absent.
        path = getIntent().getStringExtra("path_list");

        // Any exception while drawing is only printed, so the screen stays open showing the map
        // without a route.
        try {
            mapDisplayUtils.showRouteMap(path, map, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the two images and registers the activity itself as their click handler.
     */
    private void getIDs() {
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgLogo = (ImageView) findViewById(R.id.img_logo);

        imgBack.setOnClickListener(this);
        imgLogo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_logo:
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonUtils.setScreenTrack("View Route Screen", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
