/*
 * Tests MainActivity, the setup form for the panel's mobile number, serial and user PIN. It covers
 * the order in which fields are checked, saving and moving on to HomeActivity, skipping the form
 * when a setup already exists unless the "change" extra is given, and the phone-book button. For
 * that button, the Contacts provider is registered under ContactsContract.AUTHORITY and answers
 * both queries the activity makes: first the contact row, then that contact's phone rows.
 * pickContact grants READ_CONTACTS, taps the button and returns RESULT_OK with the contact's URI,
 * as the system picker would.
 */
package com.example.zibma.smartguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private LocalSharedPreferences prefs = new LocalSharedPreferences();

    /**
     * Only the saved-setup test calls SavedSetup.reset, so the other tests start with empty
     * preferences and see the form.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void setupSavesAllThreeAndOpensHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The PIN field starts filled with "1234" before anything is typed.
        assertEquals("1234", ((EditText) activity.findViewById(R.id.et_pin_no)).getText().toString());
        type(activity, R.id.et_mobile, "9876543210");
        type(activity, R.id.et_serial_no, "SG12345");
        type(activity, R.id.et_pin_no, "4321");

        activity.findViewById(R.id.img_next).performClick();

        assertEquals("9876543210", prefs.getString(app, LocalSharedPreferences.MOBILE_NO));
        assertEquals("SG12345", prefs.getString(app, LocalSharedPreferences.SERIAL_NO));
        assertEquals("4321", prefs.getString(app, LocalSharedPreferences.USER_PIN));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstInvalidFieldShowsItsErrorAndNothingIsSaved() {
        // The fields are checked in order: mobile, then serial, then PIN. Each click shows only
        // the first failing field's error: "12345" fails the mobile check, "SG1" fails the serial
        // check and "12" fails the PIN check.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(activity, R.id.et_mobile, "12345");
        type(activity, R.id.et_serial_no, "SG12345");
        activity.findViewById(R.id.img_next).performClick();
        assertEquals("Please Enter Valid Number", ((EditText) activity.findViewById(R.id.et_mobile)).getError());

        type(activity, R.id.et_mobile, "9876543210");
        type(activity, R.id.et_serial_no, "SG1");
        activity.findViewById(R.id.img_next).performClick();
        assertEquals("Please Enter Valid Serial Number",
                ((EditText) activity.findViewById(R.id.et_serial_no)).getError());
        // Once the mobile number is valid its earlier error is cleared, so errors are reset on
        // every click.
        assertNull(((EditText) activity.findViewById(R.id.et_mobile)).getError());

        type(activity, R.id.et_serial_no, "SG12345");
        type(activity, R.id.et_pin_no, "12");
        activity.findViewById(R.id.img_next).performClick();
        assertEquals("Please Enter Valid PIN Number", ((EditText) activity.findViewById(R.id.et_pin_no)).getError());

        // Nothing is saved in part: at the third click the mobile and serial were valid, yet
        // nothing was written because the PIN failed.
        assertNull(prefs.getString(app, LocalSharedPreferences.MOBILE_NO));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedSetupGoesStraightToHomeUnlessChanging() {
        // Saves all three values, so a plain launch passes on to home and finishes.
        SavedSetup.reset(app);

        MainActivity launched = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(launched).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launched.isFinishing());

        // With the "change" extra the form stays open, filled with the saved values.
        Intent change = new Intent(app, MainActivity.class).putExtra("change", "change");
        MainActivity changing = Robolectric.buildActivity(MainActivity.class, change).setup().get();
        assertFalse(changing.isFinishing());
        assertNull(shadowOf(changing).getNextStartedActivity());
        assertEquals("9876543210", ((EditText) changing.findViewById(R.id.et_mobile)).getText().toString());
        assertEquals("SG12345", ((EditText) changing.findViewById(R.id.et_serial_no)).getText().toString());
        assertEquals("4321", ((EditText) changing.findViewById(R.id.et_pin_no)).getText().toString());
    }

    /** The phone's contacts provider: contact 1 with one number, 2 with two, 3 with a short one. */
    public static class Contacts extends ContentProvider {
        /**
         * Indexed by contact id minus one: id 1 has one number, id 2 has two, and id 3 has "+91
         * 12345".
         */
        static final String[][] NUMBERS = {{"+91 98765-43210"}, {"9876543210", "+91 (91) 234-56780"}, {"+91 12345"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A URI whose path starts with /contacts/, such as /contacts/2, gets the contact
            // cursor, with _ID taken from the last segment and HAS_PHONE_NUMBER set to "1". Any
            // other URI is treated as the phone query.
            if (uri.getPath().startsWith("/contacts/")) {
                MatrixCursor contact = new MatrixCursor(new String[]{
                        ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                contact.addRow(new Object[]{uri.getLastPathSegment(), "1"});
                return contact;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            // args[0] is read as the contact id and must be 1 to 3; for example, "2" picks
            // NUMBERS[1] and returns two rows.
            for (String number : NUMBERS[Integer.parseInt(args[0]) - 1]) {
                phones.addRow(new Object[]{number});
            }
            return phones;
        }

        /**
         * Returning true marks the provider as loaded; the operations below return neutral values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private MainActivity pickContact(int contactId) {
        // The grant comes before the build, so the click goes straight to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registered before the activity is built, so its contact queries reach this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.img_phone_book).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        // Simulates the picker returning CONTENT_URI/<id>, which the activity receives as its
        // result.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + contactId)));
        return activity;
    }

    @Test
    public void contactWithOneNumberFillsTheFieldWithoutPlus91() {
        // "+91 98765-43210" becomes "9876543210": the +91 prefix is dropped and the space and dash
        // are removed.
        MainActivity activity = pickContact(1);
        assertEquals("9876543210", ((EditText) activity.findViewById(R.id.et_mobile)).getText().toString());
    }

    @Test
    public void contactWithAShortPlus91NumberFillsTheFieldWithTheRest() {
        MainActivity activity = pickContact(3);
        // "+91 12345" fills the field as "12345"; the number's length is only checked later, when
        // Next is tapped.
        assertEquals("12345", ((EditText) activity.findViewById(R.id.et_mobile)).getText().toString());
    }

    @Test
    public void contactWithTwoNumbersOpensTheChooser() {
        MainActivity activity = pickContact(2);
        Dialog chooser = ShadowDialog.getLatestDialog();
        TextView second = chooser.findViewById(R.id.txt_number2);
        // "+91 (91) 234-56780" is shown as "9123456780": the leading +91 is removed, then the
        // brackets, spaces and dash, while the inner 91 stays.
        assertEquals("9123456780", second.getText().toString());
        second.performClick();
        assertEquals("9123456780", ((EditText) activity.findViewById(R.id.et_mobile)).getText().toString());
        // Tapping a number fills the field and closes the chooser.
        assertFalse(chooser.isShowing());
    }

    @Test
    public void withoutContactsPermissionItIsRequestedAndNoPickerStarts() {
        // READ_CONTACTS is not granted here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.img_phone_book).performClick();
        assertEquals(MainActivity.PERMISSION_REQUEST_CONTACT,
                shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The only activity started is the system's permission prompt, not the contact picker.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // The started-activity queue is now empty, so the picker never started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
