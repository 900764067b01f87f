/*
 * Drives a settings screen for a device that is reached through command messages, covering an
 * entry delay, a siren switch, an arm/disarm siren switch, a notification switch, and call and SMS
 * switches for up to five mobile numbers. The numbers arrive as intent extras and decide which
 * rows are shown. Send packs the switch states into one command and opens the next setting step.
 * Read sends a query, shows a blocking dialog, and waits for a broadcast reply that is parsed back
 * into the controls. The fields `siren_flag` and `alert_flag` carry state between the switch
 * listeners, the dialog and the receiver.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One screen of the stepwise setup; both Send and the next arrow move on to
 * `HomeARMSettingActivity` with the five numbers.
 */
public class GeneralSettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * `siren_on_off` and `noti_on_off` are master switches; `arm_disarm_siren` and the call/sms
     * switches only become usable when their master is on.
     */
    private SwitchCompat siren_on_off, noti_on_off, arm_disarm_siren;
    private ImageView imgBack;
    private TextView txtRead, txtSend;
    private ImageView imgNext;
    private EditText etDelay;
    LocalSharedPreferences localSharedPreferences;
    TextView tvMob1, tvMob2, tvMob3, tvMob4, tvMob5;
    /**
     * Raw `MOBILE1`..`MOBILE5` extras as received, kept unchanged so `actionDone` can forward
     * them.
     */
    String m1, m2, m3, m4, m5;
    BroadcastReceiver mReceiver;
    private SwitchCompat call1, call2, call3, call4, call5, sms1, sms2, sms3, sms4, sms5;
    AlertDialog alert;
    /**
     * Mirrors `siren_on_off` and is read by the `arm_disarm_siren` listener to decide whether that
     * switch may stay enabled.
     */
    boolean siren_flag = false;
    /**
     * True only while the Reading Data dialog is open; the receiver ignores step 7 replies unless
     * it is set.
     */
    boolean alert_flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_general_setting);
        // Must be created before any click handler runs, since Read and Send fetch the stored
        // mobile and serial numbers through it.
        localSharedPreferences = new LocalSharedPreferences();
        Intent i = getIntent();
        m1 = i.getStringExtra("MOBILE1");
        m2 = i.getStringExtra("MOBILE2");
        m3 = i.getStringExtra("MOBILE3");
        m4 = i.getStringExtra("MOBILE4");
        m5 = i.getStringExtra("MOBILE5");

        // `initView` attaches the check listeners first, so the `setChecked` calls below fire them
        // whenever they change a switch's state.
        initView();
        // Every dependent switch starts off and disabled, leaving only the siren and notification
        // master switches usable until one is turned on.
        arm_disarm_siren.setChecked(false);
        arm_disarm_siren.setEnabled(false);
        noti_on_off.setChecked(false);
        arm_disarm_siren.setEnabled(false);
        arm_disarm_siren.setChecked(false);
        call1.setChecked(false);
        call1.setEnabled(false);
        call2.setChecked(false);
        call2.setEnabled(false);
        call3.setChecked(false);
        call3.setEnabled(false);
        call4.setChecked(false);
        call4.setEnabled(false);
        call5.setChecked(false);
        call5.setEnabled(false);
        sms1.setEnabled(false);
        sms1.setChecked(false);
        sms2.setEnabled(false);
        sms2.setChecked(false);
        sms3.setEnabled(false);
        sms3.setChecked(false);
        sms4.setEnabled(false);
        sms4.setChecked(false);
        sms5.setEnabled(false);
        sms5.setChecked(false);

    }


    private void initView() {
        etDelay = findViewById(R.id.et_delay);
        siren_on_off = findViewById(R.id.siren_on_off);
        noti_on_off = findViewById(R.id.noti_on_off);
        arm_disarm_siren = findViewById(R.id.arm_disarm_siren);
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
        // A slot counts as present only when its number is non-null, non-empty and not the
        // ten-zero string; otherwise its label, call switch and SMS switch are all hidden.
        if (m1 != null && !m1.isEmpty()&&!(m1.equals("0000000000")))
            tvMob1.setText(m1);
        else {
            tvMob1.setVisibility(View.GONE);
            call1.setVisibility(View.GONE);
            sms1.setVisibility(View.GONE);
        }
        if (m2 != null && !m2.isEmpty()&&!(m2.equals("0000000000")))
            tvMob2.setText(m2);
        else {
            tvMob2.setVisibility(View.GONE);
            call2.setVisibility(View.GONE);
            sms2.setVisibility(View.GONE);

        }
        if (m3 != null && !m3.isEmpty()&&!(m3.equals("0000000000")))
            tvMob3.setText(m3);
        else {
            tvMob3.setVisibility(View.GONE);
            call3.setVisibility(View.GONE);
            sms3.setVisibility(View.GONE);

        }
        if (m4 != null && !m4.isEmpty()&&!(m4.equals("0000000000")))
            tvMob4.setText(m4);
        else {
            tvMob4.setVisibility(View.GONE);
            call4.setVisibility(View.GONE);
            sms4.setVisibility(View.GONE);

        }
        if (m5 != null && !m5.isEmpty()&&!(m5.equals("0000000000")))
            tvMob5.setText(m5);
        else {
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
        // This listener cannot keep the switch checked while the siren is off. If it gets checked
        // with `siren_flag` false, it unchecks itself, which fires it once more, now unchecked, so
        // it stops after disabling the switch.
        arm_disarm_siren.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (siren_flag) {
                    arm_disarm_siren.setEnabled(true);
                } else {
                    if (arm_disarm_siren.isChecked())
                        arm_disarm_siren.setChecked(false);
                    arm_disarm_siren.setEnabled(false);
                }
            }
        });
        // Turning notifications off clears and disables every call and SMS switch. Turning them on
        // only enables them, so the user picks the numbers again.
        noti_on_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    sms1.setEnabled(true);
                    sms2.setEnabled(true);
                    sms3.setEnabled(true);
                    sms4.setEnabled(true);
                    sms5.setEnabled(true);
                    call1.setEnabled(true);
                    call2.setEnabled(true);
                    call3.setEnabled(true);
                    call4.setEnabled(true);
                    call5.setEnabled(true);
                } else {
                    sms1.setEnabled(false);
                    sms1.setChecked(false);
                    sms2.setEnabled(false);
                    sms2.setChecked(false);
                    sms3.setEnabled(false);
                    sms3.setChecked(false);
                    sms4.setEnabled(false);
                    sms4.setChecked(false);
                    sms5.setEnabled(false);
                    sms5.setChecked(false);
                    call1.setChecked(false);
                    call1.setEnabled(false);
                    call2.setChecked(false);
                    call2.setEnabled(false);
                    call3.setChecked(false);
                    call3.setEnabled(false);
                    call4.setChecked(false);
                    call4.setEnabled(false);
                    call5.setChecked(false);
                    call5.setEnabled(false);
                }
            }
        });
        // On turning the siren on, the arm switch is unchecked first and then enabled, so it
        // always starts off. Turning the siren off only disables it and leaves its checked state
        // as it was.
        siren_on_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    siren_flag=true;
                    if (arm_disarm_siren.isChecked())
                        arm_disarm_siren.setChecked(false);
                    arm_disarm_siren.setEnabled(true);
                } else {
                    siren_flag=false;
                    arm_disarm_siren.setEnabled(false);
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            finish();
        } else if (view == txtRead) {
            // Sends query "7" built from the stored serial number to the stored device number. The
            // answer comes back through the broadcast receiver registered in `onResume`.
            Commands.sendCommand(localSharedPreferences.getString(this, "Mobile_NO"), Commands.sendQuery(localSharedPreferences.getString(this, "Serial_NO"), "7"));
            AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(GeneralSettingActivity.this);
            alertDialog1.setCancelable(false);
            alertDialog1.setMessage("Reading Data...");
            alertDialog1.setInverseBackgroundForced(true);
            alertDialog1.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    alert_flag = false;
                    dialogInterface.dismiss();
                }
            });
            // `alert` is kept in a field so the receiver can close it once a reply has been
            // parsed.
            alert = alertDialog1.create();
            // Set just before showing so a reply that arrives at any time while the dialog is open
            // is accepted.
            alert_flag = true;
            alert.show();
        } else if (view == txtSend) {
            actionDone();
        } else if (view == imgNext) {
            // `tvMob1` only gets text from `m1` when `m1` passes the check in `initView`, so an
            // empty first label blocks moving on.
            if (tvMob1.getText().toString().isEmpty())
                Utility.alertdialogError(GeneralSettingActivity.this, "Please Fill the Step No. 4");
            else {
                // Unlike `actionDone`, this passes the labels' current text, not the raw extras.
                Intent intent = new Intent(this, HomeARMSettingActivity.class);
                intent.putExtra("MOBILE1", tvMob1.getText().toString());
                intent.putExtra("MOBILE2", tvMob2.getText().toString());
                intent.putExtra("MOBILE3", tvMob3.getText().toString());
                intent.putExtra("MOBILE4", tvMob4.getText().toString());
                intent.putExtra("MOBILE5", tvMob5.getText().toString());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void actionDone() {
        // The delay defaults to "000" when the field is blank. Otherwise it is parsed as a long
        // and zero-padded to at least three digits: "5" becomes "005", while "1234" stays "1234"
        // because the width is a minimum, not a cap.
        String d = "000";
        if (!TextUtils.isEmpty(etDelay.getText().toString()))
            d = String.format("%03d", Long.parseLong(etDelay.getText().toString()));
        int s = siren_on_off.isChecked() ? 1 : 0;
        int n = noti_on_off.isChecked() ? 1 : 0;
        int arm = arm_disarm_siren.isChecked() ? 1 : 0;
        int c1 = call1.isChecked() ? 1 : 0;
        int c2 = call2.isChecked() ? 1 : 0;
        int c3 = call3.isChecked() ? 1 : 0;
        int c4 = call4.isChecked() ? 1 : 0;
        int c5 = call5.isChecked() ? 1 : 0;
        int sms_1 = sms1.isChecked() ? 1 : 0;
        int sms_2 = sms2.isChecked() ? 1 : 0;
        int sms_3 = sms3.isChecked() ? 1 : 0;
        int sms_4 = sms4.isChecked() ? 1 : 0;
        int sms_5 = sms5.isChecked() ? 1 : 0;
        // Each bit string holds one character per slot in order 1 to 5. With call1 and call3
        // checked, `acbin` is "10100". Hidden slots stay unchecked and give "0".
        String acbin = String.valueOf(c1) + String.valueOf(c2) + String.valueOf(c3) + String.valueOf(c4) + String.valueOf(c5);
        String smsbin = String.valueOf(sms_1) + String.valueOf(sms_2) + String.valueOf(sms_3) + String.valueOf(sms_4) + String.valueOf(sms_5);
        // Sends all settings in one command and then goes straight to the next step without
        // waiting for any reply.
        Commands.sendCommand(localSharedPreferences.getString(this, "Mobile_NO"), Commands.settingCommand7(localSharedPreferences.getString(this, "Serial_NO"), d, s, n, arm, acbin, smsbin));

        Intent intent2 = new Intent(this, HomeARMSettingActivity.class);
        intent2.putExtra("MOBILE1", m1);
        intent2.putExtra("MOBILE2", m2);
        intent2.putExtra("MOBILE3", m3);
        intent2.putExtra("MOBILE4", m4);
        intent2.putExtra("MOBILE5", m5);
        startActivity(intent2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is created and registered on each resume and removed in `onPause`, so
        // replies are only handled while this screen is in front.
        IntentFilter iFilter = new IntentFilter("GeneralSettingActivity");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String step_no = intent.getStringExtra("step_no");
                String answer = intent.getStringExtra("answer");
                try {
                    // A null `step_no` throws here and is caught below, as are all parse failures,
                    // which leaves the screen and the dialog unchanged.
                    if (step_no.equals("7") && alert_flag) {
                        // Collect the parenthesised fields of the reply
                        List<String> matches = new ArrayList<String>();
                        // Lazy `.*?` takes the text inside each pair of brackets separately, so a
                        // reply such as "(D=010)(S-1)(N-1)(C-10100+S-01000)(A-1)" yields five
                        // groups.
                        Matcher m = Pattern.compile("\\((.*?)\\)").matcher(answer);
                        while (m.find()) {
                            matches.add(m.group(1));
                        }
                        String g1 = null;
                        String g2 = null;
                        String g3 = null;
                        String g4 = null;
                        String g5 = null;
                        // The first five groups are used in order: delay, siren, notification,
                        // call+SMS bits, arm siren. With no groups, `g1` stays null and the split
                        // below throws. With one to four groups, `get` throws first.
                        for (int j = 0; j < matches.size(); j++) {
                            g1 = matches.get(0);
                            g2 = matches.get(1);
                            g3 = matches.get(2);
                            g4 = matches.get(3);
                            g5 = matches.get(4);
                        }
                        // Only the delay group is split on "="; the others take the text after the
                        // first "-", so "(S-1)" gives "1".
                        String ans1 = g1.split("=")[1];
                        String ans2 = g2.split("-")[1];
                        String ans3 = g3.split("-")[1];
                        // The fourth group joins the call and SMS parts with "+". With
                        // "C-10100+S-01000", `g4call` is "C-10100" and `ans4call` is "10100".
                        String[] ans4 = g4.split("[+]");
                        String g4call = ans4[0];
                        String g4sms = ans4[1];
                        String ans4call = g4call.split("-")[1];
                        String ans4sms = g4sms.split("-")[1];
                        String ans5 = g5.split("-")[1];
                        // Elements from `split` are never null, so this branch always runs once
                        // parsing gets this far. It closes the dialog and shows the delay.
                        if (ans1 != null) {
                            if (alert_flag) {
                                alert.dismiss();
                                alert_flag = false;
                            }
                            etDelay.setText(ans1);
                        }
                        // The receiver only turns switches on. A "0" in the reply leaves any
                        // switch that is already on as it is.
                        if (ans2 != null && ans2.equals("1")) {
                            siren_on_off.setChecked(true);
                            siren_flag = true;
                            // The arm switch is enabled before it is checked, and `siren_flag` is
                            // set first, so its own listener keeps it checked instead of clearing
                            // it.
                            if (ans5 != null) {
                                if (ans5.equals("1")) {
                                    arm_disarm_siren.setEnabled(true);
                                    arm_disarm_siren.setChecked(true);
                                }

                            }
                        }
                            // This block sits outside the siren block, so notification settings
                            // are applied whether or not the siren value is "1".
                            if (ans3 != null) {
                                if (ans3.equals("1")) {
                                    noti_on_off.setEnabled(true);
                                    // Checking notifications fires its listener, which enables
                                    // every call and SMS switch. The digits below then choose
                                    // which of them get checked.
                                    noti_on_off.setChecked(true);
                                    if (ans4call != null) {
                                        // Each bit string needs at least five characters; a
                                        // shorter one throws `StringIndexOutOfBoundsException`,
                                        // which is caught below after the earlier switches have
                                        // already been set.
                                        String p1 = Character.toString(ans4call.charAt(0));
                                        String p2 = Character.toString(ans4call.charAt(1));
                                        String p3 = Character.toString(ans4call.charAt(2));
                                        String p4 = Character.toString(ans4call.charAt(3));
                                        String p5 = Character.toString(ans4call.charAt(4));
                                        if (p1.equals("1")) {
                                            call1.setEnabled(true);
                                            call1.setChecked(true);
                                        }if (p2.equals("1")) {
                                            call2.setEnabled(true);
                                            call2.setChecked(true);
                                        }if (p3.equals("1")) {
                                            call3.setEnabled(true);
                                            call3.setChecked(true);
                                        }if (p4.equals("1")) {
                                            call4.setEnabled(true);
                                            call4.setChecked(true);
                                        }if (p5.equals("1")) {
                                            call5.setEnabled(true);
                                            call5.setChecked(true);
                                        }
                                    }
                                    if (ans4sms != null) {
                                        // Same per-slot rule as the call digits: position 0 maps
                                        // to `sms1`, through position 4 to `sms5`.
                                        String p1 = Character.toString(ans4sms.charAt(0));
                                        String p2 = Character.toString(ans4sms.charAt(1));
                                        String p3 = Character.toString(ans4sms.charAt(2));
                                        String p4 = Character.toString(ans4sms.charAt(3));
                                        String p5 = Character.toString(ans4sms.charAt(4));
                                        if (p1.equals("1")) {
                                            sms1.setEnabled(true);
                                            sms1.setChecked(true);
                                        }
                                        if (p2.equals("1")) {
                                            sms2.setEnabled(true);
                                            sms2.setChecked(true);
                                        }
                                        if (p3.equals("1")) {
                                            sms3.setEnabled(true);
                                            sms3.setChecked(true);
                                        }
                                        if (p4.equals("1")) {
                                            sms4.setEnabled(true);
                                            sms4.setChecked(true);
                                        }
                                        if (p5.equals("1")) {
                                            sms5.setEnabled(true);
                                            sms5.setChecked(true);
                                        }
                                    }

                                }
                            }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        registerReceiver(mReceiver, iFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check and reset stop a second unregister of the same receiver, which would
        // throw.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
