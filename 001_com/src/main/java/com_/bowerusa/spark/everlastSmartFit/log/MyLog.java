/*
 * Sends each tagged message to Android's logcat and, once getInstance has opened a session, also
 * to a Nordic log session at the matching level. Before getInstance runs, or while the session is
 * null, messages go only to logcat.
 */
package com_.bowerusa.spark.everlastSmartFit.log;

import android.content.Context;
import android.util.Log;

import no.nordicsemi.android.log.ILogSession;
import no.nordicsemi.android.log.LogContract;
import no.nordicsemi.android.log.Logger;

public class MyLog {
    private static ILogSession mLogSession;

    public static void getInstance(Context context) {
        // Each call opens a new session, and that session replaces the previous one for all later
        // messages.
        mLogSession = Logger.newSession(context, "Log Collector", "BLE SDK Demo");
    }

    private static void showLog(String msg, int level) {
        if (mLogSession != null) {
            Logger.log(mLogSession, level, msg);
        }
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        // The session text is the tag and the message joined by two spaces.
        showLog(tag + "  " + msg, LogContract.Log.Level.DEBUG);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
        showLog(tag + "  " + msg, LogContract.Log.Level.VERBOSE);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        showLog(tag + "  " + msg, LogContract.Log.Level.INFO);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        showLog(tag + "  " + msg, LogContract.Log.Level.WARNING);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        showLog(tag + "  " + msg, LogContract.Log.Level.ERROR);
    }


}
