/*
 * Holds three in-memory flags on the application object so receivers and activities can share them
 * through the application context; they are not saved, so each new process starts with all three
 * false.
 */
package com.cynomex.batterysaver;

import android.app.Application;

public class GlobalClass extends Application {
	
	private boolean mainActivityStatus;
	private boolean serviceStatus;
	private boolean turboStatus;
	
	public boolean getmainActivityStatus()
	{
		return mainActivityStatus;
	}
	
	public void setmainActivityStatus(boolean s)
	{
		this.mainActivityStatus = s;
	}
	
	public boolean getserviceStatus()
	{
		return serviceStatus;
	}
	
	public void setserviceStatus(boolean s)
	{
		this.serviceStatus = s;
	}
	
	public boolean getturboStatus()
	{
		return turboStatus;
	}
	
	public void setturboStatus(boolean s)
	{
		this.turboStatus = s;
	}

}
