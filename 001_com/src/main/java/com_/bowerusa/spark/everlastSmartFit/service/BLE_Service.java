package com_.bowerusa.spark.everlastSmartFit.service;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.spark.tian.blesdkproject.BleSdkService;

import com_.bowerusa.spark.everlastSmartFit.BLEAplication;
import com_.bowerusa.spark.everlastSmartFit.ConstantsHelper;
import com_.bowerusa.spark.everlastSmartFit.entity.SkipData;
import com_.bowerusa.spark.everlastSmartFit.log.MyLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class BLE_Service extends BleSdkService {
    public static String TARGET_TYPE = "tim.spark.com.jump.service.BLE_Service.TARGET_TYPE";
    public static String WEIGHT = "tim.spark.com.jump.service.BLE_Service.WEIGHT";
    public static final int SEND_RESET_TIME_HEADER = 0x31;
    public static final int SEND_DATA_REQUEST_HEADER = 0x34;

    int weight;
    int type;
    int target;
    public final int DEFAULT_NOT_RECEIVE_ACK_TIME = 3000;
    public Object stepObject = new Object();
    final int REQUEST_SKIP_COUNT_DATA = 1;
    int SKIP_COUNT = 0;

    ArrayList<Integer> list;
    public static boolean isWhile = false;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        if (intent != null) {
            // A missing extra gives a weight of 65. A null intent leaves the previous weight and
            // type unchanged.
            weight = intent.getIntExtra(WEIGHT, 65);
            type = intent.getIntExtra(TARGET_TYPE, -1);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean stopService(Intent name) {
        Log.e(TAG, "stopService");
        return super.stopService(name);
    }


    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void sendDataWhenConnected() {
        // The steps run in a fixed order: clock, profile, target, record count, records. Each wait
        // lasts up to 3000 ms or until process_run wakes it.
        sendDataToDevice(getDateList(SEND_RESET_TIME_HEADER), false); // set rtc
        process_wait(stepObject, DEFAULT_NOT_RECEIVE_ACK_TIME);//thread wait
        sendProfile(weight, true); //set profile

        process_wait(stepObject, DEFAULT_NOT_RECEIVE_ACK_TIME);//thread wait

        Log.d(TAG, BLEAplication.type + "");
        Log.d(TAG, BLEAplication.target + "");
        Log.d(TAG, BLEAplication.targetOn + "");

        if (!BLEAplication.targetOn) {
            sendTarget(0, 1, false);//send target
        } else {
            sendTarget(BLEAplication.type, BLEAplication.target, false);//send target
        }
        // The 0x81 reply to this request sets SKIP_COUNT. If no reply comes within the wait, the
        // old count is used, which starts at 0, and then no records are requested.
        sendDataToDevice(getDataCommand(SEND_DATA_REQUEST_HEADER, 0, 0), false);//request record count
        process_wait(stepObject, DEFAULT_NOT_RECEIVE_ACK_TIME);//thread wait
        requestStepData();//request records
    }


    /**
     * 请求所有记录
     */
    public void requestStepData() {
        for (int i = 0; i < SKIP_COUNT; i++) { // 设备中跳绳次数
            ArrayList<Integer> list = getDataCommand(SEND_DATA_REQUEST_HEADER, REQUEST_SKIP_COUNT_DATA, i);
            MyLog.v(TAG, "sent:" + list.toString());
            // The resend reposts every 3000 ms until a reply reaches process_run. The monitor is
            // held from the send until the wait, so a quick reply cannot notify before it.
            synchronized (stepObject) {
                sendDataToDevice(list, true);//request record i
                process_wait(stepObject);//thread wait
            }
        }
        // Once isWhile is set, sendToday loops on this thread, so this method returns only after
        // isWhile is cleared.
        isWhile = true;
        sendToday(list);
    }


    /**
     * send data to BLE
     *
     * @param list
     * @param needReSend To confirm whether there is a need to resend
     * 发送数据，并根据需求重发该次数据
     */
    public void sendDataToDevice(ArrayList<Integer> list, boolean needReSend) {
        sendData(list);
        if (needReSend) {
            // Only the latest resend is kept in reSendRun, so process_run cancels only that one.
            reSendRun = new ReSendRun(list);
            reSendHandler.postDelayed(reSendRun, DEFAULT_NOT_RECEIVE_ACK_TIME);
        }
    }


    /**
     * When received data from ble, this func will be called
     *
     * @param action   send to UI this Action to identify the different functions。
     * @param listData received data
     * @param uuid     When you need to identify the received data from different device ,use this UUID to identify
     */
    @Override
    public void receivedDataFromBLE(String action, ArrayList<Integer> listData, UUID uuid) {
        Intent intent = new Intent(action);
        // A null payload is broadcast as the bare action with no extras.
        if (listData == null) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            MyLog.i(TAG, "listData:" + listData.toString());
            // A 0x81 reply carries the record count in byte 1. That count bounds the loop in
            // requestStepData and the index used by sendToday.
            if (listData.size() == 3 && listData.get(0) == 0x81) {
                this.list = listData;
                SKIP_COUNT = listData.get(1);
            }
            // Any non-null packet, of any type, wakes the waiting sender and cancels the pending
            // resend; the count is set first, as the woken sender reads it.
            process_run(stepObject);//wake thread
            if (listData.size() == 15 && listData.get(0) == 0x82) {
                // Bytes 6 and 5 form a little-endian 16-bit value. toHexString pads each byte to
                // two digits, so byte 5 = 0x2C and byte 6 = 0x01 give "012c", which is 300.
                String dataStr = toHexString(listData.get(6)) + toHexString(listData.get(5)); //高位在前
                int timesInt = Integer.parseInt(dataStr, 16);

                // Bytes 10 down to 7 form a 32-bit count. Byte 10 must stay below 0x80, because
                // Integer.parseInt throws for eight hex digits above 7fffffff.
                dataStr = toHexString(listData.get(10)) + toHexString(listData.get(9))
                        + toHexString(listData.get(8)) + toHexString(listData.get(7)); //高位在前
                int countInt = Integer.parseInt(dataStr, 16);

                dataStr = toHexString(listData.get(12)) + toHexString(listData.get(11)); //高位在前
                int calorieInt = Integer.parseInt(dataStr, 16);

                dataStr = toHexString(listData.get(14)) + toHexString(listData.get(13)); //高位在前
                int speedInt = Integer.parseInt(dataStr, 16);


                int index = listData.get(1);
                int day = listData.get(2);
                int month = listData.get(3);
                int year = listData.get(4);
                SkipData skipData = new SkipData();
                skipData.setIndex(index + "");
                skipData.setStart_day(day + "");
                skipData.setStart_month(month + "");
                skipData.setStart_year(year + "");
                skipData.setMinutes(timesInt);
                skipData.setSkips(countInt);
                skipData.setCalories(calorieInt);
                skipData.setSpeed(speedInt);
                skipData.setDate(ConstantsHelper.getTheDate(listData));

                Calendar ca = Calendar.getInstance();//获取系统日期
                // The device reports a two-digit year, so today's year is reduced modulo 100
                // before comparing.
                int yearadd = ca.get(Calendar.YEAR) % 100;//年
                int monthadd = ca.get(Calendar.MONTH) + 1;//月
                int dayadd = ca.get(Calendar.DAY_OF_MONTH);//日

                ArrayList<Integer> skipRopedata = new ArrayList<>();
                // "back" holds header, index, day, month and year, followed by the four decoded
                // values.
                for (int i = 0; i < 5; i++) {
                    skipRopedata.add(listData.get(i));
                }


                skipRopedata.add(timesInt);
                skipRopedata.add(countInt);
                skipRopedata.add(calorieInt);
                skipRopedata.add(speedInt);

                intent.putExtra("back", skipRopedata);

                // Only a record dated today gets the skipData extra. Older records are still
                // broadcast, with just "back".
                if (yearadd == year && monthadd == month && dayadd == day) {
                    intent.putExtra("skipData", skipData);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


                    ArrayList<Integer> list = new ArrayList<>();
                    list.add(SEND_DATA_REQUEST_HEADER);
                    list.add(REQUEST_SKIP_COUNT_DATA);
                    list.add(index);
                } else {
                    Log.e("skipRopedata", "skipRopedata:" + skipRopedata);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
                return;
            }
            // Packets that are not decoded above are forwarded raw, together with the sender's
            // UUID.
            intent.putExtra(SEND_LIST_DATA_NAME, listData);
            intent.putExtra(SEND_UUID_STR, uuid);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

    }


    /**
     * send profile
     *
     * @param weight
     * @param needReSend To confirm whether there is a need to resend
     *                   发送用户信息，并根据需求重发该次数据
     */
    public void sendProfile(int weight, boolean needReSend) {
        // Weight is clamped to 30..136 before it is sent. For example, 20 becomes 30 and 150
        // becomes 136.
        int weightMin = 30;
        int weightMax = 136;
        int timeMax = 10;
        if (weight < weightMin) {
            weight = weightMin;
        }
        if (weight > weightMax) {
            weight = weightMax;
        }
        ArrayList<Integer> list = new ArrayList<>();
        list.add(0x32);
        list.add(weight);
        list.add(timeMax);
        sendData(list);
        if (needReSend) {
            reSendRun = new ReSendRun(list);
            reSendHandler.postDelayed(reSendRun, DEFAULT_NOT_RECEIVE_ACK_TIME);
        }
    }


    /**
     * send Target
     *
     * @param type
     * @param target
     * @param needReSend
     */
    public void sendTarget(int type, int target, boolean needReSend) {
        sendData(getTargetList(type, target));
        // Even without a resend, the caller still blocks for up to 3000 ms waiting for the
        // acknowledgement.
        if (!needReSend) {
            process_wait(stepObject, DEFAULT_NOT_RECEIVE_ACK_TIME);
        } else {
            reSendRun = new ReSendRun(getTargetList(type, target));
            reSendHandler.postDelayed(reSendRun, DEFAULT_NOT_RECEIVE_ACK_TIME);
            process_wait(stepObject, DEFAULT_NOT_RECEIVE_ACK_TIME);
        }
    }


    public ArrayList<Integer> getTargetList(int type, int value) {//target command: header, type, then the value's bytes low to high
        String stemp3 = Integer.toBinaryString(value);
        int length = stemp3.length();
        // The value is left-padded to 32 binary digits so that the four 8-bit slices are always in
        // range. For example, 1000 yields bytes E8, 03, 00, 00.
        for (int i = 32 - length; i > 0; i--) {
            stemp3 = "0" + stemp3;
        }
        String codeBin103 = stemp3.substring(0, 8);
        String codeBin102 = stemp3.substring(8, 16);
        String codeBin101 = stemp3.substring(16, 24);
        String codeBin100 = stemp3.substring(24, 32);

        ArrayList<Integer> list = new ArrayList<>();
        list.add(ConstantsHelper.SR_SET_TARGET);
        list.add(type);
        list.add(Integer.parseInt(codeBin100, 2));
        list.add(Integer.parseInt(codeBin101, 2));
        list.add(Integer.parseInt(codeBin102, 2));
        list.add(Integer.parseInt(codeBin103, 2));
        return list;
    }

    @Override

    public void onReceivedRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        Intent mIntent = new Intent(ACTION_GATT_RSSI);
        mIntent.putExtra(RSSI_VALUE, rssi);
        LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
    }


    public ArrayList<Integer> getDateList(int dateHeader) {
        ArrayList<Integer> list = new ArrayList<>();
        Calendar ca = Calendar.getInstance();//获取系统日期
        int year = ca.get(Calendar.YEAR) % 100;//年
        int month = ca.get(Calendar.MONTH) + 1;//月
        int day = ca.get(Calendar.DAY_OF_MONTH);//日
        int minute = ca.get(Calendar.MINUTE);//分
        int hour = ca.get(Calendar.HOUR_OF_DAY);//小时
        int second = ca.get(Calendar.SECOND);//秒

        list.add(dateHeader);
        // After the header, the fields go from seconds up to the two-digit year.
        list.add(second);
        list.add(minute);
        list.add(hour);
        list.add(day);
        list.add(month);
        list.add(year);
        return list;

    }


    class ReSendRun implements Runnable {
        ArrayList<Integer> list;

        public ReSendRun(ArrayList<Integer> list) {
            super();
            this.list = list;
        }

        @Override
        public void run() {
            if (list != null) {
                // Passing true makes each resend schedule the next one.
                sendDataToDevice(list, true);
            }
        }

    }


    @Override
    public void process_run(Object dataKey) {
        if (reSendRun != null) {
            reSendHandler.removeCallbacks(reSendRun);
        }
        synchronized (dataKey) {
            dataKey.notifyAll();
        }
    }

    public void clear() {
        // The clear command is sent from a new thread so the caller does not block.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Integer> list = new ArrayList<>();
                list.add(ConstantsHelper.SR_CLEAR_MEMORY);
                sendData(list);
            }
        });

        thread.start();
    }

    public String toHexString(int data) {
        String hexStr = Integer.toHexString(data);
        // Padding to two digits keeps concatenated bytes aligned. Inputs are expected to be
        // 0..255.
        if (hexStr.length() == 1) {
            hexStr = "0" + hexStr;
        }
        return hexStr;
    }



    /*Thread*/
    Thread thread = new Thread();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, so
     * resends run there.
     */
    Handler reSendHandler = new Handler();
    Runnable reSendRun;

    // keeps requesting the latest record once a second while isWhile is set
    public void sendToday(ArrayList<Integer> list) {
        ArrayList<Integer> listData = new ArrayList<>();
        while (isWhile) {
            listData.add(SEND_DATA_REQUEST_HEADER);
            listData.add(REQUEST_SKIP_COUNT_DATA);
            // This asks for the newest record, which is index SKIP_COUNT - 1; with no records
            // there is none to ask for.
            listData.add(SKIP_COUNT - 1);
            Log.e(TAG, "mBluetoothGatt:" + mBluetoothGatt);
            sleep(1000);
            if (mBluetoothGatt != null && SKIP_COUNT > 0) {
                sendData(listData);
                // A lost reply ends the wait after 3000 ms, so the polling goes on.
                process_wait(stepObject, DEFAULT_NOT_RECEIVE_ACK_TIME);//thread wait
            }
            listData.clear();
        }
    }
}
