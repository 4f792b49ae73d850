package com.garrovo.uuaid.wheel;

/**
 * Items shown by a WheelView.
 */
public interface WheelAdapter {
    /**
     * Number of items.
     */
    int getItemsCount();

    /**
     * Text of the item at index.
     */
    String getItem(int index);
}
