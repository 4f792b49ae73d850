/*
 * Turns dp or sp into whole pixels: value times scale, plus 0.5, then truncated, so 3 at a scale
 * of 2.5 gives 8.
 */
package com.garrovo.uuaid.Application;

public class DisplayUtil {

    public static int dip2px(float dipValue, float scale) {
        return (int) (dipValue * scale + 0.5f);
    }

    public static int sp2px(float spValue, float fontScale) {
        return (int) (spValue * fontScale + 0.5f);
    }
}
