/*
 * Hooks the base connection service calls out to: delivery of events and received bytes, RSSI
 * results, the client binder, a log tag and sending after connection.
 */
package com.spark.tian.blesdkproject;

import android.bluetooth.BluetoothGatt;
import android.os.Binder;

import java.util.ArrayList;
import java.util.UUID;

public interface BaseConnInterface {
    public void receivedDataFromBLE(String action, ArrayList<Integer> listData, UUID characteristic);
    public Binder getBinder();
    public void onReceivedRemoteRssi(BluetoothGatt mBluetoothGatt, int rssi, int status);
    public String getTAG();
    public void sendDataWhenConnected();
}
