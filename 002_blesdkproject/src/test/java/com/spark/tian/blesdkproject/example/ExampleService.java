package com.spark.tian.blesdkproject.example;

import android.bluetooth.BluetoothGatt;

import com.spark.tian.blesdkproject.BleSdkService;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The library's example: a service that, once the device is connected, asks it for its record
 * count, and prints every event and every list it receives.
 */
public class ExampleService extends BleSdkService {

    @Override
    public void sendDataWhenConnected() {
        ArrayList<Integer> command = getDataCommand(0x34, 0, 0);
        System.out.println("sent " + command + ", started: " + sendData(command));
    }

    @Override
    public void receivedDataFromBLE(String action, ArrayList<Integer> listData, UUID uuid) {
        System.out.println(action + (listData == null ? "" : " " + listData));
    }

    @Override
    public void onReceivedRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        System.out.println("rssi " + rssi);
    }
}
