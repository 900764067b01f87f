// Replacement for PinLockView's indicator (com.andrognito:pinlockview), which no registry here
// serves: a row of dots, as many filled (activated) as digits entered.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorDots extends LinearLayout {

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < PinLockView.PIN_LENGTH; i++) {
            View dot = new View(context);
            LayoutParams params = new LayoutParams(24, 24);
            params.setMargins(8, 8, 8, 8);
            addView(dot, params);
        }
        updateDots(0);
    }

    void updateDots(int pinLength) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setActivated(i < pinLength);
            getChildAt(i).setBackgroundColor(i < pinLength ? Color.DKGRAY : Color.LTGRAY);
        }
    }
}
