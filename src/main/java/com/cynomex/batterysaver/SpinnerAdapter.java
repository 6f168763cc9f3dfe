/*
 * Shows a String array in a spinner in the Roboto Light asset font, using the spinner_item layout
 * for the closed view and spinner_drop for the open list rows. Both views index the array kept
 * from the constructor directly by position.
 */
package com.cynomex.batterysaver;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

public class SpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Read by position in both view methods, so each position must be within its bounds.
     */
    private String[] object = null;
    private LayoutInflater mInflater;

    private Typeface robotoCRegular, robotoCLight, robotoLight;

    public SpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        this.object = objects;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        robotoCRegular = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        robotoCLight = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Light.ttf");
        robotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        String rowItem = object[position];

        // A fresh row is inflated on each call with attachToRoot false, so the parent's layout
        // params apply but the spinner attaches the row itself.
        View v = mInflater.inflate(R.layout.spinner_drop, parent, false);

        CheckedTextView tv1  = (CheckedTextView) v.findViewById(R.id.text1);

        tv1.setTypeface(robotoLight);
        tv1.setText(rowItem);

        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }


    public View getCustomView(int position, View convertView, ViewGroup parent) {

        String rowItem = object[position];

        // Built like the drop-down row, but from the spinner_item layout and its textView id.
        View v = mInflater.inflate(R.layout.spinner_item, parent, false);

        TextView tv1  = (TextView) v.findViewById(R.id.textView);

        tv1.setTypeface(robotoLight);
        tv1.setText(rowItem);

        return v;
    }

}
