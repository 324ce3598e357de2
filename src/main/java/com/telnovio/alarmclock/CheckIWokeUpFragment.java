/*
 * Shows the same two wake-up check delays and snooze checkbox as CheckIWokeUpDialog, but as a
 * support-library fragment view instead of a dialog. onCreate loads the default SharedPreferences,
 * which onCreateView and both label methods then read. Each seek bar and the checkbox write their
 * value back on every change, and the labels are redrawn from the stored value. The layout
 * direction is set at the end of onCreateView when Methods.shouldSetToLTR() holds, and again later
 * in onStart from the system language. Pausing the fragment may show a loaded interstitial ad.
 */
package com.telnovio.alarmclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

public class CheckIWokeUpFragment extends Fragment {

    SeekBar mTimeTillAppLaunchSeekBar;
    TextView mTimeTillAppLaunchText;

    SeekBar mTimeTillAlarmLaunchSeekBar;
    TextView mTimeTillAlarmLaunchText;

    CheckBox mCheckIWokeUpAfterSnooze;

    SharedPreferences pref;

    Context mContext;

    View screenContainer; // Used for setting layout direction

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which the fragment lifecycle ensures, because every later
        // method reads pref.
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view;
        // Inflated with a null parent, not the container passed in, and unlike the dialog neither
        // theme adds a title.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)
            view = getActivity().getLayoutInflater().inflate(R.layout.check_i_woke_up, null);
        else
            view = getActivity().getLayoutInflater().inflate(R.layout.check_i_woke_up_material, null);

        screenContainer = view; // Used for setting layout direction

        mTimeTillAppLaunchText = (TextView) view.findViewById(R.id.tvLaunchAppTimeLabel);
        // Works before the seek bar is looked up since it reads the preference, not the bar.
        setAppLaunchTimeText();
        mTimeTillAppLaunchSeekBar = (SeekBar) view.findViewById(R.id.sbLaunchAppTime);
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            mTimeTillAppLaunchSeekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.standard_android_blue), PorterDuff.Mode.SRC_IN);
            mTimeTillAppLaunchSeekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), R.color.standard_android_blue), PorterDuff.Mode.SRC_IN);
        }
        // Attaching the listener after seeding the progress keeps this initial setProgress from
        // writing back to the preferences.
        mTimeTillAppLaunchSeekBar.setProgress(pref.getInt("com.fux.alarmclock.timeTillLaunchApp", 8)); // 8 => 10 minutes
        mTimeTillAppLaunchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // apply updates the in-memory preferences immediately, so setAppLaunchTimeText on
                // the next line reads the new progress.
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
        // Default 13 is shared with setAlarmLaunchTimeText, so bar and label agree before anything
        // is stored.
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
        // Defaults to checked when nothing is stored.
        mCheckIWokeUpAfterSnooze.setChecked(pref.getBoolean("com.fux.alarmclock.timeTillLaunchAlarmAfterSnooze", true));
        mCheckIWokeUpAfterSnooze.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                pref.edit().putBoolean("com.fux.alarmclock.timeTillLaunchAlarmAfterSnooze", mCheckIWokeUpAfterSnooze.isChecked()).apply();
            }
        });

        // Only ever forces left-to-right; onStart runs after this and sets the direction again
        // from the language, so that later call decides what is shown.
        if (Methods.shouldSetToLTR())
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs each time the fragment pauses, not only when the user leaves this screen; the ad
        // shows only if allowed and the shared interstitial is non-null and loaded.
        if (MyAppClass.shouldShowAd()){
            InterstitialAd interstitialAd = MyAppClass.sInterstitialAdUserPerformedAction;
            if (interstitialAd != null && interstitialAd.isLoaded())
                interstitialAd.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Right-to-left for Hebrew under both its codes and for Arabic; any other code gets
        // left-to-right, replacing whatever onCreateView set.
        if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("ar")) // Right-to-left only for Hebrew and Arabic
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * Builds the label as stored progress plus two minutes and highlights the number by finding
     * the first digit in the formatted text. The span is one character below 10 minutes and two
     * otherwise, e.g. stored 3 gives 5 and one bold coloured digit.
     */
    void setAlarmLaunchTimeText() {
        int minutes = (pref.getInt("com.fux.alarmclock.timeTillLaunchAlarm", 13) + 2);
        String vSpannableString = getResources().getString(R.string.time_till_checking_you_woke_up, minutes);
        int startPos = vSpannableString.length(), endPos = 1;
        for (int i = 0; i < vSpannableString.length(); i++)
            if (Character.isDigit(vSpannableString.charAt(i))) {
                startPos = i;
                break;
            }

        // endPos starts as a digit count and becomes an exclusive end once startPos is added: a
        // first digit at 12 with 15 minutes spans 12 to 14.
        if (minutes >= 10)
            endPos = 2;
        endPos += startPos;

        Spannable spannable = new SpannableString(vSpannableString);

        int vTextColorId;
        // Same colour choice as the seek bar tint: blue for theme 1, the accent colour otherwise.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)
            vTextColorId = R.color.standard_android_blue;
        else
            vTextColorId = R.color.dark_primary_accent;
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), vTextColorId)), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTimeTillAlarmLaunchText.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * App-launch counterpart of setAlarmLaunchTimeText with default 8, which shows as 10 minutes
     * and so highlights two digits.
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

        // Progress 8 or more reaches 10 minutes and needs a two-character span.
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
