/*
 * Tests the rating dialog that MainActivity shows at launch, driven by the rateInt counter in
 * TinyDB. Each test starts the counter at 7, the value at which a launch shows the dialog when a
 * network is available. The later button resets the counter to 0, so the dialog returns on the
 * eighth launch after. OK starts the store page and leaves 9, which later launches leave
 * unchanged. With no active network no dialog shows and the launch leaves 1.
 */
package com.cynomex.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RateDialogTest extends AppTestBase {

    /**
     * The dialog is the latest one shown, and its title and text come from the rate strings.
     */
    AlertDialog rateDialog() {
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(app.getString(R.string.rate_title), ((TextView) rate.findViewById(R.id.titleText)).getText().toString());
        assertEquals(app.getString(R.string.rate_desc), ((TextView) rate.findViewById(R.id.descText)).getText().toString());
        return rate;
    }

    @Test
    public void laterAsksAgainAfterSevenMoreLaunches() {
        db.putInt("rateInt", 7);
        launch();
        AlertDialog rate = rateDialog();
        assertEquals(app.getString(R.string.rate_button_later), rate.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Later resets the counter to 0.
        assertEquals(0, db.getInt("rateInt", -1));

        // Seven launches take the counter from 0 back up without a dialog; the one shown so far is
        // the first.
        for (int launches = 0; launches < 7; launches++) {
            launch();
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The eighth launch shows the second dialog.
        launch();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        rateDialog();
    }

    @Test
    public void okOpensTheStorePageAndStopsCounting() {
        db.putInt("rateInt", 7);
        MainActivity main = launch().get();
        AlertDialog rate = rateDialog();
        assertEquals(app.getString(R.string.rate_button_ok), rate.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(9, db.getInt("rateInt", -1));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is opened by this app's package name.
        assertEquals("market://details?id=com.cynomex.batterysaver", store.getDataString());

        // At 9 a launch neither counts nor asks again.
        launch();
        assertEquals(9, db.getInt("rateInt", -1));
    }

    @Test
    public void withoutNetworkNoDialogShows() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        db.putInt("rateInt", 7);
        launch();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(1, db.getInt("rateInt", -1));
    }
}
