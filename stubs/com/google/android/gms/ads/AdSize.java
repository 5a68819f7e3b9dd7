// Stand-in for the Google Mobile Ads SDK, which is not served to this build (it is a remote ad
// service). An ad size is a width and a height in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    /** Height in dp that the stand-in gives an anchored adaptive banner. */
    private static final int ADAPTIVE_BANNER_HEIGHT = 50;

    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    /** @param width width in dp; @param height height in dp. */
    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The given width in dp and a banner height of 50 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(widthDp, ADAPTIVE_BANNER_HEIGHT);
    }

    /** Width in dp. */
    public int getWidth() {
        return width;
    }

    /** Height in dp. */
    public int getHeight() {
        return height;
    }
}
