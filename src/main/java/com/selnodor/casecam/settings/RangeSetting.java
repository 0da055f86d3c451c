/*
 * Base for camera settings expressed as an integer range. attach must run first: it stores the
 * camera and context, caches min and max, and applies the last saved value. The UI then works in
 * offsets from min through getRange, getProgress and adjustBy, while the camera and the
 * preferences hold absolute values.
 */
package com.selnodor.casecam.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;

public abstract class RangeSetting {
    private SharedPreferences prefs;
    protected Camera camera;
    private Context context;
    protected int min;
    protected int max;

    private void saveValue(int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getPrefKey(), value);
        editor.apply();
    }

    private int loadValue(){
        return prefs.getInt(getPrefKey(), 0);
    }

    public int getRange(){
        return max - min;
    }

    /**
     * delta is an offset from min: with min -12, adjustBy(15) applies and saves 3, which is what
     * attach later reloads.
     */
    public void adjustBy(int delta) {
        applyValue(min + delta);
        saveValue(min + delta);
    }

    protected abstract void applyValue(int value);

    protected Context getContext() {
        return context;
    }

    public abstract String getLabel();

    protected abstract int getCurrent();

    public abstract int getMin();

    protected abstract int getMax();

    protected abstract String getPrefKey();

    public void attach(Camera camera, Context context) {
        this.camera = camera;
        this.context = context;
        min = getMin();
        max = getMax();
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        applyValue(loadValue());
    }

    public int getProgress() {
        return getCurrent() - min;
    }
}
