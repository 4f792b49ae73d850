// Plain stand-in of the maps add-on's MapActivity, for builds and tests where the add-on can't be had.
package com.google.android.maps;

import android.app.Activity;

/**
 * An Activity that hosts a MapView.
 */
public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
