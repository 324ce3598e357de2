/*
 * Static helpers that several app tests share. resetAlarmLab must run first in a test, before
 * anything touches AlarmLab. storeAlarm then writes alarms through the app's database helper.
 * idleLoaders waits for loader work that runs on a real thread pool. texts and boldParts read what
 * a laid-out view tree shows.
 */
package com.telnovio.alarmclock;

import android.content.Context;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** What the app's tests share: a fresh AlarmLab per test, stored alarms, and the texts a screen shows. */
final class AppTestSupport {

    /**
     * No instances; only the static helpers are used.
     */
    private AppTestSupport() {
    }

    /** AlarmLab keeps its instance in a static field, which outlives one test's application. */
    static void resetAlarmLab() throws Exception {
        Field lab = AlarmLab.class.getDeclaredField("sAlarmLab");
        lab.setAccessible(true);
        // Nulling the static field drops the instance that an earlier test's application left
        // behind.
        lab.set(null, null);
    }

    /**
     * Runs the main looper until the loaders' background queries have finished and their results are delivered:
     * the support AsyncTaskLoader runs them on a real thread pool, which idling the looper alone does not wait for.
     */
    static void idleLoaders() throws Exception {
        // Reaches the private pool of the support library's ModernAsyncTask through reflection,
        // because its threads are real and outside the looper.
        Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
        // Stops once the pool has been seen idle, with nothing active or queued, on two rounds in
        // a row, or after 500 rounds of about 5 ms. For example, busy, idle, idle ends after the
        // third round.
        for (int settled = 0, i = 0; settled < 2 && i < 500; i++) {
            ShadowLooper.idleMainLooper();
            // A busy check resets the count, so one idle moment between tasks is not enough.
            settled = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? settled + 1 : 0;
            Thread.sleep(5);
        }
    }

    /** Stores an alarm with the app's own classes, as the editor's Save does, and returns it. */
    static Alarm storeAlarm(int hourOfDay, int minute, String label, boolean on) {
        Context context = RuntimeEnvironment.getApplication();
        // The false argument is passed as-is to the Alarm constructor.
        Alarm alarm = new Alarm(context, false);
        alarm.setHourOfDay(hourOfDay);
        alarm.setMinute(minute);
        alarm.setLabel(label);
        // The boolean maps to Alarm.ACTIVE or Alarm.INACTIVE.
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
        // A view that is INVISIBLE or GONE hides its whole subtree, so its children are skipped as
        // well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** For each TextView id under root, the part of its text under its first bold span. */
    static List<String> boldParts(View root, int... ids) {
        List<String> parts = new ArrayList<>();
        for (int id : ids) {
            // Each id must name a TextView whose text is Spanned; otherwise the cast throws.
            Spanned text = (Spanned) ((TextView) root.findViewById(id)).getText();
            // Takes the first StyleSpan that getSpans returns, whatever its style, and throws if
            // the text has none.
            StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
            parts.add(text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());
        }
        return parts;
    }
}
