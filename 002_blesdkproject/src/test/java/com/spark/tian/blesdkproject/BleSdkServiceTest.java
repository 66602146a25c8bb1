package com.spark.tian.blesdkproject;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;

import com.spark.tian.standin.AndroidHost;
import com.spark.tian.standin.RopeDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleSdkServiceTest {
    /** The library's caller, as the app is: it records what the service reports. */
    public static class Caller extends BleSdkService {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        volatile boolean connectedWorkRan;
        volatile int rssi;

        @Override
        public void receivedDataFromBLE(String action, ArrayList<Integer> listData, UUID uuid) {
            events.add(action + (listData == null ? "" : " " + listData));
        }

        @Override
        public void onReceivedRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            this.rssi = rssi;
        }

        @Override
        public void sendDataWhenConnected() {
            connectedWorkRan = true;
        }
    }

    static final String ADDRESS = "C8:FD:19:00:12:34";
    AndroidHost host;
    RopeDevice rope;
    Caller service;

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
        rope = new RopeDevice(host.adapter(), ADDRESS, "SKIP ROPE", RopeDevice.SAMPLE);
        service = host.serve(Caller.class);
    }

    @After
    public void tearDown() {
        rope.close();
    }

    private void connect() {
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, Caller.class).putExtra(BaseConnService.DEVICE_ADDRESS, ADDRESS));
        assertTrue(host.runUntil(new AndroidHost.Condition() {
            @Override
            public boolean holds() {
                return service.connectedWorkRan;
            }
        }, 3000));
    }

    @Test
    public void connectsDiscoversEnablesNotificationsThenRunsConnectedWork() {
        connect();
        assertEquals(BaseConnService.STATE_CONNECTED, service.mConnectionStates);
        assertTrue(service.events.contains(BaseConnService.ACTION_GATT_CONNECTED));
        assertTrue(service.events.contains(BaseConnService.ACTION_GATT_SERVICES_DISCOVERED));
        BluetoothGattDescriptor config = service.mBluetoothGatt.getService(RopeDevice.SERVICE)
                .getCharacteristic(RopeDevice.NOTIFY).getDescriptor(RopeDevice.CONFIG);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());
    }

    @Test
    public void sendDataWritesLowBytesAndTheReplyComesBack() {
        connect();
        assertTrue(service.sendData(service.getDataCommand(0x134, 0x100, 0x1FF)));
        assertArrayEquals(new int[]{0x34, 0, 0xFF}, rope.written().get(0));
        host.run(300);
        assertTrue(service.events.contains(BaseConnService.ACTION_GATT_AVAILABLE + " [129, 3, 0]"));
    }

    @Test
    public void sendDataGivesUpAfterThreeFailedWrites() {
        connect();
        // A characteristic that does not take writes makes every write fail.
        BluetoothGattService service2 = new BluetoothGattService(service.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service2.addCharacteristic(new BluetoothGattCharacteristic(service.Characteristic_WRITE, 0, 0));
        shadowOf(service.mBluetoothGatt).removeDiscoverableService(service.mBluetoothGatt.getService(RopeDevice.SERVICE));
        shadowOf(service.mBluetoothGatt).addDiscoverableService(service2);
        service.mBluetoothGatt.discoverServices();
        host.run(1000);
        long start = System.currentTimeMillis();
        assertFalse(service.sendData(service.getDataCommand(0x34, 0, 0)));
        assertTrue(System.currentTimeMillis() - start >= 2 * service.FALSE_RESENT_DELAY_TIME);
    }

    @Test
    public void aDeviceWithoutTheServiceIsDisconnected() {
        BluetoothDevice other = host.adapter().getRemoteDevice("C8:FD:19:00:99:99");
        shadowOf(other).setGattConnectionInterceptor(new org.robolectric.shadows.ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                shadowOf(gatt).addDiscoverableService(new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY));
            }
        });
        service.deviceConnect("C8:FD:19:00:99:99");
        shadowOf(service.mBluetoothGatt).notifyConnection("C8:FD:19:00:99:99");
        host.runUntil(new AndroidHost.Condition() {
            @Override
            public boolean holds() {
                return service.events.size() == 2;
            }
        }, 3000);
        assertEquals(Arrays.asList(BaseConnService.ACTION_GATT_CONNECTED, BaseConnService.ACTION_GATT_DISCONNECTED),
                service.events);
        assertFalse(service.connectedWorkRan);
    }

    @Test
    public void readsAndRssiComeBackThroughTheCallbacks() {
        connect();
        service.mBluetoothGatt.getService(RopeDevice.SERVICE).getCharacteristic(RopeDevice.NOTIFY).setValue(new byte[]{7, (byte) 200});
        assertTrue(service.getDeviceIfoData(RopeDevice.SERVICE, RopeDevice.NOTIFY));
        assertTrue(service.events.contains(BaseConnService.ACTION_GATT_AVAILABLE + " [7, 200]"));
        assertFalse(service.getDeviceIfoData(RopeDevice.SERVICE, UUID.randomUUID()));
        assertTrue(service.getRssi());
        assertEquals(rope.rssi, service.rssi);
    }

    @Test
    public void anUnexpectedDropIsRetriedButAUserDisconnectCloses() {
        connect();
        BluetoothGatt first = service.mBluetoothGatt;
        rope.dropLink(first);
        host.run(2500);
        assertEquals(2, shadowOf(host.adapter().getRemoteDevice(ADDRESS)).getBluetoothGatts().size());
        assertTrue(shadowOf(first).isClosed());
        host.run(1000);
        assertEquals(BaseConnService.STATE_CONNECTED, service.mConnectionStates);

        BluetoothGatt second = service.mBluetoothGatt;
        service.DeviceDisconnect();
        assertNull(service.mBluetoothGatt);
        assertTrue(shadowOf(second).isClosed());
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.SECONDS);
        host.run(500);
        assertEquals(2, shadowOf(host.adapter().getRemoteDevice(ADDRESS)).getBluetoothGatts().size());
    }

    @Test
    public void dataCommandsPutTheHeaderFirst() {
        assertEquals(Arrays.asList(0x34, 1, 2), service.getDataCommand(0x34, 1, 2));
        assertEquals(Arrays.asList(0x33), service.getDataCommand(0x33));
    }
}
