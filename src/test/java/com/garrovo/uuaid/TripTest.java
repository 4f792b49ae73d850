package com.garrovo.uuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.garrovo.uuaid.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TripTest extends AppCase {

    private View open() throws Exception {
        index();
        open(R.id.btn_in_report);
        assertTrue(host.waitFor(() -> host.top() instanceof TripActivity, 15000));
        return host.top().getWindow().getDecorView();
    }

    /** Mileage, driving time, fuel, L/100 km, cost and CO2 as shown. */
    private static List<String> totals(View s) {
        return List.of(text(s, R.id.trip_day_mileage), text(s, R.id.trip_day_drivinglong), text(s, R.id.trip_day_fuelconsumption),
                text(s, R.id.trip_day_kilfuelconsumption), text(s, R.id.trip_day_money), text(s, R.id.trip_day_emissions));
    }

    @Test
    public void reportShowsTheNewestTripDaysTotalsAndRefreshes() throws Exception {
        View s = open();
        assertEquals("最近一次行程：2026-12-03", text(s, R.id.txt_last_time));
        assertEquals(List.of("80.30 Km", "2:53:0", "7.41 L", "9.23 L/100Km", "＄ 58.17", "20.01 Kg"), totals(s));

        append("trip|7|2026-12-03 14:00:00|2026-12-03 14:30:00|10.0|1.00");
        open(R.id.btn_trip_refresh);
        assertTrue(host.waitFor(() -> host.top() instanceof TripActivity && "90.30 Km".equals(text(s, R.id.trip_day_mileage)), 15000));
        assertEquals(List.of("90.30 Km", "3:23:0", "8.41 L", "9.31 L/100Km", "＄ 66.02", "22.71 Kg"), totals(s));
        assertEquals("已是最新数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noOilPriceCostsNothingAndTheWaitScreenCloses() throws Exception {
        index();
        prefs().edit().putString("oil_price", "").commit();
        open(R.id.btn_in_report);
        assertTrue(host.waitFor(() -> host.top() instanceof TripActivity && "＄ 0.00".equals(text(host.top(), R.id.trip_day_money)), 15000));
        assertEquals("80.30 Km", text(host.top(), R.id.trip_day_mileage));
    }

    @Test
    public void dayRowPicksARangeAndLoadsItsTotals() throws Exception {
        View s = open();
        host.click(R.id.layout_trip_day);
        TimeActivity picker = host.top(TimeActivity.class);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals(today, text(picker.getWindow().getDecorView(), R.id.time_before));
        assertEquals(today, text(picker.getWindow().getDecorView(), R.id.time_after));
        WheelView year = picker.findViewById(R.id.time_year);
        WheelView month = picker.findViewById(R.id.time_month);
        WheelView day = picker.findViewById(R.id.time_day);

        // the start: wheels to 2026-12-01
        host.click(R.id.time_before);
        year.setCurrentItem(2026 - 1970);
        month.setCurrentItem(11);
        day.setCurrentItem(0);
        // the end: tapping it loads today into the wheels; wheels to 2026-12-01, then + twice
        host.click(R.id.time_after);
        assertEquals(0xffffff00, ((TextView) picker.findViewById(R.id.time_after)).getCurrentTextColor());
        assertEquals(0xff797b7c, ((TextView) picker.findViewById(R.id.time_before)).getCurrentTextColor());
        year.setCurrentItem(2026 - 1970);
        month.setCurrentItem(11);
        day.setCurrentItem(0);
        host.click(R.id.time_day_next);
        host.click(R.id.time_day_next);
        assertEquals("2026-12-01", text(picker.getWindow().getDecorView(), R.id.time_before));
        assertEquals("2026-12-03", text(picker.getWindow().getDecorView(), R.id.time_after));

        // a start after the end is refused
        host.click(R.id.time_before);
        host.click(R.id.time_year_next);
        assertEquals("2027-12-01", text(picker.getWindow().getDecorView(), R.id.time_before));
        host.click(R.id.btn_ok);
        assertEquals("开始日期不能晚于结束日期", ShadowToast.getTextOfLatestToast());
        assertEquals(picker, host.top());

        host.click(R.id.time_year_pre);
        open(R.id.btn_ok);
        assertTrue(host.waitFor(() -> host.top() instanceof TripActivity && text(s, R.id.txt_last_time).contains("~"), 15000));
        assertTrue(host.waitFor(() -> "168.50 Km".equals(text(s, R.id.trip_day_mileage)), 15000));
        assertEquals("2026-12-01 ~ 2026-12-03", text(s, R.id.txt_last_time));
        assertEquals(List.of("168.50 Km", "6:13:0", "15.56 L", "9.23 L/100Km", "＄ 122.15", "42.01 Kg"), totals(s));
        assertTrue(s.findViewById(R.id.layout_trip_day).isEnabled());
    }

    @Test
    public void aCarWithoutTripsShowsNoTripUntilRefreshFindsOne() throws Exception {
        List<String> trips = remove("trip|7|");
        View s = open();
        assertEquals(View.VISIBLE, s.findViewById(R.id.nulltimelayout).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.triplistlayout).getVisibility());

        append(trips.toArray(new String[0]));
        open(R.id.btn_trip_refresh);
        assertTrue(host.waitFor(() -> host.top() instanceof TripActivity && "80.30 Km".equals(text(s, R.id.trip_day_mileage)), 15000));
        assertEquals(View.VISIBLE, s.findViewById(R.id.triplistlayout).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.nulltimelayout).getVisibility());
    }
}
