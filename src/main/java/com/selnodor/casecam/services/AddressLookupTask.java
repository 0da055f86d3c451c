/*
 * Turns a latitude/longitude pair into printable address text on a worker thread, then shows it in
 * a text view. doInBackground passes the coordinates to resolveAddress, which asks a Geocoder for
 * one match and joins its lines. onPostExecute hands the string to showAddress, which sets the
 * view's text and re-enables the lookup button. The caller passes latitude first, then longitude,
 * to execute.
 */
package com.selnodor.casecam.services;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnodor.casecam.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AddressLookupTask extends AsyncTask<Double, Void, String>
{
    private Context context;
    private TextView addressView;
    private ImageButton lookupButton;

    private static final String logTag = AddressLookupTask.class.getName();

    public AddressLookupTask(Context context, TextView view, ImageButton button)
    {
        this.context = context;
        addressView = view;
        lookupButton = button;
    }

    /**
     * Needs at least two values, latitude then longitude; fewer throws an index error. An
     * IOException returns the error string instead of any partial text. A null or empty match list
     * gives the not-available string.
     */
    protected String resolveAddress(Double... coordinates)
    {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        StringBuilder builder = new StringBuilder();

        try
        {
            List<Address> addresses = geocoder.getFromLocation(coordinates[0], coordinates[1], 1);

            if (null != addresses && !addresses.isEmpty())
            {
                Address address = addresses.get(0);

                // The max index is inclusive: a max index of 1 gives two lines joined by one
                // newline, and -1 adds nothing.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                {
                    if (i > 0)
                        builder.append("\n");

                    builder.append(address.getAddressLine(i));
                }

                // The phone number goes on its own extra line only when the match has one.
                if (null != address.getPhone())
                    builder.append("\n").append(address.getPhone());
            }
            else
                builder.append(context.getString(R.string.address_not_available));

        }
        catch (IOException e)
        {
            Log.e(logTag, "An error occurred while getting the address.", e);
            return context.getString(R.string.address_retrieval_error);
        }

        return builder.toString();
    }

    protected void showAddress(String address)
    {
        // Reached from onPostExecute, so this runs on the UI thread and may touch the views.
        super.onPostExecute(address);
        addressView.setText(address);
        lookupButton.setEnabled(true);
    }


    /**
     * Runs on the worker thread; it must not touch the view or the button.
     */
    @Override
    protected String doInBackground(Double... coordinates)
    {
        return resolveAddress(coordinates);
    }

    @Override
    protected void onPostExecute(String address)
    {
        showAddress(address);
    }
}
