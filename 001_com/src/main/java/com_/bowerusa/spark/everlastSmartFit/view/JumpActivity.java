/*
 * Shows a jump-rope session screen driven by local broadcasts from a BLE service. Connection
 * broadcasts swap the status icons. Data broadcasts for today's date fill the counters and the
 * target progress image, and every raw record list that arrives is queued. The target kind and
 * value are read from the "target" preferences in setTargetState and copied into static
 * BLEAplication fields, which onResume and the receiver read back. Tapping refresh while connected
 * opens a progress dialog and stores the queued records on a worker thread, which then sends
 * REFRESH_ACTION back through the same receiver to close the dialog.
 */
package com_.bowerusa.spark.everlastSmartFit.view;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com_.bowerusa.spark.everlastSmartFit.BLEAplication;
import com_.bowerusa.spark.everlastSmartFit.ConstantsHelper;
import com_.bowerusa.spark.everlastSmartFit.R;
import com_.bowerusa.spark.everlastSmartFit.dao.SkipRopeDao;
import com_.bowerusa.spark.everlastSmartFit.dao.SkipRopeService;
import com_.bowerusa.spark.everlastSmartFit.entity.SkipData;
import com_.bowerusa.spark.everlastSmartFit.service.BLE_Service;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class JumpActivity extends AppCompatActivity {
    private static final String TAG = JumpActivity.class.getSimpleName();
    private ImageView iv_refresh;
    private ImageView iv_target;
    private ImageView iv_ble;
    private TextView tv_xiabiao;
    private TextView setTv_target;
    private TextView tv_calories;
    private TextView tv_speed;
    private TextView tv_fat;
    private TextView tv_time;
    private TextView tv_target;
    private TextView tv_jump_1;
    private TextView tv_jump_2;
    private TextView tv_jump_3;
    private TextView tv_jump_4;
    private TextView tv_jump_5;
    private TextView tv_jump_6;
    private BluetoothAdapter mBluetoothAdapter;
    private ProgressDialog progressDialog;
    private LinearLayout linearLayout_target;
    public static final String REFRESH_ACTION = "tim.spark.com.jump.view.JumpActivity.refresh";
    /**
     * Set and cleared by the connection broadcasts, and false until services are first discovered.
     * Refresh taps start a store only while it is true.
     */
    private boolean mConnected = false;
    private boolean clear = false;
    /**
     * -1 means no target kind is chosen. That value matches none of the TargetSetActivity type
     * cases, so onResume leaves the target text untouched, and setImageViewTarget uses k = -1,
     * which gives a negative ratio and the first image.
     */
    public int TARGET_TYPE = -1;
    ArrayList<Integer> tdList = null;
    SharedPreferences spf = null;
    /**
     * Appended to by the receiver on the main thread and drained by the refresh worker thread.
     * Every access is synchronized on the list itself.
     */
    ArrayList<ArrayList<Integer>> recordQueue = new ArrayList<>();
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * The latest record shown by dispalayTv. It is null until a record for today arrives, so every
     * target-image update first checks it.
     */
    SkipData skipData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jump);
        setViews();
        setOnClickListener();

        // Registered here and unregistered in onDestroy, so broadcasts keep arriving while the
        // screen is paused or covered by TargetActivity.
        LocalBroadcastManager.getInstance(JumpActivity.this).registerReceiver(mBroadCast, getIntentFilter());

        // Must run after setViews, because it writes to the target TextViews.
        setTargetState();
    }

    /**
     * Chooses the target kind by precedence: skips first, then kcal, then time. A stored value of
     * -1 counts as absent, so the first value of zero or more wins. If none is stored, TARGET_TYPE
     * and BLEAplication.target keep their old values. targetOn is set true first and is cleared
     * only when TARGET_OFF is stored as true, which also blanks the target text.
     */
    public void setTargetState() {
        SharedPreferences sharedPreferences = getSharedPreferences("target", Context.MODE_PRIVATE);
        int skipCount = sharedPreferences.getInt(TargetActivity.SKIPS, -1);
        int cal = sharedPreferences.getInt(TargetActivity.KCAL, -1);
        int time = sharedPreferences.getInt(TargetActivity.TIME, -1);
        boolean targetStatus = sharedPreferences.getBoolean(TargetActivity.TARGET_OFF, false);
        BLEAplication.targetOn = true;
        if (skipCount >= 0) {
            setTv_target.setText(skipCount + "");
            tv_xiabiao.setText("Skips");
            BLEAplication.target = skipCount;
            BLEAplication.target_skips = skipCount;
            TARGET_TYPE = TargetSetActivity.TYPE_SKIPS;
        } else if (cal >= 0) {
            setTv_target.setText(cal + "");
            tv_xiabiao.setText("Kcals");
            BLEAplication.target = cal;
            BLEAplication.target_cals = cal;
            TARGET_TYPE = TargetSetActivity.TYPE_KCAL;
        } else if (time >= 0) {
            setTv_target.setText(getTimeStr(time));
            tv_xiabiao.setText("");
            BLEAplication.target = time;
            // Keeps the formatted string, so onResume and the receiver can show the time target
            // without formatting it again.
            BLEAplication.target_time = getTimeStr(time);
            TARGET_TYPE = TargetSetActivity.TYPE_TIME;
        }
        BLEAplication.type = TARGET_TYPE;
        if (targetStatus) {
            setTv_target.setText("");
            BLEAplication.targetOn = false;
        }
    }


    /**
     * Treats time as minutes and formats it as hours:minutes, padding each part to two digits. For
     * example, 95 gives 01:35 and 5 gives 00:05. Hours of 100 or more keep all their digits, so
     * 6000 gives 100:00.
     */
    public String getTimeStr(int time) {
        String hours = (time / 60) + "";
        String mins = (time % 60) + "";
        StringBuilder str = new StringBuilder();
        if (hours.length() == 1) {
            hours = "0" + hours;
        }
        str.append(hours);
        str.append(":");
        if (mins.length() == 1) {
            mins = "0" + mins;
        }
        str.append(mins);
        return str.toString();
    }

    /**
     * Re-reads the shared static BLEAplication state, because those fields can change while this
     * screen is hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        switch (TARGET_TYPE) {
            case TargetSetActivity.TYPE_SKIPS:
                setTv_target.setText(BLEAplication.target + "");
                tv_xiabiao.setText("Skips");
                break;
            case TargetSetActivity.TYPE_KCAL:
                setTv_target.setText(BLEAplication.target + "");
                tv_xiabiao.setText("Kcals");
                break;
            case TargetSetActivity.TYPE_TIME:
                setTv_target.setText(BLEAplication.target_time);
                tv_xiabiao.setText("");
                break;
            default:
                break;
        }
        // The icons follow the static bleConnection flag, not mConnected.
        if (BLEAplication.bleConnection) {
            iv_refresh.setImageResource(R.drawable.refrensh);
            iv_ble.setImageResource(R.mipmap.jump07);
        } else {
            iv_refresh.setImageResource(R.mipmap.jump06_2);
            iv_ble.setImageResource(R.mipmap.jump08);
        }

        // A target that is switched off overrides the text set by the switch above.
        if (!BLEAplication.targetOn) {
            setTv_target.setText("");
            tv_xiabiao.setText("");
        }
        // The progress image needs both a target and a record, since setImageViewTarget reads
        // skipData.
        if (BLEAplication.targetOn && skipData != null) {
            setImageViewTarget();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so the receiver updates views directly.
     */
    BroadcastReceiver mBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BLE_Service.ACTION_GATT_SERVICES_DISCOVERED)) {
                mConnected = true;
                BLEAplication.bleConnection = true;
                iv_refresh.setImageResource(R.drawable.refrensh);
                iv_ble.setImageResource(R.mipmap.jump07);
                if (BLEAplication.targetOn && skipData != null) {
                    setImageViewTarget();
                }
            } else if (action.equals(BLE_Service.ACTION_GATT_DISCONNECTED)) {
                mConnected = false;
                BLEAplication.bleConnection = false;
                iv_refresh.setImageResource(R.mipmap.jump06_2);
                iv_ble.setImageResource(R.mipmap.jump08);
            } else if (action.equals(BLE_Service.ACTION_GATT_AVAILABLE)) {
                // This local value hides the field. dispalayTv is what assigns the field.
                SkipData skipData = (SkipData) intent.getExtras().getSerializable("skipData");
                if (skipData != null) {
                    String date = skipData.getDate();
                    // Only a record dated today changes the display. Records for other days still
                    // have their raw list queued below.
                    if (date.equals(ConstantsHelper.getTodayDate())) {
                        dispalayTv(skipData);
                        if (BLEAplication.targetOn) {
                            setImageViewTarget();
                        }
                    }
                }
                // The list under "back" is queued whether or not its record was for today, and it
                // is written to the database only when refresh is tapped.
                tdList = intent.getIntegerArrayListExtra("back");
                if (tdList != null) {
                    synchronized (recordQueue) {
                        recordQueue.add(tdList);
                    }
                }
            } else if (action.equals(TargetSetActivity.TARGET_VALUE_SET)) {
                // Only the kind comes from the intent. The displayed value is read from
                // BLEAplication.target or target_time. A kind outside the three cases updates
                // BLEAplication.type but leaves the text unchanged.
                TARGET_TYPE = intent.getIntExtra(TargetSetActivity.TYPE, -1);
                BLEAplication.type = TARGET_TYPE;
                switch (TARGET_TYPE) {
                    case TargetSetActivity.TYPE_SKIPS:
                        setTv_target.setText(BLEAplication.target + "");
                        tv_xiabiao.setText("Skips");
                        break;
                    case TargetSetActivity.TYPE_KCAL:
                        setTv_target.setText(BLEAplication.target + "");
                        tv_xiabiao.setText("Kcals");
                        break;
                    case TargetSetActivity.TYPE_TIME:
                        setTv_target.setText(BLEAplication.target_time);
                        tv_xiabiao.setText("");
                        break;
                }
                Log.i("TargetSet.TARGET", "" + intent.getIntExtra(TargetSetActivity.TARGET, -1));
            } else if (action.equals(TargetActivity.CLEAR_TARGET_RECORD)) {
                // Resets the progress image to the first of its nine states and blanks the target
                // value, while leaving the unit label as it is.
                iv_target.setImageResource(R.mipmap.jump11);
                setTv_target.setText("");
                clear = true;
            } else if (action.equals(REFRESH_ACTION)) {
                // The dialog can be cancelled with the back key, so it may already be closed when
                // the worker's broadcast arrives.
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
        }
    };

    /**
     * Turns one raw list into a row keyed by the date that ConstantsHelper.getTheDate derives from
     * it. Index 5 is time, 6 is skips, 7 is calories and 8 is speed, so the list needs at least
     * nine entries. It runs on the refresh worker thread.
     */
    private void insertTodayData(ArrayList<Integer> srBackData) {
        // The user name comes from the app preferences that setViews loads, and defaults to
        // "User".
        String UserName = spf.getString(ConstantsHelper.USER_NAME, "User");
        Log.e("UserName=======", UserName);
        String date = ConstantsHelper.getTheDate(srBackData);
        int time = srBackData.get(5);
        int skipCount = srBackData.get(6);
        int calories = srBackData.get(7);
        int speed = srBackData.get(8);
        SkipRopeService srSrd = new SkipRopeDao(getApplicationContext());
        SkipData sd = srSrd.findOneSkipRopeByDate("date=?", new String[]{date});
        ContentValues values = new ContentValues();
        values.put("userid", UserName);
        values.put("date", date);
        values.put("activityTime", time);
        values.put("skipCount", skipCount);
        values.put("calories", calories);
        values.put("speed", speed);
        // Fat is calories divided by 7.2, for example 72 calories gives 10.0. dispalayTv uses the
        // same factor.
        values.put("fatBurnt", calories / 7.2);
        boolean istoDay = isToday(date);

        // A result with zero skips and no date is treated as no row for that date, so a new row is
        // inserted. Otherwise the row with that date is updated.
        if (sd.getSkips() == 0 && sd.getDate() == null) {
            Log.e(TAG, "insertSkipRopeRecord is success?" + srSrd.insertSkipRopeRecord(values));
        } else {
            Log.e(TAG, "updateOneSkipRope is success?" + srSrd.updateOneSkipRope(values, "date=?", new String[]{date}));
        }

        Log.e(TAG, "srSrd.findTotalSkipRopeByDate();" + srSrd.findOneYearSkipRopeByDate("2016"));
    }

    /**
     * Builds a year-month-day string as "20" followed by the year modulo 100, then the month
     * (Calendar months start at 0, hence the +1) and the day, each padded to two digits. For
     * example, month 3 and day 7 become -03-07. It returns true only on an exact string match.
     */
    private boolean isToday(String date) {
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR) % 100;
        String month = ca.get(Calendar.MONTH) + 1 + "";
        String day = ca.get(Calendar.DAY_OF_MONTH) + "";
        String dateToday = "20" + year;
        if (month.length() == 1) {
            dateToday += "-0" + month + "-";
        } else {
            dateToday += "-" + month + "-";
        }
        if (day.length() == 1) {
            dateToday += "0" + day;
        } else {
            dateToday += day;
        }
        Log.e("isToday", date.equals(dateToday) + "");
        return date.equals(dateToday);
    }

    /**
     * Picks one of nine images from the ratio of progress to BLEAplication.target, in steps of one
     * eighth. Progress is skips, calories or minutes from skipData, chosen by TARGET_TYPE. A ratio
     * of 0 or less shows the first image, each further eighth moves one image on, and anything
     * above 1 stays on the last. For example, 30 skips against a target of 100 gives 0.3, which
     * falls in (0.25, 0.375] and shows jump14. skipData must not be null.
     */
    private void setImageViewTarget() {
        int skip = skipData.getSkips();
        int cal = skipData.getCalories();
        int time = skipData.getMinutes();
        // Guards the division. A zero target leaves the image as it was.
        if (BLEAplication.target != 0) {
            double tar = BLEAplication.target;
            double k = -1;

            if (TARGET_TYPE == TargetSetActivity.TYPE_SKIPS) {
                k = skip;
            }
            if (TARGET_TYPE == TargetSetActivity.TYPE_KCAL) {
                k = cal;
            }
            if (TARGET_TYPE == TargetSetActivity.TYPE_TIME) {
                k = time;
            }
            double dou = k / tar;
            if (dou <= 0.000) {
                iv_target.setImageResource(R.mipmap.jump11);
            } else if (dou <= 0.125) {
                iv_target.setImageResource(R.mipmap.jump12);
            } else if (dou <= 0.250) {
                iv_target.setImageResource(R.mipmap.jump13);
            } else if (dou <= 0.375) {
                iv_target.setImageResource(R.mipmap.jump14);
            } else if (dou <= 0.5) {
                iv_target.setImageResource(R.mipmap.jump15);
            } else if (dou <= 0.625) {
                iv_target.setImageResource(R.mipmap.jump16);
            } else if (dou <= 0.75) {
                iv_target.setImageResource(R.mipmap.jump17);
            } else if (dou <= 0.875) {
                iv_target.setImageResource(R.mipmap.jump18);
            } else if (dou <= 1) {
                iv_target.setImageResource(R.mipmap.jump19);
            } else {
                iv_target.setImageResource(R.mipmap.jump19);
            }
        }
    }

    /**
     * Stores the record for later target updates. Calories are shown truncated to an integer, and
     * fat is calories divided by 7.2 to one decimal, so 100 gives 13.9. The minutes are shown as
     * hh:mm through getMinString.
     */
    public void dispalayTv(SkipData skipData) {
        this.skipData = skipData;
        double cal = skipData.getCalories();
        double f = cal / 7.2;
        DecimalFormat df = new DecimalFormat("0.0");
        tv_calories.setText((int) cal + "");
        tv_speed.setText(skipData.getSpeed() + "");
        tv_fat.setText(df.format(f));
        tv_time.setText(getMinString(skipData.getMinutes() + ""));
        char[] skip = (skipData.getSkips() + "").toCharArray();
        int length = skip.length;
        ArrayList<TextView> tvList = new ArrayList<TextView>();
        tvList.add(tv_jump_1);
        tvList.add(tv_jump_2);
        tvList.add(tv_jump_3);
        tvList.add(tv_jump_4);
        tvList.add(tv_jump_5);
        tvList.add(tv_jump_6);

        // All six views are cleared first, so a shorter count leaves no digits behind from a
        // longer one.
        for (int i = 0; i < 6; i++) {
            tvList.get(i).setText("");
        }
        // Last digit goes into tv_jump_1, counting leftwards from there
        for (int i = 0; i < length; i++) {
            // For example, 1234 puts 4 in tv_jump_1 and 1 in tv_jump_4. There are six views, so
            // the count must have at most six digits.
            tvList.get(i).setText(skip[length - 1 - i] + "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the receiver from touching this activity's views once it is destroyed.
        LocalBroadcastManager.getInstance(JumpActivity.this).unregisterReceiver(mBroadCast);
    }

    /**
     * Must run after setContentView, because every lookup searches the inflated layout. It also
     * loads the app preferences that insertTodayData reads.
     */
    private void setViews() {

        spf = getSharedPreferences(ConstantsHelper.SPF_AppName, Context.MODE_PRIVATE);
        ImageView imageView3 = (ImageView) findViewById(R.id.imageView3);
        // The alpha runs from 0 to 255, so 100 makes the background partly transparent.
        imageView3.getBackground().setAlpha(100);
        tv_jump_1 = (TextView) findViewById(R.id.tv_jump_1);
        tv_jump_2 = (TextView) findViewById(R.id.tv_jump_2);
        tv_jump_3 = (TextView) findViewById(R.id.tv_jump_3);
        tv_jump_4 = (TextView) findViewById(R.id.tv_jump_4);
        tv_jump_5 = (TextView) findViewById(R.id.tv_jump_5);
        tv_jump_6 = (TextView) findViewById(R.id.tv_jump_6);

        tv_calories = (TextView) findViewById(R.id.textView_calories);
        tv_speed = (TextView) findViewById(R.id.textView_speed);
        tv_fat = (TextView) findViewById(R.id.textView_fat);
        tv_time = (TextView) findViewById(R.id.textView_time);
        tv_target = (TextView) findViewById(R.id.textView_target);
        tv_xiabiao = (TextView) findViewById(R.id.textView_xiabiao);
        setTv_target = (TextView) findViewById(R.id.tv_target);
        iv_target = (ImageView) findViewById(R.id.imageView_target);
        iv_refresh = (ImageView) findViewById(R.id.imageView_refresh);
        iv_ble = (ImageView) findViewById(R.id.imageView_ble);
        linearLayout_target = (LinearLayout) findViewById(R.id.linearLayout_target);
        progressDialog = new ProgressDialog(this);
    }

    private void setOnClickListener() {
        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made while disconnected do nothing and show no dialog.
                if (mConnected) {
                    creatDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Records that arrive while these are stored stay queued for the next
                            // refresh.
                            ArrayList<ArrayList<Integer>> queued;
                            synchronized (recordQueue) {
                                // The queue is copied under the lock, so the database writes run
                                // without holding it and the receiver can keep queuing.
                                queued = new ArrayList<>(recordQueue);
                            }
                            for (int i = 0; i < queued.size(); i++) {
                                // Entries are written one by one in arrival order. For a date that
                                // already has a row, later lists overwrite it.
                                insertTodayData(queued.get(i));
                            }
                            // Sent from the worker thread. The receiver handles it on the main
                            // thread and cancels the dialog.
                            LocalBroadcastManager.getInstance(JumpActivity.this).sendBroadcast(new Intent(REFRESH_ACTION));
                            // The stored records leave the queue only after every one has been
                            // written and the refresh broadcast has been sent.
                            synchronized (recordQueue) {
                                // Removes only the first queued.size() entries. These are exactly
                                // the copied ones, because the receiver only ever appends at the
                                // end.
                                recordQueue.subList(0, queued.size()).clear();
                            }
                        }
                    }).start();
                }
            }
        });


        // TargetActivity reports its changes back through the static BLEAplication fields and the
        // broadcasts read in onResume and the receiver.
        linearLayout_target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(JumpActivity.this, TargetActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * The dialog reuses the single instance created in setViews. It can be cancelled with the back
     * key but not by touching outside it, and REFRESH_ACTION closes it otherwise.
     */
    private void creatDialog() {
        progressDialog.setTitle(getResources().getString(R.string.skip_updating_data));
        progressDialog.setMessage(getResources().getString(R.string.skip_tar_wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Parses the decimal string as minutes and then formats it the same way as getTimeStr, so
     * "125" gives 02:05. A non-numeric string throws NumberFormatException.
     */
    public String getMinString(String min) {
        int m = Integer.parseInt(min);
        String ho = (m / 60) + "";
        if (ho.length() == 1) {
            ho = "0" + ho;
        }
        String mi = (m % 60) + "";
        if (mi.length() == 1) {
            mi = "0" + mi;
        }
        return ho + ":" + mi;
    }

    /**
     * Each action the receiver checks must be added here, or it is never delivered to it.
     */
    private IntentFilter getIntentFilter() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(TargetSetActivity.TARGET_VALUE_SET);
        mFilter.addAction(TargetActivity.CLEAR_TARGET_RECORD);
        mFilter.addAction(BLE_Service.ACTION_GATT_SERVICES_DISCOVERED);
        mFilter.addAction(BLE_Service.ACTION_GATT_DISCONNECTED);
        mFilter.addAction(BLE_Service.ACTION_GATT_AVAILABLE);
        mFilter.addAction(REFRESH_ACTION);
        mFilter.addAction("unbindService");
        return mFilter;
    }

}
