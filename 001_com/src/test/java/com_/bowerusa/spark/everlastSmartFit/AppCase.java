package com_.bowerusa.spark.everlastSmartFit;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.spark.tian.standin.AndroidHost;
import com.spark.tian.standin.RopeDevice;

import com_.bowerusa.spark.everlastSmartFit.dao.SkipRopeDao;
import com_.bowerusa.spark.everlastSmartFit.service.BLE_Service;
import com_.bowerusa.spark.everlastSmartFit.view.JumpActivity;
import com_.bowerusa.spark.everlastSmartFit.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests and its start share: the host, the rope in range and saved as
 * ConnectionActivity saves it, and MainActivity started as Android starts it.
 */
public abstract class AppCase {
    public static final String ADDRESS = "C8:FD:19:00:12:34";
    public static final String NAME = "SKIP ROPE";
    protected Application app;
    protected AndroidHost host;
    protected RopeDevice rope;
    protected ActivityController<MainActivity> main;

    @Before
    public void setUpHost() throws Exception {
        // The app keeps its state in statics, which outlive one test in the same sandbox.
        BLEAplication.bleConnection = false;
        BLEAplication.target = 0;
        BLEAplication.type = -1;
        BLEAplication.target_skips = 0;
        BLEAplication.target_cals = 0;
        BLEAplication.target_time = null;
        BLEAplication.targetOn = false;
        BLEAplication.mAddress = null;
        BLEAplication.mName = null;
        BLE_Service.isWhile = false;
        app = RuntimeEnvironment.getApplication();
        host = new AndroidHost();
        host.serve(BLE_Service.class);
        rope = new RopeDevice(host.adapter(), ADDRESS, NAME, RopeDevice.recordsFile());
    }

    @After
    public void tearDownHost() {
        BLE_Service.isWhile = false;
        rope.close();
    }

    protected void savePairedRope() {
        app.getSharedPreferences("device", Context.MODE_PRIVATE).edit()
                .putString("address", ADDRESS).putString("name", NAME).commit();
    }

    /** Stores a row as JumpActivity stores a record. */
    protected void store(String date, int minutes, int skips, int calories) {
        ContentValues values = new ContentValues();
        values.put("userid", "User");
        values.put("date", date);
        values.put("activityTime", minutes);
        values.put("skipCount", skips);
        values.put("calories", calories);
        values.put("speed", 100);
        values.put("fatBurnt", calories / 7.2);
        assertTrue(new SkipRopeDao(app).insertSkipRopeRecord(values));
    }

    protected MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        host.run(100);
        return main.get();
    }

    /** Lets time pass until the app has the rope connected. */
    protected void waitConnected() {
        assertTrue(host.runUntil(new AndroidHost.Condition() {
            @Override
            public boolean holds() {
                return BLEAplication.bleConnection;
            }
        }, 5000));
    }

    /** Starts the app with the rope paired and waits until it is connected. */
    protected JumpActivity startConnected() {
        savePairedRope();
        startMain();
        waitConnected();
        return jump();
    }

    /** Starts the app with the rope paired and waits until today's record is on the Jump screen. */
    protected JumpActivity startSynced() {
        savePairedRope();
        startMain();
        assertTrue(host.runUntil(new AndroidHost.Condition() {
            @Override
            public boolean holds() {
                return BLE_Service.isWhile && text(jump(), R.id.tv_jump_1).length() > 0;
            }
        }, 20000));
        return jump();
    }

    protected JumpActivity jump() {
        return (JumpActivity) main.get().getLocalActivityManager().getActivity("tag1");
    }

    /** Builds the activity that the given one started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
