/*
 * Gson fills these fields by name. status stays null when the reply lacks it, and results keeps
 * its empty list when the key is missing.
 */
package com.garrovo.uuaid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson target for a geocoding reply: its status and its results. A reply without results
 * leaves the list empty.
 */
public class ListModel {

    private String status;

    private List<ResultModel> results = new ArrayList<ResultModel>();

    public String getStatus() {
        return status;
    }

    public List<ResultModel> getResults() {
        return results;
    }
}
