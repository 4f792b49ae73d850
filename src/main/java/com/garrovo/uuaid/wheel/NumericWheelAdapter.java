/*
 * Builds each item's text on demand from its index, so no list of values is stored.
 */
package com.garrovo.uuaid.wheel;

import java.util.Locale;

/**
 * Numbers from minValue to maxValue; index i is minValue + i.
 */
public class NumericWheelAdapter implements WheelAdapter {
    private int minValue;
    private int maxValue;
    private String format;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    /**
     * @param format a String.format pattern such as "%02d", or null for plain digits
     */
    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public int getItemsCount() {
        // Inclusive range: 0 to 59 gives 60 items.
        return maxValue - minValue + 1;
    }

    public String getItem(int index) {
        int value = minValue + index;
        if (format == null) {
            return Integer.toString(value);
        }
        // Locale.US keeps ASCII digits on any device; with "%02d", 7 becomes "07".
        return String.format(Locale.US, format, value);
    }
}
