/*
 * Checks the alarm list in both designs. Rows built from alarms stored through AlarmDatabaseHelper
 * must show the time, label, bold active-day letters and an on/off switch. Flipping a switch must
 * update the stored state, move the single AlarmManager broadcast to the next alarm that is on,
 * update notification 0 and toast the time left. Helpers store alarms directly, find rows by
 * position or label and parse the toast; switchOf by label and toastMinutes are package-visible,
 * and AlarmEditorTest uses toastMinutes. The last two tests check that the list still shows its
 * alarms after a toggle followed by recreation or restart, and that its loader delivers an open
 * cursor after a reset.
 */
package com.telnovio.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.Loader;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Issue 3, jobs 1-2: the alarm list shows the stored alarms, and its switches turn them on and off. */
@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetAlarmLab();
        context = RuntimeEnvironment.getApplication();
    }

    /** Stores an alarm through the app's database helper; days are 0 (Sunday) to 6. */
    private Alarm store(int hourOfDay, int minute, String label, boolean on, int... days) {
        Alarm alarm = new Alarm(context, false);
        alarm.setHourOfDay(hourOfDay);
        alarm.setMinute(minute);
        alarm.setLabel(label);
        alarm.setOn(on ? Alarm.ACTIVE : Alarm.INACTIVE);
        // Day indices run 0 (Sunday) to 6, so days 1, 3, 5 make the row's bold letters "MoWeFr".
        for (int day : days) {
            alarm.setActiveDay(day, true);
        }
        new AlarmDatabaseHelper(context).insertAlarm(alarm);
        return alarm;
    }

    /** An alarm that rings the given number of minutes from now (by the wall clock the app reads). */
    private Alarm storeIn(int minutesFromNow, String label, boolean on) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutesFromNow);
        // Seconds are dropped, so the alarm lies up to a minute sooner than minutesFromNow; a time
        // past midnight wraps to an hour early in the day. The toast checks allow one minute of
        // slack.
        return store(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), label, on);
    }

    private static View row(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // getChildAt takes a child index, not an adapter position, so the first visible position
        // is subtracted.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static SwitchCompat switchOf(Activity activity, int position) {
        return (SwitchCompat) row(activity, position).findViewById(R.id.switchAlarmOnOff);
    }

    /** The switch of the row that shows label. */
    static SwitchCompat switchOf(Activity activity, String label) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppTestSupport.texts(list.getChildAt(i)).contains(label)) {
                return (SwitchCompat) list.getChildAt(i).findViewById(R.id.switchAlarmOnOff);
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The bold day letters of a row, e.g. "MoWeFr". */
    private static String boldDays(View row) {
        StringBuilder days = new StringBuilder();
        for (int id : new int[]{R.id.tvSun, R.id.tvMon, R.id.tvTue, R.id.tvWed, R.id.tvThu, R.id.tvFri, R.id.tvSat}) {
            TextView day = (TextView) row.findViewById(id);
            // A TextView may have no typeface set, so null is ruled out before testing the BOLD
            // bit of the style.
            if (day.getTypeface() != null && (day.getTypeface().getStyle() & Typeface.BOLD) != 0) {
                days.append(day.getText());
            }
        }
        return days.toString();
    }

    private static ShadowAlarmManager alarmManager(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm id carried by the one broadcast the app left in AlarmManager. */
    private int scheduledAlarmId() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmManager(context).getScheduledAlarms();
        assertEquals(1, alarms.size());
        return shadowOf(alarms.get(0).operation).getSavedIntent().getIntExtra("id", -1);
    }

    private Notification nextAlarmNotification() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** Minutes named by a "Alarm in H hours and M minutes" toast. */
    static int toastMinutes(String toast) {
        Matcher m = Pattern.compile("Alarm in (\\d+) hours and (\\d+) minutes").matcher(toast);
        // matches() needs the whole toast to fit the pattern. "Alarm in 2 hours and 30 minutes"
        // gives 2 * 60 + 30 = 150.
        assertTrue(toast, m.matches());
        return Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2));
    }

    private static void assertRows(Activity list) {
        View work = row(list, 0);
        List<String> texts = AppTestSupport.texts(work);
        // 6:40 and 21:05 must show as "06:40 AM" and "09:05 PM" in both designs.
        assertTrue(texts.toString(), texts.contains("06:40 AM"));
        assertTrue(texts.toString(), texts.contains("Work"));
        assertEquals("MoWeFr", boldDays(work));
        assertTrue(switchOf(list, 0).isChecked());

        texts = AppTestSupport.texts(row(list, 1));
        assertTrue(texts.toString(), texts.contains("09:05 PM"));
        assertTrue(texts.toString(), texts.contains("Gym"));
        // A row with no active days shows "Never".
        assertTrue(texts.toString(), texts.contains("Never"));
        assertFalse(switchOf(list, 1).isChecked());
    }

    @Test
    public void bothDesignsListTheStoredAlarmsWithTimeLabelDaysAndSwitch() throws Exception {
        store(21, 5, "Gym", false);
        store(6, 40, "Work", true, 1, 3, 5);

        Activity material = Robolectric.buildActivity(AlarmListActivityMaterial.class).setup().get();
        AppTestSupport.idleLoaders();
        assertRows(material);
        assertTrue(Color.red(neverColor(material)) > 128);   // light on the dark material list

        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("com.fux.alarmclock.theme", 1).apply();
        Activity classic = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
        AppTestSupport.idleLoaders();
        assertRows(classic);
        assertTrue(Color.red(neverColor(classic)) < 128);    // dark on the white classic list
    }

    private static int neverColor(Activity list) {
        // Row 1 has no active days, so its Sunday letter shows the inactive-day colour that the
        // callers compare.
        return ((TextView) row(list, 1).findViewById(R.id.tvSun)).getCurrentTextColor();
    }

    @Test
    public void switchesStoreTheStateScheduleTheNextAlarmAndNameItInTheNotification() throws Exception {
        Alarm later = storeIn(300, "Later", true);
        Alarm sooner = storeIn(150, "Sooner", false);
        Activity list = Robolectric.buildActivity(AlarmListActivityMaterial.class).setup().get();
        AppTestSupport.idleLoaders();
        // Only "Later" is on, so the one scheduled broadcast is its own.
        assertEquals(later.getId(), scheduledAlarmId());

        switchOf(list, "Sooner").performClick();
        // Moves the main looper clock 600 ms forward and runs what falls due before reading the
        // store, schedule, notification and toast.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(1, AlarmLab.get(context).getAlarm(sooner.getId()).isOn());
        // Switching "Sooner" on moves the schedule to it, since it rings before "Later". The
        // notification text must end with its time, and the toast about 150 minutes.
        assertEquals(sooner.getId(), scheduledAlarmId());
        String time = Methods.getAlarmTimeInChosenFormat(sooner, context, false);
        assertTrue(nextAlarmNotification().extras.getString(Notification.EXTRA_TEXT).endsWith(time));
        int minutes = toastMinutes(ShadowToast.getTextOfLatestToast());
        assertTrue("" + minutes, Math.abs(minutes - 150) <= 1);

        switchOf(list, "Sooner").performClick();
        switchOf(list, "Later").performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(-1, AlarmLab.get(context).getAlarm(sooner.getId()).isOn());
        assertEquals(-1, AlarmLab.get(context).getAlarm(later.getId()).isOn());
        // With both alarms off, no broadcast is left and notification 0 is cancelled.
        assertTrue(alarmManager(context).getScheduledAlarms().isEmpty());
        assertNull(nextAlarmNotification());
    }

    /** Issue 3 gap: a toggle used to close the cursor the loader hands back when the list is recreated. */
    @Test
    public void listKeepsShowingTheAlarmsAfterAToggleWhenRecreatedOrRestarted() throws Exception {
        // Stored off, then switched on before recreation, so a checked switch afterwards shows the
        // stored state was reloaded.
        Alarm alarm = store(8, 20, "Bus", false);
        ActivityController<AlarmListActivityMaterial> controller =
                Robolectric.buildActivity(AlarmListActivityMaterial.class).setup();
        AppTestSupport.idleLoaders();
        switchOf(controller.get(), "Bus").performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        // recreate() builds a new activity instance whose list must load again and still show the
        // row.
        controller.recreate();   // rotation
        AppTestSupport.idleLoaders();
        assertTrue(switchOf(controller.get(), "Bus").isChecked());

        // After a stop/restart cycle the switch must still respond, turning the alarm off and
        // storing -1.
        controller.pause().stop().restart().start().resume();   // screen off and on
        AppTestSupport.idleLoaders();
        switchOf(controller.get(), "Bus").performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertFalse(switchOf(controller.get(), "Bus").isChecked());
        assertEquals(-1, AlarmLab.get(context).getAlarm(alarm.getId()).isOn());
    }

    @Test
    public void listLoaderStartedAgainAfterAResetLoadsAnOpenCursor() throws Exception {
        store(8, 20, "Bus", false);
        AlarmListActivity list = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
        AlarmListFragment fragment = (AlarmListFragment) list.getSupportFragmentManager().getFragments().get(0);
        // The loader comes straight from the fragment's onCreateLoader, and the listener records
        // every cursor it delivers.
        Loader<AsyncResult<Cursor>> loader = fragment.onCreateLoader(0, null);
        List<Cursor> delivered = new ArrayList<>();
        loader.registerListener(0, (l, result) -> delivered.add(result.getData()));
        loader.startLoading();
        AppTestSupport.idleLoaders();
        // A reset followed by a new start must deliver a fresh cursor. The last one must still be
        // open and hold the single stored alarm.
        loader.reset();
        loader.startLoading();
        AppTestSupport.idleLoaders();

        Cursor last = delivered.get(delivered.size() - 1);
        assertFalse(last.isClosed());
        assertEquals(1, last.getCount());
    }
}
