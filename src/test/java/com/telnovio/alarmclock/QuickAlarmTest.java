/*
 * Tests for the quick alarm, which sets a one-time alarm a chosen span from now. It is opened from
 * the material list's floating button, the classic list's button, a tablet detail pane and the
 * fall-asleep screen's timer picker. The span shows as hours and minutes and is changed by
 * buttons, a sign toggle or dragging a circular bar; span reads it back. Judging by the checks,
 * the display is the bar's progress plus one minute: the starting "07:00" stands for 420 minutes
 * and the range runs from "00:01" (progress 0) to "12:01" (progress 720). assertSavedAndShown
 * checks everything a list-side Save leaves behind: the stored row, the preferences, the restarted
 * list with its toast and the AlarmManager schedule.
 */
package com.telnovio.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The quick alarm: the dialog from the list, the tablet pane, and the fall-asleep timer picker. */
@RunWith(RobolectricTestRunner.class)
public class QuickAlarmTest {

    private Context context;
    private SharedPreferences pref;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetAlarmLab();
        context = RuntimeEnvironment.getApplication();
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Save probes the default tone with MediaPlayer; let it load.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, new Alarm(context, true).getAlarmTone()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void materialFabSetsOneTimeAlarmAndListShowsIt() throws Exception {
        FragmentActivity list = Robolectric.buildActivity(AlarmListActivityMaterial.class).setup().get();
        list.findViewById(R.id.fabTimer).performClick();
        // quickDialog runs pending transactions and idles first, because the dialog fragment is
        // added asynchronously after the click.
        Dialog d = quickDialog(list, "quick alarm");
        assertEquals("07:00", span(d));
        d.findViewById(R.id.button30Minutes).performClick();
        d.findViewById(R.id.buttonPlusMinus).performClick();
        d.findViewById(R.id.button5Minutes).performClick();
        // 420 + 30 = 450 minutes; after the toggle the 5 is taken off, giving 445 = 07:25.
        assertEquals("07:25", span(d));

        // Taken just before Save so the expected trigger time can be bounded from this instant.
        long before = System.currentTimeMillis();
        d.findViewById(R.id.btnSaveQuickAlarm).performClick();

        // The stored bar progress is one less than the alarm's minutes: 444 for 445.
        assertEquals(444, pref.getInt("progressBarProgress", -1));
        assertSavedAndShown(list, AlarmListActivityMaterial.class, 445, before);
    }

    @Test
    public void classicButtonSavesTheBarsUpperEnd() throws Exception {
        pref.edit().putInt("com.fux.alarmclock.theme", 1).commit();
        FragmentActivity list = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
        list.findViewById(R.id.btnQuickAlarm).performClick();
        Dialog d = quickDialog(list, "quick alarm");
        // Twelve steps of 30 from 420 would reach 780 minutes, beyond the range, so the value
        // stops at the top.
        for (int i = 0; i < 12; i++) {
            d.findViewById(R.id.button30Minutes).performClick();
        }
        // 12:01 is 721 minutes, which is saved as progress 720.
        assertEquals("12:01", span(d));

        long before = System.currentTimeMillis();
        d.findViewById(R.id.btnSaveQuickAlarm).performClick();

        // The classic list finishes itself on Save; its replacement is read from the next started
        // activity.
        assertTrue(list.isFinishing());
        assertEquals(720, pref.getInt("progressBarProgress", -1));
        assertSavedAndShown(list, AlarmListActivity.class, 721, before);
    }

    @Test
    @Config(qualifiers = "sw800dp-land")
    public void tabletPaneSetsAlarmAndHandsItsIdToTheList() throws Exception {
        pref.edit().putInt("com.fux.alarmclock.theme", 1).commit();
        FragmentActivity list = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
        list.findViewById(R.id.btnQuickAlarm).performClick();
        // The sw800dp-land qualifier gives the two-pane layout, so the quick alarm opens in the
        // detail pane; idling two seconds lets the pane's transaction and delayed work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View pane = onlyQuickAlarmPane(list);
        pane.findViewById(R.id.button15Minutes).performClick();
        pane.findViewById(R.id.buttonPlusMinus).performClick();
        pane.findViewById(R.id.button1Minute).performClick();
        // 420 + 15 = 435, then minus 1 gives 434 minutes = 07:14, which matches the minutes passed
        // below.
        assertEquals("07:14", span(pane));

        long before = System.currentTimeMillis();
        pane.findViewById(R.id.btnSaveQuickAlarm).performClick();

        assertTrue(list.isFinishing());
        assertTrue(pref.getBoolean("lastAlarmIsQuickAlarm", false));
        FragmentActivity relisted = assertSavedAndShown(list, AlarmListActivity.class, 434, before);
        // The restarted list shows the quick alarm pane again with the same span.
        assertEquals("07:14", span(onlyQuickAlarmPane(relisted)));

        // A stored alarm tapped next takes the pane, and the next start opens the editor again.
        ((AlarmListActivity) relisted).onItemSelected(pref.getInt("android.content.Intent.alarmId", -1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(relisted.getSupportFragmentManager().findFragmentById(R.id.alarm_detail_container));
        assertFalse(pref.getBoolean("lastAlarmIsQuickAlarm", true));
    }

    @Test
    public void fallAsleepTimerReturnsTheLowerEndAndWritesNoAlarm() {
        FragmentActivity asleep = Robolectric.buildActivity(FallAsleepActivity.class).setup().get();
        asleep.findViewById(R.id.cbTimer).performClick();
        // The timer button is used once the checkbox has been clicked; it opens the same dialog
        // under the tag "MyTimerDialog".
        asleep.findViewById(R.id.btnSetTimer).performClick();
        Dialog d = quickDialog(asleep, "MyTimerDialog");
        d.findViewById(R.id.buttonPlusMinus).performClick();
        for (int i = 0; i < 15; i++) {
            d.findViewById(R.id.button30Minutes).performClick();
        }
        // Fifteen steps of minus 30 from 420 would go below zero, so the value stops at the lower
        // end, 00:01, progress 0.
        assertEquals("00:01", span(d));

        d.findViewById(R.id.btnSaveQuickAlarm).performClick();

        // The picker only hands its span back: the button shows it with seconds, timerProgress
        // keeps 0, and no alarm, list progress or AlarmManager entry is written.
        assertEquals("00:01:00", ((TextView) asleep.findViewById(R.id.btnSetTimer)).getText().toString());
        assertEquals(0, pref.getInt("timerProgress", -1));
        assertFalse(pref.contains("progressBarProgress"));
        assertTrue(AlarmLab.get(context).getAlarms().isEmpty());
        assertNull(((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock());
    }

    @Test
    public void unloadableToneKeepsTheDialogOpenAndWritesNothing() {
        // No media info is registered for this URI, so the shadow MediaPlayer cannot load it when
        // Save probes the tone.
        pref.edit().putString("com.fux.alarmclock.alarmTone", "content://media/internal/audio/media/999").commit();
        FragmentActivity list = Robolectric.buildActivity(AlarmListActivityMaterial.class).setup().get();
        list.findViewById(R.id.fabTimer).performClick();
        Dialog d = quickDialog(list, "quick alarm");
        d.findViewById(R.id.button5Minutes).performClick();

        d.findViewById(R.id.btnSaveQuickAlarm).performClick();

        // On that failure the Save button's text is replaced by the error, the dialog stays open,
        // and no alarm, progress or launch is recorded.
        assertEquals(context.getString(R.string.can_not_load_default_ringtone),
                ((TextView) d.findViewById(R.id.btnSaveQuickAlarm)).getText().toString());
        assertTrue(d.isShowing());
        assertTrue(AlarmLab.get(context).getAlarms().isEmpty());
        assertFalse(pref.contains("progressBarProgress"));
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void gradientDialogBarIsDraggedRoundTheRingAndStopsAtTheTop() {
        pref.edit().putInt("com.fux.alarmclock.themeColor", 6).commit();
        FragmentActivity list = Robolectric.buildActivity(AlarmListActivityMaterial.class).setup().get();
        list.findViewById(R.id.fabTimer).performClick();
        Dialog d = quickDialog(list, "quick alarm");
        CircularSeekBar bar = (CircularSeekBar) d.findViewById(R.id.circularSeekBar);
        // The touch geometry below is built from the bar's size, so it must already be laid out.
        assertTrue(bar.getWidth() > 0);

        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
        // A press at the centre falls inside the ring and leaves the span unchanged.
        assertEquals("07:00", span(d));           // the centre is no handle
        touch(bar, MotionEvent.ACTION_DOWN, 90);
        // 90 degrees is a quarter of the ring: 720 / 4 = 180 progress, shown as 181 minutes =
        // 03:01.
        assertEquals("03:01", span(d));
        touch(bar, MotionEvent.ACTION_MOVE, 180);
        // 180 degrees is half: progress 360, shown as 06:01.
        assertEquals("06:01", span(d));
        touch(bar, MotionEvent.ACTION_MOVE, 300);
        // Going from 300 degrees to 30 crosses the top; the bar holds at its maximum instead of
        // wrapping to the start.
        touch(bar, MotionEvent.ACTION_MOVE, 30);  // across the top: held at the end, no jump to 0
        touch(bar, MotionEvent.ACTION_UP, 30);
        assertEquals("12:01", span(d));

        // In this dialog the sign toggle is ibPlusMinus, not buttonPlusMinus; 721 - 15 = 706
        // minutes = 11:46.
        d.findViewById(R.id.ibPlusMinus).performClick();
        d.findViewById(R.id.button15Minutes).performClick();
        assertEquals("11:46", span(d));

        // Under wrap_content the bar still takes a real size.
        int wrap = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        bar.measure(wrap, wrap);
        // Measured with an UNSPECIFIED spec of size 0, the bar must still choose a positive size,
        // with equal width and height.
        assertTrue(bar.getMeasuredWidth() > 0 && bar.getMeasuredWidth() == bar.getMeasuredHeight());
    }

    /** After Save: the row at now + minutes, its toast prefs, the restarted list with its toast, and the schedule. */
    private FragmentActivity assertSavedAndShown(Activity list, Class<? extends FragmentActivity> listClass,
                                                 int minutes, long before) throws Exception {
        // Save stores the new alarm's id under this key; -1 would mean it was never written.
        int id = pref.getInt("android.content.Intent.alarmId", -1);
        Alarm alarm = AlarmLab.get(context).getAlarm(id);
        assertFalse(alarm.isCreatedOnGetAlarmMethod());
        assertTrue(alarm.oneTimeAlarm());
        assertEquals(1, alarm.isOn());
        // Both the minute reached from before and the one reached from now are accepted, because
        // Save may cross a minute boundary.
        List<String> expected = Arrays.asList(hhmm(before, minutes), hhmm(System.currentTimeMillis(), minutes));
        // The message lists the accepted times and the stored time, so a failure shows both.
        assertTrue(expected + " " + alarm.getHourOfDay() + ":" + alarm.getMinute(),
                expected.contains(String.format("%02d:%02d", alarm.getHourOfDay(), alarm.getMinute())));
        assertEquals(1, pref.getInt("android.content.Intent.notificationType", -1));
        assertTrue(pref.getBoolean("com.fux.alarmclock.showToast", false));

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(listClass.getName(), next.getComponent().getClassName());
        // The list is rebuilt from the recorded intent so that any extras it carries reach the new
        // instance.
        FragmentActivity relisted = Robolectric.buildActivity(listClass, next).setup().get();
        // The 600 ms idle lets a delayed toast appear before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppTestSupport.idleLoaders();
        String toast = ShadowToast.getTextOfLatestToast();
        // Only the part after ": " has to appear in the list's text; a toast without ": " would
        // keep all but its first character.
        String shown = toast.substring(toast.indexOf(": ") + 2);
        assertTrue(toast + " " + AppTestSupport.texts(relisted.getWindow().getDecorView()),
                AppTestSupport.texts(relisted.getWindow().getDecorView()).contains(shown));

        long inAdvance = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextAlarmClock().getTriggerTime() - before;
        // The trigger lies within one minute below the span and at most 5 s above it; for 445
        // minutes that is over 26,640,000 ms and at most 26,705,000 ms after before.
        assertTrue(inAdvance / 1000 + " s", inAdvance > (minutes - 1) * 60000L && inAdvance <= minutes * 60000L + 5000);
        return relisted;
    }

    private static String hhmm(long from, int minutes) {
        Calendar c = Calendar.getInstance();
        // minutes * 60000L is done in long arithmetic so the product cannot overflow an int.
        c.setTimeInMillis(from + minutes * 60000L);
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    private static Dialog quickDialog(FragmentActivity host, String tag) {
        host.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return ((QuickAlarmDialog) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The detail pane holds the quick alarm alone, not over an editor from the other fragment manager. */
    private static View onlyQuickAlarmPane(FragmentActivity list) {
        // The container is checked in both fragment managers, since an editor from the framework
        // manager could sit under the quick alarm.
        assertNull(list.getFragmentManager().findFragmentById(R.id.alarm_detail_container));
        assertEquals(1, ((ViewGroup) list.findViewById(R.id.alarm_detail_container)).getChildCount());
        Fragment pane = list.getSupportFragmentManager().findFragmentById(R.id.alarm_detail_container);
        assertTrue(String.valueOf(pane), pane instanceof QuickAlarmFragment);
        return pane.getView();
    }

    private static String span(Dialog d) {
        return span(d.findViewById(android.R.id.content));
    }

    private static String span(View v) {
        return ((TextView) v.findViewById(R.id.textViewHoursTillAlarm)).getText() + ":"
                + ((TextView) v.findViewById(R.id.textViewMinutesTillAlarm)).getText();
    }

    /** A touch on the ring at the given clockwise angle from the top. */
    private static void touch(CircularSeekBar bar, int action, double degrees) {
        // The touch radius is half the bar's smaller side less a 14 dp inset, so it lands on the
        // ring.
        float halo = 14 * bar.getResources().getDisplayMetrics().density;
        float r = Math.min(bar.getWidth(), bar.getHeight()) / 2f - halo;
        double a = Math.toRadians(degrees);
        // Angles run clockwise from the top because screen y grows downward: 0 degrees gives (cx,
        // cy - r), 90 gives (cx + r, cy).
        touch(bar, action, bar.getWidth() / 2f + (float) (r * Math.sin(a)), bar.getHeight() / 2f - (float) (r * Math.cos(a)));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A meta state of 0 means no modifier keys; recycle after dispatch returns the event to
        // the pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
