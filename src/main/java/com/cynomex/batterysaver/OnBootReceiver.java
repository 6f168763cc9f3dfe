/*
 * Starts PowerService when a broadcast arrives, unless GlobalClass already marks the service as
 * running, in which case it only logs.
 */
package com.cynomex.batterysaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnBootReceiver extends BroadcastReceiver{

    public OnBootReceiver() { }
    
	private GlobalClass globalClass;

    @Override
    public void onReceive(Context context, Intent intent) {
    		globalClass = (GlobalClass) context.getApplicationContext();
    		// In a freshly started process this flag is false, so the service is started.
    		if(globalClass.getserviceStatus() == true)
    		{
    			Log.i("Battery Service: ", " Running ", null);
    		}
    		else
    		{
    			Intent serviceIntent = new Intent(context, PowerService.class);
    			context.startService(serviceIntent);
    		}
    }
}
