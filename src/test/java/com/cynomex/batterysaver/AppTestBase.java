package com.cynomex.batterysaver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app's parts as the system does and feeds battery state as the device does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    interface Condition {
        boolean holds();
    }

    Application app;
    TinyDB db;

    @Before
    public void newProcess() {
        // LocalBroadcastManager keeps one instance a process; each test is a new process.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        app = RuntimeEnvironment.getApplication();
        db = new TinyDB(app);
    }

    GlobalClass global() {
        return (GlobalClass) app;
    }

    /** MainActivity from the launcher intent, taken to resumed. */
    ActivityController<MainActivity> launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, postCreate, resume and makes the window visible.
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** Battery state as the device sends it: a sticky ACTION_BATTERY_CHANGED. */
    void battery(int level, int scale, int plugged, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        // A level below 0 leaves EXTRA_LEVEL out to drive the missing-extra path. MainScreenTest
        // then sees the arc at -1.
        if (level >= 0) {
            intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        }
        app.sendStickyBroadcast(intent);
        // Runs the receivers queued on the main looper, so callers can assert right after the
        // call.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and background work run until the condition holds. */
    static void await(Condition condition) throws InterruptedException {
        // Up to 500 passes of 10 ms, about five seconds plus idle time. If the condition still
        // fails after that, the assert below fails the test.
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.holds());
    }
}
