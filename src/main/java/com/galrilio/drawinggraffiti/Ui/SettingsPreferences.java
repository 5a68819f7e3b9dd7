/*
 * Keeps the two switches as booleans in one private preferences file, read afresh on each check.
 */
package com.galrilio.drawinggraffiti.Ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sound and music switches, both on when nothing is stored yet.
 */
public class SettingsPreferences {

    private static final String PREFS_NAME = "settings_preferences";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_MUSIC = "music";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean checkSound(Context context) {
        return getPreferences(context).getBoolean(KEY_SOUND, true);
    }

    public static void setSound(Context context, boolean sound) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // checkSound right after setSound already sees the new value.
        getPreferences(context).edit().putBoolean(KEY_SOUND, sound).apply();
    }

    public static boolean checkMusic(Context context) {
        return getPreferences(context).getBoolean(KEY_MUSIC, true);
    }

    public static void setMusic(Context context, boolean music) {
        getPreferences(context).edit().putBoolean(KEY_MUSIC, music).apply();
    }
}
