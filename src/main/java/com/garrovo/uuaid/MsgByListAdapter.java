/*
 * Shows a list of strings, one inflated row per string, with the row's text view set from the item
 * at that position.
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
 * Rows of the maintenance tips list: one text per row, module titles and their tips in order.
 */
public class MsgByListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Kept by reference, so the caller's later changes show once the list is told the data
     * changed.
     */
    private List<String> items;

    public MsgByListAdapter(Context context, List<String> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses a recycled row when the list passes one; otherwise it inflates a new,
            // unattached row.
            convertView = inflater.inflate(R.layout.by_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txt_by_item)).setText(items.get(position));
        return convertView;
    }
}
