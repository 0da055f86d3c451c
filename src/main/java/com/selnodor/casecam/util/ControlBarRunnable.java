/*
 * Wraps a MyControlBar so that running this task hides that bar.
 */
package com.selnodor.casecam.util;

class ControlBarRunnable implements Runnable {
    final MyControlBar bar;

    ControlBarRunnable(MyControlBar bar){
        this.bar = bar;
    }

    @Override
    public void run() {
        this.bar.hide();
    }
}
