// Plain stand-in of the maps add-on's Overlay, for builds and tests where the add-on can't be had.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over a MapView. The stand-in MapView never calls these itself.
 */
public abstract class Overlay {

    public Overlay() {
    }

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Draws once and returns false: no further frames are wanted. */
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        draw(canvas, mapView, shadow);
        return false;
    }

    /** Returns false: the tap is not handled here. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
