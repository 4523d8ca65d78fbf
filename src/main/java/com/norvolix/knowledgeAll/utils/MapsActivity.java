/*
 * Hosts a Google Maps fragment and adds one marker once the map is ready, then centres the camera
 * on it.
 */
package com.norvolix.knowledgeAll.utils;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norvolix.knowledgeAll.R;

/**
 * An activity that displays a map with a marker in Sydney.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Stays null until onMapReady runs, because getMapAsync delivers the map later through the
     * callback.
     */
    public GoogleMap map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // This activity is the callback, so onMapReady is called on it when the map is ready.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Latitude −34 and longitude 151, the same point used for the marker and for the camera
        // move.
        LatLng Sydney = new LatLng(-34.0, 151.0);
        map.addMarker(new MarkerOptions().position(Sydney)  //marker
                .title("Marker in Sydney"));
        //移动相机到标记位置
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(Sydney));
    }
}
