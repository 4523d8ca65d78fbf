/*
 * Checks that MapsActivity hosts a SupportMapFragment. It then calls onMapReady by hand with a
 * GoogleMap whose delegate is a java.lang.reflect.Proxy. One InvocationHandler answers both the
 * map and the camera factory and records each call's first argument by method name, so the marker
 * and the camera target can be read back.
 */
package com.norvolix.knowledgeAll.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norvolix.knowledgeAll.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    @Test
    public void opensWithItsMapAndTheMapCallbackMarksSydneyAndMovesTheCameraThere() {
        // nothing starts it: the plain intent of its manifest entry
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // The fragment is found by the R.id.map container id.
        assertTrue(maps.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);

        // Without Google Play services the map never gets ready, so the test plays the map's
        // service side: it records what the activity asks of the map.
        Map<String, Object> calls = new HashMap<>();
        // Keeps only the last first argument per method name; newLatLng returns the LatLng
        // wrapped, so the camera update carries it on to moveCamera, and every other call returns
        // null.
        InvocationHandler service = (proxy, method, args) -> {
            calls.put(method.getName(), args[0]);
            return method.getName().equals("newLatLng") ? ObjectWrapper.wrap(args[0]) : null;
        };
        ClassLoader loader = getClass().getClassLoader();
        // CameraUpdateFactory.zza takes the proxy as its delegate, so
        // CameraUpdateFactory.newLatLng works in the activity.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(loader,
                new Class<?>[] {ICameraUpdateFactoryDelegate.class}, service));
        // Calling onMapReady directly stands in for the callback that would arrive once the map
        // loads.
        maps.onMapReady(new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(loader,
                new Class<?>[] {IGoogleMapDelegate.class}, service)));
        MarkerOptions marker = (MarkerOptions) calls.get("addMarker");
        assertEquals(new LatLng(-34, 151), marker.getPosition());
        assertEquals("Marker in Sydney", marker.getTitle());
        // moveCamera received the wrapper that newLatLng returned; unwrapping it gives back the
        // same LatLng.
        assertEquals(new LatLng(-34, 151), ObjectWrapper.unwrap((IObjectWrapper) calls.get("moveCamera")));
    }
}
