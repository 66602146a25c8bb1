/*
 * A screen that switches the workout target off and opens TargetSetActivity for one of three
 * target kinds: skips, calories or time. onCreate registers this instance in the app-wide
 * BLEAplication.targetactivity, wires the tap handlers and binds to BLE_Service. The toggle
 * handler clears the "target" preferences and writes an off flag. When a service is bound and a
 * device is connected, it also sends a target of type 0 on a background thread and posts
 * CLEAR_TARGET_RECORD as a local broadcast. onResume redraws the toggle from
 * BLEAplication.targetOn, and onDestroy unbinds and drops the static reference.
 */
package com_.bowerusa.spark.everlastSmartFit.view;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.spark.tian.blesdkproject.BleSdkService;

import com_.bowerusa.spark.everlastSmartFit.BLEAplication;
import com_.bowerusa.spark.everlastSmartFit.R;
import com_.bowerusa.spark.everlastSmartFit.service.BLE_Service;

public class TargetActivity extends AppCompatActivity {

    /**
     * SKIPS, KCAL and TIME go to TargetSetActivity as its TARGET extra, which it switches on. They
     * also serve as its preference keys for the stored value.
     */
    public static final String SKIPS = "SKIPS";
    public static final String KCAL = "KCAL";
    public static final String TIME = "TIME";
    /**
     * TARGET_OFF is the preference key written true when the target is switched off.
     * CLEAR_TARGET_RECORD is the local broadcast action sent at that same moment.
     */
    public static String TARGET_OFF = "tim.spark.com.jump.view.TargetActivity.TARGET_OFF";
    public final static String CLEAR_TARGET_RECORD = "tim.spark.com.jump.view.TargetActivity.CLEAR_TARGET_RECORD";
    private TextView tv_back, tv_cancel, tv_background, tv_off, tv_on, tv_time, tv_calories, tv_skips;
    /**
     * Gates startTargetSetActivity: while false, taps on the three kind views open nothing, on top
     * of those views having their clickable flag cleared.
     */
    public boolean click = true;

    private BLE_Service bleService = null;// BLE 服务

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder is cast to BleSdkService.LocalBinder and its service to BLE_Service. If
            // initialize reports failure, the screen closes.
            bleService = (BLE_Service) ((BleSdkService.LocalBinder) (service)).getService();
            if (!bleService.initialize()) {
                Log.e("TAG", "Unable to initialize Bluetooth");
                finish();
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared so the toggle handler's null check skips sending once the service is gone.
            bleService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target);
        // Kept in the app-wide static so TargetSetActivity can finish this screen after a target
        // is saved.
        BLEAplication.targetactivity = this;
        setViews();
        setOnClickListener();
        Intent gattServiceIntent = new Intent(this, BLE_Service.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    private void setViews() {
        tv_back = (TextView) findViewById(R.id.textView_back);
        tv_on = (TextView) findViewById(R.id.textView_on);
        tv_off = (TextView) findViewById(R.id.textView_off);
        tv_skips = (TextView) findViewById(R.id.textView_skips);
        tv_calories = (TextView) findViewById(R.id.textView_calories);
        tv_time = (TextView) findViewById(R.id.textView_time);
        tv_cancel = (TextView) findViewById(R.id.textView_cancel);
        tv_background = (TextView) findViewById(R.id.textView_background);

    }

    private void setOnClickListener() {
        tv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the target off: the on view is swapped for the off view, the overlay
                // background shows and the three kind views stop taking taps.
                tv_on.setVisibility(View.GONE);
                tv_off.setVisibility(View.VISIBLE);
                tv_background.setVisibility(View.VISIBLE);
                tv_skips.setClickable(false);
                tv_calories.setClickable(false);
                tv_time.setClickable(false);
                click = false;
                BLEAplication.targetOn = false;

                //清空本地目标记录，即目标关闭
                SharedPreferences sharedPreferences = getSharedPreferences("target", TargetActivity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Clearing first drops any stored kind and value, so afterwards the file holds
                // only the off flag and a type of 0; commit writes synchronously before the send
                // below.
                editor.clear();
                editor.putBoolean(TARGET_OFF, true);
                editor.putInt(TargetSetActivity.TYPE, 0);
                editor.commit();
                // Only when a service is bound and the app flag says a device is connected;
                // otherwise the change stays local and no broadcast is sent.
                if (bleService != null && BLEAplication.bleConnection) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Runs off the UI thread and sends type 0 with value 1.
                            bleService.sendTarget(0, 1, false);
                        }
                    }).start();
                    Intent intent = new Intent(CLEAR_TARGET_RECORD);
                    LocalBroadcastManager.getInstance(TargetActivity.this).sendBroadcast(intent);
                }

            }
        });
        tv_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-enables choosing a kind but leaves BLEAplication.targetOn as it was, so a
                // later onResume shows the off state again until TargetSetActivity sets the flag
                // true.
                tv_on.setVisibility(View.VISIBLE);
                tv_off.setVisibility(View.GONE);
                tv_background.setVisibility(View.GONE);
                tv_skips.setClickable(true);
                tv_calories.setClickable(true);
                tv_time.setClickable(true);
                click = true;
            }
        });
        tv_skips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startTargetSetActivity(SKIPS);
            }
        });
        tv_calories.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startTargetSetActivity(KCAL);
            }
        });
        tv_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startTargetSetActivity(TIME);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns, for example after TargetSetActivity saved a target
        // and set targetOn to true, so the toggle matches the app-wide flag rather than the last
        // tap.
        if (BLEAplication.targetOn) {
            tv_on.setVisibility(View.VISIBLE);
            tv_off.setVisibility(View.GONE);
            tv_background.setVisibility(View.GONE);
            tv_skips.setClickable(true);
            tv_calories.setClickable(true);
            tv_time.setClickable(true);
        } else {
            tv_on.setVisibility(View.GONE);
            tv_off.setVisibility(View.VISIBLE);
            tv_background.setVisibility(View.VISIBLE);
            tv_skips.setClickable(false);
            tv_calories.setClickable(false);
            tv_time.setClickable(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate.
        unbindService(mServiceConnection);
        // Clears the static only if it still points here, so a newer instance's registration
        // survives this one's teardown.
        if (BLEAplication.targetactivity == this) {
            BLEAplication.targetactivity = null;
        }
    }

    /**
     * 进入目标设置界面
     *
     * @param target 类别
     */
    public void startTargetSetActivity(String target) {
        // The string passes unchanged as the TARGET extra, and TargetSetActivity picks its input
        // on it, so it should be one of SKIPS, KCAL or TIME.
        if (click) {
            Intent intent = new Intent(this, TargetSetActivity.class);
            intent.putExtra(TargetSetActivity.TARGET, target);
            startActivity(intent);
        }
    }
}
