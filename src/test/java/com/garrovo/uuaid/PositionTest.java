/*
 * Checks where car 7 is shown. From the index screen, GoogleMapActivity shows a popup pinned on
 * the map view; without a fix it shows placeholder text. From the messages path the fix arrives as
 * raw values with way flags. CurrentPositionActivity hands its fix to an implicit view intent,
 * which Host keeps in outside because it names no component. A Geocoder shadow answers only off
 * the main thread, and the converter is compared against WGS-84 to GCJ-02 pairs.
 */
package com.garrovo.uuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.MapView;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class PositionTest extends AppCase {

    /** The sample car 7's latest fix, 39.92190 N 116.44360 E, in GCJ-02 as the popup shows it (lon,lat). */
    private static final String CAR7_GCJ = "116.449795,39.923267";

    @Test
    public void indexShowsMapAtConvertedFix() throws Exception {
        index();
        open(R.id.Button_Index_CurrentPosition);
        GoogleMapActivity map = shownMap();
        // Opened from index, the back label names the vehicle's position. Opened from the messages
        // path, it names where the event happened.
        assertEquals("车辆位置", text(map, R.id.btn_googlemap_backindex_label));
        assertEquals(CAR7_GCJ, popup(map));
        // The first overlay is a MyOverLay, and the no-time layout stays hidden while a fix
        // exists.
        assertTrue(((MapView) map.findViewById(R.id.mapview)).getOverlays().get(0) instanceof MyOverLay);
        assertEquals(View.GONE, map.findViewById(R.id.googlemap_nulltimelayout).getVisibility());
    }

    @Test
    public void fixAbroadKeepsItsSignsUnconverted() throws Exception {
        append("gps|7|2026-12-04 08:00:00|-33.5|-70.25|800|0|0");
        index();
        open(R.id.Button_Index_CurrentPosition);
        // The appended fix lies south and west, outside the converted area. The popup shows it
        // exactly as stored, longitude first, signs kept.
        assertEquals("-70.25,-33.5", popup(shownMap()));
    }

    @Test
    public void carWithoutFixShowsNoPositionText() throws Exception {
        remove("gps|7|");
        index();
        open(R.id.Button_Index_CurrentPosition);
        assertTrue(host.waitFor(() -> host.top() instanceof GoogleMapActivity
                && host.top().findViewById(R.id.txt_googlemap_null).getVisibility() == View.VISIBLE, 15000));
        Activity map = host.top();
        // The placeholder text is searched among all shown texts, because it is not read from a
        // single known view.
        assertTrue(Host.texts(map.getWindow().getDecorView()).contains("暂无车辆位置信息"));
        assertEquals(View.GONE, map.findViewById(R.id.mapview).getVisibility());
    }

    /** A fault's or alarm's fix, passed the way MsgActivity passes it (raw 1/3,600,000 degrees and way flags). */
    @Test
    public void messagesFixShowsOnBothScreens() throws Exception {
        IndexActivity index = index();
        // The popup must equal CAR7_GCJ, so these raw values have to name the same point as the
        // fix used by the index path.
        index.startActivity(fromMessages(index, GoogleMapActivity.class, "143718840", "419196960"));
        host.pump();
        GoogleMapActivity map = host.top(GoogleMapActivity.class);
        assertEquals("发生位置", text(map, R.id.btn_googlemap_backindex_label));
        assertEquals(CAR7_GCJ, popup(map));
        // The map's back button finishes it, and pump returns to the index screen.
        host.click(R.id.btn_googlemap_backindex);
        // Without the add-on; Hong Kong lies outside the mainland outline, so it is not converted.
        index.startActivity(fromMessages(index, CurrentPositionActivity.class, "80280000", "411012000"));
        host.pump();
        // outside.get(0) is the first implicit intent of this test. The map is asked for the raw
        // point, unshifted.
        assertMapAt(host.outside.get(0), 22.3, 114.17);
    }

    /** A geocoder whose address names the point it was asked for; like a phone's network, it gives none on the main thread. */
    @Implements(Geocoder.class)
    public static class PointGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Inside a Robolectric test, the main looper's thread is the test thread, so an
            // address appears only when the app asks from a worker.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return List.of();
            }
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "北京市");
            // The second address line echoes the coordinates the geocoder received, which lets the
            // test see whether the raw or the converted point was looked up.
            address.setAddressLine(1, latitude + " " + longitude);
            return List.of(address);
        }
    }

    @Test
    @Config(shadows = PointGeocoder.class)
    public void withoutAddOnFixOpensMapAndRefreshShowsAddress() throws Exception {
        IndexActivity index = index();
        Intent intent = new Intent(index, CurrentPositionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("activity", "IndexActivity");
        intent.putExtras(bundle);
        synchronized (server) {
            index.startActivity(intent);
            host.pump();
        }
        // Both the screen being in front and the recorded outside intent are awaited, because the
        // intent is sent after the screen's request returns.
        assertTrue(host.waitFor(() -> host.top() instanceof CurrentPositionActivity && !host.outside.isEmpty(), 15000));
        // The outside map receives the converted point, the same one CAR7_GCJ gives in lon,lat
        // order.
        assertMapAt(host.outside.get(0), 39.923267, 116.449795);

        open(R.id.btn_currentposition_refresh);
        assertTrue(host.waitFor(() -> host.top() instanceof CurrentPositionActivity
                && text(host.top(), R.id.TextView_CurrentPosition_Address).length() > 0, 15000));
        // The address line holds the raw fix, so the geocoder was asked with unconverted
        // coordinates while the map shows converted ones.
        assertEquals(List.of("返回", "车辆位置", "刷新", "车辆当前位置：", "北京市,39.9219 116.4436", "查看地图"),
                Host.texts(host.top().getWindow().getDecorView()));

        host.click(R.id.Button_CurrentPosition_GetMap);
        // top(Class) gives null if the click did not bring GoogleMapActivity to the front, and the
        // next line then fails.
        GoogleMapActivity map = host.top(GoogleMapActivity.class);
        assertEquals("发生位置", text(map, R.id.btn_googlemap_backindex_label));
        assertEquals(CAR7_GCJ, popup(map));
    }

    /** WGS-84 → GCJ-02 pairs of other published converters (lat, lon, lat, lon). */
    @Test
    public void converterMatchesKnownPairs() {
        double[][] pairs = {
            {31.1774276, 121.5272106, 31.17530398364597, 121.531541859215},
            {22.543847, 113.912316, 22.540796131694766, 113.9171764808363},
            {39.911954, 116.377817, 39.91334545536069, 116.38404722455657},
        };
        for (double[] p : pairs) {
            // getEncryPoint takes longitude first and returns x as longitude and y as latitude.
            // The pairs store latitude first, so the indices swap in both directions.
            PointXY q = new Converter().getEncryPoint(p[1], p[0]);
            assertEquals(p[2], q.y, 1e-9);
            assertEquals(p[3], q.x, 1e-9);
        }
    }

    private GoogleMapActivity shownMap() {
        assertTrue(host.waitFor(() -> host.top() instanceof GoogleMapActivity
                && host.top().findViewById(R.id.mapview).getVisibility() == View.VISIBLE, 15000));
        return (GoogleMapActivity) host.top();
    }

    /** The coordinates the popup pinned on the map view shows. */
    private static String popup(GoogleMapActivity map) {
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        // The popup is the map view's first child, and its GeoName text reads lon,lat.
        return ((TextView) mapView.getChildAt(0).findViewById(R.id.GeoName)).getText().toString();
    }

    /** The external map the screen opened (en locale), at the given point. */
    private static void assertMapAt(Intent view, double latitude, double longitude) {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the fixed query prefix is checked. The q parameter then splits into latitude and
        // longitude.
        assertTrue(view.getDataString().startsWith("https://maps.google.com/maps?hl=en&mrt=loc&q="));
        String[] q = view.getData().getQueryParameter("q").split(",");
        assertEquals(latitude, Double.parseDouble(q[0]), 1e-6);
        assertEquals(longitude, Double.parseDouble(q[1]), 1e-6);
    }

    private static Intent fromMessages(Activity from, Class<?> cls, String latitude, String longitude) {
        // Way flags of 1 and an empty address are always sent, so only the target class and the
        // raw values vary.
        Intent intent = new Intent(from, cls);
        Bundle bundle = new Bundle();
        bundle.putString("latitude", latitude);
        bundle.putString("longitude", longitude);
        bundle.putString("latitude_way", "1");
        bundle.putString("longitude_way", "1");
        bundle.putString("address", "");
        bundle.putString("activity", "MsgActivity");
        intent.putExtras(bundle);
        return intent;
    }
}
