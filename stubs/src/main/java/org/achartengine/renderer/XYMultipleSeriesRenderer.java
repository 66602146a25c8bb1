/*
 * Stand-in for AChartEngine, which no registry here serves: how a chart of several series on
 * several scales is drawn. The chart view uses the axis ranges of each scale, the x text labels,
 * the series renderers, the colours, margins and label size; the other settings are accepted and
 * have no effect on the plain drawing.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps, for a chart on several scales, the series renderers, the x text labels, the drawing
 * colours and one axis range per scale. The constructor sets the number of scales once, and each
 * scale's row holds x min, x max, y min and y max in that order.
 */
public class XYMultipleSeriesRenderer {
    private final double[][] ranges;
    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    private final Map<Double, String> xTextLabels = new TreeMap<>();
    private int axesColor = Color.LTGRAY;
    private int labelsColor = Color.LTGRAY;
    private int[] margins = {20, 30, 10, 20};
    private float labelsTextSize = 10;

    public XYMultipleSeriesRenderer(int scaleNumber) {
        ranges = new double[scaleNumber][];
        for (int i = 0; i < scaleNumber; i++) {
            // In this stub each scale starts at 0 to 1 on both axes. AChartEngine instead leaves
            // unset limits to be fitted to the series data.
            ranges[i] = new double[]{0, 1, 0, 1};
        }
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public int getScaleNumber() {
        return ranges.length;
    }

    public void setXAxisMin(double min, int scale) {
        ranges[scale][0] = min;
    }

    public void setXAxisMax(double max, int scale) {
        ranges[scale][1] = max;
    }

    public void setYAxisMin(double min, int scale) {
        ranges[scale][2] = min;
    }

    public void setYAxisMax(double max, int scale) {
        ranges[scale][3] = max;
    }

    public double getXAxisMin(int scale) {
        return ranges[scale][0];
    }

    public double getXAxisMax(int scale) {
        return ranges[scale][1];
    }

    public double getYAxisMin(int scale) {
        return ranges[scale][2];
    }

    public double getYAxisMax(int scale) {
        return ranges[scale][3];
    }

    public synchronized void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public synchronized Map<Double, String> getXTextLabels() {
        return new TreeMap<>(xTextLabels);
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public int[] getMargins() {
        return margins;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float textSize) {
        labelsTextSize = textSize;
    }

    public void setXLabelsColor(int color) {
    }

    public void setYLabelsColor(int scale, int color) {
    }

    public void setXLabels(int xLabels) {
    }

    public void setYLabels(int yLabels) {
    }

    public void setXLabelsAlign(Paint.Align align) {
    }

    public void setYLabelsAlign(Paint.Align align) {
    }

    public void setYLabelsAlign(Paint.Align align, int scale) {
    }

    public void setYAxisAlign(Paint.Align align, int scale) {
    }

    public void setMarginsColor(int color) {
    }

    public void setShowLegend(boolean showLegend) {
    }

    public void setLegendTextSize(float textSize) {
    }

    public void setApplyBackgroundColor(boolean apply) {
    }

    public void setBarSpacing(double spacing) {
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
    }

    public void setPanEnabled(boolean enabled) {
    }

    public void setYLabelsPadding(float padding) {
    }

    public void setShowCustomTextGrid(boolean showGrid) {
    }

    public void setShowGridY(boolean showGrid) {
    }

    public void setAxisTitleTextSize(float textSize) {
    }

    public void setChartTitleTextSize(float textSize) {
    }

    public void setPointSize(float size) {
    }
}
