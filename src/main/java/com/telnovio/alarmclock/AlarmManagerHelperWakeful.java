/*
 * Handles an alarm broadcast by loading the alarm whose id is in the intent. It then opens an
 * alert screen, or skips ringing when the phone is silent and ringing while silent is turned off.
 * For an alarm whose isCreatedOnGetAlarmMethod is true, it only reschedules. The string constants
 * name intent extras and fields shared with the rest of the app, and the alertScreenIsOpen flag
 * written here is cleared again when the alarm list opens.
 */
package com.telnovio.alarmclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.Tracker;

public class AlarmManagerHelperWakeful extends BroadcastReceiver {
	Tracker t;
	public final static String ID = "id";
	public final static String LABEL = "label";
	public final static String HOUR_OF_DAY = "hourOfDay";
	public final static String MINUTE = "minute";
	public final static String IS_CHECK_I_AM_AWAKE = "isItQuickAlarm";
	public final static String IS_ON = "on";
	public final static String ACTIVE_DAYS = "activeDays";
	public final static String ALARM_TONE = "alarmTone";
	public final static String TIME_BETWEEN_SNOOZES = "timeBetweenSnoozes";
	public final static String MAX_NUMBER_OF_SNOOZES = "maxNumOfSnoozes";
	public final static String MAX_VOLUME = "maxVolume";
	public final static String IS_SNOOZE_ALLOWED = "isSnoozeAllowed";
	public final static String PREF_IS_NOTIFICATION_SHOWN = "notificationShown";

	int mAlarmId;
	Alarm mAlarm;

	@Override
	public void onReceive(final Context context, Intent intent) {
		// A missing id extra reads as -1 and is still passed to AlarmLab.
		mAlarmId = intent.getIntExtra(ID, -1);
		mAlarm = AlarmLab.get(context).getAlarm(mAlarmId);
		final AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (!mAlarm.isCreatedOnGetAlarmMethod()) {
            Log.d("Debug", "Checking: !mAlarm.isCreatedOnGetAlarmMethod()");
			// Rings unless the ringer is silent and the workOnSilenceMode setting, default true,
			// is off; for example, a silent ringer with the setting off goes to the else branch.
			if (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT
					|| pref.getBoolean("com.fux.alarmclock.workOnSilenceMode", true)) {
                Log.d("Debug", "Checking: 1");
				Intent mNotificationActivity = new Intent(context,
						AlarmNotificationActivity.class);
				mNotificationActivity.putExtra(ID, mAlarmId);
				// NEW_TASK is required to start an activity from a receiver's context, and
				// CLEAR_TASK replaces any existing task so the alert screen is the task root.
				mNotificationActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// A LAUNCH_APP alarm routes to CheckIAmAwakeActivity instead of the regular notification
				// screen.
				if (mAlarm.isCheckIAmAwake() == Alarm.LAUNCH_APP) {
					Intent mCheckIAmAwakeActivity = new Intent(context,
							CheckIAmAwakeActivity.class);
					mCheckIAmAwakeActivity.putExtra(ID, mAlarmId);
					mCheckIAmAwakeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					context.startActivity(mCheckIAmAwakeActivity);
				} else {
					context.startActivity(mNotificationActivity);
				}
				// Mark the alert screen as open
				pref.edit().putBoolean("alertScreenIsOpen", true)
						.apply();
			} else {
				// Silenced: nothing rings, but a one-time alarm is switched off as a dismiss would,
				// and the next alarm is registered.
				if (mAlarm.oneTimeAlarm()) {
					mAlarm.setOn(Alarm.INACTIVE);
					new AlarmDatabaseHelper(context).updateAlarm(mAlarm);
				}
				Methods.setAlarms(context);
			}
		} else {
            // Nothing is shown here; the alarms are rescheduled and the next-alarm notification
            // refreshed.
            Log.d("Debug", "Checking: 2");
			Methods.setAlarms(context);
			Methods.createNotificationForNextAlarm(context.getApplicationContext());
		}
	}
}
