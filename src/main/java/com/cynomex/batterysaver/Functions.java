/*
 * Switches power-hungry device features off and restores them later, using TinyDB as the shared
 * store between those steps. backupParams records whether Wi-Fi, Bluetooth, master sync and,
 * before Lollipop, mobile data are on, and saves brightness as a percentage. Each *Func method
 * given "OFF" turns its feature off only if it is on. setDefaultParams re-enables only what the
 * backup recorded as on. backupParams must run first: a missing key reads as false or 0, so
 * nothing is re-enabled and, below Marshmallow, brightness is set to 0. taskFunc separately asks
 * the system to stop background processes.
 */
package com.cynomex.batterysaver;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Functions {

	Context mContext;
	TinyDB tinydb;
	ActivityManager activityManager;
	
	public Functions(Context mContext)
	{
		this.mContext = mContext;
		tinydb = new TinyDB(mContext);
		activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	public void taskFunc()
	{
		/* Task Functions */
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			
			Log.i("TaskFunction", "Buscando aplicaciones API < 23");
			
			// Below Lollipop, each running process whose name is non-empty and lacks the excluded
			// prefix gets a killBackgroundProcesses call by name and a killProcess call by pid;
			// killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission.
			List<ActivityManager.RunningAppProcessInfo> processInfo = activityManager.getRunningAppProcesses();
			for(int i=0; i<processInfo.size(); i++)
			{
				String taskName = processInfo.get(i).processName;
				int pid = processInfo.get(i).pid;

				if(!taskName.isEmpty() && !taskName.startsWith("com.mobilestudios"))
				{
					Log.i("Task List", "Name: " + taskName);
					activityManager.killBackgroundProcesses(taskName);
					android.os.Process.killProcess(pid);
				}
			}
		}
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			final PackageManager pm = mContext.getPackageManager();
			// From Lollipop on, the targets are installed apps that have a launch intent, and each
			// gets only a killBackgroundProcesses call by package name.
			List<ApplicationInfo> appList = checkForLaunchIntent(pm.getInstalledApplications(PackageManager.GET_META_DATA));

			Log.i("Launcher", "appList: " + appList);
			
			for (ApplicationInfo packageInfo : appList) {
				Log.d("Launcher", " App: " + pm.getApplicationLabel(packageInfo) + " Package Name: " + packageInfo.packageName);
				activityManager.killBackgroundProcesses(packageInfo.packageName);
			}
		}
		
	}

	/* Keep only the apps that have a launch intent */
	private List<ApplicationInfo> checkForLaunchIntent(List<ApplicationInfo> list) {

		final PackageManager pm = mContext.getPackageManager();
		// An app whose lookup throws is logged and left out rather than ending the scan; the input
		// order is kept.
		ArrayList<ApplicationInfo> applist = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo info:list) {
			try {
				if (null != pm.getLaunchIntentForPackage(info.packageName)) {
					applist.add(info);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return applist;
	}

	/* WiFi Functions */
	public void wifiFunc(String mode)
	{
		WifiManager wm;
		wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		// mode must be non-null; only "OFF" has an effect, and only while Wi-Fi is on, so this
		// method never turns Wi-Fi on.
		boolean is = wm.isWifiEnabled();
		
		if(mode.equals("OFF"))
		{
			if(is)
			{
				wm.setWifiEnabled(false);
				Log.e("WiFi","is: " + is);
			}
		}
	}
	
	/* Bluetooth Functions */
	public void btFunc(String mode)
	{
		// getDefaultAdapter returns null on hardware without Bluetooth, and in that case the
		// method only logs.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		if (mBluetoothAdapter != null) 
		{
			boolean is = mBluetoothAdapter.isEnabled();
			if(mode.equals("OFF"))
			{
				if(is)
				{
					mBluetoothAdapter.disable();
					Log.e("Bluetooth","is: " + is);
				}
			}
		}
		else
		{
			Log.e("Bluetooth", "Adapter problem");
		}
	}
	
	/* Mobile Data Functions */
	public void mdFunc(String mode)
	{
		// On Lollipop and later this method does nothing.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ConnectivityManager dataManager;

			dataManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Get the Method
			Method dataMtd = null;
			Method mdEnabled = null;
			try {
				// Both are hidden ConnectivityManager methods, found by name through reflection
				// and made accessible before use.
				dataMtd = ConnectivityManager.class.getDeclaredMethod(
						"setMobileDataEnabled", boolean.class);
				mdEnabled = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			dataMtd.setAccessible(true);
			mdEnabled.setAccessible(true);

			try {
				// The current state is read first so that setMobileDataEnabled(false) is called
				// only when data is on; invocation errors are printed and the method returns.
				boolean is = ((Boolean) mdEnabled.invoke(dataManager)).booleanValue();
				if(mode.equals("OFF"))
				{
					if(is)
					{
						dataMtd.invoke(dataManager, false);
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
	
	/* Brightness Functions */
	public void brightFunc(int b)
	{
		// b is a percentage; on Marshmallow and later nothing is changed or recorded.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

			ContentResolver cResolver = mContext.getApplicationContext().getContentResolver();

			try {
				float Brightness = android.provider.Settings.System.getInt(cResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS);
				float Conv = 0;

				// The setting runs from 0 to 255, so 128 becomes 100 * 128 / 255 = 50.2, which
				// rounds to 50 and is stored as saveBrightness.
				Conv = 100 * Brightness / 255;
				Conv = Math.abs(Conv);

				int proportion = Math.round(Conv);
				Log.i("Current Brightness", " Value-> " + proportion);
				// Save the current brightness as a percentage
				tinydb.putInt("saveBrightness", proportion);

			} catch (Settings.SettingNotFoundException e1) {
				e1.printStackTrace();
			}

			// Convert the percentage to the 0-255 range
			b = b * 255 / 100;
			b = Math.abs(b);

			// Validation section
			if (b < 0)
				b = 0;
			else if (b > 255) { // Always take care with picturer
								// overflow
				b = 255;
			}

			android.provider.Settings.System.putInt(cResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, b);

			// Read the value back to see if it changed
			try {
				float Brightness = android.provider.Settings.System.getInt(cResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS);
				float Conv = 0;

				Conv = 100 * Brightness / 255;
				Conv = Math.abs(Conv);

				int proportion = Math.round(Conv);

				// changedBrightness compares rounded percentages, not raw values: starting from
				// 128 with b = 50, the write gives 127, which rounds back to 50, so it is recorded
				// as not changed. The default of 1 applies only when the first read failed.
				if (proportion != tinydb.getInt("saveBrightness", 1)) {
					tinydb.putBoolean("changedBrightness", true);
					Log.i("Brightness", "Changed!");
				} else {
					tinydb.putBoolean("changedBrightness", false);
					Log.i("Brightness", "NOT Changed!");
				}

			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

		}
	}
	
	/* Sync Functions */
	public void syncFunc(String mode)
	{
		Log.i("Functions", "Sync Functions");
		
		// Master sync is turned off only when it is on; no other mode does anything.
		boolean is = ContentResolver.getMasterSyncAutomatically();
		if(mode.equals("OFF"))
		{
			if(is)
			{
				ContentResolver.setMasterSyncAutomatically(false);
			}
		}
	}
	
	/* Status Bar Height */
	public int getStatusBarHeight() { 
	      int result = 0;
	      // The framework dimension is looked up by name; getIdentifier returns 0 when it is
	      // absent, and the method then returns 0. The result is in pixels.
	      int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = mContext.getResources().getDimensionPixelSize(resourceId);
	      } 
	      return result;
	}
	
	public void backupParams()
	{
		/* Default Status */
		WifiManager wm;
		wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		boolean is = wm.isWifiEnabled();
		tinydb.putBoolean("defstatusWifi", is);

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) 
		{
			is = mBluetoothAdapter.isEnabled();
			// Without an adapter this key is not written, so any earlier value stays.
			tinydb.putBoolean("defstatusBluetooth", is);
		}
		
		is = ContentResolver.getMasterSyncAutomatically();
		tinydb.putBoolean("defstatusSync", is);
		
		ContentResolver cResolver = mContext.getApplicationContext().getContentResolver();
		try {
			float Brightness = android.provider.Settings.System.getInt(cResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS);
			float Conv = 0;

			// This is the same percentage conversion as in brightFunc: full brightness of 255 is
			// stored as 100.
			Conv = 100 * Brightness / 255;
			Conv = Math.abs(Conv);

			int proportion = Math.round(Conv);
			tinydb.putInt("defaultBrightness", proportion);

		} catch (Settings.SettingNotFoundException e1) {
			e1.printStackTrace();
		}
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ConnectivityManager dataManager;

			dataManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Get the Method
			Method dataMtd = null;
			Method mdEnabled = null;
			try {
				dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
				mdEnabled = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			dataMtd.setAccessible(true);
			mdEnabled.setAccessible(true);

			try {
				is = ((Boolean) mdEnabled.invoke(dataManager)).booleanValue();
				// Mobile data is recorded only before Lollipop; on later versions the key keeps
				// whatever it held.
				tinydb.putBoolean("defstatusMobileData", is);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
				
		String TAG_DEF = "DEFAULT SETTINGS"; 
		// Values are read back from TinyDB, so a key that was never written logs its default.
		Log.i(TAG_DEF, "Wifi: " + tinydb.getBoolean("defstatusWifi", false));
		Log.i(TAG_DEF, "Bluetooth: " + tinydb.getBoolean("defstatusBluetooth", false));
		Log.i(TAG_DEF, "Mobile Data: " + tinydb.getBoolean("defstatusMobileData", false));
		Log.i(TAG_DEF, "Sync: " + tinydb.getBoolean("defstatusSync", false));
		Log.i(TAG_DEF, "Brightness: " + tinydb.getInt("defaultBrightness", 0));
	}

	/* Default Settings */
	public void setDefaultParams() {
		/* Wifi */
		if (tinydb.getBoolean("defstatusWifi", false))
		{
			// This runs only when the backup recorded Wi-Fi as on; a feature recorded as off is
			// left as it is, not switched off.
			WifiManager wm;
			wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
			if (wm != null)
			{
				wm.setWifiEnabled(true);
			}
		}
		
		/* Bluetooth */
		if (tinydb.getBoolean("defstatusBluetooth", false))
		{
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null) 
			{
				mBluetoothAdapter.enable();
			}
		}
		
		/* Sync */
		if (tinydb.getBoolean("defstatusSync", false))
		{
			ContentResolver.setMasterSyncAutomatically(true);
		}
		
		/* Brightness */
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

			ContentResolver cResolver = mContext.getApplicationContext().getContentResolver();

			// Convert the percentage to the 0-255 range
			int b = tinydb.getInt("defaultBrightness", 0);
			// A defaultBrightness of 100 gives 255, and an absent key gives 0.
			b = b * 255 / 100;
			b = Math.abs(b);

			// Validation section
			if (b < 0)
				b = 0;
			else if (b > 255) { // Always take care with picturer overflow
				b = 255;
			}

			android.provider.Settings.System.putInt(cResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, b);
		}
		
		/* Mobile Data */
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ConnectivityManager dataManager;

			dataManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

			Method dataMtd = null;
			Method mdEnabled = null;
			try {
				dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
				mdEnabled = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			dataMtd.setAccessible(true);
			mdEnabled.setAccessible(true);

			try {
				// Mobile data is turned on only when the backup recorded it as on; it is never
				// turned off here.
				if (tinydb.getBoolean("defstatusMobileData", false))
				{
					dataMtd.invoke(dataManager, true);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

	}
	
}
