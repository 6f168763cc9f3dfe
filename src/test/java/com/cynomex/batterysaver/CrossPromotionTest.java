/*
 * Tests the cross-promotion dialog that CrossPromotion opens over a SetupActivity. Which of the
 * two app cards and the caution row show depends on which of two packages the shadow package
 * manager has installed. Each test installs none, one or both, then opens the dialog through
 * open() and checks cpInstalledPkg(). It then checks what a button does: a card button dismisses
 * the dialog and starts a store intent, and with both installed only the positive button closes
 * it.
 */
package com.cynomex.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CrossPromotionTest extends AppTestBase {

    /**
     * Package names looked up as installed and placed in the store URIs that the card buttons
     * start.
     */
    static final String MB = "com.mobilestudios.mobilebooster";
    static final String SL = "com.mobilestudios.safelock";

    SetupActivity activity;
    CrossPromotion promotion;
    AlertDialog dialog;

    /**
     * Registers a bare PackageInfo, enough for the dialog to treat that package as present.
     */
    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Opens the dialog and checks which of the cards and the caution show. */
    void open(int mobileBooster, int safeLock, int caution) {
        activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        promotion = new CrossPromotion(activity);
        promotion.crossDialog();
        // crossDialog() does not return its dialog, so the test takes the latest one Robolectric
        // recorded.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mobileBooster, dialog.findViewById(R.id.cardMobileBooster).getVisibility());
        assertEquals(safeLock, dialog.findViewById(R.id.cardSafeLock).getVisibility());
        assertEquals(caution, dialog.findViewById(R.id.linearCaution).getVisibility());
    }

    @Test
    public void noneInstalledOffersBothAndOpensTheStore() {
        open(View.VISIBLE, View.VISIBLE, View.GONE);
        assertFalse(promotion.cpInstalledPkg());
        dialog.findViewById(R.id.btnMB).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Uri.parse("market://details?id=" + MB), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void oneInstalledOffersTheOtherWithTheWebStoreAsFallback() {
        install(MB);
        open(View.GONE, View.VISIBLE, View.GONE);
        assertFalse(promotion.cpInstalledPkg());

        // No activity takes market:// here, only the web page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + SL));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        dialog.findViewById(R.id.btnSL).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void bothInstalledShowsTheCautionAndOnlyOkCloses() {
        install(MB);
        install(SL);
        open(View.GONE, View.GONE, View.VISIBLE);
        assertTrue(promotion.cpInstalledPkg());
        // Back leaves it showing, so the caution dialog can't be cancelled.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's dismissal is delivered through the main looper, so the looper is run before
        // the check.
        idle();
        assertFalse(dialog.isShowing());
    }
}
