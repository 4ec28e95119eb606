// Stand-in for the ads SDK (com.google.android.gms.ads, an ad service): serves no ads.
// Written from its callers (AdsManager); only the members they use.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when an ad has loaded (never, here: no ads are served). */
    public void onAdLoaded() {
    }

    /** Called when an ad has been closed. */
    public void onAdClosed() {
    }
}
