package com_.bowerusa.spark.everlastSmartFit.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com_.bowerusa.spark.everlastSmartFit.AppCase;
import com_.bowerusa.spark.everlastSmartFit.ConstantsHelper;
import com_.bowerusa.spark.everlastSmartFit.R;
import com_.bowerusa.spark.everlastSmartFit.chart.ScreenShot;

import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppCase {

    @Test
    public void historyShowsTheStoredRecordsByWeekMonthAndYear() {
        String today = ConstantsHelper.getTodayDate();
        String sunday = ConstantsHelper.getSunDay(today);
        String lastWeek = ConstantsHelper.getSpecifiedDay(sunday, -3);
        store(today, 15, 1234, 72);
        store(lastWeek, 10, 800, 45);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals("Skips: 1,234", text(history, R.id.history_skips));
        assertEquals("Calories: 72", text(history, R.id.history_calories));
        assertEquals("Time: 00:15", text(history, R.id.history_time));
        XYSeries skips = history.chart.getLastestDateset().getSeriesAt(0);
        XYSeries calories = history.chart.getLastestDateset().getSeriesAt(1);
        int day = ConstantsHelper.getDayWeek(today) - 1;
        assertEquals(7, skips.getItemCount());
        assertEquals(1234, skips.getY(day), 0);
        assertEquals(72, calories.getY(day), 0);

        click(history, R.id.history_previous);
        assertEquals(ConstantsHelper.getSpecifiedDay(sunday, -7) + " - " + ConstantsHelper.getSpecifiedDay(sunday, -1),
                text(history, R.id.history_period));
        assertEquals("Skips: 800", text(history, R.id.history_skips));
        click(history, R.id.history_next);
        assertEquals("Skips: 1,234", text(history, R.id.history_skips));

        click(history, R.id.history_month);
        assertEquals(today.substring(0, 7), text(history, R.id.history_period));
        int inMonth = lastWeek.startsWith(today.substring(0, 7)) ? 800 : 0;
        assertEquals("Skips: " + ConstantsHelper.addComma(1234 + inMonth + ""), text(history, R.id.history_skips));
        assertEquals(1234, history.chart.getLastestDateset().getSeriesAt(0).getY(Integer.parseInt(today.substring(8)) - 1), 0);

        click(history, R.id.history_year);
        int inYear = lastWeek.startsWith(today.substring(0, 4)) ? 800 : 0;
        assertEquals("Skips: " + ConstantsHelper.addComma(1234 + inYear + ""), text(history, R.id.history_skips));
        assertEquals(12, history.chart.getLastestDateset().getSeriesAt(0).getItemCount());
        click(history, R.id.history_previous);
        assertEquals(Integer.parseInt(today.substring(0, 4)) - 1 + "", text(history, R.id.history_period));
    }

    @Test
    public void aboutShowsTheNameAndVersionAndBackCloses() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.textView_about);
        AboutActivity about = next(settings, AboutActivity.class);
        assertEquals(app.getString(R.string.app_name), text(about, R.id.textView_app_name));
        assertEquals("Version 1.0", text(about, R.id.textView_version));
        click(about, R.id.tv_back);
        assertTrue(about.isFinishing());
    }

    @Test
    public void aScreenshotOfAWindowSmallerThanTheDisplayIsWritten() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        int width = about.getWindow().getDecorView().getWidth();
        int height = about.getWindow().getDecorView().getHeight();
        shadowOf(about.getWindowManager().getDefaultDisplay()).setWidth(width * 2);
        shadowOf(about.getWindowManager().getDefaultDisplay()).setHeight(height * 2);
        File file = new File(app.getCacheDir(), "shot/about.png");
        ScreenShot.shoot(about, file);
        Bitmap shot = BitmapFactory.decodeFile(file.getPath());
        assertEquals(width, shot.getWidth());
    }
}
