/*
 * Callbacks a BLE connection service must supply: receiving device data and RSSI readings, naming
 * its log tag, returning its binder and sending first commands.
 */
package com.spark.tian.blesdkproject;

import android.bluetooth.BluetoothGatt;
import android.os.Binder;

import java.util.ArrayList;
import java.util.UUID;

public interface BaseConnInterface {

    public void receivedDataFromBLE(String action, ArrayList<Integer> list,
                                    UUID uuid);

    public void onReceivedRemoteRssi(BluetoothGatt gatt, int rssi, int status);

    public String getTAG();

    public Binder getBinder();

    public void sendDataWhenConnected();

}
