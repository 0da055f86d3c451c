/*
 * Reports an error message to the user, picking the widget from the kind of context passed in. The
 * three-argument form adds the exception's own message and then hands off to the two-argument
 * form.
 */
package com.selnodor.casecam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Tells the user of an error: an AlertDialog with an OK button on an Activity, and a Toast on any
 * other context, such as the application context, where no dialog can open.
 */
public class ErrorDialog {
    public static void showError(Context context, String message) {
        if (context instanceof Activity)
            new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        else
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showError(Context context, String message, Exception ex) {
        // The two messages are joined with a newline, so the exception's message shows on its own
        // second line; a null exception message appears as the text null.
        showError(context, String.format("%s\n%s", message, ex.getMessage()));
    }
}
