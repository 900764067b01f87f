/*
 * Main control screen for the device. Five actions build PIN-based commands through Commands, one
 * opens configuration behind a date-derived code, and one opens SettingActivity. Each tap first
 * passes a permission gate in onClick, which asks for SEND_SMS and then READ_PHONE_STATE, one
 * request per tap, and calls performClick only once both are granted; the tap that triggered a
 * request is not replayed. The PIN, device number and configuration code are read from
 * LocalSharedPreferences on every click, so values saved elsewhere apply at once.
 */
package com.example.zibma.smartguard;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "HomeActivity";
    /**
     * Request codes that let onRequestPermissionsResult tell the two permission prompts apart.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 2, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 3;

    private CardView cvArm, cvdisArm, cvConfig, cvSetting, cvHomeARM;
    private LinearLayout lytSirenOn,lytSirenOff;
    private EditText editCode;
    private Button btnOk, btnCancel;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable.
     */
    boolean doubleTap = false;
    /**
     * State for dialog_popup: the expected code and its day and month digits, rebuilt each time
     * the dialog opens.
     */
    String main_code = "", dates = null, date1 = null, date2 = null, month = null, month1 = null, month2 = null;
    LocalSharedPreferences localSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_home);
        localSharedPreferences = new LocalSharedPreferences();
        initView();
    }

    private void initView() {
        cvArm = findViewById(R.id.cv_arm);
        cvArm.setOnClickListener(this);
        cvdisArm = findViewById(R.id.cv_disarm);
        cvdisArm.setOnClickListener(this);
        lytSirenOn = findViewById(R.id.lyt_siren_on);
        lytSirenOn.setOnClickListener(this);
        lytSirenOff = findViewById(R.id.lyt_siren_off);
        lytSirenOff.setOnClickListener(this);
        cvHomeARM = findViewById(R.id.cv_home_arm);
        cvHomeARM.setOnClickListener(this);
        cvConfig = findViewById(R.id.cv_config);
        cvConfig.setOnClickListener(this);
        cvSetting = findViewById(R.id.cv_setting);
        cvSetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Only one permission is requested per tap. While SEND_SMS is missing, READ_PHONE_STATE is
        // not checked, and the action itself waits for a later tap after both are granted.
        if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED
                ) {
            ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.SEND_SMS}, MY_PERMISSIONS_REQUEST_SEND_SMS);
        } else if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            performClick(view);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All three menu items do the same thing: they reopen MainActivity with a "change" extra,
        // clear the activities above it and finish this one.
        Intent intent = new Intent(HomeActivity.this, MainActivity.class);
        switch (item.getItemId()) {
            case R.id.action_change_serial_number:
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("change", "change");
                startActivity(intent);
                finish();
                return true;
            case R.id.action_change_pin_number:
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("change", "change");
                startActivity(intent);
                finish();
                return true;
            case R.id.action_change_mobile:
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("change", "change");
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void performClick(View view) {
        switch (view.getId()) {
            case R.id.cv_arm:
                // Each device command needs a non-empty stored PIN; without one, only a toast is
                // shown and nothing is sent. The PIN goes to the command builder, and the result
                // goes to sendCommand with the number stored under Mobile_NO.
                if (localSharedPreferences.getString(HomeActivity.this, "PIN") != null
                        && !TextUtils.isEmpty(localSharedPreferences.getString(HomeActivity.this, "PIN"))) {
                    Commands.sendCommand(localSharedPreferences.getString(HomeActivity.this, "Mobile_NO"),
                            Commands.ARMCommand(localSharedPreferences.getString(HomeActivity.this, "PIN")));
                    Toast.makeText(HomeActivity.this, "Lock", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(HomeActivity.this, "Please complete configuration first", Toast.LENGTH_SHORT).show();
                break;

            case R.id.cv_disarm:
                if (localSharedPreferences.getString(HomeActivity.this, "PIN") != null
                        && !TextUtils.isEmpty(localSharedPreferences.getString(HomeActivity.this, "PIN"))) {
                    Commands.sendCommand(localSharedPreferences.getString(HomeActivity.this, "Mobile_NO"),
                            Commands.DISARMCommand(localSharedPreferences.getString(HomeActivity.this, "PIN")));
                    Toast.makeText(HomeActivity.this, "Unlock", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(HomeActivity.this, "Please complete configuration first", Toast.LENGTH_SHORT).show();
                break;

            case R.id.lyt_siren_on:
                if (localSharedPreferences.getString(HomeActivity.this, "PIN") != null
                        && !TextUtils.isEmpty(localSharedPreferences.getString(HomeActivity.this, "PIN"))) {
                    Commands.sendCommand(localSharedPreferences.getString(HomeActivity.this, "Mobile_NO"),
                            Commands.SIRENONCommand(localSharedPreferences.getString(HomeActivity.this, "PIN")));
                    Toast.makeText(HomeActivity.this, "SIREN ON", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(HomeActivity.this, "Please complete configuration first", Toast.LENGTH_SHORT).show();
                break;

            case R.id.lyt_siren_off:
                if (localSharedPreferences.getString(HomeActivity.this, "PIN") != null
                        && !TextUtils.isEmpty(localSharedPreferences.getString(HomeActivity.this, "PIN"))) {
                    Commands.sendCommand(localSharedPreferences.getString(HomeActivity.this, "Mobile_NO"),
                            Commands.SIRENOFFCommand(localSharedPreferences.getString(HomeActivity.this, "PIN")));
                    Toast.makeText(HomeActivity.this, "SIREN OFF", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(HomeActivity.this, "Please complete configuration first", Toast.LENGTH_SHORT).show();
                break;

            case R.id.cv_home_arm:
                if (localSharedPreferences.getString(HomeActivity.this, "PIN") != null
                        && !TextUtils.isEmpty(localSharedPreferences.getString(HomeActivity.this, "PIN"))) {
                    Commands.sendCommand(localSharedPreferences.getString(HomeActivity.this, "Mobile_NO"),
                            Commands.HomeARMCommand(localSharedPreferences.getString(HomeActivity.this, "PIN")));
                    Toast.makeText(HomeActivity.this, "Homr Lock", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(HomeActivity.this, "Please complete configuration first", Toast.LENGTH_SHORT).show();
                break;

            case R.id.cv_config:
                // A CODE saved by an earlier correct entry in the dialog skips the dialog on later
                // taps.
                if (localSharedPreferences.getString(HomeActivity.this, "CODE") != null &&
                        !TextUtils.isEmpty(localSharedPreferences.getString(HomeActivity.this, "CODE"))) {
                    actoinConfig();
                } else {
                    dialog_popup();
                }
                break;

            case R.id.cv_setting:
                // Settings opens without any PIN or code check.
                Intent i = new Intent(HomeActivity.this, SettingActivity.class);
                startActivity(i);
                break;
        }
    }

    private void actoinConfig() {
        Intent i = new Intent(HomeActivity.this, ConfigurationActivity.class);
        startActivity(i);
    }

    /**
     * Builds the code prompt from the current date. Entries are compared with the code computed
     * when the dialog opened, so a dialog left open past midnight still expects the previous day's
     * code.
     */
    private void dialog_popup() {
        final Dialog dialog = new Dialog(this);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // 90% of the screen width, truncated to an int; 1080 px gives 972.
        int dialogWidth = (int) (screenWidth * 0.9);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_verify_configuration);
        dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        editCode = dialog.findViewById(R.id.edit_code);
        btnOk = dialog.findViewById(R.id.btn_ok);
        btnCancel = dialog.findViewById(R.id.btn_cancel);
        // One timestamp feeds both formats, so the day and the month come from the same instant.
        long timestemp = System.currentTimeMillis();
        // "dd" is zero-padded; on the 5th it gives "05", split into date1 "0" and date2 "5".
        dates = new SimpleDateFormat("dd").format(timestemp);
        if (dates.length() == 1){
            date1 = "0";
            date2 = dates;
        }else {
            StringBuffer buff = new StringBuffer(dates);
            char date1ch = buff.charAt(0);
            char date2ch = buff.charAt(1);
            date1 = "" +date1ch;
            date2 = "" +date2ch;
        }
        // "MM" is handled the same way; March gives "03", so month1 is "0" and month2 is "3".
        month = new SimpleDateFormat("MM").format(timestemp);
        if (month.length() == 1){
            month1 = "0";
            month2 = month;
        }else {
            StringBuffer buff = new StringBuffer(month);
            char month1ch = buff.charAt(0);
            char month2ch = buff.charAt(1);
            month1 = "" +month1ch;
            month2 = "" +month2ch;
        }
        // The configuration code interleaves today's day and month digits with fixed letters
        main_code = "Z" + date1 + "t" +  date2 + "e" + month1 + "c" + month2  + "h";
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Exact, case-sensitive match. On success the entered code is saved as CODE,
                    // so later taps go straight to configuration.
                    if (editCode.getText().toString().equals(main_code)) {
                    localSharedPreferences.saveString(HomeActivity.this, "CODE", editCode.getText().toString());
                    actoinConfig();
                    dialog.dismiss();
                } else {
                    editCode.setError("Invalid Code");
                }
            }
        });
        dialog.show();

        // Cancel only closes the dialog; nothing is saved.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only a denial is reported. A grant does nothing here, so the user must tap the action
        // again, and request codes other than these two are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SEND_SMS:
                // An empty grantResults, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(getApplicationContext(), "Smart Guard Application needs SMS permission.",Toast.LENGTH_LONG).show();
                }
                return;
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(getApplicationContext(), "Application needs to Read Phone State.",Toast.LENGTH_LONG).show();
                }
                return;
        }
    }

    @Override
    public void onBackPressed() {
        // A second press while doubleTap is set does the normal back handling; the first press
        // only shows a warning.
        if (doubleTap) {
            super.onBackPressed();
        } else {
            doubleTap = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // The Handler is created on the main thread, so the Runnable runs there after 2000 ms;
            // it resets the flag, and the next press warns again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleTap = false;
                }
            }, 2000);

        }
    }
}
