/*
 * Launches the app on Robolectric in a 640 by 360 dp landscape configuration with native graphics,
 * so drawing the window yields real pixels. It draws the window's decor view into a bitmap of the
 * same size and saves it as a PNG under target. It then prints which activity started and where
 * the image is.
 */
package com.selnodor.casecam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts Case Camera on Robolectric as a device would and writes a PNG of the screen it opens:
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class Start {
    @Test
    public void start() throws Exception {
        Device.prepare();
        Activity activity = Device.launch().get();

        View window = activity.getWindow().getDecorView();
        // The decor view already has its laid-out size here, because launch ran the activity
        // through setup.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The absolute path lets the printed location be opened from any directory.
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " started; its screen is in " + png);
    }
}
