/*
 * Tests the saver modes driven by the floating button of MainActivity. startSaving() turns
 * bluetooth on, launches the screen, plugs in USB with PowerService running and presses the
 * button. It then waits until bluetooth and master sync are off. Starting needs connectPower:
 * without power the button only shows a snackbar. A start records bluetooth, sync and wifi states
 * under the defstatus keys, marks turboStatus, counts admobInt and disables the mode spinner.
 * Stopping or unplugging turns back on what the defstatus keys recorded and resets the button.
 */
package com.cynomex.batterysaver;

import static com.cynomex.batterysaver.MainScreenTest.assertFab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class SaverModesTest extends AppTestBase {

    /**
     * The same default adapter whose shadow state the app reads and changes.
     */
    final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

    static Spinner modes(MainActivity main) {
        return (Spinner) main.findViewById(R.id.spinner1);
    }

    /**
     * Message of the progress dialog shown last, which names the running mode or the stop.
     */
    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Plugs in USB with PowerService running, as the system started it. */
    void onPower() {
        Robolectric.buildService(PowerService.class).create().startCommand(0, 1);
        battery(60, 100, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        assertTrue(db.getBoolean("connectPower", false));
    }

    /**
     * Bluetooth starts enabled so the mode has a setting to turn off and record.
     */
    ActivityController<MainActivity> startSaving() throws Exception {
        shadowOf(bluetooth).setEnabled(true);
        ActivityController<MainActivity> screen = launch();
        onPower();
        screen.get().findViewById(R.id.floatButton).performClick();
        await(() -> !bluetooth.isEnabled() && !ContentResolver.getMasterSyncAutomatically());
        return screen;
    }

    @Test
    public void selectedModeIsStoredDescribedAndRestored() {
        MainActivity main = launch().get();
        // Position 2 is Slow; the looper is advanced by a second so the selection's callbacks run.
        modes(main).setSelection(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, db.getLong("turboMode", -1));
        TextSwitcher description = (TextSwitcher) main.findViewById(R.id.textSwitcher);
        // Robolectric's ViewAnimator shadow leaves the text last set in getNextView().
        assertEquals(main.getString(R.string.slow_info), ((TextView) description.getNextView()).getText().toString());

        // A new launch restores the stored selection.
        assertEquals(2, modes(launch().get()).getSelectedItemPosition());
    }

    @Test
    public void startOnPowerRunsTheModeAfterRecordingTheSettings() throws Exception {
        MainActivity main = startSaving().get();
        // With no turboMode stored the Extreme text shows, position 0.
        assertEquals(main.getString(R.string.pdialog_text_extreme), message());
        assertTrue(db.getBoolean("defstatusBluetooth", false));
        assertTrue(db.getBoolean("defstatusSync", false));
        assertEquals(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled(),
                db.getBoolean("defstatusWifi", false));
        // Checks that the mode asked the system to kill background processes for this package.
        assertEquals(app.getPackageName(),
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertFab(main, R.color.fab_stop, R.drawable.ic_action_pause);
        assertFalse(modes(main).isEnabled());
        assertTrue(db.getBoolean("turboStatus", false));
        // The first start counts admobInt from 0 to 1.
        assertEquals(1, db.getInt("admobInt", 0));
    }

    @Test
    public void fourthStartTriesTheInterstitialThenRunsTheModeOnce() throws Exception {
        // A count of 3 makes this the fourth start, and turboMode 1 picks Fast.
        db.putInt("admobInt", 3);
        db.putLong("turboMode", 1);
        MainActivity main = startSaving().get();
        assertEquals(main.getString(R.string.pdialog_text_fast), message());
        // Only the progress dialog was shown, and admobInt went back to 0 while the mode still
        // ran.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(0, db.getInt("admobInt", -1));
        assertTrue(db.getBoolean("turboStatus", false));
    }

    @Test
    public void leavingWhileTheDialogShowsClosesItWithTheScreen() throws Exception {
        ActivityController<MainActivity> screen = startSaving();
        Dialog dialog = ShadowDialog.getLatestDialog();
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        // Work that the mode posted must run after destroy without touching the closed dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void withoutPowerTheButtonOnlyAsksToConnect() {
        MainActivity main = launch().get();
        main.findViewById(R.id.floatButton).performClick();
        idle();
        // Without power the only feedback is the snackbar text; no dialog, no turboStatus, button
        // unchanged.
        assertEquals(main.getString(R.string.toast_connect),
                ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertFalse(db.getBoolean("turboStatus", false));
        assertFab(main, R.color.fab_default, R.drawable.ic_action_power);
    }

    @Test
    public void stopRestoresWhatWasOn() throws Exception {
        MainActivity main = startSaving().get();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wifi is recorded as having been on and is now off, so stopping must turn it back on with
        // bluetooth and sync.
        db.putBoolean("defstatusWifi", true);
        wifi.setWifiEnabled(false);

        main.findViewById(R.id.floatButton).performClick();
        assertEquals(main.getString(R.string.pdialog_text_stop), message());
        await(() -> bluetooth.isEnabled() && ContentResolver.getMasterSyncAutomatically() && wifi.isWifiEnabled());
        assertFab(main, R.color.fab_default, R.drawable.ic_action_power);
        assertTrue(modes(main).isEnabled());
        assertFalse(db.getBoolean("turboStatus", true));
    }

    @Test
    public void unpluggingWhileSavingResetsTheMainScreen() throws Exception {
        MainActivity main = startSaving().get();
        // Unplugging during saving makes PowerService reset the mode, and the resumed screen shows
        // the idle button with the spinner enabled.
        battery(60, 100, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertFab(main, R.color.fab_default, R.drawable.ic_action_power);
        assertTrue(modes(main).isEnabled());
        assertFalse(db.getBoolean("turboStatus", true));
    }
}
