/*
 * Lets the user set one target value, picking the input from the TARGET extra: a number field for
 * skips or calories, or hour and minute wheels for time. Tapping enter stores the value in
 * BLEAplication statics and in the "target" preferences, replacing any earlier target, and sets
 * targetOn. When a service is bound and a device is connected, it sends the type and value over
 * BLE on a background thread. It then finishes the registered TargetActivity, shows the value in a
 * toast, broadcasts TARGET_VALUE_SET with type and value, and closes itself.
 */
package com_.bowerusa.spark.everlastSmartFit.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.spark.tian.blesdkproject.BleSdkService;

import com_.bowerusa.spark.everlastSmartFit.BLEAplication;
import com_.bowerusa.spark.everlastSmartFit.R;
import com_.bowerusa.spark.everlastSmartFit.service.BLE_Service;

import kankan.wheel.widget.time.NumericWheelAdapter;
import kankan.wheel.widget.time.OnWheelChangedListener;
import kankan.wheel.widget.time.WheelView;

public class TargetSetActivity extends Activity {
    /**
     * TYPE keys the kind code in both the preferences and the broadcast; the codes are 1 for
     * skips, 2 for calories and 3 for time, while TargetActivity writes 0 there when the target is
     * off.
     */
    public static final String TYPE = "type";
    public static final String TARGET = "target";
    public static final int TYPE_KCAL = 2;
    public static final int TYPE_TIME = 3;
    public static final int TYPE_SKIPS = 1;
    public static final String TARGET_VALUE_SET = "tim.spark.com.jump.view.TargetSetActivity.TARGET_VALUE_SET";
    public BLE_Service bleService;

    private TextView tv_back, tv_enter, tv_time, tv_tg;
    /**
     * The kind string from the launching intent; both setViews and the enter handler switch on it.
     */
    String tg;
    private EditText et_target;
    /**
     * Stays -1 until enter sets it; if tg matches none of the three cases, -1 is what gets stored,
     * sent and broadcast.
     */
    public int type = -1;
    public int target;
    /**
     * When false, enter reads the time from tv_time and recomputes target; when true, the TIME
     * case keeps whatever target already held.
     */
    public boolean tvTimeClick = false;
    /**
     * Unpadded hour and minute strings tracked from the wheels; they are padded to two digits only
     * when written to tv_time.
     */
    String h = "0", m = "0";


    WheelView hour;
    WheelView minute;

    /**
     * Same binding logic as in TargetActivity: keeps the service, or closes the screen if
     * initialize fails.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            bleService = (BLE_Service) ((BleSdkService.LocalBinder) (service)).getService();
            if (!bleService.initialize()) {
                Log.e("TAG", "Unable to initialize Bluetooth");
                finish();
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
            bleService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target_set);

        setViews();
        setOnClickListener();
        Intent gattServiceIntent = new Intent(this, BLE_Service.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

    }

    private void setViews() {
        tg = getIntent().getStringExtra(TARGET);
        tv_tg = (TextView) findViewById(R.id.textView_tg);
        tv_tg.setText(tg);
        tv_back = (TextView) findViewById(R.id.textView_back);
        tv_enter = (TextView) findViewById(R.id.textView_enter);
        tv_time = (TextView) findViewById(R.id.textView_time);
        et_target = (EditText) findViewById(R.id.editText_target);


        switch (tg) {
            case TargetActivity.SKIPS:
                findViewById(R.id.rj_target_choose_time_linwheel).setVisibility(View.GONE);
                et_target.setVisibility(View.VISIBLE);
                tv_time.setVisibility(View.GONE);
                // A stored value of 0 counts as no target yet, so the field falls back to 200; the
                // calories case below uses 500 the same way.
                if (BLEAplication.target_skips == 0) {
                    et_target.setText("200");
                } else {
                    et_target.setText(BLEAplication.target_skips + "");
                }
                break;
            case TargetActivity.KCAL:
                findViewById(R.id.rj_target_choose_time_linwheel).setVisibility(View.GONE);
                et_target.setVisibility(View.VISIBLE);
                tv_time.setVisibility(View.GONE);
                if (BLEAplication.target_cals == 0) {
                    et_target.setText("500");
                } else {
                    et_target.setText(BLEAplication.target_cals + "");
                }
                break;
            case TargetActivity.TIME:
                findViewById(R.id.rj_target_choose_time_linwheel).setVisibility(View.VISIBLE);
                et_target.setVisibility(View.GONE);
                tv_time.setVisibility(View.VISIBLE);
                this.setUI();
                // A null or empty stored time shows "00:30", matching the wheels' default of 0
                // hours and 30 minutes in setUI.
                if (BLEAplication.target_time == null || BLEAplication.target_time == "")
                    tv_time.setText("00:30");
                else {
                    tv_time.setText(BLEAplication.target_time + "");
                }
                break;
        }
    }

    private void setUI() {

        int mHour = 0;
        int mMin = 30;

        if (!(BLEAplication.target_time == null || BLEAplication.target_time == "")) {
            // Expects "HH:MM": "02:15" becomes "0215", giving hour 2 from the first two characters
            // and minute 15 from the rest.
            String time = BLEAplication.target_time.replace(":", "");
            mHour = Integer.parseInt(time.substring(0, 2));
            mMin = Integer.parseInt(time.substring(2));
        }


        hour = (WheelView) findViewById(R.id.rj_target_choose_time_hour);
        minute = (WheelView) findViewById(R.id.rj_target_choose_time_minute);

        // Both adapters start at 0, so a wheel index equals its value and setCurrentItem(mHour)
        // lands on that hour.
        hour.setAdapter(new NumericWheelAdapter(0, 23));
        hour.setLabel(" hour");
        hour.setCurrentItem(mHour);

        minute.setAdapter(new NumericWheelAdapter(0, 59));
        minute.setLabel("min");
        minute.setCurrentItem(mMin);
        // The text starts at 00:30 and setViews then shows the stored time; h and m start from the
        // wheels' places and follow them as they change.
        tv_time.setText("00:30");
        h = mHour + "";
        m = mMin + "";

        hour.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                h = newValue + "";
                // Pads each part to two digits: h "5" and m "7" show as "05:07", which keeps the
                // fixed positions the enter handler slices.
                tv_time.setText((h.length() == 1 ? "0" + h : h) + ":" + (m.length() == 1 ? "0" + m : m));
                // Plural label only above 1, so 0 and 1 both read " hour".
                if (newValue > 1) {
                    hour.setLabel(" hours");
                } else {
                    hour.setLabel(" hour");
                }
            }
        });


        minute.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                m = newValue + "";
                tv_time.setText((h.length() == 1 ? "0" + h : h) + ":" + (m.length() == 1 ? "0" + m : m));
                if (newValue > 1) {
                    minute.setLabel("mins");
                } else {
                    minute.setLabel(" min");
                }
            }
        });
    }

    private void setOnClickListener() {

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**
         * 确定键并发送目标
         */
        tv_enter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (BLEAplication.bleConnection == false) {
                }
                // Set before saving so TargetActivity.onResume shows the on state if that screen
                // comes back.
                BLEAplication.targetOn = true;
                //将设置的值记入本地
                SharedPreferences sharedPreferences = getSharedPreferences("target", TargetSetActivity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Clears the file, so only this kind's value and the TYPE code remain; the off
                // flag written by TargetActivity is dropped too.
                editor.clear();
                switch (tg) {
                    case TargetActivity.SKIPS:
                        // Parses the raw field text; the same value goes to the app static, the
                        // preferences and the send.
                        target = Integer.parseInt(et_target.getText().toString());
                        BLEAplication.target_skips = target;
                        type = TYPE_SKIPS;
                        editor.putInt(TargetActivity.SKIPS, target);
                        break;
                    case TargetActivity.KCAL:
                        target = Integer.parseInt(et_target.getText().toString());
                        BLEAplication.target_cals = target;
                        type = TYPE_KCAL;
                        editor.putInt(TargetActivity.KCAL, target);
                        break;
                    case TargetActivity.TIME:
                        // For TIME, target holds the whole time in minutes: "01:45" gives 105.
                        if (tvTimeClick == false) {
                            BLEAplication.target_time = tv_time.getText().toString();
                            // Slices the "HH:MM" text at fixed positions: "00:30" gives 0*60 + 30
                            // = 30.
                            target = Integer.parseInt(BLEAplication.target_time.substring(0, 2)) * 60
                                    + Integer.parseInt(BLEAplication.target_time.substring(3));
                        }
                        type = TYPE_TIME;
                        editor.putInt(TargetActivity.TIME, target);
                        break;
                }
                editor.putInt(TYPE, type);
                editor.commit();

                // The last set value stays in this static whatever its kind, alongside the
                // kind-specific statics set above.
                BLEAplication.target = target;
                //发送各目标数值给手环
                if (bleService != null && BLEAplication.bleConnection) {
                    // The thread reads the type and target fields when it runs, not copies taken
                    // at this point.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            bleService.sendTarget(type, target, false);
                        }
                    }).start();

                }
                // Closes the target list screen, so finishing this one returns past it.
                if (BLEAplication.targetactivity != null) {
                    BLEAplication.targetactivity.finish();
                }
                // Shows the raw number, for example 30 for a 30-minute time target.
                Toast.makeText(TargetSetActivity.this, target + "", Toast.LENGTH_SHORT).show();
                //发送广播告知已经设置了目标值
                Intent intent = new Intent(TARGET_VALUE_SET);
                intent.putExtra(TYPE, type);
                intent.putExtra(TARGET, target);
                // Listeners get the kind code under TYPE and the value under TARGET, minutes in
                // the time case.
                LocalBroadcastManager.getInstance(TargetSetActivity.this).sendBroadcast(intent);

                finish();

            }
        });

        tv_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate.
        unbindService(mServiceConnection);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
