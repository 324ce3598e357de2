/*
 * Lets the user pick a delay on a circular seek bar and shows it as the hours and minutes until
 * the alarm. Buttons nudge the delay by 1, 5, 15 or 30 minutes, in the direction given by the +/-
 * button's label. Throughout, a progress of p stands for p + 1 minutes, both in the labels and
 * when the alarm time is computed. Saving first checks that the alarm's tone can be opened, trying
 * MediaPlayer and then Ringtone. If it can, the fragment cancels existing alarms, stores a new
 * alarm at now plus the delay, reports its id to the host activity and saves the progress for next
 * time. If not, it shows an error dialog.
 */
package com.telnovio.alarmclock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

public class QuickAlarmFragment extends Fragment {
    /**
     * Its label, "+" or "-", is the only record of which way the minute buttons move the seek bar.
     */
    Button btnPlusMinus;
    Button btn1Minute;
    Button btn5Minutes;
    Button btn15Minutes;
    Button btn30Minutes;
    Activity mActivity;

    TextView tvHoursTillAlarm;
    TextView tvMinutesTillAlarm;
    CircularSeekBar seekBar;

    Tracker t;
    SharedPreferences pref;
    View screenContainer;

    /**
     * Holds the step of the last minute button pressed (1, 5, 15 or 30); onCreate sets it to 0.
     */
    int mLastButtonClicked;
    /**
     * Set to false in onCreate and to true by the first press of the one-minute button.
     */
    boolean mIsOneMinuteClicked;

    /**
     * These are fields rather than locals because calculateTheTime adds one to alarmHourOfDay when
     * the minutes wrap past 60.
     */
    int alarmMinute;
    int alarmHourOfDay;

    /**
     * Database helper, created once in onCreate, that receives the new alarm on save.
     */
    AlarmDatabaseHelper mHelper;

    Button mSave;

    /**
     * The host activity must implement this. The save handler casts getActivity() to it, and a
     * host that does not implement it throws ClassCastException.
     */
    public interface CallbackQuickAlarm {
        void onQuickAlarmCreated(int alarmId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Analytics tracker that Methods.createEvent uses to record tone-loading errors.
        t = ((MyAppClass)getActivity().getApplication()).getTracker();
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mHelper = new AlarmDatabaseHelper(getActivity());

        this.mActivity = getActivity();

        // Both values start fresh each time the fragment is created.
        mLastButtonClicked = 0;
        mIsOneMinuteClicked = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v=inflater.inflate(R.layout.quick_alarm_dialog, container, false);
        screenContainer=v;

        View.OnClickListener buttonListener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Each minute button passes its step and whether the sign label reads "+". The
                // sign button only flips that label.
                if (v.getId() == R.id.button1Minute) {
                    updateTime(1, btnPlusMinus.getText().toString().equals("+"));
                    mIsOneMinuteClicked = true;
                } else if (v.getId() == R.id.button5Minutes) {
                    updateTime(5, btnPlusMinus.getText().toString().equals("+"));
                } else if (v.getId() == R.id.button15Minutes) {
                    updateTime(15, btnPlusMinus.getText().toString().equals("+"));
                } else if (v.getId() == R.id.button30Minutes) {
                    updateTime(30, btnPlusMinus.getText().toString().equals("+"));
                } else if (v.getId() == R.id.buttonPlusMinus){
                    togglePlusMinus();
                }
            }
        };

        btnPlusMinus=(Button) v.findViewById(R.id.buttonPlusMinus);
        btn1Minute=(Button) v.findViewById(R.id.button1Minute);
        btn5Minutes=(Button) v.findViewById(R.id.button5Minutes);
        btn15Minutes=(Button) v.findViewById(R.id.button15Minutes);
        btn30Minutes=(Button) v.findViewById(R.id.button30Minutes);

        btn1Minute.setOnClickListener(buttonListener);
        btn5Minutes.setOnClickListener(buttonListener);
        btn15Minutes.setOnClickListener(buttonListener);
        btn30Minutes.setOnClickListener(buttonListener);
        btnPlusMinus.setOnClickListener(buttonListener);

        tvHoursTillAlarm=(TextView) v.findViewById(R.id.textViewHoursTillAlarm);
        tvMinutesTillAlarm=(TextView) v.findViewById(R.id.textViewMinutesTillAlarm);

        seekBar = (CircularSeekBar) v.findViewById(R.id.circularSeekBar);
        seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                // Refreshes the labels on each reported change, whether it came from a drag or
                // from code, because fromUser is ignored.
                updateSeekBarProgress();
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }
        });
        seekBar.setMax(QuickAlarmDialog.SEEK_BAR_MAX_LENGTH);
        // Restores the progress saved by the last successful save, or the default from
        // QuickAlarmDialog.
        seekBar.setProgress(pref.getInt("progressBarProgress", QuickAlarmDialog.DEFAULT_PROGRESS_BAR_PROGRESS));

        // Called directly so the labels show the restored value as soon as the view is built.
        updateSeekBarProgress();

        mSave=(Button) v.findViewById(R.id.btnSaveQuickAlarm);
        mSave.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The alarm is kept only if its tone passes the check below; only its hour and
                // minute are changed afterwards.
                Alarm alarm = new Alarm(getActivity(), false);

                MediaPlayer mPlayer=null;
                Ringtone ringtone=null;

                boolean canPlayRingtone = true;

                // Check if can play ringtone
                try {
                    // MediaPlayer.create returns null when it cannot prepare the URI, which is
                    // handled below, and a thrown exception also marks the tone as unplayable.
                    mPlayer=MediaPlayer.create(getActivity(),
                            alarm.getAlarmTone());
                }
                catch (Exception e){
                    Methods.createEvent("Errors", "QuickAlarmFragment",
                            "Show user the can't load ringtone message. Error = " + e.toString(), t);
                    canPlayRingtone = false;
                }

                // Second chance: a non-null Ringtone from RingtoneManager counts as playable even
                // though MediaPlayer failed.
                if(mPlayer == null){
                    Methods.createEvent("Errors", "QuickAlarmFragment",
                            "mPlayer is null.", t);
                    canPlayRingtone = false;

                    try{
                        Uri alertSound=alarm.getAlarmTone();

                        ringtone = RingtoneManager.getRingtone(getActivity().getApplicationContext(),
                                alertSound);
                        canPlayRingtone = true;
                    }
                    catch (Exception e) {
                        Methods.createEvent("Errors", "QuickAlarmFragment",
                                "Ringtone class error. Error = " + e.toString(), t);
                    }

                    if(ringtone == null){
                        Methods.createEvent("Errors", "QuickAlarmFragment",
                                "ringtone is null.", t);
                        canPlayRingtone = false;
                    }
                }
                else{
                    // The player was made only to check the tone.
                    mPlayer.release();
                }

                if(canPlayRingtone){
                    int currentHour = Calendar.getInstance().
                            get(Calendar.HOUR_OF_DAY);
                    int currentMinute = Calendar.getInstance().
                            get(Calendar.MINUTE);

                    // For example, progress 89 means 90 minutes, so 1 hour and 30 minutes are
                    // added to the current time.
                    int additionHours = (seekBar.getProgress()+1)/60;
                    int additionMinutes = (seekBar.getProgress()+1)%60;

                    // The hour must be computed before the minute, because the minute call adds
                    // one to alarmHourOfDay when it wraps. Done the other way round, that carry
                    // would be overwritten. Example at 14:50 with progress 29: the hour is 14,
                    // then minutes 50 + 30 = 80 become 20 and the hour becomes 15, giving 15:20.
                    alarmHourOfDay = calculateTheTime(currentHour, additionHours, 24);
                    alarmMinute = calculateTheTime(currentMinute, additionMinutes, 60);

                    alarm.setHourOfDay(alarmHourOfDay);
                    alarm.setMinute(alarmMinute);

                    // Cancel all alarms
                    Methods.cancelAlarms(mActivity);

                    // Inserted after the cancel, and its id is then passed to the host activity.
                    mHelper.insertAlarm(alarm);
                    ((CallbackQuickAlarm) getActivity())
                            .onQuickAlarmCreated(alarm.getId());

                    // Saved only on success, so a failed save keeps the previously stored
                    // progress.
                    pref.edit().putInt("progressBarProgress", seekBar.getProgress()).apply();
                }
                else{
                    Methods.createEvent("Errors", "QuickAlarmDialog",
                            "Show user the can't load ringtone message", t);

                    // Uses the app's normal dialog style, and the only button just dismisses the
                    // dialog.
                    AlertDialog d = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                            R.style.normalDialogCustom))
                            .setMessage(getResources().getString(R.string.can_not_load_default_ringtone))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    // The message view exists only after show() and may be null, hence the check;
                    // its size is set in pixels from a dimension resource.
                    TextView messageView=(TextView)d.findViewById(android.R.id.message);
                    if(messageView!=null){
                        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.list_item_time_font_size));
                    }
                }
            }
        });

        // When Methods.shouldSetToLTR is true, the hours and minutes rows stay left-to-right even
        // under a right-to-left layout.
        if(Methods.shouldSetToLTR()){
            setToLTR(v);
        }

        int accentColor = 0;
        int haloColor = 0;
        boolean changeColor = false;

        // Only a design other than 1, combined with theme colour 1 to 4, recolours the seek bar,
        // the sign label and the save button. Every other combination keeps the layout's own
        // colours.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) != 1) {
            switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
                case 1:
                    accentColor = R.color.dark_primary_accent;
                    haloColor = R.color.dark_primary_accent_half_transparent;
                    changeColor = true;
                    break;
                case 2:
                    accentColor = R.color.blue_accent;
                    haloColor = R.color.blue_accent_half_transparent;
                    changeColor = true;
                    break;
                case 3:
                    accentColor = R.color.pink_accent;
                    haloColor = R.color.pink_accent_half_transparent;
                    changeColor = true;
                    break;
                case 4:
                    accentColor = R.color.deep_orange_accent;
                    haloColor = R.color.deep_orange_accent_half_transparent;
                    changeColor = true;
                    break;
            }
        }

        if(changeColor){
            // accentColor and haloColor hold resource ids, which are resolved to colour values
            // here.
            seekBar.setCircleProgressColor(ContextCompat.getColor(mActivity, accentColor));
            seekBar.setPointerColor(ContextCompat.getColor(mActivity, accentColor));
            seekBar.setPointerHaloColor(ContextCompat.getColor(mActivity, haloColor));
            btnPlusMinus.setTextColor(ContextCompat.getColor(mActivity, accentColor));
            ViewCompat.setBackgroundTintList(mSave,
                    ContextCompat.getColorStateList(mActivity, accentColor));
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Hebrew ("he", "iw") and Arabic ("ar") get right-to-left; all other codes get
        // left-to-right.
        if(MyAppClass.sDefSystemLanguage.equals("he") ||
                MyAppClass.sDefSystemLanguage.equals("iw") ||
                MyAppClass.sDefSystemLanguage.equals("ar")){
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        else{
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Forces both time containers to left-to-right, so the order inside the hour and minute rows
     * does not flip.
     */
    protected void setToLTR(View v){
        LinearLayout hoursContainer = (LinearLayout) v.findViewById(R.id.llHoursContainer);
        LinearLayout minutesContainer = (LinearLayout) v.findViewById(R.id.llMinutesContainer);

        hoursContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        minutesContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    protected void togglePlusMinus(){
        // The label text itself is the state, and the click handler reads it back to choose add or
        // subtract.
        if (btnPlusMinus.getText().toString().equals("+")){
            btnPlusMinus.setText("-");
        }
        else {
            btnPlusMinus.setText("+");
        }
    }

    /**
     * Example: progress 64 is 65 minutes, shown as "01" hours and "05" minutes. Any value from 0
     * to 9 is padded to two digits.
     */
    protected void updateSeekBarProgress(){
        String timeText = Integer.toString((seekBar.getProgress() + 1) / 60);
        if ((seekBar.getProgress()+1)/60 < 10){
            timeText = "0" + timeText;
        }

        // Conversion runs after padding, so the leading zero is converted too.
        if(MyAppClass.sDefSystemLanguage.equals("ar")){
            timeText = Methods.convertToArabic(timeText);
        }

        tvHoursTillAlarm.setText(timeText);

        timeText = Integer.toString((seekBar.getProgress()+1)%60);
        if (Integer.toString((seekBar.getProgress()+1)%60).length()<2){
            timeText = "0" + timeText;
        }

        if(MyAppClass.sDefSystemLanguage.equals("ar")){
            timeText = Methods.convertToArabic(timeText);
        }

        tvMinutesTillAlarm.setText(timeText);
    }

    /**
     * time is in minutes, the same unit as a seek-bar step. The label refresh runs after the
     * progress is set, so it shows the new value.
     */
    protected void updateTime(int time, boolean toAdd){
        mLastButtonClicked = time;

        if (toAdd){
            seekBar.setProgress(seekBar.getProgress()+time);
        }
        else {
            seekBar.setProgress(seekBar.getProgress()-time);
        }

        updateSeekBarProgress();
    }

    /**
     * Adds and wraps once by maxTime, so a sum below twice maxTime gives a result in range; for
     * example, 22 + 3 with maxTime 24 gives 1. Only when maxTime is 60 does a wrap also carry one
     * into the alarmHourOfDay field, which is why the hour is computed first.
     */
    protected int calculateTheTime(int timeNow, int timeToAdd, int maxTime){
        int result = timeNow+timeToAdd;

        if (result>=maxTime){
            result-=maxTime;
            if (maxTime ==60){
                alarmHourOfDay+=1;
            }
        }

        return result;
    }
}
