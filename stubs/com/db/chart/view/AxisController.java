// Stand-in for the com.db.chart chart library, which no registry reached here serves: a small working
// replacement with only the members this app calls.
package com.db.chart.view;

/** Holds the label placement choices of the chart stand-in. */
public final class AxisController {

    private AxisController() {
    }

    /** OUTSIDE draws labels beside the plot area; NONE hides them. */
    public enum LabelPosition {
        NONE, OUTSIDE
    }
}
