// Stand-in for the Google Mobile Ads SDK, which is not served to this build (it is a remote ad
// service). load always succeeds: it posts onAdLoaded with a new ad to the main Looper (so under
// Robolectric the main looper must be idled before the ad arrives). show has no real screen: it
// counts the show, then calls onAdShowedFullScreenContent and onAdDismissedFullScreenContent.
// Tests read shownCount() to see that an interstitial was shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {

    private static int shownCount;

    private FullScreenContentCallback fullScreenContentCallback;

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(
                () -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        shownCount++;
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }

    /** How many times show has been called on any interstitial since the last reset. */
    public static int shownCount() {
        return shownCount;
    }

    /** Sets the show counter back to 0 (for tests, which share the static counter). */
    public static void resetShownCount() {
        shownCount = 0;
    }
}
