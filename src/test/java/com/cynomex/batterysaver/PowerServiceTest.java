/*
 * Tests PowerService's reaction to battery broadcasts and to boot. The service is built and
 * started by hand, then sticky ACTION_BATTERY_CHANGED intents from battery() drive it. Switches
 * set in TinyDB beforehand decide which notifications it posts and whether it opens MainActivity.
 * The connectPower flag marks a plug-in already handled, and unplugging resets that flag and
 * turboStatus, turns bluetooth back on and clears notifications. A destroyed service posts
 * nothing, and a boot broadcast starts the service only while the running flag in GlobalClass is
 * false.
 */
package com.cynomex.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class PowerServiceTest extends AppTestBase {

    static final int USB = BatteryManager.BATTERY_PLUGGED_USB;
    static final int AC = BatteryManager.BATTERY_PLUGGED_AC;
    static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Checks the notification under an id (1 for power, 2 for full) by its title, text and small
     * icon resources.
     */
    void assertNotified(int id, int title, int text) {
        Notification notification = notifications().getNotification(id);
        assertEquals(app.getString(title), shadowOf(notification).getContentTitle().toString());
        assertEquals(app.getString(text), shadowOf(notification).getContentText().toString());
        assertEquals(R.drawable.ic_logo_white, notification.getSmallIcon().getResId());
    }

    void startService() {
        Robolectric.buildService(PowerService.class).create().startCommand(0, 1);
    }

    @Test
    public void pluggingInNotifiesAndOpensTheMainScreenOncePerPlugIn() {
        db.putBoolean("switchNotifyUSB", true);
        db.putBoolean("switchOpen", true);
        startService();
        // USB plugged in with switchNotifyUSB and switchOpen on: notice 1 is posted and
        // MainActivity is started as a new task.
        battery(60, 100, USB, CHARGING);
        assertNotified(1, R.string.notify_title_usb, R.string.notify_msg_speedup);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(db.getBoolean("connectPower", false));
        // Still plugged in and connectPower already set, so a second broadcast opens nothing.
        battery(61, 100, USB, CHARGING);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Unplugged, then AC with its notice on and opening switched off.
        battery(61, 100, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        db.putBoolean("switchNotifyAC", true);
        db.putBoolean("switchOpen", false);
        battery(61, 100, AC, CHARGING);
        assertNotified(1, R.string.notify_title_ac, R.string.notify_msg_speedup);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(db.getBoolean("connectPower", false));
    }

    @Test
    public void otherPlugTypesAreNotPower() {
        db.putBoolean("switchNotifyUSB", true);
        db.putBoolean("switchNotifyAC", true);
        db.putBoolean("switchOpen", true);
        startService();
        // Wireless charging is not taken as power: no notice, no screen, connectPower stays false.
        battery(60, 100, BatteryManager.BATTERY_PLUGGED_WIRELESS, CHARGING);
        assertEquals(0, notifications().size());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(db.getBoolean("connectPower", false));
    }

    @Test
    public void fullAlarmOnlyAtHundredWithItsSwitchOn() {
        startService();
        // Full at 100 gives no alarm while switchFullAlarm is off.
        battery(100, 100, AC, BatteryManager.BATTERY_STATUS_FULL);
        assertNull(notifications().getNotification(2));
        db.putBoolean("switchFullAlarm", true);
        // With the switch on, 99 still gives none; only 100 of 100 posts notice 2.
        battery(99, 100, AC, CHARGING);
        assertNull(notifications().getNotification(2));
        battery(100, 100, AC, BatteryManager.BATTERY_STATUS_FULL);
        assertNotified(2, R.string.notify_title_full, R.string.notify_msg_full);
    }

    @Test
    public void unpluggingRestoresSettingsAndClearsNotifications() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        db.putBoolean("switchNotifyUSB", true);
        startService();
        battery(60, 100, USB, CHARGING);
        assertEquals(1, notifications().size());
        // Saving marked on, and bluetooth recorded as having been on but now off, as after a saver
        // mode ran.
        db.putBoolean("turboStatus", true);
        db.putBoolean("defstatusBluetooth", true);
        shadowOf(bluetooth).setEnabled(false);

        battery(60, 100, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertFalse(db.getBoolean("connectPower", true));
        assertFalse(db.getBoolean("turboStatus", true));
        // Bluetooth comes back on because defstatusBluetooth says it had been on.
        assertTrue(bluetooth.isEnabled());
        assertEquals(0, notifications().size());
    }

    @Test
    public void destroyedServiceStopsListeningAndIsNoLongerFlaggedRunning() {
        db.putBoolean("switchNotifyUSB", true);
        Robolectric.buildService(PowerService.class).create().startCommand(0, 1).destroy();
        assertFalse(global().getserviceStatus());
        // onDestroy unregisters the battery receiver, so the USB broadcast below changes nothing.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
        battery(60, 100, USB, CHARGING);
        assertEquals(0, notifications().size());
        assertFalse(db.getBoolean("connectPower", false));
    }

    @Test
    public void bootStartsTheServiceUnlessItRuns() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(PowerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // With the running flag set, a second boot broadcast starts nothing.
        global().setserviceStatus(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
