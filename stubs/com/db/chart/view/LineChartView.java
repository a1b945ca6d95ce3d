// Stand-in for the com.db.chart chart library, which no registry reached here serves: a small working
// replacement with only the members this app calls.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.db.chart.Tools;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.LineSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A line chart: y labels and horizontal grid lines from the axis minimum to its maximum by step,
 * x labels under the plot, a line joining the entries with a value above 0, and dots on entries
 * flagged as data. A tap near such a dot calls the entry listener; any other tap is a normal click.
 * Tooltip views are added as children. View padding is not used; border spacing makes the margin.
 */
public class LineChartView extends RelativeLayout {

    private final List<LineSet> sets = new ArrayList<>();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float borderSpacing = 0;
    private ChartView.GridType gridType = ChartView.GridType.NONE;
    private Paint gridPaint;
    private boolean xAxis = true;
    private boolean yAxis = true;
    private AxisController.LabelPosition xLabels = AxisController.LabelPosition.OUTSIDE;
    private AxisController.LabelPosition yLabels = AxisController.LabelPosition.OUTSIDE;
    private int minValue = 0;
    private int maxValue = 0;
    private int step = 1;
    private DecimalFormat labelsFormat = new DecimalFormat("#");
    private OnEntryClickListener entryListener;
    private boolean shown = false;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(Tools.fromDpToPx(12));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public LineChartView setBorderSpacing(float spacing) {
        borderSpacing = spacing;
        return this;
    }

    public LineChartView setGrid(ChartView.GridType type, Paint paint) {
        gridType = type;
        gridPaint = paint;
        return this;
    }

    public LineChartView setXAxis(boolean show) {
        xAxis = show;
        return this;
    }

    public LineChartView setXLabels(AxisController.LabelPosition position) {
        xLabels = position;
        return this;
    }

    public LineChartView setYAxis(boolean show) {
        yAxis = show;
        return this;
    }

    public LineChartView setYLabels(AxisController.LabelPosition position) {
        yLabels = position;
        return this;
    }

    /** The y range of the plot and the distance between grid lines. */
    public LineChartView setAxisBorderValues(int min, int max, int step) {
        minValue = min;
        maxValue = max;
        this.step = step > 0 ? step : 1;
        return this;
    }

    public LineChartView setLabelColor(int color) {
        labelPaint.setColor(color);
        return this;
    }

    /** Label text size in pixels. */
    public LineChartView setFontSize(int size) {
        labelPaint.setTextSize(size);
        return this;
    }

    public LineChartView setLabelsFormat(DecimalFormat format) {
        labelsFormat = format;
        return this;
    }

    public LineChartView setTypeface(Typeface typeface) {
        labelPaint.setTypeface(typeface);
        invalidate();
        return this;
    }

    /** Draws the chart with the data and settings given so far. */
    public void show() {
        shown = true;
        invalidate();
    }

    /** Drops all data; nothing is drawn until the next show(). */
    public void reset() {
        sets.clear();
        shown = false;
        invalidate();
    }

    public void addData(LineSet set) {
        sets.add(set);
    }

    public void setOnEntryClickListener(OnEntryClickListener listener) {
        entryListener = listener;
    }

    public void showTooltip(View tooltip) {
        addView(tooltip);
    }

    public void dismissTooltip(View tooltip) {
        removeView(tooltip);
    }

    /** The plot area in view coordinates; labels sit outside it. */
    private RectF plotArea() {
        float text = labelPaint.getTextSize();
        float gap = text / 2;
        float left = borderSpacing;
        if (yLabels != AxisController.LabelPosition.NONE) {
            left += Math.max(labelPaint.measureText(labelsFormat.format(minValue)),
                    labelPaint.measureText(labelsFormat.format(maxValue))) + gap;
        }
        float vertical = Math.max(gap, dotInset());
        float bottom = getHeight() - borderSpacing - vertical;
        if (xLabels != AxisController.LabelPosition.NONE)
            bottom -= text + gap;
        return new RectF(left, borderSpacing + vertical, getWidth() - borderSpacing, bottom);
    }

    /** Room kept free around the dots so that they are not cut at the edges. */
    private float dotInset() {
        float inset = 0;
        for (LineSet set : sets) {
            if (set.hasDots())
                inset = Math.max(inset, set.getDotsRadius() + set.getDotsStrokeThickness() / 2);
        }
        return inset;
    }

    private float yFor(RectF area, float value) {
        if (maxValue == minValue)
            return area.centerY();
        return area.bottom - (value - minValue) / (maxValue - minValue) * area.height();
    }

    /**
     * The x range of the entries: inside the plot area by the dot size and by half the widest x
     * label, so that neither is cut at the edges.
     */
    private float[] xRange(RectF area) {
        float inset = dotInset();
        if (xLabels != AxisController.LabelPosition.NONE) {
            for (LineSet set : sets) {
                for (int i = 0; i < set.size(); i++)
                    inset = Math.max(inset, labelPaint.measureText(set.getLabel(i)) / 2);
            }
        }
        return new float[]{area.left + inset, area.right - inset};
    }

    /** Where an entry is drawn; used by the drawing and by the tap test alike. */
    private PointF position(RectF area, float[] xRange, LineSet set, int index) {
        int count = set.size();
        float x = count <= 1 ? (xRange[0] + xRange[1]) / 2
                : xRange[0] + index * (xRange[1] - xRange[0]) / (count - 1);
        return new PointF(x, yFor(area, set.getValue(index)));
    }

    /** Where an entry is drawn, in view coordinates, so a test can tap it there. */
    public PointF getEntryPosition(int setIndex, int entryIndex) {
        RectF area = plotArea();
        return position(area, xRange(area), sets.get(setIndex), entryIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shown)
            return;
        RectF area = plotArea();
        float[] xRange = xRange(area);
        float text = labelPaint.getTextSize();
        float gap = text / 2;

        // Grid lines and y labels.
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        for (long v = minValue; v <= maxValue; v += step) {
            float y = yFor(area, v);
            if (gridType == ChartView.GridType.HORIZONTAL && gridPaint != null)
                canvas.drawLine(area.left, y, area.right, y, gridPaint);
            if (yLabels != AxisController.LabelPosition.NONE)
                canvas.drawText(labelsFormat.format(v), area.left - gap, y + text / 3, labelPaint);
        }
        if (xAxis)
            canvas.drawLine(area.left, area.bottom, area.right, area.bottom, labelPaint);
        if (yAxis)
            canvas.drawLine(area.left, area.top, area.left, area.bottom, labelPaint);

        for (int s = 0; s < sets.size(); s++) {
            LineSet set = sets.get(s);
            int n = set.size();

            // x labels, only the non-empty ones.
            if (xLabels != AxisController.LabelPosition.NONE) {
                labelPaint.setTextAlign(Paint.Align.CENTER);
                for (int i = 0; i < n; i++) {
                    String label = set.getLabel(i);
                    if (!label.isEmpty())
                        canvas.drawText(label, position(area, xRange, set, i).x, area.bottom + gap + text, labelPaint);
                }
            }

            // The line joins each entry with a value to the next one with a value.
            linePaint.setColor(set.getLineColor());
            linePaint.setStrokeWidth(set.getLineThickness());
            PointF last = null;
            for (int i = 0; i < n; i++) {
                if (set.getValue(i) <= 0)
                    continue;
                PointF p = position(area, xRange, set, i);
                if (last != null)
                    canvas.drawLine(last.x, last.y, p.x, p.y, linePaint);
                last = p;
            }

            // Dots on the entries that are data.
            if (!set.hasDots())
                continue;
            for (int i = 0; i < n; i++) {
                if (!set.isData(i))
                    continue;
                PointF p = position(area, xRange, set, i);
                dotPaint.setStyle(Paint.Style.FILL);
                dotPaint.setColor(set.getDotsColor());
                canvas.drawCircle(p.x, p.y, set.getDotsRadius(), dotPaint);
                if (set.getDotsStrokeThickness() > 0) {
                    dotPaint.setStyle(Paint.Style.STROKE);
                    dotPaint.setStrokeWidth(set.getDotsStrokeThickness());
                    dotPaint.setColor(set.getDotsStrokeColor());
                    canvas.drawCircle(p.x, p.y, set.getDotsRadius(), dotPaint);
                }
            }
        }
    }

    /** A tap near a data dot goes to the entry listener, any other tap to the click listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP)
            return true;

        int bestSet = -1;
        int bestEntry = -1;
        PointF best = null;
        double bestDistance = Double.MAX_VALUE;
        if (shown && entryListener != null) {
            RectF area = plotArea();
            float[] xRange = xRange(area);
            for (int s = 0; s < sets.size(); s++) {
                LineSet set = sets.get(s);
                float reach = Math.max(2 * set.getDotsRadius(), Tools.fromDpToPx(24));
                for (int i = 0; i < set.size(); i++) {
                    if (!set.isData(i))
                        continue;
                    PointF p = position(area, xRange, set, i);
                    double d = Math.hypot(event.getX() - p.x, event.getY() - p.y);
                    if (d <= reach && d < bestDistance) {
                        bestDistance = d;
                        bestSet = s;
                        bestEntry = i;
                        best = p;
                    }
                }
            }
        }

        if (bestSet < 0) {
            performClick();
            return true;
        }
        float r = sets.get(bestSet).getDotsRadius();
        entryListener.onClick(bestSet, bestEntry, new Rect(Math.round(best.x - r), Math.round(best.y - r),
                Math.round(best.x + r), Math.round(best.y + r)));
        return true;
    }
}
