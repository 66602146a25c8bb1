/*
 * Operations the BLE service offers callers: writing byte commands, queuing RSSI and
 * characteristic reads, building command lists, and helpers that let a thread block on an object
 * until another wakes it.
 */
package com.spark.tian.blesdkproject;

import java.util.ArrayList;
import java.util.UUID;

public interface GeneralInterface {

    public boolean sendData(ArrayList<Integer> list);

    public boolean getRssi();

    public boolean getDeviceIfoData(UUID service, UUID characteristic);

    public void process_wait(Object obj_data_key);

    public void process_wait(Object obj_data_key, int waitTime);

    public void process_run(Object obj_data_key);

    public void sleep(int time);

    public ArrayList<Integer> getDataCommand(int dataRequstHeader, int... list);
}
