/*
 * Stand-in for the parts of an Android device that Robolectric leaves out: BLE is present and the
 * adapter is on, started services really run (one instance per class, as the system keeps it),
 * stopped ones are destroyed, and bindService hands clients the running instance's binder. The
 * shadows below let TabActivity start its tabs' activities as a device does. Used by the starts,
 * the library example and the tests alike; it is no part of the app.
 */
package com.spark.tian.standin;

import android.app.ActivityGroup;
import android.app.Application;
import android.app.Service;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.concurrent.TimeUnit;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class AndroidHost {
    private final Application app;
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private final Map<String, Integer> startIds = new HashMap<>();

    /** Sets the phone up as it would be: BLE present, Bluetooth on. */
    public AndroidHost() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
    }

    public BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Declares a service of the program, so that binding to it reaches a running instance. */
    public <T extends Service> T serve(Class<T> cls) {
        ServiceController<? extends Service> controller = running.get(cls.getName());
        if (controller == null) {
            controller = Robolectric.buildService(cls).create();
            running.put(cls.getName(), controller);
            startIds.put(cls.getName(), 0);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
                    new ComponentName(app, cls), controller.get().onBind(new Intent(app, cls)));
        }
        return cls.cast(controller.get());
    }

    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = running.get(cls.getName());
        return controller == null ? null : cls.cast(controller.get());
    }

    /** Runs what the system would have run for the startService and stopService calls so far. */
    public void runServices() {
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = running.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
                try {
                    serve(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        while ((intent = shadowApp.getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                serve(cls);
                int startId = startIds.get(cls.getName()) + 1;
                startIds.put(cls.getName(), startId);
                running.get(cls.getName()).withIntent(intent).startCommand(0, startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the given time pass, on the main thread as on the other threads. */
    public void run(long millis) {
        for (long passed = 0; passed < millis; passed += 50) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass until the condition holds, at most the given time; returns the condition. */
    public boolean runUntil(Condition condition, long millis) {
        for (long passed = 0; passed < millis && !condition.holds(); passed += 50) {
            run(50);
        }
        return condition.holds();
    }

    public interface Condition {
        boolean holds();
    }

    // The shadows below go in robolectric.properties: they replace Robolectric's own shadows of
    // the tab classes with none, so the framework's TabHost starts each tab's activity.
    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }

    @Implements(ActivityGroup.class)
    public static class ActivityGroupShadow extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class TabActivityShadow extends ActivityGroupShadow {
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class SdkSandboxActivityAuthorityShadow {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
