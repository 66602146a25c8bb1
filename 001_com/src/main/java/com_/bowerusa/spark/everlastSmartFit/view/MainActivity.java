/*
 * Hosts the app's main tab screen, optionally gated behind a four-digit passcode read from the
 * "device" preferences. With no passcode, or once all four boxes match, it checks for BLE support,
 * builds three tabs and wires the radio buttons that switch them. In either case it registers a
 * local receiver whose GATT events set BLEAplication.bleConnection. It also starts BLE_Service for
 * a saved device address, passing the user's weight, and stops it in onDestroy. The tabhost and
 * radio fields stay null until setViews runs, and onResume depends on that.
 */
package com_.bowerusa.spark.everlastSmartFit.view;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com_.bowerusa.spark.everlastSmartFit.BLEAplication;
import com_.bowerusa.spark.everlastSmartFit.ConstantsHelper;
import com_.bowerusa.spark.everlastSmartFit.R;
import com_.bowerusa.spark.everlastSmartFit.service.BLE_Service;

public class MainActivity extends TabActivity {

    private RadioGroup radiogroup;
    private RadioButton tab_jump, tab_history,tab_settings;
    private RadioButton tab_home;
    private TabHost tabhost;

    /**
     * Static, so other classes can see whether the passcode lock is on; onCreate reloads it from
     * preferences on every create.
     */
    public static boolean password;
    private EditText et_password_1;
    private EditText et_password_2;
    private EditText et_password_3;
    private EditText et_password_4;
    /**
     * Stored passcode digits, defaulting to -1 when absent; a typed digit 0–9 can never equal -1,
     * so a missing stored digit means no entry is accepted.
     */
    int password1;
    int password2;
    int password3;
    int password4;
    /**
     * Filled in controlService from the app-wide preferences, defaulting to 65 when no weight is
     * saved.
     */
    int weight;
    SharedPreferences preferences;
    private TextView tv_password;

    /**
     * Request code sent with the system prompt to enable Bluetooth in initBLE.
     */
    private final int REQUEST_CODE = 11;
    public int TARGET_TYPE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取本地存储信息
        preferences = getSharedPreferences("device", Activity.MODE_PRIVATE);
        // This flag alone decides whether the passcode layout or the tab layout is shown first.
        password = preferences.getBoolean(PasswordEnterActivity.PASSWORD_ON, false);
        //判断是否设置了密码
        if (password) {
            // BLE checks and tab setup are deferred until box 4 confirms a matching passcode in
            // the text watcher.
            setContentView(R.layout.activity_password);
            toggleInput(this);
            setPasswordViews();
        } else {
            setContentView(R.layout.activity_main);
            initBLE();
            setViews();
            setOnClickListener();
            // finish() does not return, so execution continues to the adapter lookup even when BLE
            // is missing.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(this, "BLE is not supported", Toast.LENGTH_SHORT).show();
                finish();
            }
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            // Assigns the field; initBLE looks up its own local adapter and never touches this
            // one.
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, "BLE is not supported", Toast.LENGTH_SHORT).show();
                finish();
                // Returning here skips registering the receiver and starting the service below.
                return;
            }
        }
        //注册蓝牙广播
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadCast, getIntentFilter());
        //保存蓝牙地址和名称
        String address = preferences.getString("address", null);
        String name = preferences.getString("name", null);
        // Copied into BLEAplication statics so onDestroy can later pass the same address when
        // stopping the service.
        BLEAplication.mAddress = address;
        BLEAplication.mName = name;
        //有保存的蓝牙地址时启动服务去连接
        if (address != null) {
            // The service is started only when an address was saved earlier; with none, nothing
            // connects from here.
            controlService(address, BLE_Service.class, true);
            Log.i("BLEADDRESS::", "" + address);
        }
        // Asked on every create with request code 1; location access is what Android ties BLE
        // scanning to.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
    }

    /**
     * Binds the four single-digit boxes and loads the stored digits they are compared against.
     */
    private void setPasswordViews() {
        //获取密码输入框
        et_password_1 = (EditText) findViewById(R.id.editText_password_1);
        et_password_2 = (EditText) findViewById(R.id.editText_password_2);
        et_password_3 = (EditText) findViewById(R.id.editText_password_3);
        et_password_4 = (EditText) findViewById(R.id.editText_password_4);

        //读取已存储的密码
        password1 = preferences.getInt(PasswordEnterActivity.PASSWORD_1, -1);
        password2 = preferences.getInt(PasswordEnterActivity.PASSWORD_2, -1);
        password3 = preferences.getInt(PasswordEnterActivity.PASSWORD_3, -1);
        password4 = preferences.getInt(PasswordEnterActivity.PASSWORD_4, -1);

        //密码输入框添加监听事件
        addTextChangedListener(et_password_1);
        addTextChangedListener(et_password_2);
        addTextChangedListener(et_password_3);
        addTextChangedListener(et_password_4);
    }

    /**
     * Formats minutes as zero-padded HH:MM: 125 gives h "2" and m "5", returning "02:05"; 600
     * gives "10:00"; hours past 99 keep all their digits.
     */
    public String getTimeStr(int min) {
        String h = "" + min / 60;
        String m = "" + min % 60;
        return (h.length() == 1 ? "0" + h : h) + ":" + (m.length() == 1 ? "0" + m : m);
    }

    /**
     * Only afterTextChanged acts: boxes 1–3 move focus forward once they hold a character, boxes 2
     * and 3 move back when emptied, and box 4 triggers verification.
     */
    private void addTextChangedListener(final EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                int etStr1, etStr2, etStr3, etStr4;
                switch (et.getId()) {
                    //判断是哪一个输入框
                    case R.id.editText_password_1:
                        //输入一个数字之后就转到下一个输入框
                        if (et_password_1.getText().toString().length() == 1) {
                            //如果输入了一个数字，就清空上一次的警告语句
                            ((TextView) findViewById(R.id.textView_password_wrong)).setText("");
                            et_password_2.requestFocus();
                        }
                        break;
                    case R.id.editText_password_2:
                        //输入一个数字之后就转到下一个输入框
                        if (et_password_2.getText().toString().length() == 1) {
                            et_password_3.requestFocus();
                        }
                        //如果输入框内的数字被删除,则回到上一个输入框
                        if (et_password_2.getText().toString().length() == 0) {
                            et_password_1.requestFocus();
                        }
                        break;
                    case R.id.editText_password_3:
                        //输入一个数字之后就转到下一个输入框
                        if (et_password_3.getText().toString().length() == 1) {
                            et_password_4.requestFocus();
                        }
                        //如果输入框内的数字被删除,则回到上一个输入框
                        if (et_password_3.getText().toString().length() == 0) {
                            et_password_2.requestFocus();
                        }
                        break;
                    case R.id.editText_password_4:
                        //最后一个输入框输入数字后校验密码
                        // An empty earlier box cannot be parsed, so all four must hold a digit.
                        if (et_password_1.length() == 1 && et_password_2.length() == 1
                                && et_password_3.length() == 1 && et_password_4.length() == 1) {
                            //获取四个输入框中的数字
                            etStr1 = getIntByView(et_password_1);
                            etStr2 = getIntByView(et_password_2);
                            etStr3 = getIntByView(et_password_3);
                            etStr4 = getIntByView(et_password_4);
                            // All four digits must match in order; a single mismatch rejects the
                            // whole entry.
                            if (etStr1 == password1 && etStr2 == password2 && etStr3 == password3 && etStr4 == password4) {
                                //如果输入正确，就跳转到下一个界面
                                setContentView(R.layout.activity_main);
                                initBLE();
                                setViews();
                                setOnClickListener();
                                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                                    Toast.makeText(MainActivity.this, "BLE is not supported", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                                final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                                mBluetoothAdapter = bluetoothManager.getAdapter();
                                if (mBluetoothAdapter == null) {
                                    Toast.makeText(MainActivity.this, "BLE is not supported", Toast.LENGTH_SHORT).show();
                                    finish();
                                    return;
                                }
                                // Toggles the soft keyboard again, since onCreate toggled it when
                                // the passcode screen opened.
                                MainActivity.this.toggleInput(MainActivity.this);
                                // Right after setViews the current tab is 0, so this checks the
                                // Jump radio button, matching onResume's sync.
                                int currentId = MainActivity.this.tabhost.getCurrentTab();
                                MainActivity.this.tabhost.setCurrentTab(currentId);
                                Log.d("currentId", currentId + "");
                                if (currentId == 0) {
                                    tab_jump.setChecked(true);
                                } else if (currentId == 1) {
                                    tab_history.setChecked(true);
                                }
                            } else {
                                //如果输入不正确，则弹出提示信息
                                ((TextView) findViewById(R.id.textView_password_wrong)).setText(R.string.wrong_passcode);
                                //清空所有密码框，并光标悬停在输入框1中
                                et_password_1.setText("");
                                et_password_2.setText("");
                                et_password_3.setText("");
                                et_password_4.setText("");
                                et_password_1.requestFocus();
                            }
                        }
                        break;
                }
            }
        });
    }

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Checks for BLE support and, if the adapter exists but is off, asks the system to turn it on.
     */
    private void initBLE() {
        //判断系统是否支持BLE蓝牙
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
        //获取蓝牙适配器
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // This local variable shadows the field, so the field keeps whatever onCreate or the
        // watcher assigned.
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;

        }
        //提示用户蓝牙没有开启
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_CODE);
        }
    }

    /**
     * Tab indices follow insertion order, 0 Jump, 1 History, 2 Settings, and CheckListener and
     * onResume depend on these numbers.
     */
    private void setViews() {
        //初始化控件
        radiogroup = (RadioGroup) findViewById(R.id.main_radiogroup);
        tab_jump = (RadioButton) findViewById(R.id.tab_jump);
        tab_history = (RadioButton) findViewById(R.id.tab_history);
        tab_settings=(RadioButton)findViewById(R.id.tab_setting);

        //初始化tabhost
        tabhost = getTabHost();
        //添加tab选卡
        tabhost.addTab(tabhost.newTabSpec("tag1").setIndicator("0").setContent(new Intent(this, JumpActivity.class)));
        tabhost.addTab(tabhost.newTabSpec("tag2").setIndicator("1").setContent(new Intent(this, HistoryActivity.class)));
        tabhost.addTab(tabhost.newTabSpec("tag3").setIndicator("2").setContent(new Intent(this, SettingsActivity.class)));

        // Starts on Jump, which is why the passcode path finds tab 0 right after calling this.
        tabhost.setCurrentTab(0);
    }


    /**
     * The settings button opens SettingsActivity as a separate screen instead of switching to tab
     * 2.
     */
    private void setOnClickListener() {
        //设置tab选卡切换监听
        radiogroup.setOnCheckedChangeListener(new CheckListener());
        tab_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Maps checked radio ids to tab indices 0 and 1; any other id, including settings, leaves the
     * tab unchanged.
     */
    public class CheckListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.tab_jump:
                    tabhost.setCurrentTab(0);
                    break;
                case R.id.tab_history:
                    tabhost.setCurrentTab(1);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // tabhost is null while the passcode screen is up, because setViews has not run yet.
        if (tabhost != null) {
            int currentId = tabhost.getCurrentTab();
            tabhost.setCurrentTab(currentId);
            Log.d("currentId", currentId + "");
            if (currentId == 0) {
                // Checking the button fires CheckListener, which selects the same tab again with
                // no visible change.
                tab_jump.setChecked(true);
            } else if (currentId == 1) {
                tab_history.setChecked(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; an unregistered receiver would keep receiving
        // after the activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadCast);
        // Stopping uses only the service class, so a null saved address still stops it.
        controlService(BLEAplication.mAddress, BLE_Service.class, false);
        BLEAplication.bleConnection = false;
    }

    /**
     * Limits the receiver to the two GATT events it handles.
     */
    private IntentFilter getIntentFilter() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(BLE_Service.ACTION_GATT_SERVICES_DISCOVERED);
        mFilter.addAction(BLE_Service.ACTION_GATT_DISCONNECTED);

        return mFilter;
    }

    /**
     * 启动或关闭服务
     */
    private void controlService(String device_address, Class<?> cls,
                                boolean isStartService) {

        // One intent serves both start and stop; only a start needs the address and weight extras.
        Intent gattServiceIntent = new Intent(this, cls);
        if (!isStartService) {
            stopService(gattServiceIntent);
        } else if (device_address != null) {
            gattServiceIntent.putExtra(BLE_Service.DEVICE_ADDRESS, device_address);
            // Weight is read from the app-wide preference file rather than the "device" one used
            // for the passcode and address.
            weight = getSharedPreferences(ConstantsHelper.SPF_AppName, Activity.MODE_PRIVATE).getInt(ProfileActivity.WEIGHT_SPF, 65);
            gattServiceIntent.putExtra(BLE_Service.WEIGHT, weight);
            Log.d("TAG_____________", "" + TARGET_TYPE);
            startService(gattServiceIntent);
        }
    }

    /**
     * Keeps BLEAplication.bleConnection in step with the service: true once GATT services are
     * discovered, false on disconnect, which also clears BLE_Service.isWhile.
     */
    BroadcastReceiver mBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is never null here because the filter admits only the two named actions.
            if (action.equals(BLE_Service.ACTION_GATT_SERVICES_DISCOVERED)) {
                BLEAplication.bleConnection = true;
            } else if (action.equals(BLE_Service.ACTION_GATT_DISCONNECTED)) {
                BLE_Service.isWhile = false;
                BLEAplication.bleConnection = false;
            }
        }
    };

    private int getIntByView(TextView view) {
        // The text must be a single digit here, since the box-4 check only calls this when every
        // box holds one character.
        return Integer.parseInt(view.getText().toString());
    }

    //提供一个自动弹出输入框的方法
    private void toggleInput(Context context) {
        // Toggles the keyboard with flag 0 and HIDE_NOT_ALWAYS, so the same call shows it when
        // hidden and hides it when shown.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //提供一个自动隐藏输入框的方法
    private void hideInput(Context context, View view) {
        // Hides the keyboard through the window token of the given view, so that view must already
        // be attached to a window.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
