/*
 * List adapter for the setting dialog that draws each label with its icon on the left and marks
 * unsupported entries. The three arrays are read by position, so labels, icons and enabled must be
 * the same length.
 */
package com.selnodor.casecam.settings;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnodor.casecam.R;

class IconListAdapter extends ArrayAdapter<String> {
    private Activity activity;
    private int[] icons;
    private Boolean[] enabled;

    public IconListAdapter(Activity activity, String[] labels, int[] icons, Boolean[] enabled){
        super(activity, android.R.layout.select_dialog_item, labels);
        this.activity = activity;
        this.icons = icons;
        this.enabled = enabled;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // Returning false makes the list ask isEnabled for each row, so unsupported rows cannot be
        // clicked.
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        tv.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
        if(enabled[position]) {
            tv.setBackgroundColor(activity.getResources().getColor(R.color.dialog_background_color));
            tv.setTextColor(activity.getResources().getColor(R.color.dialog_text_color));
        } else {
            tv.setBackgroundColor(activity.getResources().getColor(R.color.dialog_background_color));
            // Disabled rows differ only in text color; the background is the same in both
            // branches.
            tv.setTextColor(activity.getResources().getColor(R.color.dialog_text_disabled_color));
        }
        // 12 dp is converted to pixels for the current screen density, e.g. 24 px at density 2.0,
        // and the cast truncates any fraction.
        tv.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                12, getContext().getResources().getDisplayMetrics()));
        return view;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return enabled[position];
    }
}
