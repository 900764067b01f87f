// Replacement for PinLockView (com.andrognito:pinlockview), which no registry here serves: a keypad
// of digit keys and a delete key for a 4-digit PIN, telling its listener and dots of each change.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

/**
 * Each click edits the held digits, ignoring a fifth digit or a delete on none; attached dots
 * redraw first, then the listener hears onComplete at four, onEmpty at zero, otherwise
 * onPinChange.
 */
public class PinLockView extends GridLayout implements View.OnClickListener {

    static final int PIN_LENGTH = 4;
    static final String DELETE = "DEL";

    private final StringBuilder pin = new StringBuilder();
    private PinLockListener listener;
    private IndicatorDots dots;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        for (String key : new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE}) {
            Button button = new Button(context);
            button.setText(key);
            button.setEnabled(!key.isEmpty());
            button.setOnClickListener(this);
            addView(button);
        }
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        this.dots = dots;
    }

    @Override
    public void onClick(View view) {
        String key = ((Button) view).getText().toString();
        if (key.equals(DELETE)) {
            if (pin.length() == 0)
                return;
            pin.deleteCharAt(pin.length() - 1);
        } else if (pin.length() < PIN_LENGTH) {
            pin.append(key);
        } else {
            return;
        }
        if (dots != null)
            dots.updateDots(pin.length());
        if (listener == null)
            return;
        if (pin.length() == PIN_LENGTH)
            listener.onComplete(pin.toString());
        else if (pin.length() == 0)
            listener.onEmpty();
        else
            listener.onPinChange(pin.length(), pin.toString());
    }
}
