/*
 * Debounces taps with one static timestamp that every caller shares.
 */
package com.garrovo.uuaid.Application;

public class Utils {
    private static long lastClickTime;

    /**
     * True for a click that follows the last counted one within 800 ms. Clicks at the same
     * instant (a clock that stands still) are not double clicks.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD > 0 && timeD < 800) {
            return true;
        }
        // Only counted clicks move the mark, so taps at 0, 500 and 1000 ms give false, true,
        // false.
        lastClickTime = time;
        return false;
    }
}
