/*
 * Handles a broadcast by switching off the alarm whose id the intent carries, storing that, then
 * setting alarms and the next-alarm notification again.
 */
package com.telnovio.alarmclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CreateNotification extends BroadcastReceiver {

    public static final String CANCEL_ALARM = "com.telnovio.alarmclock.CANCEL_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms are cancelled before the change and set again only after it is stored, so
        // setAlarms runs with this alarm already saved as inactive.
        Methods.cancelAlarms(context);

        int alarmId = intent.getIntExtra("com.fux.alarmclock.alarm_id", -1);
        Alarm alarm = AlarmLab.get(context).getAlarm(alarmId);

        // just deactivate the alarm

        alarm.setOn(Alarm.INACTIVE);
        new AlarmDatabaseHelper(context).updateAlarm(alarm);

        Methods.setAlarms(context);
        Methods.createNotificationForNextAlarm(context.getApplicationContext());
    }
}
