/*
 * Static helpers shared across the alarm app: alarm scheduling, the upcoming-alarm notification,
 * the math wake-up puzzle, time formatting, theme lookups and share or feedback intents.
 * Scheduling goes from setAlarms to cancelAlarms, which removes every pending broadcast and the
 * notification, and then arms only the next active alarm, so at most one alarm is pending at a
 * time. The notification uses id 0 and the "notificationShown" preference, which cancelAlarms
 * reads later to know whether to remove it. The puzzle helpers work on a four-slot int array
 * indexed by FIRST_NUMBER, SECOND_NUMBER, MATH_OPERATION and ANSWER, and on answer strings where
 * '?' marks each digit not yet entered. Theme helpers read the "com.fux.alarmclock.theme" and
 * "com.fux.alarmclock.themeColor" preferences.
 */
package com.telnovio.alarmclock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.ColorInt;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

//Some useful methods to use in multiple classes
public class Methods {

    /**
     * Static flag returned by isClassicTheme; nothing in these helpers writes it.
     */
    static boolean sClassicTheme;
    /**
     * Difficulty levels read by getMathQuestionValues; any other value leaves both operands and
     * the answer at 0.
     */
    static final int EASY = 1;
    static final int MEDIUM = 2;
    static final int GENIUS = 3;

    /**
     * Operation codes in the range 1 to 4, so (int) (Math.random() * 4) + 1 picks one of them
     * evenly.
     */
    static final int SUBTRACTION = 2;
    static final int ADDITION = 1;
    static final int MULTIPLICATION = 3;
    static final int DIVISION = 4;

    /**
     * Indexes into the four-slot array returned by getMathQuestionValues.
     */
    static final int FIRST_NUMBER = 0;
    static final int SECOND_NUMBER = 1;
    static final int MATH_OPERATION = 2;
    static final int ANSWER = 3;
    private static final int PRE_ALARM_TIME = 5 * 60 * 1000; //5 minutes
    /**
     * Used by addMinutesToTheAlarmTime to detect rolling over into the next hour.
     */
    private static final int MINUTES_IN_HOUR = 60;

    /**
     * Analytics category, action and label strings, together with preference keys for first-use
     * flags.
     */
    static final String ERROR_EVENT_TALKING_ALARM = "Talking alarm error";
    static final String IS_USER_CLICKED_ON_MENU = "isUserClickedOnMenu";
    static final String IS_USER_CLICKED_ON_SETTINGS = "isUserClickedOnSettings";
    static final String ALREADY_CHECKED_IF_USER_CLICKED_ON_MENU = "alreadyCheckedIfUserClickedOnMenuFirstTimeMessage";
    static final String IS_USER_CLICKED_ON_TROUBLESHOOTING = "isUserClickedOnTroubleshooting";
    static final String IS_USER_CLICKED_ON_FAQ = "isUserClickedOnFaq";

    static final String DO_USERS_RATE = "Do users rate";
    static final String TEST_USER_BEHAVIOR = "Test user behavior";
    static final String TROUBLESHOOTING_EVENT = "Troubleshooting";
    static final String ERROR_EVENT = "Errors";
    static final String MARKETING = "Marketing";
    static final String TOOK_PART_ON_TEST = "Is user clicked on menu (first time message)";
    private static final String DO_USERS_SHARE = "Do users share";

    public static boolean isClassicTheme() {
        return sClassicTheme;
    }

    // Creates an event for Google Analytics.
    public static void createEvent(String category, String action, String label, Tracker t){
        // A null tracker means no event is sent and no error is raised.
        if(t != null){
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    //Creates the pending intent for the AlarmManager based on the given alarm.
    static private PendingIntent createPendingIntent(Context context, Alarm alarm) {
        // Stays null if building the intent throws, because the exception is swallowed and the
        // null is returned.
        PendingIntent pendingIntent = null;
        try {
            // Every alarm field the receiver needs travels as an extra, so the receiver does not
            // have to reload the alarm to ring it.
            Intent intent = new Intent(context, AlarmManagerHelperWakeful.class);
            intent.putExtra("id", alarm.getId());
            intent.putExtra("label", alarm.toString());
            intent.putExtra("activeDays", alarm.getActiveDays());
            intent.putExtra("maxVolume", alarm.getMaxVolume());
            intent.putExtra("on", alarm.isOn());
            intent.putExtra("hourOfDay", alarm.getHourOfDay());
            intent.putExtra("minute", alarm.getMinute());
            Uri alarmToneUri = alarm.getAlarmTone();
            if (alarmToneUri != null) {
                intent.putExtra("alarmTone", alarmToneUri.toString());
            } else {
                // With no tone chosen, the default ringtone URI is sent so the receiver always
                // gets a non-null tone string.
                intent.putExtra("alarmTone", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());
            }
            intent.putExtra("isSnoozeAllowed", alarm.isAllowSnooze());
            intent.putExtra("timeBetweenSnoozes", alarm.getSnoozeIntervalLength());
            intent.putExtra("maxNumOfSnoozes", alarm.getMaxNumOfSnoozes());
            intent.putExtra("isItQuickAlarm", alarm.isCheckIAmAwake());
            // The request code is the alarm id. PendingIntent matching ignores extras, so a
            // freshly built intent with the same id and target class refers to the already
            // scheduled broadcast, which lets cancelAlarms cancel it.
            pendingIntent = PendingIntent.getBroadcast(context, alarm.getId(), intent, 0);
        } catch (Exception e) {
        }
        return pendingIntent;
    }

    // Schedules the given pending intent to go off timeToAdd milliseconds from now.
    private static void setAlarm(Context context, long timeToAdd, PendingIntent pIntent) {
        // timeToAdd is an offset from the current time, not an absolute time. For example, 90000
        // ms fires one and a half minutes from now.
        Calendar calendar = Calendar.getInstance();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From API 23, setAlarmClock is used, with the same PendingIntent also serving as the show
        // intent of AlarmClockInfo. Older versions use setExact with RTC_WAKEUP so the device
        // wakes for it.
        if (Build.VERSION.SDK_INT >= 23) {
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis() + timeToAdd, pIntent)
                    , pIntent);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + timeToAdd, pIntent);
        }
    }

    //Cancels the alarms that are currently on and cancels the upcoming alarm notification
    static void cancelAlarms(Context context) {
        // Only alarms with isOn() == 1 are cancelled, since only those can have been scheduled by
        // setAlarms.
        List<Alarm> alarms = AlarmLab.get(context).getAlarms();
        if (alarms != null) {
            for (Alarm alarm : alarms) {
                if (alarm.isOn() == 1) {
                    PendingIntent pendingIntent = createPendingIntent(context, alarm);
                    ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).
                            cancel(pendingIntent);
                }
            }
        }
        // Notification id 0 matches the id used in createNotificationForNextAlarm. The flag is
        // reset so the next call skips the cancel.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notificationShown", false)) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notificationShown", false).apply();
        }
    }

    static void setAlarms(Context context) {
        // Cancelling first clears any alarm armed for an earlier "next" alarm, so only the one
        // chosen here stays pending.
        cancelAlarms(context);
        Alarm alarm = AlarmLab.get(context).getNextActiveAlarm();
        // With no active alarm, nothing is rescheduled and the cancellations above are left in
        // place.
        if (alarm != null) {
            PendingIntent pendingIntent = createPendingIntent(context, alarm);
            // getNextAlarmTime is passed as the delay, so it has to be in milliseconds from now
            // for setAlarm's arithmetic to be right.
            Methods.setAlarm(context, alarm.getNextAlarmTime(), pendingIntent);
        }
    }

    static Drawable getRotateDrawable(final Drawable d, final float angle) {
        // The drawable is wrapped in a single-layer LayerDrawable so the rotation applies only
        // when this wrapper draws.
        final Drawable[] arD = {d};
        return new LayerDrawable(arD) {
            @Override
            public void draw(Canvas canvas) {
                // save and restore keep the rotation from leaking into whatever the canvas draws
                // next. The pivot is the center of d's bounds, so d turns in place.
                canvas.save();
                canvas.rotate(angle, d.getBounds().width() / 2, d.getBounds().height() / 2);
                super.draw(canvas);
                canvas.restore();
            }
        };
    }

    static String limitNumberOfCharsPerLineTwo(String str, int limitTo) {
        return str;
    }

    // In order to replace the gui mistakes of spacing in the start of the alarm label after
    // the \n - I limit the number of characters per line in the AlarmTextView.
    static String limitNumberOfCharsPerLine(String str, int limitTo) {
        // Cuts the string into chunks of at most limitTo characters and joins them with "\n". A
        // newline found inside a chunk ends that chunk early.
        int i;
        String tempStr = "";
        while (str.length() > limitTo) {
            i = limitTo;
            String subStr = str.substring(0, limitTo);
            int locationOfTheLine = (subStr.indexOf("\n"));
            if (locationOfTheLine != -1) {
                subStr = subStr.substring(0, locationOfTheLine);
                // Skips the newline and the one character after it. For example, with limitTo 5,
                // "ab\n cdefg" gives the chunk "ab", continues at "cdefg", and returns
                // "ab\ncdefg".
                i = locationOfTheLine + 2;
            }
            tempStr = tempStr + subStr + "\n";
            str = str.substring(i);
        }
        // The remaining tail, at most limitTo characters long, is appended without a trailing
        // newline.
        return tempStr + str;
    }

    /**
     * Turns an operation code into the symbol shown in the puzzle. Multiplication is shown as "X",
     * and an unknown code gives an empty string.
     */
    static CharSequence getOperation(int numOfOperation) {
        String operation = "";
        switch (numOfOperation) {
            case ADDITION:
                operation = "+";
                break;
            case SUBTRACTION:
                operation = "-";
                break;
            case MULTIPLICATION:
                operation = "X";
                break;
            case DIVISION:
                operation = "/";
                break;
        }
        return operation;
    }

    public static float dpToPixels(int dp, Context context) {
        Resources r = context.getApplicationContext().getResources();
        // Scales by the display density. For example, 2 dp on a 2.0-density screen returns 4.0
        // pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    static int getCurrentHourOfDay() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    static int getCurrentMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    static String getCurrentMinuteAsString() {
        String str = "";
        // Zero-pads to two digits. For example, minute 7 becomes "07".
        if (getCurrentMinute() < 10) {
            str += "0";
        }
        str += getCurrentMinute();
        return str;
    }

    /**
     * Same padding as getCurrentMinuteAsString, but for a given minute. For example, 5 becomes
     * "05" and 42 stays "42".
     */
    public static String convertMinuteToString(int minute) {
        String str = "";
        if (minute < 10) {
            str += "0";
        }
        str += minute;
        return str;
    }

    // Replaces the western digits with Arabic-Indic digits.
    public static String convertToArabic(String value) {
        // Each replaceAll swaps one ASCII digit. The replacement characters are not ASCII digits,
        // so the order of the calls does not change the result.
        return value.replaceAll("1", "\u0661")
                .replaceAll("2", "\u0662")
                .replaceAll("3", "\u0663")
                .replaceAll("4", "\u0664")
                .replaceAll("5", "\u0665")
                .replaceAll("6", "\u0666")
                .replaceAll("7", "\u0667")
                .replaceAll("8", "\u0668")
                .replaceAll("9", "\u0669")
                .replaceAll("0", "\u0660");
    }

    static String getAlarmTimeInChosenFormat(Alarm alarm, Context context, boolean is7LightDesign) {
        String time;
        // Only the hour and minute matter here. The zero year, month and day just give DateFormat
        // a Date to format.
        final Date alarmDate = new GregorianCalendar(0, 0, 0, alarm.getHourOfDay(), alarm.getMinute()).getTime();
        // When the user has saved no format, the system 24-hour setting decides through
        // getDefaultTimeFormat, where 2 means 24-hour and 1 means 12-hour.
        final int timeFormat = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "com.fux.alarmclock.timeFormat", getDefaultTimeFormat(context));

        // Format 2 uses a 24-hour pattern. The light design with 12-hour time drops the AM/PM
        // marker, and every other case keeps it.
        if (timeFormat == 2) {
            time = DateFormat.format("kk:mm", alarmDate).toString();
        } else if (is7LightDesign) {
                time = DateFormat.format("hh:mm", alarmDate).toString();
        } else {
            time = DateFormat.format("hh:mm a", alarmDate).toString();
        }
        return time;
    }

    static String replaceCharInString(String originalString, int position, String replaceChar) {
        // Replaces one character at position. For example, ("12?", 2, "3") gives "12" + "3" + "",
        // which is "123". The ternary avoids reading past the end when position is the last index.
        return originalString.substring(0, position) +
                replaceChar + ((position + 1 < originalString.length()) ?
                originalString.substring(position + 1) : "");

    }

    /**
     * True once at least numberOfDays whole days have passed since the "firstTime" preference,
     * which is stored as dd/MM/yyyy.
     */
    static boolean usingAppAtLeastNumberOfDay(SharedPreferences prefs, int numberOfDays) {
        Date date = null;
        SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy");
        try {
            // The "---" default cannot be parsed, so an unset first-use date returns false.
            date = simpleDate.parse(prefs.getString("firstTime", "---"));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        Calendar calendar = new GregorianCalendar();
        try {
            calendar.setTime(date);
        } catch (Exception e) {
            return false;
        }
        Calendar currentTime = Calendar.getInstance();
        long diff = currentTime.getTimeInMillis() - calendar.getTimeInMillis();
        // Integer division counts whole days only. For example, 2.9 days since first use counts as
        // 2, so a numberOfDays of 3 is not met yet.
        return diff / (24 * 60 * 60 * 1000) >= numberOfDays;
    }

    static void openShareAppDialog(Context context, Tracker tracker, SharedPreferences prefs) {
        // The share event is logged before the chooser opens, so it counts the intent to share
        // even if the user then backs out.
        Methods.createEvent(MARKETING, DO_USERS_SHARE, "User Shared the app", tracker);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // This flag keeps the share target's activity from remaining in this app's task after a
        // task reset.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().
                getString(R.string.share_app_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.telnovio.alarmclock");

        context.startActivity(Intent.createChooser(sendIntent,
                context.getResources().getString(R.string.share_app_via)));
    }

    static void openFeedbackDialog(Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to email-capable apps.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().
                getString(R.string.feedback_message_title));
        // Body text is added only when the system language is not English or Hebrew (both "iw" and
        // "he" codes). For those languages the message starts empty.
        if (!MyAppClass.sDefSystemLanguage.equals("en")
                && !MyAppClass.sDefSystemLanguage.equals("iw")
                && !MyAppClass.sDefSystemLanguage.equals("he")) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().
                    getString(R.string.feedback_message_text));
        }
        context.startActivity(Intent.createChooser(emailIntent,
                context.getResources().getString(R.string.send_email_via)));
    }

    static void sendEmail(Context context, String subject, String content) {
        // Like openFeedbackDialog, but the caller supplies the subject and body.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(Intent.createChooser(emailIntent,
                context.getResources().getString(R.string.send_email_via)));
    }

    /**
     * Returns the locale's own AM/PM marker in lower case. Only the hour is changed on the current
     * time before formatting.
     */
    static String getAmPmValue(int hourOfDay) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("aa");
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        return dateFormat.format(cal.getTime()).toLowerCase();
    }

    /**
     * Fixed English marker. Hours 0 to 11 are "AM" and 12 to 23 are "PM".
     */
    public static String amOrPm(int hourOfDay) {
        if (isAM(hourOfDay)) {
            return "AM";
        }
        return "PM";
    }

    private static boolean isAM(int hourOfDay) {
        return hourOfDay <= 11;
    }

    /**
     * Converts a 24-hour hour string to a 12-hour value. For example, "13" gives 13 - 12 = 1,
     * while "0" and "12" both become 0 and then 12.
     */
    static String getHourOfDayAsTimeFormatOf12Hours(String hourOfDayInString) {
        int hour = -1;
        try {
            hour = Integer.parseInt(hourOfDayInString);
        } catch (Exception e) {
        }
        if (!isAM(hour)) {
            hour = hour - 12;
        }
        int hourOfDay = (hour == 0) ? 12 : hour;
        return Integer.toString(hourOfDay);
    }

    public static void setCursorColor(EditText view, @ColorInt int color) {
        try {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(view);

            // Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(view);

            // Get the drawable and set a color filter
            Drawable drawable = ContextCompat.getDrawable(view.getContext(), drawableResId);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // The editor's cursor field takes an array of two drawables, and both slots get the
            // same tinted drawable.
            Drawable[] drawables = new Drawable[]{drawable, drawable};

            // Set the drawables
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(editor, drawables);
        } catch (Exception ignored) {
        }
    }

    static void createNotificationForNextAlarm(Context appContext) {
        // Preferences are read from the application context, so their values do not depend on
        // which caller's context is passed in.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext.getApplicationContext());
        Alarm nextAlarm = AlarmLab.get(appContext).getNextActiveAlarm();
        // With no active alarm, nothing is posted and "notificationShown" is left as it is.
        if (nextAlarm != null) {     // I set the notification only if there is an active alarm
            int notificationId = 0;

            Resources res = appContext.getResources();

            String time = getAlarmTimeInChosenFormat(nextAlarm, appContext, false);

            String notificationTitle = "";
            String notificationContent;

            // Three kinds of text: a quick "check you are awake" alarm, a regular alarm naming its
            // next day, and a snoozed alarm. The quick alarm gets no title.
            if (nextAlarm.isCheckIAmAwake() == 1) {
                notificationContent = res.getString(R.string.check_you_are_awake_notification, time);
            } else if (!nextAlarm.isSnooze()) {
                notificationContent = res.getString(R.string.day_of_alarm_notification) + " "
                        + nextAlarm.getNextActiveDayAsString(appContext) + " " + time;
                notificationTitle = res.getString(R.string.alarm_is_on);
            } else {
                notificationTitle = res.getString(R.string.snooze_notification_title);
                notificationContent =
                        res.getString(R.string.snooze_notification) + " " + time;
            }

            PendingIntent pendingIntent;
            // Tapping the notification opens the list screen for the current design: theme 1 opens
            // AlarmListActivity and any other value opens the material version.
            if (prefs.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                Intent intent = new Intent(appContext, AlarmListActivity.class);
                pendingIntent =
                        PendingIntent.getActivity(appContext, 0, intent, 0);
            } else {
                Intent intent = new Intent(appContext, AlarmListActivityMaterial.class);
                pendingIntent =
                        PendingIntent.getActivity(appContext, 0, intent, 0);
            }

            // Cancel alarm pending intent - used by the notification's cancel action
            Intent cancelIntent = new Intent("com.telnovio.alarmclock.CANCEL_ALARM");
            cancelIntent.putExtra("com.fux.alarmclock.alarm_id", (AlarmLab.get(appContext)).getNextActiveAlarm().getId());
            // The current time, cut to an int, is used as the request code so each notification
            // gets its own PendingIntent. FLAG_UPDATE_CURRENT refreshes the alarm id extra if the
            // codes match.
            PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(appContext, (int) System.currentTimeMillis(), cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Adds the action only if it is not a snoozed alarm or a quick alarm
            Notification notification;
            // Only a regular alarm, one that is neither quick nor snoozed, gets the cancel button.
            if (nextAlarm.isCheckIAmAwake() != 1 && !nextAlarm.isSnooze()) {
                notification = new NotificationCompat.Builder(appContext)
                        .setTicker(notificationTitle)
                        .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationContent)
                        .setContentIntent(pendingIntent)
                        .addAction(android.R.drawable.ic_menu_close_clear_cancel,
                                appContext.getResources().getString(R.string.cancel_alarm),
                                pendingIntentCancel)
                        .setAutoCancel(false).build();
            } else {
                notification = new NotificationCompat.Builder(appContext)
                        .setTicker(notificationTitle)
                        .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationContent)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(false).build();
            }

            //Shows the notification.
            NotificationManager notificationManager =
                    (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 0 and the flag below are what cancelAlarms checks in order to remove this
            // notification later.
            notificationManager.notify(notificationId, notification);
            PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean("notificationShown", true).apply();
        }
    }

    private static int getMathProblemAnswer(int num1, int num2, int numOfOperation) {
        int answer = 0;
        switch (numOfOperation) {
            case ADDITION:
                answer = num1 + num2;
                break;
            case SUBTRACTION:
                // Subtraction gives the absolute difference, so the expected answer is never
                // negative whichever operand is larger.
                answer = subtract(num1, num2);
                break;
            case MULTIPLICATION:
                answer = num1 * num2;
                break;
            case DIVISION:
                answer = num1 % num2;
                break;
        }
        return answer;
    }

    static int findStringInArray(String[] stringArray, String stringToFind, Activity activity) {
        ((MyAppClass) activity.getApplication()).getTracker();
        int location = -1;
        for (int i = 0; i < stringArray.length; i++) {
            // Null entries are skipped. The index of the first equal string is returned, or -1 if
            // there is none.
            if (stringArray[i] != null) {
                if (stringArray[i].equals(stringToFind)) {
                    location = i;
                    break;
                }
            }
        }

        return location;
    }

    private static int subtract(int num1, int num2) {
        if (num1 >= num2) {
            return num1 - num2;
        }
        return num2 - num1;
    }

    /**
     * True once no '?' is left, meaning every digit of the answer has been entered and it can be
     * checked.
     */
    static boolean needToCheckAnswer(String str) {
        boolean removedQuestionMarks = true;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '?') {
                removedQuestionMarks = false;
                break;
            }
        }
        return removedQuestionMarks;
    }

    static int[] getMathQuestionValues(int difficultyLevel) {
        int[] problemDetails = new int[4];
        // There are 4 numbers in this array: 1st number, 2nd number, operation, answer

        //Choose the math operation
        problemDetails[MATH_OPERATION] = (int) (Math.random() * 4) + 1; // 1 - addition
        // 2 - subtraction
        // 3 - multiplication
        // 4 - division


        if (difficultyLevel == Methods.EASY) {
            if (problemDetails[MATH_OPERATION] == ADDITION) { // 2 digit addition
                // Easy operands: 1 to 49 for addition, 1 to 99 for subtraction, and 1 to 9 for
                // multiplication and division.
                problemDetails[FIRST_NUMBER] = (int) (Math.random() * 49 + 1);
                problemDetails[SECOND_NUMBER] = (int) (Math.random() * 49 + 1);
            } else if (problemDetails[MATH_OPERATION] == SUBTRACTION) {//Need 2 digit subtraction
                problemDetails[FIRST_NUMBER] = (int) (Math.random() * 99 + 1);
                problemDetails[SECOND_NUMBER] = (int) (Math.random() * 99 + 1);
            } else if (problemDetails[MATH_OPERATION] == MULTIPLICATION || problemDetails[MATH_OPERATION] == DIVISION) {//Need 1 digit multiplication
                problemDetails[FIRST_NUMBER] = (int) (Math.random() * 9 + 1);
                problemDetails[SECOND_NUMBER] = (int) (Math.random() * 9 + 1);
            }
        } else if (difficultyLevel == Methods.MEDIUM) {
            if (problemDetails[MATH_OPERATION] == ADDITION) { // 3 digit addition
                // Medium addition uses operands from 50 to 499, so the sum stays under 1000.
                problemDetails[FIRST_NUMBER] = (int) (Math.random() * 450 + 50);
                problemDetails[SECOND_NUMBER] = (int) (Math.random() * 450 + 50);
            } else if (problemDetails[MATH_OPERATION] == SUBTRACTION) {
                problemDetails[FIRST_NUMBER] = (int) (Math.random() * 900 + 100);
                // Redraws until the hundreds digits differ. For example, 526 and 538 share digit
                // 5, so 538 is rejected.
                do {
                    problemDetails[SECOND_NUMBER] = (int) (Math.random() * 900 + 100);
                }
                while (problemDetails[FIRST_NUMBER] / 100 == problemDetails[SECOND_NUMBER] / 100); // Avoiding numbers with the same hundreds digit, like 526 - 538
            } else if (problemDetails[MATH_OPERATION] == MULTIPLICATION || problemDetails[MATH_OPERATION] == DIVISION) {
                problemDetails[FIRST_NUMBER] = (int) (Math.random() * 90 + 10);
                // Capping the second operand at 999 / first keeps the product at three digits or
                // fewer. For example, first 25 gives a cap of 39 and a product of at most 975.
                int nineHundNinNinMax = 999 / problemDetails[FIRST_NUMBER];
                problemDetails[SECOND_NUMBER] = (int) (Math.random() * nineHundNinNinMax + 1 - 10) + 10;
            }
        } else if (difficultyLevel == Methods.GENIUS) {
            if (problemDetails[MATH_OPERATION] == ADDITION) { // 4 digit addition
                // Genius addition uses operands from 500 to 4999, so the sum stays under 10000.
                problemDetails[FIRST_NUMBER] = (int) (Math.random() * 4500 + 500);
                problemDetails[SECOND_NUMBER] = (int) (Math.random() * 4500 + 500);
            } else if (problemDetails[MATH_OPERATION] == SUBTRACTION) {
                problemDetails[FIRST_NUMBER] = (int) (Math.random() * 9000 + 1000);
                // Operands come from 1000 to 9999 and are redrawn until the thousands digits
                // differ.
                do { // Avoiding numbers with the same thousands digit, like 5382 - 5818
                    problemDetails[SECOND_NUMBER] = (int) (Math.random() * 9000 + 1000);
                }
                while (problemDetails[FIRST_NUMBER] / 1000 == problemDetails[SECOND_NUMBER] / 1000);
            } else if (problemDetails[MATH_OPERATION] == MULTIPLICATION || problemDetails[MATH_OPERATION] == DIVISION) {
                // The first operand is 40 to 249. The cap 9999 / first keeps the product at four
                // digits or fewer; for example, first 100 gives a cap of 99 and a product of at
                // most 9900.
                problemDetails[FIRST_NUMBER] = (int) (Math.random() * 210 + 40);
                int nineQuadraticNinNinMax = 9999 / problemDetails[FIRST_NUMBER];
                problemDetails[SECOND_NUMBER] = (int) (Math.random() * nineQuadraticNinNinMax + 1 - 40) + 40;
            }
        }

        if (problemDetails[MATH_OPERATION] == DIVISION) {
            // Division: the product becomes the first number and the first number becomes the answer
            problemDetails[ANSWER] = getMathProblemAnswer(problemDetails[FIRST_NUMBER], problemDetails[SECOND_NUMBER], MULTIPLICATION);
            // After the swap the array holds [product, second, DIVISION, first]. For example, 7
            // and 4 give [28, 4, 4, 7], so 28 / 4 has the whole-number answer 7.
            swap(problemDetails, Methods.FIRST_NUMBER, Methods.ANSWER);
        } else {
            problemDetails[ANSWER] = getMathProblemAnswer(problemDetails[FIRST_NUMBER], problemDetails[SECOND_NUMBER], problemDetails[MATH_OPERATION]);
        }
        return problemDetails;
    }

    /**
     * One '?' per digit of the answer. Four marks cover every answer getMathQuestionValues can
     * produce, since sums, differences and products all stay under 10000.
     */
    static String createAnswerStringQuestionMarks(int answer) {
        String str;
        if (answer < 10) {
            str = "?";
        } else if (answer < 100) {
            str = "??";
        } else if (answer < 1000) {
            str = "???";
        } else {
            str = "????";
        }
        return str;
    }

    /**
     * Swaps in place and returns the same array, so callers can ignore the return value.
     */
    private static int[] swap(int[] arr, int index1, int index2) {
        int temp = arr[index2];
        arr[index2] = arr[index1];
        arr[index1]  = temp;
        return arr;
    }

    static String deleteLastChar(String str) {
        int i;
        // Finds the first '?', which sits right after the last digit entered. If there is none, i
        // ends equal to the length.
        for (i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '?') {
                break;
            }
        }
        if ((i == str.length() - 1 && str.charAt(i) != '?')) {
            str = replaceCharInString(str, i, "?");
        } else {
            // Turns the digit before the first '?' back into '?'. For example, "12??" becomes
            // "1???" and a full "123" becomes "12?", while "???" and an empty string stay
            // unchanged.
            if (i - 1 >= 0) {
                str = replaceCharInString(str, i - 1, "?");
            }
        }
        return str;
    }

    static int getDefaultTimeFormat(Context context) {
        // 2 means 24-hour and 1 means 12-hour, the same codes stored under
        // "com.fux.alarmclock.timeFormat".
        if (DateFormat.is24HourFormat(context)) {
            return 2;
        }
        return 1;
    }

    static void addMinutesToTheAlarmTime(Alarm alarm, int minutesToAdd) {
        // Past the hour, the overflow carries into the next hour. For example, minute 50 plus 15
        // gives hour + 1 and minute 15 - (60 - 50) = 5.
        if (alarm.getMinute() + minutesToAdd < MINUTES_IN_HOUR) {
            alarm.setMinute(alarm.getMinute() + minutesToAdd);
        } else {
            alarm.setHourOfDay(alarm.getHourOfDay() + 1);
            alarm.setMinute(minutesToAdd - (MINUTES_IN_HOUR - alarm.getMinute()));
        }
    }

    /**
     * True for system languages whose scripts are listed here. Callers use it to decide whether to
     * avoid the medium font style.
     */
    public static boolean mediumFontStyleIsNotSupported() {
        return (MyAppClass.sDefSystemLanguage.equals("he") // Hebrew
                || MyAppClass.sDefSystemLanguage.equals("iw")
                || MyAppClass.sDefSystemLanguage.equals("ar") // Arabic
                || MyAppClass.sDefSystemLanguage.equals("hi") // Hindi
                || MyAppClass.sDefSystemLanguage.equals("ja") // Japanese
                || MyAppClass.sDefSystemLanguage.equals("ko") // Korean
                || MyAppClass.sDefSystemLanguage.equals("th")); // Thai
    }

    public static boolean shouldSetToLTR() {
        boolean systemLanguageIsHebrew = false;
        if (MyAppClass.sDefSystemLanguage.equals("he")
                || MyAppClass.sDefSystemLanguage.equals("iw")) {
            systemLanguageIsHebrew = true;
        }

        boolean systemLanguageIsArabic = false;
        if (MyAppClass.sDefSystemLanguage.equals("ar")) {
            systemLanguageIsArabic = true;
        }

        // isRTL reads the first character of the locale's display name. An empty name throws
        // StringIndexOutOfBoundsException, and the RTLUtils check is used in its place.
        boolean rtl = true;

        try {
            rtl = isRTL(Locale.getDefault());
        } catch (StringIndexOutOfBoundsException e) {
            rtl = isRTLBackup(Locale.getDefault());
        }

        // True only for a right-to-left locale whose language is neither Hebrew nor Arabic. Those
        // two, and every left-to-right locale, return false.
        return rtl && !systemLanguageIsHebrew && !systemLanguageIsArabic;
    }

    static boolean isRTL(Locale locale) {
        // Judges direction by the Unicode directionality of the first character of the locale's
        // display name, taking both plain and Arabic right-to-left classes.
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;

    }

    private static boolean isRTLBackup(Locale locale) {
        return RTLUtils.isRTL(locale);
    }

    public static int getButtonTextColor(SharedPreferences prefs) {
        // Theme colors 5 to 8 are the gradient palettes. Any other value, including the default 1,
        // keeps the green text color.
        int buttonTextColor = R.color.gradient_green_add_alarm_button_text_color; // default
        switch (prefs.getInt("com.fux.alarmclock.themeColor", 1)) {
            case 5:
                buttonTextColor = R.color.gradient_green_add_alarm_button_text_color;
                break;
            case 6:
                buttonTextColor = R.color.gradient_blue_add_alarm_button_text_color;
                break;
            case 7:
                buttonTextColor = R.color.gradient_pink_add_alarm_button_text_color;
                break;
            case 8:
                buttonTextColor = R.color.gradient_orange_add_alarm_button_text_color;
                break;
        }
        return buttonTextColor;
    }

    public static int getGradientAccentColor(SharedPreferences prefs) {
        int color = R.color.gradient_green_add_alarm_accent_color; // default
        // The light design (theme 1) always uses the blue accent whatever the theme color. Other
        // designs map colors 1 to 8, and unknown values stay green.
        final boolean is7LightDesign = prefs.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1;
        if (is7LightDesign) {
            color = R.color.blue_accent_fall_asleep;
        } else {
            switch (prefs.getInt("com.fux.alarmclock.themeColor", 1)) {
                case 1:
                    color = R.color.teal_accent_fall_asleep;
                    break;
                case 2:
                    color = R.color.blue_accent_fall_asleep;
                    break;
                case 3:
                    color = R.color.pink_accent_fall_asleep;
                    break;
                case 4:
                    color = R.color.orange_accent_fall_asleep;
                    break;
                case 5:
                    color = R.color.gradient_green_add_alarm_accent_color;
                    break;
                case 6:
                    color = R.color.gradient_blue_add_alarm_accent_color;
                    break;
                case 7:
                    color = R.color.gradient_pink_add_alarm_accent_color;
                    break;
                case 8:
                    color = R.color.gradient_orange_add_alarm_accent_color;
                    break;
            }
        }

        return color;
    }

    static int getGradientSelectedStyle(SharedPreferences prefs) {
        // Only gradient colors 6 to 8 change the style. Every other value, the default 1 included,
        // keeps the base inactive-day style.
        int gradientSelectedStyle = R.style.inactiveDayGradientMaterial; // default
        switch (prefs.getInt("com.fux.alarmclock.themeColor", 1)) {
            case 5:
                gradientSelectedStyle = R.style.inactiveDayGradientMaterial;
                break;
            case 6:
                gradientSelectedStyle = R.style.inactiveDayBlueGradientMaterial;
                break;
            case 7:
                gradientSelectedStyle = R.style.inactiveDayRedGradientMaterial;
                break;
            case 8:
                gradientSelectedStyle = R.style.inactiveDayYellowGradientMaterial;
                break;
        }
        return gradientSelectedStyle;
    }

    /**
     * The alert dialog style of the current design: AlertDialogCustom for theme 1 and for theme
     * colors outside 1 to 8.
     */
    public static int getAlertDialogStyle(SharedPreferences pref) {
        // Theme 1 returns early, so the theme color is read only for other designs.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)
            return R.style.AlertDialogCustom;
        switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
            case 2:
                return R.style.AlertDialogCustomBlue;
            case 3:
                return R.style.AlertDialogCustomPink;
            case 4:
                return R.style.AlertDialogCustomDeepOrange;
            case 5:
                return R.style.gradientGreenAlertDialog;
            case 6:
                return R.style.gradientBlueAlertDialog;
            case 7:
                return R.style.gradientPinkAlertDialog;
            case 8:
                return R.style.gradientOrangeAlertDialog;
            default:
                return R.style.AlertDialogCustom;
        }
    }

    public static boolean usingGradientTheme(SharedPreferences prefs) {
        // True for gradient colors 5 to 8, and only when the design is not theme 1.
        return (prefs.getInt("com.fux.alarmclock.themeColor", 1) == 5
                || prefs.getInt("com.fux.alarmclock.themeColor", 1) == 6
                || prefs.getInt("com.fux.alarmclock.themeColor", 1) == 7
                || prefs.getInt("com.fux.alarmclock.themeColor", 1) == 8)
                && !(prefs.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1);
    }

    static void setAnalogDigitalCheckBox(CheckBox analogDigitalClock, Context context, SharedPreferences mPrefs) {
        // A checked box shows the checkbox drawable tinted with the accent color. An unchecked one
        // shows the gradient outline with a 2 dp stroke in the same accent color, so both states
        // follow the theme.
        if (analogDigitalClock.isChecked()) {

            Drawable d = context.getResources().getDrawable(R.drawable.checkbox);
            d.setColorFilter(new
                    PorterDuffColorFilter(ContextCompat.getColor(context,
                    getGradientAccentColor(mPrefs)), PorterDuff.Mode.SRC_IN));
            analogDigitalClock.setButtonDrawable(d);
        } else {

            GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.gradient_checkbox_not_checked);
            shape.setStroke((int) Methods.dpToPixels(2, context), ContextCompat.getColor(context,
                    getGradientAccentColor(mPrefs)));
            analogDigitalClock.setButtonDrawable(shape);
        }

    }
}
