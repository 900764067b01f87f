/*
 * Shows the home-arm options for up to five mobile numbers and lets the user read them from the
 * device or write them to it through Commands. onCreate reads the five numbers from the launching
 * Intent, then initview uses them to hide empty rows and wire the listeners. Send gathers every
 * switch into one settingCommand8 call and then opens RemoteSetting. Read sends query "8" and
 * shows a dialog that cannot be cancelled. While that dialog is up, the receiver registered in
 * onResume parses the step "8" reply and checks the matching switches; onPause unregisters it, so
 * replies that arrive while paused are not seen.
 */
package com.example.zibma.smartguard;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click listener; onClick tells the four buttons apart by comparing the clicked
 * view with the stored fields.
 */
public class HomeARMSettingActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView imgBack, imgNext;
    private TextView txtRead, txtSend;
    private SwitchCompat home_arm_siren, home_arm_call_sms, home_arm;
    private TextView tvMob1, tvMob2, tvMob3, tvMob4, tvMob5;
    private SwitchCompat call1, call2, call3, call4, call5;
    private SwitchCompat sms1, sms2, sms3, sms4, sms5;
    /**
     * Raw numbers from the MOBILE1 to MOBILE5 extras; each is null when its extra is absent.
     */
    String m1, m2, m3, m4, m5;
    BroadcastReceiver mReceiver;
    LocalSharedPreferences localSharedPreferences;
    AlertDialog alert;
    /**
     * True only between showing the Reading dialog and its dismissal; the receiver ignores step
     * "8" replies while it is false.
     */
    boolean alert_flag=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_home_armsetting);
        // The preferences helper is used later to read Mobile_NO and Serial_NO at the moment a
        // command is sent.
        localSharedPreferences = new LocalSharedPreferences();
        Intent i = getIntent();
        m1 = i.getStringExtra("MOBILE1");
        m2 = i.getStringExtra("MOBILE2");
        m3 = i.getStringExtra("MOBILE3");
        m4 = i.getStringExtra("MOBILE4");
        m5 = i.getStringExtra("MOBILE5");
        // Must run after the extras are read, because initview decides which rows are visible from
        // m1 to m5.
        initview();
    }

    private void initview() {
        home_arm = findViewById(R.id.home_arm);
        home_arm_siren = findViewById(R.id.home_arm_siren);

        tvMob1 = findViewById(R.id.tv_mob1);
        tvMob2 = findViewById(R.id.tv_mob2);
        tvMob3 = findViewById(R.id.tv_mob3);
        tvMob4 = findViewById(R.id.tv_mob4);
        tvMob5 = findViewById(R.id.tv_mob5);

        call1 = findViewById(R.id.call1);
        call2 = findViewById(R.id.call2);
        call3 = findViewById(R.id.call3);
        call4 = findViewById(R.id.call4);
        call5 = findViewById(R.id.call5);

        sms1 = findViewById(R.id.sms1);
        sms2 = findViewById(R.id.sms2);
        sms3 = findViewById(R.id.sms3);
        sms4 = findViewById(R.id.sms4);
        sms5 = findViewById(R.id.sms5);

        // A row is shown only for a non-null, non-empty number other than the ten-zero string;
        // otherwise its label and both switches are hidden. Hidden switches still take part in
        // actionDone and in reply parsing.
        if (m1 != null && !m1.isEmpty() && !m1.equals("0000000000")) {
            tvMob1.setText(m1);
        } else {
            tvMob1.setVisibility(View.GONE);
            call1.setVisibility(View.GONE);
            sms1.setVisibility(View.GONE);
        }
        if (m2 != null && !m2.isEmpty() && !m2.equals("0000000000")) {
            tvMob2.setText(m2);
        } else {
            tvMob2.setVisibility(View.GONE);
            call2.setVisibility(View.GONE);
            sms2.setVisibility(View.GONE);
        }
        if (m3 != null && !m3.isEmpty() && !m3.equals("0000000000")) {
            tvMob3.setText(m3);
        } else {
            tvMob3.setVisibility(View.GONE);
            call3.setVisibility(View.GONE);
            sms3.setVisibility(View.GONE);
        }
        if (m4 != null && !m4.isEmpty() && !m4.equals("0000000000")) {
            tvMob4.setText(m4);
        } else {
            tvMob4.setVisibility(View.GONE);
            call4.setVisibility(View.GONE);
            sms4.setVisibility(View.GONE);
        }
        if (m5 != null && !m5.isEmpty() && !m5.equals("0000000000")) {
            tvMob5.setText(m5);
        } else {
            tvMob5.setVisibility(View.GONE);
            call5.setVisibility(View.GONE);
            sms5.setVisibility(View.GONE);
        }
        imgBack = findViewById(R.id.img_back);
        txtRead = findViewById(R.id.txt_read);
        txtSend = findViewById(R.id.txt_send);
        imgNext = findViewById(R.id.img_next);
        imgBack.setOnClickListener(this);
        txtRead.setOnClickListener(this);
        txtSend.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        // Toggling home arm enables or disables the siren switch and all ten call and SMS switches
        // together. It does not change their checked state, so a disabled switch still reports its
        // old isChecked value to actionDone.
        home_arm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                home_arm_siren.setEnabled(home_arm.isChecked());
                call1.setEnabled(home_arm.isChecked());
                call2.setEnabled(home_arm.isChecked());
                call3.setEnabled(home_arm.isChecked());
                call4.setEnabled(home_arm.isChecked());
                call5.setEnabled(home_arm.isChecked());
                sms1.setEnabled(home_arm.isChecked());
                sms2.setEnabled(home_arm.isChecked());
                sms3.setEnabled(home_arm.isChecked());
                sms4.setEnabled(home_arm.isChecked());
                sms5.setEnabled(home_arm.isChecked());
            }
        });
    }

    /**
     * Turns the current switch states into one settingCommand8 call, using the serial and device
     * number stored in preferences.
     */
    private void actionDone() {
        // Each flag stays 0 unless its switch is checked.
        int ARM = 0, SIREN = 0, Call1 = 0, Call2 = 0, Call3 = 0, Call4 = 0, Call5 = 0, Sms1 = 0, Sms2 = 0, Sms3 = 0, Sms4 = 0, Sms5 = 0;
        if (home_arm.isChecked())
            ARM = 1;
        if (home_arm_siren.isChecked())
            SIREN = 1;
        if (call1.isChecked())
            Call1 = 1;
        if (call2.isChecked())
            Call2 = 1;
        if (call3.isChecked())
            Call3 = 1;
        if (call4.isChecked())
            Call4 = 1;
        if (call5.isChecked())
            Call5 = 1;
        if (sms1.isChecked())
            Sms1 = 1;
        if (sms2.isChecked())
            Sms2 = 1;
        if (sms3.isChecked())
            Sms3 = 1;
        if (sms4.isChecked())
            Sms4 = 1;
        if (sms5.isChecked())
            Sms5 = 1;
        // The leading empty string forces string concatenation instead of int addition, so the
        // five flags become a five-character mask in row order; with call1 and call3 checked,
        // Calls is "10100".
        String Calls = "" + Call1 + Call2 + Call3 + Call4 + Call5;
        String Sms = "" + Sms1 + Sms2 + Sms3 + Sms4 + Sms5;

        // The device number and serial are read at send time, so values changed elsewhere apply on
        // the next send.
        Commands.sendCommand(localSharedPreferences.getString(HomeARMSettingActivity.this, "Mobile_NO"),
                Commands.settingCommand8(localSharedPreferences.getString(HomeARMSettingActivity.this, "Serial_NO"), ARM, SIREN, Calls, Sms));
        // RemoteSetting is started without finishing this screen, so pressing back returns here.
        Intent i = new Intent(HomeARMSettingActivity.this, RemoteSetting.class);
        startActivity(i);
    }

    @Override
    public void onClick(View view) {

        if (view == imgBack)
            finish();
        else if (view == txtRead) {
            // Asks the device for step "8"; the answer arrives later as a broadcast handled by the
            // receiver registered in onResume.
            Commands.sendCommand(localSharedPreferences.getString(HomeARMSettingActivity.this, "Mobile_NO"),
                    Commands.sendQuery(localSharedPreferences.getString(HomeARMSettingActivity.this, "Serial_NO"), "8"));
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeARMSettingActivity.this);
            // Not cancelable, so only Dismiss or a successfully parsed reply closes it.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage("Reading Data...");
            alertDialogBuilder.setInverseBackgroundForced(true);
            alertDialogBuilder.setPositiveButton("Dismiss",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing the flag makes the receiver ignore any reply that arrives
                            // late.
                            alert_flag = false;
                            dialog.dismiss();
                        }
                    });
            alert = alertDialogBuilder.create();
            alert.show();
            // From here on, the receiver parses incoming step "8" replies.
            alert_flag = true;
        } else if (view == txtSend) {
            actionDone();
        } else if (view == imgNext){
            Intent i = new Intent(HomeARMSettingActivity.this, RemoteSetting.class);
            startActivity(i);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listens for broadcasts with the action "HomeARMSettingActivity" that carry step_no and
        // answer extras.
        final IntentFilter intentFilter = new IntentFilter("HomeARMSettingActivity");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String step_no = intent.getStringExtra("step_no");
                String answer = intent.getStringExtra("answer");
                try {
                    // A null step_no, or a null answer in the matcher, throws; the empty catch
                    // below then drops the broadcast without touching the screen.
                    if (step_no.equals("8")) {
                        if (alert_flag) {
                            // The answer holds its values as "(name-value...)" groups
                            List<String> paramsList = new ArrayList<String>();
                            // The non-greedy group captures each parenthesised part separately;
                            // "(a-1)(b-10100-01100)(c-1)" yields "a-1", "b-10100-01100" and "c-1".
                            Pattern p = Pattern.compile("\\((.*?)\\)");
                            Matcher m = p.matcher(answer);
                            while (m.find()) {
                                paramsList.add(m.group(1));
                            }
                            String home_arm_param = null, call_sms = null, siren = null;

                            // Only the first three groups are used, in fixed order: arm, then the
                            // call and SMS masks, then siren. With fewer than three groups, an
                            // exception ends parsing and the reply is dropped.
                            for (int i = 0; i < paramsList.size(); i++) {

                                home_arm_param = paramsList.get(0);
                                call_sms = paramsList.get(1);
                                siren = paramsList.get(2);
                            }
                            // The field after the first dash is the arm flag; in the example, arm
                            // is "1".
                            String[] home_arm_split = home_arm_param.split("-");
                            String arm = home_arm_split[1];

                            // The second and third dash fields are the five-character call and SMS
                            // masks, "10100" and "01100" in the example.
                            String[] call_sms_split = call_sms.split("-");
                            String call_flags = call_sms_split[1];
                            String sms_flags = call_sms_split[2];
                            String[] siren_split = siren.split("-");
                            String alarm = siren_split[1];
                            if (arm != null) {
                                // Once a reply parses this far, the reading dialog closes and
                                // later replies are ignored until Read is tapped again.
                                if (alert_flag) {
                                    alert.dismiss();
                                    alert_flag = false;
                                }
                                // Checking home arm fires the listener if it was off, which
                                // enables every call and SMS switch before the masks are applied.
                                if (arm.equals("1")) {
                                    home_arm.setChecked(true);
                                    // Position i (0 to 4) of the mask drives row i+1. A '1'
                                    // enables and checks that switch; any other character leaves
                                    // it as it was, so nothing is unchecked here. With "10100",
                                    // call1 and call3 end up checked.
                                    if (call_flags != null && call_flags.length() == 5) {
                                        String rc1 = Character.toString(call_flags.charAt(0));
                                        String rc2 = Character.toString(call_flags.charAt(1));
                                        String rc3 = Character.toString(call_flags.charAt(2));
                                        String rc4 = Character.toString(call_flags.charAt(3));
                                        String rc5 = Character.toString(call_flags.charAt(4));

                                        if (rc1.equals("1")) {
                                            call1.setEnabled(true);
                                            call1.setChecked(true);
                                        }
                                        if (rc2.equals("1")) {
                                            call2.setEnabled(true);
                                            call2.setChecked(true);
                                        }
                                        if (rc3.equals("1")) {
                                            call3.setEnabled(true);
                                            call3.setChecked(true);
                                        }
                                        if (rc4.equals("1")) {
                                            call4.setEnabled(true);
                                            call4.setChecked(true);
                                        }
                                        if (rc5.equals("1")) {
                                            call5.setEnabled(true);
                                            call5.setChecked(true);
                                        }
                                    }
                                    // The SMS mask is read the same way. charAt needs at least
                                    // five characters, and a shorter mask throws into the catch,
                                    // leaving the SMS rows after it and the siren unchanged.
                                    if (sms_flags != null) {

                                        String rcs1 = Character.toString(sms_flags.charAt(0));
                                        String rcs2 = Character.toString(sms_flags.charAt(1));
                                        String rcs3 = Character.toString(sms_flags.charAt(2));
                                        String rcs4 = Character.toString(sms_flags.charAt(3));
                                        String rcs5 = Character.toString(sms_flags.charAt(4));

                                        if (rcs1.equals("1")) {
                                            sms1.setEnabled(true);
                                            sms1.setChecked(true);
                                        }
                                        if (rcs2.equals("1")) {
                                            sms2.setEnabled(true);
                                            sms2.setChecked(true);
                                        }
                                        if (rcs3.equals("1")) {
                                            sms3.setEnabled(true);
                                            sms3.setChecked(true);
                                        }
                                        if (rcs4.equals("1")) {
                                            sms4.setEnabled(true);
                                            sms4.setChecked(true);
                                        }
                                        if (rcs5.equals("1")) {
                                            sms5.setEnabled(true);
                                            sms5.setChecked(true);
                                        }
                                    }
                                } else {
                                    // Unchecking home arm disables the dependent switches through
                                    // the listener but leaves their checked state as it was.
                                    home_arm.setChecked(false);
                                }
                            }
                            // The siren switch is only ever checked here, never cleared, and this
                            // runs whatever the arm flag was.
                            if (alarm != null) {
                                if (alarm.equals("1")) {
                                    home_arm_siren.setChecked(true);
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        };
        // A new receiver is registered on each resume and is paired with the unregister call in
        // onPause.
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mReceiver is nulled after unregistering, so this check stops a second unregister of a
        // receiver that is no longer registered.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
