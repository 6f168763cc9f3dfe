/*
 * Shows a promotional dialog for two other apps and opens their store listing on request. The
 * constructor loads three typefaces from assets once. crossDialog inflates the layout and applies
 * those typefaces, then hides the card of each promoted package that is already installed. It
 * shows a caution block only when both cards are hidden, and wires each card button to dismiss the
 * dialog and call gPlayOpen. isPackageExisted backs both the card hiding and cpInstalledPkg, which
 * reports whether both packages are present.
 */
package com.cynomex.batterysaver;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CrossPromotion {

	Typeface robotoLight, robotoCLight, robotoCRegular;
	/**
	 * These package names serve both the install checks and the store listing lookups.
	 */
	String packageMB = "com.mobilestudios.mobilebooster";
	String packageSL = "com.mobilestudios.safelock";

	Context mContext;
	TinyDB tinydb;

	CardView cardMobileBooster;
	CardView cardSafeLock;
	
	/**
	 * crossDialog and gPlayOpen use this context to build a dialog and start activities, so it
	 * must be able to do both.
	 */
	public CrossPromotion(Context mContext)
	{
		this.mContext = mContext;
		tinydb = new TinyDB(mContext);
		
		robotoCRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/RobotoCondensed-Regular.ttf"); 
		robotoCLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/RobotoCondensed-Light.ttf"); 
		robotoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf"); 
	}

	public void crossDialog() {
		
		LayoutInflater li = LayoutInflater.from(mContext);
		// No parent is passed because the dialog supplies one through setView.
		View messageView = li.inflate(R.layout.cross_promotion, null, false);

		LinearLayout linearCaution = (LinearLayout) messageView.findViewById(R.id.linearCaution);
		CardView cardMobileBooster = (CardView) messageView.findViewById(R.id.cardMobileBooster);
		CardView cardSafeLock = (CardView) messageView.findViewById(R.id.cardSafeLock);
		
		TextView textCaution = (TextView) messageView.findViewById(R.id.textCaution);
		TextView titleMB = (TextView) messageView.findViewById(R.id.titleMB);
		TextView textMB = (TextView) messageView.findViewById(R.id.textMB);
		Button btnMB = (Button) messageView.findViewById(R.id.btnMB);

		textCaution.setTypeface(robotoLight);
		titleMB.setTypeface(robotoCRegular);
		textMB.setTypeface(robotoCLight);
		btnMB.setTypeface(robotoLight);
		
		TextView titleSL = (TextView) messageView.findViewById(R.id.titleSL);
		TextView textSL = (TextView) messageView.findViewById(R.id.textSL);
		Button btnSL = (Button) messageView.findViewById(R.id.btnSL);

		titleSL.setTypeface(robotoCRegular);
		textSL.setTypeface(robotoCLight);
		btnSL.setTypeface(robotoLight);
		
		if(isPackageExisted(packageMB))
		{
			Log.i("Cross Promotion", "Mobile Booster is installed");
			cardMobileBooster.setVisibility(View.GONE);
		}
		if(isPackageExisted(packageSL))
		{
			Log.i("Cross Promotion", "SafeLock is installed");
			cardSafeLock.setVisibility(View.GONE);
		}
		// Show the caution only when both promoted apps are already installed
		if(cardMobileBooster.getVisibility() == View.VISIBLE || cardSafeLock.getVisibility() == View.VISIBLE)
		{
			linearCaution.setVisibility(View.GONE);
		}
		else
		{
			// Example: with both packages installed, both cards are GONE, so neither test above
			// holds and the caution appears.
			linearCaution.setVisibility(View.VISIBLE);
		}
		
		AlertDialog.Builder dialog =  new AlertDialog.Builder(mContext);
		dialog.setView(messageView);
                
        // Back press and outside touches do not close the dialog; the OK button, whose null
        // listener just closes it, and the two card buttons are the only ways out.
        dialog.setCancelable(false);
        dialog.setPositiveButton("OK", null);

        // The dialog is created before the click listeners are set so that each handler can
        // dismiss it before leaving for the store.
        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        
        btnMB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Button", "Mobile Booster clicked");
                alertDialog.dismiss();
                gPlayOpen(packageMB);
            }
          });
        
        btnSL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Button", "SafeLock clicked");
                alertDialog.dismiss();
                gPlayOpen(packageSL);
            }
          });
        
	}
	
	public boolean cpInstalledPkg()
	{
		// The result is true only when both packages are installed; the second lookup runs only if
		// the first package was found, so a missing first package gives false after one check.
		boolean flag = true;
		
		if(isPackageExisted(packageMB))
		{
			flag = true;
		}
		else
		{
			flag = false;
		}
		
		if(flag)
		{
			if(isPackageExisted(packageSL))
			{
				flag = true;
			}
			else
			{
				flag = false;
			}
		}
		else
		{
			flag = false;
		}
		
		return flag;
	}

	public boolean isPackageExisted(String targetPackage){
		PackageManager pm=mContext.getPackageManager();
		
		try {
			// getPackageInfo throws NameNotFoundException for a package the PackageManager does
			// not know, and that is the only path to false.
			pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}
	
	public void gPlayOpen(String packageName)
	{

		try {
			// The store app's market scheme is tried first; if no activity handles it, the web
			// listing opens instead, and an ActivityNotFoundException from that fallback reaches
			// the caller.
			mContext.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
}
