/*
 * Robolectric tests for the alarm list's cancel-snooze button, checked through AlarmLab, the
 * shadow AlarmManager and the default shared preferences. setUp stores an ordinary alarm five
 * hours ahead and a snooze one hour ahead, so the snooze is the earliest and is the single
 * scheduled alarm before the button is pressed. After it is deleted, the other alarm must be the
 * one scheduled, the snooze count must be reset and the list must be started again. Every click is
 * followed by idling the main looper so that the work it posts runs before the assertions read the
 * result.
 */
package com.telnovio.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Job 8: the alarm list's cancel-snooze button deletes a pending snooze, after a confirm or a math question. */
@RunWith(RobolectricTestRunner.class)
public class CancelSnoozeTest {

    private Application app;
    private Alarm alarm;
    private Alarm snooze;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetAlarmLab();
        app = RuntimeEnvironment.getApplication();
        // The modulo keeps the hour in 0..23. At 22h the snooze lands at 23:10 and the alarm at
        // 3:20 the next day, so the snooze still comes first.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        alarm = AppTestSupport.storeAlarm((hour + 5) % 24, 20, "Work", true);
        snooze = AppTestSupport.storeAlarm((hour + 1) % 24, 10, "Work", true);
        // The flag is set on the object storeAlarm returned, and updateAlarm writes it back so the
        // list reads the alarm as a snooze.
        snooze.setSnooze(true);
        new AlarmDatabaseHelper(app).updateAlarm(snooze);
        // The test expects the cancel path to put this back to 0.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lastSnoozeNumber", 1).commit();   // one snooze taken
    }

    @Test
    public void confirmDeletesTheSnoozeAndSchedulesTheAlarm() throws Exception {
        Activity list = openListAndPressCancelSnooze();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());

        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's click handler posts work, so the looper is drained before the outcome is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertSnoozeGoneAndListRestarted(list);
    }

    @Test
    public void mathQuestionKeepsTheSnoozeOnAWrongAnswerAndDeletesItOnTheRightOne() throws Exception {
        // With this key set, the button shows the math question fragment instead of the plain
        // confirm dialog.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.fux.alarmclock.questionToDismissAlert", true).commit();
        Activity list = openListAndPressCancelSnooze();
        // The fragment is added by a transaction, so it is executed first or findFragmentByTag
        // would return null.
        list.getFragmentManager().executePendingTransactions();
        Dialog dialog = ((MathQuestionDialog) list.getFragmentManager().findFragmentByTag("Math question")).getDialog();
        String question = ((TextView) dialog.findViewById(R.id.tvMathQuestion)).getText().toString();
        int answer = solve(question);

        // One more than the right result is always wrong, so the dialog must stay open with the
        // wrong-answer label visible, and the snooze must stay stored and scheduled.
        answer(dialog, Integer.toString(answer + 1));
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvMathWrongAnswer).getVisibility());
        assertTrue(AlarmLab.get(app).getAlarm(snooze.getId()).isSnooze());
        assertEquals(snooze.getId(), scheduledId());

        answer(dialog, Integer.toString(answer));
        // The question is the failure message, so a failing run shows which sum was asked.
        assertFalse(question, dialog.isShowing());
        assertSnoozeGoneAndListRestarted(list);
    }

    private Activity openListAndPressCancelSnooze() {
        // setup() runs create, start and resume. Idling then lets the list finish its start-up
        // work before the precondition that the snooze is scheduled is checked.
        Activity list = Robolectric.buildActivity(AlarmListActivityMaterial.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(snooze.getId(), scheduledId());
        View button = list.findViewById(R.id.btnCancelSnooze);
        assertTrue(button.isShown());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private void assertSnoozeGoneAndListRestarted(Activity list) {
        // A deleted snooze shows as getAlarm returning, for its id, an alarm whose
        // isCreatedOnGetAlarmMethod is true.
        assertTrue(AlarmLab.get(app).getAlarm(snooze.getId()).isCreatedOnGetAlarmMethod());
        // isOn returns an int, and 1 is the value the test expects for an alarm left on.
        assertEquals(1, AlarmLab.get(app).getAlarm(alarm.getId()).isOn());
        assertEquals(alarm.getId(), scheduledId());
        // The -1 default tells a missing key apart from the expected reset to 0.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("lastSnoozeNumber", -1));
        Intent restart = shadowOf(list).getNextStartedActivity();
        assertEquals(AlarmListActivityMaterial.class.getName(), restart.getComponent().getClassName());
    }

    private static void answer(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.etMathAnswer)).setText(text);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Works out "a op b = ?" as the user reads it. */
    private static int solve(String question) {
        // Splits on single spaces, so "12 X 3" gives {"12","X","3"} and returns 36. Any operator
        // other than +, - or X falls through to integer division, as in "12 / 4" giving 3.
        String[] p = question.split(" ");
        int a = Integer.parseInt(p[0]);
        int b = Integer.parseInt(p[2]);
        switch (p[1]) {
            case "+": return a + b;
            case "-": return a - b;
            case "X": return a * b;
            default: return a / b;
        }
    }

    /**
     * Asserts exactly one scheduled alarm, so a leftover schedule fails the test. It then reads
     * the "id" extra from the saved intent of that alarm's PendingIntent, or -1 if the extra is
     * absent.
     */
    private int scheduledId() {
        AlarmManager am = app.getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        return shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("id", -1);
    }
}
