// Stand-in for the ads SDK (com.google.android.gms.ads, an ad service): serves no ads.
// Written from its callers (AdsManager); only the members they use.
package com.google.android.gms.ads;

import android.content.Context;

/** The ads SDK's entry point. */
public final class MobileAds {

    private MobileAds() {
    }

    /** Initializes the ad service: nothing to do, no ads are served. */
    public static void initialize(Context context, String appId) {
    }
}
