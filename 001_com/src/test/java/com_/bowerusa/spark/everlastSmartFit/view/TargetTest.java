package com_.bowerusa.spark.everlastSmartFit.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.spark.tian.standin.AndroidHost;

import com_.bowerusa.spark.everlastSmartFit.AppCase;
import com_.bowerusa.spark.everlastSmartFit.BLEAplication;
import com_.bowerusa.spark.everlastSmartFit.ConstantsHelper;
import com_.bowerusa.spark.everlastSmartFit.R;
import com_.bowerusa.spark.everlastSmartFit.entity.SkipData;

import kankan.wheel.widget.time.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TargetTest extends AppCase {

    private TargetSetActivity openTargetSet(JumpActivity jump, int row) {
        click(jump, R.id.linearLayout_target);
        TargetActivity target = next(jump, TargetActivity.class);
        click(target, row);
        TargetSetActivity targetSet = next(target, TargetSetActivity.class);
        host.run(100);
        return targetSet;
    }

    private void waitTargetSent(final int type, final int value) {
        assertTrue(host.runUntil(new AndroidHost.Condition() {
            @Override
            public boolean holds() {
                return rope.targetType == type && rope.target == value;
            }
        }, 3000));
    }

    private SharedPreferences targets() {
        return app.getSharedPreferences("target", Context.MODE_PRIVATE);
    }

    @Test
    public void aTimeTargetKeepsItsHours() {
        TargetSetActivity targetSet = openTargetSet(startConnected(), R.id.textView_time);
        ((WheelView) targetSet.findViewById(R.id.rj_target_choose_time_hour)).setCurrentItem(1);
        ((WheelView) targetSet.findViewById(R.id.rj_target_choose_time_minute)).setCurrentItem(45);
        assertEquals("01:45", text(targetSet, R.id.textView_time));
        click(targetSet, R.id.textView_enter);
        assertEquals(105, targets().getInt(TargetActivity.TIME, -1));
        waitTargetSent(3, 105);

        // Turning only the minute wheel keeps the stored hour.
        targetSet = openTargetSet(jump(), R.id.textView_time);
        ((WheelView) targetSet.findViewById(R.id.rj_target_choose_time_minute)).setCurrentItem(50);
        assertEquals("01:50", text(targetSet, R.id.textView_time));

        main.pause().stop().destroy();
        BLEAplication.target_time = null;
        BLEAplication.target = 0;
        startMain();
        assertEquals("01:45", text(jump(), R.id.tv_target));
    }

    @Test
    public void aSkipsTargetIsStoredSentAndShown() {
        JumpActivity jump = startConnected();
        TargetSetActivity targetSet = openTargetSet(jump, R.id.textView_skips);
        assertEquals("200", text(targetSet, R.id.editText_target));
        ((EditText) targetSet.findViewById(R.id.editText_target)).setText("1500");
        click(targetSet, R.id.textView_enter);
        host.run(100);
        assertEquals(1500, targets().getInt(TargetActivity.SKIPS, -1));
        waitTargetSent(1, 1500);
        assertEquals("1500", text(jump, R.id.tv_target));
        assertEquals("Skips", text(jump, R.id.textView_xiabiao));
    }

    @Test
    public void theOffSwitchClearsTheTarget() {
        targets().edit().putInt(TargetActivity.KCAL, 300).commit();
        JumpActivity jump = startConnected();
        click(jump, R.id.linearLayout_target);
        TargetActivity target = next(jump, TargetActivity.class);
        host.run(100);
        click(target, R.id.textView_on);
        host.run(100);
        assertTrue(targets().getBoolean(TargetActivity.TARGET_OFF, false));
        assertFalse(targets().contains(TargetActivity.KCAL));
        // The off switch sends type 0 with value 1: 0x35 0x00 0x01 0x00 0x00 0x00.
        waitTargetSent(0, 1);
        assertEquals(R.mipmap.jump11, ring(jump));
        assertEquals("", text(jump, R.id.tv_target));
    }

    private int ring(JumpActivity jump) {
        return shadowOf(((ImageView) jump.findViewById(R.id.imageView_target)).getDrawable()).getCreatedFromResId();
    }

    /** Hands the Jump screen a record as BLE_Service broadcasts it. */
    private void receive(String date, int skips, int calories) {
        SkipData record = new SkipData();
        record.setDate(date);
        record.setSkips(skips);
        record.setCalories(calories);
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.spark.golfwatch.conn.connected.ACTION_GATT_AVAILABLE").putExtra("skipData", record));
        host.run(0);
    }

    @Test
    public void theRingShowsTodaysProgressInEighthsOfTheTarget() {
        targets().edit().putInt(TargetActivity.SKIPS, 200).commit();
        startMain();
        JumpActivity jump = jump();
        String today = ConstantsHelper.getTodayDate();
        receive(today, 60, 10);
        assertEquals(R.mipmap.jump14, ring(jump));
        receive(today, 0, 0);
        assertEquals(R.mipmap.jump11, ring(jump));
        receive(today, 250, 20);
        assertEquals(R.mipmap.jump19, ring(jump));
        // Another day's record leaves the screen as it is.
        receive("2020-01-01", 100, 10);
        assertEquals(R.mipmap.jump19, ring(jump));
        assertEquals("2", text(jump, R.id.tv_jump_3));

        // A calories target measures the calories; a zero target leaves the ring alone.
        BLEAplication.target = 40;
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("tim.spark.com.jump.view.TargetSetActivity.TARGET_VALUE_SET").putExtra("type", 2));
        receive(today, 250, 20);
        assertEquals(R.mipmap.jump15, ring(jump));
        BLEAplication.target = 0;
        receive(today, 60, 10);
        assertEquals(R.mipmap.jump15, ring(jump));
    }
}
