/*
 * Shows a dialog where the user picks a duration on a circular seek bar, nudged by 1, 5, 15 and 30
 * minute buttons whose sign a plus/minus toggle flips, and displays it as hours and minutes. A
 * seek bar progress of p stands for p + 1 minutes, and updateSeekBarProgress refreshes the two
 * text views from it. The flag given to newInstance picks one of two save paths. One hands the
 * chosen hours and minutes back to a target fragment; the other builds an alarm at the current
 * time plus the duration, stores it and reopens the alarm list. Each path remembers its last
 * progress under its own preference key, and the saved theme and theme color decide which layout
 * is inflated and how it is tinted.
 */
package com.telnovio.alarmclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

/**
 * A fragment holds the fall-asleep flag in its arguments bundle; create it through newInstance so
 * onCreate finds that flag.
 */
public class QuickAlarmDialog extends DialogFragment {

    /**
     * Preference key for the last progress chosen from the fall-asleep screen, kept apart from
     * PROGRESS_BAR_PROGRESS so the two modes do not overwrite each other's position.
     */
    public static final String TIMER_PROGRESS = "timerProgress";
    /**
     * Set once in onCreate from the arguments; it picks the save path, the restored progress key,
     * whether a title is set and whether the time label is shown.
     */
    boolean mFromFallAsleepFragment;
    public static final String PROGRESS_BAR_PROGRESS = "progressBarProgress";
    /**
     * Progress used when nothing is stored yet: 419 + 1 = 420 minutes, shown as 07:00.
     */
    public static final int DEFAULT_PROGRESS_BAR_PROGRESS = 419;
    SharedPreferences pref;
    //Variables
    View screenContainer;
    /**
     * These are fields rather than locals because calculateTheTime carries a minute overflow into
     * alarmHourOfDay, so the hour must be written here before the minutes are computed.
     */
    int alarmHourOfDay;
    int alarmMinute;
    Button mSave;
    CircularSeekBar seekBar;
    /**
     * True adds the button amounts to the progress, false subtracts them; reset to true each time
     * the dialog is built.
     */
    boolean isOnPlusMode;
    boolean mIsOneMinuteClicked;
    /**
     * 720 progress steps; if progress reaches this max, the +1 offset makes the shown duration 721
     * minutes, 12:01.
     */
    public static int SEEK_BAR_MAX_LENGTH = (360 * 2);
    Button btnPlusMinus;
    ImageButton btnPlusMinusGradient;
    /**
     * Minute amount of the last quick button pressed, written by updateTime.
     */
    int mLastButtonClicked;
    Button btn1Minute;
    Button btn5Minutes;
    Button btn15Minutes;
    Button btn30Minutes;
    //UI elements
    TextView tvHoursTillAlarm;
    TextView tvMinutesTillAlarm;
    /**
     * The hosting activity, captured in onCreateDialog and used for colors, drawables and the new
     * Alarm.
     */
    private Context mContext;
    /**
     * Opened on each dialog build and used only to insert the new alarm.
     */
    AlarmDatabaseHelper mHelper;
    /**
     * Analytics tracker that the tone-loading error events are sent to.
     */
    Tracker t;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are absent when the fragment is built without newInstance; the flag then stays
        // false and the dialog creates a real alarm.
        Bundle args = getArguments();
        if (args != null) {
            mFromFallAsleepFragment = args.getBoolean("fromFallAsleepFragment", false);
        }
    }

    /**
     * Puts the flag in the arguments bundle, which the framework keeps when the fragment is
     * recreated, instead of passing it to a constructor.
     */
    public static QuickAlarmDialog newInstance (boolean fromFallAsleepFragment){
        QuickAlarmDialog qad = new QuickAlarmDialog();

        Bundle args=new Bundle();
        args.putBoolean("fromFallAsleepFragment", fromFallAsleepFragment);
        qad.setArguments(args);
        return qad;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        mContext = getActivity();
        View v;
        // Mode state is reset on every build, so a recreated dialog starts in plus mode even
        // though its progress is restored from preferences.
        isOnPlusMode = true;
        mLastButtonClicked = 0;
        mIsOneMinuteClicked = false;
        Dialog dialog;

        //Get the tracker
        MyAppClass application = (MyAppClass) getActivity().getApplication();
        // Fetched before any save attempt, since tone-loading failures are reported through it.
        t = application.getTracker();

        // Default shared preferences hold the theme, the theme color and both stored progress
        // values.
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mHelper = new AlarmDatabaseHelper(getActivity());

        //Builds the alert dialog this is the base of the new dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //Check the theme
        int currentTheme = pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign);
        // Theme 1 gets its own layout and keeps the default window animation and background; every
        // other theme goes through the gradient or material branch below.
        if (currentTheme == 1) {
            //Get the custom layout
            v = getActivity().getLayoutInflater().inflate(R.layout.quick_alarm_dialog, null);
            builder.setView(v);
            //Create a dialog from the AlertDialog.Builder
            dialog = builder.create();
        } else {
            //If we are using the gradient theme
            if (Methods.usingGradientTheme(pref)) {
                //Get the custom layout
                v = getActivity().getLayoutInflater().inflate(R.layout.quick_alarm_dialog_gradient, null);
                builder.setView(v);
            } else {

                //If not we will use the material layout
                v = getActivity().getLayoutInflater().inflate(R.layout.quick_alarm_dialog_material, null);
                builder.setView(v);

                // The title is skipped when opened from the fall-asleep screen, where the dialog
                // only returns a duration.
                if (!mFromFallAsleepFragment) {
                    builder.setTitle(getResources().getString(R.string.quick_alarm));
                }
            }
            //Create a dialog from the AlertDialog.Builder
            dialog = builder.create();
            //Set the animation for the blue and gradient themes
            dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

            //Make the dialog background transparent on the gradient theme
            if (Methods.usingGradientTheme(pref)) {
                // The window background is made transparent so only the inflated view's own
                // background shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        //Will be used to set the direction of the screen
        screenContainer = v;

        //Find the plus/ minus button to make it clickable
        btnPlusMinus = (Button) v.findViewById(R.id.buttonPlusMinus);
        // Either toggle may be missing from the inflated layout, so both are looked up and
        // null-checked below; togglePlusMinus updates the one that matches the gradient setting.
        btnPlusMinusGradient = (ImageButton) v.findViewById(R.id.ibPlusMinus);

        //This onclick listener observes all buttons
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves every button: the minute buttons move the progress by their
                // amount in the current sign, and both toggle ids flip the sign.
                int id = view.getId();
                if (id == R.id.button1Minute) {

                    updateTime(1, isOnPlusMode);
                    mIsOneMinuteClicked = true;

                } else if (id == R.id.button5Minutes) {

                    updateTime(5, isOnPlusMode);

                } else if (id == R.id.button15Minutes) {

                    updateTime(15, isOnPlusMode);

                } else if (id == R.id.button30Minutes) {

                    updateTime(30, isOnPlusMode);

                } else if (id == R.id.buttonPlusMinus) {

                    togglePlusMinus();
                } else if (id == R.id.ibPlusMinus) {

                    togglePlusMinus();
                }
            }
        };

        // The four minute buttons get listeners without null checks, so every layout variant must
        // contain them.
        btn1Minute = (Button) v.findViewById(R.id.button1Minute);
        btn5Minutes = (Button) v.findViewById(R.id.button5Minutes);
        btn15Minutes = (Button) v.findViewById(R.id.button15Minutes);
        btn30Minutes = (Button) v.findViewById(R.id.button30Minutes);

        btn1Minute.setOnClickListener(buttonListener);
        btn5Minutes.setOnClickListener(buttonListener);
        btn15Minutes.setOnClickListener(buttonListener);
        btn30Minutes.setOnClickListener(buttonListener);

        if (btnPlusMinus != null) {
            btnPlusMinus.setOnClickListener(buttonListener);
        }
        if (btnPlusMinusGradient != null) {
            btnPlusMinusGradient.setOnClickListener(buttonListener);
        }

        //UI elements
        tvHoursTillAlarm = (TextView) v.findViewById(R.id.textViewHoursTillAlarm);
        tvMinutesTillAlarm = (TextView) v.findViewById(R.id.textViewMinutesTillAlarm);


        //The seek bar stuff
        //Will eventually be the time that will be added to the current time
        seekBar = (CircularSeekBar) v.findViewById(R.id.circularSeekBar);
        seekBar.setMax(SEEK_BAR_MAX_LENGTH);

        // Each mode restores its own last progress, falling back to 419 (07:00) when none is
        // stored.
        if (mFromFallAsleepFragment) {
            seekBar.setProgress(pref.getInt(TIMER_PROGRESS, DEFAULT_PROGRESS_BAR_PROGRESS));
        } else {
            seekBar.setProgress(pref.getInt(PROGRESS_BAR_PROGRESS, DEFAULT_PROGRESS_BAR_PROGRESS));
        }
        // The change listener is not attached yet, so the text views are filled explicitly for the
        // restored value.
        updateSeekBarProgress();

        seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                // Refreshes the hours and minutes text on each change the seek bar reports.
                updateSeekBarProgress();
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }
        });

        //Save button and on click
        mSave = (Button) v.findViewById(R.id.btnSaveQuickAlarm);
        // On the gradient theme, where a medium font weight is not supported, the save text falls
        // back to bold.
        if (Methods.usingGradientTheme(pref) && Methods.mediumFontStyleIsNotSupported()) {
            mSave.setTypeface(null, Typeface.BOLD);
        }
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mFromFallAsleepFragment) {

                    // Stored before returning so the next fall-asleep dialog reopens at this
                    // position.
                    pref.edit().putInt(TIMER_PROGRESS, seekBar.getProgress()).apply();

                    // Progress p means p + 1 minutes; for example p = 89 gives 90 minutes, sent as
                    // hours 1 and minutes 30.
                    int hoursToAlarm = (seekBar.getProgress() + 1) / 60;
                    int minutesToAlarm = (seekBar.getProgress() + 1) % 60;


                    Intent intent = new Intent().putExtra("rCode", 0).putExtra("hours", hoursToAlarm).putExtra("minutes", minutesToAlarm);
                    // The caller must have registered a target fragment, because the result goes
                    // straight to its onActivityResult with RESULT_OK and rCode 0; the dialog then
                    // closes itself.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    dismiss();
                } else {
                    // The new alarm is stored only if its tone can be opened, first as a
                    // MediaPlayer and, failing that, as a Ringtone.
                    Alarm quickAlarm = new Alarm(mContext, false);
                    MediaPlayer mPlayer = null;
                    Ringtone defaultRingtone = null;
                    boolean canLoadDefaultTone = true;

                    try {
                        // MediaPlayer.create returns null when it cannot open the source, so a
                        // null here is handled the same way as an exception.
                        mPlayer = MediaPlayer.create(getActivity(), quickAlarm.getAlarmTone());
                    } catch (Exception e) {
                        canLoadDefaultTone = false;
                        Methods.createEvent("Errors", "QuickAlarmDialog", "Show user the can't load ringtone message. Error = " + e.toString(), t);
                    }
                    if (mPlayer == null) {
                        Methods.createEvent("Errors", "QuickAlarmDialog", "mPlayer is null.", t);
                        canLoadDefaultTone = false;
                        // Fallback: the tone still counts as loadable if the ringtone manager
                        // returns a Ringtone for the same URI, even after the player threw or came
                        // back null.
                        try {
                            Uri alarmUri = quickAlarm.getAlarmTone();
                            defaultRingtone = RingtoneManager.getRingtone(getActivity().getApplicationContext(), alarmUri);
                            canLoadDefaultTone = true;
                        } catch (Exception e) {
                            Methods.createEvent("Errors", "QuickAlarmDialog", "Ringtone class error. Error = " + e.toString(), t);
                        }
                        if (defaultRingtone == null) {
                            Methods.createEvent("Errors", "QuickAlarmDialog", "ringtone is null.", t);
                            canLoadDefaultTone = false;
                        }
                    } else {
                        // The player was made only to check the tone.
                        mPlayer.release();
                    }

                    if (canLoadDefaultTone) {

                        // Current wall-clock hour and minute in the device time zone, the base the
                        // duration is added to.
                        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                        int minute = Calendar.getInstance().get(Calendar.MINUTE);

                        //Time to add to the system time
                        int hoursToAlarm = (seekBar.getProgress() + 1) / 60;
                        int minutesToAlarm = (seekBar.getProgress() + 1) % 60;

                        // Order matters: the hour is assigned first, then the minute call may
                        // increment alarmHourOfDay on overflow. Example: at 22:50 with progress 99
                        // (1 h 40 m), the hour becomes 23, then 50 + 40 = 90 wraps to 30 and bumps
                        // the hour to 24, which wraps to 0, giving 00:30.
                        alarmHourOfDay = calculateTheTime(hour, hoursToAlarm, 24);
                        alarmMinute = calculateTheTime(minute, minutesToAlarm, 60);

                        quickAlarm.setHourOfDay(alarmHourOfDay);
                        quickAlarm.setMinute(alarmMinute);

                        Methods.cancelAlarms(mContext);

                        // The insert runs before the preferences below, which store the id read
                        // from quickAlarm afterwards.
                        mHelper.insertAlarm(quickAlarm);

                        //To show the correct notification when alarm is due
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("com.fux.alarmclock.showToast", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("android.content.Intent.alarmId", quickAlarm.getId()).apply();
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("android.content.Intent.notificationType", 1).apply();

                        // Saved only after the insert, so a failed tone check leaves the previous
                        // position stored.
                        pref.edit().putInt(PROGRESS_BAR_PROGRESS, seekBar.getProgress()).apply();

                        //Activity to open after a new alarm have been created
                        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {

                            Intent openAlarmScreen = new Intent(getActivity(), AlarmListActivity.class); //Opens the main alarm list screen.
                            openAlarmScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            //Open the screen
                            openAlarmScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            // Transitions are overridden both before and after startActivity so
                            // neither the finish nor the launch animates.
                            getActivity().finish();
                            getActivity().overridePendingTransition(0, 0);
                            startActivity(openAlarmScreen);
                            getActivity().overridePendingTransition(0, 0);

                        } else {

                            Intent openAlarmScreen = new Intent(getActivity(), AlarmListActivityMaterial.class); //Opens the main alarm list screen.
                            openAlarmScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            //Open the screen
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity());
                            startActivity(openAlarmScreen, options.toBundle()); //Start the transition

                        }

                    } else {
                        //Tell the user that the alarm can't be set
                        Methods.createEvent("Errors", "QuickAlarmDialog", "Show user the can't load ringtone message", t);
                        // The error is shown on the save button itself and the dialog stays open,
                        // so the user can press it again.
                        mSave.setText(getResources().getString(R.string.can_not_load_default_ringtone));
                    }
                }
            }
        });

        //If the app should be displayed from Left to right
        if (Methods.shouldSetToLTR()) {
            // Forces the hours and minutes containers to left-to-right, which keeps their digits
            // in order even when onStart sets the whole view to RTL.
            setToLTR(v);
        }

        //For Japanese in layout-sw600dp
        if (getResources().getBoolean(R.bool.isTablet) && MyAppClass.sDefSystemLanguage.equals("ja")) {
            // Tablet layouts in Japanese take the label size from a separate dimension.
            TextView tvTimeLabel = (TextView) v.findViewById(R.id.tvTimeTillAlarmLabel);
            tvTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.time_till_alarm_label_text_size_ja));
        }

        //Set the color of stuff according to color theme chosen
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) != 1) {
            switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
                case 1:
                    seekBar.setCircleProgressColor(ContextCompat.getColor(mContext, R.color.dark_primary_accent));
                    seekBar.setPointerColor(ContextCompat.getColor(mContext, R.color.dark_primary_accent));
                    seekBar.setPointerHaloColor(ContextCompat.getColor(mContext, R.color.dark_primary_accent_half_transparent));
                    // btnPlusMinus is used unchecked here, so colors 1 to 4 expect the layout that
                    // contains the text toggle.
                    btnPlusMinus.setTextColor(ContextCompat.getColor(mContext, R.color.dark_primary_accent));
                    ViewCompat.setBackgroundTintList(mSave, ContextCompat.getColorStateList(mContext, R.color.dark_primary_accent));
                    break;

                case 2:
                    seekBar.setCircleProgressColor(ContextCompat.getColor(mContext, R.color.blue_accent));
                    seekBar.setPointerColor(ContextCompat.getColor(mContext, R.color.blue_accent));
                    seekBar.setPointerHaloColor(ContextCompat.getColor(mContext, R.color.blue_accent_half_transparent));
                    btnPlusMinus.setTextColor(ContextCompat.getColor(mContext, R.color.blue_accent));
                    ViewCompat.setBackgroundTintList(mSave, ContextCompat.getColorStateList(mContext, R.color.blue_accent));
                    break;

                case 3:
                    seekBar.setCircleProgressColor(ContextCompat.getColor(mContext, R.color.pink_accent));
                    seekBar.setPointerColor(ContextCompat.getColor(mContext, R.color.pink_accent));
                    seekBar.setPointerHaloColor(ContextCompat.getColor(mContext, R.color.pink_accent_half_transparent));
                    btnPlusMinus.setTextColor(ContextCompat.getColor(mContext, R.color.pink_accent));
                    ViewCompat.setBackgroundTintList(mSave, ContextCompat.getColorStateList(mContext, R.color.pink_accent));
                    break;

                case 4:
                    seekBar.setCircleProgressColor(ContextCompat.getColor(mContext, R.color.deep_orange_accent));
                    seekBar.setPointerColor(ContextCompat.getColor(mContext, R.color.deep_orange_accent));
                    seekBar.setPointerHaloColor(ContextCompat.getColor(mContext, R.color.deep_orange_accent_half_transparent));
                    btnPlusMinus.setTextColor(ContextCompat.getColor(mContext, R.color.deep_orange_accent));
                    ViewCompat.setBackgroundTintList(mSave, ContextCompat.getColorStateList(mContext, R.color.deep_orange_accent));
                    break;

                case 5:

                    // Gradient colors also paint the dialog view's own background and swap each
                    // minute button's background drawable for a selector.
                    v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gradient_green_quick_alarm_dialog_background_color));
                    seekBar.setCircleProgressColor(ContextCompat.getColor(mContext, R.color.gradient_green_quick_alarm_progress_color));
                    seekBar.setPointerColor(ContextCompat.getColor(mContext, R.color.gradient_green_quick_alarm_progress_color));
                    seekBar.setCircleColor(ContextCompat.getColor(mContext, R.color.gradient_green_quick_alarm_circle_color));
                    seekBar.setStrokeColor(R.color.gradient_green_quick_alarm_progress_color);
                    seekBar.setGradientDesign(true);

                    btn1Minute.setBackground(ContextCompat.getDrawable(mContext, R.drawable.quick_alarm_button_green_selector));
                    btn5Minutes.setBackground(ContextCompat.getDrawable(mContext, R.drawable.quick_alarm_button_green_selector));
                    btn15Minutes.setBackground(ContextCompat.getDrawable(mContext, R.drawable.quick_alarm_button_green_selector));
                    btn30Minutes.setBackground(ContextCompat.getDrawable(mContext, R.drawable.quick_alarm_button_green_selector));
                    btnPlusMinusGradient.setColorFilter(ContextCompat.getColor(mContext, R.color.gradient_green_quick_alarm_plus_sign_color), PorterDuff.Mode.SRC_IN);

                    ViewCompat.setBackgroundTintList(mSave, ContextCompat.getColorStateList(mContext, R.color.gradient_green_add_alarm_accent_color));
                    mSave.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_green_add_alarm_button_text_color));
                    break;

                case 6:

                    v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gradient_blue_quick_alarm_dialog_background_color));
                    seekBar.setCircleProgressColor(ContextCompat.getColor(mContext, R.color.gradient_blue_quick_alarm_progress_color));
                    seekBar.setPointerColor(ContextCompat.getColor(mContext, R.color.gradient_blue_quick_alarm_progress_color));
                    seekBar.setCircleColor(ContextCompat.getColor(mContext, R.color.gradient_blue_quick_alarm_circle_color));
                    seekBar.setGradientDesign(true);
                    seekBar.setStrokeColor(R.color.gradient_blue_quick_alarm_progress_color);

                    btn1Minute.setBackground(ContextCompat.getDrawable(mContext, R.drawable.quick_alarm_button_blue_selector));
                    btn5Minutes.setBackground(ContextCompat.getDrawable(mContext, R.drawable.quick_alarm_button_blue_selector));
                    btn15Minutes.setBackground(ContextCompat.getDrawable(mContext, R.drawable.quick_alarm_button_blue_selector));
                    btn30Minutes.setBackground(ContextCompat.getDrawable(mContext, R.drawable.quick_alarm_button_blue_selector));
                    btnPlusMinusGradient.setColorFilter(ContextCompat.getColor(mContext, R.color.gradient_blue_quick_alarm_plus_sign_color), PorterDuff.Mode.SRC_IN);

                    ViewCompat.setBackgroundTintList(mSave, ContextCompat.getColorStateList(mContext, R.color.gradient_blue_add_alarm_accent_color));
                    mSave.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_blue_add_alarm_button_text_color));
                    break;

                case 7:

                    v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gradient_pink_quick_alarm_dialog_background_color));
                    seekBar.setCircleProgressColor(ContextCompat.getColor(mContext, R.color.gradient_pink_quick_alarm_progress_color));
                    seekBar.setPointerColor(ContextCompat.getColor(mContext, R.color.gradient_pink_quick_alarm_progress_color));
                    seekBar.setCircleColor(ContextCompat.getColor(mContext, R.color.gradient_pink_quick_alarm_circle_color));
                    seekBar.setGradientDesign(true);
                    seekBar.setStrokeColor(R.color.gradient_pink_quick_alarm_progress_color);

                    btn1Minute.setBackground(ContextCompat.getDrawable(mContext, R.drawable.quick_alarm_button_pink_selector));
                    btn5Minutes.setBackground(ContextCompat.getDrawable(mContext, R.drawable.quick_alarm_button_pink_selector));
                    btn15Minutes.setBackground(ContextCompat.getDrawable(mContext, R.drawable.quick_alarm_button_pink_selector));
                    btn30Minutes.setBackground(ContextCompat.getDrawable(mContext, R.drawable.quick_alarm_button_pink_selector));
                    btnPlusMinusGradient.setColorFilter(ContextCompat.getColor(mContext, R.color.gradient_pink_quick_alarm_plus_sign_color), PorterDuff.Mode.SRC_IN);

                    ViewCompat.setBackgroundTintList(mSave, ContextCompat.getColorStateList(mContext, R.color.gradient_pink_add_alarm_accent_color));
                    mSave.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_pink_add_alarm_button_text_color));
                    break;

                case 8:

                    v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gradient_orange_quick_alarm_dialog_background_color));
                    seekBar.setCircleProgressColor(ContextCompat.getColor(mContext, R.color.gradient_orange_quick_alarm_progress_color));
                    seekBar.setPointerColor(ContextCompat.getColor(mContext, R.color.gradient_orange_quick_alarm_progress_color));
                    seekBar.setCircleColor(ContextCompat.getColor(mContext, R.color.gradient_orange_quick_alarm_circle_color));
                    seekBar.setGradientDesign(true);
                    seekBar.setStrokeColor(R.color.gradient_orange_quick_alarm_progress_color);

                    btn1Minute.setBackground(ContextCompat.getDrawable(mContext, R.drawable.quick_alarm_button_orange_selector));
                    btn5Minutes.setBackground(ContextCompat.getDrawable(mContext, R.drawable.quick_alarm_button_orange_selector));
                    btn15Minutes.setBackground(ContextCompat.getDrawable(mContext, R.drawable.quick_alarm_button_orange_selector));
                    btn30Minutes.setBackground(ContextCompat.getDrawable(mContext, R.drawable.quick_alarm_button_orange_selector));
                    btnPlusMinusGradient.setColorFilter(ContextCompat.getColor(mContext, R.color.gradient_orange_quick_alarm_plus_sign_color), PorterDuff.Mode.SRC_IN);

                    ViewCompat.setBackgroundTintList(mSave, ContextCompat.getColorStateList(mContext, R.color.gradient_orange_add_alarm_accent_color));
                    mSave.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_orange_add_alarm_button_text_color));
                    break;

                default:
                    break;
            }
        }

        // The time-until-alarm label is hidden when the dialog only returns a duration.
        if (mFromFallAsleepFragment) {
            TextView tvLabel = (TextView) v.findViewById(R.id.tvTimeTillAlarmLabel);
            tvLabel.setVisibility(View.GONE);
        }

        //Return the dialog
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        //Style the positive button of the dialog
        final AlertDialog dialog = (AlertDialog) getDialog();
        final Button saveBtn = dialog.getButton(Dialog.BUTTON_POSITIVE);
        saveBtn.setBackgroundResource(R.drawable.positive_button_selector);
        saveBtn.setTextAppearance(getActivity(), R.style.boldText);

        // Layout direction is set on every start from the system language: RTL for Hebrew under
        // either language code and for Arabic, LTR otherwise.
        if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("ar")) {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        //The hack for the gradient dialog (to make the dialog as small as it can)
        if (Methods.usingGradientTheme(pref)) {
            // Runs after super.onStart, which shows the dialog, so the view already sits in the
            // window's hierarchy and has parents to walk.
            forceWrapContent(screenContainer);
        }
    }

    /**
     * Walks from the view up through each View ancestor, setting its width to WRAP_CONTENT and
     * centering horizontally those whose params are frame or window params, so the dialog shrinks
     * to its content. The walk ends when a parent is not a View or there is no parent; the last
     * View reached is then asked to lay out again.
     */
    protected void forceWrapContent(View target) {
        // Start with the provided view
        View current = target;

        // Travel up the tree until fail, modifying the LayoutParams
        do {
            // Get the parent
            ViewParent parent = current.getParent();

            // Check if the parent exists
            if (parent != null) {
                // Get the view
                try {
                    // The topmost parent is not a View, so this cast throws and ends the walk.
                    current = (View) parent;
                } catch (ClassCastException e) {
                    // This will happen when at the top view, it cannot be cast to a View
                    break;
                }

                // Modify the layout
                ViewGroup.LayoutParams current_params = current.getLayoutParams();
                if (current_params instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams)current_params).gravity = (Gravity.CENTER_HORIZONTAL);
                } else if (current_params instanceof WindowManager.LayoutParams) {
                    ((WindowManager.LayoutParams)current_params).gravity = (Gravity.CENTER_HORIZONTAL);
                }
                current.getLayoutParams().width = WindowManager.LayoutParams.WRAP_CONTENT;
            }
        } while (current.getParent() != null);

        // Request a layout to be re-done
        current.requestLayout();
    }

    /**
     * Sets only the two digit containers to left-to-right; both must exist in the given view.
     */
    protected void setToLTR(View v) {
        LinearLayout referenceToHoursLayout = (LinearLayout) v.findViewById(R.id.llHoursContainer);
        LinearLayout referenceToMinutesLayout = (LinearLayout) v.findViewById(R.id.llMinutesContainer);

        referenceToHoursLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        referenceToMinutesLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * Adds amountToAdd to currentValue and wraps once at maxTime, so the sum must stay below twice
     * maxTime. Minutes give at most 59 + 59 = 118, under 120, and with progress within 720 the
     * hours sum is at most 23 + 12 = 35, under 48. With maxTime 60 an overflow also advances
     * alarmHourOfDay and wraps 24 to 0; with 24 the field is untouched. Example: (23, 7, 24)
     * returns 6.
     */
    protected int calculateTheTime(int currentValue, int amountToAdd, int maxTime) {
        int result = currentValue + amountToAdd;

        if (result >= maxTime) {

            //If the minutes passed 59, add one to hour
            if (maxTime == 60) {
                alarmHourOfDay++;
                //Keep the hour within the day
                if (alarmHourOfDay >= 24) {
                    alarmHourOfDay -= 24;
                }
            }

            result = result - maxTime;
        }
        return result;
    }

    /**
     * Records the amount, moves the progress by it in the given direction and then refreshes the
     * text directly. Whether a value below 0 or above the max is kept is left to CircularSeekBar.
     */
    protected void updateTime(int timeToAdd, boolean isPlus) {

        mLastButtonClicked = timeToAdd;

        if (isPlus) {
            seekBar.setProgress(seekBar.getProgress() + timeToAdd);
        } else {
            seekBar.setProgress(seekBar.getProgress() - timeToAdd);
        }

        updateSeekBarProgress();
    }

    /**
     * Flips the sign used by the minute buttons and updates the toggle that matches the theme:
     * text on the plain toggle, an image on the gradient one.
     */
    protected void togglePlusMinus() {
        isOnPlusMode = !isOnPlusMode;

        if (!Methods.usingGradientTheme(pref)) {
            if (!isOnPlusMode) {
                btnPlusMinus.setText("-");
            } else {
                btnPlusMinus.setText("+");
            }
        } else {
            if (!isOnPlusMode) {
                btnPlusMinusGradient.setImageResource(R.drawable.reduce_minutes);
            } else {
                btnPlusMinusGradient.setImageResource(R.drawable.add_minutes);
            }
        }
    }

    /**
     * Turns progress p into the displayed p + 1 minutes; for example p = 64 gives 65 minutes,
     * shown as "01" and "05".
     */
    protected void updateSeekBarProgress() {
        //Updates the hours of the dialog every time it is changed.
        int hoursToAlarm = (seekBar.getProgress() + 1) / 60;
        int minutesToAlarm = (seekBar.getProgress() + 1) % 60;

        String hoursDisplay = Integer.toString(hoursToAlarm);

        // Hours are padded by value and minutes by string length below; both give two digits for 0
        // to 9, and a value of 12 needs no padding.
        if (hoursToAlarm < 10) {
            hoursDisplay = "0" + hoursDisplay;
        }

        //If the language is set to arabic, convert the string to arabic data.
        if (MyAppClass.sDefSystemLanguage.equals("ar")) {
            // Digits are converted after padding, so the leading zero is converted too.
            hoursDisplay = Methods.convertToArabic(hoursDisplay);
        }

        //Update the text view that shows the hours
        tvHoursTillAlarm.setText(hoursDisplay);

        //Updates the minutes of the dialog every time it is changed.
        String minutesDisplay = Integer.toString(minutesToAlarm);

        //Add zero before the number if its less then 10
        if (minutesDisplay.length() < 2) {
            minutesDisplay = "0" + minutesDisplay;
        }

        //If the language is set to arabic, convert the string to arabic data.
        if (MyAppClass.sDefSystemLanguage.equals("ar")) {
            minutesDisplay = Methods.convertToArabic(minutesDisplay);
        }

        //Update the text view that shows the minutes
        tvMinutesTillAlarm.setText(minutesDisplay);
    }

}
