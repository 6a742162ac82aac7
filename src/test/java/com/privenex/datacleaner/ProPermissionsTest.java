/*
 * Drives MainActivity through its pro-only system-apps switch and through the permission checks
 * made before a clean, asserting on the dialogs, toasts and started intents that the shadows
 * record. The first two tests differ in whether the pro SKU is owned. The last two show that the
 * overlay permission is asked for before the accessibility service, whether reached by the clean
 * button or by the check-permissions intent, and that no service has been started while one is
 * missing.
 */
package com.privenex.datacleaner;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.format.Formatter;
import android.widget.TextView;

import com.privenex.datacleaner.pro.Upgrader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import billing.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pro-only switch (job 4) and the permission dialogs in front of a clean (job 8).
 */
public class ProPermissionsTest extends AppTestCase {

    @Test
    public void systemAppsSwitchWithoutProOffersUpgradeAndTurnsBackOff() {
        MainActivity activity = startApp().get();
        SwitchCompat systemApps = activity.findViewById(R.id.cleanSystemApps);

        // Without pro the click must not stick: the upgrade dialog appears and, after idle, the
        // switch reads unchecked.
        systemApps.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.message_require_pro_feature), messageOf(dialog));
        assertFalse(systemApps.isChecked());

        // Accepting the offer while pro is still not owned ends in the not-purchased toast, with
        // both the switch and the stored setting left off.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.pro_not_purchased), ShadowToast.getTextOfLatestToast());
        assertFalse(systemApps.isChecked());
        assertFalse(App.settings().getCleanSystemApps());
    }

    @Test
    public void systemAppsSwitchWithProIsSavedAndCountsSystemApps() {
        // Set owned before startApp so the activity reads pro at creation, as the pro title
        // asserted below shows.
        Store.setOwnedForTest(Upgrader.SKU_PRO, true);
        installApp("com.example.user", "User", false, 3000);
        installApp("com.example.system", "System", true, 7000);
        MainActivity activity = startApp().get();
        TextView total = activity.findViewById(R.id.appresetView);
        assertEquals(app.getString(R.string.app_name_pro), activity.getSupportActionBar().getTitle());
        // With the switch off only the user app counts: 3000 out of the 3000 + 7000 installed.
        assertEquals(Formatter.formatFileSize(app, 3000), total.getText().toString());

        SwitchCompat systemApps = activity.findViewById(R.id.cleanSystemApps);
        systemApps.performClick();
        idle();

        assertTrue(systemApps.isChecked());
        assertTrue(App.settings().getCleanSystemApps());
        // With system apps included the total becomes 3000 + 7000 = 10000.
        assertEquals(Formatter.formatFileSize(app, 10000), total.getText().toString());
    }

    @Test
    public void cleanAsksForEachMissingPermissionInTurn() {
        MainActivity activity = startApp().get();

        // No permission is granted yet, so the first one asked for is the overlay permission.
        activity.findViewById(R.id.clean).performClick();
        AlertDialog overlay = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        assertEquals(app.getString(R.string.overlay_permission_message), messageOf(overlay));
        overlay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.getAction());
        // The overlay-permission screen is opened for this app's own package.
        assertEquals("package:com.privenex.datacleaner", opened.getDataString());

        // Granting the overlay and pressing clean again moves on to the next missing permission.
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.clean).performClick();
        AlertDialog accessibility = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(accessibility.isShowing());
        assertEquals(app.getString(R.string.accessibility_permission_message), messageOf(accessibility));
        accessibility.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // The accessibility permission is still missing, so no service has been started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void checkPermissionsIntentOffersTheMissingOneAtOnce() {
        ShadowSettings.setCanDrawOverlays(true);
        // Overlay already granted, so the dialog shown at start is the accessibility one, without
        // clean being pressed.
        startApp(new Intent(MainActivity.ACTION_CHECK_PERMISSIONS));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.accessibility_permission_message), messageOf(dialog));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Reads the text view with android.R.id.message, where AlertDialog shows its message.
     */
    private static String messageOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
