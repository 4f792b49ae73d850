/*
 * Exercises the three tabs of MsgActivity under the zh-rCN qualifier. Screens are driven through
 * Host, and results are polled with waitFor. Each test opens the screen through messages, which
 * waits for a stored trip time and then for an exact fault count. Later steps switch tabs, append
 * records, refresh, open the date picker or the map, and then check row texts, icons, the map
 * intent's extras and toasts. Some clicks run while the test holds the monitor of the server
 * object, so any server code that locks the same object waits until those clicks are done.
 */
package com.garrovo.uuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrovo.uuaid.Application.MsgPointerView;
import com.garrovo.uuaid.lib.PullToRefreshExpandableListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The messages screen, opened from the index screen against the server replacement, in the app's own language. */
@Config(qualifiers = "zh-rCN")
public class MsgTest extends AppCase {

    private MsgActivity msg() {
        // The screen is read through the static getter on every call instead of being kept in a
        // field.
        return MsgActivity.getMsgActivity();
    }

    private ExpandableListView faults() {
        return msg().findViewById(R.id.listMalfunction);
    }

    private ExpandableListView alarms() {
        // The alarm list is the refreshable view inside the pull-to-refresh wrapper, whereas
        // faults is a plain list.
        return ((PullToRefreshExpandableListView) msg().findViewById(R.id.pull_refresh_expandable_list)).getRefreshableView();
    }

    /** Shown rows of a list that hold the view id, in order. */
    private static List<View> rows(ExpandableListView list, int id) {
        List<View> out = new ArrayList<>();
        // getChildCount counts only the row views that are laid out now, so off-screen groups are
        // missed. Group rows and child rows are told apart by the id they hold.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) {
                out.add(list.getChildAt(i));
            }
        }
        return out;
    }

    private boolean idle() {
        // True while MsgActivity is in front, that is, while no picker, map or other screen covers
        // it.
        return host.top() instanceof MsgActivity;
    }

    /** Logs in, waits for the newest trip's time, and opens the messages screen on its fault tab. */
    private MsgActivity messages(int faults) throws Exception {
        index();
        // With the empty default, the wait ends only once a non-empty trip time has been stored.
        assertTrue(host.waitFor(() -> !prefs().getString("last_drivertime", "").isEmpty(), 10000));
        open(R.id.btn_in_message);
        // The count must be exactly the argument, so messages(0) waits for an empty fault list and
        // not for any loaded one.
        assertTrue(host.waitFor(() -> idle() && faults().getExpandableListAdapter().getGroupCount() == faults, 15000));
        return msg();
    }

    private void tab(int id) throws Exception {
        open(id);
        // Only the screen being in front is awaited, not the content of the tab's list.
        assertTrue(host.waitFor(this::idle, 15000));
    }

    @Test
    public void faultsOfTheNewestDayShowTheirTextsAndPosition() throws Exception {
        messages(2);
        ExpandableListView list = faults();
        // Rows are read again inside each check, because the list can rebuild its row views
        // between pumps.
        assertTrue(host.waitFor(() -> rows(list, R.id.txtFather).size() == 2, 5000));
        assertEquals(string(R.string.msg_ignition_misfire), text(rows(list, R.id.txtFather).get(0), R.id.txtFather));
        assertEquals(string(R.string.msg_fuel_air_metering), text(rows(list, R.id.txtFather).get(1), R.id.txtFather));

        list.expandGroup(0);
        // Expanding the first group adds one child row, which is found by the gz_name id that
        // group rows lack.
        assertTrue(host.waitFor(() -> rows(list, R.id.gz_name).size() == 1, 5000));
        View child = rows(list, R.id.gz_name).get(0);
        assertEquals("2026-12-03", text(child, R.id.gz_date));
        assertEquals("06:10:00", text(child, R.id.gz_time));
        assertEquals("P0300 检测到随机或多缸失火", text(child, R.id.gz_name));
        assertEquals("火花塞或点火线圈老化，燃油供给不足", text(child, R.id.gz_why));
        assertEquals("检查火花塞、点火线圈和燃油系统", text(child, R.id.gz_repair));

        // the fix at the fault's time: 40.04270 N, 116.29495 E
        open(R.id.btn_photo);
        // The map screen receives the fix as strings, together with the way flags and the sender's
        // name, in the form MsgActivity builds them.
        assertTrue(host.waitFor(() -> host.top() instanceof GoogleMapActivity, 15000));
        Bundle fix = host.top().getIntent().getExtras();
        assertEquals("144153720", fix.getString("latitude"));
        assertEquals("418661820", fix.getString("longitude"));
        assertEquals("1", fix.getString("latitude_way"));
        assertEquals("1", fix.getString("longitude_way"));
        assertEquals("MsgActivity", fix.getString("activity"));
    }

    @Test
    public void aDayWithoutFaultsOrAlarmsAndCodesOutsideTheCarsTable() throws Exception {
        append("trip|7|2026-12-04 08:00:00|2026-12-04 08:30:00|10.0|1.0");
        MsgActivity m = messages(0);
        // isShown also requires every ancestor to be visible, so this shows that the empty layout
        // really is on screen.
        assertTrue(host.waitFor(() -> m.findViewById(R.id.msg_nulllayout).isShown(), 5000));
        assertEquals(string(R.string.msg_no_dtcs), text(m.getWindow().getDecorView(), R.id.msg_nulltext));
        tab(R.id.btn_menu_jq);
        assertTrue(m.findViewById(R.id.lay_nullalarm).isShown());
        assertEquals(string(R.string.msg_no_alarms), text(m.getWindow().getDecorView(), R.id.txt_nullalarm));

        // P0505 is only in the table of all cars; U0100 in none, of no known system; no fix at their times
        append("fault|7|2026-12-04 08:10:00|P0505|3|0", "fault|7|2026-12-04 08:20:00|U0100|999|0");
        tab(R.id.btn_menu_gz);
        ExpandableListView list = faults();
        // Each appended fault becomes its own group, so the day holds exactly two.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(0);
        list.expandGroup(1);
        assertTrue(host.waitFor(() -> rows(list, R.id.gz_name).size() == 2, 5000));
        // texts walks the list in tree order with both groups expanded. The first ten entries are
        // therefore the first header, its child's values and labels, and then the next header.
        List<String> shown = Host.texts(list);
        assertEquals(List.of(string(R.string.msg_vehicle_speed_controls), "2026-12-04", "08:10:00", "P0505 怠速控制系统故障",
                string(R.string.vehicleposition_label), string(R.string.msg_possible_causes), "怠速控制阀脏污或损坏，节气门积碳",
                string(R.string.msg_possible_solutions), "清洗节气门和怠速控制阀", string(R.string.msg_other)), shown.subList(0, 10));
        View unknown = rows(list, R.id.gz_name).get(1);
        assertEquals("U0100 ******", text(unknown, R.id.gz_name));
        assertEquals(string(R.string.msg_reserved), text(unknown, R.id.gz_why));
        assertEquals(string(R.string.msg_reserved), text(unknown, R.id.gz_repair));

        open(R.id.btn_photo);
        // The screen must stay in front while the no-GPS toast appears, which shows that no map
        // screen was opened.
        assertTrue(host.waitFor(() -> idle() && string(R.string.toast_no_gps).equals(ShadowToast.getTextOfLatestToast()), 15000));
    }

    @Test
    public void alarmsOfTheNewestDayShowIconDetailAndPosition() throws Exception {
        messages(2);
        tab(R.id.btn_menu_jq);
        ExpandableListView list = alarms();
        // The list holds eight groups. The first one is checked at the top, and the last one after
        // scrolling.
        assertEquals(8, list.getExpandableListAdapter().getGroupCount());
        assertTrue(host.waitFor(() -> rows(list, R.id.txtchild_jq).size() > 0, 5000));
        assertEquals(string(R.string.tripport_recent_drive) + "2026-12-03", text(msg().getWindow().getDecorView(), R.id.msg_last_time));
        View first = rows(list, R.id.txtchild_jq).get(0);
        assertEquals(string(R.string.msg_speeding), text(first, R.id.txtchild_jq));
        assertEquals("2026-12-03", text(first, R.id.txtchild_jq_date));
        assertEquals("00:45:00", text(first, R.id.txtchild_jq_time));
        // Icons are compared by ConstantState, which drawables loaded from the same resource
        // share, so this checks which resource backs each background.
        assertEquals(icon(R.drawable.warning_speed_over), first.findViewById(R.id.imgchild_jq).getBackground().getConstantState());
        // Index 7 is the last of the eight groups. Once it is laid out, the last child view is
        // that group's row.
        list.setSelection(7);
        assertTrue(host.waitFor(() -> list.getLastVisiblePosition() == 7, 5000));
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals(string(R.string.msg_hijact_alarm), text(last, R.id.txtchild_jq));
        assertEquals(icon(R.drawable.warning_hiject_alarm), last.findViewById(R.id.imgchild_jq).getBackground().getConstantState());

        // The list is scrolled back first so that the child of group 0 is among the laid-out rows.
        list.setSelection(0);
        list.expandGroup(0);
        assertTrue(host.waitFor(() -> rows(list, R.id.txtFather_jq).size() == 1, 5000));
        View child = rows(list, R.id.txtFather_jq).get(0);
        // The detail text joins the speed label, the limit and the safe-speed text without
        // separators.
        assertEquals(string(R.string.msg_speed) + " > 80km/h" + string(R.string.msg_safe_speed), text(child, R.id.txtFather_jq));

        // the fix at the alarm's time: 39.94240 N, 116.40113 E
        open(R.id.imgFather_jq);
        assertTrue(host.waitFor(() -> host.top() instanceof GoogleMapActivity, 15000));
        assertEquals("143792640", host.top().getIntent().getStringExtra("latitude"));
        assertEquals("419044068", host.top().getIntent().getStringExtra("longitude"));
    }

    private Drawable.ConstantState icon(int id) {
        return host.app.getResources().getDrawable(id).getConstantState();
    }

    @Test
    public void moreThan100AlarmsComeAPageAtATimeByPullingUp() throws Exception {
        String[] more = new String[120];
        for (int i = 0; i < more.length; i++) {
            // i / 60 gives the minutes and i % 60 the seconds, so i = 119 gives 08:01:59. All 120
            // alarms fall within one day.
            more[i] = String.format("alarm|7|2026-12-03 08:%02d:%02d|2|90|-", i / 60, i % 60);
        }
        append(more);
        messages(2);
        tab(R.id.btn_menu_jq);
        // getCount equals the group count while no group is expanded. 8 + 120 = 128 alarms: the
        // first page shows 100, and one pull adds the remaining 28.
        assertTrue(host.waitFor(() -> alarms().getCount() == 100, 5000));
        pullUp();
        assertTrue(host.waitFor(() -> alarms().getCount() == 128, 5000));
        pullUp();
        // A second pull finds nothing more. The wrapper scrolls back to 0, and the list keeps its
        // 128 groups.
        assertTrue(host.waitFor(() -> msg().findViewById(R.id.pull_refresh_expandable_list).getScrollY() == 0, 5000));
        assertEquals(128, alarms().getExpandableListAdapter().getGroupCount());
    }

    /** Scrolls the alarm list to its end and drags it up past the footer. */
    private void pullUp() {
        ExpandableListView list = alarms();
        // The gesture is only sent once the last row is laid out.
        list.setSelection(list.getCount() - 1);
        assertTrue(host.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1, 5000));
        View pull = msg().findViewById(R.id.pull_refresh_expandable_list);
        float x = pull.getWidth() / 2f;
        // The touch starts 20 px above the wrapper's bottom. A short 40 px move and then a 400 px
        // drag follow before release.
        float y = pull.getHeight() - 20f;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 40, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y - 400, 0));
        // The pump runs whatever the release triggered on the main thread.
        host.pump();
    }

    @Test
    public void dateRowLoadsTheRangesAlarmsAndComesBackAfterAFailure() throws Exception {
        messages(2);
        tab(R.id.btn_menu_jq);
        // The row view is kept so its enabled state can be read after other screens have come and
        // gone.
        View day = msg().findViewById(R.id.layout_jq_day);
        host.click(R.id.layout_jq_day);
        // Checked right away, because click already pumped the start of TimeActivity.
        assertTrue(host.top() instanceof TimeActivity);
        ((TextView) host.top().findViewById(R.id.time_before)).setText("2026-12-01");
        ((TextView) host.top().findViewById(R.id.time_after)).setText("2026-12-02");
        host.click(R.id.btn_ok);
        // The chosen two-day range yields five alarm groups, and the header then shows the range
        // instead of a single day.
        assertTrue(host.waitFor(() -> idle() && alarms().getExpandableListAdapter().getGroupCount() == 5, 15000));
        assertEquals("2026-12-01 ~ 2026-12-02", text(msg().getWindow().getDecorView(), R.id.msg_last_time));
        assertTrue(day.isEnabled());

        // a failed range query leaves the date row usable again
        server.stop();
        // With the server stopped, this query fails. Right after OK the row is disabled, and it is
        // enabled again only after the failure has been handled, so the limit here is 30 s.
        host.click(R.id.layout_jq_day);
        host.click(R.id.btn_ok);
        assertFalse(day.isEnabled());
        assertTrue(host.waitFor(() -> day.isEnabled(), 30000));
        assertEquals(string(R.string.login_dialog_fail_connect), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, msg().findViewById(R.id.img_jq_day).getVisibility());
        assertEquals(View.GONE, msg().findViewById(R.id.alarm_cushion_info).getVisibility());
    }

    @Test
    public void maintenanceDialFollowsTheMilesAndTipsOpenAndClose() throws Exception {
        MsgActivity m = messages(2);
        tab(R.id.btn_menu_by);
        assertEquals(View.VISIBLE, m.findViewById(R.id.bylayout).getVisibility());
        // The text puts 3200 between two strings, and the dial's angle is derived from the same
        // value.
        assertEquals(string(R.string.msg_notrips1) + " 3200" + string(R.string.msg_notrips2), text(m.getWindow().getDecorView(), R.id.txt_by_info));
        MsgPointerView needle = (MsgPointerView) ((ViewGroup) m.findViewById(R.id.by_pointer)).getChildAt(0);
        Field angle = MsgPointerView.class.getDeclaredField("_angle");
        angle.setAccessible(true);
        // _angle is private and is read by reflection. 45 + 3200 * 0.029 = 45 + 92.8 = 137.8.
        assertEquals(45 + 3200 * 0.029f, angle.getFloat(needle), 0.01f);

        host.click(R.id.btn_by_detail);
        // The tips dialog is a view inside the same screen, not a separate activity.
        assertEquals(View.VISIBLE, m.findViewById(R.id.msg_by_dialog).getVisibility());
        ListView tips = m.findViewById(R.id.msg_by_list);
        assertEquals(19, tips.getAdapter().getCount());
        assertEquals(string(R.string.msg_type1), tips.getAdapter().getItem(0));
        // The first back only hides the dialog, and the screen keeps running. The second back
        // finishes it, and pump's finish step brings back IndexActivity.
        back(m);
        assertEquals(View.GONE, m.findViewById(R.id.msg_by_dialog).getVisibility());
        assertFalse(m.isFinishing());
        back(m);
        assertTrue(host.waitFor(() -> host.top() instanceof IndexActivity, 5000));
        // the needle's redraw ends with its screen
        assertTrue(host.waitFor(() -> Thread.getAllStackTraces().values().stream()
                .noneMatch(t -> Arrays.stream(t).anyMatch(f -> f.getClassName().endsWith("MsgPointerView$DrawThread"))), 5000));
    }

    private void back(Activity m) {
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both halves of a key press are sent, and the pump then carries out any finish that the
        // key caused.
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.pump();
    }

    @Test
    public void refreshOnEachTabShowsWhatArrivedMeanwhile() throws Exception {
        messages(2);
        // The fault is appended after the screen has loaded, so it appears only after refresh: 2
        // groups become 3.
        append("fault|7|2026-12-03 09:00:00|P0420|2|0");
        open(R.id.btn_message_refresh);
        assertTrue(host.waitFor(() -> idle() && faults().getExpandableListAdapter().getGroupCount() == 3, 15000));

        tab(R.id.btn_menu_jq);
        assertEquals(8, alarms().getExpandableListAdapter().getGroupCount());
        // This appended alarm likewise raises the alarm groups from 8 to 9 after refresh.
        append("alarm|7|2026-12-03 09:30:00|0|11.8|-");
        open(R.id.btn_message_refresh);
        assertTrue(host.waitFor(() -> idle() && alarms().getExpandableListAdapter().getGroupCount() == 9, 15000));

        tab(R.id.btn_menu_by);
        open(R.id.btn_message_refresh);
        // On the maintenance tab, refresh is checked only by its toast.
        assertTrue(host.waitFor(() -> idle() && string(R.string.vehiclestate_latest).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void afterASessionExpiryTheTabInViewLogsInAgainAndReloads() throws Exception {
        messages(2);
        tab(R.id.btn_menu_jq);
        restartServer();
        append("fault|7|2026-12-03 09:00:00|P0420|2|0", "alarm|7|2026-12-03 09:30:00|0|11.8|-");
        // the fault tab's request finds the session gone: the app logs in again and reloads the faults
        tab(R.id.btn_menu_gz);
        // Three groups show that the faults were fetched again after the new login and include the
        // appended fault.
        assertEquals(3, faults().getExpandableListAdapter().getGroupCount());

        // the alarm tab's refresh, without a stored trip time, asks the service (type 18) and reloads the alarms
        tab(R.id.btn_menu_jq);
        restartServer();
        // Removing the stored time sends the refresh down the path without a trip time. The 9
        // groups include the appended alarm.
        prefs().edit().remove("last_drivertime").commit();
        open(R.id.btn_message_refresh);
        assertTrue(host.waitFor(() -> idle() && alarms().getExpandableListAdapter().getGroupCount() == 9, 15000));
    }

    @Test
    public void aLongFaultLoadEndsWhenTheAlarmTabOrItsRefreshTakesOver() throws Exception {
        MsgActivity m = messages(2);
        String[] more = new String[1000];
        for (int i = 0; i < more.length; i++) {
            // Minutes and seconds after 07:00 come from i / 60 and i % 60, so i = 999 gives
            // 07:16:39. The thousand extra groups keep the fault load running long enough to be
            // overtaken.
            more[i] = String.format("fault|7|2026-12-03 07:%02d:%02d|P0300|1|0", i / 60, i % 60);
        }
        append(more);
        // m_thread is the screen's loader thread. It is read by reflection so its end can be
        // observed.
        Field worker = MsgActivity.class.getDeclaredField("m_thread");
        worker.setAccessible(true);
        // the alarm tab's request is overtaken by the fault tab's; while the faults load the user is back on the
        // alarm tab and refreshes it
        synchronized (server) {
            host.click(R.id.btn_menu_jq);
            back(host.top());
            host.click(R.id.btn_menu_gz);
        }
        // More than 2 groups shows that the long load has started filling the list.
        assertTrue(host.waitFor(() -> faults().getExpandableListAdapter().getGroupCount() > 2, 15000));
        // The loader is captured now so that its end can be checked after the alarm tab takes
        // over.
        Thread first = (Thread) worker.get(m);
        back(host.top());
        synchronized (server) { // at once, while the faults still load
            // performClick on m's views skips click's 900 ms pause, so the tab switch and the
            // refresh come back to back.
            m.findViewById(R.id.btn_menu_jq).performClick();
            m.findViewById(R.id.btn_message_refresh).performClick();
            host.pump();
        }
        // The first loader must have ended, and the alarm list must hold its eight groups.
        assertTrue(host.waitFor(() -> !first.isAlive() && idle() && alarms().getExpandableListAdapter().getGroupCount() == 8, 15000));

        // with the alarms loaded, the fault tab reloads and the alarm tab is chosen again while it runs
        open(R.id.btn_menu_gz);
        assertTrue(host.waitFor(() -> faults().getExpandableListAdapter().getGroupCount() > 2, 15000));
        // This is the loader of the second fault reload, captured while it still runs.
        Thread second = (Thread) worker.get(m);
        back(host.top());
        m.findViewById(R.id.btn_menu_jq).performClick();
        // Choosing the alarm tab, without any refresh, must also end this loader.
        assertTrue(host.waitFor(() -> !second.isAlive(), 5000));
    }
}
