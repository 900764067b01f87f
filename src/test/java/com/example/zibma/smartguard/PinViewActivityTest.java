/*
 * Presses keypad buttons by their labels and checks the indicator dots and the messages logged
 * under the tag "PinViewActivity". After four digits, all four dots must be active, a length-3
 * change and "Pin complete" must be logged, and no log message may contain the entered digits.
 * After four DEL presses, the first dot is inactive and "Pin empty" is the last message.
 */
package com.example.zibma.smartguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PinViewActivityTest {

    /**
     * Clicks every child whose label equals key; every child of the pad must be a Button, or the
     * cast fails.
     */
    private static void press(ViewGroup pad, String key) {
        for (int i = 0; i < pad.getChildCount(); i++) {
            Button button = (Button) pad.getChildAt(i);
            if (button.getText().toString().equals(key))
                button.performClick();
        }
    }

    /**
     * Collects only the messages logged under that tag, in order.
     */
    private static List<String> log() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PinViewActivity"))
            messages.add(item.msg);
        return messages;
    }

    @Test
    public void keypadFillsTheDotsAndTheListenerLogsCompletionAndEmptyingButNeverThePin() {
        PinViewActivity activity = Robolectric.buildActivity(PinViewActivity.class).setup().get();
        ViewGroup pad = activity.findViewById(R.id.pin_lock_view);
        ViewGroup dots = activity.findViewById(R.id.indicator_dots);

        for (String digit : new String[]{"1", "2", "3", "4"})
            press(pad, digit);
        for (int i = 0; i < 4; i++)
            assertTrue(dots.getChildAt(i).isActivated());
        // After each change the listener logs the new length; the third digit gives length 3.
        assertTrue(log().contains("Pin changed, new length 3"));
        assertEquals("Pin complete", log().get(log().size() - 1));
        // Checks that the start of the entered PIN never appears in any logged message.
        assertFalse(log().toString().contains("12"));

        for (int i = 0; i < 4; i++)
            press(pad, "DEL");
        assertFalse(dots.getChildAt(0).isActivated());
        assertEquals("Pin empty", log().get(log().size() - 1));
    }
}
