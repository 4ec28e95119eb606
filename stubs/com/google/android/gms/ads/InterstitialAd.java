// Stand-in for the ads SDK (com.google.android.gms.ads, an ad service): serves no ads.
// Written from its callers (AdsManager); only the members they use.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** Serves nothing: nothing is ever loaded. */
    public void loadAd(AdRequest request) {
    }

    /** Is an ad loaded: always false, no ads are served. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad: nothing is ever loaded, so it does nothing. */
    public void show() {
    }
}
