/*
 * Wraps an AChartEngine line chart with two series, each on its own scale, for charting skip-rope
 * data by week, month or year. The constructor builds an empty dataset, a two-scale renderer and
 * two series, plus three parallel lists seeded with one point. setRandererBasicProperty (called
 * through getDemoChartGraphicalView) must run before the view is built: it adds the series
 * renderers, sets the axes and puts the series into the dataset. The update methods then clear the
 * lists and series and refill them from a map of two-value lists. They also reset the axis ranges
 * and x text labels through updatexyAxisMinAndMax and updateXAxis or updateXAxisSleep.
 */
package com_.bowerusa.spark.everlastSmartFit.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com_.bowerusa.spark.everlastSmartFit.ConstantsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SkipRopeChart {
	Context context;
	private XYMultipleSeriesDataset dataset;
	private XYMultipleSeriesRenderer renderer;
	private static final String TAG = "StepChart";
	/**
	 * series1 is on scale 0 and series2 on scale 1; the same objects stay in the dataset and are
	 * refilled in place by every update.
	 */
	XYSeries series1, series2;
	/**
	 * Parallel lists: index i holds the x value and the two y values for point i, so all three
	 * must stay the same length.
	 */
	List<Integer> listx;
	List<Double> list1, list2;

	public SkipRopeChart() {

	}

	public SkipRopeChart(Context context, String title1, String title2) {
		this.context = context;
		dataset = new XYMultipleSeriesDataset();
		// The 2 gives the renderer two scales, matching the scale indices 0 and 1 given to the
		// series below.
		renderer = new XYMultipleSeriesRenderer(2);
		series1 = new XYSeries(title1, 0);
		series2 = new XYSeries(title2, 1);
		listx = new ArrayList<Integer>();
		list1 = new ArrayList<Double>();
		list2 = new ArrayList<Double>();
		// add some initial data
		listx.add(1);
		// Seeds one point at (1, 0) in both series so the chart has data before the first update.
		list1.add(0d);
		list2.add(0d);
	}

	// dp 转像素
	public int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static int spTopx(Context context, float spValue, float fontScalexx) {
		// Rounds the same way: 14 sp at scaledDensity 3 gives 42.5, truncated to 42 px.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * Returns the chart view represented by this object
	 * 
	 * @param context
	 *            the context
	 * @return the chart view
	 */

	public GraphicalView getChartGraphicalView(Context context) {

		// ~Initialize指定chart类型
		String[] types = new String[] { LineChart.TYPE, LineChart.TYPE };

		// One line-chart type per dataset series, in the same order as the series were added.
		return ChartFactory.getCombinedXYChartView(context, dataset, renderer,
				types);

	}

	/**
	 * 建造与Achartengine相应的{@object XYMultipleSeriesDataset}
	 * 
	 */
	public XYMultipleSeriesDataset bulidBasicDataset() {
		return dataset;
	}

	/**
	 * 建造与Achartengine相应的{@object XYMultipleSeriesRenderer}
	 * 
	 */
	public XYMultipleSeriesRenderer buildRenderer() {
		return renderer;
	}

	/**
	 * 
	 * @param colors
	 *            每条折线对应颜色
	 */
	public void setRandererBasicProperty(int[] colors) {

		String[] titles = new String[] { "", };

		// Styles are picked by colour index, so colors may hold at most four entries.
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE,
				PointStyle.DIAMOND, PointStyle.TRIANGLE, PointStyle.SQUARE };
		setRenderer(renderer, colors, styles);
		int lenght = renderer.getSeriesRendererCount();
		Log.i(TAG, "" + lenght);

		// 如果想填充块...，可以进一步定义，如下代码是循环的。
		for (int i = 0; i < lenght; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i))
					.setFillPoints(true);
		}

		// Starting ranges: scale 0 spans x 0–11 and y 0–10, and scale 1 spans y 0–7; the update
		// methods replace these.
		renderer.setXAxisMin(0.0, 0);
		renderer.setXAxisMax(11.0, 0);
		renderer.setYAxisMin(0.0, 0);
		renderer.setYAxisMax(10.0, 0);

		renderer.setXAxisMin(0.0, 1);
		renderer.setXAxisMax(10.0, 1);
		renderer.setYAxisMin(0.0, 1);
		renderer.setYAxisMax(7.0, 1);

		renderer.setYLabels(10);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		// Puts the y axis for scale 1 on the right, so each series reads against its own y axis.
		renderer.setYAxisAlign(Paint.Align.RIGHT, 1);
		renderer.setYLabelsAlign(Paint.Align.LEFT, 1);

		renderer.setXLabelsColor(Color.BLACK);// X轴数字颜色
		renderer.setLabelsColor(Color.BLACK);// X,y轴字体颜色

		renderer.setYLabelsColor(0, Color.BLACK);// Y轴左数字颜色
		renderer.setYLabelsColor(1, Color.BLACK);// Y轴右数字颜色
		renderer.setAxesColor(Color.BLACK);// 坐标轴颜色

		// AChartEngine margins are top, left, bottom, right; the 80 px sides leave room for the
		// left and right y labels.
		renderer.setMargins(new int[] { 20, 80, 0, 80 });
		renderer.setMarginsColor(Color.argb(0, 234, 92, 92)); // 透明色
		renderer.setShowLegend(false);
		renderer.setLegendTextSize(25);
		renderer.setApplyBackgroundColor(true);
		renderer.setBarSpacing(0.5);// 线条独立出来
		renderer.setZoomEnabled(false, false);
		renderer.setYLabelsPadding(5f);
		renderer.setShowCustomTextGrid(true);
		renderer.setShowGridY(true);
		renderer.setPanEnabled(false);
		renderer.setLabelsTextSize(ConstantsHelper.chartTextSize);

		// dataset set
		int len = list1.size();
		// Reads listx by list1's index, so listx must be at least as long as list1. Each call
		// appends series1 and series2 to the dataset again.
		for (int i = 0; i < len; i++) {
			series1.add(listx.get(i), list1.get(i));
		}
		dataset.addSeries(series1);
		// 仁和使同坐标不同scale
		int len2 = list2.size();
		for (int i = 0; i < len2; i++) {
			series2.add(listx.get(i), list2.get(i));
		}
		dataset.addSeries(series2);

		System.out.println((dataset == null) + "-" + (renderer == null));
	}

	protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors,
			PointStyle[] styles) {
		// 标题
		renderer.setAxisTitleTextSize(20);
		// 标题
		renderer.setChartTitleTextSize(40);
		// 点的大小
		renderer.setPointSize(9);
		// 循环设置折线属性
		int length = colors.length;
		// One renderer per colour; renderer i draws dataset series i.
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			// 颜色
			r.setColor(colors[i]);// 折线颜色
			// 点的样式
			r.setPointStyle(styles[i]);// 折点尖形状
			r.setLineWidth(3);// 折线宽度
			renderer.addSeriesRenderer(r);
		}
	}

	/**
	 * 获取缩放以及位移后的边界值数组
	 */
	public double[] getRange() {
		// Same order as the mm array of updatexyAxisMinAndMax: x min, x max, y min, y max for
		// scale 0, then the same for scale 1.
		double[] range = new double[] { renderer.getXAxisMin(0),
				renderer.getXAxisMax(0), renderer.getYAxisMin(0),
				renderer.getYAxisMax(0), renderer.getXAxisMin(1),
				renderer.getXAxisMax(1), renderer.getYAxisMin(1),
				renderer.getYAxisMax(1) };
		return range;
	}

	/**
	 * Builds an XY multiple time dataset using the provided values.
	 * 
	 * @param titles
	 *            the series titles
	 * @param xValues
	 *            the x values for each series
	 * @param yValues
	 *            the y values for each series
	 * @return the XY multiple time dataset
	 */
	protected XYMultipleSeriesDataset buildDataset(String[] titles,
			List<double[]> xValues, List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		addXYSeries(dataset, titles, xValues, yValues, 0);
		return dataset;
	}

	/**
	 * Series i pairs xValues[i] with yValues[i] point by point, so each y array must be at least
	 * as long as its x array.
	 */
	public void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles,
			List<double[]> xValues, List<double[]> yValues, int scale) {
		int length = titles.length;

		for (int i = 0; i < length; i++) {
			XYSeries series = new XYSeries(titles[i], scale);
			double[] xV = xValues.get(i);
			double[] yV = yValues.get(i);

			int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
	}

	public XYMultipleSeriesDataset getLastestDateset() {
		return dataset;
	}

	public XYMultipleSeriesRenderer getLastestRenderer() {
		return renderer;
	}

	/**
	 * Returns the chart view represented by this object
	 * 
	 * @param context
	 *            the context
	 * @return the chart view
	 */

	public GraphicalView getDemoChartGraphicalView(Context context, int[] colors) {
		setRandererBasicProperty(colors);
		return getChartGraphicalView(context);
	}

	/**
	 * Adds 1 to each x max so the last point is not on the edge: mm[1] = 7 puts the axis end at 8,
	 * with points at x = 1 to 7.
	 */
	public void updatexyAxisMinAndMax(int[] mm) {
		renderer.setXAxisMin(mm[0], 0);
		renderer.setXAxisMax(mm[1] + 1, 0);
		renderer.setYAxisMin(mm[2], 0);
		renderer.setYAxisMax(mm[3], 0);
		renderer.setXAxisMin(mm[4], 1);
		renderer.setXAxisMax(mm[5] + 1, 1);
		renderer.setYAxisMin(mm[6], 1);
		renderer.setYAxisMax(mm[7], 1);
	}

	/**
	 * 设置x轴标签
	 */
	public void updateXAxis(String[] s, int lenght) {
		int state;
		// Only 7 selects week and only 12 selects year; every other length, including 0 and 30,
		// gives month, since both remaining branches set 2.
		if (lenght == 7) {
			state = 1;
		} else if (lenght == 12) {
			state = 3;
		} else if (lenght > 27) {
			state = 2;
		} else {
			state = 2;
		}
		switch (state) {
		case 1:// week
			// In every mode only positions 1 to 7 get text labels, so s needs at least seven
			// entries.
			renderer.addXTextLabel(1, s[0]);
			renderer.addXTextLabel(2, s[1]);
			renderer.addXTextLabel(3, s[2]);
			renderer.addXTextLabel(4, s[3]);
			renderer.addXTextLabel(5, s[4]);
			renderer.addXTextLabel(6, s[5]);
			renderer.addXTextLabel(7, s[6]);
			// Zero numeric labels leaves only the text labels on the x axis.
			renderer.setXLabels(0);
			break;
		case 2:// month
			renderer.addXTextLabel(1, " " + s[0]);
			renderer.addXTextLabel(2, " " + s[1]);
			renderer.addXTextLabel(3, " " + s[2]);
			renderer.addXTextLabel(4, " " + s[3]);
			renderer.addXTextLabel(5, " " + s[4]);
			renderer.addXTextLabel(6, " " + s[5]);
			renderer.addXTextLabel(7, " " + s[6]);
			renderer.setXLabels(8);
			break;
		case 3:// year
			renderer.addXTextLabel(1, s[0]);
			renderer.addXTextLabel(2, s[1]);
			renderer.addXTextLabel(3, s[2]);
			renderer.addXTextLabel(4, s[3]);
			renderer.addXTextLabel(5, s[4]);
			renderer.addXTextLabel(6, s[5]);
			renderer.addXTextLabel(7, s[6]);
			// In year mode lenght is 12, so twelve numeric x labels are drawn beside the text
			// labels.
			renderer.setXLabels(lenght);
			break;
		}
	}

	/**
	 * Update用
	 */
	public void updateView(Map<Integer, ArrayList<Double>> map, int[] minmax) {
		series1.clear();
		series2.clear();
		list1.clear();
		list2.clear();
		listx.clear();
		if (map != null) {

			// Keys are read from 1 to map.size(), so every key in that range must be present, each
			// with a list of at least two values.
			for (int i = 1; i <= map.size(); i++) {
				listx.add(i);
				list1.add(map.get(i).get(0));
				list2.add(map.get(i).get(1));
			}
		}

		// Refills the series already held by the dataset, so the view shows the new data once it
		// redraws.
		for (int t = 0; t < list1.size(); t++) {
			series1.add(listx.get(t), list1.get(t));
			series2.add(listx.get(t), list2.get(t));
		}

		// Seven empty labels overwrite any text labels left at x 1–7.
		String[] s = new String[] { "", "", "", "", "", "", "" };// 占位。。。。
		updatexyAxisMinAndMax(minmax);
		// A null map passes 0, which falls into month mode.
		updateXAxis(s, map == null ? 0 : map.size());
	}

	/**
	 * Update用
	 */
	public void updateViewInPage3(Map<Integer, ArrayList<Double>> map,
			int[] minmax) {
		series1.clear();
		series2.clear();
		list1.clear();
		list2.clear();
		listx.clear();
		if (map != null) {

			// Here keys run from 0 to size − 1, and x is shifted by 1 so the first point still
			// sits at x = 1.
			for (int i = 0; i < map.size(); i++) {
				listx.add(i + 1);
				list1.add(map.get(i).get(0));
				list2.add(map.get(i).get(1));
			}
		}

		for (int t = 0; t < list1.size(); t++) {
			series1.add(listx.get(t), list1.get(t));
			series2.add(listx.get(t), list2.get(t));
		}

		String[] s = new String[] { "", "", "", "", "", "", "" };// 占位。。。。
		updatexyAxisMinAndMax(minmax);
		// The label mode follows minmax[1], the x max before the +1: minmax[1] = 12 selects year
		// mode.
		updateXAxis(s, minmax[1]);
	}

	/**
	 * Update用 参数为日期
	 */
	public void updateViewByWeek(Map<Integer, ArrayList<Double>> map,
			int[] minmax, String[] s) {
		series1.clear();
		series2.clear();
		list1.clear();
		list2.clear();
		listx.clear();
		if (map != null) {

			for (int i = 0; i < map.size(); i++) {
				listx.add(i + 1);
				list1.add(map.get(i).get(0));
				list2.add(map.get(i).get(1));
			}
		}

		for (int t = 0; t < list1.size(); t++) {
			series1.add(listx.get(t), list1.get(t));
			series2.add(listx.get(t), list2.get(t));
		}

		updatexyAxisMinAndMax(minmax);
		// Always week mode, so s must hold at least seven dates.
		updateXAxis(changeDate(s), 7);
	}

	/**
	 * Update用 参数为日期
	 */
	public void updateViewByWeekInPage3(Map<Integer, ArrayList<Double>> map,
			int[] minmax, String[] s) {
		series1.clear();
		series2.clear();
		list1.clear();
		list2.clear();
		listx.clear();
		if (map != null) {

			for (int i = 0; i < map.size(); i++) {
				listx.add(i + 1);
				list1.add(map.get(i).get(0));
				list2.add(map.get(i).get(1));
			}
		}

		for (int t = 0; t < list1.size(); t++) {
			series1.add(listx.get(t), list1.get(t));
			series2.add(listx.get(t), list2.get(t));
		}

		updatexyAxisMinAndMax(minmax);
		updateXAxis(changeDate(s), 7);
	}

	/**
	 * date 2013/08/20 -> date 08/20
	 */
	private String[] changeDate(String[] s) {
		int lenght = s.length;
		String[] s1 = new String[lenght];// 月/日
		String[] s2 = new String[lenght];// 日/月
		for (int i = 0; i < lenght; i++) {
			// Reads only characters 5–6 and 8–9, so any separator works: "2020-12-05" gives
			// "12/05". Strings shorter than 10 characters throw.
			s1[i] = s[i].substring(5, 7) + "/" + s[i].substring(8, 10);
			s2[i] = s[i].substring(8, 10) + "/" + s[i].substring(5, 7);
		}
		return s1;
	}

	/**
	 * Update sleep用 参数为日期 按月
	 */
	public void updateSleepViewByMonth(Map<Integer, ArrayList<Double>> map,
			int[] minmax, String[] s) {
		series1.clear();
		series2.clear();
		list1.clear();
		list2.clear();
		listx.clear();

		if (map != null) {

			for (int i = 0; i < map.size(); i++) {
				listx.add(i + 1);
				list1.add(map.get(i).get(0));
				list2.add(map.get(i).get(1));
			}
		}

		for (int t = 0; t < list1.size(); t++) {
			series1.add(listx.get(t), list1.get(t));
			series2.add(listx.get(t), list2.get(t));
		}

		updatexyAxisMinAndMax(minmax);
		// The 30 selects the every-fifth-day labelling in updateXAxisSleep.
		updateXAxisSleep(changeDate(s), 30);
	}

	private void updateXAxisSleep(String[] s, int lenght) {
		// Any other length leaves the labels unchanged.
		if (lenght == 30) {
			for (int i = 0; i < s.length; i++) {
				// Labels indices 0, 5, 10, … at x = 1, 6, 11, 16, 21, 26, and blanks the positions
				// between them.
				if (i % 5 == 0) {
					renderer.addXTextLabel(i + 1, s[i]);
				} else {
					renderer.addXTextLabel(i + 1, "");
				}
			}
			renderer.setXLabels(0);
		}
	}
}
