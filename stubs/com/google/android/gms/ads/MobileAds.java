// Stand-in for the Google Mobile Ads SDK, which is not served to this build (it is a remote ad
// service). Only the members the app calls are here; initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    /** Nothing to set up: the stand-in has no ad service to reach. */
    public static void initialize(Context context) {
    }
}
