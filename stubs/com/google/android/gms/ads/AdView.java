// Stand-in for the ads SDK (com.google.android.gms.ads, an ad service): serves no ads.
// Written from its callers (AdsManager); only the members they use.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** Serves nothing: the listener's loaded callback is never called, so the banner stays hidden. */
    public void loadAd(AdRequest request) {
    }
}
