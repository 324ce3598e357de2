/*
 * Tests for the Cancel action on the next-alarm notification and for scheduling after a reboot.
 * Alarms are stored at hours counted from the current hour, so they always lie ahead. They are
 * then scheduled with the two Methods calls the alarm list uses, and the notification with id 0 is
 * read back from the shadow NotificationManager. pressCancel sends the action's PendingIntent and
 * idles the main looper so the broadcast is handled before anything is checked. The checks then
 * look at each alarm's isOn value, the alarms AlarmManager holds and the renewed notification.
 */
package com.telnovio.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

/** Job 7: the next-alarm notification's Cancel action turns that alarm off, schedules the next one and renotifies. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCancelTest {

    private Application app;
    /**
     * Read once per test; (hour + n) % 24 wraps past midnight, so at hour 22 "Soon" is 23:15 and
     * "Later" is 02:40 the next day, and Soon stays the sooner one.
     */
    private int hour;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetAlarmLab();
        app = RuntimeEnvironment.getApplication();
        hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void cancelActionTurnsTheSoonestAlarmOffAndMovesOnToTheNext() throws Exception {
        Alarm soon = AppTestSupport.storeAlarm((hour + 1) % 24, 15, "Soon", true);
        Alarm later = AppTestSupport.storeAlarm((hour + 4) % 24, 40, "Later", true);
        scheduleAsTheListDoes();
        // The notification text is also the failure message, so a failed assertion shows what was
        // actually displayed.
        assertTrue(text(notification()), text(notification()).contains(Methods.getAlarmTimeInChosenFormat(soon, app, false)));
        ActivityController<AlarmListActivityMaterial> list = Robolectric.buildActivity(AlarmListActivityMaterial.class).setup();
        AppTestSupport.idleLoaders();
        // The list is paused and stopped so that Cancel fires while it is in the background.
        list.pause().stop();

        pressCancel();
        // Resuming checks that the list shows a change made while it was stopped.
        list.restart().start().resume();   // brought back from recents
        AppTestSupport.idleLoaders();
        assertFalse(AlarmListTest.switchOf(list.get(), "Soon").isChecked());

        // isOn is -1 for the cancelled alarm and stays 1 for the other one.
        assertEquals(-1, AlarmLab.get(app).getAlarm(soon.getId()).isOn());
        assertEquals(1, AlarmLab.get(app).getAlarm(later.getId()).isOn());
        AlarmManager am = app.getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        // Only the later alarm is left scheduled, identified by the "id" extra in the intent saved
        // inside its PendingIntent.
        assertEquals(later.getId(), shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("id", -1));
        Notification renewed = notification();
        assertTrue(text(renewed), text(renewed).contains(Methods.getAlarmTimeInChosenFormat(later, app, false)));
        // The renewed notification again offers exactly one action, the Cancel for the new alarm.
        assertEquals(1, renewed.actions.length);
    }

    @Test
    public void cancellingTheOnlyAlarmLeavesNoNotificationAndNothingScheduled() throws Exception {
        Alarm only = AppTestSupport.storeAlarm((hour + 2) % 24, 5, "Only", true);
        scheduleAsTheListDoes();

        pressCancel();

        assertEquals(-1, AlarmLab.get(app).getAlarm(only.getId()).isOn());
        assertTrue(shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        // With no alarm left, no notification stays under id 0.
        assertNull(shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(0));
    }

    @Test
    public void afterARebootTheSoonestAlarmIsScheduledAndNotified() throws Exception {
        AppTestSupport.storeAlarm((hour + 4) % 24, 0, "Later", true);
        Alarm soon = AppTestSupport.storeAlarm((hour + 1) % 24, 10, "Soon", true);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast reaches its receiver only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        AlarmManager am = app.getSystemService(AlarmManager.class);
        assertEquals(soon.getId(), shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("id", -1));
        assertTrue(text(notification()).contains(Methods.getAlarmTimeInChosenFormat(soon, app, false)));
    }

    @Test
    public void aSnoozeNotificationOffersNoCancel() throws Exception {
        AppTestSupport.storeAlarm((hour + 4) % 24, 0, "Later", true);
        Alarm snooze = AppTestSupport.storeAlarm((hour + 1) % 24, 10, "Snooze", true);
        snooze.setSnooze(true);
        // setSnooze changes only this object, so updateAlarm stores the flag before scheduling
        // reads the alarms.
        new AlarmDatabaseHelper(app).updateAlarm(snooze);
        scheduleAsTheListDoes();

        Notification n = notification();
        assertEquals(app.getString(R.string.snooze_notification_title), n.extras.getString(Notification.EXTRA_TITLE));
        // A snooze notification carries its own title and no actions array at all.
        assertNull(n.actions);
    }

    private void scheduleAsTheListDoes() {
        // Scheduling runs before the notification is built, the order the tests rely on.
        Methods.setAlarms(app);
        Methods.createNotificationForNextAlarm(app);
    }

    /** Fires the notification's Cancel action as the system would. */
    private void pressCancel() throws Exception {
        // Cancel must be the first action; with no notification or no actions this line throws and
        // the test fails.
        Notification.Action cancel = notification().actions[0];
        assertEquals(app.getString(R.string.cancel_alarm), cancel.title.toString());
        cancel.actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing text into "null" instead of throwing, so contains checks
        // fail cleanly.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
