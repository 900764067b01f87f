/*
 * Lets the user enter up to five mobile numbers and either send them with Commands.mobileCommand
 * to the mobile number and serial stored by MainActivity, or read them back with query step "6".
 * Reading shows a "Reading Data..." dialog that cannot be cancelled and sets alert_flag. A
 * receiver registered in onResume for the "MobileNumSetupActivity" action then parses the
 * broadcast answer into the five fields and closes that dialog. Both Send and Next pass the
 * numbers on to GeneralSettingActivity as the extras MOBILE1 to MOBILE5.
 */
package com.example.zibma.smartguard;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobileNumSetupActivity extends AppCompatActivity implements
		View.OnClickListener {

	private LocalSharedPreferences localSharedPreferences;
	BroadcastReceiver mReceiver;
	AlertDialog alert;
	/**
	 * True only while the reading dialog is open. The receiver ignores step "6" answers while it
	 * is false.
	 */
	boolean alert_flag = false;

	private ImageView imgBack, imgNext;
	private TextView txtRead, txtSend;
	private EditText mob1, mob2, mob3, mob4, mob5;
	/**
	 * Defaults sent for any blank field. The receiver skips numbers equal to this value when it
	 * fills the form.
	 */
	String m1 = "0000000000", m2 = "0000000000", m3 = "0000000000",
			m4 = "0000000000", m5 = "0000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localSharedPreferences = new LocalSharedPreferences();
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_mobile_num_setup);
		initView();
	}

	private void initView() {
		mob1 = findViewById(R.id.mob1);
		mob2 = findViewById(R.id.mob2);
		mob3 = findViewById(R.id.mob3);
		mob4 = findViewById(R.id.mob4);
		mob5 = findViewById(R.id.mob5);

		imgBack = findViewById(R.id.img_back);
		txtRead = findViewById(R.id.txt_read);
		txtSend = findViewById(R.id.txt_send);

		imgNext = findViewById(R.id.img_next);

		imgBack.setOnClickListener(this);
		txtRead.setOnClickListener(this);
		txtSend.setOnClickListener(this);

		imgNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == imgBack) {
			finish();
		} else if (view == txtRead) {
			// Passes the stored mobile number and the query built from the stored serial number
			// and step "6" to Commands.sendCommand, then opens the reading dialog. Only its
			// Dismiss button or a parsed answer closes it.
			Commands.sendCommand(localSharedPreferences.getString(
					MobileNumSetupActivity.this,
					LocalSharedPreferences.MOBILE_NO),
					Commands.sendQuery(
							localSharedPreferences.getString(
									MobileNumSetupActivity.this,
									LocalSharedPreferences.SERIAL_NO), "6"));

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setMessage("Reading Data...");
			builder.setInverseBackgroundForced(true);
			builder.setPositiveButton("Dismiss",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alert_flag = false;
							dialog.dismiss();
						}
					});
			alert = builder.create();
			alert.show();
			alert_flag = true;

		} else if (view == txtSend) {

			// Send requires the primary number. The other four may be left blank.
			if (!(TextUtils.isEmpty(mob1.getText().toString()))) {
				setMobile();
			} else {
				mob1.setError("Please enter Primary Mobile Number");
			}
		} else if (view == imgNext) {
			// Next sends nothing. It forwards the raw field text, so blank fields arrive as empty
			// strings rather than the ten-zero default.
			if (mob1.getText().toString().isEmpty()) {
				Utility.alertdialogError(this, "Please Fill the Step No. 3");
			} else {

				Intent in = new Intent(this, GeneralSettingActivity.class);
				in.putExtra("MOBILE1", mob1.getText().toString());
				in.putExtra("MOBILE2", mob2.getText().toString());
				in.putExtra("MOBILE3", mob3.getText().toString());
				in.putExtra("MOBILE4", mob4.getText().toString());
				in.putExtra("MOBILE5", mob5.getText().toString());
				startActivity(in);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * A blank field keeps the value already in m1 to m5. That is the ten-zero default or a number
	 * from an earlier Send on this screen, so clearing a field after sending does not reset it.
	 */
	private void setMobile() {

		String phone = localSharedPreferences.getString(
				MobileNumSetupActivity.this,
				LocalSharedPreferences.MOBILE_NO);

		if (!TextUtils.isEmpty(mob1.getText().toString())) {
			m1 = mob1.getText().toString();
		}

		if (!TextUtils.isEmpty(mob2.getText().toString())) {
			m2 = mob2.getText().toString();
		}
		if (!TextUtils.isEmpty(mob3.getText().toString())) {
			m3 = mob3.getText().toString();

		}
		if (!TextUtils.isEmpty(mob4.getText().toString())) {
			m4 = mob4.getText().toString();
		}
		if (!TextUtils.isEmpty(mob5.getText().toString())) {
			m5 = mob5.getText().toString();
		}

		Commands.sendCommand(
				phone,
				Commands.mobileCommand(localSharedPreferences.getString(
						MobileNumSetupActivity.this,
						LocalSharedPreferences.SERIAL_NO), m1, m2, m3, m4, m5));

		Intent in = new Intent(this, GeneralSettingActivity.class);
		in.putExtra("MOBILE1", m1);
		in.putExtra("MOBILE2", m2);
		in.putExtra("MOBILE3", m3);
		in.putExtra("MOBILE4", m4);
		in.putExtra("MOBILE5", m5);
		startActivity(in);
	}

	/**
	 * The receiver is created and registered on every resume and removed on pause, so answers that
	 * arrive while the screen is in the background are not handled. From API 33 it is registered
	 * as not exported, so only broadcasts from this app reach it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// set broadcast receiver
		IntentFilter intentFilter = new IntentFilter("MobileNumSetupActivity");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				String a_step_no = intent.getStringExtra("step_no");
				String answer = intent.getStringExtra("answer");

				try {
					if (a_step_no.equals("6")) {
						if (alert_flag) {

							List<String> contact_no = new ArrayList<String>();
							String num1 = null, num2 = null, num3 = null, num4 = null, num5 = null;

							// Each text inside parentheses is one entry, and the part after its
							// first '-' is taken as the number. Example: "(1-1234567890)" gives
							// the entry "1-1234567890" and the number "1234567890". Any parse
							// failure, such as fewer than five entries, is caught below and leaves
							// the dialog open.
							Matcher m = Pattern.compile("\\((.*?)\\)").matcher(answer);
							while (m.find()) {
								contact_no.add(m.group(1));
							}

							for (int i = 0; i < contact_no.size(); i++) {
								num1 = contact_no.get(0);
								num2 = contact_no.get(1);
								num3 = contact_no.get(2);
								num4 = contact_no.get(3);
								num5 = contact_no.get(4);
							}

							String num_1[] = num1.split("-");
							String num_2[] = num2.split("-");
							String num_3[] = num3.split("-");
							String num_4[] = num4.split("-");
							String num_5[] = num5.split("-");

							String n1 = num_1[1];
							String n2 = num_2[1];
							String n3 = num_3[1];
							String n4 = num_4[1];
							String n5 = num_5[1];


							// Numbers of one character or fewer, and ten-zero values, are not
							// written, so those fields keep their current text.
							if (n1 != null && n1.length() > 1 && !n1.equals("0000000000")) {
								mob1.setText(n1);
							}
							if (n2 != null && n2.length() > 1 && !n2.equals("0000000000")) {
								mob2.setText(n2);
							}
							if (n3 != null && n3.length() > 1 && !n3.equals("0000000000")) {
								mob3.setText(n3);
							}
							if (n4 != null && n4.length() > 1 && !n4.equals("0000000000")) {
								mob4.setText(n4);
							}
							if (n5 != null && n5.length() > 1 && !n5.equals("0000000000")) {
								mob5.setText(n5);
							}

							if (alert_flag) {
								alert.dismiss();
								alert_flag = false;
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, intentFilter);
		}
	}

	/**
	 * Unregistering here pairs with the registration in onResume. Setting mReceiver to null
	 * prevents a second unregister.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
