// Stand-in for the com.db.chart chart library, which no registry reached here serves: a small working
// replacement with only the members this app calls.
package com.db.chart.view;

/** Holds the grid choices of the chart stand-in. */
public final class ChartView {

    private ChartView() {
    }

    /** Which grid lines LineChartView draws. */
    public enum GridType {
        NONE, HORIZONTAL
    }
}
