package com.galrilio.drawinggraffiti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The Android host's part, which a device does by itself: its media store, its media decoder, and
 * starting the app through the manifest's launcher entry.
 */
public final class Host {
    private Host() {}

    public static void setUp() {
        Robolectric.setupContentProvider(device.MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Starts the activity that the manifest names as launcher, as a device's home screen does. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** Lets the main thread run what was posted to it, such as Glide's finished loads. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
