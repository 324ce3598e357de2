/*
 * Robolectric tests for the check-I-am-awake flow. setUp stores a check alarm one hour ahead,
 * marked with check value 1, and an ordinary alarm three hours ahead, then has Methods.setAlarms
 * schedule them, which leaves the check alarm as the single scheduled alarm. fireAndOpen sends the
 * scheduled PendingIntent as the system would, takes the activity intent the receiver started and
 * builds the screen from that intent. The tests then check the stored alarms, the one scheduled
 * alarm and the next-alarm notification. They move the main looper clock forward by minutes to
 * test the countdown.
 */
package com.telnovio.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** Job 6: a fired check alarm opens the "are you awake" screen, which clears that alarm; the awake button or the countdown closes it. */
@RunWith(RobolectricTestRunner.class)
public class CheckIAmAwakeTest {

    private Application app;
    private Alarm check;
    private Alarm later;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetAlarmLab();
        app = RuntimeEnvironment.getApplication();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        check = AppTestSupport.storeAlarm((hour + 1) % 24, 0, "Check", true);
        // Value 1 marks the alarm as a check. The test later expects a value of 2 on the alarm
        // created when the user goes back to sleep.
        check.setCheckIAmAwake(1);
        new AlarmDatabaseHelper(app).updateAlarm(check);
        later = AppTestSupport.storeAlarm((hour + 3) % 24, 30, "Later", true);
        // Schedules the stored alarms. The tests rely on the check alarm being the only scheduled
        // entry at this point.
        Methods.setAlarms(app);
    }

    @Test
    public void firedCheckAlarmOpensTheCheckScreenWhichDeletesItAndIAmAwakeCloses() throws Exception {
        CheckIAmAwakeActivity activity = fireAndOpen();

        // Opening the screen has already deleted the check alarm, so the later alarm must have
        // taken its place in AlarmManager.
        assertTrue(AlarmLab.get(app).getAlarm(check.getId()).isCreatedOnGetAlarmMethod());
        assertEquals(later.getId(), scheduledId());

        activity.findViewById(R.id.fabIAmAwake).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, AlarmLab.get(app).getAlarms().size());
        // The notification must show the later alarm's time in the user's chosen format, so it has
        // been refreshed after the deletion.
        assertTrue(notifiedText().contains(Methods.getAlarmTimeInChosenFormat(later, app, false)));
    }

    @Test
    public void countdownRunOutStoresAWentBackToSleepAlarmOneMinuteAhead() throws Exception {
        CheckIAmAwakeActivity activity = fireAndOpen();
        TextView timer = activity.findViewById(R.id.tvTimer);
        // The timer text is also the failure message, so a mismatch shows what the screen
        // displayed.
        assertTrue(timer.getText().toString(), timer.getText().toString().contains("14"));

        // After 14 minutes the screen must still be open, and one minute more must close it, which
        // pins the countdown's end between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        assertTrue(activity.isFinishing());
        // The new alarm is the next active one, is marked 2, and shows the went-back-to-sleep text
        // as its label.
        Alarm sleeper = AlarmLab.get(app).getNextActiveAlarm();
        assertEquals(2, sleeper.isCheckIAmAwake());
        assertEquals(app.getString(R.string.you_went_back_to_sleep_so), sleeper.toString());
        assertEquals(sleeper.getId(), scheduledId());
        assertTrue(notifiedText().contains(Methods.getAlarmTimeInChosenFormat(sleeper, app, false)));
    }

    @Test
    public void aRecreatedScreenCountsDownOnceAndStoresOneWentBackToSleepAlarm() throws Exception {
        // Fires the check alarm directly, without fireAndOpen's precondition, because this test
        // needs the controller in order to recreate the screen.
        shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<CheckIAmAwakeActivity> screen =
                Robolectric.buildActivity(CheckIAmAwakeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Recreating destroys the screen and builds it again. If both instances kept counting, two
        // alarms marked 2 would be stored, and the count below catches that.
        screen.recreate();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertTrue(screen.get().isFinishing());
        int sleepers = 0;
        for (Alarm a : AlarmLab.get(app).getAlarms()) {
            if (a.isCheckIAmAwake() == 2) sleepers++;
        }
        assertEquals(1, sleepers);
    }

    @Test
    public void withTheMathOptionAWrongAnswerKeepsTheScreenAndTheRightOneCloses() throws Exception {
        // Turns on the math question that must be answered before the screen closes.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.fux.alarmclock.questionToDismissAlert", true).commit();
        CheckIAmAwakeActivity activity = fireAndOpen();
        CheckIAmAwakeAlert alert = (CheckIAmAwakeAlert) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);

        // With the math option on, the awake button alone must not close the screen.
        activity.findViewById(R.id.fabIAmAwake).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());

        // alert.answer is the right result read from the fragment, so adding 1 always gives a
        // wrong answer.
        type(activity, alert.answer + 1);
        // Idles a short while so that any delayed handling of the typed answer has run before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.isFinishing());

        type(activity, alert.answer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }

    /** Fires what AlarmManager holds, as the system would, and opens the screen the receiver starts. */
    private CheckIAmAwakeActivity fireAndOpen() throws Exception {
        assertEquals(check.getId(), scheduledId());
        shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CheckIAmAwakeActivity.class.getName(), started.getComponent().getClassName());
        // The receiver passes the fired alarm's id to the screen as the "id" extra.
        assertEquals(check.getId(), started.getIntExtra("id", -1));
        CheckIAmAwakeActivity activity = Robolectric.buildActivity(CheckIAmAwakeActivity.class, started).setup().get();
        // The screen's fragment container must hold the alert fragment, whose answer field a later
        // test reads.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof CheckIAmAwakeAlert);
        return activity;
    }

    private int scheduledId() {
        AlarmManager am = app.getSystemService(AlarmManager.class);
        List<?> alarms = shadowOf(am).getScheduledAlarms();
        // Exactly one scheduled alarm is expected, so a stale schedule fails the test here.
        assertEquals(1, alarms.size());
        return shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("id", -1);
    }

    /** The text of the next-alarm notification (id 0). */
    private String notifiedText() {
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        // A missing notification gives a fixed string, so the callers' contains checks fail
        // instead of throwing.
        return n == null ? "no notification" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Types the digits of n on the screen's keypad. */
    private static void type(CheckIAmAwakeActivity activity, int n) {
        // The array is indexed by digit value, so keys[d] is the button for d.
        int[] keys = {R.id.buttonZero, R.id.buttonOne, R.id.buttonTwo, R.id.buttonThree, R.id.buttonFour,
                R.id.buttonFive, R.id.buttonSix, R.id.buttonSeven, R.id.buttonEight, R.id.buttonNine};
        for (char c : Integer.toString(n).toCharArray()) {
            // c - '0' turns a digit character into its index, so '7' presses keys[7]. The digits
            // of 305 press three, zero and five in order.
            activity.findViewById(keys[c - '0']).performClick();
        }
    }
}
