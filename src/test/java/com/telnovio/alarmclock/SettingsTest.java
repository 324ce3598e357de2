/*
 * Covers the settings screen on a phone: how it is reached, what each switch and choice stores,
 * and how the other screens read those values. Every test clears the alarm store and then works on
 * the default SharedPreferences. Screens are started with start, which sets up the activity and
 * idles its loaders. The next started activity is read with next. Ringing is checked by building
 * AlarmNotificationActivity directly with an alarm id, without AlarmManager. The option rows open
 * DialogFragments that are looked up by SettingsActivity's tags once pending transactions have
 * run. Vibrate settings, locale-dependent dialog content and the default tone are each traced
 * through to the screen or alarm that uses them.
 */
package com.telnovio.alarmclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Settings on a phone: reaching it, each row's preference and its readers, the option dialogs, vibrate, tone. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Common prefix of the app's preference keys, joined to each short key name in the asserts.
     */
    private static final String P = "com.fux.alarmclock.";
    private SharedPreferences pref;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetAlarmLab();
        pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static Activity start(Class<? extends Activity> type) throws Exception {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        AppTestSupport.idleLoaders();
        return activity;
    }

    private static String next(Activity from) {
        // Throws when nothing was started, so each call also asserts that a start took place.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static List<String> texts(Activity activity) {
        return AppTestSupport.texts(activity.getWindow().getDecorView());
    }

    private static Activity ring(int alarmId) {
        // Builds the ringing screen straight from an alarm id, so the settings it reads can be
        // checked without scheduling anything.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmNotificationActivity.class).putExtra("id", alarmId);
        Activity activity = Robolectric.buildActivity(AlarmNotificationActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static int colorPrimary(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        // The resolved primary colour of a context's theme. It lets a style be compared with what
        // an activity actually applied.
        return value.data;
    }

    @Test
    public void settingsOpensFromMenuDrawerAndClassicTabAndBackOrUpReturnToTheList() throws Exception {
        Activity material = start(AlarmListActivityMaterial.class);
        shadowOf(material).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), next(material));

        // This value makes the material list show its navigation drawer. The second list is
        // therefore started after the commit.
        pref.edit().putString("versionOfTheUSer", "With drawer").commit();
        Activity drawer = start(AlarmListActivityMaterial.class);
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingsActivity.class.getName(), next(drawer));

        SettingsActivity settings = (SettingsActivity) start(SettingsActivity.class);
        ActionBar bar = settings.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(settings).clickMenuItem(android.R.id.home);
        // Without a theme preference the material list is the parent, so both Up and Back return
        // to AlarmListActivityMaterial.
        assertEquals(AlarmListActivityMaterial.class.getName(), next(settings));
        settings.onBackPressed();
        assertEquals(AlarmListActivityMaterial.class.getName(), next(settings));

        // With the classic design (theme 1), the tab and Back lead to the classic
        // AlarmListActivity instead.
        pref.edit().putInt(P + "theme", 1).commit();
        Activity classic = start(AlarmListActivity.class);
        classic.findViewById(R.id.alarmsListSettingsTab).performClick();
        assertEquals(SettingsActivity.class.getName(), next(classic));
        Activity classicSettings = start(SettingsActivity.class);
        classicSettings.onBackPressed();
        assertEquals(AlarmListActivity.class.getName(), next(classicSettings));
    }

    @Test
    public void switchesAndChoicesStoreTheirPreferenceAndTheScreensReadingThemChange() throws Exception {
        Alarm alarm = AppTestSupport.storeAlarm(7, 45, "Wake", true);
        Activity ringing = ring(alarm.getId());
        // This is a baseline taken before any switch changes: with default settings the ringing
        // screen offers no snooze.
        assertFalse(texts(ringing).contains("Snooze"));
        ringing.finish();

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        // switches and keys are parallel arrays. Each click must turn its key on.
        int[] switches = {R.id.swSfSnooze, R.id.swSfQuestionToDismissAlert, R.id.swSfVibrate, R.id.swSfVolumeIncreaseGradually,
                R.id.swSfAutoSnoozeDismiss, R.id.swSfCheckIWokeUp, R.id.swSfTalkingAlarm};
        String[] keys = {"snooze", "questionToDismissAlert", "vibrate", "volumeIncreaseGradually", "autoSnoozeDismiss", "checkIWokeUp", "talkingAlarm"};
        for (int i = 0; i < switches.length; i++) {
            settings.findViewById(switches[i]).performClick();
            assertTrue(keys[i], pref.getBoolean(P + keys[i], false));
        }
        // Ringing in silent mode: off, then on again.
        Application app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        for (boolean on : new boolean[]{false, true}) {
            settings.findViewById(R.id.swSfWorkOnSilenceMode).performClick();
            // The default passed to getBoolean is the opposite of the expected value, so a key
            // that was not stored fails. The first click turns the option off, and the second
            // turns it back on.
            assertEquals(on, pref.getBoolean(P + "workOnSilenceMode", !on));
            // Clears earlier starts, so only an activity started by this broadcast is counted.
            shadowOf(app).clearNextStartedActivities();
            // The broadcast sends the alarm id to the wakeful receiver, as a firing alarm would.
            // Under the silent ringer it starts the ringing screen only when the option is on.
            app.sendBroadcast(new Intent(app, AlarmManagerHelperWakeful.class).putExtra("id", alarm.getId()));
            ShadowLooper.idleMainLooper();
            assertEquals(on, shadowOf(app).getNextStartedActivity() != null);
        }
        settings.findViewById(R.id.swSfAlarmStream).performClick();
        // The alarm stream switch stores 1 and then 2 on successive clicks.
        assertEquals(1, pref.getInt(P + "alarmStream", -1));
        settings.findViewById(R.id.swSfAlarmStream).performClick();
        assertEquals(2, pref.getInt(P + "alarmStream", -1));

        // The ringing screen now offers snooze, asks the math question and vibrates.
        ringing = ring(alarm.getId());
        List<String> ringTexts = texts(ringing);
        // The "=" belongs to the math question enabled by questionToDismissAlert.
        assertTrue(ringTexts.toString(), ringTexts.contains("Snooze") && ringTexts.contains("="));
        assertTrue(shadowOf((Vibrator) ringing.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        ringing.finish();

        // Time format: both values show in the list.
        settings.findViewById(R.id.rbSfTime24).performClick();
        assertEquals(2, pref.getInt(P + "timeFormat", 0));
        // An alarm stored at 7:45 shows as "07:45" in the 24-hour format (2) and as "07:45 AM" in
        // the 12-hour format (1).
        assertTrue(texts(start(AlarmListActivityMaterial.class)).contains("07:45"));
        settings.findViewById(R.id.rbSfTime12).performClick();
        assertEquals(1, pref.getInt(P + "timeFormat", 0));
        assertTrue(texts(start(AlarmListActivityMaterial.class)).contains("07:45 AM"));

        // Theme colours (a plain and a gradient one) restyle the list; the settings screen is recreated.
        for (int color : new int[]{3, 6}) {
            ((Spinner) settings.findViewById(R.id.spSfThemeColor)).setSelection(color - 1);
            ShadowLooper.idleMainLooper();
            assertEquals(color, pref.getInt(P + "themeColor", 0));
            // Changing the colour recreates the settings activity, so the controller's current
            // instance must be a new object. It is re-read for later clicks.
            assertTrue(settings != controller.get());
            settings = controller.get();
            // Colour 3 is expected to map to materialDarkPink and colour 6 to gradientBlue.
            int style = color == 3 ? R.style.materialDarkPink : R.style.gradientBlue;
            assertEquals(colorPrimary(new ContextThemeWrapper(settings, style)), colorPrimary(start(AlarmListActivityMaterial.class)));
        }

        // Design: classic, then material again, decides which list the launcher opens.
        settings.findViewById(R.id.rbSfThemeClassic).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pref.getInt(P + "theme", 0));
        assertEquals(AlarmListActivity.class.getName(), next(start(LauncherActivity.class)));
        // The classic click recreated the screen, so the material button is looked up on the
        // controller's current instance.
        controller.get().findViewById(R.id.rbSfThemeMaterial).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, pref.getInt(P + "theme", 0));
        assertEquals(AlarmListActivityMaterial.class.getName(), next(start(LauncherActivity.class)));
    }

    @Test
    public void eachOptionOpensItsDialogOnPhonesInBothDesignsAndStoresItsValues() throws Exception {
        // options, tags, controls and keys are parallel arrays: the row, its dialog's fragment
        // tag, the control to press, and the key that press must store.
        int[] options = {R.id.tvSfQuestionToDismissAlertOptions, R.id.tvSfSnoozeOptions, R.id.tvSfVolumeIncreaseGraduallyOptions,
                R.id.tvSfAutoSnoozeDismissOptions, R.id.tvSfCheckIWokeUpOptions, R.id.tvSfTalkingAlarmOptions};
        String[] tags = {SettingsActivity.MATH_QUESTION_SETTINGS_TAG, SettingsActivity.SNOOZE_SETTINGS_TAG,
                SettingsActivity.INCREASE_VOLUME_SETTINGS_TAG, SettingsActivity.AUTO_DISMISS_SETTINGS_TAG,
                SettingsActivity.CHECK_I_WOKE_UP_TAG, SettingsActivity.TALKING_ALARM_TAG};
        int[] controls = {R.id.rbGenius, R.id.ibSnoozeIntervalsAddMinute, R.id.rbMinute, R.id.ccbSnoozeAfterDismiss,
                R.id.cbCheckIWokeUpAfterSnooze, R.id.ccbAlarmSayTime};
        String[] keys = {"mathQuestionDifficultyLevel", "snoozeTime", "timeTillAlarmVolume", "snoozeAfterAutoDismiss",
                "timeTillLaunchAlarmAfterSnooze", "sayTheTime"};
        // Classic design, then material with a gradient colour.
        for (int theme : new int[]{1, 2}) {
            // clear() gives each design an empty store, and commit() writes it before the activity
            // starts. Colour 7 is the gradient colour named in the comment above.
            pref.edit().clear().putInt(P + "theme", theme).putInt(P + "themeColor", 7).commit();
            Activity settings = start(SettingsActivity.class);
            for (int i = 0; i < options.length; i++) {
                settings.findViewById(options[i]).performClick();
                // The dialog is added by a fragment transaction. Running the pending transactions
                // lets findFragmentByTag find it.
                settings.getFragmentManager().executePendingTransactions();
                DialogFragment dialog = (DialogFragment) settings.getFragmentManager().findFragmentByTag(tags[i]);
                assertTrue(tags[i], dialog.getDialog().isShowing());
                if (i == 3) {
                    // Index 3 is the auto-dismiss dialog, the only one whose class depends on the
                    // design.
                    assertEquals(theme == 1 ? AutoDismissDialog.class : AutoDismissDialogMaterial.class, dialog.getClass());
                }
                if (i == 5) {
                    // The talking alarm's values are seconds.
                    List<String> talking = AppTestSupport.texts(dialog.getDialog().getWindow().getDecorView());
                    assertTrue(talking.toString(), talking.contains("Start talking after 5 seconds")
                            && talking.contains("Repeat every 15 seconds"));
                }
                dialog.getDialog().findViewById(controls[i]).performClick();
                assertTrue(keys[i], pref.contains(P + keys[i]));
                // Each dialog is dismissed before the next row is clicked, so only one is showing
                // at a time.
                dialog.dismiss();
            }
            assertEquals(3, pref.getInt(P + "mathQuestionDifficultyLevel", 0));
            // rbMinute is expected to store 60 for timeTillAlarmVolume.
            assertEquals(60, pref.getInt(P + "timeTillAlarmVolume", 0));
        }
    }

    @Test
    public void vibrateSettingsStoreThePatternTheRingingScreenVibrates() throws Exception {
        Alarm alarm = AppTestSupport.storeAlarm(6, 0, "Buzz", true);
        Activity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.swSfVibrate).performClick();
        settings.findViewById(R.id.tvSfVibrateOptions).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.sbVibrateLength)).setProgress(9);
        ((SeekBar) dialog.findViewById(R.id.sbTimeBetweenVibrates)).setProgress(19);
        // The asserts pair SeekBar progress 9 with 1000 ms of vibration, and progress 19 with a
        // 2000 ms pause.
        assertEquals(1000, pref.getInt(P + "vibrateLength", 0));
        assertEquals(2000, pref.getInt(P + "timeBetweenVibrates", 0));

        Activity ringing = ring(alarm.getId());
        // A Vibrator pattern starts with a delay and then alternates on and off times. This one is
        // no delay, 1000 ms on and 2000 ms off, taken from the two stored values.
        assertArrayEquals(new long[]{0, 1000, 2000}, shadowOf((Vibrator) ringing.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    @Config(qualifiers = "fr")
    public void speakInEnglishShowsOnlyWhenTextToSpeechSupportsTheDeviceLanguage() throws Exception {
        for (boolean supported : new boolean[]{false, true}) {
            if (supported) {
                // The availability added in the second pass stays registered, so the unsupported
                // case has to run first.
                ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
            }
            Activity settings = start(SettingsActivity.class);
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            settings.findViewById(R.id.tvSfTalkingAlarmOptions).performClick();
            settings.getFragmentManager().executePendingTransactions();
            DialogFragment dialog = (DialogFragment) settings.getFragmentManager().findFragmentByTag(SettingsActivity.TALKING_ALARM_TAG);
            // SettingsActivity records the language check in mLanguageIsSupported. The dialog's
            // English option follows it.
            assertEquals(supported, ((SettingsActivity) settings).mLanguageIsSupported);
            assertEquals(supported, dialog.getDialog().findViewById(R.id.ccbSpeakInEnglish).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    @Config(qualifiers = "ar")
    public void theWokeUpCheckDialogMarksMinutesWrittenInArabicDigits() throws Exception {
        Activity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.tvSfCheckIWokeUpOptions).performClick();
        settings.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) settings.getFragmentManager().findFragmentByTag(SettingsActivity.CHECK_I_WOKE_UP_TAG);
        assertEquals(Arrays.asList("\u0661\u0660", "\u0661\u0665"), AppTestSupport.boldParts(
                dialog.getDialog().getWindow().getDecorView(), R.id.tvLaunchAppTimeLabel, R.id.tvLaunchAlarmTimeLabel));
    }

    @Test
    public void theDefaultToneChosenHereBecomesTheToneOfNewAlarms() throws Exception {
        Uri tone = Uri.parse("content://media/internal/audio/media/12");
        Activity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.llSfAlarmTone).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // Returns the picked URI as the picker's result. The screen stores it under alarmTone.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), pref.getString(P + "alarmTone", null));

        // A new alarm saved in the editor takes it (the editor first checks that the tone plays).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(settings, tone), new ShadowMediaPlayer.MediaInfo());
        // The editor is saved without any edits, so the new alarm gets only the default tone and
        // default values.
        start(AlarmActivity.class).findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        List<Alarm> alarms = AlarmLab.get(settings).getAlarms();
        assertEquals(1, alarms.size());
        assertEquals(tone, alarms.get(0).getAlarmTone());
    }
}
