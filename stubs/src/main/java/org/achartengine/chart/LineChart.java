/*
 * Stand-in for AChartEngine, which no registry here serves: the name of the line chart type.
 */
package org.achartengine.chart;

public class LineChart {
    public static final String TYPE = "Line";
}
