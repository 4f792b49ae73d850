/*
 * Tests the driving analysis screen opened from the index screen. open logs in, presses the
 * analysis button through AppCase.open so server answers wait for the screens, then waits for
 * DriverActivity. Assertions read the safety and economy panels' score text, colour, pointer
 * drawable and alarm rows. These come from the trip, rating and alarm records in the server's
 * data, which tests extend with append or trim with remove.
 */
package com.garrovo.uuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DriverTest extends AppCase {

    private DriverActivity open() throws Exception {
        index();
        open(R.id.btn_in_analyze);
        assertTrue(host.waitFor(() -> host.top() instanceof DriverActivity, 15000));
        return (DriverActivity) host.top();
    }

    /** The rows of an alarm list as "name=value". */
    private static List<String> rows(View screen, int id) {
        ListView list = screen.findViewById(id);
        List<String> out = new ArrayList<>();
        // The null check gives an empty list before the adapter is set, so waitFor keeps polling;
        // each row is built fresh by getView with no recycled view.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.title) + "=" + text(row, R.id.date));
        }
        return out;
    }

    private static int pointer(View screen, int id) {
        // The pointer is identified by the drawable resource its background was created from, read
        // through the Robolectric shadow.
        return shadowOf(((ImageView) screen.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void analysisShowsTheNewestTripDaysSafetyThenEconomy() throws Exception {
        View s = open().getWindow().getDecorView();
        // More than one row means the day's list has loaded; the exact rows are checked below.
        assertTrue(host.waitFor(() -> rows(s, R.id.driver_safe_list).size() > 1, 15000));
        assertEquals("2026-12-03", text(s, R.id.time_driver_safe));
        assertEquals("28", text(s, R.id.txt_driver_value1));
        assertEquals(host.app.getColor(R.color.yellow), ((TextView) s.findViewById(R.id.txt_driver_value1)).getCurrentTextColor());
        // Here 28 shows yellow with pointer c; the other tests show 50 green with pointer a, and
        // the economy score 36 shows pointer b.
        assertEquals(R.drawable.driver_pointer_c, pointer(s, R.id.img_triver_pointer1));
        List<String> day = List.of("超速报警=1 次", "水温过高=1 次", "怠速过长=1 次", "转速过高=1 次",
                "高转速时长=0:1:30", "怠速时长=0:7:0", "急转弯=1 次");
        assertEquals(day, rows(s, R.id.driver_safe_list));

        // Switching to economy also goes through open because it asks the server; the wait also
        // checks the screen stays on top.
        open(R.id.layout_driver_economy);
        assertTrue(host.waitFor(() -> host.top() instanceof DriverActivity
                && s.findViewById(R.id.driver_economy_value).getVisibility() == View.VISIBLE, 15000));
        assertEquals(View.GONE, s.findViewById(R.id.driver_safe_value).getVisibility());
        assertEquals("36", text(s, R.id.txt_driver_value2));
        // The economy score colour is compared with a literal RGB value rather than a colour
        // resource.
        assertEquals(Color.rgb(255, 255, 0), ((TextView) s.findViewById(R.id.txt_driver_value2)).getCurrentTextColor());
        assertEquals(R.drawable.driver_pointer_b, pointer(s, R.id.img_triver_pointer2));
        // The economy panel lists the same day's rows as the safety panel.
        assertEquals(day, rows(s, R.id.driver_economy_list));
    }

    @Test
    public void aDayNotYetRatedShowsTheNoticeInsteadOfRows() throws Exception {
        // The appended trip and rating make a newer newest day that has a rating but no alarms, so
        // the notice replaces the list.
        append("trip|7|2026-12-04 08:00:00|2026-12-04 08:30:00|10.0|1.00", "rating|7|2026-12-04 12:00:00|A|50|A|50");
        View s = open().getWindow().getDecorView();
        assertTrue(host.waitFor(() -> "50".equals(text(s, R.id.txt_driver_value1)), 15000));
        assertEquals("2026-12-04", text(s, R.id.time_driver_safe));
        assertEquals(host.app.getColor(R.color.green), ((TextView) s.findViewById(R.id.txt_driver_value1)).getCurrentTextColor());
        assertEquals(R.drawable.driver_pointer_a, pointer(s, R.id.img_triver_pointer1));
        assertEquals(View.VISIBLE, s.findViewById(R.id.driver_safe_txt).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.driver_safe_list).getVisibility());
    }

    @Test
    public void aSummerDayAskedInWinterKeepsItsFirstHour() throws Exception {
        // 00:10-00:40 and 00:30 on 2027-07-01 in Berlin, which is UTC+2 in summer and UTC+1 in winter
        append("trip|7|2027-06-30 22:10:00|2027-06-30 22:40:00|10.0|1.00", "rating|7|2027-06-30 22:30:00|A|47|A|47");
        TimeZone zone = TimeZone.getDefault();
        // The app formats dates in the default zone, which is restored in finally so later tests
        // keep the JVM's own.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            View s = open().getWindow().getDecorView();
            // The local date shown is the day after the records' UTC date, and its score comes
            // through, so the day is bounded with the offset in force on that day.
            assertTrue(host.waitFor(() -> "2027-07-01".equals(text(s, R.id.time_driver_safe)), 15000));
            assertTrue(host.waitFor(() -> "47".equals(text(s, R.id.txt_driver_value1)), 15000));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void refreshReloadsTheDaysSafetyAndTellsTheEconomyPanelItIsLatest() throws Exception {
        View s = open().getWindow().getDecorView();
        assertTrue(host.waitFor(() -> rows(s, R.id.driver_safe_list).size() > 1, 15000));
        // The appended alarm falls on the shown day, so the refresh must add its row to the safety
        // list.
        append("alarm|7|2026-12-03 14:00:00|5|0.5|-");
        open(R.id.btn_driver_refresh);
        assertTrue(host.waitFor(() -> rows(s, R.id.driver_safe_list).contains("急减速=1 次"), 15000));

        open(R.id.layout_driver_economy);
        assertTrue(host.waitFor(() -> host.top() instanceof DriverActivity
                && s.findViewById(R.id.driver_economy_value).getVisibility() == View.VISIBLE, 15000));
        // On the economy panel, refresh answers with the latest-data toast instead of reloading.
        open(R.id.btn_driver_refresh);
        assertTrue(host.waitFor(() -> string(R.string.vehiclestate_latest).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void aCarWithoutTripsShowsNoTripUntilRefreshFindsOne() throws Exception {
        // The removed trips are kept so the same records can be put back later.
        List<String> trips = remove("trip|7|");
        View s = open().getWindow().getDecorView();
        // With no trips the no-trip layout shows and the list layout is hidden.
        assertEquals(View.VISIBLE, s.findViewById(R.id.nulltimelayout).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.driverlistlayout).getVisibility());

        append(trips.toArray(new String[0]));
        open(R.id.btn_driver_refresh);
        // The screen must still be on top after refresh, and the score from the restored trips
        // must show.
        assertTrue(host.waitFor(() -> "28".equals(text(s, R.id.txt_driver_value1)) && host.top() instanceof DriverActivity, 15000));
        assertEquals(View.VISIBLE, s.findViewById(R.id.driverlistlayout).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.nulltimelayout).getVisibility());
    }
}
