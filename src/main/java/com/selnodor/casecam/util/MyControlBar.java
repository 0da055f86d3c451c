/*
 * Layout that shows one RangeSetting as a label and a seek bar. show restarts a five-second timer
 * that posts a ControlBarRunnable built around this bar. setSetting fills the label, sizes and
 * positions the seek bar, starts that timer and makes the bar visible. hide cancels the timer,
 * makes the bar invisible and forgets the setting.
 */
package com.selnodor.casecam.util;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnodor.casecam.R;
import com.selnodor.casecam.settings.RangeSetting;

public class MyControlBar extends LinearLayout
{
    RangeSetting setting;
    private Handler handler;
    private Runnable hideRunnable;

    public MyControlBar(Context context)
    {
        super(context);
        initialize();
    }

    public MyControlBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public MyControlBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize()
    {
        // The handler is created without a Looper argument, so it posts to the constructing
        // thread's looper.
        handler = new Handler();
        hideRunnable = new ControlBarRunnable(this);
    }

    private void scheduleHide()
    {
        // Auto-cancel after 5 seconds
        handler.postDelayed(hideRunnable, 5000);
    }

    final void show()
    {
        // Cancelling first leaves at most one hide pending, so each call moves the deadline to
        // five seconds from now.
        cancelHide();
        scheduleHide();
    }

    private void cancelHide()
    {
        handler.removeCallbacks(hideRunnable);
    }

    public void hide()
    {
        cancelHide();
        setVisibility(View.INVISIBLE);
        // Clearing the setting makes isCurrentSetting false until setSetting is called again.
        setting = null;
    }

    public void setSetting(RangeSetting setting)
    {
        this.setting = setting;
        show();

        // The seek bar runs from 0 to the range, and the shown value is progress + min. For
        // example, min 10 and progress 5 show as 15.
        int progress = this.setting.getProgress();
        int min = this.setting.getMin();
        String description = this.setting.getLabel();

        TextView label = (TextView) findViewById(R.id.descriptionTextView);
        label.setText(String.format("%s: %d", description, progress + min));

        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setMax(this.setting.getRange());
        seekBar.setProgress(progress);
        // Each call replaces the previous listener; the new one receives the label, description
        // and min used for this setting.
        seekBar.setOnSeekBarChangeListener(new SettingSeekBarListener(this, label, description, min));

        setVisibility(View.VISIBLE);
    }

    public boolean isCurrentSetting(RangeSetting setting)
    {
        // Compares with equals, so a different but equal setting counts as current; after hide
        // this is false for any argument.
        return null != this.setting && this.setting.equals(setting);
    }
}
