/*
 * Stand-in for AChartEngine, which no registry here serves: the point styles a series can take.
 */
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE, DIAMOND, TRIANGLE, SQUARE
}
