/*
 * Runs in the background and reacts to charging-state broadcasts. On creation it registers a
 * BatteryReceiver for system battery-change broadcasts. On each start it listens for local
 * "PowerService" broadcasts whose extras carry status, level and a chargingMode string. Based on
 * switches stored in TinyDB, a connected charger (usbMode or acMode) posts a notification and may
 * open MainActivity once per connection, a full battery posts a separate notification, and noMode
 * clears the connection flag, turbo state and all notifications.
 */
package com.cynomex.batterysaver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class PowerService extends Service {

    private Functions functions;
    private TinyDB tinydb;
    private GlobalClass globalClass;
    private NotificationCompat.Builder buildNotify;
    private NotificationManager notificationManager;

    /**
     * The three chargingMode checks are independent ifs, and the full-battery check runs before
     * them, so one intent can post both notifications; level reads as 1 when its extra is missing.
     */
    private BroadcastReceiver PowerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int status = intent.getIntExtra("batteryStatus", BatteryManager.BATTERY_STATUS_UNKNOWN);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 1);
            String chargingMode = intent.getStringExtra("chargingMode");

            // Fires only while charging or full and at level 100 or more, under id 2 so it stays
            // apart from the connection notification with id 1, and a repeat broadcast replaces it
            // instead of stacking.
            if(status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL){

                if(tinydb.getBoolean("switchFullAlarm",false)){
                    if(level>=100){
                        Log.e("ALERT!: ", " Battery Level is Full "+status, null);
                        turboNotify(2, getResources().getString(R.string.app_name), getResources().getString(R.string.notify_title_full), getResources().getString(R.string.notify_msg_full));
                    }
                }

            }

            if(chargingMode.equals("usbMode")){

                Log.i("Service Receiver: ", " usbMode ACTIVE ", null);

                if(tinydb.getBoolean("switchNotifyUSB", false)){

                    if(level<=100){
                        turboNotify(1, getResources().getString(R.string.app_name), getResources().getString(R.string.notify_title_usb), getResources().getString(R.string.notify_msg_speedup));
                    }

                }

                if(tinydb.getBoolean("switchOpen",false)){

                    // connectPower limits the launch to the first connected broadcast: with
                    // connectPower false the first usbMode broadcast opens MainActivity, the put
                    // below sets it true so later broadcasts skip it, and a noMode broadcast
                    // re-arms it.
                    if(!globalClass.getmainActivityStatus() && !tinydb.getBoolean("connectPower",false)){

                        Intent dialogIntent = new Intent(PowerService.this, MainActivity.class);
                        // A service has no activity task of its own, so starting an activity from
                        // it needs NEW_TASK.
                        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(dialogIntent);
                    }
                }

                tinydb.putBoolean("connectPower",true);
            }

            if(chargingMode.equals("acMode")){

                Log.e("Service Receiver: ", " acMode ACTIVE ", null);

                if(tinydb.getBoolean("switchNotifyAC",false)){

                    if(level<=100){
                        turboNotify(1, getResources().getString(R.string.app_name), getResources().getString(R.string.notify_title_ac), getResources().getString(R.string.notify_msg_speedup));
                    }

                }


                if(tinydb.getBoolean("switchOpen",false)){

                    if(!globalClass.getmainActivityStatus() && !tinydb.getBoolean("connectPower",false)){

                        Intent dialogIntent = new Intent(PowerService.this, MainActivity.class);
                        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(dialogIntent);

                    }

                }

                tinydb.putBoolean("connectPower",true);

            }

            if(chargingMode.equals("noMode")){

                tinydb.putBoolean("connectPower",false);

                if(tinydb.getBoolean("turboStatus",false)){

                    // turboStatus is cleared only when the main activity is not showing, but
                    // setDefaultParams runs whenever turbo was on.
                    if(!globalClass.getmainActivityStatus()){
                        tinydb.putBoolean("turboStatus",false);
                    }

                    functions.setDefaultParams();

                    Log.i("PowerService", "sin conexion a corriente");
                }

                // notificationManager is set only once turboNotify has run in this service
                // instance, so before that there is nothing to cancel.
                if(notificationManager!=null){
                    notificationManager.cancelAll();
                }

            }

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        globalClass = (GlobalClass) getApplicationContext();
        tinydb = new TinyDB(this);
        functions = new Functions(this);

        globalClass.setserviceStatus(true);

        registerBatteryReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY has the system recreate the service after it is killed and call this again.
        LocalBroadcastManager.getInstance(this).registerReceiver(PowerReceiver, new IntentFilter("PowerService"));

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(batteryReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(PowerReceiver);
        globalClass.setserviceStatus(false);
        super.onDestroy();
    }

    private void turboNotify(int id, String tickerNtf, String titleNtf, String textNtf) {

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes both notification ids share one
        // PendingIntent that opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        buildNotify = new NotificationCompat.Builder(this);

        // The last setDefaults call replaces the earlier DEFAULT_ALL, so lights, sound and
        // vibration are what apply; setOnlyAlertOnce keeps a re-post under the same id from
        // alerting again.
        buildNotify
        .setAutoCancel(false)
        .setDefaults(Notification.DEFAULT_ALL)
        .setWhen(System.currentTimeMillis())
        .setSmallIcon(R.drawable.ic_logo_white)
        .setOnlyAlertOnce(true)
        .setTicker(tickerNtf)
        .setContentTitle(titleNtf)
        .setContentText(textNtf)
        .setContentIntent(contentIntent)
        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id, buildNotify.build());
    }

    private BroadcastReceiver batteryReceiver;
    private void registerBatteryReceiver() {
        // ACTION_BATTERY_CHANGED is delivered only to receivers registered in code, so it is
        // registered here when the service is created and unregistered in onDestroy.
        IntentFilter batteryfilter = new IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        this.registerReceiver(batteryReceiver, batteryfilter);
    }
}
