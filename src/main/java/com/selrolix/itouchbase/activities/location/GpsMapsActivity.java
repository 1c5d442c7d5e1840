package com.selrolix.itouchbase.activities.location;

import android.os.Bundle;

import com.selrolix.common.BaseActivity;
import com.selrolix.itouchbase.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * An activity that displays a map centered at a specific point.
 */
public class GpsMapsActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * The point that will be in focus
     */
    public static final String TARGET_POINT = "target_point";

    private GoogleMap mMap;
    private LatLng targetPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_maps);

        //Retrieve and set the targetPoint
        this.targetPoint = (LatLng) getIntent().getParcelableExtra(TARGET_POINT);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        if (targetPoint != null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Adds a marker on the target point and zooms the camera on it.
     *
     * @param googleMap the main object for the Google Maps API
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.getUiSettings().setAllGesturesEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(true);

        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.addMarker(new MarkerOptions().position(targetPoint).title("Target Point").draggable(false));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetPoint, 18));
    }

    @Override
    public void updateUI() {

    }
}
