/*
 * Tests the toolbar menu of MainActivity and the switches of SetupActivity. A tap is simulated by
 * starting the toolbar ripple and drawing it to its end, at which point the menu opens or the
 * settings screen finishes. Menu items are found by the ids the Droppy menu gives them. The
 * settings test presets two switch keys in TinyDB and checks that each switch shows and toggles
 * its stored value. A second SetupActivity then shows the toggled values.
 */
package com.cynomex.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MenuSettingsTest extends AppTestBase {

    /** A tap on the toolbar's rippleView: the ripple is drawn frame by frame to its end. */
    static void tapRipple(Activity activity) {
        RippleView ripple = (RippleView) activity.findViewById(R.id.rippleView);
        // Starts the ripple at (1, 1); its click action only fires once the ripple has been drawn
        // through its frames.
        ripple.animateRipple(1, 1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // 100 draws onto a small bitmap are enough frames to carry the animation to its end.
        for (int frame = 0; frame < 100; frame++) {
            ripple.draw(canvas);
        }
        idle();
    }

    /** Droppy gives each menu item's view its position as id. */
    static View menuItem(Activity activity, int position) {
        return activity.getWindow().getDecorView().findViewById(position);
    }

    /**
     * A view's text, or the texts of all TextViews below it joined in order, so the check works
     * whatever layout the menu row has.
     */
    static String title(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        String text = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += title(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    @Test
    public void menuOpensSettingsAndAbout() {
        MainActivity main = launch().get();
        tapRipple(main);
        assertEquals("Settings", title(menuItem(main, 0)));
        assertEquals("About", title(menuItem(main, 1)));
        menuItem(main, 0).performClick();
        // Settings only starts SetupActivity; the started intent is read without launching it.
        assertEquals(SetupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tapRipple(main);
        menuItem(main, 1).performClick();
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The About dialog's version line; the other three text blocks only need to be non-empty.
        assertEquals("Version 3.8", ((TextView) about.findViewById(R.id.versionText)).getText().toString());
        for (int id : new int[] {R.id.titleText, R.id.descText, R.id.footText}) {
            assertFalse(title(about.findViewById(id)).isEmpty());
        }
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(about.isShowing());
    }

    @Test
    public void settingsShowAndStoreTheSwitches() {
        // Two keys start true and two are left unset, so the switches should show false, true,
        // false, true.
        db.putBoolean("switchFullAlarm", true);
        db.putBoolean("switchNotifyUSB", true);
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        int[] switches = {R.id.switchOpen, R.id.switchFull, R.id.switchAC, R.id.switchUSB};
        String[] keys = {"switchOpen", "switchFullAlarm", "switchNotifyAC", "switchNotifyUSB"};
        boolean[] shown = {false, true, false, true};
        for (int i = 0; i < 4; i++) {
            SwitchCompat view = (SwitchCompat) setup.findViewById(switches[i]);
            assertEquals(keys[i], shown[i], view.isChecked());
            // Each click flips the switch and must store the flipped value under its key at once.
            view.performClick();
            assertEquals(keys[i], !shown[i], db.getBoolean(keys[i], shown[i]));
        }
        // The options menu is created before the ripple tap; the tap then finishes the activity.
        assertTrue(setup.onCreateOptionsMenu(new MenuBuilder(setup)));
        tapRipple(setup);
        assertTrue(setup.isFinishing());

        // A fresh activity must show the four flipped values read back from preferences.
        SetupActivity again = Robolectric.buildActivity(SetupActivity.class).setup().get();
        for (int i = 0; i < 4; i++) {
            assertEquals(keys[i], !shown[i], ((SwitchCompat) again.findViewById(switches[i])).isChecked());
        }
    }
}
