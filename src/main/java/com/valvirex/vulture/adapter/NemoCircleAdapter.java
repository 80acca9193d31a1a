/*
 * Lists the given circles in the platform's two-line row layout. The nemo's display name goes on
 * top, its number below, and the circle's id serves as the item id.
 */
package com.valvirex.vulture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvirex.android.rest.model.NemoCircle;

import java.util.ArrayList;

/**
 * The circles to pick from, one row each: the circle's nemo by name and number.
 */
public class NemoCircleAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<NemoCircle> circles;

    public NemoCircleAdapter(Context context, ArrayList<NemoCircle> circles) {
        this.inflater = LayoutInflater.from(context);
        // The caller's list is kept, not copied; after changing it, the caller must call
        // notifyDataSetChanged to refresh the rows.
        this.circles = circles;
    }

    @Override
    public int getCount() {
        return circles.size();
    }

    @Override
    public Object getItem(int position) {
        return circles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return circles.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        NemoCircle circle = circles.get(position);
        // Both texts come from the circle's nemo, so they are written only when the circle has
        // one.
        if (circle.getNemo() != null) {
            ((TextView) view.findViewById(android.R.id.text1)).setText(circle.getNemo().getDisplayName());
            ((TextView) view.findViewById(android.R.id.text2)).setText(circle.getNemo().getNemoNumber());
        }
        return view;
    }
}
