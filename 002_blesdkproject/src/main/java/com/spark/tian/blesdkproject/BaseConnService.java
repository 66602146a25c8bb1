/*
 * Keeps one Bluetooth LE GATT connection inside an Android service. It connects to the address
 * given in the start intent, discovers services, checks for the required characteristic and
 * subscribes to it, then hands every event and received byte sequence to the subclass through
 * receivedDataFromBLE. mConnectionStates becomes connecting when the link comes up and becomes
 * connected only after discovery succeeds. A single Handler runnable drives retries: while
 * connecting it reruns discovery, while disconnected it closes and reopens the link, and it
 * reschedules itself at random 15–45 s intervals until connected. The static isUserDisconnect
 * flag, set by DeviceDisconnect, stops the retries and makes the next disconnect event close the
 * handle and stop the service.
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

public abstract class BaseConnService extends Service implements BaseConnInterface {
    /**
     * isRequiredServiceSupported and sendData look up this service. Characteristic_READ is the
     * characteristic subscribed for notifications after discovery, and Characteristic_WRITE is
     * where sendData writes.
     */
    public final UUID SERVICE = UUID.fromString("00005301-0000-0041-4C50-574953450000");
    public final UUID Characteristic_WRITE = UUID.fromString("00005302-0000-0041-4C50-574953450000");
    public static final UUID Characteristic_READ = UUID.fromString("00005303-0000-0041-4C50-574953450000");
    public static final String ACTION_GATT_RSSI =
            "com.spark.golfwatchsdk.conn.ACTION_GATT_RSSI";
    public static final String RSSI_VALUE =
            "com.spark.golfwatchsdk.conn.RSSI_VALUE";
    /**
     * Intent extra key that onStartCommand reads to get the address to connect to.
     */
    public static final String DEVICE_ADDRESS =
            "com.spark.golfwatchsdk.conn.DEVICE_ADDRESS";
    /**
     * Action names passed to receivedDataFromBLE: connected when the link is up but before
     * discovery, disconnected, services discovered, and AVAILABLE for each read or notified value.
     */
    public static final String ACTION_GATT_CONNECTED =
            "com.spark.golfwatch.conn.connected.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED =
            "com.spark.golfwatch.conn.connected.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED =
            "com.spark.golfwatch.conn.connected.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_GATT_AVAILABLE =
            "com.spark.golfwatch.conn.connected.ACTION_GATT_AVAILABLE";
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Here connecting means the link is up but discovery has not yet succeeded; only
     * onServicesDiscovered sets the connected state.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    BluetoothManager mBluetoothManager;
    public BluetoothGatt mBluetoothGatt;
    BluetoothAdapter mBluetoothAdapter;
    String mBluetoothDeviceAddress;
    public int mConnectionStates = STATE_DISCONNECTED;
    /**
     * Static, so every instance shares it. onCreate resets it and DeviceDisconnect sets it; while
     * it is true, reConnRun does nothing and a disconnect event closes the handle and stops the
     * service.
     */
    private static boolean isUserDisconnect = false;
    public final static String SEND_LIST_DATA_NAME =
            "com.spark.golfwatchsdk.conn.SEND_LIST_DATA_NAME";
    public final static String SEND_UUID_STR =
            "com.spark.golfwatchsdk.conn.SEND_UUID_STR";
    /**
     * Milliseconds to wait before sendDataWhenConnected runs after discovery;
     * FALSE_RESENT_DELAY_TIME is the pause between write retries in sendData.
     */
    public final int SEND_DATA_FIRST_SLEEP_TIME = 500;
    public final int FALSE_RESENT_DELAY_TIME = 300;
    /**
     * Looks up the system BluetoothManager only once but reads its adapter on every call; returns
     * false if either is unavailable, and then connect refuses to run because mBluetoothAdapter is
     * null.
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
    /**
     * Only requests the disconnect and keeps the handle; the outcome arrives later in
     * onConnectionStateChange, which decides whether to reconnect.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(getTAG() + "_BaseConn", "BluetoothAdapter not initialized.");
            return;
        }
        mBluetoothGatt.disconnect();
    }
    /**
     * Exceptions from close are swallowed so the reference and state are still cleared; a second
     * call returns at once because the handle is already null.
     */
    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        try{
            mBluetoothGatt.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        mBluetoothGatt = null;
        mConnectionStates = STATE_DISCONNECTED;
    }
    /**
     * Returns false when the adapter is not initialized or the address is null; otherwise it
     * either reuses the current handle or opens a new one.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(getTAG() + "_BaseConn", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Same address and a live handle: asks that handle to reconnect instead of opening a
        // second one, and returns its result.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            Log.d(getTAG() + "_BaseConn", "Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                return true;
            } else {
                return false;
            }
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(getTAG() + "_BaseConn", "Device not found.Unable to connect.");
            return false;
        }
        // With autoConnect false this is a direct attempt; returning true means only that it was
        // requested. A handle left from another address is closed first.
        close();
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        Log.d(getTAG() + "_BaseConn", "Trying to create a new connection");
        mBluetoothDeviceAddress = address;
        return true;
    }
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Link up: discovery is started at once and the state is set to connecting, which lets
            // reConnRun rerun discovery if it does not finish.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.v(getTAG() + "_BaseConn", "---Connected to GATT server.   status"+status+"   newState:"+newState);
                Log.v(getTAG(), "---Attempting to start service discovery:"
                        + mBluetoothGatt.discoverServices());
                mConnectionStates = STATE_CONNECTING;
                receivedDataFromBLE(ACTION_GATT_CONNECTED, null, null);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.v(getTAG() + "_BaseConn", "----disconnected from GATT server.");
                mConnectionStates = STATE_DISCONNECTED;
                receivedDataFromBLE(ACTION_GATT_DISCONNECTED, null, null);
                // Any pending retry is cancelled first so only one stays queued. A user disconnect
                // closes the handle and stops the service; otherwise a retry runs after 2 s.
                reConnHandler.removeCallbacks(reConnRun);
                if (isUserDisconnect) {
                    close();
                    stopSelf();
                } else {
                    reConnHandler.postDelayed(reConnRun, 2000L);
                }
            } else if (status == 133) {
                close();
                reConnHandler.postDelayed(reConnRun, getRandomNum(RE_CONN_TIME));
            }
        }
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            // RSSI results requested through getRssi are passed straight to the subclass.
            onReceivedRemoteRssi(gatt, rssi, status);
        }
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Success sets the state to connected, which makes reConnRun return without acting. A
            // device without the required service or characteristic is disconnected; because
            // isUserDisconnect is false, the disconnect path then schedules a reconnect after 2 s.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mConnectionStates = STATE_CONNECTED;
                if(!isRequiredServiceSupported(gatt)){
                    Log.e(getTAG()+"_BaseConn","Device is not supported");
                    disconnect();
                    return;
                }

                // The 500 ms wait and the call run on a separate thread so the callback thread is
                // not blocked; the wait also comes after the descriptor write that
                // isRequiredServiceSupported started.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sleep(SEND_DATA_FIRST_SLEEP_TIME);
                        sendDataWhenConnected();
                    }
                }).start();

                Log.v(getTAG() + "_BaseConn", "onServicesDiscovered.");
                receivedDataFromBLE(ACTION_GATT_SERVICES_DISCOVERED, null, null);
            } else {
                Log.e(getTAG() + "_BaseConn", "onServicesDiscovered received:" + status);
                // The state is still connecting here, so the retry reruns discovery on the
                // existing handle.
                restartBluetooth();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            // Only successful reads are forwarded; a failed read is logged and the subclass hears
            // nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastDataUpdate(ACTION_GATT_AVAILABLE, characteristic);
                Log.v(getTAG() + "_BaseConn", "----onCharacteristicRead GATT_SUCCESS.");
            } else {
                Log.e(getTAG() + "_BaseConn", "onCharacteristicRead received:" + status);
            }
        }
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Each notification from the subscribed characteristic is forwarded in the same way as
            // a read result.
            broadcastDataUpdate(ACTION_GATT_AVAILABLE, characteristic);
        }
    };
    /**
     * Turns the characteristic value into a list of unsigned byte values from 0 to 255; for
     * example, bytes 0x01, 0xFF become [1, 255]. The list goes to the subclass with the action and
     * the characteristic UUID.
     */
    private void broadcastDataUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final ArrayList<Integer> listData = new ArrayList<>();
        final byte[] data = characteristic.getValue();
        for (int i = 0; i < data.length; i++) {
            listData.add(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i));
        }
        Log.v(getTAG() + "_BaseConn", "received:" + listData);
        receivedDataFromBLE(action, listData, characteristic.getUuid());
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(getTAG()+"_BaseConn","onCreate");
        isUserDisconnect = false;
        reConnHandler = new Handler();
        if(!initialize()){
            Log.e(getTAG()+"_BaseConn", "BLE initialize error!!!");
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null){
            String device_address = intent.getStringExtra(DEVICE_ADDRESS);
            deviceConnect(device_address);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.v(getTAG()+"_BaseConn","onDestroy");
        DeviceDisconnect();
        super.onDestroy();
    }

    /**
     * Runs only from the disconnected state. Besides connecting, it schedules reConnRun 15–45 s
     * ahead as a watchdog, which returns quietly if the connection has finished by then.
     */
    public void deviceConnect(String device_address){
        if (mConnectionStates != STATE_DISCONNECTED) return;
        connect(device_address);
        reConnHandler.postDelayed(reConnRun, getRandomNum(RE_CONN_TIME));
    }

    /**
     * The flag is set before disconnecting so the callback closes the service instead of
     * reconnecting. close() here frees the handle at once, so the later callback's close finds
     * nothing to release.
     */
    public void DeviceDisconnect(){
        isUserDisconnect = true;
        if(reConnHandler != null) {
            reConnHandler.removeCallbacks(reConnRun);
        }
        disconnect();
        close();
    }
    /**
     * Returns false if the service or the read characteristic is missing. Otherwise it enables
     * notifications locally and writes ENABLE_NOTIFICATION_VALUE to the configuration descriptor
     * so the device sends them; the return value reflects only the local enable.
     */
    protected boolean isRequiredServiceSupported(BluetoothGatt gatt){
        BluetoothGattService service = gatt.getService(SERVICE);
        if(service == null){
            return false;
        }
        BluetoothGattCharacteristic mCharacteristic = service.getCharacteristic(Characteristic_READ);
        if(mCharacteristic == null){
            return false;
        }

        boolean set = gatt.setCharacteristicNotification(mCharacteristic,true);

        BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor
                (UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
        return set;
    }


    /**
     * Queues reConnRun to run next on the Handler instead of after a delay.
     */
    protected void restartBluetooth(){
        Log.e(getTAG()+"_BaseConn","Bluetooth restart   !!!");
        reConnHandler.post(reConnRun);
    }

    /**
     * Blocks the calling thread; an interrupt ends the wait early and is only logged.
     */
    public void sleep(int time){
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    Handler reConnHandler;
    /**
     * It first removes its own pending copies, so each run leaves at most one scheduled. It
     * returns without rescheduling when connected or after a user disconnect, which ends the retry
     * chain.
     */
    Runnable reConnRun = new Runnable() {
        @Override
        public void run() {
            reConnHandler.removeCallbacks(reConnRun);
            if(mConnectionStates == STATE_CONNECTED){
                return;
            }
            if(isUserDisconnect){
                return;
            }
            // Connecting reruns discovery on the current handle; disconnected closes it and opens
            // a new one. Both reschedule, so retries continue until connected or a user disconnect.
            if (mConnectionStates == STATE_CONNECTING) {
                mBluetoothGatt.discoverServices();
                reConnHandler.postDelayed(reConnRun, getRandomNum(RE_CONN_TIME));
            } else {
                closeAndReConnect();
                reConnHandler.postDelayed(reConnRun, getRandomNum(RE_CONN_TIME));
            }
        }
    };
    /**
     * close() clears the handle, so connect always opens a new handle to the last address; if no
     * address was ever set, connect returns false.
     */
    private void closeAndReConnect(){

        close();
        connect(mBluetoothDeviceAddress);
    }
    private final int RE_CONN_TIME = 15*1000;
    // Random delay between baseNum and three times baseNum
    private int getRandomNum(int baseNum) {
        // Math.random() lies in [0, 1), so the factor lies in [1, 3). With 15000 the delay runs
        // from 15000 ms to just under 45000 ms; for example, 0.5 gives 2.0 × 15000 = 30000.
        return (int)((Math.random() * 2D + 1.0D) * baseNum);
    }
}
