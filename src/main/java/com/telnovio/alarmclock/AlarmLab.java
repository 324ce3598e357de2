package com.telnovio.alarmclock;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A singleton class to access the saved alarms
 */
public class AlarmLab {

    /**
     * Created on the first get() and kept for the process. It holds only the application context,
     * so no activity is retained by it.
     */
    private static AlarmLab sAlarmLab;
    private Context mContext;
    private AlarmDatabaseHelper mHelper;

    private AlarmLab(Context appContext) {
        mContext = appContext.getApplicationContext();
        mHelper = new AlarmDatabaseHelper(mContext);
    }

    public static AlarmLab get(Context context) {
        if (sAlarmLab == null) {
            sAlarmLab = new AlarmLab(context.getApplicationContext());
        }
        return sAlarmLab;
    }

    /**
     * @return a sorted list of all the saved alarms
     */
    private List<Alarm> getSortedAlarms() {
        List<Alarm> sortedList = getAlarms();
        Collections.sort(sortedList);
        return sortedList;
    }

    /**
     * Goes thru all the alarm and deletes the alarms, that are is-check-user-awake alarms
     * (the alarm that check if the user woke up and launches the app)
     */
    void deleteLaunchAppAlarms() {
        // Deleting inside the loop does not disturb it, because getAlarms returns a list that is
        // already read and detached from the cursor.
        for (Alarm a : getAlarms()) {
            if (a.isCheckIAmAwake() == Alarm.LAUNCH_APP) {
                mHelper.deleteAlarm(a.getId());
            }
        }
    }

    /**
     * Goes thru all the alarms and deletes the snoozes
     */
    void deleteSnoozes() {
        for (Alarm a : getAlarms()) {
            if (a.isSnooze()) {
                mHelper.deleteAlarm(a.getId());
            }
        }
    }

    /**
     * @param id the id of the alarm.
     * @return The alarm with the specified id. If there is no alarm with this id in the database,
     * returns a new alarm that is marked as created on this method.
     */
    public Alarm getAlarm(int id) {
        // Never returns null. A missing id yields a new Alarm flagged with
        // setIsCreatedOnGetAlarmMethod(true), which callers can test.
        AlarmDatabaseHelper.AlarmCursor cursor = mHelper.queryAlarm(id);
        cursor.moveToFirst();
        Alarm returnedAlarm = null;
        if (!cursor.isAfterLast()) {
            returnedAlarm = cursor.getAlarm();
        } else {
            returnedAlarm = new Alarm(mContext, false);
            returnedAlarm.setIsCreatedOnGetAlarmMethod(true);
        }
        cursor.close();

        return returnedAlarm;
    }

    /**
     * @return A list (ArrayList) of all the saved alarms
     */
    public List<Alarm> getAlarms() {
        // Returns an empty list when there are no rows. The cursor is closed even if reading a row
        // throws.
        AlarmDatabaseHelper.AlarmCursor cursor = queryAlarms(true);
        List<Alarm> alarms = new ArrayList<Alarm>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    alarms.add(cursor.getAlarm());
                }
            } finally {
                cursor.close();
            }
        }

        return alarms;
    }

    /**
     * This method returns the last alarm that is on in the sorted list, or null if there isn't one.
     *
     * @return Alarm - the alarm that is on or null if there isn't one
     */
    Alarm getNextActiveAlarm() {
        Alarm returnedAlarm = null;
        List<Alarm> sortedList = getSortedAlarms();
        if (sortedList != null && sortedList.size() > 0) {
            // Each match overwrites the previous one, so the result is the last alarm that is on
            // in sorted order, not the first.
            for (Alarm alarm : sortedList) {
                if (alarm.isOn() == Alarm.ACTIVE) {
                    returnedAlarm = alarm;
                }
            }
        }
        return returnedAlarm;
    }

    /**
     * This method returns the last snooze that is on in the sorted list, or null if there isn't one.
     *
     * @return Alarm - the snooze that is on or null if there isn't one
     */
    Alarm getNextSnooze() {
        Alarm returnedAlarm = null;
        List<Alarm> sortedList = getSortedAlarms();
        if (sortedList != null && sortedList.size() > 0) {
            // As above, the last snooze that is on in sorted order is returned.
            for (Alarm alarm : sortedList) {
                if (alarm.isOn() == Alarm.ACTIVE && alarm.isSnooze()) {
                    returnedAlarm = alarm;
                }
            }
        }
        return returnedAlarm;
    }

    AlarmDatabaseHelper.AlarmCursor queryAlarms(boolean includeSnoozes) {
        return mHelper.queryAlarms(includeSnoozes);
    }

}
