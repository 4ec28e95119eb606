// Stand-in for the ads SDK (com.google.android.gms.ads, an ad service): serves no ads.
// Written from its callers (AdsManager); only the members they use.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
