// Stand-in for the Google consent SDK, which is not served to this build (it is part of the
// remote ad service). The three answers a consent lookup can give.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
