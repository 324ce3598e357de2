package com.telnovio.alarmclock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What the app's tests share: a fresh AlarmLab per test, stored alarms, and the texts a screen shows. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /** AlarmLab keeps its instance in a static field, which outlives one test's application. */
    static void resetAlarmLab() throws Exception {
        Field lab = AlarmLab.class.getDeclaredField("sAlarmLab");
        lab.setAccessible(true);
        lab.set(null, null);
    }

    /** Stores an alarm with the app's own classes, as the editor's Save does, and returns it. */
    static Alarm storeAlarm(int hourOfDay, int minute, String label, boolean on) {
        Context context = RuntimeEnvironment.getApplication();
        Alarm alarm = new Alarm(context, false);
        alarm.setHourOfDay(hourOfDay);
        alarm.setMinute(minute);
        alarm.setLabel(label);
        alarm.setOn(on ? Alarm.ACTIVE : Alarm.INACTIVE);
        new AlarmDatabaseHelper(context).insertAlarm(alarm);
        return alarm;
    }

    /** The texts of the visible TextViews under root, in layout order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
