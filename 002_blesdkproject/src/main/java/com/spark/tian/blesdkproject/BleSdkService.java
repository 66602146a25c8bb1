/*
 * Builds on the connection base and adds the client-facing operations: writing a byte list to the
 * write characteristic with retries, reading any characteristic, requesting RSSI and building
 * command lists. Reads and RSSI requests only start the operation; results arrive later through
 * receivedDataFromBLE and onReceivedRemoteRssi, which subclasses still implement. process_wait and
 * process_run let one thread block on a key object until another thread wakes it.
 */
package com.spark.tian.blesdkproject;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Binder;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

public abstract class BleSdkService extends BaseConnService implements GeneralInterface {
    /**
     * Lets a client bound in the same process get this service instance directly.
     */
    public class LocalBinder extends Binder {
        public BleSdkService getService() {
            return BleSdkService.this;
        }
    }
    /**
     * Each call creates a new binder, and every one of them returns the same service.
     */
    public Binder getBinder() {
        return new LocalBinder();
    }
    public static final String TAG = BleSdkService.class.getSimpleName();
    public String getTAG() {
        return TAG;
    }
    /**
     * Returns false if the handle, the service or the write characteristic is missing. Each
     * integer keeps only its low 8 bits, so 255 is stored as byte -1 and 256 as 0. The whole list
     * goes out in one write.
     */
    public boolean sendData(ArrayList<Integer> list){
        if (mBluetoothGatt == null) {
            Log.e(TAG,"mBluetoothGatt is null");
            return false;
        }
        BluetoothGattService srs = mBluetoothGatt.getService(SERVICE);
        if (srs == null) {
            Log.e(TAG,"SERVICE is null");
            return false;
        }
        BluetoothGattCharacteristic msrscharac = srs
                .getCharacteristic(Characteristic_WRITE);
        if (msrscharac == null) {
            Log.e(TAG,"SRS_Characteristic_WRITE is null");
            return false;
        }
        boolean isSuccess = false;

        int length = list.size();
        byte[] value = new byte[length];
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            value[i] = (byte)list.get(i).intValue();
            sb.append("0x"+Integer.toHexString(list.get(i))+",");
        }

        msrscharac.setValue(value);
        isSuccess = mBluetoothGatt.writeCharacteristic(msrscharac);
        Log.i(TAG, "send data:" + sb.toString() + " successful?" + isSuccess);

        // At most three attempts: the first write plus two retries 300 ms apart; the third failure
        // returns false. The sleeps block the calling thread.
        int resendCount = 0;
        while (!isSuccess){
            resendCount++;
            if(resendCount == 3){
                return false;
            }
            sleep(FALSE_RESENT_DELAY_TIME);
            isSuccess = mBluetoothGatt.writeCharacteristic(msrscharac);
            Log.i(TAG, "send data:" + sb.toString()  + " successful?" + isSuccess);
        }
        return isSuccess;
    }


    @Override
    public boolean getDeviceIfoData(UUID service, UUID characteristic) {
        if (mBluetoothGatt == null) {
            return false;
        }
        BluetoothGattService gattService = mBluetoothGatt
                .getService(service);
        if (gattService == null) {
            Log.d(TAG, " service not found !");
            return false;
        }
        BluetoothGattCharacteristic gattCharacteristic = gattService
                .getCharacteristic(characteristic);
        if (gattCharacteristic == null) {
            Log.d(TAG, "characteristic not found !");
            return false;
        }
        return mBluetoothGatt.readCharacteristic(gattCharacteristic);
    }
    /**
     * True only means the request was issued; the reading arrives later through
     * onReceivedRemoteRssi.
     */
    public boolean getRssi() {
        if (mBluetoothGatt != null) {
            return mBluetoothGatt.readRemoteRssi();
        }
        return false;
    }
    /**
     * Blocks until another thread calls process_run on the same object. A notify sent before the
     * wait begins is not remembered, and an interrupt ends the wait and is only logged.
     */
    public void process_wait(Object obj_data_key) {

        synchronized (obj_data_key) {
            try {
                obj_data_key.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * As above, but gives up after waitTime ms; by Object.wait, 0 means no limit.
     */
    public void process_wait(Object obj_data_key, int waitTime) {
        synchronized (obj_data_key) {
            try {
                obj_data_key.wait(waitTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Wakes every thread waiting on this key in process_wait.
     */
    public void process_run(Object obj_data_key) {
        synchronized (obj_data_key) {
            obj_data_key.notifyAll();
        }
    }
    public void sleep(int time){
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * For example, getDataCommand(0x10, 1, 2) gives [16, 1, 2], ready to pass to sendData.
     */
    public ArrayList<Integer> getDataCommand(
            int dataRequestHeader, int... dataRequest) {
        ArrayList<Integer> list = new ArrayList<>();

        list.add(dataRequestHeader);
        for (int i : dataRequest) {
            list.add(i);
        }
        return list;
    }
}
