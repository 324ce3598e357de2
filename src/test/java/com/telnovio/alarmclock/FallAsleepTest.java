/*
 * Robolectric tests for the fall-asleep screen: the sound carousel in a RecyclerView, playback
 * through SoundPool and MediaPlayer, per-sound volumes, the prompts whose answers are kept in
 * shared preferences, and going back to the alarm list. setUp gives every media source a fixed
 * duration and records each MediaPlayer as it is created, so tests can check the players by index.
 * open builds and resumes the activity, then caches its preferences and AudioManager. Tests that
 * reopen the screen destroy the old controller first. The fragment's private SoundPool is read by
 * reflection, and null there means no sound is loaded.
 */
package com.telnovio.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The fall-asleep screen: the sound carousel, play and stop, volumes, background music, and leaving. */
@RunWith(RobolectricTestRunner.class)
public class FallAsleepTest {

    /**
     * Adapter positions of the carousel items, used by tapSound and centredPosition.
     */
    private static final int WHITE = 1;
    private static final int PINK = 2;
    private static final int DEEP_SLEEP = 3;

    private ActivityController<FallAsleepActivity> controller;
    private FallAsleepActivity activity;
    private SharedPreferences pref;
    private AudioManager audio;
    /**
     * Filled by the create listener in creation order, so index 0 is the first player the activity
     * made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetAlarmLab();
        // Every source reports a 60000 ms duration and a preparation delay of 0, so preparing a
        // player succeeds under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        open();
    }

    @Test
    public void opensCentredOnPinkAndTapOrScrollChangesTheSound() {
        assertEquals(PINK, centredPosition());
        assertEquals("Soft noise that helps you relax", description());

        tapSound(activity, WHITE);
        assertEquals(WHITE, centredPosition());
        assertEquals("Steady noise that masks sounds", description());

        RecyclerView list = activity.findViewById(R.id.rvSoundsList);
        // Scrolls two item widths plus 15 px from WHITE. Snapping must then settle on DEEP_SLEEP,
        // two positions on, and the two-second idle lets the smooth scroll and the snap finish.
        list.smoothScrollBy(list.getChildAt(0).getWidth() * 2 + 15, 0);
        idle(2);
        assertEquals(DEEP_SLEEP, centredPosition());
        assertEquals("Tones that guide you into deep sleep", description());
    }

    @Test
    public void playLoopsTheChosenSoundFadedInAndStopEndsIt() throws Exception {
        tapSound(activity, WHITE);
        click(R.id.btnPlayPause);
        // Play starts the music stream at 0, the start of the fade-in checked three seconds later.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The shadow pool never finishes a load by itself, so the load callback is fired by hand
        // and the sound starts playing.
        shadowOf(soundPool()).notifyResourceLoaded(R.raw.white_noise, true);
        ShadowSoundPool.Playback playback = shadowOf(soundPool()).getResourcePlaybacks(R.raw.white_noise).get(0);
        // A loop value of -1 makes SoundPool repeat the sound until it is stopped.
        assertEquals(-1, playback.loop);
        assertEquals(1f, playback.leftVolume, 0f);
        idle(3);
        // After the fade the stream sits at 80% of the maximum, rounded up, so a maximum of 15
        // gives 12.
        assertEquals((int) Math.ceil(0.8 * maxVolume()), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The first play of a noise asks for the charger; "don't show again" is stored.
        DialogFragment charger = dialog("plugInChargerDialog");
        charger.getDialog().findViewById(R.id.cbDoNotShowAgain).performClick();
        assertFalse(pref.getBoolean("shouldShowPlugInBatteryMessage", true));
        charger.getDialog().findViewById(R.id.btnOk).performClick();

        click(R.id.btnPlayPause);
        // Stopping releases the pool, and the fragment's field goes back to null.
        assertNull(soundPool());
        assertEquals("Play", text(R.id.btnPlayPause));
    }

    @Test
    public void deepSleepWarningsComeFirstThenTheChargerOncePerScreenAndDontShowAgainHolds() throws Exception {
        tapSound(activity, DEEP_SLEEP);
        click(R.id.btnPlayPause);
        // For deep sleep the warnings come first, so the charger prompt must not exist yet.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("plugInChargerDialog"));
        DialogFragment warnings = dialog("deepSleepWarningsDialog");
        warnings.getDialog().findViewById(R.id.cbDoNotShowAgain).performClick();
        assertFalse(pref.getBoolean("shouldShowDeepSleepWarnings", true));
        warnings.getDialog().findViewById(R.id.btnOk).performClick();
        // The charger dialog is shown only after the warnings are dismissed, so the looper is
        // drained before looking for it.
        ShadowLooper.idleMainLooper();
        DialogFragment charger = dialog("plugInChargerDialog");
        charger.getDialog().findViewById(R.id.cbDoNotShowAgain).performClick();
        charger.getDialog().findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();

        // Stop and play again: no prompt a second time on this screen.
        click(R.id.btnPlayPause);
        click(R.id.btnPlayPause);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("deepSleepWarningsDialog"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("plugInChargerDialog"));

        // A new screen reads the stored answers: neither prompt appears.
        controller.pause().stop().destroy();
        open();
        tapSound(activity, DEEP_SLEEP);
        click(R.id.btnPlayPause);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("deepSleepWarningsDialog"));
        // Pink is a noise, so it would ask for the charger on a fresh screen. The stored "don't
        // show again" answer has to suppress it.
        tapSound(activity, PINK);
        click(R.id.btnPlayPause);
        click(R.id.btnPlayPause);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("plugInChargerDialog"));
    }

    @Test
    public void volumeSlidersAndKeysSetTheMusicVolumeAndStoreIt() {
        ((SeekBar) activity.findViewById(R.id.sbPinkNoiseVolume)).setProgress(5);
        // Progress 5 gives half the maximum, truncated, so a maximum of 15 gives 7. The level is
        // also stored under the pink key.
        assertEquals((int) (maxVolume() * 0.5f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, pref.getInt("pinkNoiseVolume", -1));

        tapSound(activity, WHITE);
        pressKey(KeyEvent.KEYCODE_VOLUME_UP);
        // The volume key changes only the centred sound's stored level, which is why pink stays at
        // 5 further down.
        assertEquals(9, pref.getInt("whiteNoiseVolume", -1));
        assertEquals((int) (maxVolume() * 0.9f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        tapSound(activity, DEEP_SLEEP);
        pressKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(7, pref.getInt("deepSleepVolume", -1));
        assertEquals(5, pref.getInt("pinkNoiseVolume", -1));
    }

    @Test
    public void deepSleepBackgroundMusicLoopsBesideTheTonesUntilUnchecked() throws Exception {
        tapSound(activity, DEEP_SLEEP);
        // Skips the deep-sleep warnings so that play starts without a dialog in the way.
        pref.edit().putBoolean("shouldShowDeepSleepWarnings", false).apply();
        // The background-music check box sits in the settings panel, which this click opens.
        click(R.id.btnSettingsInfo);
        click(R.id.cbDeepSleepBackgroundMusic);
        click(R.id.btnPlayPause);
        shadowOf(soundPool()).notifyResourceLoaded(R.raw.nine_hz_a, true);

        // Two players of the track: one playing, the next prepared to take over without a gap.
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(players.get(1)).getState());
        // While the music plays beside them, the tones play at 0.8 instead of full volume.
        assertEquals(0.8f, shadowOf(soundPool()).getResourcePlaybacks(R.raw.nine_hz_a).get(0).leftVolume, 0f);

        click(R.id.cbDeepSleepBackgroundMusic);
        // Unchecking releases both music players, while the tones keep playing with the pool still
        // loaded.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        assertNotNull(soundPool());

        // Checking it again while the tones play starts the music at once.
        click(R.id.cbDeepSleepBackgroundMusic);
        // Re-checking creates a new player, the third, and starts it at once.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(2)).getState());
    }

    @Test
    public void backAndUpReturnToTheAlarmListAndStopEverySound() throws Exception {
        activity.onBackPressed();
        assertReturnedToList();

        // With music stored as on, playing deep sleep starts a music player with no clicks in the
        // settings.
        pref.edit().putBoolean("shouldShowDeepSleepWarnings", false)
                .putBoolean("shouldPlayDeepSleepBackgroundMusic", true).apply();
        controller.pause().stop().destroy();
        open();
        tapSound(activity, DEEP_SLEEP);
        click(R.id.btnPlayPause);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        // clickMenuItem returns true only if the activity handled the Up item.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertReturnedToList();

        // The cleared task ends this screen, and every sound with it.
        SoundPool pool = soundPool();
        controller.pause().stop().destroy();
        assertNull(soundPool());
        assertNotNull(pool);
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    private void assertReturnedToList() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmListActivityMaterial.class.getName(), next.getComponent().getClassName());
        // Uses an exact match, so any flag beyond these two fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    private void open() {
        controller = Robolectric.buildActivity(FallAsleepActivity.class).setup();
        activity = controller.get();
        // Drains posted start-up work, such as centring the carousel, before the tests read the
        // screen.
        ShadowLooper.idleMainLooper();
        pref = PreferenceManager.getDefaultSharedPreferences(activity);
        audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Taps the carousel item at the adapter position, as a user picks a sound. */
    static void tapSound(FallAsleepActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rvSoundsList);
        // Only items currently laid out can be tapped. A position off screen clicks nothing and
        // leaves the sound unchanged.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildLayoutPosition(list.getChildAt(i)) == position) {
                list.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The adapter position of the item whose centre is the list's centre. */
    private int centredPosition() {
        RecyclerView list = activity.findViewById(R.id.rvSoundsList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Allows 1 px for integer halving. In a 1080 px list, a 300 px child at left 390 has
            // its centre at 540 and matches. If no child is centred, the method returns -1.
            if (Math.abs(child.getLeft() + child.getWidth() / 2 - list.getWidth() / 2) <= 1) {
                return list.getChildLayoutPosition(child);
            }
        }
        return -1;
    }

    private void pressKey(int keyCode) {
        // Calls onKeyDown directly, so the key reaches the activity's handler without going
        // through view dispatch.
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private DialogFragment dialog(String tag) {
        // Drains the looper first, so a dialog shown by a just-committed transaction can be found.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    private String description() {
        return text(R.id.tvSoundDescription);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private int maxVolume() {
        return audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private static void idle(long seconds) {
        // Advances the clock in one jump. This is enough for the fade and the scroll here, but not
        // for the timer tests, which step one second at a time.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private SoundPool soundPool() throws Exception {
        // Reads the fragment's private field by name, so renaming mSoundPool breaks these tests.
        Field f = FallAsleepFastFragment.class.getDeclaredField("mSoundPool");
        f.setAccessible(true);
        return (SoundPool) f.get(activity.mFallAsleepFragment);
    }
}
