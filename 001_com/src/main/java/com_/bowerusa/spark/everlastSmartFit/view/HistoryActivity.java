/*
 * Builds the History chart and totals from stored records for one week, month or year. setMode
 * picks the mode and moves date to the first day of the period that holds today. The previous and
 * next buttons step date by the mode through ConstantsHelper. Each of these paths, and onResume,
 * ends in refresh. refresh reads the period's rows through SkipRopeDao, adds their skips, calories
 * and minutes into one three-value point per day or month, sets the chart ranges from the maxima,
 * redraws, and writes the totals. The chart must exist before the first refresh.
 */
package com_.bowerusa.spark.everlastSmartFit.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com_.bowerusa.spark.everlastSmartFit.ConstantsHelper;
import com_.bowerusa.spark.everlastSmartFit.R;
import com_.bowerusa.spark.everlastSmartFit.chart.SkipRopeChart;
import com_.bowerusa.spark.everlastSmartFit.dao.SkipRopeDao;
import com_.bowerusa.spark.everlastSmartFit.dao.SkipRopeService;
import com_.bowerusa.spark.everlastSmartFit.entity.SkipData;

import org.achartengine.GraphicalView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * History tab: the stored records of one week, month or year as a two-line chart (skips on the
 * left scale, calories on the right) with the period's totals. Modes follow ConstantsHelper: 3
 * week, 4 month, 5 year.
 */
public class HistoryActivity extends AppCompatActivity {
    private TextView tv_period, tv_skips, tv_calories, tv_time;
    SkipRopeChart chart;
    private GraphicalView chartView;
    /**
     * Starts at week, matching the setMode(3) call in onCreate.
     */
    int mode = 3;
    /**
     * First day of the period shown: a Sunday for a week, the 1st for a month, January 1 for a
     * year.
     */
    String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        tv_period = (TextView) findViewById(R.id.history_period);
        tv_skips = (TextView) findViewById(R.id.history_skips);
        tv_calories = (TextView) findViewById(R.id.history_calories);
        tv_time = (TextView) findViewById(R.id.history_time);
        chart = new SkipRopeChart(this, getString(R.string.skips), getString(R.string.calories));
        chartView = chart.getDemoChartGraphicalView(this, new int[]{Color.rgb(230, 80, 30), Color.rgb(30, 110, 220)});
        ((LinearLayout) findViewById(R.id.history_chart)).addView(chartView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Must come after the chart setup, because setMode calls refresh, which updates the chart
        // and repaints chartView.
        setMode(3);

        ((RadioGroup) findViewById(R.id.history_radiogroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.history_week:
                        setMode(3);
                        break;
                    case R.id.history_month:
                        setMode(4);
                        break;
                    case R.id.history_year:
                        setMode(5);
                        break;
                }
            }
        });
        findViewById(R.id.history_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In week mode this moves a Sunday back seven days, e.g. 2026-03-01 to 2026-02-22.
                // In month and year mode it lands on the 1st of the previous month or on January 1
                // of the previous year.
                date = ConstantsHelper.controlGetBeforeTheDateByMode(date, mode);
                refresh();
            }
        });
        findViewById(R.id.history_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date = ConstantsHelper.controlGetAfterTheDateByMode(date, mode);
                refresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A refresh on the Jump tab may have stored new rows since this was last shown.
        refresh();
    }

    /**
     * Shows the period of the given mode that holds today.
     */
    private void setMode(int mode) {
        this.mode = mode;
        String today = ConstantsHelper.getTodayDate();
        if (mode == 3) {
            // The Sunday on or before today, e.g. 2026-12-17 gives 2026-12-13. It may fall in the
            // month before.
            date = ConstantsHelper.getSunDay(today);
        } else if (mode == 4) {
            // Keeps "yyyy-MM-" and appends 01, e.g. 2026-12-17 gives 2026-12-01. This relies on
            // getTodayDate returning the fixed yyyy-MM-dd form.
            date = today.substring(0, 8) + "01";
        } else {
            // Keeps "yyyy-" and appends 01-01, e.g. 2026-12-17 gives 2026-01-01.
            date = today.substring(0, 5) + "01-01";
        }
        refresh();
    }

    private void refresh() {
        SkipRopeService srs = new SkipRopeDao(getApplicationContext());
        // Keys are 0 to 6 for the days of a week, 1 to the day count for a month, or 0 to 11 for a
        // year's months.
        Map<Integer, ArrayList<Double>> map = new HashMap<Integer, ArrayList<Double>>();
        int skips = 0, calories = 0, minutes = 0, maxSkips = 0, maxCalories = 0;
        String[] days = new String[7];
        if (mode == 3) {
            // days[0] is the Sunday in date and days[6] the Saturday after it, so the query range
            // covers the whole week.
            for (int i = 0; i < 7; i++) {
                days[i] = ConstantsHelper.getSpecifiedDay(date, i);
                map.put(i, point());
            }
            // The string bounds compare as dates because dates are zero-padded yyyy-MM-dd.
            List<SkipData> list = srs.findOneWeekSkipRopeByDate("date>=? and date<=?", new String[]{days[0], days[6]});
            for (SkipData sd : list) {
                // A row adds only to the day it equals, and several rows on one day add up in the
                // same point.
                for (int i = 0; i < 7; i++) {
                    if (days[i].equals(sd.getDate())) {
                        add(map.get(i), sd);
                    }
                }
            }
            tv_period.setText(days[0] + " - " + days[6]);
        } else if (mode == 4) {
            // Number of days in the month, e.g. 29 for 2024-02, so the keys run from 1 to 29.
            int count = ConstantsHelper.getTheMonthHaveDay(date);
            for (int i = 1; i <= count; i++) {
                map.put(i, point());
            }
            // A prefix such as 2026-12 selects the month's rows, and the day part of each row's
            // date, e.g. 14 from 2026-12-14, picks its key.
            for (SkipData sd : srs.findOneMonthSkipRopeByDate(date.substring(0, 7))) {
                add(map.get(Integer.parseInt(sd.getDate().substring(8, 10))), sd);
            }
            tv_period.setText(date.substring(0, 7));
        } else {
            for (int i = 0; i < 12; i++) {
                map.put(i, point());
            }
            // A prefix with its dash, such as 2026-, selects the year's rows. Month 12 from
            // 2026-12-14 maps to key 11.
            for (SkipData sd : srs.findOneYearSkipRopeByDate(date.substring(0, 5))) {
                add(map.get(Integer.parseInt(sd.getDate().substring(5, 7)) - 1), sd);
            }
            tv_period.setText(date.substring(0, 4));
        }
        // Totals and maxima come from the points, so only rows that landed on a key count.
        for (ArrayList<Double> p : map.values()) {
            maxSkips = Math.max(maxSkips, p.get(0).intValue());
            maxCalories = Math.max(maxCalories, p.get(1).intValue());
            skips += p.get(0).intValue();
            calories += p.get(1).intValue();
            minutes += p.get(2).intValue();
        }
        // Pairs 1 to the point count with 0 to a top value, first for skips and then for calories.
        // The top is 6/5 of the largest point in integer math and at least 10, e.g. 2100 gives
        // 2520 and 5 gives 10.
        int[] minmax = new int[]{1, map.size(), 0, Math.max(10, maxSkips * 6 / 5), 1, map.size(), 0, Math.max(10, maxCalories * 6 / 5)};
        if (mode == 3) {
            chart.updateViewByWeek(map, minmax, days);
        } else if (mode == 4) {
            chart.updateView(map, minmax);
        } else {
            chart.updateViewInPage3(map, minmax);
        }
        chartView.repaint();
        // addComma groups thousands, e.g. 123456 becomes 123,456. transFormTime gives two padded
        // fields, e.g. 65 becomes 01:05.
        tv_skips.setText(getString(R.string.skips) + ": " + ConstantsHelper.addComma(skips + ""));
        tv_calories.setText(getString(R.string.calories) + ": " + calories);
        tv_time.setText(getString(R.string.time) + ": " + ConstantsHelper.transFormTime(minutes));
    }

    /**
     * Skips, calories and minutes of one chart point.
     */
    private ArrayList<Double> point() {
        // All three values start at zero, so a day or month with no rows still plots, at 0.
        ArrayList<Double> p = new ArrayList<Double>();
        p.add(0d);
        p.add(0d);
        p.add(0d);
        return p;
    }

    private void add(ArrayList<Double> p, SkipData sd) {
        // Updates the point in place, so the list already in the map changes without another put.
        p.set(0, p.get(0) + sd.getSkips());
        p.set(1, p.get(1) + sd.getCalories());
        p.set(2, p.get(2) + sd.getMinutes());
    }
}
