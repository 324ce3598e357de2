/*
 * Robolectric tests for what the fall-asleep screen does over time: the sleep timer, the
 * pink-noise on and off intervals, and the deep-sleep stage program. Every test advances the main
 * looper one second at a time, so each one-second tick of a countdown runs in turn. turnTimerOn
 * opens the settings panel and ticks a timer check box, then chooseTimerSpan sets the span in the
 * picker dialog, and the timer button shows the time left as hours, minutes and seconds. The
 * fragment's SoundPool is read by reflection, and null means nothing is loaded.
 * RecordingPowerManager is installed only for the test whose @Config names it.
 */
package com.telnovio.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.PowerManager;
import android.widget.SeekBar;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What the fall-asleep screen times: the sleep timer (picked in QuickAlarmDialog, counted down on its button),
 * the pink-noise intervals and the deep-sleep program.
 */
@RunWith(RobolectricTestRunner.class)
public class FallAsleepTimerTest {

    private FallAsleepActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetAlarmLab();
        activity = Robolectric.buildActivity(FallAsleepActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pinkTimerCountsDownStopsAtZeroAndIsReadyForTheNextRun() throws Exception {
        Button timer = turnTimerOn(R.id.cbTimer, R.id.btnSetTimer);
        // Progress 1 gives two minutes here, and the white-noise test pairs 59 with an hour.
        chooseTimerSpan(timer, 1);
        assertEquals("00:02:00", timer.getText().toString());
        // Both sounds use the one stored span.
        assertEquals("00:02:00", ((TextView) activity.findViewById(R.id.btnSetWhiteNoiseTimer)).getText().toString());

        click(R.id.btnPlayPause);
        idle(1);
        // One second after Play, the button shows one second less.
        assertEquals("00:01:59", timer.getText().toString());
        assertNotNull(soundPool());

        // Runs one second past the two-minute span. Playback must end, with the button back to
        // Play and the pool released.
        idle(2 * 60 + 1);
        assertEquals("Play", ((TextView) activity.findViewById(R.id.btnPlayPause)).getText().toString());
        assertNull(soundPool());
        // The next run starts again from the chosen span and plays past the first second.
        assertEquals("00:02:00", timer.getText().toString());
        click(R.id.btnPlayPause);
        idle(5);
        assertEquals("00:01:55", timer.getText().toString());
        assertNotNull(soundPool());
        // Stop then Play at once: the countdown keeps one second a second.
        click(R.id.btnPlayPause);
        click(R.id.btnPlayPause);
        idle(10);
        assertEquals("00:01:45", timer.getText().toString());
    }

    /** Keeps every wake lock the app creates, not only the latest. */
    @Implements(PowerManager.class)
    public static class RecordingPowerManager extends ShadowPowerManager {
        /**
         * Static, so it outlives each test's shadow instance. The test that uses it clears it
         * first.
         */
        static final List<PowerManager.WakeLock> locks = new ArrayList<>();

        @Implementation
        @Override
        protected PowerManager.WakeLock newWakeLock(int levelAndFlags, String tag) {
            // Delegates to the shadow's own newWakeLock, so its normal tracking is kept, and
            // records each lock as well.
            PowerManager.WakeLock lock = super.newWakeLock(levelAndFlags, tag);
            locks.add(lock);
            return lock;
        }
    }

    @Test
    @Config(shadows = RecordingPowerManager.class)
    public void stopReleasesTheWakeLockOfPinkIntervalsAndTimerTogether() {
        RecordingPowerManager.locks.clear();
        turnTimerOn(R.id.cbTimer, R.id.btnSetTimer);
        // Intervals are on by default, so both keep the CPU awake while playing.
        click(R.id.btnPlayPause);
        // The first lock the app made must be held while sound plays.
        assertTrue(RecordingPowerManager.locks.get(0).isHeld());
        click(R.id.btnPlayPause);
        // After one stop, every lock made for the intervals and for the timer must be released.
        for (PowerManager.WakeLock lock : RecordingPowerManager.locks) {
            assertFalse(lock.isHeld());
        }
    }

    @Test
    public void whiteTimerCountsDownAcrossTheHourAndAReopenedScreenShowsTheChosenSpan() {
        FallAsleepTest.tapSound(activity, 1);
        Button timer = turnTimerOn(R.id.cbWhiteNoiseTimer, R.id.btnSetWhiteNoiseTimer);
        chooseTimerSpan(timer, 59);
        assertEquals("01:00:00", timer.getText().toString());

        click(R.id.btnPlayPause);
        idle(1);
        assertEquals("00:59:59", timer.getText().toString());
        // Runs an hour and one second, past the end of the span.
        idle(60 * 60 + 1);
        assertEquals("Play", ((TextView) activity.findViewById(R.id.btnPlayPause)).getText().toString());

        // A new screen reads the stored span, and both timer buttons show it because the two
        // sounds share it.
        activity = Robolectric.buildActivity(FallAsleepActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("01:00:00", ((TextView) activity.findViewById(R.id.btnSetWhiteNoiseTimer)).getText().toString());
        assertEquals("01:00:00", ((TextView) activity.findViewById(R.id.btnSetTimer)).getText().toString());
    }

    @Test
    public void pinkNoisePlaysAndPausesForItsIntervalMinutes() throws Exception {
        ((SeekBar) activity.findViewById(R.id.sbIntervalsOn)).setProgress(0);
        ((SeekBar) activity.findViewById(R.id.sbIntervalsOff)).setProgress(1);
        click(R.id.btnPlayPause);
        // At 59 s the sound is still loaded, and by 61 s it has been released for the off
        // interval.
        idle(59);
        assertNotNull(soundPool());
        idle(2);
        assertNull(soundPool());
        // An interval pause is not a stop, so the button still reads Stop.
        assertEquals("Stop", ((TextView) activity.findViewById(R.id.btnPlayPause)).getText().toString());
        // After the two-minute pause the pink sound is loaded again. Firing the load callback
        // starts it, and one minute later it pauses again.
        idle(120);
        shadowOf(soundPool()).notifyResourceLoaded(R.raw.pink, true);
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.pink));
        idle(60);
        assertNull(soundPool());
    }

    @Test
    public void deepSleepWalksItsStagesForTheirMinutesThenHandsOverToPinkNoise() throws Exception {
        // Unlike the timer, these progress values are minutes: alpha 1, level one 2, levels two
        // and three 0, level four 1.
        FallAsleepTest.tapSound(activity, 3);
        ((SeekBar) activity.findViewById(R.id.sbAlphaWavesLength)).setProgress(1);
        ((SeekBar) activity.findViewById(R.id.sbSleepLevelOneLength)).setProgress(2);
        ((SeekBar) activity.findViewById(R.id.sbSleepLevelTwoLength)).setProgress(0);
        ((SeekBar) activity.findViewById(R.id.sbSleepLevelThreeLength)).setProgress(0);
        ((SeekBar) activity.findViewById(R.id.sbSleepLevelFourLength)).setProgress(1);
        click(R.id.btnSettingsInfo);
        // With this option on, pink noise takes over when the program ends.
        click(R.id.cbPlayNoiseWhenDone);

        click(R.id.btnPlayPause);
        assertStage("Alpha waves", R.raw.nine_hz_a);
        // 61 s passes the one-minute alpha stage.
        idle(61);
        assertStage("Sleep level 1", R.raw.seven_hz_a);
        idle(120);
        // Levels 2 and 3 last zero minutes, so level 4 follows at once.
        assertStage("Sleep level 4", R.raw.one_hz_a);
        // Level four's minute ends the program. The stage label hides, the carousel shows pink and
        // playback continues.
        idle(60);
        TextView nowPlaying = activity.findViewById(R.id.tvNowPlaying);
        assertEquals(View.GONE, nowPlaying.getVisibility());
        assertEquals("Soft noise that helps you relax",
                ((TextView) activity.findViewById(R.id.tvSoundDescription)).getText().toString());
        assertEquals("Stop", ((TextView) activity.findViewById(R.id.btnPlayPause)).getText().toString());
        shadowOf(soundPool()).notifyResourceLoaded(R.raw.pink, true);
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.pink));
    }

    private void assertStage(String name, int sound) throws Exception {
        TextView nowPlaying = activity.findViewById(R.id.tvNowPlaying);
        assertEquals(View.VISIBLE, nowPlaying.getVisibility());
        assertEquals("Now playing: " + name, nowPlaying.getText().toString());
        // The stage's sound is loaded by hand, because the shadow pool never reports a load by
        // itself.
        shadowOf(soundPool()).notifyResourceLoaded(sound, true);
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(sound));
    }

    private Button turnTimerOn(int checkBoxId, int buttonId) {
        click(R.id.btnSettingsInfo);
        click(checkBoxId);
        // The tick the check box schedules ends, as nothing plays yet.
        idle(2);
        Button timer = activity.findViewById(buttonId);
        assertEquals(View.VISIBLE, timer.getVisibility());
        return timer;
    }

    /** Opens the timer picker from its button, sets the circle as the user drags it, and saves. */
    private void chooseTimerSpan(Button timer, int progress) {
        timer.performClick();
        ShadowLooper.idleMainLooper();
        // The picker is a DialogFragment found by its tag, after the click's transaction has run.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("MyTimerDialog");
        ((CircularSeekBar) picker.getDialog().findViewById(R.id.circularSeekBar)).setProgress(progress);
        // Saving stores the span that both timer buttons then show.
        picker.getDialog().findViewById(R.id.btnSaveQuickAlarm).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the clock run second by second, as the countdown's one-second steps expect. */
    private static void idle(long seconds) {
        // A count of 0 runs nothing, and each step advances the clock by exactly one second.
        for (long i = 0; i < seconds; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    private SoundPool soundPool() throws Exception {
        // Reads the private field by name from the activity's fragment, the same way
        // FallAsleepTest does.
        Field f = FallAsleepFastFragment.class.getDeclaredField("mSoundPool");
        f.setAccessible(true);
        return (SoundPool) f.get(activity.mFallAsleepFragment);
    }
}
