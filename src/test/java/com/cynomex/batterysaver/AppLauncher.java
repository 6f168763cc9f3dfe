package com.cynomex.batterysaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: the launcher activity from the manifest's MAIN/LAUNCHER
 * intent, taken to resumed, then one battery broadcast as the device sends it. Not part of the
 * test run; the README gives the command (values from -Dlevel, -Dscale, -Dplugged, -Dtemperature,
 * -Dvoltage, -Dtechnology).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's MAIN/LAUNCHER activity. With no such activity it is
        // null, and getComponent() below throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        // Sticky, so a receiver registered after the send still gets it. Integer.getInteger falls
        // back to the default when the property is absent or not a number. The defaults give 150
        // of 200 = 75% on the arc, 315 tenths of a degree shown as "31°C", and 4123 mV shown as
        // "4.12 V ".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("level", 150))
                .putExtra(BatteryManager.EXTRA_SCALE, Integer.getInteger("scale", 200))
                .putExtra(BatteryManager.EXTRA_PLUGGED, Integer.getInteger("plugged", BatteryManager.BATTERY_PLUGGED_USB))
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.getInteger("temperature", 315))
                .putExtra(BatteryManager.EXTRA_VOLTAGE, Integer.getInteger("voltage", 4123))
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, System.getProperty("technology", "Li-ion")));

        // The arc counts up on a thread of its own: let the main looper run until it settles.
        ArcProgress arc = (ArcProgress) main.findViewById(R.id.arcProgress);
        int shown = -1;
        // The counter goes back to 0 whenever the reading changes. The loop ends only after ten
        // passes in a row, about 500 ms, with the same value.
        for (int quiet = 0; quiet < 10; quiet = arc.getProgress() == shown ? quiet + 1 : 0) {
            shown = arc.getProgress();
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Robolectric's ViewAnimator shadow tracks the shown child apart from the view's own
        // index, so the text that TextSwitcher last set stands in its getNextView().
        TextView description = (TextView) ((TextSwitcher) main.findViewById(R.id.textSwitcher)).getNextView();
        System.out.println("Battery: " + arc.getProgress() + "%");
        System.out.println("Temperature: " + text(main, R.id.textInfo1));
        System.out.println("Voltage: " + text(main, R.id.textInfo2));
        System.out.println("Technology: " + text(main, R.id.textInfo3));
        System.out.println("Mode: " + ((Spinner) main.findViewById(R.id.spinner1)).getSelectedItem());
        System.out.println("Description: " + description.getText());
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
