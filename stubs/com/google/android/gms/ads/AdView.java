// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not rebuilt here: a plain
// placeholder with only the members this app calls. It loads and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** An empty banner area; it only keeps the size and unit id it is given. */
public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** No ad service is here, so the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
