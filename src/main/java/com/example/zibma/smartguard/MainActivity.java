/*
 * Runs the first setup screen. It collects a 10-digit mobile number, a serial number of 5 to 15
 * characters and a 4-digit PIN, stores them through LocalSharedPreferences and moves on to
 * HomeActivity. When all three values are already stored and the screen was not opened with the
 * "change" extra, it opens HomeActivity at once, so the form appears only on first use or when a
 * change is asked for. The phone-book button asks for contacts permission and then opens the
 * contact picker; onActivityResult reads the chosen contact's numbers and either fills the mobile
 * field or shows dialog_popup so the user can pick one.
 */
package com.example.zibma.smartguard;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends Activity {

    /**
     * Created in onCreate before initView runs, because initView reads stored values through it.
     */
    LocalSharedPreferences localSharedPreferences;

    EditText etSerialNo, etMobile, etPinNo;
    TextView txtNumber1, txtNumber2, txtNumber3, txtNumber4, txtVersion;
    ImageView imgNext, imgPhoneBook;
    /**
     * Holds the "change" extra from the launching intent. It must be read before initView, since
     * its value decides whether stored values only fill the form or make the screen skip straight
     * ahead.
     */
    String changeExtra = null;

    /**
     * Nothing in this class assigns it, so it keeps the int default 0. getContact starts the
     * picker with this code and onActivityResult matches on it.
     */
    int PICK_CONTACT;

    /**
     * Request code given to both permission requests and matched in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CONTACT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        localSharedPreferences = new LocalSharedPreferences();

        // getExtras returns null when the intent carries no extras, hence the check before reading
        // "change".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            changeExtra = extras.getString("change");
        }

        initView();

        // When the package lookup fails, getVersionName returns an empty string and the label
        // reads "v " with nothing after it.
        txtVersion.setText("v " + getVersionName());


        // initView has already run by this point. On the paths that reach here, this either sets
        // the stored PIN again or fills in the fallback 1234 for a user with no stored PIN.
        if (localSharedPreferences.getString(MainActivity.this, LocalSharedPreferences.USER_PIN) != null
                && !TextUtils.isEmpty(localSharedPreferences.getString(MainActivity.this, LocalSharedPreferences.USER_PIN))) {
            etPinNo.setText(localSharedPreferences.getString(MainActivity.this, LocalSharedPreferences.USER_PIN));
        } else {
            etPinNo.setText("1234");
        }
    }

    /**
     * Reads versionName for this app's own package. A NameNotFoundException produces an empty
     * string instead of propagating.
     */
    public String getVersionName() {
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (
                PackageManager.NameNotFoundException e
                ) {
            return "";
        }
    }


    /**
     * Finds the views, wires the Next and phone-book buttons and fills the form from storage. It
     * relies on changeExtra having been read first.
     */
    private void initView() {

        imgNext = findViewById(R.id.img_next);
        etSerialNo = findViewById(R.id.et_serial_no);
        etMobile = findViewById(R.id.et_mobile);
        etPinNo = findViewById(R.id.et_pin_no);
        imgPhoneBook = findViewById(R.id.img_phone_book);
        txtVersion = findViewById(R.id.txtVersion);


        imgNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order mobile, serial, PIN. The first failing check sets its
                // own error and clears the other two, so only one field shows an error at a time.
                // Example: a valid 10-digit number with serial "ABCD" (4 characters) fails the
                // serial check even when the PIN is valid, because the length must be from 5 to
                // 15.
                if (!(TextUtils.isEmpty(etMobile.getText())) && (etMobile.getText().toString().length() == 10)) {
                    if (!(TextUtils.isEmpty(etSerialNo.getText().toString()))
                            && (etSerialNo.getText().toString().length() > 4)
                            && (etSerialNo.getText().toString().length() < 16)) {
                        if (!(TextUtils.isEmpty(etPinNo.getText())) && (etPinNo.getText().toString().length() == 4)) {
                            // All three values are saved before HomeActivity starts. finish
                            // removes this screen from the back stack, so pressing Back does not
                            // return to the form.
                            localSharedPreferences.saveString(MainActivity.this, LocalSharedPreferences.MOBILE_NO,
                                    etMobile.getText().toString());
                            localSharedPreferences.saveString(MainActivity.this, LocalSharedPreferences.SERIAL_NO,
                                    etSerialNo.getText().toString());
                            localSharedPreferences.saveString(MainActivity.this, LocalSharedPreferences.USER_PIN,
                                    etPinNo.getText().toString());
                            startActivity(new Intent(MainActivity.this, HomeActivity.class));
                            finish();
                        } else {
                            etPinNo.setError("Please Enter Valid PIN Number");
                            etSerialNo.setError(null);
                            etMobile.setError(null);
                        }
                    } else {
                        etSerialNo.setError("Please Enter Valid Serial Number");
                        etPinNo.setError(null);
                        etMobile.setError(null);
                    }
                } else {
                    etMobile.setError("Please Enter Valid Number");
                    etSerialNo.setError(null);
                    etPinNo.setError(null);
                }
            }
        });

        // With the "change" extra, stored values only prefill the form and the user must press
        // Next again to go on. The PIN falls back to 1234 when none is stored.
        if (changeExtra != null && changeExtra.equals("change")) {
            if (localSharedPreferences.getString(MainActivity.this, LocalSharedPreferences.MOBILE_NO) != null
                    && !TextUtils.isEmpty(localSharedPreferences.getString(MainActivity.this, LocalSharedPreferences.MOBILE_NO))) {
                etMobile.setText(localSharedPreferences.getString(MainActivity.this, LocalSharedPreferences.MOBILE_NO));
            }

            if (localSharedPreferences.getString(MainActivity.this, LocalSharedPreferences.SERIAL_NO) != null
                    && !TextUtils.isEmpty(localSharedPreferences.getString(MainActivity.this, LocalSharedPreferences.SERIAL_NO))) {
                etSerialNo.setText(localSharedPreferences.getString(MainActivity.this, LocalSharedPreferences.SERIAL_NO));
            }

            if (localSharedPreferences.getString(MainActivity.this, LocalSharedPreferences.USER_PIN) != null
                    && !TextUtils.isEmpty(localSharedPreferences.getString(MainActivity.this, LocalSharedPreferences.USER_PIN))) {
                etPinNo.setText(localSharedPreferences.getString(MainActivity.this, LocalSharedPreferences.USER_PIN));
            } else {
                etPinNo.setText("1234");
            }

        } else {

            // Without that extra, the nested checks need a stored mobile number, then a serial
            // number, then a PIN. Only when all three are non-empty does it jump to HomeActivity
            // and finish. Otherwise it leaves whatever it filled in for the user to complete.
            if (localSharedPreferences.getString(MainActivity.this, LocalSharedPreferences.MOBILE_NO) != null
                    && !TextUtils.isEmpty(localSharedPreferences.getString(MainActivity.this, LocalSharedPreferences.MOBILE_NO))) {
                etMobile.setText(localSharedPreferences.getString(MainActivity.this, LocalSharedPreferences.MOBILE_NO));

                if (localSharedPreferences.getString(MainActivity.this, LocalSharedPreferences.SERIAL_NO) != null
                        && !TextUtils.isEmpty(localSharedPreferences.getString(MainActivity.this, LocalSharedPreferences.SERIAL_NO))) {
                    etSerialNo.setText(localSharedPreferences.getString(MainActivity.this, LocalSharedPreferences.SERIAL_NO));

                    if (localSharedPreferences.getString(MainActivity.this, LocalSharedPreferences.USER_PIN) != null
                            && !TextUtils.isEmpty(localSharedPreferences.getString(MainActivity.this, LocalSharedPreferences.USER_PIN))) {
                        etPinNo.setText(localSharedPreferences.getString(MainActivity.this, LocalSharedPreferences.USER_PIN));
                        startActivity(new Intent(this, HomeActivity.class));
                        finish();
                    }
                }

            }
        }

        // Tapping the phone book goes through the permission check before the picker can open.
        imgPhoneBook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                askForContactPermission();

            }
        });
    }


    /**
     * Acts only on the picker's request code with RESULT_OK, so a cancelled pick changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned URI points at the chosen contact. The first row supplies its
                // HAS_PHONE_NUMBER flag and its _ID, and the phone query below filters on that
                // _ID.
                Uri contactData = data.getData();
                Cursor c = getContentResolver().query(contactData, null, null, null, null);
                c.moveToFirst();

                // getColumnIndexOrThrow throws when the column is missing instead of returning -1.
                String hasNumber = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                String num = "";

                String contact1 = null;
                String contact2 = null;
                String contact3 = null;
                String contact4 = null;

                String filterNo1 = null;
                String filterNo2 = null;
                String filterNo3 = null;
                String filterNo4 = null;

                // The flag is read as a string and compared with "1". Any other value shows the
                // toast instead.
                if (hasNumber.equals("1")) {
                    Cursor numbers = getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);

                    // c_num counts rows from 1, so only the first four numbers are kept in
                    // contact1 to contact4. Later rows still pass through the loop and overwrite
                    // num.
                    int c_num = 1;
                    while (numbers.moveToNext()) {
                        num = numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Dashes, parentheses and spaces are removed before any comparison, so
                        // "(12) 34-56" becomes "123456".
                        num = num.replaceAll("[-() ]", "");

                        if (c_num == 1) {
                            // A leading +91 is cut off and at most ten characters after it are
                            // kept, so "+911234567890" gives "1234567890". A number without that
                            // prefix is kept whole.
                            String sub_number_remove = num.substring(0, Math.min(num.length(), 3));
                            if (sub_number_remove.equals("+91")) {
                                filterNo1 = num.substring(3, Math.min(num.length(), 13));
                                contact1 = filterNo1;
                            } else {
                                contact1 = num;
                            }
                        }

                        // Rows 2 to 4 are compared only with contact1, and a value equal to it
                        // becomes null. Example: with "+911234567890" first and "1234567890"
                        // second, contact2 is null once the prefix is stripped.
                        if (c_num == 2) {
                            String sub_number_remove = num.substring(0, Math.min(num.length(), 3));
                            if (sub_number_remove.equals("+91")) {
                                filterNo2 = num.substring(3, Math.min(num.length(), 13));
                                if (contact1.equals(filterNo2)) {
                                    contact2 = null;
                                } else {
                                    contact2 = filterNo2;
                                }
                            } else {
                                if (contact1.equals(num)) {
                                    contact2 = null;
                                } else {
                                    contact2 = num;
                                }
                            }
                        }

                        if (c_num == 3) {
                            String sub_number_remove = num.substring(0, Math.min(num.length(), 3));
                            if (sub_number_remove.equals("+91")) {
                                filterNo3 = num.substring(3, Math.min(num.length(), 13));
                                if (contact1.equals(filterNo3)) {
                                    contact3 = null;
                                } else {
                                    contact3 = filterNo3;
                                }
                            } else {
                                if (contact1.equals(num)) {
                                    contact3 = null;
                                } else {
                                    contact3 = num;
                                }
                            }
                        }

                        if (c_num == 4) {
                            String sub_number_remove = num.substring(0, Math.min(num.length(), 3));
                            if (sub_number_remove.equals("+91")) {
                                filterNo4 = num.substring(3, Math.min(num.length(), 13));
                                if (contact1.equals(filterNo4)) {
                                    contact4 = null;
                                } else {
                                    contact4 = filterNo4;
                                }
                            } else {
                                if (contact1.equals(num)) {
                                    contact4 = null;
                                } else {
                                    contact4 = num;
                                }
                            }
                        }
                        c_num++;
                    }

                    // A non-null contact2 means at least two different numbers, so the chooser is
                    // shown. Otherwise num still holds the last row read; it is stripped of +91 in
                    // the same way and put straight into the mobile field.
                    if (contact2 != null) {
                        dialog_popup(contact1, contact2, contact3, contact4);
                    } else {
                        String sub_number_remove = num.substring(0, Math.min(num.length(), 3));
                        if (sub_number_remove.equals("+91")) {
                            filterNo1 = num.substring(3, Math.min(num.length(), 13));
                            etMobile.setText(filterNo1);
                        } else {
                            etMobile.setText(num);
                        }
                    }
                    numbers.close();

                } else {
                    Toast.makeText(getApplicationContext(), "This contact has no phone number", Toast.LENGTH_LONG).show();
                }
                // The contact cursor is closed on both branches. The phone cursor is closed only
                // after its numbers have been used.
                c.close();
            }
        }
    }


    /**
     * Builds a dialog with no title that shows up to four numbers. A null argument hides its row,
     * and a non-null second, third or fourth number also shows the divider above it. Tapping a row
     * copies its text into the mobile field and closes the dialog.
     */
    private void dialog_popup(String c1, String c2, String c3, String c4) {
        /** Showing the popup dialog for selecting contact number **/
        final Dialog dialog = new Dialog(this);
        // Example: on a screen 1080 pixels wide, 1080 * 0.90 = 972, cast to an int width.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_contact_number);
        dialog.getWindow().setLayout(width,  WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(R.color.colorPrimary);
        dialog.setCancelable(true);

        // These views are stored in fields, so each new popup replaces the references from the
        // previous one.
        txtNumber1 = dialog.findViewById(R.id.txt_number1);
        txtNumber2 = dialog.findViewById(R.id.txt_number2);
        txtNumber3 = dialog.findViewById(R.id.txt_number3);
        txtNumber4 = dialog.findViewById(R.id.txt_number4);

        View line1 = dialog.findViewById(R.id.view_1);
        View line2 = dialog.findViewById(R.id.view_2);
        View line3 = dialog.findViewById(R.id.view_3);

        if (c1!=null){
            txtNumber1.setText(c1);
        }else {
            txtNumber1.setVisibility(View.GONE);
        }

        if (c2!=null){
            line1.setVisibility(View.VISIBLE);
            txtNumber2.setText(c2);
        }else {
            txtNumber2.setVisibility(View.GONE);
        }

        if (c3!=null){
            line2.setVisibility(View.VISIBLE);
            txtNumber3.setText(c3);
        }else {
            txtNumber3.setVisibility(View.GONE);
        }

        if (c4!=null){
            line3.setVisibility(View.VISIBLE);
            txtNumber4.setText(c4);
        }else {
            txtNumber4.setVisibility(View.GONE);
        }

        txtNumber1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etMobile.setText(txtNumber1.getText().toString());
                dialog.dismiss();
            }
        });

        txtNumber2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etMobile.setText(txtNumber2.getText().toString());
                dialog.dismiss();
            }
        });

        txtNumber3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etMobile.setText(txtNumber3.getText().toString());
                dialog.dismiss();
            }
        });

        txtNumber4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etMobile.setText(txtNumber4.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the system contact picker. The result arrives in onActivityResult under PICK_CONTACT.
     */
    private void getContact() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactPickerIntent, PICK_CONTACT);
    }

    /**
     * From API level M (23), contacts permission is checked at run time. If it is already granted,
     * or the device is older, the picker opens at once. Otherwise the permission is requested,
     * after an explanation dialog when the system says a rationale should be shown, and the
     * outcome comes back in onRequestPermissionsResult.
     */
    public void askForContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {


                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Contacts access needed");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("please confirm Contacts access");

                    // The request is made when the explanation dialog closes, whether through OK
                    // or by cancelling it, so any way of closing leads to the permission prompt.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]
                                    {Manifest.permission.READ_CONTACTS}
                                    , PERMISSION_REQUEST_CONTACT);
                        }
                    });
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]
                            {Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CONTACT
                    );
                }
            } else {
                getContact();
            }
        } else {
            getContact();
        }
    }

    /**
     * Opens the picker only when the first result for the contacts request is granted. An empty
     * result array counts as a denial and shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CONTACT:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getContact();
                } else {
                    Toast.makeText(this, "No permission for contacts", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

}
