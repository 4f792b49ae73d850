/*
 * Holds one coordinate pair fixed at construction; the class offers only getters, so a point never
 * changes afterwards.
 */
package com.garrovo.uuaid;

/**
 * A point of the point-in-polygon test: x is the longitude, y the latitude, in degrees.
 */
public class HtPoint {

    private double x;

    private double y;

    public HtPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
