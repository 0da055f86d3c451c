/*
 * Dialog click handler that applies, saves and shows a setting, ignoring any index the camera does
 * not support.
 */
package com.selnodor.casecam.settings;

import android.content.DialogInterface;

class SettingClickListener implements DialogInterface.OnClickListener {
    final SettingControl setting;

    SettingClickListener(SettingControl setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(DialogInterface dlg, final int checked) {
        if(setting.isValueSupported(checked)) {
            setting.applyValue(checked);
            setting.saveValue(checked);
            // Runs last because it reads the camera's new value to choose the icon.
            setting.refreshButton();
        }
    }
}
