// Stand-in for the ads SDK (com.google.android.gms.ads, not served): serves no ads.
// Written from its callers (AdsManager); only the members they use.
package com.google.android.gms.ads;

import android.content.Context;

/** The ads SDK's entry point (initialize), under the name the callers use. */
public final class o {

    private o() {
    }

    /** Initializes the ad service: nothing to do, no ads are served. */
    public static void a(Context context, String appId) {
    }
}
