// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not rebuilt here: a plain
// placeholder with only the members this app calls. It loads and shows no ads.
package com.google.android.gms.ads;

/** An empty ad request. */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
