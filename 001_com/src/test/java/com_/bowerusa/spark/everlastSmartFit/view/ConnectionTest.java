/*
 * Drives the Connection screen under Robolectric, reached through the settings tab, with AppCase's
 * host serving BLE_Service and a rope in range. It covers pairing by picking the rope from a scan,
 * forgetting the saved rope and picking it again, and clearing the rope's memory. Each step lets
 * host time pass with run or runUntil, so that scans, connects and service restarts finish before
 * the asserts.
 */
package com_.bowerusa.spark.everlastSmartFit.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.spark.tian.standin.AndroidHost;

import com_.bowerusa.spark.everlastSmartFit.AppCase;
import com_.bowerusa.spark.everlastSmartFit.R;
import com_.bowerusa.spark.everlastSmartFit.scan.ScanDeviceActivity;
import com_.bowerusa.spark.everlastSmartFit.service.BLE_Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends AppCase {

    /**
     * Reaches the screen as a user would: the settings tab, then its jump row, then 100 ms of host
     * time for the screen's start work.
     */
    private ConnectionActivity openConnection() {
        MainActivity mainActivity = startMain();
        click(mainActivity, R.id.tab_setting);
        SettingsActivity settings = next(mainActivity, SettingsActivity.class);
        click(settings, R.id.textView_jump);
        ConnectionActivity connection = next(settings, ConnectionActivity.class);
        host.run(100);
        return connection;
    }

    @Test
    public void pairingPicksTheRopeFromTheScanAndConnects() throws InterruptedException {
        ConnectionActivity connection = openConnection();
        // With no rope saved, turning it on starts no reconnect loop that outlives its wait.
        click(connection, R.id.textView_on);
        // Allows up to 4 seconds for the reconnect thread to end on its own.
        connection.reConnThread.join(4000);
        assertFalse(connection.reConnThread.isAlive());
        click(connection, R.id.textView_off);
        // The off view starts the scan screen for a result. Its intent is reused both to build the
        // scan activity and to deliver the result back.
        Intent scanIntent = shadowOf(connection).getNextStartedActivityForResult().intent;
        final ScanDeviceActivity scan = Robolectric.buildActivity(ScanDeviceActivity.class, scanIntent).setup().get();
        final ListView list = (ListView) scan.findViewById(R.id.listView_devices);
        // Waits up to 2 s for the first row, then 500 ms more, so that a repeated advertisement
        // would show up as a second row.
        assertTrue(host.runUntil(new AndroidHost.Condition() {
            @Override
            public boolean holds() {
                return list.getCount() == 1;
            }
        }, 2000));
        host.run(500);
        assertEquals(1, list.getCount());
        assertEquals(NAME + "\n" + ADDRESS, list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        assertTrue(scan.isFinishing());
        assertEquals(ScanDeviceActivity.RESULT_DEVICE, shadowOf(scan).getResultCode());
        // Robolectric does not pass the result back on its own, so the scan screen's code and
        // intent are handed to the connection screen here.
        shadowOf(connection).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // The picked address is saved under the same preferences file and key that savePairedRope
        // uses.
        assertEquals(ADDRESS, app.getSharedPreferences("device", Context.MODE_PRIVATE).getString("address", null));
        waitConnected();
        assertEquals("Connected", text(connection, R.id.tv_cone));
        assertEquals("Paired", text(connection, R.id.tv_paired));
        // The name is shown with the last two address bytes without the colon, so 12:34 gives
        // 1234.
        assertEquals(NAME + " 1234", text(connection, R.id.textView_name));
    }

    @Test
    public void forgetClearsTheSavedRopeAndStopsTheService() {
        savePairedRope();
        ConnectionActivity connection = openConnection();
        waitConnected();
        // Kept so it can be compared with the service after forget.
        BLE_Service before = host.service(BLE_Service.class);
        click(connection, R.id.textView_forget);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        host.run(500);
        assertNull(app.getSharedPreferences("device", Context.MODE_PRIVATE).getString("address", null));
        // After forget the host holds a new service instance, and the old one has a null GATT.
        assertNotSame(before, host.service(BLE_Service.class));
        assertEquals(null, before.mBluetoothGatt);
        assertEquals("", text(connection, R.id.textView_name));
        assertEquals(View.VISIBLE, connection.findViewById(R.id.tv_bac_white_2).getVisibility());
        assertEquals(View.INVISIBLE, connection.findViewById(R.id.textView_forget).getVisibility());

        // A rope picked again is bound again, so the screen acts on the running service.
        click(connection, R.id.textView_off);
        // The result intent is built by hand with the scan screen's extra keys.
        shadowOf(connection).receiveResult(shadowOf(connection).getNextStartedActivityForResult().intent, ScanDeviceActivity.RESULT_DEVICE,
                new Intent().putExtra("com.tian.appconnpage.DEVICE_SCANED_ADDRESS", ADDRESS).putExtra("com.tian.appconnpage.MyBleDevice", NAME));
        waitConnected();
        // After the rope is picked again, the screen's bleService must be the running instance,
        // not the stopped one.
        assertSame(host.service(BLE_Service.class), connection.bleService);
    }

    @Test
    public void clearEmptiesTheRopesMemory() {
        savePairedRope();
        ConnectionActivity connection = openConnection();
        waitConnected();
        click(connection, R.id.textView_clear);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        host.run(500);
        // The rope's stored records must be empty, and a one-byte command 0x33 must be among the
        // commands written to it.
        assertTrue(rope.records.isEmpty());
        boolean cleared = false;
        for (int[] command : rope.written()) {
            cleared |= command.length == 1 && command[0] == 0x33;
        }
        assertTrue(cleared);
    }
}
