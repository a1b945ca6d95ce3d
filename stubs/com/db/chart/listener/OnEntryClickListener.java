// Stand-in for the com.db.chart chart library, which no registry reached here serves: a small working
// replacement with only the members this app calls.
package com.db.chart.listener;

import android.graphics.Rect;

/** Called when a dot of a chart is tapped; rect surrounds the dot in the chart's coordinates. */
public interface OnEntryClickListener {
    void onClick(int setIndex, int entryIndex, Rect rect);
}
