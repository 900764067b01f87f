/*
 * Walks the six installer screens: ConfigurationActivity, ZoneSettingActivity,
 * MobileNumSetupActivity, GeneralSettingActivity, HomeARMSettingActivity and RemoteSetting. For
 * each it checks the command SMS, the next screen opened, and how a reply from PANEL, delivered
 * through PanelReply, fills the fields. Each command is the serial SG12345 followed by
 * "+[step-{...}]", and a read sends the same bracket with an empty body. setUp saves the setup and
 * grants READ_SMS before any screen is built. open records the built activity in a field, and
 * every helper below acts on that most recent screen.
 */
package com.example.zibma.smartguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The installer's six steps, from ConfigurationActivity on (behind the installer code): what each
 * sends to the panel, and how the panel's SMS reply, delivered as Android does, fills the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    /**
     * The saved panel number 9876543210 with a +91 prefix; replies from this sender are accepted.
     */
    private static final String PANEL = "+919876543210";

    private Application app;
    private LocalSharedPreferences prefs = new LocalSharedPreferences();
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SavedSetup.reset(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
    }

    /**
     * Each call replaces the activity field, so helpers act only on the last screen opened.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        activity = started;
        return started;
    }

    private <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void check(int id, boolean checked) {
        ((CompoundButton) activity.findViewById(id)).setChecked(checked);
    }

    private boolean checked(int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private Spinner spinner(int id) {
        return activity.findViewById(id);
    }

    /**
     * Takes the next started intent off the queue; each call uses one up.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertOpened(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    /** Taps Read and checks the query sent and the wait dialog; returns that dialog. */
    private AlertDialog read(String query) {
        // Read must send the query and show the "Reading Data..." dialog.
        click(R.id.txt_read);
        assertEquals(query, SavedSetup.lastSms());
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reading Data...", shadowOf(wait).getMessage().toString());
        return wait;
    }

    @Test
    public void step1SendInitialisesThePanelAndOpensZones() {
        open(ConfigurationActivity.class);
        type(R.id.et_gsm_name, "HOME");
        // Spinner position 2 means three zones: they are sent as "zone_No=03" and saved as
        // NO_OF_ZONE 3.
        spinner(R.id.sp_zone).setSelection(2);
        type(R.id.et_pin, "4321");
        click(R.id.txt_send);

        assertEquals("SG12345+[0-{$HOME$(zone_No=03)$4321$}]", SavedSetup.lastSms());
        assertEquals(3, prefs.getInt(app, LocalSharedPreferences.NO_OF_ZONE));
        assertOpened(ZoneSettingActivity.class, next());
    }

    @Test
    public void step1SendNeedsANameAndAFourDigitPin() {
        open(ConfigurationActivity.class);
        // With no name, the name error comes first; with a name, a two-digit PIN gets the PIN
        // error.
        type(R.id.et_pin, "4321");
        click(R.id.txt_send);
        assertEquals("Please Enter GSM Name", ((EditText) activity.findViewById(R.id.et_gsm_name)).getError());

        type(R.id.et_gsm_name, "HOME");
        type(R.id.et_pin, "12");
        click(R.id.txt_send);
        assertEquals("Please enter valid PIN", ((EditText) activity.findViewById(R.id.et_pin)).getError());
        assertNull(SavedSetup.lastSms());
    }

    @Test
    public void step1ReadFillsTheFieldsFromTheReplyAndUnlocksNext() throws Exception {
        open(ConfigurationActivity.class);
        // Tapping Next before a read shows "Please Read the Step No. 1" and starts nothing.
        click(R.id.img_next);
        assertEquals("Please Read the Step No. 1",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(next());

        AlertDialog wait = read("SG12345+[0-]");
        // "zone_No=02" selects spinner position 1, the zone count minus one, which matches the
        // send case.
        PanelReply.deliver(PANEL, "[0-{$OFFICE$(zone_No=02)$5678$}]");
        assertEquals("OFFICE", text(R.id.et_gsm_name));
        assertEquals("5678", text(R.id.et_pin));
        assertEquals(1, spinner(R.id.sp_zone).getSelectedItemPosition());
        // A reply from the panel closes the wait dialog.
        assertFalse(wait.isShowing());

        // After a read, Next moves on to step 2.
        click(R.id.img_next);
        assertOpened(ZoneSettingActivity.class, next());
    }

    @Test
    public void upGoesHomeFromTheWizardAndSettings() {
        // From both screens, Up must lead to HomeActivity as the parent.
        for (Class<? extends Activity> screen : new Class[] {ZoneSettingActivity.class, SettingActivity.class}) {
            open(screen);
            assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
            assertOpened(HomeActivity.class, NavUtils.getParentActivityIntent(activity));
        }
    }

    /**
     * Counts the registered receivers whose filter has an action equal to the screen's simple
     * class name.
     */
    private int receivers(Class<?> screen) {
        int count = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers())
            if (receiver.intentFilter.hasAction(screen.getSimpleName()))
                count++;
        return count;
    }

    @Test
    public void eachStepListensForItsReplyOnlyWhileShown() {
        for (Class<? extends Activity> screen : new Class[] {ConfigurationActivity.class, ZoneSettingActivity.class,
                MobileNumSetupActivity.class, GeneralSettingActivity.class, HomeARMSettingActivity.class,
                RemoteSetting.class}) {
            // Every screen gets the number extras, since the later steps read MOBILE1 to MOBILE5.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, withNumbers(screen)).setup();
            // A pause and resume must leave exactly one receiver, not register a second one.
            controller.pause().resume();
            assertEquals(screen.getSimpleName(), 1, receivers(screen));
            // After destroy, no receiver for the screen remains.
            controller.pause().stop().destroy();
            assertEquals(screen.getSimpleName(), 0, receivers(screen));
        }
    }

    @Test
    public void replyFromAnotherNumberChangesNothing() throws Exception {
        open(ConfigurationActivity.class);
        AlertDialog wait = read("SG12345+[0-]");
        // A reply from another sender leaves the field empty and the wait dialog still showing.
        PanelReply.deliver("+919999999999", "[0-{$OFFICE$(zone_No=02)$5678$}]");
        assertEquals("", text(R.id.et_gsm_name));
        assertTrue(wait.isShowing());
    }

    @Test
    public void step2SendsEachZoneThenOpensMobileNumbers() {
        // With two zones saved, rb2 is visible and rb3 is gone.
        prefs.saveInt(app, LocalSharedPreferences.NO_OF_ZONE, 2);
        open(ZoneSettingActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rb2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rb3).getVisibility());

        click(R.id.txt_send);
        assertEquals("Please Enter Valid Zone Name", ((EditText) activity.findViewById(R.id.et_zone_name)).getError());
        assertNull(SavedSetup.lastSms());

        type(R.id.et_zone_name, "Hall");
        type(R.id.et_sensor1, "1234");
        // Type position 1 is sent as M and the default as A, and a checked home-arm box adds the
        // trailing 1. "1234" is padded to eight digits, and empty sensors are sent as 00000000.
        spinner(R.id.sp_type1).setSelection(1);
        check(R.id.cb_home_arm1, true);
        click(R.id.txt_send);
        assertEquals("SG12345+[1-{(zone1=Hall)(M-00001234-1)(A-00000000-0)(A-00000000-0)"
                + "(A-00000000-0)(A-00000000-0)}]", SavedSetup.lastSms());
        String progress = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The dialog lists zone 1 as completed and zone 2 as remaining; (?s) and -+ let the dashed
        // bars be any length.
        assertTrue(progress, progress.matches("(?s)-+Completed Zone-+\nZone No. = 1\n-+\n-+Remaining Zone-+\nZone No. = 2\n"));
        // Not every zone has been sent yet, so no screen opens.
        assertNull(next());

        ((RadioButton) activity.findViewById(R.id.rb2)).setChecked(true);
        type(R.id.et_zone_name, "Gate");
        type(R.id.et_sensor1, "5678");
        click(R.id.txt_send);
        assertEquals("SG12345+[2-{(zone2=Gate)(A-00005678-0)(A-00000000-0)(A-00000000-0)"
                + "(A-00000000-0)(A-00000000-0)}]", SavedSetup.lastSms());
        // Sending the last zone opens step 3.
        assertOpened(MobileNumSetupActivity.class, next());
    }

    @Test
    public void step2ReadFillsTheZoneFromTheReply() throws Exception {
        prefs.saveInt(app, LocalSharedPreferences.NO_OF_ZONE, 2);
        open(ZoneSettingActivity.class);
        ((RadioButton) activity.findViewById(R.id.rb2)).setChecked(true);
        AlertDialog wait = read("SG12345+[2-]");
        PanelReply.deliver(PANEL, "[2-{(zone2=Gate)(D-00005678-0)(A-00000000-0)(A-00000000-0)"
                + "(A-00000000-0)(V-00000042-1)}]");

        // D selects "D-Door" and a trailing 0 leaves home-arm unchecked; an all-zero sensor shows
        // as empty, while sensor 5 gets V with its box checked.
        assertEquals("Gate", text(R.id.et_zone_name));
        assertEquals("00005678", text(R.id.et_sensor1));
        assertEquals("D-Door", spinner(R.id.sp_type1).getSelectedItem());
        assertFalse(checked(R.id.cb_home_arm1));
        assertEquals("", text(R.id.et_sensor2));
        assertEquals("00000042", text(R.id.et_sensor5));
        assertEquals("V-Vibration", spinner(R.id.sp_type5).getSelectedItem());
        assertTrue(checked(R.id.cb_home_arm5));
        assertFalse(wait.isShowing());
    }

    @Test
    public void step3SendsTheNumbersAndReadFillsThem() throws Exception {
        open(MobileNumSetupActivity.class);
        click(R.id.txt_send);
        assertEquals("Please enter Primary Mobile Number", ((EditText) activity.findViewById(R.id.mob1)).getError());
        assertNull(SavedSetup.lastSms());

        type(R.id.mob1, "9876500001");
        type(R.id.mob2, "9876500002");
        click(R.id.txt_send);
        // Empty slots are sent as ten zeros, one entry per slot from 1 to 5.
        assertEquals("SG12345+[6-{(1-9876500001)(2-9876500002)(3-0000000000)(4-0000000000)(5-0000000000)}]",
                SavedSetup.lastSms());
        Intent general = next();
        assertOpened(GeneralSettingActivity.class, general);
        // The five numbers go to the next screen as MOBILE1 to MOBILE5.
        assertEquals("9876500002", general.getStringExtra("MOBILE2"));
        assertEquals("0000000000", general.getStringExtra("MOBILE5"));

        open(MobileNumSetupActivity.class);
        AlertDialog wait = read("SG12345+[6-]");
        PanelReply.deliver(PANEL, "[6-{(1-9000000001)(2-9000000002)(3-0000000000)(4-0000000000)(5-0000000000)}]");
        assertEquals("9000000001", text(R.id.mob1));
        assertEquals("9000000002", text(R.id.mob2));
        // A slot of all zeros shows as an empty field.
        assertEquals("", text(R.id.mob3));
        assertFalse(wait.isShowing());
    }

    private Intent withNumbers(Class<?> screen) {
        return new Intent(app, screen).putExtra("MOBILE1", "9876500001").putExtra("MOBILE2", "9876500002")
                .putExtra("MOBILE3", "0000000000").putExtra("MOBILE4", "0000000000")
                .putExtra("MOBILE5", "0000000000");
    }

    @Test
    public void step4SendsGeneralSettingsAndReadSetsTheSwitches() throws Exception {
        open(GeneralSettingActivity.class, withNumbers(GeneralSettingActivity.class));
        assertEquals("9876500002", text(R.id.tv_mob2));
        // A number of ten zeros hides that slot's call and SMS boxes, such as call3 and sms5.
        assertEquals(View.GONE, activity.findViewById(R.id.call3).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sms5).getVisibility());

        type(R.id.et_delay, "30");
        check(R.id.siren_on_off, true);
        check(R.id.noti_on_off, true);
        check(R.id.call1, true);
        check(R.id.sms2, true);
        click(R.id.txt_send);
        // The delay "30" is sent as "TD=030", padded to three digits. The Call and SMS flags have
        // five digits, one per slot, with 1 where checked: call1 gives 10000 and sms2 gives 01000.
        assertEquals("SG12345+[7-{(TD=030)(sirenornot-1)(onoffnoti-1)(Call-10000+SMS-01000)(armdisarmsiren-0)}]",
                SavedSetup.lastSms());
        assertOpened(HomeARMSettingActivity.class, next());

        open(GeneralSettingActivity.class, withNumbers(GeneralSettingActivity.class));
        read("SG12345+[7-]");
        // Call-11000 checks call1 and call2, SMS-10000 checks only sms1, and TD=045 fills the
        // delay as "045".
        PanelReply.deliver(PANEL, "[7-{(TD=045)(sirenornot-1)(onoffnoti-1)(Call-11000+SMS-10000)(armdisarmsiren-1)}]");
        assertEquals("045", text(R.id.et_delay));
        assertTrue(checked(R.id.siren_on_off) && checked(R.id.noti_on_off) && checked(R.id.arm_disarm_siren));
        assertTrue(checked(R.id.call1) && checked(R.id.call2) && checked(R.id.sms1));
        assertFalse(checked(R.id.sms2));
    }

    @Test
    public void step4ReadSetsNotificationsAndTheirNumbersWithTheSirenOff() throws Exception {
        open(GeneralSettingActivity.class, withNumbers(GeneralSettingActivity.class));
        read("SG12345+[7-]");
        // With the siren off, the notification switch and the call and SMS flags are still
        // applied.
        PanelReply.deliver(PANEL, "[7-{(TD=045)(sirenornot-0)(onoffnoti-1)(Call-10000+SMS-01000)(armdisarmsiren-0)}]");
        assertFalse(checked(R.id.siren_on_off));
        assertTrue(checked(R.id.noti_on_off) && checked(R.id.call1) && checked(R.id.sms2));
    }

    @Test
    public void step5SendsHomeArmSettingsAndReadSetsTheSwitches() throws Exception {
        open(HomeARMSettingActivity.class, withNumbers(HomeARMSettingActivity.class));
        check(R.id.home_arm, true);
        check(R.id.call1, true);
        check(R.id.sms1, true);
        check(R.id.home_arm_siren, true);
        click(R.id.txt_send);
        // The format is homearmcallsms-<call flags>-<SMS flags>, with one digit per slot.
        assertEquals("SG12345+[8-{(homearm-1)(homearmcallsms-10000-10000)(homearmsiren-1)}]", SavedSetup.lastSms());
        assertOpened(RemoteSetting.class, next());

        open(HomeARMSettingActivity.class, withNumbers(HomeARMSettingActivity.class));
        read("SG12345+[8-]");
        // 01000 checks only call2, and 11000 checks sms1 and sms2.
        PanelReply.deliver(PANEL, "[8-{(homearm-1)(homearmcallsms-01000-11000)(homearmsiren-1)}]");
        assertTrue(checked(R.id.home_arm) && checked(R.id.home_arm_siren));
        assertTrue(checked(R.id.call2) && checked(R.id.sms1) && checked(R.id.sms2));
        assertFalse(checked(R.id.call1));
    }

    private void pick(int field, int hour, int minute) {
        click(field);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void step6SendsRemoteKeysAndTimesThenGoesHome() {
        open(RemoteSetting.class);
        // Position 2 sends "2-"; "1234" is padded to eight digits and the ten-digit number is sent
        // as it is; an unset slot sends "0-00000000".
        spinner(R.id.sp_r1).setSelection(2);
        type(R.id.et_r1, "1234");
        type(R.id.et_r2, "9876543210");
        check(R.id.auto_arm_disarm, true);
        pick(R.id.armtime, 7, 0);
        pick(R.id.disarmtime, 20, 0);
        click(R.id.txt_send);

        assertEquals("SG12345+[9-{(2-00001234)(0-9876543210)(0-00000000)(0-00000000)(autoarmdisarm-1)"
                + "(07:00am+08:00pm)}]", SavedSetup.lastSms());
        assertEquals("07:00am", prefs.getString(app, LocalSharedPreferences.ARM_TIME));
        assertEquals("08:00pm", prefs.getString(app, LocalSharedPreferences.DISARM_TIME));
        Intent home = next();
        assertOpened(HomeActivity.class, home);
        // NEW_TASK together with CLEAR_TASK starts home in a fresh task that replaces the wizard
        // screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void step6ReadFillsAllSlotsAndTimes() throws Exception {
        open(RemoteSetting.class);
        AlertDialog wait = read("SG12345+[9-]");
        PanelReply.deliver(PANEL, "[9-{(1-00000007)(2-00000008)(3-00000009)(4-00000010)(autoarmdisarm-1)"
                + "(06:30am+09:15pm)}]");
        // Type 1 in the reply selects "Type 1", type 4 selects "Type 4", and each key fills its
        // field.
        assertEquals("Type 1", spinner(R.id.sp_r1).getSelectedItem());
        assertEquals("00000007", text(R.id.et_r1));
        assertEquals("Type 4", spinner(R.id.sp_r4).getSelectedItem());
        assertEquals("00000010", text(R.id.et_r4));
        assertTrue(((SwitchCompat) activity.findViewById(R.id.auto_arm_disarm)).isChecked());
        // The reply's times are shown exactly as received.
        assertEquals("06:30am", text(R.id.armtime));
        assertEquals("09:15pm", text(R.id.disarmtime));
        assertFalse(wait.isShowing());
    }
}
