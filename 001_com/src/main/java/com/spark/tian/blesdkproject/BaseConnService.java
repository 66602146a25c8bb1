/*
 * Abstract Android service that holds one GATT link to a BLE device and keeps reconnecting until a
 * user disconnect. A start intent carrying DEVICE_ADDRESS reaches deviceConnect and connect, which
 * open the GATT. The callback moves mConnectionStates to connecting on link-up and to connected
 * after service discovery, enables notifications, then lets the subclass send its first data on a
 * background thread. Incoming values and RSSI go to the subclass through receivedDataFromBLE and
 * onReceivedRemoteRssi. reConnRun reschedules itself on a Handler, and the static isUserDisconnect
 * flag set by DeviceDisconnect stops it.
 */
package com.spark.tian.blesdkproject;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

public abstract class BaseConnService extends Service implements
        BaseConnInterface {

    public final UUID SERVICE = UUID
            .fromString("00005301-0000-0041-4C50-574953450000");

    public final UUID Characteristic_WRITE = UUID
            .fromString("00005302-0000-0041-4C50-574953450000");

    public static final UUID Characteristic_READ = UUID
            .fromString("00005303-0000-0041-4C50-574953450000");

    /**
     * Standard Client Characteristic Configuration Descriptor UUID; writing the
     * enable-notification value to it on the read characteristic makes the device send
     * notifications.
     */
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Constant define
     **/
    public static final int STATE_DISCONNECTED = 0;
    /**
     * STATE_CONNECTING is set once the link is up but before services are discovered; only a
     * successful discovery moves it to STATE_CONNECTED.
     */
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /**
     * These action strings are passed as the action argument of receivedDataFromBLE; this class
     * does not send them as system broadcasts.
     */
    public final static String ACTION_GATT_CONNECTED = "com.spark.golfwatch.conn.connected.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.spark.golfwatch.conn.connected.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.spark.golfwatch.conn.connected.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_GATT_AVAILABLE = "com.spark.golfwatch.conn.connected.ACTION_GATT_AVAILABLE";
    public final static String ACTION_GATT_RSSI = "com.spark.golfwatchsdk.conn.ACTION_GATT_RSSI";

    /**
     * Declares an intent extra value and defines this constant as the name for
     * the parameter
     */
    public final static String DEVICE_ADDRESS = "com.spark.golfwatchsdk.conn.DEVICE_ADDRESS";
    public final static String SEND_UUID_STR = "com.spark.golfwatchsdk.conn.SEND_UUID_STR";
    public final static String SEND_LIST_DATA_NAME = "com.spark.golfwatchsdk.conn.SEND_LIST_DATA_NAME";
    public final static String RSSI_VALUE = "com.spark.golfwatchsdk.conn.RSSI_VALUE";

    /**
     * Static, so it outlives a single service instance; onCreate resets it and DeviceDisconnect
     * sets it, which stops reconnect attempts and makes the next disconnect callback close and
     * stop the service.
     */
    private static boolean isUserDisconnect = false;
    public int mConnectionStates = STATE_DISCONNECTED;
    BluetoothManager mBluetoothManager;
    BluetoothAdapter mBluetoothAdapter;
    String mBluetoothDeviceAddress;
    public BluetoothGatt mBluetoothGatt;

    /**
     * Constant variable
     **/
    public final int SEND_DATA_FIRST_SLEEP_TIME = 500;
    /**
     * Pause in milliseconds between write retries in the subclass's sendData.
     */
    public final int FALSE_RESENT_DELAY_TIME = 300;

    /**
     * Retry Connection Config
     **/
    Handler reConnHandler;

    /**
     * If the service and read characteristic both exist, enables local notification delivery and
     * writes the descriptor so the device starts notifying. Returns only the local
     * setCharacteristicNotification result, since the descriptor write completes asynchronously. A
     * missing service or characteristic returns false, which makes onServicesDiscovered
     * disconnect.
     */
    protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
        boolean registerSuccess = false;
        BluetoothGattService mGattService = gatt.getService(SERVICE);
        if (mGattService != null) {
            BluetoothGattCharacteristic mCharacteristic = mGattService
                    .getCharacteristic(Characteristic_READ);
            if (mCharacteristic != null) {
                registerSuccess = gatt.setCharacteristicNotification(
                        mCharacteristic, true);
                BluetoothGattDescriptor descriptor = mCharacteristic
                        .getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                descriptor
                        .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(descriptor);
            }
        }
        return registerSuccess;
    }

    protected void restartBluetooth() {
        Log.e(getTAG() + "_BaseConn", "Bluetooth restart   !!!");
        // Posted rather than run inline, so reConnRun runs on the Handler's thread instead of the
        // GATT callback thread.
        reConnHandler.post(reConnRun);
    }

    public void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only requests the disconnect; the GATT object stays allocated and the outcome arrives later
     * through onConnectionStateChange.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(getTAG() + "_BaseConn", "BluetoothAdapter not initialized.");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    /**
     * State is reset only when a GATT existed, so a second call does nothing.
     */
    public void close() {
        if (mBluetoothGatt != null) {
            try {
                mBluetoothGatt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mBluetoothGatt = null;
            mConnectionStates = STATE_DISCONNECTED;
        }
    }

    /**
     * Because close nulls mBluetoothGatt, connect skips its reuse branch and calls connectGatt
     * again for the last address.
     */
    private void closeAndReConnect() {
        close();
        connect(mBluetoothDeviceAddress);
    }

    // Random delay between one and three times the base value
    private int getRandomNum(int baseNum) {
        // With baseNum 15000, Math.random() in [0,1) gives a delay from 15000 up to just under
        // 45000 ms.
        return (int) ((1 + Math.random() * 2) * baseNum);
    }

    private final int RE_CONN_TIME = 15 * 1000;

    Runnable reConnRun = new Runnable() {

        @Override
        public void run() {
            // Drops any other queued copies before this run posts at most one new one.
            reConnHandler.removeCallbacks(reConnRun);
            if (mConnectionStates != STATE_CONNECTED
                    && isUserDisconnect == false) {
                // A link that is up but not yet discovered reruns discovery on the existing GATT.
                // A fully disconnected one is closed and recreated. Either way the runnable
                // reschedules itself until connected or user-disconnected.
                if (mConnectionStates == STATE_CONNECTING) {
                    mBluetoothGatt.discoverServices();
                    reConnHandler.postDelayed(reConnRun,
                            getRandomNum(RE_CONN_TIME));
                } else {
                    closeAndReConnect();
                    reConnHandler.postDelayed(reConnRun,
                            getRandomNum(RE_CONN_TIME));
                }
            }
        }
    };

    // Implements callback methods for GATT events that the app cares about.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.v(getTAG() + "_BaseConn", "---Connected to GATT server.   status"
                        + status + "   newState:" + newState);
                // Attempts to discover services after successful connection.
                Log.v(getTAG(),
                        "---Attempting to start service discovery:"
                                + mBluetoothGatt.discoverServices());
                // Link up but services not yet known; reConnRun treats this state as needing
                // another discovery.
                mConnectionStates = STATE_CONNECTING;
                receivedDataFromBLE(ACTION_GATT_CONNECTED, null, null);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.v(getTAG() + "_BaseConn", "----disconnected from GATT server.");
                mConnectionStates = STATE_DISCONNECTED;
                receivedDataFromBLE(ACTION_GATT_DISCONNECTED, null, null);
                // Cancels queued retries so that only the 2 s retry below, or none, stays pending.
                reConnHandler.removeCallbacks(reConnRun);
                if (isUserDisconnect) {
                    close();
                    stopSelf();
                } else {
                    reConnHandler.postDelayed(reConnRun, 2 * 1000);
                }
            } else if (status == 133) {
                // Generic GATT error: drop the connection and retry later
                close();
                reConnHandler.postDelayed(reConnRun,
                        getRandomNum(RE_CONN_TIME));
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            onReceivedRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Marked connected before the support check; if the check fails, disconnect()
                // leads into the disconnected branch of onConnectionStateChange, which schedules a
                // retry unless the user disconnected.
                mConnectionStates = STATE_CONNECTED;
                if (!isRequiredServiceSupported(gatt)) {
                    Log.e(getTAG() + "_BaseConn", "Device is not supported");
                    disconnect();
                } else {
                    // The first send runs on its own thread after 500 ms, so the GATT callback
                    // returns promptly and the descriptor write queued above has time to finish
                    // before the next write.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            sleep(SEND_DATA_FIRST_SLEEP_TIME);
                            sendDataWhenConnected();
                        }
                    }).start();
                    Log.v(getTAG() + "_BaseConn", "onServicesDiscovered.");
                    receivedDataFromBLE(ACTION_GATT_SERVICES_DISCOVERED, null, null);
                }
            } else {
                Log.e(getTAG() + "_BaseConn", "onServicesDiscovered received:" + status);
                // Failed discovery goes to reConnRun, which reruns discovery while the state is
                // still connecting.
                restartBluetooth();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Reads started through getDeviceIfoData end here and reach the subclass the same
                // way as notifications.
                broadcastDataUpdate(ACTION_GATT_AVAILABLE, characteristic);
                Log.v(getTAG() + "_BaseConn", "----onCharacteristicRead GATT_SUCCESS.");
            } else {
                Log.e(getTAG() + "_BaseConn", "onCharacteristicRead received:" + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            broadcastDataUpdate(ACTION_GATT_AVAILABLE, characteristic);
        }

    };

    /**
     * Must succeed before connect, which refuses to run while mBluetoothAdapter is null. The
     * manager is fetched once and kept; the adapter is read again on each call.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(getTAG() + "_BaseConn", "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(getTAG() + "_BaseConn", "Unable to obtain a BluetoothAdapter;");
            return false;
        }
        return true;
    }

    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(getTAG() + "_BaseConn",
                    "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Same address with a live GATT: asks the existing client to reconnect instead of creating
        // another, and returns its result.
        if (mBluetoothDeviceAddress != null
                && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            Log.d(getTAG() + "_BaseConn",
                    "Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                return true;
            } else {
                return false;
            }
        }

        final BluetoothDevice device = mBluetoothAdapter
                .getRemoteDevice(address);
        if (device == null) {
            Log.w(getTAG() + "_BaseConn", "Device not found.Unable to connect.");
            return false;
        }
        // autoConnect is false, so this is a direct attempt; further retries come from reConnRun.
        // A GATT left from another address is closed first.
        close();
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        Log.d(getTAG() + "_BaseConn", "Trying to create a new connection");
        // Remembered so closeAndReConnect and the reuse check above can target the same device.
        mBluetoothDeviceAddress = address;
        return true;
    }

    /**
     * Turns each byte into an unsigned value, e.g. bytes 0x01 and 0xFF become [1, 255], and passes
     * the list with the characteristic UUID to the subclass on the GATT callback thread.
     */
    private void broadcastDataUpdate(final String action,
                                     final BluetoothGattCharacteristic characteristic) {
        ArrayList<Integer> sendListData = new ArrayList<Integer>();
        byte[] data = characteristic.getValue();
        for (int i = 0; i < data.length; i++) {
            sendListData.add(characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT8, i));
        }
        Log.v(getTAG() + "_BaseConn", "received:" + sendListData);
        receivedDataFromBLE(action, sendListData, characteristic.getUuid());
    }

    //
    // ======Above is the information and use for connection=======
    //

    //
    // ======Below is the system function and use for service=======
    //
    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(getTAG() + "_BaseConn", "onCreate");
        // Reset because the flag is static and may still be true from an earlier instance stopped
        // by DeviceDisconnect.
        isUserDisconnect = false;
        // Created on the thread running onCreate, the main thread for a service, so reconnect
        // attempts run there.
        reConnHandler = new Handler();
        // A failed init only logs; later connect calls then return false because the adapter is
        // null.
        if (!initialize()) {
            Log.e(getTAG() + "_BaseConn", "BLE initialize error!!!");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips connecting.
        if (intent != null) {
            String device_address = intent.getStringExtra(DEVICE_ADDRESS);
            deviceConnect(device_address);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.v(getTAG() + "_BaseConn", "onDestroy");
        // Marks the disconnect as user-requested so no retries follow the service's destruction.
        DeviceDisconnect();
        super.onDestroy();
    }

    /**
     * Does nothing unless fully disconnected, so a repeat start during a live or pending link has
     * no effect. Besides the direct attempt it schedules reConnRun 15 to 45 s later as a watchdog
     * that retries if the link is still not connected.
     */
    public void deviceConnect(String device_address) {
        if (mConnectionStates == STATE_DISCONNECTED) {
            connect(device_address);
            reConnHandler.postDelayed(reConnRun, getRandomNum(RE_CONN_TIME));
        }
    }

    /**
     * The flag is set first so that reConnRun and the disconnect callback both see a user request;
     * pending retries are cleared, then the link is dropped and the GATT released at once.
     */
    public void DeviceDisconnect() {
        isUserDisconnect = true;
        if (reConnHandler != null) {
            reConnHandler.removeCallbacks(reConnRun);
        }
        disconnect();
        close();
    }

}
