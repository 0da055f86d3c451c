/*
 * Wraps an AlertDialog whose list is an IconListAdapter; the listener gets the clicked row
 * position, which is the same index as labels, icons and values.
 */
package com.selnodor.casecam.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

class SettingDialog {
    private final AlertDialog dialog;


    public SettingDialog(Activity activity, String title, String[] labels, int[] icons, Boolean[] enabled,DialogInterface.OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        IconListAdapter adapter = new IconListAdapter(activity, labels, icons, enabled);
        builder.setInverseBackgroundForced(true);
        builder.setAdapter(adapter, listener);
        dialog =  builder.create();
    }

    public void show() {
        dialog.show();
    }
}
