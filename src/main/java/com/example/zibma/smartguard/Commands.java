/*
 * Builds the SMS text strings the app sends to the alarm unit and sends them through the default
 * SmsManager. Setup commands start with the unit serial and wrap a numbered section in
 * "+[n-{...}]". Control commands start with the PIN and add a digit or a "+keyword+" suffix. A
 * caller builds a string with one of the static builders and then passes it to sendCommand
 * together with the unit's phone number.
 */
package com.example.zibma.smartguard;

import android.telephony.SmsManager;

public class Commands
{
     private static final String TAG = "Commands";


     static String initCommand0(String serial, String gsmName, int zoneNo, String pin)
     {
          // The zone count is zero-padded to two digits, so serial "S1", name "G", zone 3 and PIN
          // "1234" give "S1+[0-{$G$(zone_No=03)$1234$}]".
          String zone_No = String.format("%02d", zoneNo);
          return serial + "+[0-{$" + gsmName + "$" + "(zone_No=" + zone_No + ")" + "$" + pin + "$" + "}]";
     }

     static String zoneCommand(String serial, String zoneName, int zoneNo, String sensor1, String sensor2, String sensor3, String sensor4, String sensor5)
     {
          // zoneNo is used unpadded, both as the section number and inside "(zoneN=name)". The
          // five sensors follow, each in its own parentheses and in argument order.
          return serial + "+[" + zoneNo + "-{" + "(zone" + zoneNo + "="+zoneName+")" +
               "(" + sensor1 + ")" + "(" + sensor2
               + ")" + "(" + sensor3 + ")" + "(" + sensor4 + ")" + "(" + sensor5 + ")" + "}]";
     }

     static String mobileCommand(String serial, String mobile1, String mobile2, String mobile3, String mobile4, String mobile5)
     {
          // Section 6 carries five numbers, each tagged with its slot 1 to 5.
          return serial + "+[6-{" + "(1-" + mobile1 + ")" + "(2-" + mobile2 + ")" + "(3-" + mobile3
               + ")" + "(4-" + mobile4 + ")" + "(5-" + mobile5 + ")" + "}]";
     }

     static String settingCommand7(String serial, String timeDelay, int siren, int notification, int armdisarm, String call, String sms)
     {
          // The arm/disarm siren value is written last, after Call/SMS, even though its parameter
          // comes before them.
          return serial + "+[7-{" + "(TD=" + timeDelay + ")" + "(sirenornot-" + siren + ")" + "(onoffnoti-" + notification + ")"
               + "(Call-" + call + "+SMS-" + sms + ")" + "(armdisarmsiren-" + armdisarm + ")" + "}]";
     }

     static String settingCommand8(String serial, int homearm, int homearmsiren, String call, String sms)
     {
          return serial + "+[8-{" + "(homearm-" + homearm + ")" + "(homearmcallsms-" + call + "-"+sms + ")" +
               "(homearmsiren-" + homearmsiren+ ")"+ "}]";
     }
     static String settingCommand9(String serial, String remote1, String remote2, String remote3, String remote4, int autoArm, String armTime, String disarmTime){
          // Section 9 holds four remote values, the auto arm flag and then the arm and disarm
          // times joined by "+".
          return serial + "+[9-{" + "(" + remote1 + ")"  + "(" + remote2 +")" +"(" + remote3 + ")"+"(" + remote4 + ")" +"(autoarmdisarm-" + autoArm + ")"
               +"(" + armTime + "+"+disarmTime + ")"+ "}]";
     }
     static String ARMCommand(String pin)
     {
          // The one-digit codes are 1 arm, 2 disarm, 3 home arm, 4 siren on and 5 siren off, so
          // PIN "1234" arms with "12341".
          return pin +"1";
     }
     static String DISARMCommand(String pin)
     {
          return pin +"2";
     }
     static String HomeARMCommand(String pin)
     {
          return pin +"3";
     }
     static String SIRENOFFCommand(String pin)
     {
          return pin +"5";
     }

     static String SIRENONCommand(String pin)
     {
          return pin +"4";
     }

     static String changePin(String oldPin,String newPin){
          return oldPin +"+password+"+newPin;
     }

     static String autoTimeOn(String pin){
          return pin +"+autotime+on";
     }
     static String autoTimeOff(String pin){
          return pin +"+autotime+off";
     }
     static String changeAutoTime(String pin,String times){
          return pin +"+autotime+"+times;
     }

     static String sendUSSD(String pin,String ussd){
          return pin +"+ussd+"+ussd;
     }

     static String sendQuery(String  serial,String queryNo){
          // A query has an empty body, so serial "S1" and query "0" give "S1+[0-]".
          return serial+ "+["+queryNo+"-]";
     }
     /* Sending SMS command */
    static void sendCommand(String Mobile_NO,String smsCmd)
     {
          SmsManager sm = SmsManager.getDefault();
          // The service centre and the sent and delivery intents are all null, so the caller gets
          // no confirmation that the message went out.
          sm.sendTextMessage(Mobile_NO, null, smsCmd, null, null);
     }
}
