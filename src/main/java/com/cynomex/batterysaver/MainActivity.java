/*
 * Runs the main screen of a battery saver: it shows live battery figures, lets the user pick one
 * of three modes and starts or stops the chosen mode with the floating button. Mode work runs in
 * AsyncTask subclasses that call into Functions on a background thread while a progress dialog is
 * shown on the UI thread. State is shared through TinyDB keys and the GlobalClass application
 * object. turboStatus is the flag the button, the spinner lock, the stop task and the broadcast
 * receiver all read and write. onResume registers a battery receiver and a local "BatteryTurbo"
 * receiver, and onPause removes both, so they only update the screen while the activity is in
 * front.
 */
package com.cynomex.batterysaver;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.andexert.library.RippleView;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuPopup;
import com.shehabic.droppy.animations.DroppyFadeInAnimation;

import java.text.DecimalFormat;

public class MainActivity extends AppCompatActivity {

    private ActivityManager activityManager;

    /**
     * Persistent preference store holding the state used across launches: turboStatus, turboMode,
     * connectPower, the switch defaults and the rateInt and admobInt counters. Each value is read
     * fresh when needed instead of being cached in fields.
     */
    private TinyDB tinydb;

    /**
     * Application-wide object cast from the application context. This activity writes its own
     * visibility flag and a copy of the turbo state into it, and reads whether the power service
     * is already running.
     */
    private GlobalClass globalClass;

    private TextView textTop, textInfo1, textInfo2, textInfo3,
            titleInfo1, titleInfo2, titleInfo3, titleChargeModes, textTip;

    private ArcProgress arcProgress;

    private RippleView rippleView;

    private CardView cardBanner, cardTips, cardModes;

    private CoordinatorLayout coordinatorMain;

    private FloatingActionButton floatButton;

    private Spinner spinner1;

    private TextSwitcher textSwitcher;

    private Typeface robotoCRegular, robotoCLight, robotoLight;

    private Functions functions;

    /**
     * A new instance is created on every onResume and unregistered in onPause, so at most one
     * instance is registered at a time.
     */
    private BroadcastReceiver batteryReceiver;

    /**
     * Loaded once per onCreate by admobNative. admobInt only shows it when the start counter has
     * reached 3.
     */
    private InterstitialAd mInterstitialAd;

    //Last progress dialog shown, dismissed in onDestroy so its window is not leaked
    private ProgressDialog progressDialog;

    //Control to refresh arcProgress indicator
    boolean cpbFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Load Preferences
        tinydb = new TinyDB(this);
        //Load GlobalClass data
        globalClass = (GlobalClass) getApplicationContext();
        //Load Functions
        functions = new Functions(this);

        //Obtain ActivityManager
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        //MainActivity Status flag
        globalClass.setmainActivityStatus(true);

        //Admob Intersticial
        mInterstitialAd = new InterstitialAd(this);
        // The unit id must be set before admobNative calls loadAd at the end of onCreate.
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.intersticial_ad_unit_id));

        //Start Battery Service
        if (globalClass.getserviceStatus()) {
            Log.i("Battery Service: ", " Running ", null);
        } else {
            // The service is started only when the application flag says it is not running. The
            // flag is read once, here in onCreate.
            Intent intent = new Intent(this, PowerService.class);
            startService(intent);
        }

        //Configure preferences only first time
        if (tinydb.getBoolean("firstConfig", true)) {
            // Runs once per install. firstConfig defaults to true in an empty store, so the three
            // switches are turned on and the flag is then stored as false, which makes later
            // launches skip this block.
            tinydb.putBoolean("switchOpen", true);
            tinydb.putBoolean("switchNotifyAC", true);
            tinydb.putBoolean("switchNotifyUSB", true);
            tinydb.putBoolean("firstConfig", false);
        }

        //Bug Fixes
        if (tinydb.getBoolean("bugFixes", true)) {
            // One-time step guarded by its own flag: it turns the device-wide automatic sync
            // setting on, then stores bugFixes false so it does not run again.
            ContentResolver.setMasterSyncAutomatically(true);
            tinydb.putBoolean("bugFixes", false);
        }

        //Setup Toolbar only Android 4.4+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Below KitKat this whole block is skipped, so the layout toolbar is not set as the
            // action bar. On KitKat and later its top padding equals the status bar height, which
            // keeps the toolbar content below the tinted status bar.
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            //Get Height
            int statusHeight = functions.getStatusBarHeight();
            //Set custom Toolbar with new padding.
            toolbar.setPadding(0, statusHeight, 0, 0);
            //Log values
            Log.i("Status Bar Height", "Equal= " + statusHeight);
            //SysemBar Tint
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(Color.parseColor("#20000000"));
        }

        //Init UI Elements
        coordinatorMain = (CoordinatorLayout) findViewById(R.id.coordinatorMain);
        cardBanner = (CardView) findViewById(R.id.cardBanner);
        cardModes = (CardView) findViewById(R.id.cardModes);
        cardTips = (CardView) findViewById(R.id.cardTips);
        textTop = (TextView) findViewById(R.id.textTop);
        rippleView = (RippleView) findViewById(R.id.rippleView);
        floatButton = (FloatingActionButton) findViewById(R.id.floatButton);
        textInfo1 = (TextView) findViewById(R.id.textInfo1);
        textInfo2 = (TextView) findViewById(R.id.textInfo2);
        textInfo3 = (TextView) findViewById(R.id.textInfo3);
        titleInfo1 = (TextView) findViewById(R.id.titleInfo1);
        titleInfo2 = (TextView) findViewById(R.id.titleInfo2);
        titleInfo3 = (TextView) findViewById(R.id.titleInfo3);
        textSwitcher = (TextSwitcher) findViewById(R.id.textSwitcher);
        titleChargeModes = (TextView) findViewById(R.id.titleChargeModes);
        textTip = (TextView) findViewById(R.id.textTip);

        spinner1 = (Spinner) findViewById(R.id.spinner1);

        //Fonts
        robotoCRegular = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        robotoCLight = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Light.ttf");
        robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        //Set Typeface
        textTop.setTypeface(robotoCRegular);
        titleChargeModes.setTypeface(robotoCRegular);
        //Color Charge Modes title
        titleChargeModes.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.card_title_color)));
        textTip.setTypeface(robotoLight);
        textTip.setTextColor(Color.parseColor("#99000000"));
        titleInfo1.setTypeface(robotoCLight);
        titleInfo2.setTypeface(robotoCLight);
        titleInfo3.setTypeface(robotoCLight);
        textInfo1.setTypeface(robotoCRegular);
        textInfo2.setTypeface(robotoCRegular);
        textInfo3.setTypeface(robotoCRegular);

        // The same slide-up animation is loaded three times so each card gets its own duration. At
        // 600, 700 and 800 ms the modes, banner and tips cards settle one after another, and
        // fill-after keeps each card at its end position.
        Animation bup_modes = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        bup_modes.setDuration(600);
        bup_modes.setFillAfter(true);
        Animation bup_banner = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        bup_banner.setDuration(700);
        bup_banner.setFillAfter(true);
        Animation bup_tips = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        bup_tips.setDuration(800);
        bup_tips.setFillAfter(true);
        cardModes.startAnimation(bup_modes);
        cardBanner.startAnimation(bup_banner);
        cardTips.startAnimation(bup_tips);

        // The dropdown is built and shown each time the ripple completes, so it opens only after
        // the ripple animation has ended. triggerOnAnchorClick(false) stops the library from also
        // opening it on the anchor's own click.
        rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                final DroppyMenuPopup droppyMenu = new DroppyMenuPopup.Builder(MainActivity.this, rippleView)
                        .fromMenu(R.menu.main)
                        .triggerOnAnchorClick(false)
                        .setOnClick(new DroppyClickCallbackInterface() {
                            @Override
                            public void call(View v, int id) {
                                //Listener Set on right item
                                int itemId = v.getId();
                                Log.d("Id:", "Num: " + itemId + " Info: " + id);
                                // Items are told apart by the clicked view's id, not by the
                                // callback's id argument. 0 opens the setup screen, 1 shows the
                                // about dialog, and any other value does nothing.
                                if (itemId == 0) {
                                    Intent intent = new Intent(MainActivity.this, SetupActivity.class);
                                    startActivity(intent);
                                }
                                if (itemId == 1) {
                                    //Call about method
                                    showAbout();
                                }
                            }
                        })
                        .setPopupAnimation(new DroppyFadeInAnimation())
                        .setXOffset(5)
                        .setYOffset(5)
                        .build();
                droppyMenu.show();
            }
        });

        //Set Spinner Adapter | Set color Text
        String[] data = getResources().getStringArray(R.array.mode_arrays);
        // The array order must match the ids used everywhere else in this activity: 0 extreme, 1
        // fast, 2 slow.
        ArrayAdapter<String> spinnerAdapter = new SpinnerAdapter(this, R.layout.spinner_item, data);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_drop);
        //Pass adapter to spinner object
        spinner1.setAdapter(spinnerAdapter);

        //Set Turbo STATUS
        if (tinydb.getBoolean("turboStatus", false)) {
            // Restores the button from the stored turboStatus and copies the value into the
            // application object. The spinner is locked while a mode is active, so the mode cannot
            // change during a running session. onResume repeats this block.
            floatButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.fab_stop)));
            floatButton.setImageResource(R.drawable.ic_action_pause);
            globalClass.setturboStatus(true);
            spinner1.setEnabled(false);
        } else {
            floatButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.fab_default)));
            floatButton.setImageResource(R.drawable.ic_action_power);
            globalClass.setturboStatus(false);
            spinner1.setEnabled(true);
        }

        //Turbo FloatActionButton Method for Pause and Start fastCharge
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //We are connected?
                if (tinydb.getBoolean("connectPower", false)) {

                    // A stored turboStatus of false means this tap starts a mode and true means it
                    // stops one, so the same button toggles. connectPower is only read here, never
                    // written.
                    if (!tinydb.getBoolean("turboStatus", false)) {
                        // Records the current states before admobInt queues the mode task, which
                        // turns them off on a background thread.
                        functions.backupParams();

                        // Depending on the admobInt counter, admobInt either starts the selected
                        // mode at once or waits until an interstitial is closed. Either way it
                        // sets turboStatus, locks the spinner and switches the button to its stop
                        // look.
                        admobInt();

                    } else if (tinydb.getBoolean("turboStatus", false)) {
                        //Method for clean, reset battery flags and update new params to our systemSettings.
                        new asyncStop().execute();

                        //Set new icon and color, due to current state mode not charging
                        floatButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.fab_default)));
                        // The button is reset at once, without waiting for asyncStop to finish.
                        // turboStatus is written false here on the UI thread and again inside the
                        // task.
                        floatButton.setImageResource(R.drawable.ic_action_power);

                        //Charge off set status false
                        tinydb.putBoolean("turboStatus", false);
                        spinner1.setEnabled(true);

                    }
                } else {
                    // Without a power connection nothing starts; the only feedback is the
                    // snackbar.
                    snackMessage(getResources().getString(R.string.toast_connect));
                }

            }
        });

        //For textSwitcher with differents Properties
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // Builds each of the views the TextSwitcher alternates between, so every
                // description uses the same font, a 16 sp size and the same colour.
                TextView textInfo = new TextView(MainActivity.this);
                textInfo.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                textInfo.setTypeface(robotoLight);
                textInfo.setTextSize(16);
                textInfo.setTextColor(Color.parseColor("#99000000"));
                return textInfo;
            }
        });
        //Load TextSwitcher Animation
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        // On each setText the old text slides out to the right while the new text slides in from
        // the left.
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        //Set animation to textSwitcher
        textSwitcher.setInAnimation(in);
        textSwitcher.setOutAnimation(out);
        //Set initial text
        textSwitchLoad();

        //Load ArcProgress
        arcProgress = (ArcProgress) findViewById(R.id.arcProgress);

        //Set spinner current selected item
        if (tinydb.getLong("turboMode", 0) > 0) {
            // turboMode holds the last spinner id saved by the listener below: 0 extreme, 1 fast,
            // 2 slow. For the default 0, the extreme description is also set here directly.
            spinner1.setSelection((int) tinydb.getLong("turboMode", 0));
        } else if (tinydb.getLong("turboMode", 0) == 0) {
            //Default value
            spinner1.setSelection(0);
            //Set description for default value
            textSwitcher.setText(getResources().getString(R.string.extreme_info));
        }

        // Each selection stores the chosen id as turboMode, and admobInt later reads that value to
        // pick the task. With an array-backed adapter the id equals the position. Ids other than
        // 0, 1 and 2 leave the description as it is.
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //id int comparator
                Log.i("LONG: ", "Number: " + id);

                //Save state selected item
                tinydb.putLong("turboMode", id);

                //Set textSwitcher Item information depending of selected item
                if (id == 0) {
                    textSwitcher.setText(getResources().getString(R.string.extreme_info));
                } else if (id == 1) {
                    textSwitcher.setText(getResources().getString(R.string.fast_info));
                } else if (id == 2) {
                    textSwitcher.setText(getResources().getString(R.string.slow_info));

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Display RateApp Dialog
        if (tinydb.getInt("rateInt", 0) == 7) {
            // rateInt counts launches. Worked example: when a launch finds 7, it resets the
            // counter to 0 and opens the prompt, and the block below then raises it to 1. "Later"
            // sets it back to 0, so the cycle starts again.
            tinydb.putInt("rateInt", 0);
            rateApp();
        }
        // 9 is written only by the prompt's OK button. At 9 the counter stops growing, so it never
        // reaches 7 again and the prompt is not shown again.
        if (tinydb.getInt("rateInt", 0) == 9) {
            Log.i("Rate Intent", "Ok!");
        } else {
            tinydb.putInt("rateInt", tinydb.getInt("rateInt", 0) + 1);
            Log.i("Rate Intent", "N: " + tinydb.getInt("rateInt", 0));
        }

        //Admob
        admobNative();

    }

    //Build Snackbar Material Design
    public void snackMessage(String message) {
        //Build block
        Snackbar snackbar = Snackbar.make(coordinatorMain, message, Snackbar.LENGTH_LONG)
                .setActionTextColor(getResources().getColor(R.color.snackbar_action_color));
        //Get SnackBar view and change background color;
        View snackBarView = snackbar.getView();
        // Colours the whole bar, then styles its message view, found by the support library's
        // snackbar_text id. The message is centred and drawn in the condensed font.
        snackBarView.setBackgroundColor(getResources().getColor(R.color.snackbar_bg_color));
        //Obtain Text
        TextView tv = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        //Tv Attributes
        tv.setTextColor(getResources().getColor(R.color.snackbar_text_color));
        tv.setTextSize(16);
        tv.setTypeface(robotoCRegular);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        //Duration and show
        snackbar.setDuration(2000);
        // The 2000 ms set just above replaces LENGTH_LONG, so the bar stays up for two seconds.
        snackbar.show();
    }

    //Show About dialog
    public void showAbout() {

        //Inflate with custom view
        View messageView = getLayoutInflater().inflate(R.layout.about, null, false);

        // Now await the message TextView and set the Typeface.
        TextView titleText = (TextView) messageView.findViewById(R.id.titleText);
        TextView versionText = (TextView) messageView.findViewById(R.id.versionText);
        TextView descText = (TextView) messageView.findViewById(R.id.descText);
        TextView footText = (TextView) messageView.findViewById(R.id.footText);

        // The version shown is a fixed string; it is not read from the package info.
        versionText.setText("Version 3.8");
        // Typefaces
        titleText.setTypeface(robotoCRegular);
        versionText.setTypeface(robotoCRegular);
        descText.setTypeface(robotoLight);
        footText.setTypeface(robotoLight);

        // Set up the builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set the inflated layout view object to the AlertDialog builder.
        builder.setView(messageView);
        // Create and show the AlertDialog.
        builder.create();
        // show() builds the dialog again from the builder, so the OK button added after create()
        // is included. OK has no listener and only closes the dialog.
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    //Method for Rate App
    public void rateApp() {

        // The prompt appears only when there is an active network that reports connected. With no
        // network, or a network that is not connected, the method only logs, and the counter reset
        // done in onCreate stands.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();

        if (network != null) {
            int type = network.getType();
            String typeName = network.getTypeName();
            boolean status = network.isConnected();

            if (status) {
                Log.i("Rate App", "Connected: " + type + " Name: " + typeName);

                //Inflate with custom view
                View messageView = getLayoutInflater().inflate(R.layout.rate, null, false);

                // Now await the message TextView and set the Typeface.
                TextView titleText = (TextView) messageView.findViewById(R.id.titleText);
                TextView descText = (TextView) messageView.findViewById(R.id.descText);

                // Typefaces
                titleText.setTypeface(robotoCRegular);
                descText.setTypeface(robotoLight);
                // Set up the builder.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Set the inflated layout view object to the AlertDialog builder.
                builder.setView(messageView);
                // Create and show the AlertDialog.
                builder.create();

                //No thanks button | Way to cancel dialog, user pop a later.
                builder.setNegativeButton(getResources().getString(R.string.rate_button_later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("Rate App", "Later");
                        // Resetting to 0 restarts the launch count, so the prompt comes back after
                        // more launches.
                        tinydb.putInt("rateInt", 0);
                    }
                });

                //Ok button
                builder.setPositiveButton(getResources().getString(R.string.rate_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("Rate App", "Yes");
                        // Storing 9 ends the prompt cycle, because onCreate stops counting once
                        // the value is 9.
                        tinydb.putInt("rateInt", 9);
                        //Get Package Name
                        String packageName = getApplicationContext().getPackageName();
                        //Open store page
                        try {
                            // Opens the store app's page for this package. If no activity handles
                            // the market scheme, the web page for the same id is opened instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                });
                builder.show();
            }
        } else {
            // No connection.
            Log.i("Rate App", "Disconnected");
        }
    }

    private void admobInt() {

        // admobInt counts mode starts. Values 0 to 2 start the mode directly in the lower branch.
        // At 3, an interstitial is shown first when one has loaded, and the counter returns to 0
        // once the mode actually starts.
        if (tinydb.getInt("admobInt", 0) == 3) {

            if (mInterstitialAd.isLoaded()) {
                //Show!
                mInterstitialAd.show();
                Log.i("Admob Intersticial", "Show Intersticial");
            }
            // With no ad loaded the mode starts at once and the counter resets to 0.
            if (!mInterstitialAd.isLoaded()) {
                // The mode follows the stored spinner id: 0 extreme, 1 fast, 2 slow. Any other
                // value starts no task, but the button and turboStatus still change.
                if (tinydb.getLong("turboMode", 0) == 0) {
                    //Execute clean process Extreme
                    new asyncExtreme().execute();
                } else if (tinydb.getLong("turboMode", 0) == 1) {
                    //Execute clean process Fast
                    new asyncFast().execute();
                } else if (tinydb.getLong("turboMode", 0) == 2) {
                    //Execute clean process Slow
                    new asyncSlow().execute();
                }

                //Set pause icon and stop color, current state mode charging
                floatButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.fab_stop)));
                floatButton.setImageResource(R.drawable.ic_action_pause);

                //Charge on set status true
                tinydb.putBoolean("turboStatus", true);
                spinner1.setEnabled(false);
                tinydb.putInt("admobInt", 0);

                Log.i("Admob Intersticial", "Not loaded");
            }
            // With an ad shown, the mode starts only when the user closes it. This listener then
            // runs the same steps as the no-ad path, including resetting the counter to 0.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Execute task when close
                    if (tinydb.getLong("turboMode", 0) == 0) {
                        //Execute clean process Extreme
                        new asyncExtreme().execute();
                    } else if (tinydb.getLong("turboMode", 0) == 1) {
                        //Execute clean process Fast
                        new asyncFast().execute();
                    } else if (tinydb.getLong("turboMode", 0) == 2) {
                        //Execute clean process Slow
                        new asyncSlow().execute();
                    }

                    //Set pause icon and stop color, current state mode charging
                    floatButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.fab_stop)));
                    floatButton.setImageResource(R.drawable.ic_action_pause);

                    //Charge on set status true
                    tinydb.putBoolean("turboStatus", true);
                    spinner1.setEnabled(false);
                    tinydb.putInt("admobInt", 0);

                    Log.i("Admob Intersticial", "Close Intersticial");
                    super.onAdClosed();
                }
            });

        } else if (tinydb.getInt("admobInt", 0) <= 2) {

            // Worked example: taps one to three start the mode with no ad and move the counter
            // from 0 to 3. The fourth start request then reaches the branch above.
            if (tinydb.getLong("turboMode", 0) == 0) {
                //Execute clean process Extreme
                new asyncExtreme().execute();
            } else if (tinydb.getLong("turboMode", 0) == 1) {
                //Execute clean process Fast
                new asyncFast().execute();
            } else if (tinydb.getLong("turboMode", 0) == 2) {
                //Execute clean process Slow
                new asyncSlow().execute();
            }

            //Set pause icon and stop color, current state mode charging
            floatButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.fab_stop)));
            floatButton.setImageResource(R.drawable.ic_action_pause);

            //Charge on set status true
            tinydb.putBoolean("turboStatus", true);
            spinner1.setEnabled(false);
            // The counter is raised after the mode is started, so the stored value reflects how
            // many starts have happened without an ad.
            tinydb.putInt("admobInt", tinydb.getInt("admobInt", 0) + 1);
            Log.i("Admob Intersticial", "Number: " + tinydb.getInt("admobInt", 0));

        }

    }

    private void admobNative() {

        // One request object loads both the native view and the interstitial, so the interstitial
        // is fetched once per onCreate.
        NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        mInterstitialAd.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                //Hide Ads
                Log.i("Admob", "Failed, hide LinearLayout");
                // Hides the banner card when the native ad fails and shows it again when an ad
                // loads, so an empty card is not left on screen.
                if (cardBanner.isShown()) {
                    cardBanner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                //If not shown, show Ads
                if (!cardBanner.isShown()) {
                    cardBanner.setVisibility(View.VISIBLE);
                }
                Log.i("Admob", "Succefully Load");
            }
        });
    }

    //textSwitch with this cool animations
    private void textSwitchLoad() {

        // Only below KitKat does this set the description, 900 ms after the call, from the stored
        // mode. On newer versions the description comes from onCreate's default branch or from the
        // spinner listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    //Set initial text depending on last selected item
                    long number = tinydb.getLong("turboMode", 0);

                    //Set initial text of desc
                    if (number == 0) {
                        textSwitcher.setText(getResources().getString(R.string.extreme_info));
                    } else if (number == 1) {
                        textSwitcher.setText(getResources().getString(R.string.fast_info));
                    } else if (number == 2) {
                        textSwitcher.setText(getResources().getString(R.string.slow_info));
                    }

                }
            }, 900);
        }

    }

    //Menu Item
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the action bar gets no items. The main menu
        // is shown through the ripple dropdown instead.
        return true;
    }

    //Select Item
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    //Register BatteryReceiver
    private void registerBatteryReceiver() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, and it reaches this receiver only while
        // the activity is resumed.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, ifilter);
    }

    @Override
    public void onResume() {
        // Start
        registerBatteryReceiver();
        //MainActivity Status flag
        globalClass.setmainActivityStatus(true);

        // Reset on every resume, so the first info broadcast after returning animates the arc from
        // 0 again.
        cpbFirst = true;

        //Async clean receiver | Receive call from Sync Methods
        LocalBroadcastManager.getInstance(this).registerReceiver(TurboReceiver, new IntentFilter("BatteryTurbo"));
        //Set FloatButton depending of current status
        if (tinydb.getBoolean("turboStatus", false)) {
            // Same restore as in onCreate, repeated so the button, spinner lock and application
            // flag match the stored turboStatus each time the activity comes back to the front.
            floatButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.fab_stop)));
            floatButton.setImageResource(R.drawable.ic_action_pause);
            globalClass.setturboStatus(true);
            spinner1.setEnabled(false);
        } else {
            floatButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.fab_default)));
            floatButton.setImageResource(R.drawable.ic_action_power);
            globalClass.setturboStatus(false);
            spinner1.setEnabled(true);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Stop
        unregisterReceiver(batteryReceiver);
        //MainActivity Status flag
        globalClass.setmainActivityStatus(false);

        cpbFirst = true;

        // Both receivers registered in onResume are removed here, which keeps the register and
        // unregister calls paired across pause and resume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(TurboReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closed while its window is still attached; the delayed dismiss then finds it closed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // finish() marks the activity to close; super.onBackPressed() then runs the default back
        // handling.
        finish();
        //Use super
        super.onBackPressed();
    }

    /*------------------------------------------CLASS FUNCTION------------------------------------------*/

    //Async Class Slow Function
    private class asyncSlow extends AsyncTask<Void, Void, Void> {

        /**
         * Each task keeps its own dialog, so the delayed dismiss acts on the dialog this task
         * opened even if another task has replaced the activity field.
         */
        private ProgressDialog dialog;

        @Override
        protected Void doInBackground(Void... param) {

            //Call Slow Functions
            functions.taskFunc();
            functions.btFunc("OFF");
            functions.syncFunc("OFF");
            // Slow mode calls taskFunc, turns Bluetooth and sync off and passes 15 to brightFunc.
            // It does not touch mobile data or Wi-Fi.
            functions.brightFunc(15);

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            // The progress dialog stays up 4 s after the work ends; if the activity is destroyed
            // by then, onDestroy has already dismissed it.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The isShowing check skips a dialog that is already gone, for example one
                    // dismissed by onDestroy or cancelled with the back key.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, 4000);

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(MainActivity.this);
            // Stored in the activity field so onDestroy can dismiss it. A later task overwrites
            // the field, so only the newest dialog is tracked there.
            progressDialog = dialog;
            dialog.setCanceledOnTouchOutside(false);
            String dMessage = getResources().getString(R.string.pdialog_text_slow);
            SpannableString sMessage = new SpannableString(dMessage);
            // The colour span covers the whole message, from 0 to its length, so all of the text
            // takes progdialog_color. Touches outside the dialog do not close it.
            sMessage.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.progdialog_color)), 0, sMessage.length(), 0);
            dialog.setMessage(sMessage);

            if (!dialog.isShowing()) {
                dialog.show();
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

    }

    //Async Class Fast Function
    private class asyncFast extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;

        @Override
        protected Void doInBackground(Void... param) {

            //Call Fast Functions
            functions.taskFunc();
            functions.btFunc("OFF");
            functions.syncFunc("OFF");
            // Fast mode differs from slow by passing 10 to brightFunc and, below Lollipop, also
            // turning mobile data off.
            functions.brightFunc(10);
            //Version < Lollipop
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                functions.mdFunc("OFF");
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Same 4 s delayed dismiss as the other mode tasks, acting on this task's own
                    // dialog.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, 4000);

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(MainActivity.this);
            progressDialog = dialog;
            dialog.setCanceledOnTouchOutside(false);
            String dMessage = getResources().getString(R.string.pdialog_text_fast);
            SpannableString sMessage = new SpannableString(dMessage);
            sMessage.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.progdialog_color)), 0, sMessage.length(), 0);
            dialog.setMessage(sMessage);

            if (!dialog.isShowing()) {
                dialog.show();
            }

        }

    }

    //Async Class Extreme Function
    private class asyncExtreme extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;

        @Override
        protected Void doInBackground(Void... param) {

            //Call Extreme Functions
            functions.taskFunc();
            functions.btFunc("OFF");
            functions.syncFunc("OFF");
            // Extreme mode passes 5 to brightFunc. Below Lollipop it also turns off both mobile
            // data and Wi-Fi, which makes it the only mode that touches Wi-Fi.
            functions.brightFunc(5);
            //Version < Lollipop
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                functions.mdFunc("OFF");
                functions.wifiFunc("OFF");
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, 4000);

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(MainActivity.this);
            progressDialog = dialog;
            dialog.setCanceledOnTouchOutside(false);
            String dMessage = getResources().getString(R.string.pdialog_text_extreme);
            SpannableString sMessage = new SpannableString(dMessage);
            sMessage.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.progdialog_color)), 0, sMessage.length(), 0);
            dialog.setMessage(sMessage);

            if (!dialog.isShowing()) {
                dialog.show();
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }


    }

    //Async Stop methods clean
    private class asyncStop extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;

        @Override
        protected Void doInBackground(Void... param) {

            //Method for clean, reset battery flags and update new params to our systemSettings.
            tinydb.putBoolean("turboStatus", false);

            functions.setDefaultParams();

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            final Handler handler = new Handler();
            // The stop dialog stays up 5 s after the work ends, one second longer than the mode
            // dialogs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, 5000);

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(MainActivity.this);
            // Replaces any mode dialog still held in the field, so onDestroy dismisses this one.
            progressDialog = dialog;
            dialog.setCanceledOnTouchOutside(false);
            String dMessage = getResources().getString(R.string.pdialog_text_stop);
            SpannableString sMessage = new SpannableString(dMessage);
            sMessage.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.progdialog_color)), 0, sMessage.length(), 0);
            dialog.setMessage(sMessage);

            if (!dialog.isShowing()) {
                dialog.show();
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }


    }

    /**
     * Receives the local "BatteryTurbo" broadcasts while the activity is resumed. An "info"
     * message refreshes the arc, temperature, voltage and technology, and a chargingMode of
     * "noMode" clears an active mode in the UI and in the store.
     */
    private BroadcastReceiver TurboReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String type = intent.getStringExtra("type");
            String chargingMode = intent.getStringExtra("chargingMode");
            // Missing int extras fall back to 1 for level, temperature and voltage. The string
            // extras have no default.
            final int level = intent.getIntExtra("level", 1);
            int templevel = intent.getIntExtra("templevel", 1);
            int voltage = intent.getIntExtra("voltage", 1);
            String technology = intent.getStringExtra("technology");

            if (type.equals("info")) {
                //Set progress bar
                if (cpbFirst) {
                    // Worked example of the first-message animation: for level 80, a background
                    // thread counts 1 to 80, sleeping 14 ms per step, so the arc fills in about
                    // 1.1 s. The one-element array lets the posted runnables read the running
                    // value.
                    final int[] val = {0};
                    final Handler handler = new Handler();
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            while (val[0] < level) {
                                val[0] += 1;
                                try {
                                    // Sleep so, Handler loads and runs after waking
                                    Thread.sleep(14);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // The handler was created on the main thread, so each setProgress
                                // runs on the UI thread while the counting thread sleeps.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        arcProgress.setProgress(val[0]);
                                    }
                                });
                            }
                        }
                    });
                    thread.start();
                    // Cleared at once, before the animation finishes, so later broadcasts set the
                    // level directly and do not start another counting thread.
                    cpbFirst = false;
                } else {
                    arcProgress.setProgress(level);
                }

                //Convert millivolts to volts
                double dVoltage = (double) voltage / 1000;
                // Converts millivolts to volts. Worked example: 4123 mV becomes 4.123, which
                // "#.##" prints as "4.12", followed by " V ".
                DecimalFormat decFormat = new DecimalFormat("#.##");

                // The temperature extra is shown as received, with a degree-Celsius suffix; no
                // scaling is applied here.
                textInfo1.setText(templevel + "\u00B0C");
                textInfo2.setText(decFormat.format(dVoltage) + " V ");
                textInfo3.setText(technology);

            }

            //Now on fastCharge is changed | Or modes are disables.
            if (chargingMode.equals("noMode")) {
                // Acts only if a mode was marked active. It then resets the button, clears
                // turboStatus and unlocks the spinner, mirroring the stop branch of the button
                // without running asyncStop.
                Log.i("Turbo Mode Main", "No mode");
                //Change status only when last state is ON and modes are disabled.
                if (tinydb.getBoolean("turboStatus", false)) {
                    //Set new icon and color, due to current state mode not charging
                    floatButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.fab_default)));
                    floatButton.setImageResource(R.drawable.ic_action_power);
                    //Charge off set status false
                    tinydb.putBoolean("turboStatus", false);
                    spinner1.setEnabled(true);
                }
            }

        }
    };

}
