/*
 * Models one alarm: its hour and minute, seven weekday flags, tone, volume and snooze settings,
 * with defaults read from the default SharedPreferences. New alarms take an id one above the
 * largest id in AlarmLab's list. getNextAlarmTime turns the stored time and getNextActiveDay's
 * choice of day into milliseconds from now, using findDifference for wrap-around counting, and
 * compareTo orders alarms by that value.
 */
package com.telnovio.alarmclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Alarm implements Comparable<Alarm> {

    static final int DAYS_ON_WEEK = 7;

    private static final int DAYS_TO_MILLISECONDS = 86400000;
    private static final int HOURS_TO_MILLISECONDS = 3600000;
    static final int INACTIVE = -1;
    private static final int MINUTES_TO_MILLISECONDS = 60000;

    private static final int SECONDS_TO_MILLISECONDS = 1000;

    //prealarm check task
    static final int PRE_ALARM = 10;

    static final int DEFAULT_MAX_VOLUME = 100;

    //tone Type
    static final int NORMAL_ALARM = -1;
    static final int RINGTONE = 1;
    static final int MUSIC = 2;
    static final int YOUTUBE = 3;

    static final int LAUNCH_APP = 1;
    static final int LAUNCH_ALARM = 2;

    static final int HOURS_IN_DAY = 24;
    static final int MINUTES_IN_HOUR = 60;

    static final int ACTIVE = 1;

    static final int ALARM_TONE_DEFAULT_TYPE = 1;

    /**
     * Indexed 0 to 6 as the Calendar day constant minus one, so index 0 is Sunday; no flag set
     * means a one-time alarm.
     */
    private boolean[] mActiveDays;
    private Uri mAlarmTone;
    private boolean mAllowSnooze;
    private int mCheckIAmAwake;
    private Context mContext;
    private final int DEFAULT_HOUR = 7;
    private int mHourOfDay;
    private int mId;
    private boolean mIsCreatedOnGetAlarmMethod;
    private String mLabel;
    private int mMaxNumOfSnoozes;
    private int mMaxVolume;
    private int mMinute;
    private int mOn;
    private int mSnoozeIntervalLength;
    private boolean mSnooze;
    private String mToneTitle;
    private int mToneType;
    SharedPreferences pref;

    /**
     * A true argument gives id -1 and skips the AlarmLab lookup; mIsCreatedOnGetAlarmMethod starts
     * false either way.
     */
    public Alarm(Context context, boolean isCalledFromGetAlarmMethod) {
        // mContext must be set before findTheNextId, which reads AlarmLab through it.
        mContext = context.getApplicationContext();
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (isCalledFromGetAlarmMethod)
            mId = -1;
        else
            mId = findTheNextId();
        mActiveDays = new boolean[DAYS_ON_WEEK];
        mLabel = "";
        mOn = ACTIVE;
        mHourOfDay = DEFAULT_HOUR;
        mMinute = 0;
        mMaxVolume = DEFAULT_MAX_VOLUME;

        mIsCreatedOnGetAlarmMethod = false;

        // The default tone is RingtoneManager's default URI for ALARM_TONE_DEFAULT_TYPE, the same
        // value used as the default tone type and equal to RINGTONE.
        mAlarmTone = Uri.parse(pref.getString("com.fux.alarmclock.alarmTone", RingtoneManager.getDefaultUri(ALARM_TONE_DEFAULT_TYPE).toString()));
        mToneType = pref.getInt("com.fux.alarmclock.alarmToneType", ALARM_TONE_DEFAULT_TYPE);
        mToneTitle = pref.getString("com.fux.alarmclock.alarmToneTitle", "");

        mSnooze = false;
        mCheckIAmAwake = INACTIVE;

        mAllowSnooze = pref.getBoolean("com.fux.alarmclock.snooze", false);
        mSnoozeIntervalLength = pref.getInt("com.fux.alarmclock.snoozeTime", 10);
        mMaxNumOfSnoozes = pref.getInt("com.fux.alarmclock.maxSnoozesNumber", 10);
    }

    /**
     * Copies another alarm under a fresh id and switched on; the day flags are copied into a new
     * array so the two alarms never share it.
     */
    public Alarm(Alarm alarm, Context context) {
        mContext = context.getApplicationContext();
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        mId = findTheNextId();
        mLabel = alarm.toString();
        mMaxVolume = alarm.getMaxVolume();
        mHourOfDay = alarm.getHourOfDay();
        mMinute = alarm.getMinute();
        mAlarmTone = alarm.getAlarmTone();
        mToneType = alarm.getToneType();
        mToneTitle = alarm.getToneTitle();
        mOn = ACTIVE;
        mSnooze = alarm.isSnooze();
        mIsCreatedOnGetAlarmMethod = alarm.isCreatedOnGetAlarmMethod();
        mCheckIAmAwake = alarm.isCheckIAmAwake();
        mAllowSnooze = alarm.mAllowSnooze;
        mSnoozeIntervalLength = alarm.mSnoozeIntervalLength;
        mMaxNumOfSnoozes = alarm.mMaxNumOfSnoozes;
        mActiveDays = new boolean[DAYS_ON_WEEK];
        boolean[] activeDays = alarm.getActiveDays();
        for (int element = 0; element < activeDays.length; element++)
            mActiveDays[element] = activeDays[element];
    }

    /**
     * Counts forward steps from start to target, wrapping maxValue to 0, and returns INACTIVE if
     * target is not met within maxValue steps; for example start 22, target 7, maxValue 24 passes
     * 23, 0, 1 and on to 7, giving 9.
     */
    private int findDifference(int start, int target, int maxValue) {
        int difference = 0;
        while (difference < maxValue) {
            if (start == maxValue)
                start = 0;

            if (start == target)
                return difference;

            start++;
            difference++;
        }
        return INACTIVE;
    }

    private int findTheNextId() {
        List<Alarm> alarms = AlarmLab.get(mContext).getAlarms();
        if (alarms.size() > 0) {
            List<Integer> list = new ArrayList<>();
            for (Alarm alarm : alarms)
                list.add(alarm.getId());
            Collections.sort(list);
            // The list is sorted, so the last entry is the largest id: ids 3, 1, 7 give 8, and an
            // empty list gives 1.
            return list.get(list.size() - 1) + 1;
        } else
            return 1;
    }

    /**
     * Returns a Calendar day number 1 to 7; a minute equal to the alarm minute still counts as not
     * yet passed.
     */
    private int getNextActiveDay(int today, int hourOfDay, int minute) {
        int nextDay = INACTIVE;
        if (!oneTimeAlarm()) {

            int day = today;
            int deltaDays = 0;

            // Allows eight checks, so if today is the only active day and its time has passed, the
            // walk comes round to today with deltaDays 7, meaning next week.
            while (deltaDays <= mActiveDays.length) {
                if (day == DAYS_ON_WEEK + 1)
                    day = 1;

                if (mActiveDays[day - 1]) {
                    // if this day is today then check TIME
                    if (day == today && deltaDays == 0) {

                        // if time not passed return the day
                        if ((hourOfDay < mHourOfDay) || (hourOfDay == mHourOfDay && minute <= mMinute)) {
                            return day;
                        }
                        // if time passed return the next active day
                        else {
                            deltaDays++;
                            day++;
                        }
                    }
                    // if it is not today return it
                    else
                        return day;
                } else {
                    deltaDays++;
                    day++;
                }
            }
        } else {


            // One-time alarms ring today if the time is still ahead, otherwise tomorrow, with
            // Saturday (7) wrapping to Sunday (1).
            nextDay = ((hourOfDay < mHourOfDay) || (hourOfDay == mHourOfDay && minute <= mMinute))
                    ? today
                    : ((today == DAYS_ON_WEEK) ? 1 : today + 1);
        }
        return nextDay;
    }

    /**
     * True only when Sunday through Thursday are set and Friday and Saturday are clear.
     */
    boolean activeOnWeekdays() {
        return mActiveDays[Calendar.SUNDAY - 1]
                && mActiveDays[Calendar.MONDAY - 1]
                && mActiveDays[Calendar.TUESDAY - 1]
                && mActiveDays[Calendar.WEDNESDAY - 1]
                && mActiveDays[Calendar.THURSDAY - 1]
                && !mActiveDays[Calendar.FRIDAY - 1]
                && !mActiveDays[Calendar.SATURDAY - 1];
    }

    /**
     * True only when Friday and Saturday are the only days set.
     */
    boolean activeOnWeekends() {
        return !mActiveDays[Calendar.SUNDAY - 1]
                && !mActiveDays[Calendar.MONDAY - 1]
                && !mActiveDays[Calendar.TUESDAY - 1]
                && !mActiveDays[Calendar.WEDNESDAY - 1]
                && !mActiveDays[Calendar.THURSDAY - 1]
                && mActiveDays[Calendar.FRIDAY - 1]
                && mActiveDays[Calendar.SATURDAY - 1];
    }

    boolean allDaysActive() {
        for (boolean active : mActiveDays)
            if (!active)
                return false;
        return true;
    }

    @Override
    public int compareTo(@NonNull Alarm alarm) {
        int n = -1;
        long x = getNextAlarmTime();
        long y = alarm.getNextAlarmTime();
        if (x == y) {
            if (getId() > alarm.getId()) {
                return n;
            }
        } else if (x > y)
            return n;
        return 1;
    }

    boolean[] getActiveDays() {
        // Returns the live array, so changes by the caller alter this alarm; getActiveDaysCopy
        // returns an independent copy.
        return mActiveDays;
    }

    public boolean[] getActiveDaysCopy() {
        boolean[] activeDaysCopy = new boolean[mActiveDays.length];
        for (int element = 0; element < mActiveDays.length; element++)
            activeDaysCopy[element] = mActiveDays[element];
        return activeDaysCopy;
    }

    Uri getAlarmTone() {
        return mAlarmTone;
    }

    int getHourOfDay() {
        return mHourOfDay;
    }

    public int getId() {
        return mId;
    }

    int getMaxNumOfSnoozes() {
        return mMaxNumOfSnoozes;
    }

    void setMaxVolume(int volume){
        mMaxVolume = volume;
    }
    int getMaxVolume(){
        return mMaxVolume;
    }

    public int getMinute() {
        return mMinute;
    }

    String getNextActiveDayAsString(Context context) {
        // Passing minute plus one makes an alarm set for the current minute count as passed: at
        // 08:00 an 08:00 alarm reports its next day.
        int calendarDay = getNextActiveDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), Calendar.getInstance().get(Calendar.HOUR_OF_DAY), (Calendar.getInstance().get(Calendar.MINUTE) + 1));
        String nameOfDay;
        switch (calendarDay) {
            case Calendar.SUNDAY:
                nameOfDay = context.getResources().getString(R.string.sunday);
                break;
            case Calendar.MONDAY:
                nameOfDay = context.getResources().getString(R.string.monday);
                break;
            case Calendar.TUESDAY:
                nameOfDay = context.getResources().getString(R.string.tuesday);
                break;
            case Calendar.WEDNESDAY:
                nameOfDay = context.getResources().getString(R.string.wednesday);
                break;
            case Calendar.THURSDAY:
                nameOfDay = context.getResources().getString(R.string.thursday);
                break;
            case Calendar.FRIDAY:
                nameOfDay = context.getResources().getString(R.string.friday);
                break;
            case Calendar.SATURDAY:
                nameOfDay = context.getResources().getString(R.string.saturday);
                break;
            default:
                // Any day outside 1 to 7 yields null.
                nameOfDay = null;
                break;
        }

        return nameOfDay;
    }

    long getNextAlarmTime() {
        int calendarDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int calendarHourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int calendarMinute = Calendar.getInstance().get(Calendar.MINUTE);
        int calendarSeconds = Calendar.getInstance().get(Calendar.SECOND);

        boolean isIncreased = false;
        int activeDayOfTheWeek = getNextActiveDay(calendarDay, calendarHourOfDay, calendarMinute);
        // When the alarm falls in the current minute, the minute is bumped so the next occurrence
        // is chosen, and one minute is added back below.
        if (activeDayOfTheWeek == calendarDay && mHourOfDay == calendarHourOfDay && mMinute == calendarMinute) {
            isIncreased = true;
            // add one minute if alarm is now so we don't get next alarm now
            calendarMinute++;
            activeDayOfTheWeek = getNextActiveDay(calendarDay, calendarHourOfDay, calendarMinute);
        }

        int daysUntilAlarm;
        // Days are one more when the time is still ahead today and one fewer when it has passed,
        // because the hour count then wraps past midnight: Monday 10:00 to Wednesday 08:00 is 1
        // day plus findDifference(10, 8, 24) = 22 hours.
        if ((calendarHourOfDay < mHourOfDay) || (calendarHourOfDay == mHourOfDay && calendarMinute <= mMinute)) {
            // The target is the Calendar day minus one, which lines up with the 1-to-7 start: from
            // Saturday (7) to Sunday, findDifference(7, 0, 7) wraps to 0, plus 1 gives one day.
            daysUntilAlarm = (calendarDay == activeDayOfTheWeek) ? 0 : findDifference(calendarDay, activeDayOfTheWeek - 1, DAYS_ON_WEEK) + 1;
        } else {
            daysUntilAlarm = findDifference(calendarDay, activeDayOfTheWeek - 1, DAYS_ON_WEEK);
        }

        int hoursUntilAlarm;
        // When the current minute is past the alarm minute the minute count wraps into the next
        // hour, so one hour is removed: 10:50 to 12:10 gives 1 hour and 20 minutes.
        if (calendarHourOfDay == mHourOfDay)
            hoursUntilAlarm = (calendarMinute > mMinute) ? HOURS_IN_DAY - 1 : 0;
        else
            hoursUntilAlarm = (calendarMinute > mMinute) ? findDifference(calendarHourOfDay, mHourOfDay, HOURS_IN_DAY) - 1 : findDifference(calendarHourOfDay, mHourOfDay, HOURS_IN_DAY);

        int minutesUntilAlarm = findDifference(calendarMinute, mMinute, MINUTES_IN_HOUR);
        if (isIncreased)
            minutesUntilAlarm++;

        // At most 7 days plus 23 hours plus 59 minutes, so the int sum stays in range before
        // widening to long; the current seconds are then subtracted to land on the minute
        // boundary.
        long nextAlarmTime = (daysUntilAlarm * DAYS_TO_MILLISECONDS) + (hoursUntilAlarm * HOURS_TO_MILLISECONDS) + (minutesUntilAlarm * MINUTES_TO_MILLISECONDS);
        return nextAlarmTime - (calendarSeconds * SECONDS_TO_MILLISECONDS);
    }

    int getSnoozeIntervalLength() {
        return mSnoozeIntervalLength;
    }

    public String getToneTitle() {
        return mToneTitle;
    }

    public int getToneType() {
        return mToneType;
    }

    boolean isActiveAtDay(int day) {
        // Out-of-range indexes read as inactive instead of throwing, unlike setActiveDay.
        if (day >= 0 && day <= 6) {
            return mActiveDays[day];
        } else
            return false;
    }

    boolean isAllowSnooze() {
        return mAllowSnooze;
    }

    int isCheckIAmAwake() {
        return mCheckIAmAwake;
    }

    boolean isCreatedOnGetAlarmMethod() {
        return mIsCreatedOnGetAlarmMethod;
    }

    int isOn() {
        return mOn;
    }

    public boolean isSnooze() {
        return mSnooze;
    }

    boolean oneTimeAlarm() {
        for (boolean active : mActiveDays)
            if (active)
                return false;
        return true;
    }

    void setActiveDay(int day, boolean active) {
        mActiveDays[day] = active;
    }

    /**
     * Copies into the existing array; an input longer than seven entries throws
     * ArrayIndexOutOfBoundsException.
     */
    void setActiveDays(boolean[] activeDays) {
        for (int element = 0; element < activeDays.length; element++)
            mActiveDays[element] = activeDays[element];
    }

    void setAlarmTone(Uri alarmTone) {
        mAlarmTone = alarmTone;
    }

    void setAllowSnooze(boolean allowSnooze) {
        mAllowSnooze = allowSnooze;
    }

    void setCheckIAmAwake(int checkIAmAwake) {
        mCheckIAmAwake = checkIAmAwake;
    }

    void setHourOfDay(int hour) {
        // Values 24 to 47 are moved back into 0 to 23, so 25 becomes 1.
        int hr = hour;
        if (hr >= HOURS_IN_DAY)
            hr = hr - HOURS_IN_DAY;
        mHourOfDay = hr;
    }

    public void setId(int id) {
        mId = id;
    }

    void setIsCreatedOnGetAlarmMethod(boolean isCreated) {
        mIsCreatedOnGetAlarmMethod = isCreated;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    void setMaxNumOfSnoozes(int maxNumOfSnoozes) {
        mMaxNumOfSnoozes = maxNumOfSnoozes;
    }

    public void setMinute(int minute) {
        mMinute = minute;
    }

    public void setOn(int on) {
        mOn = on;
    }

    public void setSnooze(boolean snooze) {
        mSnooze = snooze;
    }

    void setSnoozeIntervalLength(int snoozeIntervalLength) {
        mSnoozeIntervalLength = snoozeIntervalLength;
    }

    /**
     * Only hour and minute are kept, read in the default time zone; the date and seconds are
     * dropped.
     */
    public void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        mHourOfDay = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
    }

    void setToneTitle(String toneTitle) {
        mToneTitle = toneTitle;
    }

    void setToneType(int toneType) {
        mToneType = toneType;
    }

    @Override
    public String toString() {
        return mLabel;
    }
}
