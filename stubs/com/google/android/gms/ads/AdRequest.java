// Stand-in for the Google Mobile Ads SDK, which is not served to this build (it is a remote ad
// service). A request carries nothing: the stand-in answers every request with the same plain ad.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
