package com.norvolix.knowledgeAll.utils;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import c.d.a.a.g.c_2;
import c.d.a.a.g.e_2;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norvolix.knowledgeAll.R;

/**
 * An activity that displays a map with a marker in Sydney.
 */
public class MapsActivity extends FragmentActivity implements e_2 {

    public c_2 map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().X(R.id.map);
        mapFragment.a(this);
    }

    @Override
    public void onMapReady(c_2 googleMap) {
        map = googleMap;
        LatLng Sydney = new LatLng(-34.0, 151.0);
        map.a(new MarkerOptions().b0(Sydney)  //marker
                .c0("Marker in Sydney"));
        //移动相机到标记位置
        map.b(c.d.a.a.g.b_2.a(Sydney));
    }
}
