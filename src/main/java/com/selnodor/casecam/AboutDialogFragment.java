/*
 * Builds the About dialog: it takes the fragment's default dialog, gives it a title and layout,
 * then fills the version text view with this package's version name and code read from the package
 * manager.
 */
package com.selnodor.casecam;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class AboutDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.about_dialog_title);
        // The content view must be set before findViewById below, or the version TextView would
        // not be there to find.
        dialog.setContentView(R.layout.fragment_about_dialog);

        Context context = getActivity().getBaseContext();
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            PackageInfo pi;
            try {
                pi = pm.getPackageInfo(context.getPackageName(), 0);
                String version = pi.versionName;
                int verCode = pi.versionCode;
                TextView tv = (TextView) dialog.findViewById(R.id.aboutVersion);
                // With versionName "1.4" and versionCode 7, the text reads the localized version
                // label followed by "1.4 - 7".
                tv.setText(String.format("%s %s - %d", getResources().getString(R.string.version), version, verCode));
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, the trace is printed and the text view keeps
                // whatever the layout gives it.
                e.printStackTrace();
            }
        }
        return dialog;
    }
}
