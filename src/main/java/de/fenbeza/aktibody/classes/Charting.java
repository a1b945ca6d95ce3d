/*
 * Builds a line chart of one body part's recorded values on a LineChartView and manages a single
 * tap tooltip over its points. setData picks a daily view when the first record is under 60 days
 * old and a monthly view otherwise. It loads grouped values, turns them into Dot entries, then
 * walks the calendar from the start date to today, filling one slot per day or month with a value,
 * a label and a has-data flag. The filled array is kept in mLineValues so the entry listener can
 * read the tapped value. mLineMonthTooltip holds the one tooltip on screen; opening another first
 * animates the old one out.
 */
package de.fenbeza.aktibody.classes;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.chart.Tools;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;

import de.fenbeza.aktibody.R;
import de.fenbeza.aktibody.util.Functions;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Charting {

    private Context mContext = null;
    private Activity mActivity = null;

    /**
     * Non-null while a tooltip is attached to the chart or still animating out; the listeners test
     * it to choose between showing and dismissing.
     */
    private TextView mLineMonthTooltip;
    private TextView mLineTooltip;

    public Charting(Activity act, Context context) {

        mContext = context;
        mActivity = act;
    }

    /**
     * The tooltip pops in decelerating and leaves accelerating.
     */
    private final TimeInterpolator enterInterpolator = new DecelerateInterpolator(1.5f);
    private final TimeInterpolator exitInterpolator = new AccelerateInterpolator();

    /**
     * Set by setData; the listeners use it, so they rely on setData having run first.
     */
    private LineChartView chart;
    /**
     * Holds the values of the latest setData call, one per slot, so the entry index reported by
     * the chart indexes straight into it.
     */
    private float[] mLineValues;
    private float[] mLineValuesYear;

    /**
     * With no tooltip open, a tap on a point shows one; otherwise the open tooltip is dismissed
     * and dismissLineTooltip then shows the tapped point's tooltip.
     */
    private final OnEntryClickListener lineEntryListener = new OnEntryClickListener() {
        @Override
        public void onClick(int setIndex, int entryIndex, Rect rect) {
            if (mLineMonthTooltip == null) {
                showLineTooltip(setIndex, entryIndex, rect, mLineValues, chart);
            } else {
                dismissLineTooltip(setIndex, entryIndex, rect, mLineValues, chart);
            }
        }
    };

    /**
     * A tap on the chart background only closes an open tooltip; entry index -1 tells
     * dismissLineTooltip not to open another.
     */
    private final View.OnClickListener lineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mLineMonthTooltip != null)
                dismissLineTooltip(-1, -1, null, null, chart);
        }
    };
    /**
     * Same as lineEntryListener but reads values from mLineValuesYear.
     */
    private final OnEntryClickListener lineEntryListenerYear = new OnEntryClickListener() {
        @Override
        public void onClick(int setIndex, int entryIndex, Rect rect) {
            if (mLineMonthTooltip == null) {
                showLineTooltip(setIndex, entryIndex, rect, mLineValuesYear, chart);
            } else {
                dismissLineTooltip(setIndex, entryIndex, rect, mLineValuesYear, chart);
            }
        }
    };

    private final View.OnClickListener lineClickListenerYear = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mLineMonthTooltip != null)
                dismissLineTooltip(-1, -1, null, null, chart);
        }
    };

    /**
     * On API 16 and up the tooltip shrinks and fades over 100 ms and is removed only in the end
     * action, so the field stays set until then. The follow-up showLineTooltip also waits for that
     * action, so the old and new tooltips do not overlap. Older versions remove the tooltip at
     * once through the chart.
     */
    private void dismissLineTooltip(final int setIndex, final int entryIndex, final Rect rect, final float[] values,
                                    final LineChartView chart) {


        if (android.os.Build.VERSION.SDK_INT >= 16) {
            mLineMonthTooltip.animate()
                    .setDuration(100)
                    .scaleX(0)
                    .scaleY(0)
                    .alpha(0)
                    .setInterpolator(exitInterpolator)
                    .withEndAction(new Runnable() {

                        @Override
                        public void run() {

                            chart.removeView(mLineMonthTooltip);
                            mLineMonthTooltip = null;

                            // Entry index -1 marks a plain dismiss from a background click.
                            if (entryIndex != -1) {
                                showLineTooltip(setIndex, entryIndex, rect, values, chart);
                            }
                        }
                    });
        } else {
            chart.dismissTooltip(mLineMonthTooltip);

            mLineMonthTooltip = null;

            if (entryIndex != -1) {
                showLineTooltip(setIndex, entryIndex, rect, values, chart);
            }
        }
    }

    private void showLineTooltip(int setIndex, int entryIndex, Rect rect, float[] values, LineChartView view) {

        // Rounds to two decimals: 72.456 becomes 7245.6, rounds to 7246, then divides back to
        // 72.46.
        double d = values[entryIndex];
        double ret = Math.round(d * 100);
        ret = ret / 100;

        mLineMonthTooltip = (TextView) mActivity.getLayoutInflater().inflate(R.layout.circular_tooltip, null);
        if (mLineMonthTooltip != null) {

            // Any dot in the formatted number is shown as a comma.
            mLineMonthTooltip.setText(Functions.ConvertNumber(ret).replace(".", ","));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) Tools.fromDpToPx(40), (int) Tools.fromDpToPx(40));

            // Centres the 40 dp square on the tapped point: each margin is the rect's centre minus
            // half the tooltip size.
            params.leftMargin = rect.centerX() - params.width / 2;
            params.topMargin = rect.centerY() - params.height / 2;

            mLineMonthTooltip.setLayoutParams(params);

            // Pivots sit at the tooltip's centre; it starts invisible at zero scale and grows to
            // full size with one full turn over 150 ms. Older versions show it without animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                mLineMonthTooltip.setPivotX(params.width / 2);
                mLineMonthTooltip.setPivotY(params.height / 2);
                mLineMonthTooltip.setAlpha(0);
                mLineMonthTooltip.setScaleX(0f);
                mLineMonthTooltip.setScaleY(0f);
                mLineMonthTooltip.animate().setDuration(150).alpha(1).scaleX(1).scaleY(1).rotation(360).setInterpolator(enterInterpolator);
            }
            view.showTooltip(mLineMonthTooltip);
        }
    }

    /**
     * Linear search on day, month and year. With no match it returns a Dot with value 0, which the
     * callers treat as no data because they only accept values above 0. Monthly mode passes day 0,
     * so only entries whose day is 0 match there.
     */
    public Dot getDotEntry(List<Dot> data, int day, int month, int year) {
        for (int i = 0; i < data.size(); i++) {
            Dot d = data.get(i);

            if (d.day == day && d.month == month && d.year == year) {

                return d;
            }
        }
        return new Dot(0, 0, 0, 0);
    }

    /**
     * Inner class holding one entry's date parts and value; setData reads its private fields
     * directly as the enclosing class.
     */
    public class Dot {
        private int day, month, year;
        private float Value;

        public Dot(int day, int month, int year, float value) {
            this.day = day;
            this.month = month;
            this.year = year;
            this.Value = value;
        }
    }

    public void setData(LineChartView chart, BodyParts item, BodyPartsValues firstItem, String startOfWeek) {

        this.chart = chart;
        // Drops any tooltip left from the previous render before the chart is rebuilt.
        chart.removeView(mLineMonthTooltip);
        mLineMonthTooltip = null;

        Calendar cal = Calendar.getInstance();
        cal.setTime(firstItem.created);

        // Calendar.MONTH is 0-based, so 1 is added to store the month as 1 to 12.
        firstItem.month = cal.get(Calendar.MONTH) + 1;
        firstItem.year = cal.get(Calendar.YEAR);

        int day = 0;
        int month = 0;
        int year = 0;

        int daysBack = 0;
        int xAxis = 0;
        List<BodyPartsValues> values;

        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);

        int viewMode = 0;

        // Day count from the first record to now, plus 2; a first record 10 days old gives 12,
        // which selects daily mode.
        if (firstItem != null)
            daysBack = (int) Functions.getDateDiff(firstItem.created, c.getTime(), TimeUnit.DAYS) + 2;


        // Under 60 days there is one slot per day and xAxis equals daysBack.
        if (daysBack < 60) {
            viewMode = 1;

            if (item.numberOfValues > 1 && !item.isOpposite)
                values = BodyPartsValues.GetGroupValue2(mActivity, item.id, daysBack);
            else
                values = BodyPartsValues.GetGroup(mActivity, item.id, daysBack);

            xAxis = daysBack;


        } else {
            viewMode = 2;


            // One slot per started 30 days: daysBack 100 gives ceil(3.33) = 4, so five slots
            // counting the current month.
            xAxis = (int) Math.ceil(daysBack / 30.0);

            if (item.numberOfValues > 1 && !item.isOpposite)
                values = BodyPartsValues.GetGroupValue2(mActivity, item.id, year, month, day);
            else
                values = BodyPartsValues.GetGroup(mActivity, item.id, year, month, day);

            // The first record is put at the front of the monthly list, using the month and year
            // set on it above.
            values.add(0, firstItem);

        }

        if (daysBack < 0)
            daysBack = 0;

        if (xAxis < 0)
            xAxis = 0;

        // One slot more than xAxis so that both the start slot and today's slot exist.
        int length = xAxis + 1;

        String[] mLineLabels = new String[length];
        String[] mLineLabelsYear = new String[length];


        float[] mLineValues2 = new float[length];
        float[] mLineValues3 = new float[length];
        float[] mLineValuesYear2 = new float[length];

        boolean[] isData = new boolean[length];

        Date currentDateTime = new Date();
        Calendar c2 = Calendar.getInstance();
        c2.setTime(currentDateTime);

        // Rewinds c2 by xAxis days or months, so that after xAxis + 1 steps forward the loop ends
        // on today.
        if (viewMode == 1)
            c2.add(Calendar.DAY_OF_MONTH, -xAxis); //minus number would decrement the days
        else
            c2.add(Calendar.MONTH, -xAxis);

        int currentMonth = c.get(Calendar.MONTH) + 1;
        int currentDay = c.get(Calendar.DAY_OF_MONTH);
        int currentYear = c.get(Calendar.YEAR);

        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        String[] months = dfs.getShortMonths();

        if (firstItem != null) {
            c.setTime(firstItem.created);
        }

        List<Dot> dataDots = new ArrayList<>();


        // 9999 and 0 are sentinels; values are cut to int when stored. If no value moves either
        // one, both fall back to the first record's value below.
        double min = 9999;
        double max = 0;
        int firstDayInList = -1;
        int lastDayInList = 0;

        for (BodyPartsValues bodyPartsValues : values) {
            Dot dot = new Dot(bodyPartsValues.day, bodyPartsValues.month, bodyPartsValues.year, bodyPartsValues.value.floatValue());
            dataDots.add(dot);
            if (firstDayInList == -1)
                firstDayInList = bodyPartsValues.day;

            if (bodyPartsValues.value < min)
                min = bodyPartsValues.value.intValue();

            if (bodyPartsValues.value > max)
                max = bodyPartsValues.value.intValue();

            lastDayInList = bodyPartsValues.day;
        }


        if (max == 0 && min == 9999) {
            max = firstItem.value;
            min = firstItem.value;
        }


        // Points the listener's array at this render's values.
        mLineValues = mLineValues2;

        if (viewMode == 1) {

            float LastValue = 0;

            for (int i = 0; i <= xAxis; i++) {
                int day2 = c2.get(Calendar.DAY_OF_MONTH);
                int month2 = c2.get(Calendar.MONTH) + 1;
                int year2 = c2.get(Calendar.YEAR);
                int weekDay = c2.get(Calendar.DAY_OF_WEEK);


                Dot dot = getDotEntry(dataDots, day2, month2, year2);


                // A slot is filled only for a positive value. Missing or zero days stay 0 with the
                // flag false, except today, which repeats the last known value but stays flagged
                // as no data.
                if (dot.Value > 0) {
                    mLineValues[i] = dot.Value;
                    LastValue = dot.Value;
                    isData[i] = true;
                } else if (LastValue > 0 && day2 == currentDay && month2 == currentMonth && year2 == currentYear) {
                    // repeat the last known value on today's entry
                    mLineValues[i] = LastValue;
                    isData[i] = false;
                }


                // Label density: under 10 days every day is labelled; from 11 to 29 every fifth
                // slot (daysBack 20 labels slots 0, 5, 10, 15, 20); otherwise only days that fall
                // on the calendar's first day of the week.
                if (daysBack < 10) {
                    mLineLabels[i] = String.valueOf(day2) + " " + months[month2 - 1];
                } else if (daysBack > 10 && daysBack < 30) {
                    if (i % 5 == 0)
                        mLineLabels[i] = String.valueOf(day2) + " " + months[month2 - 1];
                    else
                        mLineLabels[i] = "";
                } else {
                    if (weekDay == c2.getFirstDayOfWeek())
                        mLineLabels[i] = String.valueOf(day2) + " " + months[month2 - 1];
                    else
                        mLineLabels[i] = "";
                }


                mLineValuesYear2[i] = mLineValues3[i] = 0;
                mLineLabelsYear[i] = "";
                c2.add(Calendar.DAY_OF_MONTH, 1); // number of days to add
            }
        } else {
            //In Monaten anzeigen
            int labelStep = xAxis / 5;
            if (labelStep == 0) {
                labelStep = 1;
            }

            float LastValue = 0;

            for (int i = 0; i <= xAxis; i++) {
                int month2 = c2.get(Calendar.MONTH) + 1;
                int year2 = c2.get(Calendar.YEAR);


                Dot dot = getDotEntry(dataDots, 0, month2, year2);

                if (dot.Value > 0) {
                    mLineValues[i] = dot.Value;
                    LastValue = dot.Value;
                    isData[i] = true;
                }

                if (i % labelStep == 0) {
                    String yearSuffix = String.valueOf(year2);
                    // The last two digits of the year are appended only for months of an earlier
                    // year than the current one.
                    yearSuffix = yearSuffix.substring(2, 4);
                    mLineLabels[i] = months[month2 - 1] + (currentYear > year2 ? " \'" + yearSuffix : "");

                } else {
                    mLineLabels[i] = "";
                }


                mLineValuesYear2[i] = mLineValues3[i] = 0;
                mLineLabelsYear[i] = "";
                c2.add(Calendar.MONTH, 1); // number of months to add
            }

        }

        // Pads the axis by 1 at each end: min 70 and max 80 give a range of 69 to 81.
        double mLineAxisMaxValue = max + 1;
        double mLineAxisMinValue = min - 1;

        {// LineChartView

            Paint gridPaint = new Paint();
            gridPaint.setColor(Color.parseColor("#eeeeee"));
            gridPaint.setStrokeWidth(Tools.fromDpToPx(1));
            chart.reset();

            LineSet dataset = new LineSet();

            LineSet dataset2 = new LineSet();

            // A single data set carries the labels, values and has-data flags for every slot.
            dataset2.addPointsBasedOnLocation(mLineLabels, mLineValues, isData);
            dataset2.setDots(true)
                    .setDotsColor(Color.parseColor("#929292"))
                    .setDotsRadius(Tools.fromDpToPx(4))
                    .setDotsStrokeThickness(Tools.fromDpToPx(4))
                    .setDotsStrokeColor(Color.parseColor("#929292"))
                    .setLineColor(Color.parseColor("#cccccc"))
                    .setLineThickness(Tools.fromDpToPx(4));

            chart.addData(dataset2);

            chart.setOnEntryClickListener(lineEntryListener);
            chart.setOnClickListener(lineClickListener);

            int MaxValueInt = (int) mLineAxisMaxValue;
            int MinValueInt = (int) mLineAxisMinValue;
            int valueDiff = MaxValueInt - MinValueInt;

            // Aims at about ten grid steps: range 69 to 81 gives a difference of 12 and a step of
            // ceil(1.2) = 2.
            double step = Math.ceil(valueDiff / 10.0);


            chart.setBorderSpacing(Tools.fromDpToPx(4))
                    .setGrid(ChartView.GridType.HORIZONTAL, gridPaint)
                    .setXAxis(false)
                    .setXLabels(AxisController.LabelPosition.OUTSIDE)
                    .setYAxis(false)
                    .setYLabels(AxisController.LabelPosition.OUTSIDE)
                    .setAxisBorderValues(MinValueInt, MaxValueInt, (int) step)
                    .setLabelColor(Color.parseColor("#666666"))
                    .setFontSize(Functions.dpToPx(12, mContext))
                    .setLabelsFormat(new DecimalFormat("###"))
                    .show();
        }

    }
}
