/*
 * Shows and controls the link to one remembered Bluetooth LE device: it binds to BLE_Service,
 * listens for that service's local broadcasts and redraws the pairing panel as connected,
 * remembered but connecting, or no device. The chosen device is kept in the "device" shared
 * preferences and in static, app-wide BLEAplication fields (mAddress, mName, bleConnection,
 * devicePaired). The forget flag, loaded from preferences in onCreate, decides whether a
 * disconnect clears the panel or keeps showing the remembered device. A device is picked through
 * ScanDeviceActivity and onActivityResult, which starts and rebinds the service. Forgetting clears
 * the preferences, stops the service and unbinds it, while the on button drops the link and starts
 * a reconnect worker.
 */
package com_.bowerusa.spark.everlastSmartFit.view;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.spark.tian.blesdkproject.BleSdkService;

import com_.bowerusa.spark.everlastSmartFit.BLEAplication;
import com_.bowerusa.spark.everlastSmartFit.ConstantsHelper;
import com_.bowerusa.spark.everlastSmartFit.R;
import com_.bowerusa.spark.everlastSmartFit.scan.ScanDeviceActivity;
import com_.bowerusa.spark.everlastSmartFit.service.BLE_Service;

public class ConnectionActivity extends AppCompatActivity {
    private static final String TAG = ConnectionActivity.class.getSimpleName();
    /**
     * Looked up once in setViews; every handler below writes these views, so setViews must run
     * before any listener or broadcast can reach them, which onCreate ensures by calling it before
     * registering the receiver.
     */
    private TextView tv_off, tv_on, tv_back, tv_background_2, tv_forget, tv_clear, tv_cone, tv_paired, tv_name,tv_Scanning;
    /**
     * Holds the last device address with colons stripped, rewritten whenever the panel shows a
     * name; the locals named address in onCreate and in the on-button listener shadow it.
     */
    public String address = "";
    private LinearLayout linearLayout_top2;
    private ImageView imageView11,imageView12;
    /**
     * mConnected follows the broadcasts for this screen only and gates the reconnect in onResume;
     * forget is true when no device is remembered, which makes a disconnect clear the panel
     * instead of showing Connecting; mClickLsv becomes true once a device is picked from the scan
     * screen; isBound records whether mServiceConnection is bound, so it is never unbound twice.
     */
    private boolean mConnected = false, isBound = false, mClickLsv = false, forget = true;
    /**
     * At most one reconnect worker runs at a time; the on-button listener checks isAlive before
     * starting another.
     */
    Thread reConnThread;
    /**
     * Set only in onServiceConnected and cleared in onServiceDisconnected, so it can be null until
     * the bind completes.
     */
    public BLE_Service bleService;
    private BluetoothAdapter mBluetoothAdapter;
    private final static int REQUEST_ENABLE_BT = 1;
    /**
     * Receives the local broadcasts registered in onCreate with the filter from getIntentFilter;
     * LocalBroadcastManager delivers them on the main thread, so the views can be changed directly
     * here.
     */
    BroadcastReceiver mBroadCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Services discovered is the point at which the link counts as usable, so only this
            // action marks the device connected and clears forget, even if the screen started with
            // no saved address.
            if (action.equals(BLE_Service.ACTION_GATT_SERVICES_DISCOVERED)) {
                mConnected = true;
                forget = false;
                BLEAplication.bleConnection = true;
                linearLayout_top2.setBackgroundColor(getResources().getColor(R.color.no_color));
                tv_on.setVisibility(View.VISIBLE);
                tv_off.setVisibility(View.GONE);
                tv_forget.setVisibility(View.VISIBLE);
                tv_clear.setVisibility(View.VISIBLE);
                setScanningView(false);
                if(BLEAplication.mAddress != null){
                    // Stripping the colons from a six-byte address written as 17 characters leaves
                    // 12, and substring(12 - 4) keeps the last four, so the label reads the device
                    // name followed by those four hex digits; an address shorter than four
                    // characters once stripped would throw here.
                    address = BLEAplication.mAddress.replace(":", "");
                    int lenth = address.length();
                    tv_name.setText(BLEAplication.mName + " " + address.substring(lenth - 4));
                }else{
                    tv_name.setText("EVERLAST JUMP");
                }
                tv_cone.setText("Connected");
                tv_paired.setText("Paired");
            } else if (action.equals(BLE_Service.ACTION_GATT_DISCONNECTED)) {
                mConnected = false;
                BLEAplication.bleConnection = false;
                if (forget) {
                    tv_name.setText("");
                    tv_cone.setText("");
                    tv_paired.setText("");
                    tv_on.setVisibility(View.GONE);
                    tv_off.setVisibility(View.VISIBLE);
                    linearLayout_top2.setBackgroundColor(getResources().getColor(R.color.background_white));
                    setScanningView(true);
                    tv_forget.setVisibility(View.INVISIBLE);
                    tv_clear.setVisibility(View.INVISIBLE);

                } else {
                    if(BLEAplication.mAddress != null){
                        address = BLEAplication.mAddress.replace(":", "");
                        int lenth = address.length();
                        tv_name.setText(BLEAplication.mName + " " + address.substring(lenth - 4));
                    }else{
                        tv_name.setText("EVERLAST JUMP");
                    }
                    tv_cone.setText("Connecting");
                    tv_paired.setText("Paired");
                    linearLayout_top2.setBackgroundColor(getResources().getColor(R.color.no_color));
                    setScanningView(false);
                    tv_forget.setVisibility(View.VISIBLE);
                    tv_clear.setVisibility(View.INVISIBLE);
                }
            }
        }
    };
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder is the SDK's LocalBinder and its service is cast to BLE_Service, so the
            // bound service must be that class or the cast fails; if initialize returns false the
            // screen closes.
            bleService = (BLE_Service) ((BleSdkService.LocalBinder) service).getService();
            if (!bleService.initialize()) {
                Log.e("TAG", "Unable to initialize Bluetooth");
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bleService = null;
        }
    };
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);
        // The saved address only sets the starting value of forget here; the address used for
        // connecting is read from BLEAplication.mAddress.
        SharedPreferences preferences = getSharedPreferences("device", Context.MODE_PRIVATE);
        String address = preferences.getString("address", null);
        if (address == null) {
            forget = true;
        } else {
            forget = false;
        }
        setViews();
        setOnClickListener();
        Intent gattServiceIntent = new Intent(this, BLE_Service.class);
        // isBound records whether the bind was accepted, which onDestroy and the forget dialog
        // check before unbinding.
        isBound = bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        // Registered after setViews so no broadcast reaches the receiver before its views exist;
        // it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadCast, getIntentFilter());
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The enable request is only started here; the rest of onResume runs without waiting for
        // the user's answer.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

        }
        if(BLEAplication.mAddress != null && BLEAplication.mName != null){
        }
        // bleService is set only in onServiceConnected, which arrives after the bind made in
        // onCreate, so on the first resume it can still be null and this connect is skipped; later
        // resumes reconnect a known device that is not connected.
        if (bleService != null) {
            if(BLEAplication.mName != null && BLEAplication.mAddress != null){
                if(!mConnected){
                    bleService.connect(BLEAplication.mAddress);
                }
            }
        }
        // The blocks below run in order and later ones overwrite earlier ones: when bleConnection
        // is true the next block shows the on button anyway, and when it is false this condition
        // fails, so in effect on and off follow bleConnection.
        if (mClickLsv && BLEAplication.bleConnection && !forget) {
            tv_off.setVisibility(View.GONE);
            tv_on.setVisibility(View.VISIBLE);
        } else {
            tv_off.setVisibility(View.VISIBLE);
            tv_on.setVisibility(View.GONE);
        }
        // Connected shows the full panel with both forget and clear; otherwise the panel shows
        // Connecting, which the final block may still replace.
        if (BLEAplication.bleConnection) {
            tv_on.setVisibility(View.VISIBLE);
            tv_off.setVisibility(View.GONE);
            tv_forget.setVisibility(View.VISIBLE);
            tv_clear.setVisibility(View.VISIBLE);
            if(BLEAplication.mAddress != null){
                address = BLEAplication.mAddress.replace(":", "");
                int lenth = address.length();
                tv_name.setText(BLEAplication.mName + " " + address.substring(lenth - 4));
            }else{
                tv_name.setText("EVERLAST JUMP");
            }
            tv_cone.setText("Connected");
            tv_paired.setText("Paired");
        } else {
            if(BLEAplication.mAddress != null){
                address = BLEAplication.mAddress.replace(":", "");
                int lenth = address.length();
                tv_name.setText(BLEAplication.mName + " " + address.substring(lenth - 4));
            }else{
                tv_name.setText("EVERLAST JUMP");
            }
            tv_cone.setText("Connecting");
            tv_paired.setText("Paired");
            tv_forget.setVisibility(View.VISIBLE);
            tv_clear.setVisibility(View.INVISIBLE);

        }
        // This last block settles the disconnected case by forget: with no remembered device it
        // clears every label and shows the scan prompt, otherwise it keeps the Connecting state
        // with only the forget button.
        if (!BLEAplication.bleConnection && forget) {
            linearLayout_top2.setBackgroundColor(getResources().getColor(R.color.background_white));
            setScanningView(true);
            tv_forget.setVisibility(View.INVISIBLE);
            tv_clear.setVisibility(View.INVISIBLE);
            tv_cone.setText("");
            tv_paired.setText("");
            tv_name.setText("");
        } else if (!BLEAplication.bleConnection && !forget) {
            linearLayout_top2.setBackgroundColor(getResources().getColor(R.color.no_color));
            setScanningView(false);
            tv_forget.setVisibility(View.VISIBLE);
            tv_clear.setVisibility(View.INVISIBLE);
            if(BLEAplication.mAddress != null){
                address = BLEAplication.mAddress.replace(":", "");
                int lenth = address.length();
                tv_name.setText(BLEAplication.mName + " " + address.substring(lenth - 4));
            }else{
                tv_name.setText("EVERLAST JUMP");
            }
            tv_cone.setText("Connecting");
            tv_paired.setText("Paired");
        }
        if(BLEAplication.mAddress != null){
            Log.e("mAddress",BLEAplication.mAddress);
            Log.e("mAddress=====",BLEAplication.mAddress.replace(":", ""));
            // Same stripping as the name label, so substring(8) on the 12 remaining characters
            // logs the same last four.
            Log.e("mAddress=====",BLEAplication.mAddress.replace(":", "").substring(8));
        }
    }

    /**
     * isForget true shows the white background and hides the scanning label and both images; false
     * does the reverse. The background uses GONE so it gives up its layout space, while the others
     * use INVISIBLE and keep theirs.
     */
    public void setScanningView(boolean isForget) {
        if (isForget) {
            tv_background_2.setVisibility(View.VISIBLE);
            tv_Scanning.setVisibility(View.INVISIBLE);
            imageView11.setVisibility(View.INVISIBLE);
            imageView12.setVisibility(View.INVISIBLE);
        } else {
            tv_background_2.setVisibility(View.GONE);
            tv_Scanning.setVisibility(View.VISIBLE);
            imageView11.setVisibility(View.VISIBLE);
            imageView12.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The forget dialog may already have unbound, and unbinding a connection that is not bound
        // throws IllegalArgumentException, hence the isBound check.
        if (isBound) {
            unbindService(mServiceConnection);
            isBound = false;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadCast);
    }

    private void setViews() {
        tv_off = (TextView) findViewById(R.id.textView_off);
        tv_on = (TextView) findViewById(R.id.textView_on);
        tv_back = (TextView) findViewById(R.id.textView_back);
        tv_background_2 = (TextView) findViewById(R.id.tv_bac_white_2);
        tv_forget = (TextView) findViewById(R.id.textView_forget);
        tv_clear = (TextView) findViewById(R.id.textView_clear);
        tv_cone = (TextView) findViewById(R.id.tv_cone);
        tv_paired = (TextView) findViewById(R.id.tv_paired);
        tv_name = (TextView) findViewById(R.id.textView_name);
        linearLayout_top2 = (LinearLayout) findViewById(R.id.linearLayout_top2);
        tv_Scanning = (TextView)findViewById(R.id.textView_Scanning);
        imageView11 = (ImageView)findViewById(R.id.imageView11);
        imageView12 = (ImageView)findViewById(R.id.imageView12);
    }

    private void setOnClickListener() {
        tv_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons swap at once, but the scan screen opens only when no device is
                // remembered; with a remembered device the tap only changes the buttons. mClickLsv
                // is reset so it becomes true again only after a device is chosen.
                tv_off.setVisibility(View.GONE);
                tv_on.setVisibility(View.VISIBLE);
                if(forget){
                    mClickLsv = false;
                    Intent intent = new Intent(ConnectionActivity.this, ScanDeviceActivity.class);
                    // 9029 is the request code that onActivityResult matches to recognise the scan
                    // result.
                    startActivityForResult(intent, 9029);
                }

            }
        });
        tv_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops any current link, marks the app as disconnected and reloads mAddress from
                // the saved preferences before reconnecting.
                tv_off.setVisibility(View.VISIBLE);
                tv_on.setVisibility(View.GONE);
                if (bleService != null) {
                    if (BLEAplication.bleConnection)
                        bleService.disconnect();
                }
                BLEAplication.bleConnection = false;
                SharedPreferences preferences = getSharedPreferences("device", Context.MODE_PRIVATE);
                final String address = preferences.getString("address", null);
                BLEAplication.mAddress = address;
                // The worker loop tests the final local address read here, but each attempt
                // connects to whatever BLEAplication.mAddress holds at that moment.
                if (bleService != null && (reConnThread == null || !reConnThread.isAlive())) {
                    // Reconnect loop on a worker thread, one at a time. It waits 2000 ms, then
                    // tries again every 500 ms, and stops once the services-discovered broadcast
                    // sets bleConnection to true or the screen is destroyed. With no saved address
                    // there is nothing to connect to, so it stops at once.
                    reConnThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            bleService.sleep(2000);
                            while (!BLEAplication.bleConnection && address != null && !isDestroyed()) {
                                Log.e(TAG, "循环连接：" + BLEAplication.mAddress);
                                bleService.sleep(500);
                                if (bleService != null) {
                                    bleService.connect(BLEAplication.mAddress);
                                }
                            }
                        }
                    });
                    reConnThread.start();
                }
            }
        });
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //取消连接
                // 再询问、清除偏好值、重新扫描界面、
                new AlertDialog.Builder(ConnectionActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage(getResources().getString(R.string.connection_forget_device))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming resets the panel to the no-device state, then clears
                                // the app-wide device fields, drops the link and wipes every key
                                // in the device preferences, so the next onCreate starts with
                                // forget true.
                                tv_on.setVisibility(View.VISIBLE);
                                tv_off.setVisibility(View.GONE);
                                tv_forget.setVisibility(View.INVISIBLE);
                                tv_clear.setVisibility(View.INVISIBLE);
                                tv_cone.setText("");
                                tv_paired.setText("");
                                tv_name.setText("");
                                setScanningView(true);
                                linearLayout_top2.setBackgroundColor(getResources().getColor(R.color.background_white));
                                forget = true;
                                BLEAplication.mAddress = null;
                                BLEAplication.mName = null;
                                BLEAplication.devicePaired = false;
                                bleService.disconnect();
                                BLEAplication.bleConnection = false;
                                SharedPreferences preferences = getSharedPreferences("device", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.clear();
                                editor.commit();//提交修改
                                // The stop path ignores the address, so passing the now-null
                                // mAddress is fine. Unbinding next matters, because a started
                                // service that still has a bound client keeps running after
                                // stopService.
                                controlService(BLEAplication.mAddress, BLE_Service.class, false);
                                if (isBound) {
                                    unbindService(mServiceConnection);
                                    isBound = false;
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), null).show();

            }
        });
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //信息同步数据清除，询问提示
                new AlertDialog.Builder(ConnectionActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage(getResources().getString(R.string.connection_clear))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only asks the service to clear its data; nothing on this screen
                                // changes, and with no bound service the confirmation does
                                // nothing.
                                if (bleService != null) {
                                    bleService.clear();
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), null).show();

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_DEVICE scan result counts as a picked device. data is read without a null
        // check, so that result must carry an intent.
        if (requestCode == 9029 && resultCode == ScanDeviceActivity.RESULT_DEVICE) {
            forget = false;
            mClickLsv = true;
            // The picked address goes to the service as a start extra first, then is saved with
            // the name so the next onCreate sees a remembered device.
            String deviceAddress = data.getStringExtra(ScanDeviceActivity.DEVICE_ADDRESS);
            controlService(deviceAddress, BLE_Service.class, true);
            // After a forget the old binding is gone, so the new service is bound again.
            if (!isBound) {
                isBound = bindService(new Intent(this, BLE_Service.class), mServiceConnection, BIND_AUTO_CREATE);
            }
            SharedPreferences preferences = getSharedPreferences("device", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            String name = data.getStringExtra(ScanDeviceActivity.DEVICE_NAME);
            editor.putString("address", deviceAddress);
            editor.putString("name", name);
            BLEAplication.mAddress = deviceAddress;
            BLEAplication.mName = name;
            // commit writes synchronously on the main thread, so the preferences are on disk
            // before devicePaired is set.
            editor.commit();//提交修改
            BLEAplication.devicePaired = true;
        }
    }

    /**
     * @return service已经回报的广播
     */
    private IntentFilter getIntentFilter() {
        // Only these two actions reach mBroadCast; any other broadcast from the service is ignored
        // by this screen.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(BLE_Service.ACTION_GATT_SERVICES_DISCOVERED);
        mFilter.addAction(BLE_Service.ACTION_GATT_DISCONNECTED);
        return mFilter;
    }

    /**
     * 开启或关闭蓝牙的服务
     *
     * @param device_address 地址
     * @param cls            服务的类
     * @param isStartService 开启/关闭
     */
    private void controlService(String device_address, Class<?> cls, boolean isStartService) {
        // The stop path ignores device_address, and the start path does nothing when it is null,
        // so the service is never started here without an address. The start intent also carries
        // the stored profile weight, or 65 when none is saved.
        Intent gattServiceIntent = new Intent(this, cls);
        if (!isStartService) {
            boolean success = stopService(gattServiceIntent);
            Log.e(TAG, "停止服务：" + success);
        } else {
            if (device_address != null) {
                gattServiceIntent
                        .putExtra(BLE_Service.DEVICE_ADDRESS, device_address);
                gattServiceIntent.putExtra(BLE_Service.WEIGHT, getSharedPreferences(ConstantsHelper.SPF_AppName, Context.MODE_PRIVATE)
                        .getInt(ProfileActivity.WEIGHT_SPF, 65));
                startService(gattServiceIntent);
            }
        }
    }
}
