package com.galrilio.drawinggraffiti;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * App-wide sounds: short click sounds, each played once, and one looping background music player
 * that LoadMusic prepares and PlayMusic / StopMusic start and pause.
 */
public class BackgroundMusic {

    static MediaPlayer musicPlayer;
    // The click that is playing now, so StopSound can stop it.
    static MediaPlayer clickPlayer;

    /**
     * Prepares the looping music player once; it does not start it.
     */
    public static void LoadMusic(Context context) {
        if (musicPlayer == null) {
            musicPlayer = MediaPlayer.create(context.getApplicationContext(), R.raw.music);
            if (musicPlayer != null) {
                musicPlayer.setLooping(true);
                musicPlayer.setVolume(GFX.leftVul, GFX.RightVul);
            }
        }
    }

    public static void PlayMusic() {
        if (musicPlayer != null && !musicPlayer.isPlaying()) {
            musicPlayer.start();
        }
    }

    public static void StopMusic() {
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
    }

    /**
     * Plays the raw sound once; the player is released when it completes.
     */
    public static void ClickSounds(Context context, int rawId) {
        MediaPlayer player = MediaPlayer.create(context, rawId);
        if (player == null) {
            return;
        }
        player.setVolume(GFX.leftVul, GFX.RightVul);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (clickPlayer == mp) {
                    clickPlayer = null;
                }
                mp.release();
            }
        });
        clickPlayer = player;
        player.start();
    }

    public static void StopSound() {
        if (clickPlayer != null) {
            // release() also stops playback, whatever state the player is in.
            clickPlayer.release();
            clickPlayer = null;
        }
    }
}
