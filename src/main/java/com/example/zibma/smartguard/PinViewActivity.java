/*
 * Shows a PIN pad from the pinlockview library with indicator dots attached, and does nothing with
 * its callbacks except log them. Nothing here checks or stores the entered PIN.
 */
package com.example.zibma.smartguard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;

public class PinViewActivity extends AppCompatActivity {

    private static final String TAG = "PinViewActivity";

    private PinLockView mPinLockView;
    private IndicatorDots mIndicatorDots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_view);

        mPinLockView = findViewById(R.id.pin_lock_view);
        // The listener field is initialised when the instance is created, before onCreate runs, so
        // it is already set when passed here.
        mPinLockView.setPinLockListener(mPinLockListener);

        mIndicatorDots = findViewById(R.id.indicator_dots);
        mPinLockView.attachIndicatorDots(mIndicatorDots);

    }

    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            // Logs that the PIN is complete, never the PIN itself.
            Log.d(TAG, "Pin complete");
        }

        @Override
        public void onEmpty() {
            Log.d(TAG, "Pin empty");
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
            // Only the new length is logged, not the partial PIN.
            Log.d(TAG, "Pin changed, new length " + pinLength);
        }
    };

}
