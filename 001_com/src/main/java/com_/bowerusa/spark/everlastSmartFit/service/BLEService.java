/*
 * Runs the jump-rope device protocol over a BLE link and rebroadcasts the device's replies inside
 * the app. On connect, sendDataWhenConnected sends the clock, the weight profile, the target and a
 * record-count request in turn, pausing on stepObject after each one. receivedDataFromBLE wakes
 * those pauses through process_run. A 0x81 reply sets SKIP_COUNT; requestStepData then asks for
 * each stored record, and sendToday keeps polling the last one while the link is up. Commands sent
 * with an ack are resent every 3 s by ReSendRun until any reply cancels them.
 */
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

public class BLEService extends BleSdkService {

    public static String TARGET_TYPE = "tim.spark.com.jump.service.BLE_Service.TARGET_TYPE";
    public static String WEIGHT = "tim.spark.com.jump.service.BLE_Service.WEIGHT";
    public final static int SEND_RESET_TIME_HEADER = 0x31;
    public final static int SEND_DATA_REQUEST_HEADER = 0x34;
    public final int DEFAULT_NOT_RECEIVE_ACK_TIME = 3 * 1000; //判断是否收到ack 默认3s
    /**
     * Monitor shared by every sending step and by process_run: senders pause on it, and a reply
     * from the device wakes them with notifyAll.
     */
    public Object stepObject = new Object();
    int type, target, weight;
    /**
     * Last 3-byte 0x81 reply, set in receivedDataFromBLE and passed to sendToday; it stays null
     * until such a reply arrives.
     */
    ArrayList<Integer> list;
    /**
     * Only the most recently posted resend is kept here, so process_run can cancel only that one.
     */
    Runnable reSendRun;
    final int REQUEST_SKIP_COUNT_DATA = 0x1;
    /**
     * Number of stored records, taken from byte 1 of the 0x81 reply; requestStepData asks for
     * indexes 0 to SKIP_COUNT-1.
     */
    int SKIP_COUNT = 0;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /**
         * 接收体重和目标类型
         */
        if (intent != null) {
            // Without these extras, weight falls back to 65 and type to -1; a null intent leaves
            // both unchanged.
            weight = intent.getIntExtra(WEIGHT, 65);
            type = intent.getIntExtra(TARGET_TYPE, -1);
        }
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * 连接成功后，发送数据
     */
    @Override
    public void sendDataWhenConnected() {
        // The clock sync goes out without an ack. Each process_wait that follows returns after at
        // most 3 s, or sooner when a reply triggers process_run.
        sendDataToDevice(getDateList(SEND_RESET_TIME_HEADER), false);
        process_wait(stepObject, DEFAULT_NOT_RECEIVE_ACK_TIME);
        // The profile is the only step here sent with an ack, so it is resent every 3 s until the
        // device answers.
        sendProfile(weight, true);
        process_wait(stepObject, DEFAULT_NOT_RECEIVE_ACK_TIME);
        Log.d(TAG,""+BLEAplication.type);
        Log.d(TAG,""+BLEAplication.target);
        Log.d(TAG,""+BLEAplication.targetOn);

        // With targets switched off, the device still gets a target: type 0 with value 1.
        if (!BLEAplication.targetOn) {
            sendTarget(0, 1, false);
        } else {
            sendTarget(BLEAplication.type, BLEAplication.target, false);
        }
        // The reply to this request is the 0x81 record count, so SKIP_COUNT is set before
        // requestStepData reads it, unless the wait times out first.
        sendDataToDevice(getDataCommand(SEND_DATA_REQUEST_HEADER, 0, 0), false);
        process_wait(stepObject, DEFAULT_NOT_RECEIVE_ACK_TIME);
        requestStepData();
    }
    /**
     * 请求跳绳历史数据
     */
    public void requestStepData() {
        // With SKIP_COUNT at 0, no record is requested and control goes straight to sendToday.
        for (int i = 0; i < SKIP_COUNT; i++) {
            ArrayList<Integer> list = getDataCommand(SEND_DATA_REQUEST_HEADER, REQUEST_SKIP_COUNT_DATA, i);
            MyLog.v(TAG, "sent:" + list.toString());
            // Held from the send until the wait, so a quick reply cannot notify before it.
            synchronized (stepObject) {
                sendDataToDevice(list, true);
                process_wait(stepObject);
            }

        }
        // Here list is the field holding the 0x81 reply, because the loop's local list is out of
        // scope; if the field is still null, sendToday returns at once.
        sendToday(list);



    }
    /**
     * 发送数据
     *
     * @param list    数据内容
     * @param isNeedAck 发送的指令是否需要ack
     */
    public void sendDataToDevice(ArrayList<Integer> list, boolean isNeedAck) {
        // sendData alone sends once. With isNeedAck, a ReSendRun is also scheduled, and it calls
        // this method again, so the command repeats every 3 s until process_run removes it.
        sendData(list);
        if (isNeedAck) {
            reSendRun = new ReSendRun(list);
            reSendHandler.postDelayed(reSendRun, DEFAULT_NOT_RECEIVE_ACK_TIME);
        }
    }




    /**
     * Built with the no-argument constructor, so resends run on the looper of the thread that
     * creates the service.
     */
    Handler reSendHandler = new Handler();

    /**
     * 接收设备返回到数据
     *
     * @param action   notify返回
     * @param listData 数据内容
     */
    @Override
    public void receivedDataFromBLE(String action, ArrayList<Integer> listData, UUID uuid) {
        Intent intent = new Intent(action);
        // Replies without data are broadcast as the bare action.
        if (listData == null) {
            LocalBroadcastManager.getInstance(BLEService.this).sendBroadcast(intent);
        } else {
            MyLog.i(TAG, "listData:" + listData.toString());
            // A 3-byte 0x81 reply carries the record count in byte 1. That count drives
            // requestStepData, and this list is later handed to sendToday.
            if (listData.size() == 3 && listData.get(0) == 0x81) {
                //步数返回处理
                this.list = listData;

                SKIP_COUNT = listData.get(1);


            }
            // Any reply cancels the pending resend and wakes threads waiting on stepObject; the
            // count is set first, as the woken sender reads it.
            process_run(stepObject);
            if (listData.size() == 15 && listData.get(0) == 0x82) {
                //总步数返回
                String time = toHexString(listData.get(6)) + toHexString(listData.get(5));
                // Multi-byte fields arrive low byte first, so the hex strings are joined high byte
                // first; with byte 5 = 0x1E and byte 6 = 0x00 the string is "001e" and minutes is
                // 30.
                int minutes = Integer.parseInt(time, 16);

                String jump = toHexString(listData.get(10)) + toHexString(listData.get(9)) + toHexString(listData.get(8)) + toHexString(listData.get(7));
                int skips = Integer.parseInt(jump, 16);

                String cal = toHexString(listData.get(12)) + toHexString(listData.get(11));
                int calories = Integer.parseInt(cal, 16);

                String spd = toHexString(listData.get(14)) + toHexString(listData.get(13));
                int speed = Integer.parseInt(spd, 16);

                // Byte 1 is the record index, and bytes 2 to 4 are the record's start day, month
                // and two-digit year.
                int index = listData.get(1);
                int start_day = listData.get(2);
                int start_month = listData.get(3);
                int start_year = listData.get(4);

                SkipData data = new SkipData();
                data.setIndex(index + "");
                data.setStart_day(start_day + "");
                data.setStart_month(start_month + "");
                data.setStart_year(start_year + "");
                data.setMinutes(minutes);
                data.setSkips(skips);
                data.setCalories(calories);
                data.setSpeed(speed);

                data.setDate(ConstantsHelper.getTheDate(listData));

                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR) % 100;
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // The "back" extra holds 9 values: bytes 0 to 4 as received (header, index, day,
                // month, year), followed by the four decoded totals.
                ArrayList<Integer> skipRopedata = new ArrayList<>();
                for(int i=0;i<5;i++){
                    skipRopedata.add(listData.get(i));
                }
                skipRopedata.add(minutes);
                skipRopedata.add(skips);
                skipRopedata.add(calories);
                skipRopedata.add(speed);
                intent.putExtra("back",skipRopedata);

                // Only a record that started today, compared on the two-digit year, carries the
                // SkipData extra; sendToday(null) returns at once, so this callback is not held
                // up.
                if (year == start_year && month == start_month && day == start_day) {
                    intent.putExtra("skipData", data);
                    LocalBroadcastManager.getInstance(BLEService.this).sendBroadcast(intent);
                    //发送收到
                    ArrayList<Integer> ack = new ArrayList<Integer>();
                    ack.add(SEND_DATA_REQUEST_HEADER);
                    ack.add(REQUEST_SKIP_COUNT_DATA);
                    ack.add(index);
                    sendToday(null);
                    return;
                }
                else {
                    // Records that did not start today are broadcast with only the "back" extra.
                    Log.e("skipRopedata", "skipRopedata:" + skipRopedata);

                    LocalBroadcastManager.getInstance(BLEService.this).sendBroadcast(intent);
                    return;
                }

            }
            // Any other reply is forwarded raw, together with its characteristic UUID.
            intent.putExtra(SEND_LIST_DATA_NAME, listData);
            intent.putExtra(SEND_UUID_STR, uuid);
            LocalBroadcastManager.getInstance(BLEService.this).sendBroadcast(intent);
        }

    }


    /**
     * @param weight      设置板子的体重信息
     * @param isNeedAck 发送的指令是否需要ack
     */
    public void sendProfile(int weight, boolean isNeedAck) {
        // Weight is clamped to 30..136 before sending, so 20 becomes 30 and 150 becomes 136; the
        // packet is [0x32, weight, 10].
        if (weight < 30) {
            weight = 30;
        } else if (weight > 136) {
            weight = 136;
        }

        ArrayList<Integer> list = new ArrayList<>();
        list.add(0x32);
        list.add(weight);
        list.add(10);
        sendData(list);
        if (isNeedAck) {
            reSendRun = new ReSendRun(list);
            reSendHandler.postDelayed(reSendRun, DEFAULT_NOT_RECEIVE_ACK_TIME);
        }
    }

    /**
     * @param type      设置类型
     * @param target    具体目标值
     * @param isNeedAck 发送的指令是否需要ack
     */
    public void sendTarget(int type, int target, boolean isNeedAck) {
        // Both branches wait on stepObject for up to 3 s; with isNeedAck, a freshly built copy of
        // the same packet is also queued for resending.
        sendData(getTargetList(type, target));
        if (!isNeedAck) {
            process_wait(stepObject, DEFAULT_NOT_RECEIVE_ACK_TIME);
        } else {
            reSendRun = new ReSendRun(getTargetList(type, target));
            reSendHandler.postDelayed(reSendRun, DEFAULT_NOT_RECEIVE_ACK_TIME);
            process_wait(stepObject, DEFAULT_NOT_RECEIVE_ACK_TIME);
        }

    }
    /**
     * 获得发送设置给板子的消息byte list
     */
    public ArrayList<Integer> getTargetList(int type, int target) {
        // target is padded to 32 binary digits and cut into four bytes, which are sent low byte
        // first; for 300, "100101100" yields 44, 1, 0, 0. A negative target already has 32 digits,
        // so its two's-complement bytes are sent.
        String tmp = Integer.toBinaryString(target);
        int length = tmp.length();
        for (int i = 32 - length; i > 0; i--) {
            tmp = "0" + tmp;
        }

        String byte3 = tmp.substring(0, 8);
        String byte2 = tmp.substring(8, 16);
        String byte1 = tmp.substring(16, 24);
        String byte0 = tmp.substring(24, 32);

        ArrayList<Integer> list = new ArrayList<>();
        list.add(ConstantsHelper.SR_SET_TARGET);
        list.add(type);
        list.add(Integer.parseInt(byte0, 2));
        list.add(Integer.parseInt(byte1, 2));
        list.add(Integer.parseInt(byte2, 2));
        list.add(Integer.parseInt(byte3, 2));

        return list;
    }

    @Override
    public void onReceivedRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        Intent mIntent = new Intent(ACTION_GATT_RSSI);
        mIntent.putExtra(RSSI_VALUE, rssi);
        LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
    }



    /**
     * time set时获取当前时间 byte list
     */
    public ArrayList<Integer> getDateList(int header) {
        // The packet is [header, second, minute, hour, day, month, two-digit year]; month is
        // raised by one because Calendar.MONTH counts from 0.
        ArrayList<Integer> list_data = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR) % 100;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int minute = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int second = calendar.get(Calendar.SECOND);

        list_data.add(header);
        list_data.add(second);
        list_data.add(minute);
        list_data.add(hour);
        list_data.add(day);
        list_data.add(month);
        list_data.add(year);
        return list_data;
    }


    /**
     * run notify
     */
    @Override
    public void process_run(Object obj_data_key) {
        // Any reply counts as the acknowledgement: the latest pending resend is cancelled before
        // waiters are woken.
        if (reSendRun != null) {
            reSendHandler.removeCallbacks(reSendRun);
        }
        // notifyAll requires the monitor to be held, otherwise it throws
        // IllegalMonitorStateException.
        synchronized (obj_data_key) {
            obj_data_key.notifyAll();
        }
    }
    public void clear(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The clear-memory command is a single value, sent on its own thread without an
                // ack and without waiting on stepObject.
                ArrayList<Integer> clear = new ArrayList<>();
                clear.add(ConstantsHelper.SR_CLEAR_MEMORY);
                sendData(clear);

            }
        }).start();

    }
    Thread thread = new Thread();


    public String toHexString(int data) {
        String tmp = Integer.toHexString(data);
        // Padding to two digits keeps byte positions when strings are joined: 0x01 and 0x05 give
        // "0105" (261) rather than "15".
        if (tmp.length() == 1) {
            tmp = "0" + tmp;
        }
        return tmp;
    }



    /**
     * Holds one command for resending. run re-enters sendDataToDevice with an ack, which posts a
     * new ReSendRun into reSendRun, so the chain stops only when process_run removes the latest
     * one.
     */
    class ReSendRun implements Runnable {

        ArrayList<Integer> list;

        public ReSendRun(ArrayList<Integer> list) {
            this.list = list;
        }


        @Override
        public void run() {
            if (list != null) {
                sendDataToDevice(list, true);
            }
        }
    }
   /**
    * Loops while the link is up. Each pass fills its own list with [0x34, 1, SKIP_COUNT-1], waits
    * 1 s and, when there is a record to ask for, sends the list and waits up to 3 s for a reply.
    * The sync thread passes the 0x81 reply; the receive callback passes null and returns at once,
    * as it must not block the thread that delivers the replies.
    */
   public void sendToday(ArrayList<Integer> listData){
           ArrayList<Integer> list = new ArrayList<>();
           while (listData != null && mConnectionStates == STATE_CONNECTED){
               list.add(SEND_DATA_REQUEST_HEADER);
               list.add(REQUEST_SKIP_COUNT_DATA);
               // Asks for the last record index; with SKIP_COUNT 5, that is 4.
               list.add(SKIP_COUNT-1);
               Log.e(TAG, "mBluetoothGatt:" + mBluetoothGatt);
               sleep(1000);
               if(mBluetoothGatt!=null && SKIP_COUNT > 0) {
                   sendData(list);
                   process_wait(stepObject, DEFAULT_NOT_RECEIVE_ACK_TIME);
               }
               // Cleared so that each pass rebuilds exactly three entries instead of appending to
               // the previous ones.
               list.clear();
           }

   }
}
