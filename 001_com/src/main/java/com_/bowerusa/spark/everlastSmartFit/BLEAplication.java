/*
 * Application subclass whose public static fields hold connection, device, target and intent state
 * that any class in the process can read or change. When the process starts, it hands itself to
 * MyLog.getInstance before any activity is created.
 */
package com_.bowerusa.spark.everlastSmartFit;

import android.app.Application;
import android.content.Intent;

import com_.bowerusa.spark.everlastSmartFit.log.MyLog;
import com_.bowerusa.spark.everlastSmartFit.view.TargetActivity;

public class BLEAplication extends Application {

    public static boolean bleConnection = false;
    public static String mAddress;
    public static String mName;
    public static int target = 0;
    public static int type = -1;
    public static int target_skips = 0;
    public static int target_cals = 0;
    public static String target_time;
    public static boolean targetOn = false;
    public static TargetActivity targetactivity;
    public static boolean devicePaired =false;
    public static Intent intent;

    @Override
    public void onCreate() {
        super.onCreate();
        MyLog.getInstance(this);
    }
}
