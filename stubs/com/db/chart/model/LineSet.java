// Stand-in for the com.db.chart chart library, which no registry reached here serves: a small working
// replacement with only the members this app calls.
package com.db.chart.model;

import android.graphics.Color;

import com.db.chart.Tools;

import java.util.ArrayList;
import java.util.List;

/** One line of a LineChartView: labelled entries with a value and a has-data flag, plus styling. */
public class LineSet {

    private final List<String> labels = new ArrayList<>();
    private final List<Float> values = new ArrayList<>();
    private final List<Boolean> data = new ArrayList<>();

    private boolean dots = false;
    private int dotsColor = Color.BLACK;
    private float dotsRadius = Tools.fromDpToPx(3);
    private float dotsStrokeThickness = 0;
    private int dotsStrokeColor = Color.BLACK;
    private int lineColor = Color.BLACK;
    private float lineThickness = Tools.fromDpToPx(2);

    /** Appends one entry per value; a missing label counts as empty, a missing flag as false. */
    public void addPointsBasedOnLocation(String[] labels, float[] values, boolean[] isData) {
        for (int i = 0; i < values.length; i++) {
            this.labels.add(labels != null && i < labels.length && labels[i] != null ? labels[i] : "");
            this.values.add(values[i]);
            this.data.add(isData != null && i < isData.length && isData[i]);
        }
    }

    public int size() {
        return values.size();
    }

    public String getLabel(int index) {
        return labels.get(index);
    }

    public float getValue(int index) {
        return values.get(index);
    }

    public boolean isData(int index) {
        return data.get(index);
    }

    public LineSet setDots(boolean dots) {
        this.dots = dots;
        return this;
    }

    public boolean hasDots() {
        return dots;
    }

    public LineSet setDotsColor(int color) {
        dotsColor = color;
        return this;
    }

    public int getDotsColor() {
        return dotsColor;
    }

    public LineSet setDotsRadius(float radius) {
        dotsRadius = radius;
        return this;
    }

    public float getDotsRadius() {
        return dotsRadius;
    }

    public LineSet setDotsStrokeThickness(float thickness) {
        dotsStrokeThickness = thickness;
        return this;
    }

    public float getDotsStrokeThickness() {
        return dotsStrokeThickness;
    }

    public LineSet setDotsStrokeColor(int color) {
        dotsStrokeColor = color;
        return this;
    }

    public int getDotsStrokeColor() {
        return dotsStrokeColor;
    }

    public LineSet setLineColor(int color) {
        lineColor = color;
        return this;
    }

    public int getLineColor() {
        return lineColor;
    }

    public LineSet setLineThickness(float thickness) {
        lineThickness = thickness;
        return this;
    }

    public float getLineThickness() {
        return lineThickness;
    }
}
