/*
 * Read-only holder of a trip's start and end times, mileage and fuel use, all kept as text and
 * starting as empty strings; it has no setters.
 */
package com.garrovo.uuaid.Model;

public class Trip_data {

    private String start_time = "";

    private String end_time = "";

    private String mileage = "";

    private String fuel_consumption = "";

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getMileage() {
        return mileage;
    }

    public String getFuel_consumption() {
        return fuel_consumption;
    }
}
