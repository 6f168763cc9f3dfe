/*
 * Shows four switches and stores each one's state in TinyDB under the keys PowerService reads:
 * switchOpen, switchFullAlarm, switchNotifyAC and switchNotifyUSB. onCreate loads a banner ad, on
 * KitKat and later installs the toolbar and tints the system bars, applies asset fonts and card
 * title colors, restores each switch from TinyDB and only then attaches listeners that write
 * changes back. A ripple view closes the screen once its animation completes.
 */
package com.cynomex.batterysaver;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class SetupActivity extends AppCompatActivity {

    private TinyDB tinydb;
    private TextView textTop, titleGeneralSetup, titleChargeSetup, titleNotifySetup;
    private Typeface robotoCRegular, robotoCLight, robotoLight;
    private SwitchCompat switchOpen, switchFull, switchAC, switchUSB;
    private GlobalClass globalClass;
    private RippleView rippleView;
    private Functions functions;
    private CardView cardViewGeneral, cardViewAlarm, cardViewNotify;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        // findViewById needs setContentView to have run first, so the ad and every view below
        // depend on that order.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        tinydb = new TinyDB(this);
        globalClass = (GlobalClass) getApplicationContext();
        functions = new Functions(this);

        // Below KitKat none of this runs, so no toolbar is set as the support action bar and the
        // bars are not tinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            int statusHeight = functions.getStatusBarHeight();
            // Top padding equal to the status bar height pushes the toolbar content below the
            // status bar, which the tint manager then colors.
            toolbar.setPadding(0, statusHeight, 0, 0);

            Log.i("Status Bar Height", "Equal= "+statusHeight);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(Color.parseColor("#20000000"));
        }


        textTop = (TextView) findViewById(R.id.textTop);
        rippleView = (RippleView) findViewById(R.id.rippleView);

        titleGeneralSetup = (TextView) findViewById(R.id.titleGeneralSetup);
        titleChargeSetup = (TextView) findViewById(R.id.titleChargeSetup);
        titleNotifySetup = (TextView) findViewById(R.id.titleNotifySetup);

        switchOpen = (SwitchCompat) findViewById(R.id.switchOpen);
        switchFull = (SwitchCompat) findViewById(R.id.switchFull);
        switchAC = (SwitchCompat) findViewById(R.id.switchAC);
        switchUSB = (SwitchCompat) findViewById(R.id.switchUSB);

        cardViewGeneral = (CardView) findViewById(R.id.cardViewGeneral);
        cardViewAlarm = (CardView) findViewById(R.id.cardViewAlarm);
        cardViewNotify = (CardView) findViewById(R.id.cardViewNotify);

        // The fonts come from the app's assets, and createFromAsset throws if a file under fonts/
        // cannot be loaded.
        robotoCRegular = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        robotoCLight = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Light.ttf");
        robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        textTop.setTypeface(robotoCRegular);

        titleGeneralSetup.setTypeface(robotoCRegular);
        titleChargeSetup.setTypeface(robotoCRegular);
        titleNotifySetup.setTypeface(robotoCRegular);

        // getColor resolves the resource to one color, and wrapping it as a ColorStateList makes
        // each title use it in every state.
        titleGeneralSetup.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.card_title_color)));
        titleChargeSetup.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.card_title_color)));
        titleNotifySetup.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.card_title_color)));

        switchOpen.setTypeface(robotoLight);
        switchFull.setTypeface(robotoLight);
        switchAC.setTypeface(robotoLight);
        switchUSB.setTypeface(robotoLight);

        // A missing key reads as false, so on first launch every switch starts off.
        if(tinydb.getBoolean("switchOpen",false)){
            switchOpen.setChecked(true);
        }else{
            switchOpen.setChecked(false);
        }

        if(tinydb.getBoolean("switchFullAlarm",false)){
            switchFull.setChecked(true);
        }else{
            switchFull.setChecked(false);
        }

        if(tinydb.getBoolean("switchNotifyAC",false)){
            switchAC.setChecked(true);
        }else{
            switchAC.setChecked(false);
        }

        if(tinydb.getBoolean("switchNotifyUSB",false)){
            switchUSB.setChecked(true);
        }else{
            switchUSB.setChecked(false);
        }


        // The listeners are attached after the initial setChecked calls, so restoring the saved
        // state does not write back to TinyDB.
        switchOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    // Each toggle is stored at once, so PowerService sees the new value on its
                    // next broadcast.
                    tinydb.putBoolean("switchOpen",true);
                }else{
                    tinydb.putBoolean("switchOpen",false);
                }
            }
        });

        // switchFull is stored under switchFullAlarm, the key PowerService checks before the
        // full-battery notification.
        switchFull.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    tinydb.putBoolean("switchFullAlarm",true);
                }else{
                    tinydb.putBoolean("switchFullAlarm",false);
                }
            }
        });

        // Stored under switchNotifyAC, which PowerService checks before posting the acMode
        // notification.
        switchAC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    tinydb.putBoolean("switchNotifyAC",true);
                }else{
                    tinydb.putBoolean("switchNotifyAC",false);
                }
            }
        });

        // Stored under switchNotifyUSB, which PowerService checks before posting the usbMode
        // notification.
        switchUSB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    tinydb.putBoolean("switchNotifyUSB",true);
                }else{
                    tinydb.putBoolean("switchNotifyUSB",false);
                }
            }
        });


        // Finishing in the ripple's complete callback lets the animation play out before the
        // screen closes.
        rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setup, menu);
        // Returning true makes the inflated setup menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; every selection goes to the default AppCompat handling.
        return super.onOptionsItemSelected(item);
    }
}
