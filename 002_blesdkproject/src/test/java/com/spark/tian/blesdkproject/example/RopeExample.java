package com.spark.tian.blesdkproject.example;

import android.app.Application;
import android.content.Intent;

import com.spark.tian.blesdkproject.BaseConnService;
import com.spark.tian.standin.AndroidHost;
import com.spark.tian.standin.RopeDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs ExampleService against the rope stand-in for a few seconds (README: the library example).
 * Its name is outside surefire's test patterns, so only -Dtest=RopeExample runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class RopeExample {

    @Test
    public void run() throws Exception {
        AndroidHost host = new AndroidHost();
        RopeDevice rope = new RopeDevice(host.adapter(), "C8:FD:19:00:12:34", "SKIP ROPE", RopeDevice.recordsFile());
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, ExampleService.class).putExtra(BaseConnService.DEVICE_ADDRESS, rope.address));
        host.run(3000);
        rope.close();
    }
}
