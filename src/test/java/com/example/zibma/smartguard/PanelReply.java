package com.example.zibma.smartguard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.internal.telephony.GsmAlphabet;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

/**
 * The panel's SMS reply as Android delivers it: an SMS_RECEIVED broadcast whose "pdus" hold one
 * SMS-DELIVER PDU, its text in the GSM 7-bit alphabet ([ ] { } through the extension table).
 */
final class PanelReply {

    static void deliver(String sender, String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                          // no service centre address
        pdu.write(0x04);                          // SMS-DELIVER, no more messages
        String digits = sender.replace("+", "");
        pdu.write(digits.length());
        pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2)
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        pdu.write(0x00);                          // protocol identifier
        pdu.write(0x00);                          // GSM 7-bit default alphabet
        for (int b : new int[]{0x62, 0x21, 0x71, 0x91, 0x00, 0x00, 0x00})
            pdu.write(b);                         // time stamp 2026-12-17 19:00:00
        byte[] body = GsmAlphabet.stringToGsm7BitPacked(text);
        pdu.write(body, 0, body.length);          // septet count, then the packed text

        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
