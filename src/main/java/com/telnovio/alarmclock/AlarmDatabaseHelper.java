/*
 * Stores alarms in one SQLite table and converts between table rows and Alarm objects.
 * getContentValues turns an Alarm into a row for insertAlarm and updateAlarm. AlarmCursor.getAlarm
 * rebuilds an Alarm from the current row of the cursors that queryAlarm and queryAlarms return.
 * The snooze and snooze-allowed flags are stored as 1 or -1, and the active days as a
 * comma-separated list of true/false words, so writing and reading must keep these encodings in
 * step. onCreate builds the current schema in one go, while onUpgrade adds columns step by step to
 * files from older versions.
 */
package com.telnovio.alarmclock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class AlarmDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "alarms.sqlite";
    /**
     * SQLiteOpenHelper calls onUpgrade with the file's old version whenever it is lower than this,
     * and onUpgrade has a step for each of versions 1, 2 and 3.
     */
    private static final int VERSION = 4;

    private static final String TABLE_ALARM = "alarm";

    private static final String COLUMN_ALARM_ID = "_id";
    private static final String COLUMN_ALARM_LABEL = "label";
    private static final String COLUMN_ALARM_ACTIVE_DAYS = "active_days";
    private static final String COLUMN_ALARM_VOLUME = "volume";
    private static final String COLUMN_ALARM_IS_ON = "is_on";
    private static final String COLUMN_ALARM_IS_SNOOZE = "is_snooze";
    private static final String COLUMN_ALARM_HOUR_OF_DAY = "hour_of_day";
    private static final String COLUMN_ALARM_MINUTE = "minute";
    private static final String COLUMN_ALARM_TONE = "tone";
    private static final String COLUMN_TONE_TITLE = "toneTitle";
    private static final String COLUMN_TONE_TYPE = "toneType";
    private static final String COLUMN_IS_SNOOZE_ALLOWED = "IsSnoozeAllowed";
    private static final String COLUMN_TIME_BETWEEN_SNOOZES = "timeBetweenSnoozes";
    private static final String COLUMN_MAX_NUM_OF_SNOOZES = "maxNumOfSnoozes";
    /**
     * The stored value is the raw int from isCheckIAmAwake; queryAlarms treats -1 as an ordinary
     * alarm, and -1 is also the upgrade default.
     */
    private static final String COLUMN_IS_CHECK_USER_AWAKE = "is_it_quick_alarm";

    private Context mContext;

    public AlarmDatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        mContext = context.getApplicationContext();
    }

    private ContentValues getContentValues(Alarm alarm) {
        ContentValues values = new ContentValues();
        // The alarm's own id is written as the primary key, so SQLite does not choose the id on
        // insert, and inserting an id that already exists fails.
        values.put(COLUMN_ALARM_ID, alarm.getId());
        values.put(COLUMN_ALARM_LABEL, alarm.toString());
        String activeDays = "";
        // Writes one word per day, each followed by a comma; for example, with only days 0 and 6
        // active out of seven this gives "true,false,false,false,false,false,true,", and
        // getAlarm's split on commas drops the final empty piece.
        for (int i = 0; i < Alarm.DAYS_ON_WEEK; i++) {
            activeDays = activeDays + alarm.isActiveAtDay(i) + ",";
        }
        values.put(COLUMN_ALARM_ACTIVE_DAYS, activeDays);
        values.put(COLUMN_ALARM_VOLUME, alarm.getMaxVolume());
        values.put(COLUMN_ALARM_IS_ON, alarm.isOn());
        // Stored as 1 or -1 rather than 0, because queryAlarms picks out ordinary alarms with "=
        // -1".
        if (alarm.isSnooze()) {
            values.put(COLUMN_ALARM_IS_SNOOZE, 1);
        } else {
            values.put(COLUMN_ALARM_IS_SNOOZE, -1);
        }
        values.put(COLUMN_ALARM_HOUR_OF_DAY, alarm.getHourOfDay());
        values.put(COLUMN_ALARM_MINUTE, alarm.getMinute());
        // A null tone leaves the column out of the values, so an insert stores NULL and an update
        // keeps whatever tone the row already had.
        if (alarm.getAlarmTone() != null) {
            values.put(COLUMN_ALARM_TONE, alarm.getAlarmTone().toString());
        }
        values.put(COLUMN_TONE_TYPE, alarm.getToneType());
        values.put(COLUMN_TONE_TITLE, alarm.getToneTitle());
        if (alarm.isAllowSnooze()) {
            values.put(COLUMN_IS_SNOOZE_ALLOWED, 1);
        } else {
            values.put(COLUMN_IS_SNOOZE_ALLOWED, -1);
        }
        values.put(COLUMN_TIME_BETWEEN_SNOOZES, alarm.getSnoozeIntervalLength());
        values.put(COLUMN_MAX_NUM_OF_SNOOZES, alarm.getMaxNumOfSnoozes());
        values.put(COLUMN_IS_CHECK_USER_AWAKE, alarm.isCheckIAmAwake());

        return values;
    }

    int deleteAlarm(long id) {
        // Returns the number of rows removed, which is 0 when no row has this id.
        return getWritableDatabase().delete(TABLE_ALARM, COLUMN_ALARM_ID + " = ?", new String[]{String.valueOf(id)});
    }

    long insertAlarm(Alarm alarm) {
        // Returns the new row id, or -1 if SQLite rejects the row, for example on a duplicate _id.
        return getWritableDatabase().insert(TABLE_ALARM, null, getContentValues(alarm));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the full version-4 table at once; onCreate runs only for a brand-new file, so
        // none of onUpgrade's steps ever run on top of it.
        db.execSQL("create table " + TABLE_ALARM + " (" + "_id integer primary key, "
                + COLUMN_ALARM_LABEL + " varchar(100), "
                + COLUMN_ALARM_ACTIVE_DAYS + " varchar(100), "
                + COLUMN_ALARM_VOLUME + " integer, "
                + COLUMN_ALARM_IS_ON + " integer, "
                + COLUMN_ALARM_IS_SNOOZE + " integer, "
                + COLUMN_ALARM_HOUR_OF_DAY + " integer,"
                + COLUMN_ALARM_MINUTE + " integer, "
                + COLUMN_IS_CHECK_USER_AWAKE + " integer , "
                + COLUMN_ALARM_TONE  + " varchar (200), "
                + COLUMN_TONE_TITLE + " varchar (200), "
                + COLUMN_TONE_TYPE + " integer, "
                + COLUMN_IS_SNOOZE_ALLOWED + " integer, "
                + COLUMN_TIME_BETWEEN_SNOOZES + " integer, "
                + COLUMN_MAX_NUM_OF_SNOOZES + " integer)"

        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The cases have no break, so each one runs its own step and then every later one: from
        // version 1 all six columns are added, from version 3 only the three snooze settings.
        switch (oldVersion) {
            case 1:
                // Existing rows get -1, the same value queryAlarms treats as an ordinary alarm, so
                // they stay in the filtered list.
                db.execSQL("ALTER TABLE " + TABLE_ALARM + " ADD COLUMN " + COLUMN_IS_CHECK_USER_AWAKE
                        + " integer DEFAULT -1");
            case 2:
                db.execSQL("ALTER TABLE " + TABLE_ALARM + " ADD COLUMN " + COLUMN_TONE_TYPE
                        + " integer DEFAULT 1");
                db.execSQL("ALTER TABLE " + TABLE_ALARM + " ADD COLUMN " + COLUMN_TONE_TITLE
                        + " varchar(100) DEFAULT \'\'");

            case 3:
                // Existing alarms start with snooze disallowed (-1), a gap of 10 between snoozes
                // and a limit of 10 snoozes.
                db.execSQL("ALTER TABLE " + TABLE_ALARM + " ADD COLUMN " + COLUMN_IS_SNOOZE_ALLOWED
                        + " integer DEFAULT -1");
                db.execSQL("ALTER TABLE " + TABLE_ALARM + " ADD COLUMN " + COLUMN_TIME_BETWEEN_SNOOZES
                        + " integer DEFAULT 10");
                db.execSQL("ALTER TABLE " + TABLE_ALARM + " ADD COLUMN " + COLUMN_MAX_NUM_OF_SNOOZES
                        + " integer DEFAULT 10");
        }
    }

    AlarmCursor queryAlarm(int alarmId) {
        // Returns at most one row; an unknown id gives an empty cursor, which AlarmLab.getAlarm
        // checks with isAfterLast.
        Cursor wrapped = getReadableDatabase().query(TABLE_ALARM, null, COLUMN_ALARM_ID + "= ?", new String[]{String.valueOf(alarmId)}, null, null, null, "1");
        return new AlarmCursor(wrapped, mContext);
    }

    AlarmCursor queryAlarms(boolean includeSnoozes) {

        String selection = null;
        if (!includeSnoozes) {
            // Without snoozes, only rows where both is_snooze and the check-awake column equal -1
            // are kept, so snooze rows and check-user-awake rows are both hidden.
            selection = COLUMN_ALARM_IS_SNOOZE + " = -1 AND " + COLUMN_IS_CHECK_USER_AWAKE + " = -1";
        }

        // All columns, ordered by hour and then by minute, so 7:05 comes before 7:30, which comes
        // before 8:00.
        Cursor wrapped = getReadableDatabase().query(TABLE_ALARM,
                null,
                selection,
                null,
                null,
                null,
                COLUMN_ALARM_HOUR_OF_DAY + " asc," + COLUMN_ALARM_MINUTE + " asc");
        return new AlarmCursor(wrapped, mContext);
    }

    long updateAlarm(Alarm alarm) {
        // Matches on the alarm's id; the int count of updated rows is widened to long and is 0
        // when no row matched.
        return getWritableDatabase().update(TABLE_ALARM,
                getContentValues(alarm),
                COLUMN_ALARM_ID + " = ?", new String[]{String.valueOf(alarm.getId())});
    }


    /**
     * A convenience class to wrap a cursor that returns rows from the "alarm" table.
     * The {@link #getAlarm()} method will return a {@link Alarm} object for the
     * current row.
     */
    static class AlarmCursor extends CursorWrapper {

        /**
         * Application context, passed to each Alarm that getAlarm builds.
         */
        Context mContext;

        AlarmCursor(Cursor c, Context context) {
            super(c);
            mContext = context.getApplicationContext();
        }

        /**
         * Returns a {@link Alarm} object for the current row, or null if there is no current row
         */
        public Alarm getAlarm() {
            // If there is no current row - return null
            if (isBeforeFirst() || isAfterLast())
                return null;
            // Create the alarm object and set it's values
            Alarm alarm = new Alarm(mContext, true);
            // Columns are looked up by name, so an upgraded file, whose added columns sit at the
            // end in a different order than in a fresh table, reads the same way.
            alarm.setId(getInt(getColumnIndex(COLUMN_ALARM_ID)));
            alarm.setLabel(getString(getColumnIndex(COLUMN_ALARM_LABEL)));
            String activeDaysString = getString(getColumnIndex(COLUMN_ALARM_ACTIVE_DAYS));
            String[] activeDaysArray = activeDaysString.split(",");
            for (int i = 0; i < activeDaysArray.length; i++) {
                // Any piece other than "false" counts as active; seven stored words set days 0 to
                // 6, because split drops the empty piece after the final comma.
                alarm.setActiveDay(i, !activeDaysArray[i].equals("false"));
            }
            alarm.setMaxVolume(getInt(getColumnIndex(COLUMN_ALARM_VOLUME)));
            alarm.setOn(getInt(getColumnIndex(COLUMN_ALARM_IS_ON)));
            // Only 1 means snooze; -1 or any other value reads as false.
            if (getInt(getColumnIndex(COLUMN_ALARM_IS_SNOOZE)) == 1) {
                alarm.setSnooze(true);
            } else {
                alarm.setSnooze(false);
            }
            alarm.setHourOfDay(getInt(getColumnIndex(COLUMN_ALARM_HOUR_OF_DAY)));
            alarm.setMinute(getInt(getColumnIndex(COLUMN_ALARM_MINUTE)));

            // getString returns null for a NULL column, which is what an insert stores for an
            // alarm without a tone.
            String toneUriString = getString(getColumnIndex(COLUMN_ALARM_TONE));
            if (toneUriString != null) {
                alarm.setAlarmTone(Uri.parse(toneUriString));
            } else {
                alarm.setAlarmTone(null);
            }
            alarm.setToneType(getInt(getColumnIndex(COLUMN_TONE_TYPE)));
            alarm.setToneTitle(getString(getColumnIndex(COLUMN_TONE_TITLE)));

            // Decoded the same way as is_snooze; rows added by the upgrade default to -1, so
            // snooze is off for them.
            if (getInt(getColumnIndex(COLUMN_IS_SNOOZE_ALLOWED)) == 1) {
                alarm.setAllowSnooze(true);
            } else {
                alarm.setAllowSnooze(false);
            }
            alarm.setSnoozeIntervalLength(getInt(getColumnIndex(COLUMN_TIME_BETWEEN_SNOOZES)));
            alarm.setMaxNumOfSnoozes(getInt(getColumnIndex(COLUMN_MAX_NUM_OF_SNOOZES)));
            // The raw int is copied back unchanged, matching how getContentValues stored
            // isCheckIAmAwake.
            alarm.setCheckIAmAwake(getInt(getColumnIndex(COLUMN_IS_CHECK_USER_AWAKE)));


            return alarm;
        }
    }
}
