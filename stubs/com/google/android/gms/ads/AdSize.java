// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not rebuilt here: a plain
// placeholder with only the members this app calls. It loads and shows no ads.
package com.google.android.gms.ads;

/** A banner size; only the standard banner is used. */
public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
