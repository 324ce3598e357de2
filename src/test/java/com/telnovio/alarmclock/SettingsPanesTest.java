/*
 * Checks the settings screen in the tablet two-pane layout, which the test forces with the
 * sw800dp-land qualifier. In this layout, clicking an option row swaps a pane fragment into
 * R.id.settings_detail_container beside the list instead of opening a dialog. click performs the
 * tap and advances the looper two seconds, so slide animations and the delayed fragment swap
 * finish before the container is read. The tests check that each pane is the right class for the
 * chosen design, that its controls write the expected preference, that the classic side tabs start
 * other activities, that tablet orientation is stored and followed, and that locale-dependent
 * content appears.
 */
package com.telnovio.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Settings in the two-pane layout: each option's pane comes in beside the list through onButtonClicked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-land")
public class SettingsPanesTest {
    /**
     * Common prefix of the app's preference keys; each test joins it to a short key name.
     */
    private static final String P = "com.fux.alarmclock.";
    private SharedPreferences pref;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetAlarmLab();
        pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static SettingsActivity start() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /** Clicks a row's control and lets the slide animations and the delayed pane swap run. */
    private static Fragment click(SettingsActivity settings, int id) {
        settings.findViewById(id).performClick();
        // Two seconds of looper time covers both the slide animation and the posted pane
        // replacement. Reading the container any earlier could return the previous pane.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return settings.getSupportFragmentManager().findFragmentById(R.id.settings_detail_container);
    }

    @Test
    public void everyOptionOpensItsPaneInBothDesignsAndStoresItsValues() throws Exception {
        // options, controls and keys are parallel arrays. Index i gives the row to click, the
        // control to press in its pane, and the preference key that press must create.
        int[] options = {R.id.tvSfQuestionToDismissAlertOptions, R.id.tvSfSnoozeOptions, R.id.tvSfVibrateOptions,
                R.id.tvSfVolumeIncreaseGraduallyOptions, R.id.tvSfAutoSnoozeDismissOptions, R.id.tvSfCheckIWokeUpOptions,
                R.id.tvSfTalkingAlarmOptions};
        // A 0 marks the vibrate pane, which has a SeekBar to set instead of a button to click.
        int[] controls = {R.id.rbGenius, R.id.ibSnoozeIntervalsAddMinute, 0, R.id.rbMinute, R.id.ccbSnoozeAfterDismiss,
                R.id.cbCheckIWokeUpAfterSnooze, R.id.ccbAlarmSayTime};
        String[] keys = {"mathQuestionDifficultyLevel", "snoozeTime", "vibrateLength", "timeTillAlarmVolume",
                "snoozeAfterAutoDismiss", "timeTillLaunchAlarmAfterSnooze", "sayTheTime"};
        // Classic design (panes slide in), then material with a gradient colour (the list moves aside).
        for (int theme : new int[]{1, 2}) {
            // clear() gives each design an empty store. commit() is used so the values are on disk
            // before SettingsActivity is created and reads them. Colour 8 is the gradient colour
            // named in the comment above.
            pref.edit().clear().putInt(P + "theme", theme).putInt(P + "themeColor", 8).commit();
            SettingsActivity settings = start();
            assertTrue(settings.mTabletOnLandscape);
            // Only the auto-dismiss pane depends on the design: classic uses AutoDismissFragment
            // and material uses AutoDismissFragmentMaterial.
            Class<?>[] panes = {MathQuestionSettingsFragment.class, SnoozeSettingsFragment.class, VibrateSettingsFragment.class,
                    IncreaseVolumeFragment.class, theme == 1 ? AutoDismissFragment.class : AutoDismissFragmentMaterial.class,
                    CheckIWokeUpFragment.class, TalkingAlarmFragment.class};
            for (int i = 0; i < options.length; i++) {
                Fragment pane = click(settings, options[i]);
                assertEquals(panes[i], pane.getClass());
                assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_detail_container).getVisibility());
                if (controls[i] == 0) {
                    ((SeekBar) pane.getView().findViewById(R.id.sbVibrateLength)).setProgress(14);
                } else {
                    pane.getView().findViewById(controls[i]).performClick();
                }
                assertTrue(keys[i], pref.contains(P + keys[i]));
            }
            // rbGenius is expected to store difficulty level 3.
            assertEquals(3, pref.getInt(P + "mathQuestionDifficultyLevel", 0));
            // SeekBar progress 14 is expected to store a 1500 ms vibration length.
            assertEquals(1500, pref.getInt(P + "vibrateLength", 0));
            // A plain row stores its value and closes the pane.
            click(settings, R.id.rbSfTime24);
            assertEquals(2, pref.getInt(P + "timeFormat", 0));
            assertTrue(settings.findViewById(R.id.settings_detail_container).getVisibility() != View.VISIBLE);
        }
    }

    @Test
    public void classicSideTabsOpenTheAlarmListTipsShareAndFeedback() throws Exception {
        pref.edit().putInt(P + "theme", 1).commit();
        int[] tabs = {R.id.llSettingsScreenAlarmsTabTablet, R.id.llSettingsScreenArticlesTabTablet,
                R.id.llSettingsScreenShareTabTablet, R.id.llSettingsScreenFeedbackTabTablet};
        // The first two tabs start activities by class. Share and feedback start a chooser, so
        // their expected value is the MIME type of the intent wrapped in EXTRA_INTENT.
        String[] opened = {AlarmListActivity.class.getName(), TipsActivity.class.getName(), "text/plain", "message/rfc822"};
        for (int i = 0; i < tabs.length; i++) {
            // The alarm list and tips tabs leave the screen, so each tab gets a fresh one.
            SettingsActivity settings = start();
            click(settings, tabs[i]);
            Intent next = shadowOf(settings).getNextStartedActivity();
            // The index chooses how to read the started intent: by component for i < 2, otherwise
            // by the wrapped intent's type.
            assertEquals(opened[i], i < 2 ? next.getComponent().getClassName()
                    : ((Intent) next.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        }
    }

    @Test
    public void tabletOrientationIsOfferedStoredAndFollowedByTheScreens() throws Exception {
        SettingsActivity settings = start();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llSfTabletOrientation).getVisibility());
        settings.findViewById(R.id.rbSfPortrait).performClick();
        // Portrait is stored as 2, and the list activity started next requests portrait.
        assertEquals(2, pref.getInt(P + "tabletOrientation", 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, start(AlarmListActivityMaterial.class).getRequestedOrientation());
        settings.findViewById(R.id.rbSfLandscape).performClick();
        assertEquals(1, pref.getInt(P + "tabletOrientation", 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, start(AlarmListActivityMaterial.class).getRequestedOrientation());
    }

    private static <T extends android.app.Activity> T start(Class<T> type) throws Exception {
        T activity = Robolectric.buildActivity(type).setup().get();
        // Idles the loaders as well, so the list has finished loading before the caller inspects
        // it.
        AppTestSupport.idleLoaders();
        return activity;
    }

    @Test
    @Config(qualifiers = "ar-sw800dp-land")
    public void theWokeUpCheckPaneMarksMinutesWrittenInArabicDigits() throws Exception {
        Fragment pane = click(start(), R.id.tvSfCheckIWokeUpOptions);
        // Under the Arabic locale, the bold parts of the two time labels must come out in
        // Arabic-Indic digits rather than ASCII digits.
        assertEquals(Arrays.asList("\u0661\u0660", "\u0661\u0665"), AppTestSupport.boldParts(pane.getView(),
                R.id.tvLaunchAppTimeLabel, R.id.tvLaunchAlarmTimeLabel));
    }

    @Test
    @Config(qualifiers = "fr-sw800dp-land")
    public void theTalkingPaneOffersEnglishWhenTextToSpeechSupportsTheDeviceLanguage() throws Exception {
        for (boolean supported : new boolean[]{false, true}) {
            if (supported) {
                // Availability added for the French locale stays registered for the rest of this
                // test. The loop therefore tests unsupported first, then supported.
                ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
            }
            SettingsActivity settings = start();
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // The test calls the TTS init callback itself so that the language check runs before
            // the pane is opened.
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            Fragment pane = click(settings, R.id.tvSfTalkingAlarmOptions);
            // The speak-in-English option appears only when the device language is supported.
            assertEquals(supported, pane.getView().findViewById(R.id.ccbSpeakInEnglish).getVisibility() == View.VISIBLE);
        }
    }
}
