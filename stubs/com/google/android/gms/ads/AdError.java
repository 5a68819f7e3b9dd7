// Stand-in for the Google Mobile Ads SDK, which is not served to this build (it is a remote ad
// service). The stand-in never fails, but the callers name this type in their callbacks.
package com.google.android.gms.ads;

public class AdError {
}
