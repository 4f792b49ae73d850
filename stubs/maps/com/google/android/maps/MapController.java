// Plain stand-in of the maps add-on's MapController, for builds and tests where the add-on can't be had.
package com.google.android.maps;

/**
 * Moves and zooms the map. The stand-in draws no tiles, so there is nothing to move.
 */
public class MapController {

    public void animateTo(GeoPoint point) {
    }

    /** Returns the new zoom level. */
    public int setZoom(int zoomLevel) {
        return zoomLevel;
    }
}
