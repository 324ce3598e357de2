/*
 * Drives the alarm editor activity under Robolectric. The editor is opened from the list's add
 * button, from a tapped row or straight from an intent. The tests set the time wheels, days,
 * label, volume, tone and snooze controls, then press Save or Delete. They check the stored Alarm,
 * the single broadcast left in AlarmManager, the minutes-left toast and the activity started next.
 * setUp clears the alarm store and sets timeFormat to 1, under which the wheels show hour, minute
 * and AM/PM, so every shownTime string is 12-hour. Each start or click helper calls
 * AppTestSupport.idleLoaders() before returning, so the assertions run only after that call.
 */
package com.telnovio.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Issue 3, jobs 3-4: the editor adds, edits and deletes alarms; the 12-hour AM/PM carry. */
@RunWith(RobolectricTestRunner.class)
public class AlarmEditorTest {

    /**
     * Extra key the list puts on the editor intent for an existing alarm; the add test checks that
     * it is absent for a new alarm.
     */
    private static final String ALARM_ID = "com.fux.alarmclock.alarm_id";
    private Context context;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetAlarmLab();
        context = RuntimeEnvironment.getApplication();
        // The wheel arithmetic in the add test and the "hh:mm AM" strings below hold only with
        // this timeFormat value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("com.fux.alarmclock.timeFormat", 1).apply();
    }

    /** Lets MediaPlayer load a tone, as it does on a device. */
    private void playable(Uri tone) {
        // The tone is registered with a 1000 ms duration and no preparation delay. A tone not
        // registered here cannot be loaded, and the can't-load test relies on that by skipping
        // this call.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static Activity start(Class<? extends Activity> type, Intent intent) throws Exception {
        // setup() takes the activity through create, start, resume and visible before the loaders
        // are idled.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        AppTestSupport.idleLoaders();
        return activity;
    }

    private static Activity click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        AppTestSupport.idleLoaders();
        return activity;
    }

    private static String shown(Activity editor, int pickerId) {
        NumberPicker picker = (NumberPicker) editor.findViewById(pickerId);
        // getDisplayedValues is indexed from zero while getValue counts from getMinValue, so the
        // minimum is subtracted; with minimum 1 and value 6, the label is displayedValues[5].
        return picker.getDisplayedValues()[picker.getValue() - picker.getMinValue()];
    }

    /** "hh:mm a" as the wheels show it. */
    private static String shownTime(Activity editor) {
        return shown(editor, R.id.hours) + ":" + shown(editor, R.id.minutes) + " " + shown(editor, R.id.amOrPm);
    }

    /** Taps the list row that shows label, as the ListView does. */
    private static Intent tapRow(Activity list, String label) {
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // Only rows currently laid out as child views are searched.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppTestSupport.texts(rows.getChildAt(i)).contains(label)) {
                // A child index is not an adapter position, so the first visible position is
                // added. The item id comes from the adapter, so the click carries what a real tap
                // would.
                int position = rows.getFirstVisiblePosition() + i;
                rows.performItemClick(rows.getChildAt(i), position, rows.getItemIdAtPosition(position));
                // Returns the next activity the list started, or null if the tap started none.
                return shadowOf(list).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + label);
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private int scheduledAlarmId() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmManager().getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The broadcast intent saved in the PendingIntent carries the alarm id under "id"; -1
        // shows the extra was missing.
        return shadowOf(alarms.get(0).operation).getSavedIntent().getIntExtra("id", -1);
    }

    /** Minutes from now to the next hh:mm on one of the days (Calendar.SUNDAY...; any day when none). */
    private static int minutesUntil(int hourOfDay, int minute, int... days) {
        Calendar now = Calendar.getInstance();
        Calendar at = (Calendar) now.clone();
        at.set(Calendar.HOUR_OF_DAY, hourOfDay);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        // Steps one day at a time until the time lies after now and, when days are given, falls on
        // one of them. binarySearch needs days in ascending order, which Calendar.MONDAY before
        // Calendar.FRIDAY is. Example: on a Wednesday at 10:00, asking for 09:00 on Monday or
        // Friday skips today (already past) and Thursday, and lands on Friday, 47 hours = 2820
        // minutes ahead.
        while (!at.after(now) || (days.length > 0 && Arrays.binarySearch(days, at.get(Calendar.DAY_OF_WEEK)) < 0)) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        // now still has its seconds, so the difference is rounded to the nearest whole minute.
        return (int) Math.round((at.getTimeInMillis() - now.getTimeInMillis()) / 60000.0);
    }

    /** Opens the editor from the list, Save, and returns the list the editor goes back to. */
    @Test
    public void addButtonOpensTheEditorWhoseSaveStoresSchedulesAndListsTheAlarm() throws Exception {
        // Both snooze preferences are on before the editor opens, and the snooze checkbox and bars
        // below are set with them on.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("com.fux.alarmclock.snooze", true).putBoolean("com.fux.individualSnoozeSettings", true).apply();
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        playable(tone);
        // A null intent opens the list as a plain launch.
        Activity list = start(AlarmListActivityMaterial.class, null);
        click(list, R.id.fabAddAlarm);
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), add.getComponent().getClassName());
        // No alarm id on the intent, so the editor opens for a new alarm.
        assertFalse(add.hasExtra(ALARM_ID));

        Activity editor = start(AlarmActivity.class, add);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 200);
        // 200 minutes ahead puts the alarm in the future, today or tomorrow. The minute is cut to
        // a multiple of 5 because the minute wheel index is minute / 5. Hour wheel index (hour +
        // 11) % 12 and AM/PM index hour / 12 turn 24-hour time into wheel positions: 200 minutes
        // after 09:47 is 13:07, giving minute 5, hour index 0 and PM index 1.
        int hour = at.get(Calendar.HOUR_OF_DAY), minute = at.get(Calendar.MINUTE) / 5 * 5;
        ((NumberPicker) editor.findViewById(R.id.hours)).setValue((hour + 11) % 12);
        ((NumberPicker) editor.findViewById(R.id.amOrPm)).setValue(hour / 12);
        ((NumberPicker) editor.findViewById(R.id.minutes)).setValue(minute / 5);
        // Monday and Friday end up as indices 1 and 5 of the seven-entry day array, which starts
        // at Sunday.
        click(editor, R.id.btnRepeatMonday);
        click(editor, R.id.btnRepeatFriday);
        ((EditText) editor.findViewById(R.id.etLabel)).setText("Swim");
        ((SeekBar) editor.findViewById(R.id.seekBarVolume)).setProgress(60);
        click(editor, R.id.rbRingtone);
        // Choosing the ringtone option must start the system ringtone picker. receiveResult then
        // hands back the registered tone as if the user had picked it.
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        ((CheckBox) editor.findViewById(R.id.ccbSnoozeAddAlarmScreen)).setChecked(true);
        ((SeekBar) editor.findViewById(R.id.sbTimeBetweenSnoozesAddAlarmScreen)).setProgress(7);
        ((SeekBar) editor.findViewById(R.id.sbMaxNumOfSnoozesAddAlarmScreen)).setProgress(2);
        // The bar progress values 7 and 2 come back from the saved alarm as an interval of 10 and
        // a maximum of 3, so the stored snooze values are not the raw progress values.
        click(editor, R.id.btnSave);

        List<Alarm> alarms = AlarmLab.get(context).getAlarms();
        assertEquals(1, alarms.size());
        Alarm saved = alarms.get(0);
        assertEquals(hour + ":" + minute, saved.getHourOfDay() + ":" + saved.getMinute());
        assertEquals("[false, true, false, false, false, true, false]", Arrays.toString(saved.getActiveDays()));
        // The label is what Alarm.toString returns, as the list-menu tests also rely on.
        assertEquals("Swim", saved.toString());
        assertEquals(60, saved.getMaxVolume());
        assertEquals(tone, saved.getAlarmTone());
        // Tone type 1 is what a tone chosen through the ringtone option is stored as.
        assertEquals(1, saved.getToneType());
        assertTrue(saved.isAllowSnooze());
        assertEquals(10, saved.getSnoozeIntervalLength());
        assertEquals(3, saved.getMaxNumOfSnoozes());

        Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(AlarmListActivityMaterial.class.getName(), back.getComponent().getClassName());
        // After saving, the editor restarts the list with FLAG_ACTIVITY_CLEAR_TASK instead of just
        // finishing.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Activity newList = start(AlarmListActivityMaterial.class, back);
        // Moves the main looper clock forward 600 ms and runs what falls due before the list text,
        // the schedule and the toast are read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(AppTestSupport.texts(newList.findViewById(android.R.id.list)).contains("Swim"));
        assertEquals(saved.getId(), scheduledAlarmId());
        int left = AlarmListTest.toastMinutes(ShadowToast.getTextOfLatestToast());
        // One minute of slack covers the rounding of the toast's whole minutes against
        // minutesUntil and the clock moving during the test.
        assertTrue(left + " minutes left", Math.abs(left - minutesUntil(hour, minute, Calendar.MONDAY, Calendar.FRIDAY)) <= 1);
    }

    @Test
    public void tappingARowEditsThatAlarmAndDeleteInTheEditorRemovesIt() throws Exception {
        // Save fails when the tone cannot be loaded, as the can't-load test shows, so the default
        // ringtone is made loadable first.
        playable(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        // A second alarm shows that editing and deleting affect only the tapped row; "Other" must
        // survive both.
        AppTestSupport.storeAlarm(5, 0, "Other", false);
        Alarm alarm = AppTestSupport.storeAlarm(6, 0, "Old", true);
        Activity list = start(AlarmListActivityMaterial.class, null);
        Intent edit = tapRow(list, "Old");
        assertEquals(alarm.getId(), edit.getIntExtra(ALARM_ID, -1));

        Activity editor = start(AlarmActivity.class, edit);
        // Hours are zero-padded on the wheel, so 6:00 shows as "06:00 AM".
        assertEquals("06:00 AM", shownTime(editor));
        // One press of the up-minute button moves the time 5 minutes, from 06:00 to 06:05.
        click(editor, R.id.ibUpMinute);
        click(editor, R.id.btnRepeatTuesday);
        ((EditText) editor.findViewById(R.id.etLabel)).setText("New");
        click(editor, R.id.btnSave);

        Alarm saved = AlarmLab.get(context).getAlarm(alarm.getId());
        // The concatenation does not pad, so 06:05 reads "6:5".
        assertEquals("New 6:5", saved + " " + saved.getHourOfDay() + ":" + saved.getMinute());
        assertEquals("[false, false, true, false, false, false, false]", Arrays.toString(saved.getActiveDays()));
        // Saving an edited alarm updates it in place; there are still two alarms.
        assertEquals(2, AlarmLab.get(context).getAlarms().size());
        list = start(AlarmListActivityMaterial.class, shadowOf(editor).getNextStartedActivity());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The one scheduled broadcast belongs to the edited alarm, not to "Other".
        assertEquals(alarm.getId(), scheduledAlarmId());
        int left = AlarmListTest.toastMinutes(ShadowToast.getTextOfLatestToast());
        assertTrue(left + " minutes left", Math.abs(left - minutesUntil(6, 5, Calendar.TUESDAY)) <= 1);

        editor = start(AlarmActivity.class, tapRow(list, "New"));
        click(editor, R.id.btnDeleteAlarm);
        // Delete from the editor removes only that alarm, cancels its AlarmManager entry, leaves
        // no notification 0 and goes back to the list.
        assertEquals("[Other]", AlarmLab.get(context).getAlarms().toString());
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(0));
        assertEquals(AlarmListActivityMaterial.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    /** The label field's own placeholder typed as a label, and no day chosen: a one-time alarm without label. */
    @Test
    public void savingThePlaceholderLabelWithNoDayStoresAnUnlabelledOneTimeAlarm() throws Exception {
        playable(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        // The intent has no id extra, so the editor treats this as a new alarm.
        Activity editor = start(AlarmActivity.class, new Intent(context, AlarmActivity.class));
        ((EditText) editor.findViewById(R.id.etLabel)).setText("Alarm label");
        click(editor, R.id.btnSave);

        Alarm saved = AlarmLab.get(context).getAlarms().get(0);
        assertEquals("", saved.toString());
        assertEquals("[false, false, false, false, false, false, false]", Arrays.toString(saved.getActiveDays()));
        Activity list = start(AlarmListActivityMaterial.class, shadowOf(editor).getNextStartedActivity());
        // A row with no active days shows "Never".
        assertTrue(AppTestSupport.texts(list.findViewById(android.R.id.list)).contains("Never"));
    }

    @Test
    public void aToneThatCannotBeLoadedIsReportedAndNothingIsSaved() throws Exception {
        // No tone is registered here, so the tone cannot be loaded when Save is pressed.
        Activity editor = start(AlarmActivity.class, new Intent(context, AlarmActivity.class));
        click(editor, R.id.btnSave);

        // The failure shows as a dialog with the can_not_load_selected_ringtone text; no alarm is
        // stored and no activity is started.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.can_not_load_selected_ringtone), message.getText().toString());
        assertTrue(AlarmLab.get(context).getAlarms().isEmpty());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    /** Issue 3 gap: in 12-hour mode AM/PM turns when the hour reaches "12", not at the wrap to "01". */
    @Test
    public void minuteButtonsCarryIntoTheHourAndTurnAmPmAtTwelve() throws Exception {
        playable(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        Alarm morning = AppTestSupport.storeAlarm(11, 55, "Morning", true);
        Activity editor = start(AlarmActivity.class, new Intent(context, AlarmActivity.class).putExtra(ALARM_ID, morning.getId()));
        // 11:55 plus 5 minutes carries into the hour. AM turns to PM when the hour reaches 12, and
        // the down button undoes both steps; noon is saved as hour 12.
        assertEquals("11:55 AM", shownTime(editor));
        assertEquals("12:00 PM", shownTime(click(editor, R.id.ibUpMinute)));
        assertEquals("11:55 AM", shownTime(click(editor, R.id.ibDownMinute)));
        click(click(editor, R.id.ibUpMinute), R.id.btnSave);
        Alarm saved = AlarmLab.get(context).getAlarm(morning.getId());
        assertEquals("12:0", saved.getHourOfDay() + ":" + saved.getMinute());

        Alarm noon = AppTestSupport.storeAlarm(12, 55, "Noon", true);
        editor = start(AlarmActivity.class, new Intent(context, AlarmActivity.class).putExtra(ALARM_ID, noon.getId()));
        // From 12:55 PM the carry goes to 01:00 PM with no AM/PM change, and going back down
        // restores 12:55 PM.
        assertEquals("01:00 PM", shownTime(click(editor, R.id.ibUpMinute)));
        assertEquals("12:55 PM", shownTime(click(editor, R.id.ibDownMinute)));

        Alarm night = AppTestSupport.storeAlarm(23, 55, "Night", true);
        editor = start(AlarmActivity.class, new Intent(context, AlarmActivity.class).putExtra(ALARM_ID, night.getId()));
        // 23:55 plus 5 minutes becomes 12:00 AM, and Save stores it as hour 0, midnight. The
        // wheels are read on the same activity after Save.
        click(click(editor, R.id.ibUpMinute), R.id.btnSave);
        assertEquals("12:00 AM", shownTime(editor));
        saved = AlarmLab.get(context).getAlarm(night.getId());
        assertEquals("0:0", saved.getHourOfDay() + ":" + saved.getMinute());
    }
}
