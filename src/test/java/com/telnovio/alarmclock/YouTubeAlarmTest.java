/*
 * Robolectric tests for an alarm stored with tone type 3 and a video id as its tone Uri. The
 * ring() helper stores it together with a later alarm, lets Methods.setAlarms schedule them, and
 * fires the PendingIntent AlarmManager reports as next. It then builds the
 * AlarmNotificationActivity that was started and returns its fragment. Tests check the fragment's
 * mYouTubePlayer, and its private mPlayer through reflection: a valid id plays through the YouTube
 * player with no MediaPlayer, stop and snooze restore the music volume, and a bad id falls back to
 * the default ringtone.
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
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Calendar;

/** Job 5: a YouTube alarm (tone type 3) rings through the player, and falls back to the ringtone on an error. */
@RunWith(RobolectricTestRunner.class)
public class YouTubeAlarmTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Without this, a stale AlarmLab still reads the previous test's database and the screen shows that alarm.
        AppTestSupport.resetAlarmLab();
        app = RuntimeEnvironment.getApplication();
        // ShadowMediaPlayer can only prepare a source that has registered media info: here a 60000
        // ms duration and no preparation delay, so the fallback ringtone can play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void wellFormedVideoPlaysThroughThePlayer() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Music volume is set to 5 beforehand so the tests can check that ringing leaves it at 5
        // afterwards.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The id is made of letters, digits, an underscore and a dash.
        AlarmNotificationFragment alert = ring("abcDEF_-123");

        View v = alert.getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.btnStopAlarmBigYoutube).getVisibility());
        // The ordinary stop button is not in the layout at all, so the lookup returns null.
        assertNull(v.findViewById(R.id.btnStopAlarmBig));
        assertNotNull(alert.mYouTubePlayer);
        assertTrue(alert.mYouTubePlayer.isPlaying());
        // While the video plays, no ringtone MediaPlayer has been created.
        assertNull(player(alert));

        v.findViewById(R.id.btnStopAlarmBigYoutube).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.getActivity().isFinishing());
        // Stopping starts no further activity, and the stored alarm then reads isOn() as -1.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(-1, AlarmLab.get(app).getAlarm(alert.mAlarm.getId()).isOn());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void snoozeOpensNoRingScreenAgainAndPutsBackTheUsersVolume() throws Exception {
        // Snooze is enabled in preferences so the YouTube snooze button takes effect.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("com.fux.alarmclock.snooze", true).apply();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        AlarmNotificationFragment alert = ring("abcDEF_-123");

        alert.getView().findViewById(R.id.btnSnoozeYoutube).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Snoozing must not start the ring screen again right away.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void playerErrorFallsBackToTheDefaultRingtone() throws Exception {
        // An id with spaces makes the YouTube player report an error, which triggers the fallback.
        AlarmNotificationFragment alert = ring("not a video");

        MediaPlayer player = player(alert);
        assertNotNull(player);
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                shadowOf(player).getDataSource());
        // The YouTube player has stopped while the ringtone MediaPlayer plays.
        assertFalse(alert.mYouTubePlayer.isPlaying());
    }

    /** Stores a YouTube alarm and a later one, schedules, fires what AlarmManager holds, and opens the ringing screen. */
    private AlarmNotificationFragment ring(String videoId) throws Exception {
        Calendar now = Calendar.getInstance();
        // Modulo 24 keeps the hour in range, e.g. at 23:xx the alarm is set for hour 0.
        Alarm alarm = AppTestSupport.storeAlarm((now.get(Calendar.HOUR_OF_DAY) + 1) % 24, 0, "Video", true);
        alarm.setToneType(3);
        alarm.setAlarmTone(Uri.parse(videoId));
        // The alarm is first stored with default values, then rewritten as tone type 3 with the id
        // as its tone.
        new AlarmDatabaseHelper(app).updateAlarm(alarm);
        // A second, later alarm is scheduled as well; the assertions below require that the fired
        // intent carries the video alarm's id.
        AppTestSupport.storeAlarm((now.get(Calendar.HOUR_OF_DAY) + 3) % 24, 0, "Later", true);
        Methods.setAlarms(app);

        // Sending the scheduled PendingIntent stands in for the clock reaching the alarm time.
        shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmNotificationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(alarm.getId(), started.getIntExtra("id", -1));

        AlarmNotificationActivity activity = Robolectric.buildActivity(AlarmNotificationActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The ring screen is read through the framework fragment manager, from the view with id
        // fragmentContainer.
        return (AlarmNotificationFragment) activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static MediaPlayer player(AlarmNotificationFragment alert) throws Exception {
        // mPlayer is private, so reflection with setAccessible reads it; a null value means no
        // ringtone player exists.
        Field f = AlarmNotificationFragment.class.getDeclaredField("mPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(alert);
    }
}
