package com.example.zibma.smartguard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SmsManager;

import org.robolectric.shadows.ShadowSmsManager;

/** A test's start: the setup MainActivity saves (panel number, serial, user PIN), nothing sent yet. */
final class SavedSetup {

    static void reset(Context context) {
        // The SMS manager outlives a test: forget what an earlier one sent.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        LocalSharedPreferences prefs = new LocalSharedPreferences();
        prefs.saveString(context, LocalSharedPreferences.MOBILE_NO, "9876543210");
        prefs.saveString(context, LocalSharedPreferences.SERIAL_NO, "SG12345");
        prefs.saveString(context, LocalSharedPreferences.USER_PIN, "4321");
    }

    /** The last SMS the app sent (number and text), or null. */
    static ShadowSmsManager.TextSmsParams lastSmsParams() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /** The text of the last SMS the app sent, or null. */
    static String lastSms() {
        return lastSmsParams() == null ? null : lastSmsParams().getText();
    }
}
