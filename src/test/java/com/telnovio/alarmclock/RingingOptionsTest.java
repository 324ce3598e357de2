/*
 * Tests that the options set in Settings change the ringing screen: a math question, gradual
 * volume with vibration, a talking alarm, automatic snooze and dismiss, and the snooze button
 * size. setUp stores "Work" one hour ahead and "Gym" three hours ahead, both with a tone
 * registered at 60 s and maximum volume 60, so Work is always the next alarm to fire. fireAndRing
 * schedules as the app does, fires the soonest AlarmManager entry and builds the ringing activity
 * from the intent its receiver started. Every MediaPlayer created is recorded in players, and time
 * moves only through the idle helper, which advances the main looper clock.
 */
package com.telnovio.alarmclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Issue 5, job 4: the options Settings turns on change the ringing screen. */
@RunWith(RobolectricTestRunner.class)
public class RingingOptionsTest {
    private static final String TONE = "content://media/external/audio/media/7";
    /**
     * The array is indexed by digit value, so enter maps the character c to DIGITS[c - '0'].
     */
    private static final int[] DIGITS = {R.id.buttonZero, R.id.buttonOne, R.id.buttonTwo, R.id.buttonThree,
            R.id.buttonFour, R.id.buttonFive, R.id.buttonSix, R.id.buttonSeven, R.id.buttonEight, R.id.buttonNine};
    private Application app;
    private SharedPreferences pref;
    private ShadowAlarmManager alarms;
    private final List<MediaPlayer> players = new ArrayList<>();
    private Alarm work;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetAlarmLab();
        app = RuntimeEnvironment.getApplication();
        pref = PreferenceManager.getDefaultSharedPreferences(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The create listener records every player, so players.get(0) is the first player made,
        // the one that plays the tone.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Registering a 60 s duration for the tone lets the shadow player prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(TONE)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        work = store(1, "Work");
        store(3, "Gym");
    }

    private Alarm store(int hoursFromNow, String label) {
        Calendar at = Calendar.getInstance();
        // Calendar.add carries over past midnight and keeps the current minute.
        at.add(Calendar.HOUR_OF_DAY, hoursFromNow);
        Alarm alarm = AppTestSupport.storeAlarm(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), label, true);
        alarm.setAlarmTone(Uri.parse(TONE));
        alarm.setMaxVolume(60);
        // The tone and volume are set after the alarm is stored, so updateAlarm must write them
        // back.
        new AlarmDatabaseHelper(app).updateAlarm(alarm);
        return alarm;
    }

    /** Schedules as the app does, fires what AlarmManager holds and opens the screen the receiver started. */
    private ActivityController<AlarmNotificationActivity> fireAndRing() {
        Methods.setAlarms(app);
        // The soonest scheduled entry is fired through the shadow, which sends its PendingIntent;
        // idling lets the receiver run and start the ringing screen.
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertNotNull("nothing scheduled", next);
        alarms.fireAlarm(next);
        ShadowLooper.idleMainLooper();
        ActivityController<AlarmNotificationActivity> ring = Robolectric.buildActivity(AlarmNotificationActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        return ring;
    }

    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static String text(AlarmNotificationActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void enter(AlarmNotificationActivity a, String digits) {
        // Only digit characters are allowed; any other character indexes outside DIGITS.
        for (char c : digits.toCharArray()) a.findViewById(DIGITS[c - '0']).performClick();
    }

    private boolean hasSnoozeRow() {
        for (Alarm a : AlarmLab.get(app).getAlarms()) if (a.isSnooze()) return true;
        return false;
    }

    @Test
    public void mathQuestionWrongAnswerKeepsRingingRightAnswerDismisses() {
        pref.edit().putBoolean("com.fux.alarmclock.questionToDismissAlert", true).apply();
        AlarmNotificationActivity screen = fireAndRing().get();
        assertEquals(View.GONE, screen.findViewById(R.id.btnStopAlarmBig).getVisibility());
        int first = Integer.parseInt(text(screen, R.id.tvMathFirstNum));
        int second = Integer.parseInt(text(screen, R.id.tvMathSecondNum));
        String op = text(screen, R.id.tvMathOperation);
        // Mirrors the screen's four operations, with "X" for multiplication and anything else
        // taken as integer division.
        int answer = op.equals("+") ? first + second : op.equals("-") ? first - second : op.equals("X") ? first * second : first / second;
        String placeholder = text(screen, R.id.tvMathFirstQuestionMark);
        String right = Integer.toString(answer);
        // The answer must have as many digits as the placeholder, so a same-length wrong answer
        // can be typed.
        assertEquals(placeholder.length(), right.length());
        // Only the last digit changes, by one modulo 10: 47 becomes 48 and 39 becomes 30, same
        // length but wrong.
        String wrong = right.substring(0, right.length() - 1) + (char) ('0' + (right.charAt(right.length() - 1) - '0' + 1) % 10);

        enter(screen, wrong);
        idle(1);
        assertFalse(screen.isFinishing());
        assertEquals(placeholder, text(screen, R.id.tvMathFirstQuestionMark));
        // After a wrong answer the screen stays, the placeholder is restored and the tone keeps
        // playing.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

        enter(screen, right);
        idle(1);
        assertTrue(screen.isFinishing());
        // The right answer finishes the screen and leaves the fired one-time alarm INACTIVE.
        assertEquals(Alarm.INACTIVE, AlarmLab.get(app).getAlarm(work.getId()).isOn());
    }

    @Test
    public void gradualVolumeRampsToTheAlarmVolumeAndVibrationFollowsItsPattern() {
        pref.edit().putBoolean("com.fux.alarmclock.volumeIncreaseGradually", true).putInt("com.fux.alarmclock.timeTillAlarmVolume", 30)
                .putBoolean("com.fux.alarmclock.vibrate", true).putInt("com.fux.alarmclock.vibrateLength", 800)
                .putInt("com.fux.alarmclock.timeBetweenVibrates", 300).apply();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The target is 60 percent of the stream's maximum in integer math; with a maximum of 15
        // that is 9.
        int target = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 60 / 100;
        ActivityController<AlarmNotificationActivity> ring = fireAndRing();
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The ramp starts at 1 and climbs one step every 30 / (target - 1) seconds, truncated; for
        // target 9 that is 3 s, so after one step the volume is 2.
        idle(30 / (target - 1));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        idle(30);
        // Another 30 s covers the rest of the ramp time, so the stream has reached the target.
        assertEquals(target, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern gives no initial delay, 800 ms on and 300 ms off, and repeat index 0 repeats
        // it from the start until cancelled.
        assertArrayEquals(new long[]{0, 800, 300}, shadowOf(vibrator).getPattern());
        assertEquals(0, shadowOf(vibrator).getRepeat());
        ring.get().findViewById(R.id.btnStopAlarmBig).performClick();
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void stopMidRampLeavesTheVolumeWhereStopPutIt() {
        pref.edit().putBoolean("com.fux.alarmclock.volumeIncreaseGradually", true).putInt("com.fux.alarmclock.timeTillAlarmVolume", 30).apply();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The stream starts at 4, and after Stop and the rest of the ramp time it must be at 4
        // again.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        AlarmNotificationActivity screen = fireAndRing().get();
        idle(5);
        screen.findViewById(R.id.btnStopAlarmBig).performClick();
        idle(30);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void talkingAlarmSaysTheTimeAndLabelAndRepeats() {
        pref.edit().putBoolean("com.fux.alarmclock.talkingAlarm", true).putInt("com.fux.alarmclock.startTalkingAfter", 5)
                .putInt("com.fux.alarmclock.talkingInterval", 15).apply();
        ActivityController<AlarmNotificationActivity> ring = fireAndRing();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow does not report success on its own, so the test calls the init listener to
        // let speaking begin.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(4);
        assertEquals(0, tts.getSpokenTextList().size());
        // With startTalkingAfter at 5 nothing is said at 4 s and one phrase is said at 5 s.
        idle(1);
        Calendar now = Calendar.getInstance();
        // The phrase uses a 12-hour clock with hour 0 shown as 12, so 00:07 is said as "12 07 AM
        // Work".
        int hour = now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
        String said = String.format("%d %02d %s Work", hour, now.get(Calendar.MINUTE), now.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
        assertEquals(said, tts.getLastSpokenText());

        idle(14);
        assertEquals(1, tts.getSpokenTextList().size());
        idle(1);
        // With a 15 s interval the second phrase comes 15 s after the first: still one at 19 s,
        // two at 20 s.
        assertEquals(2, tts.getSpokenTextList().size());

        ring.get().findViewById(R.id.btnStopAlarmBig).performClick();
        ring.pause().stop().destroy();
        idle(120);
        assertEquals(2, tts.getSpokenTextList().size());
        // After the screen is destroyed, nothing more is said for 120 s and the engine is shut
        // down.
        assertTrue(tts.isShutdown());
    }

    @Test
    public void autoSnoozesAfterTheTimeoutThenAtTheSnoozeLimitHidesSnoozeAndAutoDismisses() {
        pref.edit().putBoolean("com.fux.alarmclock.snooze", true).putInt("com.fux.alarmclock.maxSnoozesNumber", 1)
                .putBoolean("com.fux.alarmclock.autoSnoozeDismiss", true).putInt("com.fux.alarmclock.autoAutoDismissTimeout", 60000).apply();
        AlarmNotificationActivity first = fireAndRing().get();
        // With a 60000 ms timeout the screen is still ringing at 59 s and finishes at 60 s,
        // leaving a snooze row stored.
        idle(59);
        assertFalse(first.isFinishing());
        idle(1);
        assertTrue(first.isFinishing());
        assertTrue(hasSnoozeRow());

        // The second fireAndRing fires the stored snooze, since it is now the soonest entry.
        AlarmNotificationActivity snoozed = fireAndRing().get();
        // With the snooze limit of 1 reached, the snooze button is hidden and the timeout now
        // dismisses: the snooze row goes and Work is left INACTIVE.
        assertEquals(View.GONE, snoozed.findViewById(R.id.btnSnooze).getVisibility());
        idle(60);
        assertTrue(snoozed.isFinishing());
        assertFalse(hasSnoozeRow());
        assertEquals(Alarm.INACTIVE, AlarmLab.get(app).getAlarm(work.getId()).isOn());
    }

    @Test
    public void snoozeButtonSizeMediumSharesTheScreenAndBigTakesIt() {
        pref.edit().putBoolean("com.fux.alarmclock.snooze", true).putInt("com.fux.snoozeButtonSize", 2).apply();
        ActivityController<AlarmNotificationActivity> medium = fireAndRing();
        LinearLayout.LayoutParams snooze = (LinearLayout.LayoutParams) medium.get().findViewById(R.id.btnSnooze).getLayoutParams();
        LinearLayout.LayoutParams dismiss = (LinearLayout.LayoutParams) medium.get().findViewById(R.id.btnStopAlarmBig).getLayoutParams();
        // Size 2 gives both buttons weight 0.5, so they share the row equally.
        assertEquals(0.5f, snooze.weight, 0f);
        assertEquals(0.5f, dismiss.weight, 0f);
        // The first screen is torn down before the next alarm is fired.
        medium.pause().stop().destroy();

        pref.edit().putInt("com.fux.snoozeButtonSize", 3).apply();
        ActivityController<AlarmNotificationActivity> big = fireAndRing();
        snooze = (LinearLayout.LayoutParams) big.get().findViewById(R.id.btnSnooze).getLayoutParams();
        dismiss = (LinearLayout.LayoutParams) big.get().findViewById(R.id.btnStopAlarmBig).getLayoutParams();
        // Size 3 gives snooze all of the weight and dismiss none.
        assertEquals(1f, snooze.weight, 0f);
        assertEquals(0f, dismiss.weight, 0f);
    }
}
