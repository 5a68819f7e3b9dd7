/*
 * Launches the manifest's launcher activity through Host and lets queued main-thread work finish.
 * It then draws the window's decor view into an ARGB bitmap and writes that bitmap out as a PNG.
 */
package com.galrilio.drawinggraffiti;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its Android host here, and writes a screenshot of the first
 * screen to target/screenshots/home.png. Run with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Host.setUp();
        Activity activity = Host.launch().get();
        // Idling first lets posted work, such as image loads, reach the views before they are
        // drawn.
        Host.idle();
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(screen));
        File out = new File("target/screenshots/home.png");
        // Creates the screenshots folder when it is absent so the stream can open; each run
        // overwrites the file.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot of " + activity.getClass().getSimpleName() + ": " + out.getAbsolutePath());
    }
}
