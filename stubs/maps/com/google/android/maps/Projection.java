// Plain stand-in of the maps add-on's Projection, for builds and tests where the add-on can't be had.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Turns map points into screen pixels of a MapView.
 */
public interface Projection {

    /** Writes the pixel into out (or a new Point if out is null) and returns it. */
    Point toPixels(GeoPoint in, Point out);
}
