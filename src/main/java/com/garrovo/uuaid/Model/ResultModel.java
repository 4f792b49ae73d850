/*
 * The field name matches the reply's JSON key, which is how Gson fills it.
 */
package com.garrovo.uuaid.Model;

/**
 * Gson target for one geocoding result; only its formatted address is read.
 */
public class ResultModel {

    private String formatted_address;

    public String getFormatted_address() {
        return formatted_address;
    }
}
