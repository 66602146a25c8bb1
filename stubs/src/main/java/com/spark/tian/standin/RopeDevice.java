/*
 * Device stand-in: the skip rope, as the app's code speaks to it (GATT service 5301, writes on
 * 5302, notifications on 5303 once its 2902 descriptor is written), on Robolectric's Bluetooth
 * shadows. It answers a running BLE scan with its name and address, lets connectGatt connect and
 * discoverServices succeed, sees every write, applies the clock (0x31), profile (0x32), clear
 * (0x33) and target (0x35) commands to its state, and answers the record requests (0x34) a moment
 * later from its own thread. Its records come from a text file, one a line:
 * date (yyyy-MM-dd or today), minutes, skips, calories, speed.
 */
package com.spark.tian.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import static org.robolectric.Shadows.shadowOf;

public class RopeDevice {
    public static final UUID SERVICE = UUID.fromString("00005301-0000-0041-4C50-574953450000");
    public static final UUID WRITE = UUID.fromString("00005302-0000-0041-4C50-574953450000");
    public static final UUID NOTIFY = UUID.fromString("00005303-0000-0041-4C50-574953450000");
    public static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The records file used when the system property rope.records names none. */
    public static final String SAMPLE = "../stubs/sample-records.txt";
    private static final Map<BluetoothGatt, RopeDevice> GATTS = new IdentityHashMap<>();

    public final String address;
    public final String name;
    /** Each record: day, month, two-digit year, minutes, skips, calories, speed. */
    public final List<int[]> records = new ArrayList<>();
    public final List<int[]> written = new ArrayList<>();
    public int[] clock;
    public int weight = -1;
    public int targetType = -1;
    public int target;
    public int rssi = -60;
    private final ExecutorService air = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "rope");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler advertiser = new Handler(Looper.getMainLooper());
    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                // Every registered scan callback gets the rope with an empty scan record, on the
                // main looper every 200 ms, whereas Android passes the advertised bytes from its
                // Bluetooth stack.
                callback.onLeScan(device, rssi, new byte[0]);
            }
            advertiser.postDelayed(this, 200);
        }
    };
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;

    /** Puts the rope in range of the adapter, with the records of the given file. */
    public RopeDevice(BluetoothAdapter adapter, String address, String name, String recordsFile) throws IOException {
        this.adapter = adapter;
        this.address = address;
        this.name = name;
        BufferedReader reader = new BufferedReader(new FileReader(recordsFile));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    records.add(parse(line.trim().split("\\s*,\\s*")));
                }
            }
        } finally {
            reader.close();
        }
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(final BluetoothGatt gatt) {
                accept(gatt);
            }
        });
        advertiser.post(advertise);
    }

    public static String recordsFile() {
        return System.getProperty("rope.records", SAMPLE);
    }

    private static int[] parse(String[] field) {
        Calendar day = Calendar.getInstance();
        if (!field[0].equals("today")) {
            String[] date = field[0].split("-");
            day.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
        }
        return new int[]{day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR) % 100,
                Integer.parseInt(field[1]), Integer.parseInt(field[2]), Integer.parseInt(field[3]), Integer.parseInt(field[4])};
    }

    /** The rope's side of a new connection: its services, then the link comes up a moment later. */
    private void accept(final BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        synchronized (GATTS) {
            GATTS.put(gatt, this);
        }
        air.execute(new Runnable() {
            @Override
            public void run() {
                pause();
                shadowOf(gatt).notifyConnection(address);
            }
        });
    }

    /** Takes the rope out of range: it answers nothing more. */
    public void close() {
        advertiser.removeCallbacks(advertise);
        air.shutdownNow();
        synchronized (GATTS) {
            GATTS.values().removeAll(Arrays.asList(this));
        }
    }

    /** Drops the link from the rope's side. */
    public void dropLink(final BluetoothGatt gatt) {
        air.execute(new Runnable() {
            @Override
            public void run() {
                shadowOf(gatt).notifyDisconnection(address);
            }
        });
    }

    public synchronized List<int[]> written() {
        return new ArrayList<>(written);
    }

    private synchronized void received(final BluetoothGatt gatt, byte[] value) {
        int[] command = new int[value.length];
        for (int i = 0; i < value.length; i++) {
            command[i] = value[i] & 0xFF;
        }
        written.add(command);
        switch (command[0]) {
            case 0x31:
                clock = Arrays.copyOfRange(command, 1, command.length);
                break;
            case 0x32:
                weight = command[1];
                break;
            case 0x33:
                records.clear();
                break;
            case 0x35:
                targetType = command[1];
                target = command[2] | command[3] << 8 | command[4] << 16 | command[5] << 24;
                break;
            case 0x34:
                final byte[] reply = reply(command);
                if (reply != null) {
                    air.execute(new Runnable() {
                        @Override
                        public void run() {
                            pause();
                            notifyApp(gatt, reply);
                        }
                    });
                }
                break;
        }
    }

    private synchronized byte[] reply(int[] command) {
        if (command[1] == 0) {
            return new byte[]{(byte) 0x81, (byte) records.size(), 0};
        }
        if (command[2] >= records.size()) {
            return null;
        }
        int[] r = records.get(command[2]);
        return new byte[]{(byte) 0x82, (byte) command[2], (byte) r[0], (byte) r[1], (byte) r[2],
                (byte) r[3], (byte) (r[3] >> 8), (byte) r[4], (byte) (r[4] >> 8), (byte) (r[4] >> 16),
                (byte) (r[4] >> 24), (byte) r[5], (byte) (r[5] >> 8), (byte) r[6], (byte) (r[6] >> 8)};
    }

    private void notifyApp(BluetoothGatt gatt, byte[] value) {
        BluetoothGattCharacteristic notify = gatt.getService(SERVICE).getCharacteristic(NOTIFY);
        notify.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, value);
    }

    private static void pause() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static RopeDevice of(BluetoothGatt gatt) {
        synchronized (GATTS) {
            return GATTS.get(gatt);
        }
    }

    /**
     * BluetoothGatt as a device link behaves: services are discovered a moment later on another
     * thread, writes reach the rope, reads and RSSI are answered. Named in robolectric.properties.
     */
    @Implements(BluetoothGatt.class)
    public static class GattShadow extends ShadowBluetoothGatt {
        @RealObject
        BluetoothGatt gatt;

        /**
         * As on Android, this returns true at once and the result comes afterwards; here it comes
         * from a new thread about 30 ms later, by way of Robolectric's own discoverServices over
         * the services that accept added.
         */
        @Override
        @Implementation
        protected boolean discoverServices() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    pause();
                    GattShadow.super.discoverServices();
                }
            }, "gatt").start();
            return true;
        }

        /**
         * The rope takes in the value inside this call, on the writer's thread, before it returns;
         * only the 0x34 replies come back later, from the rope's own thread.
         */
        @Override
        @Implementation
        protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
            boolean written = super.writeCharacteristic(characteristic);
            RopeDevice rope = of(gatt);
            if (written && rope != null) {
                rope.received(gatt, characteristic.getValue());
            }
            return written;
        }

        @Implementation
        protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
            return readIncomingCharacteristic(characteristic);
        }

        /**
         * Android answers later from its Bluetooth stack; here the callback runs inside this call
         * with the rope's rssi field, and with no rope behind this link or no callback set it
         * returns false.
         */
        @Implementation
        protected boolean readRemoteRssi() {
            RopeDevice rope = of(gatt);
            if (rope == null || getGattCallback() == null) {
                return false;
            }
            getGattCallback().onReadRemoteRssi(gatt, rope.rssi, BluetoothGatt.GATT_SUCCESS);
            return true;
        }
    }
}
