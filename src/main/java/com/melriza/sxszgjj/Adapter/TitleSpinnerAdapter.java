/*
 * Wraps a String array for a Spinner with the platform's stock layouts: simple_spinner_item for
 * the closed field and simple_spinner_dropdown_item for the open list.
 */
package com.melriza.sxszgjj.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over a String array, one plain TextView per item.
 */
public class TitleSpinnerAdapter extends ArrayAdapter<String> {

    public TitleSpinnerAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
