/*
 * Operations a connected service offers its clients: writing and reading characteristics,
 * requesting RSSI, blocking on and waking a key object, sleeping and building command lists.
 */
package com.spark.tian.blesdkproject;

import java.util.ArrayList;
import java.util.UUID;

public interface GeneralInterface {
    public boolean sendData(ArrayList<Integer> data);
    public boolean getDeviceIfoData(UUID service,UUID characteristic);
    public boolean getRssi();
    public void process_wait(Object obj_data_key);
    public void process_wait(Object obj_data_key, int waitTime);
    public void process_run(Object obj_data_key);
    public void sleep(int time);
    public ArrayList<Integer> getDataCommand(
            int dataRequestHeader, int... dataRequest);
}
