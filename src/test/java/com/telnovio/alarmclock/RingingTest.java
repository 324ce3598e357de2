/*
 * Drives alarms end to end: alarms are stored in the database, handed to AlarmManager through
 * Methods.setAlarms, fired through the Robolectric AlarmManager shadow, and rung on
 * AlarmNotificationActivity. Each test is built from the same chain. store writes an alarm and
 * makes its tone openable by ShadowMediaPlayer. fireNext delivers the earliest scheduled
 * PendingIntent and returns the activity the receiver started. ring builds that activity and
 * drains the main looper. The players list, filled by a create listener registered in setUp, lets
 * the tests check which tone played, in what state, and when it stopped.
 */
package com.telnovio.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Issue 5, jobs 1-3: a scheduled alarm fires, rings, and is snoozed or dismissed on its screen. */
@RunWith(RobolectricTestRunner.class)
public class RingingTest {
    private Application app;
    private ShadowAlarmManager alarms;
    /**
     * Every MediaPlayer created while a test runs, in creation order, so index 0 is the first tone
     * opened and the last entry is the newest. JUnit makes a new test instance per method, so the
     * list starts empty in each test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetAlarmLab();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The listener must be registered before any alarm rings, otherwise the players created by
        // the ringing screen would not be recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** A one-time alarm hoursFromNow ahead, with its own tone (playable here) and volume. */
    private Alarm store(int hoursFromNow, String label, String tone, int volume) {
        // The wanted time comes from Calendar arithmetic so that an hour past midnight rolls into
        // the next day. Only the hour and minute are passed on, which makes a one-time alarm for
        // the next time that clock reading comes round.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, hoursFromNow);
        Alarm alarm = AppTestSupport.storeAlarm(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), label, true);
        alarm.setAlarmTone(Uri.parse(tone));
        alarm.setMaxVolume(volume);
        // The tone and the volume are set after the first store, so this update is what persists
        // them before Methods.setAlarms reads the alarms.
        new AlarmDatabaseHelper(app).updateAlarm(alarm);
        // Registers the tone URI with a 60000 ms duration so a player pointed at it can be
        // prepared and started. A tone missing from this registry cannot be opened by the shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(tone)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return alarm;
    }

    /** Fires what AlarmManager holds, as the system does at its time; returns the activity the receiver started. */
    private Intent fireNext() {
        // The next scheduled alarm is the earliest one, so with alarms 1 and 3 hours ahead the
        // 1-hour alarm fires first.
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertNotNull("nothing scheduled", next);
        alarms.fireAlarm(next);
        // Drains the main looper so the receiver's work, including any activity start, has
        // finished before the result is read.
        ShadowLooper.idleMainLooper();
        // Returns null when the receiver started nothing, which is the outcome the silent-mode
        // test expects.
        return shadowOf(app).getNextStartedActivity();
    }

    private AlarmNotificationActivity ring(Intent started) {
        AlarmNotificationActivity activity = Robolectric.buildActivity(AlarmNotificationActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static int scheduledId(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Reads the alarm id the scheduling code put into the PendingIntent. A missing extra gives
        // -1, so the equality check fails instead of throwing.
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1);
    }

    private static String shownTime() {
        Calendar now = Calendar.getInstance();
        // Calendar.HOUR runs 0 to 11, and the screen shows 12 in place of 0. For example 00:05
        // becomes "12:05 AM" and 13:07 becomes "1:07 PM".
        int hour = now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
        return String.format("%d:%02d %s", hour, now.get(Calendar.MINUTE), now.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
    }

    @Test
    public void theSoonerOfTwoAlarmsFiresAndRingsItsToneAtItsVolume() {
        Alarm work = store(1, "Work", "content://media/external/audio/media/7", 60);
        store(3, "Gym", "content://media/external/audio/media/8", 100);
        Methods.setAlarms(app);

        // Only Work (1 hour ahead) can fire here. Gym is 3 hours ahead and stays in AlarmManager.
        Intent started = fireNext();
        assertEquals(AlarmNotificationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(work.getId(), started.getIntExtra("id", -1));

        AlarmNotificationActivity screen = ring(started);
        List<String> texts = AppTestSupport.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Work"));
        // The ringing screen shows the current time, so the expected text is taken from the clock
        // at assert time rather than from the alarm.
        assertTrue(texts.toString(), texts.contains(shownTime()));
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertEquals(Uri.parse("content://media/external/audio/media/7"), shadowOf(players.get(0)).getSourceUri());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A volume of 60 is read as a percentage of the music stream's maximum, using integer
        // division. With a maximum of 15, for example, 15 * 60 / 100 gives a volume of 9.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 60 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void silencedPhoneShowsNothingYetTheLaterAlarmStaysScheduled() {
        Alarm work = store(1, "Work", "content://media/external/audio/media/7", 60);
        Alarm gym = store(3, "Gym", "content://media/external/audio/media/8", 100);
        Methods.setAlarms(app);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // With workOnSilenceMode false and the ringer silent, firing must start no activity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("com.fux.alarmclock.workOnSilenceMode", false).apply();

        assertNull(fireNext());
        // The fired one-time alarm is still turned off even though it never rang.
        assertEquals(Alarm.INACTIVE, AlarmLab.get(app).getAlarm(work.getId()).isOn());
        // The later alarm must stay scheduled even though nothing was shown for the earlier one.
        assertEquals(gym.getId(), scheduledId(alarms.peekNextScheduledAlarm()));
    }

    @Test
    public void snoozeStoresAndSchedulesASnoozeAndTheNextRingShowsTheCount() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("com.fux.alarmclock.snooze", true)
                .putInt("com.fux.alarmclock.snoozeTime", 5).putInt("com.fux.alarmclock.maxSnoozesNumber", 3).apply();
        Alarm work = store(1, "Work", "content://media/external/audio/media/7", 60);
        store(3, "Gym", "content://media/external/audio/media/8", 100);
        Methods.setAlarms(app);
        AlarmNotificationActivity screen = ring(fireNext());
        Button snooze = screen.findViewById(R.id.btnSnooze);
        // The count shows the snooze about to be taken over the maximum stored in the preference,
        // here 1 out of 3.
        assertEquals("Snooze (1/3)", snooze.getText().toString());

        long clicked = System.currentTimeMillis();
        snooze.performClick();

        assertTrue(screen.isFinishing());
        Alarm snoozeRow = null;
        // The snooze is stored as its own alarm row. The loop keeps the last row flagged isSnooze,
        // and exactly one such row is expected.
        for (Alarm a : AlarmLab.get(app).getAlarms()) {
            if (a.isSnooze()) snoozeRow = a;
        }
        assertNotNull(snoozeRow);
        assertEquals("Work (Snooze)", snoozeRow.toString());
        assertEquals(Alarm.INACTIVE, AlarmLab.get(app).getAlarm(work.getId()).isOn());
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(snoozeRow.getId(), scheduledId(next));
        // The expected trigger time is clicked + 5 * 60000 ms, from the 5-minute snoozeTime. The
        // assert accepts a result up to one minute earlier or later.
        assertTrue(Math.abs(next.triggerAtTime - (clicked + 5 * 60000)) <= 60000);

        // The snooze, 5 minutes ahead, fires before Gym, which is 3 hours ahead. The second ring
        // therefore shows the snooze row's label and the next count.
        AlarmNotificationActivity again = ring(fireNext());
        List<String> texts = AppTestSupport.texts(again.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Work (Snooze)") && texts.contains("Snooze (2/3)"));
    }

    @Test
    public void individualSnoozeSettingsUseEachAlarmsOwnPermissionIntervalAndMaximum() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("com.fux.alarmclock.snooze", true)
                .putBoolean("com.fux.individualSnoozeSettings", true).putInt("com.fux.alarmclock.maxSnoozesNumber", 3).apply();
        Alarm gym = store(1, "Gym", "content://media/external/audio/media/8", 100);
        gym.setAllowSnooze(false);
        Alarm work = store(3, "Work", "content://media/external/audio/media/7", 60);
        // These per-alarm fields only take effect because individualSnoozeSettings is on. They are
        // persisted by the updateAlarm calls below, before scheduling.
        work.setSnoozeIntervalLength(7);
        work.setMaxNumOfSnoozes(2);
        new AlarmDatabaseHelper(app).updateAlarm(gym);
        new AlarmDatabaseHelper(app).updateAlarm(work);
        Methods.setAlarms(app);

        AlarmNotificationActivity gymScreen = ring(fireNext());
        // Gym fires first and does not allow snoozing, so its snooze button is hidden. Dismissing
        // it leaves Work as the next scheduled alarm.
        assertEquals(View.GONE, gymScreen.findViewById(R.id.btnSnooze).getVisibility());
        gymScreen.findViewById(R.id.btnStopAlarmBig).performClick();

        Button snooze = ring(fireNext()).findViewById(R.id.btnSnooze);
        // Work's own maximum of 2 replaces the global 3.
        assertEquals("Snooze (1/2)", snooze.getText().toString());
        long clicked = System.currentTimeMillis();
        snooze.performClick();
        // The trigger time uses Work's own 7-minute interval: clicked + 420000 ms, give or take
        // one minute.
        assertTrue(Math.abs(alarms.peekNextScheduledAlarm().triggerAtTime - (clicked + 7 * 60000)) <= 60000);
    }

    @Test
    public void dismissTurnsTheOneTimeAlarmOffAndSchedulesAndNotifiesTheNext() {
        Alarm work = store(1, "Work", "content://media/external/audio/media/7", 60);
        Alarm gym = store(3, "Gym", "content://media/external/audio/media/8", 100);
        Methods.setAlarms(app);
        AlarmNotificationActivity screen = ring(fireNext());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is checked before the dismissal, so the notification seen afterwards
        // must have been posted by the dismissal.
        assertNull(shadowOf(notifications).getNotification(0));

        screen.findViewById(R.id.btnStopAlarmBig).performClick();

        assertTrue(screen.isFinishing());
        // Dismissal leaves the player in the END state, so the tone is stopped and released rather
        // than paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(Alarm.INACTIVE, AlarmLab.get(app).getAlarm(work.getId()).isOn());
        // Exactly one pending alarm remains, which shows that Work was not rescheduled alongside
        // Gym.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(gym.getId(), scheduledId(alarms.peekNextScheduledAlarm()));
        Notification notification = shadowOf(notifications).getNotification(0);
        assertNotNull(notification);
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The notification text ends with the next alarm's time, formatted by the same helper the
        // app uses.
        assertTrue(text, text.endsWith(Methods.getAlarmTimeInChosenFormat(gym, app, false)));
    }

    @Test
    public void dismissBetweenTheFallbackRingtonesPlaysEndsThem() {
        Alarm work = store(1, "Work", "content://media/external/audio/media/7", 60);
        // This tone is not registered by store, so opening it is answered only by the media info
        // provider below.
        work.setAlarmTone(Uri.parse("content://media/external/audio/media/9"));
        new AlarmDatabaseHelper(app).updateAlarm(work);
        Methods.setAlarms(app);
        // This tone fails to open in MediaPlayer once, so the screen plays it through a Ringtone: 8 s, not looping,
        // started again every 10 s.
        int[] opened = {0};
        // The counter makes the first open return null, which fails, and every later open return
        // an 8-second tone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> opened[0]++ == 0 ? null : new ShadowMediaPlayer.MediaInfo(8000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        AlarmNotificationActivity screen = ring(fireNext());
        // The fallback plays through a player created after the failed one, so the newest recorded
        // player is the one being watched.
        MediaPlayer tone = players.get(players.size() - 1);
        assertTrue(tone.isPlaying());
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        // After 9 s the 8 s tone has ended, and the 10 s restart has not yet come.
        assertFalse(tone.isPlaying());

        screen.findViewById(R.id.btnStopAlarmBig).performClick();
        // Idling 5 more seconds passes the 10 s point at which the tone would start again. It must
        // stay silent, so the dismissal also cancels the pending restart.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(tone.isPlaying());
    }

    @Test
    public void dismissingASnoozeOfARepeatingAlarmDeletesSnoozesResetsTheCountAndKeepsItOn() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("com.fux.alarmclock.snooze", true)
                .putInt("com.fux.alarmclock.maxSnoozesNumber", 3).apply();
        Alarm daily = store(1, "Daily", "content://media/external/audio/media/7", 60);
        // All seven days are set, so the alarm repeats and must stay on after a dismissal.
        for (int day = 0; day < 7; day++) daily.setActiveDay(day, true);
        new AlarmDatabaseHelper(app).updateAlarm(daily);
        Methods.setAlarms(app);
        // The first ring is snoozed. The next firing is then the snooze row, which rings on its
        // own screen.
        ring(fireNext()).findViewById(R.id.btnSnooze).performClick();
        AlarmNotificationActivity snoozeScreen = ring(fireNext());

        snoozeScreen.findViewById(R.id.btnStopAlarmBig).performClick();

        for (Alarm a : AlarmLab.get(app).getAlarms()) assertFalse(a.isSnooze());
        // After the dismissal, lastSnoozeNumber is reset to 0. The -1 default means an absent key
        // also fails this check.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("lastSnoozeNumber", -1));
        assertEquals(Alarm.ACTIVE, AlarmLab.get(app).getAlarm(daily.getId()).isOn());
        // The repeating alarm is scheduled again for its next day.
        assertEquals(daily.getId(), scheduledId(alarms.peekNextScheduledAlarm()));
    }
}
