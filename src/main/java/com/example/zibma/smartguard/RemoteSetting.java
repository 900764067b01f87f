/*
 * Lets the user set the four remote slots and the auto arm and disarm times, and send them to the
 * device or read them back from it. Send goes through actionDone, which turns each spinner
 * position and number into a slot string, stores the two time texts and sends one command through
 * Commands.sendCommand before jumping to HomeActivity. Read sends a query and opens a dialog that
 * can't be cancelled. While that dialog is open, alert_flag is true, and that flag decides whether
 * the receiver acts on a reply. The receiver exists only between onResume and onPause, so replies
 * that arrive while the screen is in the background are not seen here.
 */
package com.example.zibma.smartguard;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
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
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen for four remote slots (a spinner type plus a number each) and the auto arm/disarm times. Send
 * writes them to the device at the stored Mobile_NO. Read asks for step "9", and the reply arrives
 * as a "RemoteSetting" broadcast.
 */
public class RemoteSetting extends AppCompatActivity implements View.OnClickListener {

    private ImageView imgBack, imgNext;
    private TextView txtRead, txtSend;
    private LocalSharedPreferences localSharedPreferences;
    BroadcastReceiver mReceiver;
    AlertDialog alert;
    /**
     * Set to true when Read opens the dialog and back to false by Dismiss or by a handled reply. A
     * step "9" reply that arrives while it is false is ignored.
     */
    boolean alert_flag = false;

    private Spinner sp_r1, sp_r2, sp_r3, sp_r4;
    private EditText et_r1, et_r2, et_r3, et_r4;
    private TextView armtime, disarmtime;
    private SwitchCompat auto_arm_disarm;
    /**
     * Defaults for the four slot strings: position 1 with eight zeros. actionDone overwrites all
     * four before sending. The receiver declares locals with the same names, so reading a reply
     * never changes these fields.
     */
    String r1 = "1-00000000";
    String r2 = "1-00000000";
    String r3 = "1-00000000";
    String r4 = "1-00000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_remote_setting);
        localSharedPreferences = new LocalSharedPreferences();

        initView();

    }

    private void initView() {


        // The list index is the spinner position that is sent. Position 0 is "Select Type", so a
        // slot with no type chosen goes out as "0-...". Types 1 to 4 map to positions 1 to 4, and
        // the receiver selects the position it reads back.
        List<String> list = new ArrayList<>();
        list.add("Select Type");
        list.add("Type 1");
        list.add("Type 2");
        list.add("Type 3");
        list.add("Type 4");
        // All four spinners share this one adapter and its list.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                R.layout.custom_spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.custom_spinner_item);

        sp_r1 = findViewById(R.id.sp_r1);
        sp_r1.setAdapter(dataAdapter);
        sp_r2 = findViewById(R.id.sp_r2);
        sp_r2.setAdapter(dataAdapter);
        sp_r3 = findViewById(R.id.sp_r3);
        sp_r3.setAdapter(dataAdapter);
        sp_r4 = findViewById(R.id.sp_r4);
        sp_r4.setAdapter(dataAdapter);

        et_r1 = findViewById(R.id.et_r1);
        et_r2 = findViewById(R.id.et_r2);
        et_r3 = findViewById(R.id.et_r3);
        et_r4 = findViewById(R.id.et_r4);

        auto_arm_disarm = findViewById(R.id.auto_arm_disarm);
        armtime = findViewById(R.id.armtime);
        disarmtime = findViewById(R.id.disarmtime);
        // Matches the time fields to the switch's starting state. The listener set further down
        // keeps them in step after that.
        armtime.setEnabled(auto_arm_disarm.isChecked());
        disarmtime.setEnabled(auto_arm_disarm.isChecked());

        armtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                // The last argument false asks for a 12-hour picker. The picker opens at the
                // current time, and the chosen hour arrives as 0 to 23.
                mTimePicker = new TimePickerDialog(RemoteSetting.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Converts to 12-hour text. For example, 0:05 gives "12:05am", 12:30 gives
                        // "12:30pm" and 19:45 gives "07:45pm".
                        boolean isPM = (selectedHour >= 12);
                        armtime.setText(String.format("%02d:%02d%s", (selectedHour == 12 || selectedHour == 0) ? 12 : selectedHour % 12, selectedMinute, isPM ? "pm" : "am"));
                    }
                }, hour, minute, false);
                mTimePicker.setTitle("Select ARM Time");
                mTimePicker.show();

            }
        });
        disarmtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                // Same conversion as the arm picker, but the result is written into the disarm
                // field.
                mTimePicker = new TimePickerDialog(RemoteSetting.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        boolean isPM = (selectedHour >= 12);
                        disarmtime.setText(String.format("%02d:%02d%s", (selectedHour == 12 || selectedHour == 0) ? 12 : selectedHour % 12, selectedMinute, isPM ? "pm" : "am"));
                    }
                }, hour, minute, false);
                mTimePicker.setTitle("Select DISARM Time");
                mTimePicker.show();
            }
        });


        imgBack = findViewById(R.id.img_back);
        txtRead = findViewById(R.id.txt_read);
        txtSend = findViewById(R.id.txt_send);
        imgNext = findViewById(R.id.img_next);

        // All four go to onClick(View) below, which tells them apart by comparing view references.
        imgBack.setOnClickListener(this);
        txtRead.setOnClickListener(this);
        txtSend.setOnClickListener(this);
        imgNext.setOnClickListener(this);

        // Reads isChecked() again instead of using the argument. Both give the same state.
        auto_arm_disarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                armtime.setEnabled(auto_arm_disarm.isChecked());
                disarmtime.setEnabled(auto_arm_disarm.isChecked());
            }
        });
    }

    /**
     * Builds each slot from its spinner and field, for example position 2 with "1234" gives
     * "2-00001234". An empty field sends eight zeros. %08d pads but never truncates, so nine
     * digits stay nine. Long.parseLong throws on text that is not a decimal number, and nothing
     * here catches it.
     */
    private void actionDone() {

        if (!TextUtils.isEmpty(et_r1.getText().toString()))
            r1 = sp_r1.getSelectedItemPosition() + "-" + String.format("%08d", Long.parseLong(et_r1.getText().toString()));
        else
            r1 = sp_r1.getSelectedItemPosition() + "-00000000";
        if (!TextUtils.isEmpty(et_r2.getText().toString()))
            r2 = sp_r2.getSelectedItemPosition() + "-" + String.format("%08d", Long.parseLong(et_r2.getText().toString()));
        else
            r2 = sp_r2.getSelectedItemPosition() + "-00000000";

        if (!TextUtils.isEmpty(et_r3.getText().toString()))
            r3 = sp_r3.getSelectedItemPosition() + "-" + String.format("%08d", Long.parseLong(et_r3.getText().toString()));
        else
            r3 = sp_r3.getSelectedItemPosition() + "-00000000";

        if (!TextUtils.isEmpty(et_r4.getText().toString()))
            r4 = sp_r4.getSelectedItemPosition() + "-" + String.format("%08d", Long.parseLong(et_r4.getText().toString()));
        else
            r4 = sp_r4.getSelectedItemPosition() + "-00000000";

        // These are the texts shown in the fields, in the "hh:mmam" form that the pickers or a
        // reply produced.
        String str_armtime = armtime.getText().toString();
        String str_disarmtime = disarmtime.getText().toString();
        int auto_arm = auto_arm_disarm.isChecked() ? 1 : 0;

        String no = localSharedPreferences.getString(RemoteSetting.this, "Mobile_NO");
        // The times are stored before the empty check below. An empty field is therefore saved as
        // empty while "00:00pm" is sent.
        localSharedPreferences.saveString(RemoteSetting.this, "ARM_TIME", str_armtime);
        localSharedPreferences.saveString(RemoteSetting.this, "DISARM_TIME", str_disarmtime);
        String serialNO = localSharedPreferences.getString(RemoteSetting.this, "Serial_NO");

        if (armtime.getText().toString().isEmpty()) {
            str_armtime = "00:00pm";
        }
        if (disarmtime.getText().toString().isEmpty()) {
            str_disarmtime = "00:00pm";
        }

        // The command is sent before the screen is left. startHomeActivity clears the task, so
        // this screen doesn't stay behind HomeActivity.
        Commands.sendCommand(no, Commands.settingCommand9(serialNO, r1, r2, r3, r4, auto_arm, str_armtime, str_disarmtime));
        startHomeActivity();

    }

    private void startHomeActivity() {
        Intent i = new Intent(RemoteSetting.this, HomeActivity.class);
        // CLEAR_TASK only works together with NEW_TASK. The two flags make HomeActivity the only
        // activity in a fresh task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            finish();
        } else if (v == txtRead) {
            //action reading from sim
            Commands.sendCommand(localSharedPreferences.getString(RemoteSetting.this, "Mobile_NO"), Commands.sendQuery(localSharedPreferences.getString(this, "Serial_NO"), "9"));
            // setCancelable(false) means only the Dismiss button or a handled reply closes this
            // dialog. Either one also resets alert_flag.
            AlertDialog.Builder alert1 = new AlertDialog.Builder(this);
            alert1.setCancelable(false);
            alert1.setMessage("Reading Data...");
            alert1.setInverseBackgroundForced(true);
            alert1.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alert_flag = false;
                    dialog.dismiss();
                }
            });
            alert = alert1.create();
            alert.show();
            // The flag is set after show(). The receiver acts on the reply only while it is true.
            alert_flag = true;
        } else if (v == txtSend) {
            //send all data to sim
            actionDone();
        } else if (v == imgNext) {
            startHomeActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // Same as the back image: the screen closes without sending anything.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on every onResume and unregistered in onPause.
        IntentFilter intentFilter = new IntentFilter("RemoteSetting");
        // A new receiver is created on each resume. mReceiver always holds the one that onPause
        // has to unregister.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String step_no = intent.getStringExtra("step_no");
                String answer = intent.getStringExtra("answer");
                try {
                    // A missing step_no extra makes equals throw NullPointerException. The catch
                    // below absorbs it.
                    if (step_no.equals("9")) {
                        if (alert_flag) {
                            String r1 = null, r2 = null, r3 = null, r4 = null, automatic = null, arm_disarm = null;
                            // collect the values enclosed in parentheses
                            List<String> matches = new ArrayList<String>();
                            // Non-greedy, so "(1-00001234)(2-00005678)" gives two separate groups,
                            // "1-00001234" and "2-00005678", with no parentheses. A missing answer
                            // extra makes matcher() throw, which is caught.
                            Pattern pattern = Pattern.compile("\\((.*?)\\)");
                            Matcher matcher = pattern.matcher(answer);
                            while (matcher.find()) {
                                matches.add(matcher.group(1));
                            }
                            // Every pass assigns the same six values. With fewer than six groups
                            // get throws before the dialog is closed, and nothing is updated. With
                            // no groups the loop never runs and only the dialog is closed.
                            for (int j = 0; j < matches.size(); j++) {
                                r1 = matches.get(0);
                                r2 = matches.get(1);
                                r3 = matches.get(2);
                                r4 = matches.get(3);
                                automatic = matches.get(4);
                                arm_disarm = matches.get(5);
                            }
                            // The dialog is closed before any field is parsed. A badly formed slot
                            // later on still leaves the dialog closed and the flag cleared.
                            if (alert_flag) {
                                alert.dismiss();
                                alert_flag = false;
                            }
                            if (r1 != null) {
                                // For example, "2-00001234" splits into "2" and "00001234". That
                                // selects "Type 2" and puts the number into the field as it came,
                                // leading zeros included. A value with no '-' makes index 1 throw,
                                // so this slot and every later field keep their old contents.
                                String[] r1_split = r1.split("-");
                                String r1_action = r1_split[0];
                                String r1_number = r1_split[1];
                                // parseInt throws NumberFormatException on a non-numeric type
                                // part. It is caught, and the remaining widgets stay as they were.
                                sp_r1.setSelection(Integer.parseInt(r1_action));
                                et_r1.setText(r1_number);
                            }
                            if (r2 != null) {
                                String[] r2_split = r2.split("-");
                                String r2_action = r2_split[0];
                                String r2_number = r2_split[1];
                                sp_r2.setSelection(Integer.parseInt(r2_action));
                                et_r2.setText(r2_number);
                            }
                            if (r3 != null) {
                                // "\\-" and "-" split the same way, so r3 and r4 are handled
                                // exactly like r1 and r2.
                                String[] r3_split = r3.split("\\-");
                                String r3_action = r3_split[0];
                                String r3_number = r3_split[1];
                                sp_r3.setSelection(Integer.parseInt(r3_action));
                                et_r3.setText(r3_number);
                            }
                            if (r4 != null) {
                                String[] r4_split = r4.split("\\-");
                                String r4_action = r4_split[0];
                                String r4_number = r4_split[1];
                                sp_r4.setSelection(Integer.parseInt(r4_action));
                                et_r4.setText(r4_number);
                            }


                            if (automatic != null) {

                                // Only the part after the first '-' is used. For example, "x-1"
                                // turns the switch on, which also enables the time fields through
                                // the switch's listener.
                                String[] automatic_split = automatic.split("\\-");

                                // "1" turns the switch on, any other value turns it off.
                                if (automatic_split[1].equals("1")) {
                                    // action on
                                    auto_arm_disarm.setChecked(true);
                                } else {
                                    auto_arm_disarm.setChecked(false);
                                }

                            }
                            if (arm_disarm != null) {
                                // "[+]" matches a literal plus sign. For example,
                                // "07:30am+06:00pm" fills arm with "07:30am" and disarm with
                                // "06:00pm".
                                String[] arm_disarm_split = arm_disarm.split("[+]");
                                String amtime = arm_disarm_split[0];
                                String disamtime = arm_disarm_split[1];
                                armtime.setText(amtime);
                                disarmtime.setText(disamtime);

                            }
                        }
                    }
                } catch (Exception e) {
                    // Whatever was filled in before the exception stays on screen. Nothing is
                    // rolled back.
                    e.printStackTrace();
                }
            }
        };
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting the field to null after unregistering keeps a second onPause from unregistering
        // the same receiver twice.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
