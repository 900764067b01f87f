package com.example.zibma.smartguard;

import android.telephony.SmsManager;

public class Commands
{
     private static final String TAG = "Commands";
     private static String command0 = "";


     static String initCommand0(String serial, String gsmName, int zoneNo, String pin)
     {
          String zone_No = String.format("%02d", zoneNo);
          command0 = serial + "+[0-{$" + gsmName + "$" + "(zone_No=" + zone_No + ")" + "$" + pin + "$" + "}]";
          return command0;
     }

     static String zoneCommand(String serial, String bypass, int zone_No, String ZoneType, String AudibleOrSlient, String OnTime, String OffTime, String RemoteKey)
     {
          command0 = serial + "+[" + zone_No + "-{" + "(zone" + zone_No + "="+bypass+")" +
               "(" + ZoneType + ")" + "(" + AudibleOrSlient
               + ")" + "(" + OnTime + ")" + "(" + OffTime + ")" + "(" + RemoteKey + ")" + "}]";

          return command0;
     }

     static String mobileCommand(String serial, String mobile1, String mobile2, String mobile3, String mobile4, String mobile5)
     {
          command0 = serial + "+[6-{" + "(1-" + mobile1 + ")" + "(2-" + mobile2 + ")" + "(3-" + mobile3
               + ")" + "(4-" + mobile4 + ")" + "(5-" + mobile5 + ")" + "}]";

          return command0;
     }

     static String settingCommand7(String serial, String timeDelay, int siren, int onoffno, int armdisarm, String call, String sms)
     {
          command0 = serial + "+[7-{" + "(TD=" + timeDelay + ")" + "(sirenornot-" + siren + ")" + "(onoffnoti-" + onoffno + ")"
               + "(Call-" + call + "+SMS-" + sms + ")" + "(armdisarmsiren-" + armdisarm + ")" + "}]";

          return command0;
     }

     static String settingCommand8(String serial, int homearm, int homearmsiren, String call, String sms)
     {
          command0 = serial + "+[8-{" + "(homearm-" + homearm + ")" + "(homearmcallsms-" + call + "-"+sms + ")" +
               "(homearmsiren-" + homearmsiren+ ")"+ "}]";

          return command0;
     }
     static String settingCommand9(String serial, String before, String after, String becordarmdisarm, String becofarmdisarm, int arm, String call, String sms){
          command0 = serial + "+[9-{" + "(" + before + ")"  + "(" + after +")" +"(" + becordarmdisarm + ")"+"(" + becofarmdisarm + ")" +"(autoarmdisarm-" + arm + ")"
               +"(" + call + "+"+sms + ")"+ "}]";

          return command0;
     }
     static String ARMCommand(String serial)
     {
          command0 = serial +"1";
          return command0;
     }
     static String DISARMCommand(String serial)
     {
          command0 = serial +"2";
          return command0;
     }
     static String HomeARMCommand(String serial)
     {
          command0 = serial +"3";
          return command0;
     }
     static String SIRENOFFCommand(String serial)
     {
          command0 = serial +"5";
          return command0;
     }

     static String SIRENONCommand(String serial)
     {
          command0 = serial +"4";
          return command0;
     }

     static String changePin(String serial,String o){
          command0 = serial +"+password+"+o;
          return command0;
     }

     static String autoTimeOn(String serial){
          command0 = serial +"+autotime+on";

          return command0;
     }
     static String autoTimeOff(String serial){
          command0 = serial +"+autotime+off";

          return command0;
     }
     static String changeAutoTime(String serial,String o){
          command0 = serial +"+autotime+"+o;
          return command0;
     }

     static String sendUSSD(String serial,String ussd){
          command0 = serial +"+ussd+"+ussd;
          return command0;
     }

     static String sendQuery(String  serial,String queryNo){
          command0 =serial+ "+["+queryNo+"-]";
          return command0;
     }
     /* Sending SMS command */
    static void sendCommand(String Mobile_NO,String smsCmd)
     {
          SmsManager sm = SmsManager.getDefault();
          sm.sendTextMessage(Mobile_NO, null, smsCmd, null, null);
     }
}
