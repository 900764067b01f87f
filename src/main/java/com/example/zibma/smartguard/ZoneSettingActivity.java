/*
 * Lets the user set up to five zones, each with a name and up to five sensors. Settings are sent
 * as messages to the mobile number stored in preferences and carry the stored serial. Send builds
 * one string per sensor from a type spinner, a numeric code and a home-arm checkbox, and passes
 * them with the zone to Commands.zoneCommand and then Commands.sendCommand. Read sends a query for
 * the checked zone and opens a waiting dialog. A broadcast receiver, registered only between
 * onResume and onPause, applies a reply to the form only while that dialog's flag is set. Sent
 * zones are tracked in completedZone, and once every configured zone has been sent the flow moves
 * on to MobileNumSetupActivity.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZoneSettingActivity extends AppCompatActivity implements View.OnClickListener  {

    private EditText et_zone_name, et_sensor1, et_sensor2, et_sensor3, et_sensor4, et_sensor5;
    private ImageView img_back, img_next;
    private TextView txt_read, txt_send;
    RadioGroup rb_groud;
    /**
     * Number of zones, read from preferences in initView. It decides how many radio buttons show
     * and when all zones count as done.
     */
    private int totalZone=1;
    LocalSharedPreferences localSharedPreferences;
    private RadioButton rb1, rb2, rb3, rb4, rb5;
    /**
     * A new receiver is created on every onResume and unregistered and nulled in onPause, so
     * replies are handled only while this screen is in the foreground.
     */
    BroadcastReceiver mReceiver;
    /**
     * True from the moment the Read dialog is shown until it is dismissed, either by its button or
     * by a reply that was applied; the receiver ignores replies while this is false.
     */
    boolean alert_flag = false;
    /**
     * Kept so the receiver can dismiss the Read dialog once a reply has been applied to the form.
     */
    AlertDialog alert;
    private CheckBox cb_home_arm1,cb_home_arm2,cb_home_arm3,cb_home_arm4,cb_home_arm5;
    private ScrollView scrollview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the slide animations to the transition into this screen.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_zone_setting);
        localSharedPreferences = new LocalSharedPreferences();
        initView();
    }

    private void initView() {
        // The stored zone count drives the radio button visibility below. A value outside 1 to 5
        // matches no branch, so the buttons stay as the layout declares them and this code checks
        // none of them.
        totalZone = localSharedPreferences.getInt(this,"NO_OF_ZONE");
        spZone = findViewById(R.id.sp_zone);
        rb1 = findViewById(R.id.rb1);
        rb2 = findViewById(R.id.rb2);
        rb3 = findViewById(R.id.rb3);
        rb4 = findViewById(R.id.rb4);
        rb5 = findViewById(R.id.rb5);

        // Shows buttons 1 up to totalZone and hides the rest, so a count of 3 shows rb1 to rb3.
        // rb1 is checked here before the group listener is attached further down, so this first
        // check neither clears the form nor touches sensor1.
        if(totalZone==1){
            rb1.setVisibility(View.VISIBLE);
            rb1.setChecked(true);
            rb2.setVisibility(View.GONE);
            rb3.setVisibility(View.GONE);
            rb4.setVisibility(View.GONE);
            rb5.setVisibility(View.GONE);
        }
        else if(totalZone==2){
            rb1.setVisibility(View.VISIBLE);
            rb1.setChecked(true);
            rb2.setVisibility(View.VISIBLE);
            rb3.setVisibility(View.GONE);
            rb4.setVisibility(View.GONE);
            rb5.setVisibility(View.GONE);
        }
        else if(totalZone==3){
            rb1.setVisibility(View.VISIBLE);
            rb1.setChecked(true);
            rb2.setVisibility(View.VISIBLE);
            rb3.setVisibility(View.VISIBLE);
            rb4.setVisibility(View.GONE);
            rb5.setVisibility(View.GONE);
        }
        else if(totalZone==4){
            rb1.setVisibility(View.VISIBLE);
            rb1.setChecked(true);
            rb2.setVisibility(View.VISIBLE);
            rb3.setVisibility(View.VISIBLE);
            rb4.setVisibility(View.VISIBLE);
            rb5.setVisibility(View.GONE);
        }
        else if(totalZone==5){
            rb1.setVisibility(View.VISIBLE);
            rb1.setChecked(true);
            rb2.setVisibility(View.VISIBLE);
            rb3.setVisibility(View.VISIBLE);
            rb4.setVisibility(View.VISIBLE);
            rb5.setVisibility(View.VISIBLE);
        }


        et_zone_name = findViewById(R.id.et_zone_name);

//        sensor
        List<String> list = new ArrayList<String>();
        list.add("--Select Sensor--");
        list.add("M-PIR Motion");
        list.add("D-Door");
        list.add("S-Shutter");
        list.add("F-Fire");
        list.add("P-Penic");
        list.add("V-Vibration");
        // One adapter serves all five type spinners; each spinner keeps its own selection.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                R.layout.custom_spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
        spType1 = findViewById(R.id.sp_type1);
        spType1.setAdapter(dataAdapter);
        spType2 = findViewById(R.id.sp_type2);
        spType2.setAdapter(dataAdapter);
        spType3 = findViewById(R.id.sp_type3);
        spType3.setAdapter(dataAdapter);
        spType4 = findViewById(R.id.sp_type4);
        spType4.setAdapter(dataAdapter);
        spType5 = findViewById(R.id.sp_type5);
        spType5.setAdapter(dataAdapter);

        et_sensor1 = findViewById(R.id.et_sensor1);
        et_sensor2 = findViewById(R.id.et_sensor2);
        et_sensor3 = findViewById(R.id.et_sensor3);
        et_sensor4 = findViewById(R.id.et_sensor4);
        et_sensor5 = findViewById(R.id.et_sensor5);

        cb_home_arm1=findViewById(R.id.cb_home_arm1);
        cb_home_arm2=findViewById(R.id.cb_home_arm2);
        cb_home_arm3=findViewById(R.id.cb_home_arm3);
        cb_home_arm4=findViewById(R.id.cb_home_arm4);
        cb_home_arm5=findViewById(R.id.cb_home_arm5);

        img_back = findViewById(R.id.img_back);
        txt_read = findViewById(R.id.txt_read);
        txt_send = findViewById(R.id.txt_send);
        img_next = findViewById(R.id.img_next);

        // All four click targets route to onClick, which tells them apart by comparing view
        // identity.
        img_back.setOnClickListener(this);
        txt_read.setOnClickListener(this);
        txt_send.setOnClickListener(this);
        img_next.setOnClickListener(this);

        scrollview = findViewById(R.id.scrollview);

        rb_groud = findViewById(R.id.rb_groud);
        // Any change of checked zone clears every text field, resets all spinners to position 0
        // and unticks all home-arm boxes. It then resets only the sensor string whose index
        // matches the zone to the placeholder. The receiver relies on this clearing to happen
        // before it fills the form. The listener fires only when the checked button actually
        // changes.
        rb_groud.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup p1, int radioId)
            {
                switch (radioId)
                {
                    case R.id.rb1:
                        et_zone_name.requestFocus();
                        et_zone_name.setText("");
                        et_sensor1.setText("");
                        et_sensor2.setText("");
                        et_sensor3.setText("");
                        et_sensor4.setText("");
                        et_sensor5.setText("");
                        spType1.setSelection(0);
                        spType2.setSelection(0);
                        spType3.setSelection(0);
                        spType4.setSelection(0);
                        spType5.setSelection(0);
                        cb_home_arm1.setChecked(false);
                        cb_home_arm2.setChecked(false);
                        cb_home_arm3.setChecked(false);
                        cb_home_arm4.setChecked(false);
                        cb_home_arm5.setChecked(false);
                        sensor1="A-00000000-0";
                        break;
                    case R.id.rb2:
                        et_zone_name.requestFocus();
                        et_zone_name.setText("");
                        et_sensor1.setText("");
                        et_sensor2.setText("");
                        et_sensor3.setText("");
                        et_sensor4.setText("");
                        et_sensor5.setText("");
                        spType1.setSelection(0);
                        spType2.setSelection(0);
                        spType3.setSelection(0);
                        spType4.setSelection(0);
                        spType5.setSelection(0);
                        cb_home_arm1.setChecked(false);
                        cb_home_arm2.setChecked(false);
                        cb_home_arm3.setChecked(false);
                        cb_home_arm4.setChecked(false);
                        cb_home_arm5.setChecked(false);
                        sensor2="A-00000000-0";
                        break;
                    case R.id.rb3:
                        et_zone_name.requestFocus();
                        et_zone_name.setText("");
                        et_sensor1.setText("");
                        et_sensor2.setText("");
                        et_sensor3.setText("");
                        et_sensor4.setText("");
                        et_sensor5.setText("");
                        spType1.setSelection(0);
                        spType2.setSelection(0);
                        spType3.setSelection(0);
                        spType4.setSelection(0);
                        spType5.setSelection(0);
                        cb_home_arm1.setChecked(false);
                        cb_home_arm2.setChecked(false);
                        cb_home_arm3.setChecked(false);
                        cb_home_arm4.setChecked(false);
                        cb_home_arm5.setChecked(false);
                        sensor3="A-00000000-0";
                        break;
                    case R.id.rb4:
                        et_zone_name.requestFocus();
                        et_zone_name.setText("");
                        et_sensor1.setText("");
                        et_sensor2.setText("");
                        et_sensor3.setText("");
                        et_sensor4.setText("");
                        et_sensor5.setText("");
                        spType1.setSelection(0);
                        spType2.setSelection(0);
                        spType3.setSelection(0);
                        spType4.setSelection(0);
                        spType5.setSelection(0);
                        cb_home_arm1.setChecked(false);
                        cb_home_arm2.setChecked(false);
                        cb_home_arm3.setChecked(false);
                        cb_home_arm4.setChecked(false);
                        cb_home_arm5.setChecked(false);
                        sensor4="A-00000000-0";
                        break;
                    case R.id.rb5:
                        et_zone_name.requestFocus();
                        et_zone_name.setText("");
                        et_sensor1.setText("");
                        et_sensor2.setText("");
                        et_sensor3.setText("");
                        et_sensor4.setText("");
                        et_sensor5.setText("");
                        spType1.setSelection(0);
                        spType2.setSelection(0);
                        spType3.setSelection(0);
                        spType4.setSelection(0);
                        spType5.setSelection(0);
                        cb_home_arm1.setChecked(false);
                        cb_home_arm2.setChecked(false);
                        cb_home_arm3.setChecked(false);
                        cb_home_arm4.setChecked(false);
                        cb_home_arm5.setChecked(false);
                        sensor5="A-00000000-0";
                        break;
                }

            }

        });

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {

        // The back arrow closes the screen, the same as the system back key.
        if (view == img_back){
            finish();
        }else if (view == txt_read){
            // Mobile and serial are read from preferences on each press rather than cached, so
            // values saved elsewhere take effect at once.
            String mobile= localSharedPreferences.getString(this,"Mobile_NO");
            String serial= localSharedPreferences.getString(this,"Serial_NO");

            // Later checks override earlier ones, so the highest checked button decides the zone.
            // With none checked, zoneNo keeps its old value, which is 0 right after a send.
            if (rb1.isChecked()) {
                zoneNo = 1;
            }
            if (rb2.isChecked()) {
                zoneNo = 2;
            }
            if (rb3.isChecked()) {
                zoneNo = 3;
            }
            if (rb4.isChecked()) {
                zoneNo = 4;
            }
            if (rb5.isChecked()) {
                zoneNo = 5;
            }
            // The form is cleared before querying because the receiver skips all-zero sensor codes
            // and leaves those fields as they are. Without this, stale values from another zone
            // would remain next to the reply.
            et_zone_name.requestFocus();
            et_zone_name.setText("");
            et_sensor1.setText("");
            et_sensor2.setText("");
            et_sensor3.setText("");
            et_sensor4.setText("");
            et_sensor5.setText("");
            spType1.setSelection(0);
            spType2.setSelection(0);
            spType3.setSelection(0);
            spType4.setSelection(0);
            spType5.setSelection(0);
            cb_home_arm1.setChecked(false);
            cb_home_arm2.setChecked(false);
            cb_home_arm3.setChecked(false);
            cb_home_arm4.setChecked(false);
            cb_home_arm5.setChecked(false);


            // Every branch sends the same query, built from the serial and the zone number as
            // text; zone 3, for example, passes "3". A zoneNo outside 1 to 5 sends nothing, yet
            // the dialog below still opens.
            if(zoneNo==1){
                String message=Commands.sendQuery(serial,String.valueOf(zoneNo));
                Commands.sendCommand(mobile,message);
            }else if(zoneNo==2){
                String message=Commands.sendQuery(serial,String.valueOf(zoneNo));
                Commands.sendCommand(mobile,message);
            }else if(zoneNo==3){
                String message=Commands.sendQuery(serial,String.valueOf(zoneNo));
                Commands.sendCommand(mobile,message);
            }else if(zoneNo==4){
                String message=Commands.sendQuery(serial,String.valueOf(zoneNo));
                Commands.sendCommand(mobile,message);
            }else if(zoneNo==5){
                String message=Commands.sendQuery(serial,String.valueOf(zoneNo));
                Commands.sendCommand(mobile,message);
            }
            // The dialog cannot be cancelled by the back key or outside taps. It closes only
            // through its Dismiss button or when the receiver applies a reply.
            AlertDialog.Builder builder = new AlertDialog.Builder(ZoneSettingActivity.this);
            builder.setCancelable(false);
            builder.setMessage("Reading Data...");
            builder.setInverseBackgroundForced(true);
            builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alert_flag = false;
                    dialog.dismiss();
                }
            });
            alert = builder.create();
            alert.show();
            // Opens the window in which the receiver accepts replies. Dismiss closes it again
            // without filling the form.
            alert_flag = true;
        }else if (view == txt_send){

            // Only the zone name and the first sensor code are required. Empty sensors 2 to 5 are
            // sent as the placeholder by actionSetZone.
            if (!TextUtils.isEmpty(et_zone_name.getText().toString())) {
                if (!TextUtils.isEmpty(et_sensor1.getText().toString())) {
                    actionSetZone();
                } else {
                    et_sensor1.setError("Please Enter Valid Sensor Code");
                    et_sensor1.requestFocus();
                }
            } else {
                et_zone_name.setError("Please Enter Valid Zone Name");
                et_zone_name.requestFocus();
            }

        }else if (view == img_next){
            // Moves on to mobile number setup without requiring every zone to have been sent.
            setMobileNo();
        }
    }

    /**
     * Zone of the current read or send. It is reset to 0 after each send, so it is meaningful only
     * right after being taken from the radio buttons.
     */
    int zoneNo = 1;
    private String zoneName;
    /**
     * Home-arm flags: 1 when the matching checkbox is ticked and 0 otherwise. Each is refreshed
     * only for a sensor that has a code.
     */
    private int homeArm1,homeArm2,homeArm3,homeArm4,homeArm5;
    /**
     * Sensor strings take the form type letter, eight-digit code, home-arm flag. This placeholder
     * is what an empty sensor slot is sent as.
     */
    String sensor1 = "A-00000000-0";
    String sensor2 = "A-00000000-0";
    String sensor3 = "A-00000000-0";
    String sensor4 = "A-00000000-0";
    String sensor5 = "A-00000000-0";
    private Spinner spZone,spType1,spType2,spType3,spType4,spType5;
    /**
     * Type letters indexed by spinner position. "A" sits at the position of the unselected
     * "--Select Sensor--" entry.
     */
    String[] sensorType = new String[]{
            "A",
            "M",
            "D",
            "S",
            "F",
            "P",
            "V"
    };
    /**
     * Distinct zone numbers sent since this activity instance was created; its size is compared
     * with totalZone. Nothing persists it, so a recreated activity starts from an empty list.
     */
    ArrayList<Integer> completedZone=new ArrayList<>();
    /**
     * Builds and sends one zone's configuration from the form, then clears the form and either
     * moves on or shows progress. It is called only after onClick has checked that the zone name
     * and first sensor code are non-empty.
     */
    private void actionSetZone() {

        if (rb1.isChecked()) {
            zoneNo = 1;
        }
        if (rb2.isChecked()) {
            zoneNo = 2;
        }
        if (rb3.isChecked()) {
            zoneNo = 3;
        }
        if (rb4.isChecked()) {
            zoneNo = 4;
        }
        if (rb5.isChecked()) {
            zoneNo = 5;
        }

        // A zone already present is not added again, so sending the same zone twice still counts
        // once toward totalZone.
        if(completedZone.contains(zoneNo)){

        }else{
            completedZone.add(zoneNo);
        }

        zoneName = et_zone_name.getText().toString();

        if (cb_home_arm1.isChecked()) {
            homeArm1 = 1;
        } else {
            homeArm1 = 0;
        }
        // Long.parseLong throws NumberFormatException for text that is not a whole number, and
        // nothing here catches it. "%08d" pads to eight digits without truncating. Type position
        // 1, code 1234 and a ticked box give "M-00001234-1", while a nine-digit code stays nine
        // digits wide.
        String number_1=et_sensor1.getText().toString();
        long no_1= Long.parseLong(number_1);
        sensor1= sensorType[spType1.getSelectedItemPosition()] + "-" + String.format("%08d",no_1) + "-" + homeArm1;

        // Empty slots fall back to the placeholder whatever their spinner or checkbox shows.
        if (TextUtils.isEmpty(et_sensor2.getText().toString())) {
            sensor2 = "A-00000000-0";
        } else {
            if (cb_home_arm2.isChecked()) {
                homeArm2 = 1;
            } else {
                homeArm2 = 0;
            }
            String number_2=et_sensor2.getText().toString();
            long no_2= Long.parseLong(number_2);
            sensor2 = sensorType[spType2.getSelectedItemPosition()] + "-" + String.format("%08d",no_2)+ "-" + homeArm2;
        }

        if (TextUtils.isEmpty(et_sensor3.getText().toString())) {
            sensor3 = "A-00000000-0";
        } else {
            if (cb_home_arm3.isChecked()) {
                homeArm3 = 1;
            } else {
                homeArm3 = 0;
            }
            String number_3=et_sensor3.getText().toString();
            long no_3= Long.parseLong(number_3);
            sensor3 = sensorType[spType3.getSelectedItemPosition()] + "-" + String.format("%08d",no_3) + "-" + homeArm3;
        }

        if (TextUtils.isEmpty(et_sensor4.getText().toString())) {
            sensor4 = "A-00000000-0";
        } else {
            if (cb_home_arm4.isChecked()) {
                homeArm4 = 1;
            } else {
                homeArm4 = 0;
            }
            String number_4=et_sensor4.getText().toString();
            long no_4= Long.parseLong(number_4);
            sensor4 = sensorType[spType4.getSelectedItemPosition()] + "-" + String.format("%08d",no_4) + "-" + homeArm4;
        }

        if (TextUtils.isEmpty(et_sensor5.getText().toString())) {
            sensor5 = "A-00000000-0";
        } else {
            if (cb_home_arm5.isChecked()) {
                homeArm5 = 1;
            } else {
                homeArm5 = 0;
            }
            String number_5=et_sensor5.getText().toString();
            long no_5= Long.parseLong(number_5);
            sensor5 = sensorType[spType5.getSelectedItemPosition()] + "-" + String.format("%08d",no_5) + "-" + homeArm5;
        }

        // Fetched fresh from preferences, as in the Read branch.
        String mobile= localSharedPreferences.getString(this,"Mobile_NO");
        String serial= localSharedPreferences.getString(this,"Serial_NO");

        // Commands builds the whole zone message from the serial, the name, the number and the
        // five sensor strings. sendCommand receives it together with the stored mobile number.
        String message=Commands.zoneCommand(serial,zoneName,zoneNo,sensor1,sensor2,sensor3,sensor4,sensor5);
        Commands.sendCommand(mobile,message);


        // Clearing the fields does not change the checked radio button, so the selection stays on
        // the zone just sent.
        et_zone_name.setText("");
        et_sensor1.setText("");
        et_sensor2.setText("");
        et_sensor3.setText("");
        et_sensor4.setText("");
        et_sensor5.setText("");
        spType1.setSelection(0);
        spType2.setSelection(0);
        spType3.setSelection(0);
        spType4.setSelection(0);
        spType5.setSelection(0);

        cb_home_arm1.setChecked(false);
        cb_home_arm2.setChecked(false);
        cb_home_arm3.setChecked(false);
        cb_home_arm4.setChecked(false);
        cb_home_arm5.setChecked(false);
        // Scrolls the form back up toward the zone name field for the next entry.
        scrollview.pageScroll(ScrollView.FOCUS_UP);
        // zoneNo 0 and empty sensor strings mean nothing is pending. The next send rebuilds all of
        // them from the form and the radio buttons.
        zoneName="";
        zoneNo=0;

        sensor1="";
        sensor2="";
        sensor3="";
        sensor4="";
        sensor5="";

        // Because entries are distinct, a size equal to totalZone means every visible zone has
        // been sent. With totalZone 3, for example, sending zones 1, 3 and 2 in any order moves on
        // after the third send.
        if(completedZone.size()==totalZone){
            setMobileNo();
        }else{
            // Otherwise builds a two-part summary over zones 1 to totalZone. With totalZone 3 and
            // zones 1 and 3 sent, the completed part lists 1 and 3 and the remaining part lists 2.
            String msg="";
            msg= msg+"-----Completed Zone-----\n";
            for (int i =1;i<= totalZone ; i++) {
                if(completedZone.contains(i)){
                    msg= msg+"Zone No. = "+  i +"\n";
                }

            }
            msg= msg+"------------------------\n";
            msg= msg+"-----Remaining Zone-----\n";
             for (int i=1;i<=totalZone ; i++) {
                if(completedZone.contains(i)){
                }else {
                    msg= msg+"Zone No. = "+  i +"\n";
                }

            }
            // The summary text is handed to Utility.alertdialogError for display.
            Utility.alertdialogError(this, msg);

        }

    }

    /**
     * Starts MobileNumSetupActivity on top of this screen without finishing it.
     */
    private void setMobileNo() {

        Intent it=new Intent(this,MobileNumSetupActivity.class);
        startActivity(it);
    }

    /**
     * Registers for broadcasts whose action is the string "ZoneSettingActivity". Whatever posts a
     * reply must use that action and supply the "step_no" and "answer" extras.
     */
    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter mFilter = new IntentFilter("ZoneSettingActivity");
        mReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(final Context context, Intent intent)
            {
                // step_no names the zone the reply belongs to, as "1" to "5". Any other value, a
                // missing value, or a reply that arrives while alert_flag is false is ignored.
                String step_no=intent.getStringExtra("step_no");
                String answer = intent.getStringExtra("answer");

                if(step_no!=null) {
                    try {
                        if(step_no.equals("1") || step_no.equals("2") || step_no.equals("3") || step_no.equals("4") || step_no.equals("5")) {
                            if (alert_flag) {
                                // Selecting the zone comes first because, when this changes the
                                // checked button, the group listener clears the whole form. The
                                // fields must be filled only after that.
                                if (step_no.equals("1")) {
                                    rb1.setChecked(true);
                                }
                                if (step_no.equals("2")) {
                                    rb2.setChecked(true);
                                }
                                if (step_no.equals("3")) {
                                    rb3.setChecked(true);
                                }
                                if (step_no.equals("4")) {
                                    rb4.setChecked(true);
                                }
                                if (step_no.equals("5")) {
                                    rb5.setChecked(true);
                                }
                                List<String> result = new ArrayList<String>();
                                // Collects the text inside each pair of parentheses. The match is
                                // non-greedy, so "(a)(b)" gives "a" and "b" rather than one group.
                                // A usable answer needs at least six groups: the zone name
                                // followed by five sensors.
                                Matcher m = Pattern.compile("\\((.*?)\\)").matcher(answer);
                                while(m.find()) {
                                    result.add(m.group(1));
                                }
                                for (String s : result) {
                                    // Prints each group to standard output; this has no effect on
                                    // the form.
                                    System.out.println(s);
                                }

                                // Each pass of the loop reads the same six indexes. With fewer
                                // than six groups, get throws; with none, the loop is skipped,
                                // zone_name stays null and the split below throws. In every such
                                // case the exception is caught at the end, the dialog stays open,
                                // and the form keeps whatever state the zone change left it in.
                                String zone_name = null, sensor_1 = null, sensor_2 = null, sensor_3 = null, sensor_4 = null, sensor_5 = null;
                                for (int i = 0; i < result.size(); i++) {
                                    zone_name = result.get(0);
                                    sensor_1 = result.get(1);
                                    sensor_2 = result.get(2);
                                    sensor_3 = result.get(3);
                                    sensor_4 = result.get(4);
                                    sensor_5 = result.get(5);
                                }

                                // Takes the text between the first "=" and any next one, so
                                // "NAME=Hall" gives "Hall". A group without "=" throws and is
                                // caught below.
                                String out_zone_name = zone_name.split("=")[1];

                                // Each sensor group is read by position: character 0 is the type,
                                // characters 2 to 9 are the code, and the last character is the
                                // home-arm flag. "M-00001234-1" gives "M", "00001234" and "1". A
                                // group shorter than ten characters throws and is caught below.
                                String out_sensor_1 = sensor_1.substring(0, Math.min(sensor_1.length(), 1));
                                String out_sensor_11 = sensor_1.substring(2, 10);
                                String out = "" + sensor_1.charAt(sensor_1.length() - 1);

                                String out_sensor_2 = sensor_2.substring(0, Math.min(sensor_2.length(), 1));
                                String out_sensor_22 = sensor_2.substring(2, 10);
                                String out2 = "" + sensor_2.charAt(sensor_2.length() - 1);

                                String out_sensor_3 = sensor_3.substring(0, Math.min(sensor_3.length(), 1));
                                String out_sensor_33 = sensor_3.substring(2, 10);
                                String out3 = "" + sensor_3.charAt(sensor_3.length() - 1);

                                String out_sensor_4 = sensor_4.substring(0, Math.min(sensor_4.length(), 1));
                                String out_sensor_44 = sensor_4.substring(2, 10);
                                String out4 = "" + sensor_4.charAt(sensor_4.length() - 1);

                                String out_sensor_5 = sensor_5.substring(0, Math.min(sensor_5.length(), 1));
                                String out_sensor_55 = sensor_5.substring(2, 10);
                                String out5 = "" + sensor_5.charAt(sensor_5.length() - 1);

                                // Reached only after every group has been parsed. Clearing the
                                // flag means later replies are ignored until Read is pressed
                                // again.
                                if (alert_flag) {
                                    alert.dismiss();
                                    alert_flag = false;
                                }

                                // An all-zero code marks an empty slot and is skipped, leaving
                                // that field blank. Any other code is shown with its leading
                                // zeros.
                                et_zone_name.setText(out_zone_name);
                                if (out_sensor_11 != null && !out_sensor_11.equals("00000000")) {
                                    et_sensor1.setText(out_sensor_11);
                                }
                                if (out_sensor_22 != null && !out_sensor_22.equals("00000000")) {
                                    et_sensor2.setText(out_sensor_22);
                                }
                                if (out_sensor_33 != null && !out_sensor_33.equals("00000000")) {
                                    et_sensor3.setText(out_sensor_33);
                                }
                                if (out_sensor_44 != null && !out_sensor_44.equals("00000000")) {
                                    et_sensor4.setText(out_sensor_44);
                                }
                                if (out_sensor_55 != null && !out_sensor_55.equals("00000000")) {
                                    et_sensor5.setText(out_sensor_55);
                                }

                                // Type letters map back to the spinner positions that sensorType
                                // uses when sending, from A at 0 through V at 6. A letter outside
                                // that set leaves the spinner where it is.
                                if(out_sensor_1 != null && out_sensor_1.equals("A")) {
                                    spType1.setSelection(0);
                                }

                                if(out_sensor_2 != null && out_sensor_2.equals("A")) {
                                    spType2.setSelection(0);
                                }

                                if(out_sensor_3 != null && out_sensor_3.equals("A")) {
                                    spType3.setSelection(0);
                                }

                                if(out_sensor_4 != null && out_sensor_4.equals("A")) {
                                    spType4.setSelection(0);
                                }

                                if(out_sensor_5 != null && out_sensor_5.equals("A")) {
                                    spType5.setSelection(0);
                                }


                                if(out_sensor_1 != null && out_sensor_1.equals("M")) {
                                    spType1.setSelection(1);
                                }

                                if(out_sensor_2 != null && out_sensor_2.equals("M")) {
                                    spType2.setSelection(1);
                                }

                                if(out_sensor_3 != null && out_sensor_3.equals("M")) {
                                    spType3.setSelection(1);
                                }

                                if(out_sensor_4 != null && out_sensor_4.equals("M")) {
                                    spType4.setSelection(1);
                                }

                                if(out_sensor_5 != null && out_sensor_5.equals("M")) {
                                    spType5.setSelection(1);
                                }

                                if(out_sensor_1 != null && out_sensor_1.equals("D")) {
                                    spType1.setSelection(2);
                                }

                                if(out_sensor_2 != null && out_sensor_2.equals("D")) {
                                    spType2.setSelection(2);
                                }

                                if(out_sensor_3 != null && out_sensor_3.equals("D")) {
                                    spType3.setSelection(2);
                                }

                                if(out_sensor_4 != null && out_sensor_4.equals("D")) {
                                    spType4.setSelection(2);
                                }

                                if(out_sensor_5 != null && out_sensor_5.equals("D")) {
                                    spType5.setSelection(2);
                                }

                                if(out_sensor_1 != null && out_sensor_1.equals("S")) {
                                    spType1.setSelection(3);
                                }

                                if(out_sensor_2 != null && out_sensor_2.equals("S")) {
                                    spType2.setSelection(3);
                                }

                                if(out_sensor_3 != null && out_sensor_3.equals("S")) {
                                    spType3.setSelection(3);
                                }

                                if(out_sensor_4 != null && out_sensor_4.equals("S")) {
                                    spType4.setSelection(3);
                                }

                                if(out_sensor_5 != null && out_sensor_5.equals("S")) {
                                    spType5.setSelection(3);
                                }

                                if(out_sensor_1 != null && out_sensor_1.equals("F")) {
                                    spType1.setSelection(4);
                                }

                                if(out_sensor_2 != null && out_sensor_2.equals("F")) {
                                    spType2.setSelection(4);
                                }

                                if(out_sensor_3 != null && out_sensor_3.equals("F")) {
                                    spType3.setSelection(4);
                                }

                                if(out_sensor_4 != null && out_sensor_4.equals("F")) {
                                    spType4.setSelection(4);
                                }

                                if(out_sensor_5 != null && out_sensor_5.equals("F")) {
                                    spType5.setSelection(4);
                                }

                                if(out_sensor_1 != null && out_sensor_1.equals("P")) {
                                    spType1.setSelection(5);
                                }

                                if(out_sensor_2 != null && out_sensor_2.equals("P")) {
                                    spType2.setSelection(5);
                                }

                                if(out_sensor_3 != null && out_sensor_3.equals("P")) {
                                    spType3.setSelection(5);
                                }

                                if(out_sensor_4 != null && out_sensor_4.equals("P")) {
                                    spType4.setSelection(5);
                                }

                                if(out_sensor_5 != null && out_sensor_5.equals("P")) {
                                    spType5.setSelection(5);
                                }

                                if(out_sensor_1 != null && out_sensor_1.equals("V")) {
                                    spType1.setSelection(6);
                                }

                                if(out_sensor_2 != null && out_sensor_2.equals("V")) {
                                    spType2.setSelection(6);
                                }

                                if(out_sensor_3 != null && out_sensor_3.equals("V")) {
                                    spType3.setSelection(6);
                                }

                                if(out_sensor_4 != null && out_sensor_4.equals("V")) {
                                    spType4.setSelection(6);
                                }

                                if(out_sensor_5 != null && out_sensor_5.equals("V")) {
                                    spType5.setSelection(6);
                                }


                                // Only a last character of "1" ticks the box; any other character
                                // unticks it.
                                if (out != null && out.equals("1")) {
                                    cb_home_arm1.setChecked(true);
                                }else{
                                    cb_home_arm1.setChecked(false);
                                }

                                if (out2 != null && out2.equals("1")) {
                                    cb_home_arm2.setChecked(true);
                                }else{
                                    cb_home_arm2.setChecked(false);
                                }

                                if (out3 != null && out3.equals("1")) {
                                    cb_home_arm3.setChecked(true);
                                }else{
                                    cb_home_arm3.setChecked(false);
                                }

                                if (out4 != null && out4.equals("1")) {
                                    cb_home_arm4.setChecked(true);
                                }else{
                                    cb_home_arm4.setChecked(false);
                                }

                                if (out5 != null && out5.equals("1")) {
                                    cb_home_arm5.setChecked(true);
                                }else{
                                    cb_home_arm5.setChecked(false);
                                }

                            }
                        }
                    } catch (Exception e) {

                        // Parsing failures end here: the stack trace is printed and the dialog
                        // stays up, waiting for another reply or Dismiss.
                        e.printStackTrace();
                    }
                }
            }
        };
        // Paired with the unregister in onPause. Each resume creates a new receiver, so the two
        // calls must stay balanced.
        registerReceiver(mReceiver, mFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check and reset keep the code from unregistering a receiver twice, which would
        // throw IllegalArgumentException.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
