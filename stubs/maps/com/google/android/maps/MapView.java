// Plain stand-in of the maps add-on's MapView, for builds and tests where the add-on can't be had.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A map view that draws no tiles. It holds the overlays and the child views added to it; the
 * map's point is always the centre, so every child is laid out with its bottom centre there
 * (as a BOTTOM_CENTER child at the point animateTo moved to), kept inside the top edge.
 */
public class MapView extends ViewGroup {

    private final MapController controller = new MapController();

    private final List<Overlay> overlays = new ArrayList<Overlay>();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public void setSatellite(boolean on) {
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    /** Every point maps to the centre, where the map's point is shown. */
    public Projection getProjection() {
        return new Projection() {
            @Override
            public Point toPixels(GeoPoint in, Point out) {
                Point p = out != null ? out : new Point();
                p.set(getWidth() / 2, getHeight() / 2);
                return p;
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left = (r - l - w) / 2;
            int top = Math.max(0, (b - t) / 2 - h);
            child.layout(left, top, left + w, top + h);
        }
    }

    /**
     * Layout of a child pinned to a map point.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public static final int BOTTOM_CENTER = 81;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
        }
    }
}
