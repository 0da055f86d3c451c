/*
 * Handles seek bar moves for one setting on the control bar. Each user move updates the label with
 * baseValue plus progress, passes the progress to the bar's setting, and shows the bar again.
 * Moves made by code are ignored. Any exception is reported in an error dialog rather than thrown.
 */
package com.selnodor.casecam.util;

import android.widget.SeekBar;
import android.widget.TextView;

import com.selnodor.casecam.ErrorDialog;
import com.selnodor.casecam.R;

class SettingSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MyControlBar bar;
    final TextView view;
    final String label;
    final int baseValue;

    SettingSeekBarListener(MyControlBar bar, TextView view, String label, int baseValue){
        this.bar = bar;
        this.view = view;
        this.label = label;
        this.baseValue = baseValue;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser) {
            try {
                // The label shows the offset value, and the same value is applied and stored. For
                // example, baseValue -5 with progress 7 shows, applies and stores 2.
                view.setText(String.format("%s: %d", label, baseValue + progress));
                // adjustBy receives the raw progress, not baseValue + progress, so baseValue
                // changes only the number shown in the label.
                bar.setting.adjustBy(progress);
                bar.show();
            } catch (Exception ex) {
                ErrorDialog.showError(bar.getContext(), bar.getContext().getString(R.string.error_setting_value), ex);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
