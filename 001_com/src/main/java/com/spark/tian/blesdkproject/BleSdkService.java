/*
 * Concrete layer of the BLE connection service that supplies the log tag and a binder returning
 * the service, and implements the caller-facing operations. Writes go to the fixed write
 * characteristic with a few retries. Reads and RSSI requests only queue a GATT operation whose
 * result comes back through the base class callbacks. Monitor helpers let one thread wait on an
 * object until another wakes it. Subclasses still provide receivedDataFromBLE,
 * onReceivedRemoteRssi and sendDataWhenConnected.
 */
package com.spark.tian.blesdkproject;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Binder;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

public abstract class BleSdkService extends BaseConnService implements
        GeneralInterface {

    public static final String TAG = BleSdkService.class.getSimpleName();

    @Override
    public Binder getBinder() {
        // A new binder on each call, every one returning this same service instance.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public BleSdkService getService() {
            return BleSdkService.this;
        }
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    // One write at a time: the sync thread and a screen's thread share the characteristic, so a
    // second setValue before the first write would send its bytes twice and lose the first.
    @Override
    public synchronized boolean sendData(final ArrayList<Integer> list) {
        boolean sendSuccessful = false;
        if (mBluetoothGatt == null) {
            Log.e(TAG, "mBluetoothGatt is null");
            return sendSuccessful;
        }
        BluetoothGattService srs = mBluetoothGatt.getService(SERVICE);
        if (srs == null) {
            Log.e(TAG, "SERVICE is null");
        } else {

            BluetoothGattCharacteristic msrscharac = srs
                    .getCharacteristic(Characteristic_WRITE);
            if (msrscharac != null) {
                // Each entry keeps only its low eight bits, e.g. 0x1FF is sent as byte 0xFF while
                // the log shows the unmasked 0x1ff.
                int length = list.size();
                byte[] value = new byte[length];
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < length; i++) {
                    value[i] = (byte) (list.get(i) & 0xFF);
                    sb.append("0x" + Integer.toHexString(list.get(i)) + ",");
                }
                // 获取到Characteristic，建立字符。
                msrscharac.setValue(value);
                sendSuccessful = mBluetoothGatt.writeCharacteristic(msrscharac);
                Log.i(TAG, "send data:" + sb.toString() + " successful?"
                        + sendSuccessful);
                // At most three write attempts: after the first failure i becomes 1 and the write
                // is retried after 300 ms, again at i 2, and a third failure makes i 3 and returns
                // false. The sleeps block the calling thread while it holds this object's lock.
                int i = 0;
                while (!sendSuccessful) {
                    i++;
                    if (i == 3) {
                        return false;
                    }
                    sleep(FALSE_RESENT_DELAY_TIME);
                    sendSuccessful = mBluetoothGatt
                            .writeCharacteristic(msrscharac);
                    Log.i(TAG, "send data:" + sb.toString() + " successful?"
                            + sendSuccessful);
                }
            } else {
                Log.e(TAG, "SRS_Characteristic_WRITE is null");
                return sendSuccessful;
            }
        }
        return sendSuccessful;
    }

    @Override
    public void process_wait(Object obj_data_key) {
        synchronized (obj_data_key) {
            try {
                obj_data_key.wait();// 这里为以进程方式
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void process_wait(Object obj_data_key, int waitTime) {
        synchronized (obj_data_key) {
            try {
                obj_data_key.wait(waitTime);// 这里为进程等待一定时间自动执行
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void process_run(Object obj_data_key) {
        synchronized (obj_data_key) {
            obj_data_key.notifyAll();
        }
    }

    @Override
    public void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean getDeviceIfoData(UUID service, UUID characteristic) {
        boolean getSuccessful = false;
        if (mBluetoothGatt == null) {
            return getSuccessful;
        } else {
            BluetoothGattService gattService = mBluetoothGatt
                    .getService(service);
            if (gattService == null) {
                Log.d(TAG, " service not found !");
                return getSuccessful;
            } else {
                BluetoothGattCharacteristic gattCharacteristic = gattService
                        .getCharacteristic(characteristic);
                if (gattCharacteristic == null) {
                    Log.d(TAG, "characteristic not found !");
                    return getSuccessful;
                } else {
                    getSuccessful = mBluetoothGatt
                            .readCharacteristic(gattCharacteristic);
                }
            }
        }
        return getSuccessful;
    }

    @Override
    public boolean getRssi() {
        boolean successful = false;
        if (mBluetoothGatt != null) {
            successful = mBluetoothGatt.readRemoteRssi();
        }
        return successful;
    }

    @Override
    public ArrayList<Integer> getDataCommand(int dataRequstHeader, int... list) {
        ArrayList<Integer> listData = new ArrayList<Integer>();
        listData.add(dataRequstHeader);
        for (int i : list) {
            listData.add(i);
        }
        return listData;
    }
}
