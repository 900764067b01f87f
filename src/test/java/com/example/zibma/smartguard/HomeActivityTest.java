/*
 * Drives HomeActivity under Robolectric and checks where each card, menu item and the back key
 * lead. Every test starts from the setup that SavedSetup.reset writes: panel number 9876543210 and
 * user PIN 4321, with the shadow SMS manager's last message cleared, so lastSmsParams shows only
 * what the current test sent. The home helper grants SEND_SMS and READ_PHONE_STATE before building
 * the activity when asked to. Commands are read back from the shadow SmsManager, not sent for
 * real.
 */
package com.example.zibma.smartguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private Application app;
    /**
     * Reads and removes the values the activities store, through the application context.
     */
    private LocalSharedPreferences prefs = new LocalSharedPreferences();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before any activity is built, so each test sees the saved number and PIN and an
        // empty send record.
        SavedSetup.reset(app);
    }

    /**
     * With granted false, the permissions stay as a fresh application has them; setup() takes the
     * activity through create, start and resume.
     */
    private HomeActivity home(boolean granted) {
        if (granted)
            shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void cardsSendTheirCommandsToTheDeviceAndBackTwiceExits() {
        HomeActivity activity = home(true);
        // The order matters: the i-th card must send the PIN followed by i + 1, so arm sends
        // 43211, disarm 43212, home arm 43213, siren on 43214 and siren off 43215.
        int[] cards = {R.id.cv_arm, R.id.cv_disarm, R.id.cv_home_arm, R.id.lyt_siren_on, R.id.lyt_siren_off};
        for (int i = 0; i < cards.length; i++) {
            activity.findViewById(cards[i]).performClick();
            assertEquals("9876543210", SavedSetup.lastSmsParams().getDestinationAddress());
            assertEquals("4321" + (i + 1), SavedSetup.lastSmsParams().getText());
        }

        // One back press must leave the activity running; only the second one finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nothingIsSentWithoutSmsPermissionOrSavedPin() {
        // Without the grant, tapping arm asks for SEND_SMS and sends nothing.
        HomeActivity activity = home(false);
        activity.findViewById(R.id.cv_arm).performClick();
        assertEquals(Manifest.permission.SEND_SMS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(SavedSetup.lastSmsParams());

        // The PIN is removed only after the first activity was built; the second, with permission
        // granted but no PIN, must show the toast and still send nothing.
        prefs.removeValue(app, LocalSharedPreferences.USER_PIN);
        activity = home(true);
        activity.findViewById(R.id.cv_arm).performClick();
        assertEquals("Please complete configuration first", ShadowToast.getTextOfLatestToast());
        assertNull(SavedSetup.lastSmsParams());
    }

    @Test
    public void eachMenuItemOpensSetupInChangeMode() {
        int[] items = {R.id.action_change_serial_number, R.id.action_change_pin_number, R.id.action_change_mobile};
        // A new activity is built for each item, because the one before it finishes after starting
        // MainActivity.
        for (int item : items) {
            HomeActivity activity = home(true);
            assertTrue(shadowOf(activity).clickMenuItem(item));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // MainActivityTest shows that this extra keeps MainActivity on its form instead of
            // passing straight on to home.
            assertEquals("change", next.getStringExtra("change"));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void configurationCardAsksForTheInstallerCode() {
        HomeActivity activity = home(true);
        activity.findViewById(R.id.cv_config).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        EditText code = dialog.findViewById(R.id.edit_code);
        // The dialog rejects this entry: it shows an error on the field, starts no activity and
        // stores no CONFIGURATION_CODE.
        code.setText("Z0t0e0c0h");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("Invalid Code", code.getError());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(prefs.getString(app, LocalSharedPreferences.CONFIGURATION_CODE));

        // Cancel only dismisses the dialog.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void settingCardOpensSettings() {
        HomeActivity activity = home(true);
        activity.findViewById(R.id.cv_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
