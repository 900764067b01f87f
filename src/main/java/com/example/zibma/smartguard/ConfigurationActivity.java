/*
 * Drives the first setup step for the alarm unit, in which the user enters a GSM name, a
 * 4-character PIN and a zone count from 1 to 5. Send checks the fields, stores the zone count and
 * PIN in preferences, texts an initCommand0 message to the stored unit number and opens
 * ZoneSettingActivity. Read asks for READ_SMS, texts query "0" and shows a modal dialog. While the
 * screen is resumed, a broadcast receiver takes the unit's step "0" reply, fills the fields from
 * it and sets flag_fill_data. Next only moves on once that flag has been set by a successful read.
 */
package com.example.zibma.smartguard;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationActivity extends AppCompatActivity implements View.OnClickListener
{
     private static final String TAG = ConfigurationActivity.class.getSimpleName();
     LocalSharedPreferences localSharedPreferences;
     private EditText etGSMName, etUserPin;
     private Spinner spZone;
     private ImageView imgBack, imgNext;
     private TextView txtSend, txtRead;
     AlertDialog alert;
     /**
      * alert_flag is true from the moment readSMS shows its dialog until a reply is parsed or
      * Dismiss is pressed. flag_fill_data is set only after a reply has been parsed, and this
      * class never clears it.
      */
     boolean alert_flag = false, flag_fill_data = false;
     /**
      * The same code is checked in onRequestPermissionsResult to know the result belongs to the
      * READ_SMS request.
      */
     private final int PERMISSION_REQUEST_CODE = 1;
     /**
      * Created in onResume and unregistered and nulled in onPause, so replies are handled only
      * while the screen is in the foreground.
      */
     BroadcastReceiver mReceiver;

     @Override
     protected void onCreate(Bundle savedInstanceState)
     {
          super.onCreate(savedInstanceState);
          overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
          getSupportActionBar().setDisplayHomeAsUpEnabled(true);
          setContentView(R.layout.activity_configuration);
          localSharedPreferences = new LocalSharedPreferences();
          initView();
     }

     private void initView()
     {
          etGSMName = findViewById(R.id.et_gsm_name);
          etUserPin = findViewById(R.id.et_pin);
          spZone = findViewById(R.id.sp_zone);
          imgBack = findViewById(R.id.img_back);
          txtRead = findViewById(R.id.txt_read);
          txtSend = findViewById(R.id.txt_send);
          imgNext = findViewById(R.id.img_next);
          // Spinner positions 0 to 4 become zone counts 1 to 5 through getSelectedItemPosition() +
          // 1 wherever the value is saved or sent.
          List<String> categories = new ArrayList<>();
          categories.add("1");
          categories.add("2");
          categories.add("3");
          categories.add("4");
          categories.add("5");

          ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner_item, categories);
          dataAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
          spZone.setAdapter(dataAdapter);
          imgBack.setOnClickListener(this);
          txtRead.setOnClickListener(this);
          txtSend.setOnClickListener(this);
          imgNext.setOnClickListener(this);
     }

     @Override
     public void onClick(View v)
     {
          // One listener serves all four views, so the clicked view is matched by reference.
          if (v == imgBack)
               finish();
          else if (v == txtRead)
               askForReadSmsPermission();
          else if (v == txtSend)
          {
               // Send first requires a GSM name and then a PIN. The PIN length rule is enforced
               // later, in actionDone.
               if (!TextUtils.isEmpty(etGSMName.getText()))
               {
                    if (!TextUtils.isEmpty(etUserPin.getText()))
                         actionDone();
                    else
                    {
                         etUserPin.setError("Please Enter User PIN");
                         etUserPin.requestFocus();
                    }
               }
               else
               {
                    etGSMName.setError("Please Enter GSM Name");
                    etGSMName.requestFocus();
                    Toast.makeText(this, "Please enter GSM Name", Toast.LENGTH_SHORT).show();
               }
          }
          else if (v == imgNext)
          {
               if (!TextUtils.isEmpty(etGSMName.getText()))
               {
                    if (!TextUtils.isEmpty(etUserPin.getText()))
                    {
                         // Next does not accept typed values alone; the fields must first have
                         // been filled by a parsed reply. It saves the zone count and PIN but
                         // sends no SMS.
                         if (flag_fill_data)
                         {
                              localSharedPreferences.saveInt(this, "NO_OF_ZONE", spZone.getSelectedItemPosition() + 1);
                              localSharedPreferences.saveString(this, "PIN", etUserPin.getText().toString());
                              startActivity(new Intent(this, ZoneSettingActivity.class));
                              // The form is reset after starting the next screen, so coming back
                              // shows empty fields.
                              etGSMName.setText("");
                              etUserPin.setText("");
                              spZone.setSelection(0);
                         }
                         else
                         {
                              Utility.alertdialogError(this, "Please Read the Step No. 1");
                         }
                    }
                    else
                    {
                         Utility.alertdialogError(this, "Please Read the Step No. 1");
                    }
               }
               else
               {
                    Utility.alertdialogError(this, "Please Read the Step No. 1");
               }
          }
     }

     @Override
     public void onBackPressed()
     {
          finish();
     }

     private void actionDone()
     {
          // Only a PIN of exactly 4 characters is sent; "123" or "12345" just shows the error and
          // sends nothing.
          if (etUserPin.getText().length() == 4)
          {
               // The unit number and serial come from preferences that this class reads but never
               // writes.
               String Mobile_NO = localSharedPreferences.getString(this, "Mobile_NO");
               localSharedPreferences.saveInt(this, "NO_OF_ZONE", spZone.getSelectedItemPosition() + 1);
               localSharedPreferences.saveString(this, "PIN", etUserPin.getText().toString());

               // With a GSM name of "G", the second zone position and PIN "1234", this builds
               // "serial+[0-{$G$(zone_No=02)$1234$}]".
               String t =  Commands.initCommand0(localSharedPreferences.getString(this, "Serial_NO"),etGSMName.getText().toString(),
                    spZone.getSelectedItemPosition() + 1,etUserPin.getText().toString());
               Commands.sendCommand(Mobile_NO, t);
               etGSMName.setText("");
               etUserPin.setText("");
               spZone.setSelection(0);
               startActivity(new Intent(this, ZoneSettingActivity.class));
          }
          else
          {
               etUserPin.setError("Please enter valid PIN");
               Toast.makeText(this, "Please enter valid PIN", Toast.LENGTH_SHORT).show();
          }
     }

     @Override
     protected void onResume()
     {
          super.onResume();
          // The sender must broadcast the action "ConfigurationActivity" with string extras
          // "answer" and "step_no".
          final IntentFilter intentFilter = new IntentFilter("ConfigurationActivity");
          mReceiver = new BroadcastReceiver()
          {

               @Override
               public void onReceive(Context context, Intent intent)
               {

                    String answer = intent.getStringExtra("answer");
                    String step_no = intent.getStringExtra("step_no");

                    try
                    {
                         // Replies are used only while a read is pending. A missing step_no or
                         // answer throws NullPointerException, which the catch below absorbs.
                         if (step_no.equals("0") && alert_flag)
                         {
                              // For answer "$G$(zone_No=03)$1234$", initVal is "zone_No=03".
                              // Splitting on it gives "$G$(" and ")$1234$", which become the name
                              // "G" and the PIN "1234" once "$" and the parentheses are removed.
                              String initVal = answer.substring(answer.indexOf("(") + 1, answer.indexOf(")"));
                              String data[] = answer.split(initVal);
                              String GSM_name = data[0];
                              GSM_name = GSM_name.replace("$", "");
                              GSM_name = GSM_name.replace("(", "");

                              String pin = data[1];
                              pin = pin.replace("$", "");
                              pin = pin.replace(")", "");


                              // "zone_No=03" becomes "03", and removing every "0" character leaves
                              // "3" for parseInt. If nothing is left, parseInt throws and the
                              // reply is dropped.
                              initVal = initVal.split("=")[1];
                              initVal = initVal.replace("0", "");
                              int zone_no=0;
                              if(initVal != null)
                               zone_no  = Integer.parseInt(initVal);

                              etGSMName.setText(GSM_name);
                              etUserPin.setText(pin);
                              // The zone count is mapped back to a spinner position, so 3 selects
                              // position 2.
                              spZone.setSelection(zone_no - 1);
                              if (alert_flag)
                              {
                                   // Closing the dialog and clearing alert_flag makes later
                                   // broadcasts be ignored, and flag_fill_data unlocks Next.
                                   alert.dismiss();
                                   flag_fill_data = true;
                                   alert_flag = false;
                              }
                         }

                    }
                    catch (Exception e)
                    {
                         // Any malformed reply, such as one with no parentheses, no "=" or a
                         // non-numeric zone, is only printed. The dialog then stays open and
                         // flag_fill_data keeps its old value.
                         e.printStackTrace();
                    }
               }
          };

          registerReceiver(mReceiver, intentFilter);
     }

     @Override
     protected void onPause()
     {
          super.onPause();
          if (mReceiver != null)
          {
               unregisterReceiver(mReceiver);
               mReceiver = null;
          }
     }

     void readSMS()
     {
          String Serial_NO = localSharedPreferences.getString(this,"Serial_NO");
          String Mobile_NO = localSharedPreferences.getString(this,"Mobile_NO");
          // Query "0" asks the unit for its step-0 values. The answer comes back through the
          // broadcast handled in onResume.
          String smsCmd = Commands.sendQuery(Serial_NO, "0");
          Commands.sendCommand(Mobile_NO, smsCmd);

          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setCancelable(false); // user waits until the reply arrives or dismisses
          builder.setMessage("Reading Data...");
          builder.setInverseBackgroundForced(true);
          builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener()
          {
               public void onClick(DialogInterface dialog, int which)
               {
                    // Dismissing cancels the pending read, so a reply arriving later does not fill
                    // the fields.
                    alert_flag = false;
                    dialog.dismiss();
               }
          });
          alert = builder.create();
          alert.show();

          // The flag is raised after the dialog exists, because the receiver calls alert.dismiss()
          // once alert_flag is true.
          alert_flag = true;
     }

     public void askForReadSmsPermission()
     {
          // Below Marshmallow, permissions are granted at install, so the query is sent straight
          // away.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
          {
               if (ContextCompat.checkSelfPermission(ConfigurationActivity.this,
                    Manifest.permission.READ_SMS)
                    != PackageManager.PERMISSION_GRANTED)
               {

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(ConfigurationActivity.this,
                         Manifest.permission.READ_SMS))
                    {

                         // Explain first; the permission is requested once the dialog is dismissed.
                         android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                         builder.setTitle("SMS Read access needed");
                         builder.setPositiveButton(android.R.string.ok, null);
                         builder.setMessage("please confirm SMS Read access");
                         // The permission is requested when the explanation closes, however it was
                         // closed.
                         builder.setOnDismissListener(new DialogInterface.OnDismissListener()
                         {
                              @TargetApi(Build.VERSION_CODES.M)
                              @Override
                              public void onDismiss(DialogInterface dialog)
                              {
                                   requestPermissions(
                                        new String[]{Manifest.permission.READ_SMS}
                                        , PERMISSION_REQUEST_CODE);
                              }
                         });
                         builder.show();


                    }
                    else
                    {

                         // The result arrives asynchronously in onRequestPermissionsResult, and
                         // readSMS only runs there if the permission was granted.
                         ActivityCompat.requestPermissions(ConfigurationActivity.this,
                              new String[]{Manifest.permission.READ_SMS},
                              PERMISSION_REQUEST_CODE);

                    }
               }
               else
               {
                    // The permission is already held, so the query goes out without prompting.
                    readSMS();
               }
          }
          else
          {
               readSMS();
          }
     }

     @Override
     public void onRequestPermissionsResult(int requestCode,
                                            String permissions[], int[] grantResults)
     {
          // Only this screen's request code is handled; any other code falls through and does
          // nothing.
          switch (requestCode)
          {
               case PERMISSION_REQUEST_CODE:
               {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                         && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {

                         // permission was granted, read the SMS data
                         readSMS();

                    }
                    else
                    {

                         // A denial only shows a toast, so no query SMS is sent.
                         Toast.makeText(this, "No permission for Read SMS", Toast.LENGTH_SHORT).show();
                    }
                    return;
               }
          }
     }


}
