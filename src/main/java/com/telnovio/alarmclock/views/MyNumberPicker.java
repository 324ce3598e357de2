/*
 * A NumberPicker subclass whose only addition is a public one-step change that AlarmFragment can
 * call.
 */
package com.telnovio.alarmclock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * NumberPicker of the alarm editor. Wrapping stays on (the default once the range holds at least
 * the three wheel items), so setValue(-1) selects the last index and max + 1 selects the first.
 */
public class MyNumberPicker extends NumberPicker {

    public MyNumberPicker(Context context) {
        super(context);
    }

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Steps the value by one, wrapping when the range allows it. AlarmFragment looks this method
     * up by reflection on this class, since NumberPicker's own one is private.
     */
    public void changeValueByOne(boolean increment) {
        if (increment) {
            // Past the maximum, setValue wraps to the minimum when wrapping is on, so with range 0
            // to 59, 59 + 1 becomes 0; without wrapping it stays at the maximum.
            setValue(getValue() + 1);
        } else {
            setValue(getValue() - 1);
        }
    }
}
