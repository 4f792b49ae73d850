/*
 * Feeds a ListView two-line rows, with the name from the first inner list and the value from the
 * second, matched by position.
 */
package com.garrovo.uuaid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the driving-analysis lists: data.get(0) holds the row names, data.get(1) the values
 * at the same positions.
 */
public class DriverListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<List<String>> data;

    public DriverListAdapter(Context context, List<List<String>> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    public int getCount() {
        // Row count comes from the names alone; the values list must be at least as long, or
        // getView throws for the extra rows.
        return data.get(0).size();
    }

    public Object getItem(int position) {
        return data.get(0).get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses a recycled row when one is given; false leaves attaching the new row to the
            // list.
            convertView = inflater.inflate(R.layout.driver_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(data.get(0).get(position));
        ((TextView) convertView.findViewById(R.id.date)).setText(data.get(1).get(position));
        return convertView;
    }
}
