/*
 * Plain mutable fields with no checks; a new instance has all four set to 0.
 */
package com.garrovo.uuaid;

/**
 * Result of Converter.getEncryPoint: x and y are the offset longitude and latitude in degrees;
 * longitude and latitude keep the input.
 */
public class PointXY {

    public double x;

    public double y;

    public double latitude;

    public double longitude;
}
