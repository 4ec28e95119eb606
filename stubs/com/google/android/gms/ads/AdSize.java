// Stand-in for the ads SDK (com.google.android.gms.ads, an ad service): serves no ads.
// Written from its callers (AdsManager); only the members they use.
package com.google.android.gms.ads;

public final class AdSize {

    /** Banner sizes, keeping the names the callers use. */
    public static final AdSize k = new AdSize();
    public static final AdSize g = new AdSize();
    public static final AdSize m = new AdSize();
}
