/*
 * Builds a settings dialog for two wake-up check delays and a snooze checkbox, all stored in the
 * default SharedPreferences. onCreateDialog picks one of two layouts from the stored theme and
 * seeds both seek bars and the checkbox from stored values. It attaches listeners that write each
 * change straight back and redraw the matching label. Each label shows the stored progress plus
 * two as a minute count, with that number coloured and bolded. onStart sets the layout direction
 * of the view kept from onCreateDialog, and onDismiss may show a loaded interstitial ad.
 */
package com.telnovio.alarmclock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

public class CheckIWokeUpDialog extends DialogFragment {

    SeekBar mTimeTillAppLaunchSeekBar;
    TextView mTimeTillAppLaunchText;

    SeekBar mTimeTillAlarmLaunchSeekBar;
    TextView mTimeTillAlarmLaunchText;

    CheckBox mCheckIWokeUpAfterSnooze;

    SharedPreferences pref;

    Context mContext;

    /**
     * Kept so onStart, which runs after onCreateDialog has built the view, has a non-null root to
     * change.
     */
    View screenContainer; // Used for setting layout direction


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mContext = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view;
        // Theme value 1 selects the older layout with no builder title; any other value uses the
        // material layout and gives the dialog a title instead.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)
            view = getActivity().getLayoutInflater().inflate(R.layout.check_i_woke_up, null);
        else {
            view = getActivity().getLayoutInflater().inflate(R.layout.check_i_woke_up_material, null);
            builder.setTitle(getResources().getString(R.string.check_i_woke_up_advanced_title));
        }
        builder.setView(view);

        screenContainer = view; // Used for setting layout direction

        mTimeTillAppLaunchText = (TextView) view.findViewById(R.id.tvLaunchAppTimeLabel);
        // Can run before the seek bar is found and set because it reads the stored preference, not
        // the bar's progress.
        setAppLaunchTimeText();
        mTimeTillAppLaunchSeekBar = (SeekBar) view.findViewById(R.id.sbLaunchAppTime);
        // Only the theme-1 layout gets its bar and thumb tinted blue; the material layout keeps
        // its own colours.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            mTimeTillAppLaunchSeekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.standard_android_blue), PorterDuff.Mode.SRC_IN);
            mTimeTillAppLaunchSeekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), R.color.standard_android_blue), PorterDuff.Mode.SRC_IN);
        }
        // The listener is attached only after this call, so seeding the progress does not trigger
        // a write back to the preferences.
        mTimeTillAppLaunchSeekBar.setProgress(pref.getInt("com.fux.alarmclock.timeTillLaunchApp", 8)); // 8 => 10 minutes
        mTimeTillAppLaunchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saves on every progress step, not only when a drag ends; apply updates the
                // in-memory preferences at once, which is why the label refresh on the next line
                // already sees the new value.
                pref.edit().putInt("com.fux.alarmclock.timeTillLaunchApp", mTimeTillAppLaunchSeekBar.getProgress()).apply();

                setAppLaunchTimeText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Check if the user woke up seekbar
        mTimeTillAlarmLaunchText = (TextView) view.findViewById(R.id.tvLaunchAlarmTimeLabel);
        setAlarmLaunchTimeText();
        mTimeTillAlarmLaunchSeekBar = (SeekBar) view.findViewById(R.id.sbLaunchAlarmTime);
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            mTimeTillAlarmLaunchSeekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.standard_android_blue), PorterDuff.Mode.SRC_IN);
            mTimeTillAlarmLaunchSeekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), R.color.standard_android_blue), PorterDuff.Mode.SRC_IN);
        }
        // Default 13 matches the default in setAlarmLaunchTimeText, so bar and label agree when
        // nothing is stored yet.
        mTimeTillAlarmLaunchSeekBar.setProgress(pref.getInt("com.fux.alarmclock.timeTillLaunchAlarm", 13)); // 13 => 15 minutes
        mTimeTillAlarmLaunchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pref.edit().putInt("com.fux.alarmclock.timeTillLaunchAlarm", mTimeTillAlarmLaunchSeekBar.getProgress()).apply();

                setAlarmLaunchTimeText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mCheckIWokeUpAfterSnooze = (CheckBox) view.findViewById(R.id.cbCheckIWokeUpAfterSnooze);
        // Defaults to checked when no value has been stored.
        mCheckIWokeUpAfterSnooze.setChecked(pref.getBoolean("com.fux.alarmclock.timeTillLaunchAlarmAfterSnooze", true));
        mCheckIWokeUpAfterSnooze.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Reads isChecked instead of the callback flag; both carry the new state here.
                pref.edit().putBoolean("com.fux.alarmclock.timeTillLaunchAlarmAfterSnooze", mCheckIWokeUpAfterSnooze.isChecked()).apply();
            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The ad appears only when the app-wide check allows it and the shared interstitial exists
        // and has finished loading; otherwise dismissal just closes the dialog.
        if (MyAppClass.shouldShowAd()){
            InterstitialAd interstitialAd = MyAppClass.sInterstitialAdUserPerformedAction;
            if (interstitialAd != null && interstitialAd.isLoaded())
                interstitialAd.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both "he" and "iw" are tested because Java locales can report Hebrew under either code;
        // every other language code gets left-to-right.
        if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("ar")) // Right-to-left only for Hebrew and Arabic
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * Formats the alarm-check delay as stored progress plus two minutes, then colours and bolds
     * the number inside the localised sentence. The first digit in the formatted text marks the
     * start, and the span is one character for values under 10 and two otherwise, e.g. stored 13
     * gives 15 and a two-character span starting at the digit 1.
     */
    void setAlarmLaunchTimeText() {
        int minutes = (pref.getInt("com.fux.alarmclock.timeTillLaunchAlarm", 13) + 2);
        String vSpannableString = getResources().getString(R.string.time_till_checking_you_woke_up, minutes);
        // endPos holds a digit count here; it becomes an offset only after startPos is added
        // below.
        int startPos = vSpannableString.length(), endPos = 1;
        for (int i = 0; i < vSpannableString.length(); i++)
            if (Character.isDigit(vSpannableString.charAt(i))) {
                startPos = i;
                break;
            }

        if (minutes >= 10)
            endPos = 2;
        // Turns the digit count into an exclusive end offset: a first digit at index 20 with 15
        // minutes gives the span 20 to 22.
        endPos += startPos;

        Spannable spannable = new SpannableString(vSpannableString);

        int vTextColorId;
        // Matches the seek bar tint: blue for theme 1, the accent colour for the material layout.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)
            vTextColorId = R.color.standard_android_blue;
        else
            vTextColorId = R.color.dark_primary_accent;
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), vTextColorId)), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTimeTillAlarmLaunchText.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Same highlighting as setAlarmLaunchTimeText, applied to the app-launch delay: the default 8
     * shows as 10 minutes, so both digits are coloured and bolded.
     */
    void setAppLaunchTimeText() {
        int vMinutesLeftTillShowNotificationCounter = (pref.getInt("com.fux.alarmclock.timeTillLaunchApp", 8) + 2);
        String vStringSpannable = getResources().getString(R.string.the_app_will_turn_on, vMinutesLeftTillShowNotificationCounter);

        int startPos = vStringSpannable.length(), endPos = 1;
        for (int i = 0; i < vStringSpannable.length(); i++)
            if (Character.isDigit(vStringSpannable.charAt(i))) {
                startPos = i;
                break;
            }

        // Progress 8 or more reaches 10 minutes and widens the span to two characters.
        if (vMinutesLeftTillShowNotificationCounter >= 10)
            endPos = 2;
        endPos += startPos;

        Spannable vSpannable = new SpannableString(vStringSpannable);
        int vTextColorId;
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)
            vTextColorId = R.color.standard_android_blue;
        else vTextColorId = R.color.dark_primary_accent;
        vSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), vTextColorId)), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        vSpannable.setSpan(new StyleSpan(Typeface.BOLD), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTimeTillAppLaunchText.setText(vSpannable, TextView.BufferType.SPANNABLE);
    }
}
