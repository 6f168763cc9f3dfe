/*
 * Tests the main screen of a fresh install from its launcher intent. The first test checks the
 * title, cards, the three saver modes and the idle floating button. It also checks the defaults
 * stored on first launch, the PowerService start and the activity-status flag in GlobalClass
 * across pause and resume. The second test feeds battery broadcasts and checks that the info texts
 * and arc follow them only while the activity is resumed.
 */
package com.cynomex.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainScreenTest extends AppTestBase {

    /**
     * The floating button's idle or running look: its tint's default color and the drawable
     * resource its icon was created from.
     */
    static void assertFab(MainActivity main, int color, int icon) {
        FloatingActionButton fab = (FloatingActionButton) main.findViewById(R.id.floatButton);
        assertEquals(main.getResources().getColor(color), fab.getBackgroundTintList().getDefaultColor());
        assertEquals(icon, shadowOf(fab.getDrawable()).getCreatedFromResId());
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void firstLaunchShowsTheMainScreenAndStartsTheService() {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();

        assertEquals("Battery Saver", text(main, R.id.textTop));
        for (int card : new int[] {R.id.cardModes, R.id.cardTips}) {
            assertEquals(View.VISIBLE, main.findViewById(card).getVisibility());
        }
        Spinner modes = (Spinner) main.findViewById(R.id.spinner1);
        // Three modes, in order Extreme, Fast, Slow; their positions are what SaverModesTest
        // stores under turboMode.
        assertEquals(3, modes.getCount());
        assertEquals("Extreme Fast Slow", modes.getItemAtPosition(0) + " " + modes.getItemAtPosition(1) + " " + modes.getItemAtPosition(2));
        assertFab(main, R.color.fab_default, R.drawable.ic_action_power);
        // First launch stores true for these three switches and sets firstConfig to false, so the
        // defaults are written only once.
        assertTrue(db.getBoolean("switchOpen", false) && db.getBoolean("switchNotifyAC", false)
                && db.getBoolean("switchNotifyUSB", false));
        assertFalse(db.getBoolean("firstConfig", true));
        // The ads stand-in has no ad: the banner card goes away.
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.cardBanner).getVisibility());

        // Robolectric only records the service start, so it is built and started by hand to see it
        // set serviceStatus.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PowerService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(PowerService.class, service).create().startCommand(0, 1);
        assertTrue(global().getserviceStatus());

        // The flag is true while MainActivity is resumed and false after pause, as the next lines
        // show.
        assertTrue(global().getmainActivityStatus());
        controller.pause();
        assertFalse(global().getmainActivityStatus());
        controller.resume();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void batteryBroadcastsUpdateTheScreenWhileItIsResumed() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        ArcProgress arc = (ArcProgress) main.findViewById(R.id.arcProgress);

        // 150 of 200 gives 75 percent; 315 tenths of a degree shows as 31°C, and 4123 mV shows as
        // 4.12 V with a trailing space.
        battery(150, 200, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("31°C", text(main, R.id.textInfo1));
        assertEquals("4.12 V ", text(main, R.id.textInfo2));
        assertEquals("Li-ion", text(main, R.id.textInfo3));
        // The first update counts the arc up on a thread of its own.
        assertTrue(arc.getProgress() < 75);
        await(() -> arc.getProgress() == 75);

        // The count-up's last step is posted up to 14 ms after the arc first reads 75.
        Thread.sleep(100);
        idle();
        // Later ones set it straight.
        battery(40, 100, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(40, arc.getProgress());
        // battery() leaves EXTRA_LEVEL out for a negative level; the arc then reads -1, set
        // straight as for 40.
        battery(-1, 100, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(-1, arc.getProgress());

        // Once paused, the screen takes no broadcasts: the arc, the 31°C and Li-ion stay as they
        // were, not 10, 50°C or NiMH.
        controller.pause();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 10).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 500).putExtra(BatteryManager.EXTRA_TECHNOLOGY, "NiMH"));
        idle();
        assertEquals(-1, arc.getProgress());
        assertEquals("31°C", text(main, R.id.textInfo1));
        assertEquals("Li-ion", text(main, R.id.textInfo3));
    }
}
