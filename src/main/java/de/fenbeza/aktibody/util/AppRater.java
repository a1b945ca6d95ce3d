package de.fenbeza.aktibody.util;

import android.content.Context;

public class AppRater {

    /** The store page of this app. */
    public static String playStoreURI(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }
}
