/*
 * Scans for Bluetooth LE devices while the screen is in front and lists each device found once, by
 * name and address. Scan callbacks are moved to the UI thread, where the device list and the
 * adapter's rows are appended together, so a row position also indexes the device list. A tap
 * stops the scan and finishes with RESULT_DEVICE and an intent carrying the address and name. The
 * back view finishes with no result set. onResume starts the scan and onPause stops it, both
 * through scanLeDevice, whose flag keeps a start or stop from being issued twice.
 */
package com_.bowerusa.spark.everlastSmartFit.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com_.bowerusa.spark.everlastSmartFit.R;

import java.util.ArrayList;

/**
 * Lists the BLE devices in range, each once. A tap returns RESULT_DEVICE with the device's address
 * and name to ConnectionActivity; back returns without a result.
 */
public class ScanDeviceActivity extends AppCompatActivity {
    /**
     * Result code the caller checks. ConnectionTest hands it to ConnectionActivity together with
     * the result intent.
     */
    public static final int RESULT_DEVICE = 2070;
    /**
     * ConnectionTest builds a result intent with these literal keys, so a change here must be made
     * there as well.
     */
    public static final String DEVICE_ADDRESS = "com.tian.appconnpage.DEVICE_SCANED_ADDRESS";
    public static final String DEVICE_NAME = "com.tian.appconnpage.MyBleDevice";
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Grows only together with listAdapter, one entry per row, so listView positions index this
     * list.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private ArrayAdapter<String> listAdapter;
    /**
     * Set from startLeScan's return value, so a scan that fails to start leaves it false and the
     * next onResume tries again.
     */
    private boolean scanning = false;

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Scan results arrive off the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // BluetoothDevice equality compares addresses, so repeated advertisements of
                    // one device add only one row. ConnectionTest expects a single row even after
                    // half a second more of scanning.
                    if (!devices.contains(device)) {
                        devices.add(device);
                        listAdapter.add(device.getName() + "\n" + device.getAddress());
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.listView_devices);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stopping first means no callback adds a row after the result is chosen.
                scanLeDevice(false);
                BluetoothDevice device = devices.get(position);
                Intent intent = new Intent();
                intent.putExtra(DEVICE_ADDRESS, device.getAddress());
                intent.putExtra(DEVICE_NAME, device.getName());
                setResult(RESULT_DEVICE, intent);
                finish();
            }
        });
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanLeDevice(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanLeDevice(false);
    }

    private void scanLeDevice(boolean enable) {
        if (enable && !scanning) {
            scanning = mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else if (!enable && scanning) {
            scanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }
}
