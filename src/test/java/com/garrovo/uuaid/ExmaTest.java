/*
 * Tests the vehicle check screen under the zh-rCN configuration, so shown text matches the Chinese
 * strings. check presses the index button and waits until either the result or the notice is
 * shown, and group reads one of the six result groups from the expandable list's adapter. Scores
 * and findings come from the trip, snapshot and fault records in the server's data, which tests
 * change before logging in. A stored result is reused when the screen opens again and replaced
 * only by refresh.
 */
package com.garrovo.uuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The vehicle check, opened from the index screen against the server replacement, in the app's own language. */
@Config(qualifiers = "zh-rCN")
public class ExmaTest extends AppCase {

    /** Presses the index screen's check button and waits until the screen shows a result or a notice. */
    private ExmaActivity check() throws Exception {
        host.click(R.id.btn_in_check);
        // The screen counts as done once the result panel or the notice is actually shown, since
        // the check finishes after the screen opens.
        assertTrue(host.waitFor(() -> host.top() instanceof ExmaActivity && done((ExmaActivity) host.top()), 20000));
        return (ExmaActivity) host.top();
    }

    private boolean done(ExmaActivity exma) {
        // isShown is true only when the view and all its ancestors are visible.
        return exma.findViewById(R.id.exma_before_value).isShown() || exma.findViewById(R.id.nulltimelayout).isShown();
    }

    /** The findings of one of the six groups, as the result list shows them. */
    private static List<String> group(ExmaActivity exma, int g) {
        ExpandableListAdapter list = ((ExpandableListView) exma.findViewById(R.id.listExma_before)).getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        // Findings come in adapter order; a group with none gives an empty list.
        for (int c = 0; c < list.getChildrenCount(g); c++) {
            out.add((String) list.getChild(g, c));
        }
        return out;
    }

    /** Picks a car in the index screen's car list. */
    private void pickCar(IndexActivity index, String plate) {
        // Waits for the first car's plate so the car list has loaded before it is opened.
        assertTrue(host.waitFor(() -> ((TextView) index.findViewById(R.id.btn_in_car_list)).getText().length() > 0, 5000));
        host.click(R.id.btn_in_car_list);
        ListView cars = index.findViewById(R.id.listview_chepai);
        int at = -1;
        // The last position whose item text contains the plate is chosen.
        for (int i = 0; i < cars.getCount(); i++) {
            if (cars.getItemAtPosition(i).toString().contains(plate)) {
                at = i;
            }
        }
        // performItemClick with a null view calls the list's item click listener directly; pump
        // runs the work it posts.
        cars.performItemClick(null, at, at);
        host.pump();
    }

    @Test
    public void soundCarScores100() throws Exception {
        // Every value on the edge of its range still counts as normal.
        append("trip|7|2026-12-05 08:00:00|2026-12-05 08:40:00|20.0|1.80",
                "snapshot|7|2026-12-05 08:40:00|2105=110 2106=-20 2107=20 2108=0 2109=20 2110=35 210b=20 2111=1 2115=0.1 210c=550 2104=100");
        index();
        ExmaActivity exma = check();
        // A score of 100 shows green and leaves all six groups empty.
        assertEquals("100", text(exma, R.id.txt_before_result));
        assertEquals(exma.getResources().getColor(R.color.green), ((TextView) exma.findViewById(R.id.txt_before_result)).getCurrentTextColor());
        assertEquals("车况良好", text(exma, R.id.txt_before_info));
        for (int g = 0; g < 6; g++) {
            assertEquals(List.of(), group(exma, g));
        }
    }

    @Test
    public void findingsDeductAndShowInTheirGroups() throws Exception {
        // The idle value gets a fraction so the finding must show it with its decimals while still
        // counting as out of range.
        edit("210c=900 ", "210c=900.25 ");
        index();
        ExmaActivity exma = check();
        // The sample car's last day: coolant 112 (-5), long term trim -22.5 (-2), idle 900.25 rpm (-3), P0300 and P0171 (-20 each).
        assertEquals("50", text(exma, R.id.txt_before_result));
        // The five deductions add up to 5 + 2 + 3 + 20 + 20 = 50, leaving 100 - 50 = 50, which
        // shows red.
        assertEquals(exma.getResources().getColor(R.color.red), ((TextView) exma.findViewById(R.id.txt_before_result)).getCurrentTextColor());
        assertEquals("车况较差", text(exma, R.id.txt_before_info));
        assertEquals("请尽快到维修店检查", text(exma, R.id.txt_before_over));
        // Coolant and trim fall in group 0, idle speed in group 2, fault codes in group 5, and
        // group 1 stays empty.
        assertEquals(List.of("冷却液温度：112℃\n正常范围：60~110℃", "长期燃油修正（组1）：-22.5%\n正常范围：±20%"), group(exma, 0));
        assertEquals(List.of("怠速转速：900.25rpm\n正常范围：550~850rpm"), group(exma, 2));
        assertEquals(List.of("P0300 检测到随机或多缸失火", "P0171 混合气过稀（组1）"), group(exma, 5));
        assertEquals(List.of(), group(exma, 1));
    }

    @Test
    public void faultCodesFallBackToTheStandardListOrShowStars() throws Exception {
        // The snapshot values are within range, so only the three faults deduct: 100 - 3 × 20 =
        // 40.
        append("trip|7|2026-12-06 08:00:00|2026-12-06 08:40:00|20.0|1.80",
                "snapshot|7|2026-12-06 08:40:00|2105=90 2106=1 2107=1 2108=1 2109=1 2110=5 210b=30 2111=10 2115=0.5 210c=700 2104=40",
                "fault|7|2026-12-06 08:10:00|P0420|2|0",
                "fault|7|2026-12-06 08:20:00|P0505|3|0",
                "fault|7|2026-12-06 08:30:00|P1234|999|0");
        index();
        ExmaActivity exma = check();
        // P0420 is in the car class's list, P0505 only in the standard list, P1234 in none: each costs 20.
        assertEquals(List.of("P0420 三元催化器效率低于限值（组1）", "P0505 怠速控制系统故障", "P1234 ******"), group(exma, 5));
        assertEquals("40", text(exma, R.id.txt_before_result));
    }

    @Test
    public void storedResultShowsWithItsAgeWhenOpenedAgain() throws Exception {
        IndexActivity index = index();
        check();
        host.click(R.id.btn_exma_backindex);
        // Back returns to the same index instance, not a new one.
        assertTrue(host.waitFor(() -> host.top() == index, 5000));
        // Newer data on the server does not replace the stored result: only refresh runs a new check.
        append("snapshot|7|2026-12-03 11:30:00|2105=90 2106=1 2107=1 2108=1 2109=1 2110=5 210b=30 2111=10 2115=0.5 210c=700 2104=40");
        ExmaActivity exma = check();
        assertEquals("50", text(exma, R.id.txt_before_result));
        // The age is counted in seconds because the stored check has just run; the actual text is
        // the failure message.
        assertTrue(text(exma, R.id.exma_time), text(exma, R.id.exma_time).matches("\\d+秒前"));
        assertEquals(List.of("P0300 检测到随机或多缸失火", "P0171 混合气过稀（组1）"), group(exma, 5));
        assertEquals(2, group(exma, 0).size());

        host.click(R.id.btn_exma_backindex);
        assertTrue(host.waitFor(() -> host.top() == index, 5000));
        SQLiteDatabase db = host.app.openOrCreateDatabase("exam.db", 0, null);
        // Backdates the stored check of car 7 by 2 × 86400000 ms plus 60000 ms, two days and a
        // minute, so the age is shown in days.
        db.execSQL("update \"exam_data_7\" set exma_date = ?", new Object[] {System.currentTimeMillis() - 2 * 86400000L - 60000});
        db.close();
        assertEquals("2天前", text(check(), R.id.exma_time));
    }

    @Test
    public void refreshRunsANewCheckWithTheNewerData() throws Exception {
        index();
        ExmaActivity exma = check();
        assertEquals("50", text(exma, R.id.txt_before_result));
        append("snapshot|7|2026-12-03 11:30:00|2105=90 2106=1 2107=1 2108=1 2109=1 2110=5 210b=30 2111=10 2115=0.5 210c=700 2104=40");
        host.click(R.id.btn_exma_refresh);
        // Refresh keeps the same screen; the in-range snapshot clears groups 0 and 2 and leaves
        // the two faults, so 100 - 2 × 20 = 60.
        assertTrue(host.waitFor(() -> host.top() == exma && done(exma) && text(exma, R.id.txt_before_result).equals("60"), 20000));
        assertEquals(List.of(), group(exma, 0));
        assertEquals(List.of(), group(exma, 2));
        assertEquals(2, group(exma, 5).size());
        assertEquals("车况一般", text(exma, R.id.txt_before_info));
    }

    @Test
    public void carWithoutTripShowsNoRecordThenFailedCheckWithoutSnapshot() throws Exception {
        // Adds a car with id 10 and no trips, so its check has nothing to score.
        append("car|10|京C00010|0|7.85|1001|0|false");
        pickCar(index(), "京C00010");
        ExmaActivity exma = check();
        assertEquals("暂无行驶记录", text(exma, R.id.txt_null));
        assertEquals(View.GONE, exma.findViewById(R.id.exmalistlayout).getVisibility());

        // A first trip arrives, but the box has sent no snapshot: the check cannot score the car.
        append("trip|10|2026-12-06 08:00:00|2026-12-06 08:40:00|20.0|1.80");
        // A trip without a snapshot turns the no-record notice into the failed-check notice after
        // refresh.
        host.click(R.id.btn_exma_refresh);
        assertTrue(host.waitFor(() -> host.top() == exma && text(exma, R.id.txt_null).equals("体检失败，未取得车辆数据"), 20000));
        assertTrue(exma.findViewById(R.id.txt_null).isShown());
    }
}
