/*
 * Turns each battery-changed broadcast into in-app local broadcasts. It reads status, plug type,
 * temperature, voltage, technology and level, and derives a whole-number percentage and whole
 * degrees. While GlobalClass reports the main activity as running, it sends an "info" broadcast on
 * the "BatteryTurbo" action. It also sends a "PowerService" broadcast naming the charging mode.
 * When the device is unplugged and the main activity is running, two info broadcasts go out in
 * turn: the first with chargingMode "null", the second with "noMode".
 */
package com.cynomex.batterysaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.v4.content.LocalBroadcastManager;

public class BatteryReceiver extends BroadcastReceiver{

	private GlobalClass globalClass;

	@Override
	public void onReceive(Context context, Intent batteryIntent) {
	    // The cast only succeeds when the application object is a GlobalClass; the field is
	    // refreshed on every broadcast.
	    globalClass = (GlobalClass) context.getApplicationContext();
	    // Any other action is ignored and nothing is sent.
	    if (batteryIntent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))
	    {
	    		int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

	    		/* How are we charging: USB or AC */
	    		int chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
	    		// A plug value that is neither USB, AC nor 0, such as -1 when the extra is
	    		// missing, matches none of the branches below and sends no "PowerService"
	    		// broadcast.
	    		boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
	    		boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

			/* Get some extra battery stats */
			int temp = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			int volt = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			String tech = batteryIntent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
			
			/* Get the current battery level */
			int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			
			/* Battery Percentage */
			int level_percent = -1;
			// The guard keeps -1 as the unknown percentage and avoids dividing by zero; for level
			// 45 and scale 50 the result is 4500 / 50 = 90.
			if (level >= 0 && scale > 0)
			{
				level_percent = (level * 100) / scale;
			}
			// The platform reports tenths of a degree Celsius, and integer division truncates, so
			// 287 becomes 28.
			temp /= 10;	
			
			if(globalClass.getmainActivityStatus() == true)
			{
				Intent intentB = new Intent("BatteryTurbo");
				intentB.putExtra("type", "info");
				// The literal text "null" is sent here, not a null reference.
				intentB.putExtra("chargingMode", "null");
				intentB.putExtra("level", level_percent);
				intentB.putExtra("templevel", temp);
				intentB.putExtra("status", status);
				intentB.putExtra("voltage", volt);
				intentB.putExtra("technology", tech);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intentB);
			}
			
			if(usbCharge == true)
			{
	    			Intent intent = new Intent("PowerService");
	    			intent.putExtra("batteryStatus", status);
	    			intent.putExtra("chargingMode", "usbMode");
	    			intent.putExtra("level", level_percent);
	    			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	    		}
	    		else if(acCharge == true)
	    		{
	    			Intent intent = new Intent("PowerService");
	    			intent.putExtra("batteryStatus", status);
	    			intent.putExtra("chargingMode", "acMode");	    		
	    			intent.putExtra("level", level_percent);
	    			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	    		}
	    		else if(chargePlug == 0)
	    		{
	    			Intent intent = new Intent("PowerService");
	    			// Only the mode is sent, so a receiver reading status or level gets its own
	    			// default.
	    			intent.putExtra("chargingMode", "noMode");
	    			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	    			
	    			// This should be sent only if the main activity is running
	    			if(globalClass.getmainActivityStatus() == true)
	    			{
		    			Intent intentB = new Intent("BatteryTurbo");
		    			intentB.putExtra("type", "info");
		    			intentB.putExtra("chargingMode", "noMode");
		    			intentB.putExtra("level", level_percent);
		    			intentB.putExtra("templevel", temp);
		    			intentB.putExtra("status", status);
		    			intentB.putExtra("voltage", volt);
		    			intentB.putExtra("technology", tech);
		    			LocalBroadcastManager.getInstance(context).sendBroadcast(intentB);
	    			}
	    		}
	    }
  	}
	 
}
