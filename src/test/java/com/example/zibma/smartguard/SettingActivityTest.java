/*
 * Builds SettingActivity after SavedSetup.reset and checks the SMS commands its buttons send and
 * what they store. Each command is the saved user PIN 4321 followed by "+keyword+value". A PIN
 * change needs an old PIN that matches the saved one and four new digits. The time fields open
 * pickers only while the auto arm/disarm switch is on; picked times are sent and saved on submit,
 * and USSD is sent only when not empty.
 */
package com.example.zibma.smartguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private Application app;
    private LocalSharedPreferences prefs = new LocalSharedPreferences();
    /**
     * Rebuilt in setUp for each test.
     */
    private SettingActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SavedSetup.reset(app);
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void pinChangeSendsOldAndNewAndSavesTheNew() {
        field(R.id.et_old_pin).setText("4321");
        field(R.id.et_new_pin).setText("1111");
        activity.findViewById(R.id.save_pin).performClick();
        // The format is old PIN, "password", new PIN; the new PIN then replaces the saved
        // USER_PIN.
        assertEquals("4321+password+1111", SavedSetup.lastSms());
        assertEquals("1111", prefs.getString(app, LocalSharedPreferences.USER_PIN));
    }

    @Test
    public void pinChangeNeedsTheOldPinAndFourNewDigits() {
        // "0000" does not match the saved "4321", so the old-PIN error appears.
        field(R.id.et_old_pin).setText("0000");
        field(R.id.et_new_pin).setText("1111");
        activity.findViewById(R.id.save_pin).performClick();
        assertEquals("Please Enter Old PIN", field(R.id.et_old_pin).getError());

        field(R.id.et_old_pin).setText("4321");
        // A three-digit new PIN is rejected; no SMS goes out and the saved PIN stays "4321".
        field(R.id.et_new_pin).setText("111");
        activity.findViewById(R.id.save_pin).performClick();
        assertEquals("Please Enter Valid New PIN", field(R.id.et_new_pin).getError());

        assertNull(SavedSetup.lastSms());
        assertEquals("4321", prefs.getString(app, LocalSharedPreferences.USER_PIN));
    }

    @Test
    public void autoTimeButtonFollowsTheSwitch() {
        SwitchCompat autoTime = activity.findViewById(R.id.auto_arm_disarm);
        autoTime.setChecked(true);
        // save_mobile sends the switch state as "on" or "off".
        activity.findViewById(R.id.save_mobile).performClick();
        assertEquals("4321+autotime+on", SavedSetup.lastSms());
        autoTime.setChecked(false);
        activity.findViewById(R.id.save_mobile).performClick();
        assertEquals("4321+autotime+off", SavedSetup.lastSms());
    }

    /**
     * Opens the picker, sets the hour with minute 0 and presses OK, then idles the main looper so
     * any posted callback runs before the assertions.
     */
    private void pick(int field, int hour) {
        activity.findViewById(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pickedTimesAreSentAndSaved() {
        ((SwitchCompat) activity.findViewById(R.id.auto_arm_disarm)).setChecked(true);
        pick(R.id.armtime, 7);
        pick(R.id.disarmtime, 20);
        // Hour 7 shows as "07:00am" and hour 20 as "08:00pm": 12-hour time, a two-digit hour and a
        // lower-case suffix.
        assertEquals("07:00am", ((TextView) activity.findViewById(R.id.armtime)).getText().toString());
        assertEquals("08:00pm", ((TextView) activity.findViewById(R.id.disarmtime)).getText().toString());

        activity.findViewById(R.id.btn_submit_arm).performClick();
        assertEquals("4321+autotime+07:00am+08:00pm", SavedSetup.lastSms());
        assertEquals("07:00am", prefs.getString(app, LocalSharedPreferences.ARM_TIME));
        assertEquals("08:00pm", prefs.getString(app, LocalSharedPreferences.DISARM_TIME));
    }

    @Test
    public void timeFieldsOnlyAskForTheSwitchWhileItIsOff() {
        // Keeps the latest dialog to show that the tap opens no new one.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.armtime).performClick();
        assertEquals("Please ON the Arm/DisArm", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ussdIsSentWithThePinUnlessEmpty() {
        // With the field empty, the error shows and nothing is sent.
        activity.findViewById(R.id.btn_send_ussd).performClick();
        assertEquals("Please Enter USSD", field(R.id.et_ussd).getError());
        assertNull(SavedSetup.lastSms());

        field(R.id.et_ussd).setText("*123#");
        activity.findViewById(R.id.btn_send_ussd).performClick();
        assertEquals("4321+ussd+*123#", SavedSetup.lastSms());
    }
}
