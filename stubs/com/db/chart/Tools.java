// Stand-in for the com.db.chart chart library, which no registry reached here serves: a small working
// replacement with only the members this app calls.
package com.db.chart;

import android.content.res.Resources;

/** Unit helper of the chart stand-in. */
public final class Tools {

    private Tools() {
    }

    /** Converts dp to pixels with the system display density. */
    public static float fromDpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
