/*
 * Sends single settings commands to the device at the stored Mobile_NO, each built by Commands
 * with the stored PIN: auto time on or off, a PIN change, new auto arm and disarm times, and a
 * USSD string. The auto_arm field follows the switch and decides whether the time pickers open and
 * whether Submit sends anything. The ARM_TIME and DISARM_TIME preferences fill the time fields at
 * start. This screen and RemoteSetting's Send both write those same keys. The Save button for auto
 * time sends on or off according to auto_arm, not according to anything it reads at click time.
 */
package com.example.zibma.smartguard;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

public class SettingActivity extends AppCompatActivity {

    private Button btnSubmitARM;
    private SwitchCompat autoArm_disarm;
    private Button save_mobile, btn_send_ussd;
    private LocalSharedPreferences localSharedPreferences;
    private String oldPin;
    private Button savePin;
    private EditText etOldPin, etNewPin, et_ussd;
    private TextView armtime, disarmtime;
    /**
     * Only the switch's change listener sets this. If the switch starts out checked, the flag
     * stays false until the user toggles the switch.
     */
    boolean auto_arm = false;
    /**
     * Fallback times for Submit. Once a non-empty field has overwritten them, they keep that
     * value, so a later Submit with an empty field resends the earlier time instead of "00:00am".
     */
    String str_armtime = "00:00am";
    String str_disarmtime = "00:00am";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localSharedPreferences = new LocalSharedPreferences();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_setting);
        initview();
    }

    private void initview() {
        save_mobile = findViewById(R.id.save_mobile);
        save_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides on or off from the flag, which follows the switch's latest change.
                if (auto_arm) {
                    Commands.sendCommand(localSharedPreferences.getString(SettingActivity.this, "Mobile_NO"), Commands.autoTimeOn(localSharedPreferences.getString(SettingActivity.this, "PIN")));
                    Toast.makeText(SettingActivity.this, "Auto Time ON", Toast.LENGTH_SHORT).show();
                } else {
                    Commands.sendCommand(localSharedPreferences.getString(SettingActivity.this, "Mobile_NO"), Commands.autoTimeOff(localSharedPreferences.getString(SettingActivity.this, "PIN")));
                    Toast.makeText(SettingActivity.this, "Auto Time OFF", Toast.LENGTH_SHORT).show();
                }
            }
        });

        etOldPin = findViewById(R.id.et_old_pin);
        etNewPin = findViewById(R.id.et_new_pin);

        savePin = findViewById(R.id.save_pin);
        savePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oldPin = localSharedPreferences.getString(SettingActivity.this, "PIN");
                // The old PIN typed in must equal the stored PIN exactly. Only then is the new one
                // checked.
                if (oldPin.equals(etOldPin.getText().toString())) {
                    // Only the length is checked. Any four characters pass, including ones that
                    // are not digits.
                    if (etNewPin.getText().toString().length() == 4) {
                        // The new PIN is stored locally before the command is sent. The command
                        // carries both the old and the new PIN, and the old one is captured just
                        // before the save.
                        localSharedPreferences.saveString(SettingActivity.this, "PIN", etNewPin.getText().toString());
                        Commands.sendCommand(localSharedPreferences.getString(SettingActivity.this, "Mobile_NO"), Commands.changePin(oldPin, etNewPin.getText().toString()));
                        Toast.makeText(SettingActivity.this, "PIN changed success", Toast.LENGTH_SHORT).show();
                        etOldPin.setText("");
                        etNewPin.setText("");
                    } else {
                        etNewPin.setError("Please Enter Valid New PIN");
                    }
                } else {
                    etOldPin.setError("Please Enter Old PIN");
                }
            }
        });

        autoArm_disarm = findViewById(R.id.auto_arm_disarm);
        autoArm_disarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    auto_arm = true;
                    Toast.makeText(SettingActivity.this, "Auto Time ON", Toast.LENGTH_SHORT).show();
                } else {
                    auto_arm = false;
                    // Turning the switch off clears both fields. The times stored in preferences
                    // are left as they were.
                    armtime.setText("");
                    disarmtime.setText("");
                    Toast.makeText(SettingActivity.this, "Auto Time OFF", Toast.LENGTH_SHORT).show();
                }
            }
        });

        armtime = findViewById(R.id.armtime);
        disarmtime = findViewById(R.id.disarmtime);

        // Restores the last saved times, written by Submit here or by RemoteSetting's Send. A key
        // that comes back null leaves the layout's own text.
        if (localSharedPreferences.getString(SettingActivity.this, "ARM_TIME") != null)
            armtime.setText(localSharedPreferences.getString(SettingActivity.this, "ARM_TIME"));
        if (localSharedPreferences.getString(SettingActivity.this, "DISARM_TIME") != null)
            disarmtime.setText(localSharedPreferences.getString(SettingActivity.this, "DISARM_TIME"));

        armtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pickers open only while auto time is on. Otherwise a toast asks the user to turn
                // it on.
                if (auto_arm) {
                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(SettingActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                            boolean isPM = (selectedHour >= 12);
                            // Same 12-hour text as RemoteSetting. For example, 0:05 gives
                            // "12:05am" and 19:45 gives "07:45pm".
                            armtime.setText(String.format("%02d:%02d%s", (selectedHour == 12 || selectedHour == 0) ? 12 : selectedHour % 12, selectedMinute, isPM ? "pm" : "am"));
                        }
                    }, hour, minute, false);
                    mTimePicker.setTitle("Select ARM Time");
                    mTimePicker.show();
                } else {
                    Toast.makeText(SettingActivity.this, "Please ON the Arm/DisArm", Toast.LENGTH_SHORT).show();
                }
            }
        });
        disarmtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (auto_arm) {
                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(SettingActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            boolean isPM = (selectedHour >= 12);
                            disarmtime.setText(String.format("%02d:%02d%s", (selectedHour == 12 || selectedHour == 0) ? 12 : selectedHour % 12, selectedMinute, isPM ? "pm" : "am"));
                        }
                    }, hour, minute, false);
                    mTimePicker.setTitle("Select DISARM Time");
                    mTimePicker.show();
                } else {
                    Toast.makeText(SettingActivity.this, "Please ON the Arm/DisArm", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnSubmitARM = findViewById(R.id.btn_submit_arm);
        btnSubmitARM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent while auto time is off.
                if (auto_arm) {
                    if (!armtime.getText().toString().isEmpty())
                        str_armtime = armtime.getText().toString();
                    if (!disarmtime.getText().toString().isEmpty())
                        str_disarmtime = disarmtime.getText().toString();

                    // The two times are joined with '+', for example "07:30am+06:00pm". This is
                    // the same shape RemoteSetting splits when it reads a reply.
                    Commands.sendCommand(localSharedPreferences.getString(SettingActivity.this, "Mobile_NO"), Commands.changeAutoTime(localSharedPreferences.getString(SettingActivity.this, "PIN"), str_armtime + "+" + str_disarmtime));
                    Toast.makeText(SettingActivity.this, "Auto Time Changed", Toast.LENGTH_SHORT).show();
                    // The field text is saved, not the value that was sent. An empty field is
                    // stored as empty even though a fallback time went out.
                    localSharedPreferences.saveString(SettingActivity.this, "ARM_TIME", armtime.getText().toString());
                    localSharedPreferences.saveString(SettingActivity.this, "DISARM_TIME", disarmtime.getText().toString());
                } else {
                    Toast.makeText(SettingActivity.this, "Please ON the Arm", Toast.LENGTH_SHORT).show();
                }
            }
        });

        et_ussd = findViewById(R.id.et_ussd);
        btn_send_ussd = findViewById(R.id.btn_send_ussd);
        btn_send_ussd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is refused. The text is otherwise sent as typed, together
                // with the stored PIN.
                if (!TextUtils.isEmpty(et_ussd.getText().toString())) {
                    Commands.sendCommand(localSharedPreferences.getString(SettingActivity.this, "Mobile_NO"), Commands.sendUSSD(localSharedPreferences.getString(SettingActivity.this, "PIN"), et_ussd.getText().toString()));
                    Toast.makeText(SettingActivity.this, "USSD sent", Toast.LENGTH_SHORT).show();
                } else {
                    et_ussd.setError("Please Enter USSD");
                }
            }
        });
    }
}
