/*
 * Listens for incoming SMS and, when the sender matches the number stored under "Mobile_NO", turns
 * a bracketed reply into a step number and an answer. It rebroadcasts these to this app only,
 * under an action chosen by the step: 0 goes to ConfigurationActivity, 1–5 to ZoneSettingActivity,
 * 6 to MobileNumSetupActivity, 7 to GeneralSettingActivity, 8 to HomeARMSettingActivity and 9 to
 * RemoteSetting. Messages from other senders, or with other steps, produce no broadcast.
 */
package com.example.zibma.smartguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsBroadcastReceiver extends BroadcastReceiver {

    /**
     * Extra key under which the received message arrives as an array of raw PDU byte arrays.
     */
    public static final String SMS_BUNDLE = "pdus";
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    LocalSharedPreferences localSharedPreferences;

    /**
     * These keep the last message's sender and body on the receiver instance between steps of
     * onReceive.
     */
    public String smsSenderId = "";
    public String smsBody = "";


    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if (intent.getAction().equals(SMS_RECEIVED)) {

            Bundle intentExtras = intent.getExtras();
            if (intentExtras != null) {
                // Any exception from here on, including from reading or parsing the message, lands
                // in the catch below, so no broadcast is sent.
                try {
                    Object[] sms = (Object[]) intentExtras.get(SMS_BUNDLE);

                    // A long reply comes as several PDUs: their bodies are joined in order, and
                    // the sender is the same in each.
                    smsBody = "";
                    for (int i = 0; i < sms.length; ++i) {
                        SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) sms[i]);

                        smsBody += smsMessage.getMessageBody().toString();
                        // Overwritten on every PDU, so the sender of the last PDU is the one kept.
                        smsSenderId = smsMessage.getOriginatingAddress();

                    }
                    String str_mobile;
                    // Math.min keeps the prefix check from failing on senders shorter than three
                    // characters; a 13-character "+91…" sender keeps its ten characters after the
                    // prefix.
                    if (smsSenderId.substring(0, Math.min(smsSenderId.length(), 3)).equals("+91")) {
                        str_mobile = smsSenderId.substring(3,13);
                    }else {
                        str_mobile = smsSenderId;
                    }
                    localSharedPreferences = new LocalSharedPreferences();

                    String locNum = localSharedPreferences.getString(context,"Mobile_NO");
                    if (str_mobile.equals(locNum)) {

                        // Reply text is "[...]": first character is the step number, the answer sits between "{" and "}"
                        String str_Body = smsBody.substring(smsBody.indexOf("[")+1, smsBody.indexOf("]"));
                        // Takes only the first character, so an empty bracket body gives "" and
                        // matches no step.
                        String stepNo = str_Body.substring(0, Math.min(str_Body.length(), 1));
                        // Example: a body of "[3{OK}]" gives str_Body "3{OK}", stepNo "3" and
                        // answer "OK".
                        String answer = str_Body.substring(str_Body.indexOf("{")+1, str_Body.indexOf("}"));

                        // setPackage limits delivery of each broadcast to receivers in this app.
                        String pkg = context.getPackageName();
                        if (stepNo.equals("0")){
                            context.sendBroadcast(new Intent("ConfigurationActivity").setPackage(pkg).putExtra("step_no",stepNo).putExtra("answer",answer));
                        } else if (stepNo.equals("1")){
                            // Steps 1 to 5 share this action; receivers tell them apart by the
                            // "step_no" extra.
                            context.sendBroadcast(new Intent("ZoneSettingActivity").setPackage(pkg).putExtra("step_no",stepNo).putExtra("answer",answer));
                        }else if (stepNo.equals("2")){
                            context.sendBroadcast(new Intent("ZoneSettingActivity").setPackage(pkg).putExtra("step_no",stepNo).putExtra("answer",answer));
                        }else if (stepNo.equals("3")){
                            context.sendBroadcast(new Intent("ZoneSettingActivity").setPackage(pkg).putExtra("step_no",stepNo).putExtra("answer",answer));
                        }else if (stepNo.equals("4")){
                            context.sendBroadcast(new Intent("ZoneSettingActivity").setPackage(pkg).putExtra("step_no",stepNo).putExtra("answer",answer));
                        }else if (stepNo.equals("5")){
                            context.sendBroadcast(new Intent("ZoneSettingActivity").setPackage(pkg).putExtra("step_no",stepNo).putExtra("answer",answer));
                        }else if (stepNo.equals("6")){
                            context.sendBroadcast(new Intent("MobileNumSetupActivity").setPackage(pkg).putExtra("step_no",stepNo).putExtra("answer",answer));
                        }else if (stepNo.equals("7")){
                            context.sendBroadcast(new Intent("GeneralSettingActivity").setPackage(pkg).putExtra("step_no",stepNo).putExtra("answer",answer));
                        }else if (stepNo.equals("8")){
                            context.sendBroadcast(new Intent("HomeARMSettingActivity").setPackage(pkg).putExtra("step_no",stepNo).putExtra("answer",answer));
                        }else if (stepNo.equals("9")){
                            context.sendBroadcast(new Intent("RemoteSetting").setPackage(pkg).putExtra("step_no",stepNo).putExtra("answer",answer));
                        }
                    }
                } catch (Exception e) {
                    // The exception is only printed, and the message is dropped.
                    e.printStackTrace();
                }
            }
        }
    }
}
