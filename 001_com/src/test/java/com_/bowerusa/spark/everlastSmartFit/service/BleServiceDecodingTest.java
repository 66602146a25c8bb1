/*
 * Feeds packets of byte values straight into receivedDataFromBLE of the two service classes under
 * Robolectric. The first test registers a local receiver, sends a count packet and two record
 * packets, and idles the main looper before counting the broadcasts. The second checks that
 * handling a record on its own thread, and sendToday, each return within two seconds on a service
 * with no link.
 */
package com_.bowerusa.spark.everlastSmartFit.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com_.bowerusa.spark.everlastSmartFit.ConstantsHelper;
import com_.bowerusa.spark.everlastSmartFit.entity.SkipData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleServiceDecodingTest {

    @Test
    public void theCountIsKeptAndOnlyTodaysRecordCarriesSkipData() {
        final List<Intent> received = new ArrayList<Intent>();
        // Local broadcasts reach this receiver only when the main looper runs, hence the idle
        // before the asserts.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(BLE_Service.ACTION_GATT_AVAILABLE));
        BLE_Service service = Robolectric.buildService(BLE_Service.class).create().get();
        // Count packet: its second byte, 5, becomes SKIP_COUNT.
        service.receivedDataFromBLE(BLE_Service.ACTION_GATT_AVAILABLE, new ArrayList<Integer>(Arrays.asList(0x81, 5, 0)), null);
        assertEquals(5, service.SKIP_COUNT);

        // 300 minutes, 70000 skips, 400 kcal and speed 130, each low byte first.
        Calendar now = Calendar.getInstance();
        // Record 4, dated today. The fields are 0x2C+0x01*256 = 300, 0x70+0x11*256+0x01*65536 =
        // 70000, 0x90+0x01*256 = 400, and speed 130.
        service.receivedDataFromBLE(BLE_Service.ACTION_GATT_AVAILABLE, new ArrayList<Integer>(Arrays.asList(0x82, 4,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) % 100,
                0x2C, 0x01, 0x70, 0x11, 0x01, 0x00, 0x90, 0x01, 130, 0)), null);
        // The same values dated day 1, month 1, year 20. That is not today, so this broadcast
        // carries no skipData.
        service.receivedDataFromBLE(BLE_Service.ACTION_GATT_AVAILABLE, new ArrayList<Integer>(Arrays.asList(0x82, 0,
                1, 1, 20, 0x2C, 0x01, 0x70, 0x11, 0x01, 0x00, 0x90, 0x01, 130, 0)), null);
        shadowOf(Looper.getMainLooper()).idle();

        // One broadcast per packet: the count, today's record and the older record.
        assertEquals(3, received.size());
        SkipData today = (SkipData) received.get(1).getSerializableExtra("skipData");
        assertEquals(ConstantsHelper.getTodayDate(), today.getDate());
        assertEquals(Arrays.asList(300, 70000, 400, 130),
                Arrays.asList(today.getMinutes(), today.getSkips(), today.getCalories(), today.getSpeed()));
        assertNull(received.get(2).getSerializableExtra("skipData"));
        // The back list keeps the header, index and date bytes and replaces the field bytes with
        // the decoded numbers.
        assertEquals(Arrays.asList(0x82, 0, 1, 1, 20, 300, 70000, 400, 130), received.get(2).getIntegerArrayListExtra("back"));
    }

    /** Runs the task on its own thread and tells whether it returned within two seconds. */
    private static boolean returns(Runnable task) throws InterruptedException {
        // Runs as a daemon, so a thread still blocked after the join does not keep the JVM
        // running.
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        thread.join(2000);
        return !thread.isAlive();
    }

    @Test
    public void theOtherServicePollsNeitherOnTheCallbackThreadNorWithoutALink() throws InterruptedException {
        final BLEService service = Robolectric.buildService(BLEService.class).create().get();
        final ArrayList<Integer> count = new ArrayList<Integer>(Arrays.asList(0x81, 3, 0));
        service.receivedDataFromBLE(BLEService.ACTION_GATT_AVAILABLE, count, null);
        final Calendar now = Calendar.getInstance();
        assertTrue(returns(new Runnable() {
            @Override
            public void run() {
                // Record 2 of today: 15 minutes, 0xD2+0x04*256 = 1234 skips, 72 calories and speed
                // 120.
                service.receivedDataFromBLE(BLEService.ACTION_GATT_AVAILABLE, new ArrayList<Integer>(Arrays.asList(0x82, 2,
                        now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) % 100,
                        15, 0, 0xD2, 0x04, 0, 0, 72, 0, 120, 0)), null);
            }
        }));
        assertTrue(returns(new Runnable() {
            @Override
            public void run() {
                // The service has no link to a rope, so a call that waited for one would fail the
                // two-second check.
                service.sendToday(count);
            }
        }));
    }
}
