/*
 * Shows the same talking-alarm settings as TalkingAlarmDialog, but as an embedded support-library
 * fragment that always uses the settings layout on a light gray background. onCreate reads the
 * preferences and picks the highlight color. onCreateView then inflates the layout, fills the
 * controls from the stored values and attaches listeners that save each change under the same
 * preference keys the dialog uses, so either screen sees the other's edits. The two show methods
 * rebuild the labels with the number colored and bold. Pausing may show an interstitial ad, and
 * each start sets the layout direction from the system language.
 */
package com.telnovio.alarmclock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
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

public class TalkingAlarmFragment extends Fragment {
    Activity mActivity;
    boolean mDeviceLanguageIsSupported;
    SeekBar mRepeatEverySeekBar;
    TextView mRepeatEveryText;
    CheckBox mSayAlarmLabel;
    CheckBox mSayAlarmTime;
    /**
     * Color resource id for highlighted numbers, set in onCreate. It stays 0 when the accent
     * choice is outside 1 to 8.
     */
    int mSelectedColor;
    CheckBox mSpeakInEnglish;
    TextView mSpeakInEnglishDesc;
    SeekBar mStartTalkingAfterSeekBar;
    TextView mStartTalkingAfterText;
    /**
     * Default shared preferences, set in onCreate. onCreateView and every listener use it, so
     * onCreate must run first, which the fragment lifecycle ensures.
     */
    SharedPreferences pref;
    View screenContainer;

    public TalkingAlarmFragment() {
    }

    /**
     * Passes the language flag in the arguments under the same key string the dialog uses, so the
     * flag survives recreation through the empty constructor.
     */
    public static TalkingAlarmFragment newInstance(boolean deviceLanguageIsSupported) {
        TalkingAlarmFragment fragment = new TalkingAlarmFragment();
        Bundle args = new Bundle();
        args.putBoolean("isLanguageSupported", deviceLanguageIsSupported);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Works like the dialog's version. The no-repeat text is chosen when the bar sits at its
     * maximum; otherwise the number, placed one character after the plain repeat text, is
     * highlighted. With an 18-character prefix and value 9, the span covers index 19 alone.
     */
    private void showRepeatEveryValue(int value) {
        String showString = getResources().getString(R.string.repeat_talking_every);
        int specialWordLength = 1;
        if (mRepeatEverySeekBar.getProgress() == mRepeatEverySeekBar.getMax()) {
            showString = getResources().getString(R.string.no_repeat);
            specialWordLength = showString.length();
        } else if (value >= 10) {
            specialWordLength = 2;
        }
        int startSpanIndex = showString.length();
        if (mRepeatEverySeekBar.getProgress() != mRepeatEverySeekBar.getMax()) {
            showString = getResources().getString(R.string.repeat_talking_every_second, value);
            startSpanIndex++;
        } else {
            // the whole "no repeat" text is highlighted
            startSpanIndex = 0;
        }
        Spannable spannable = new SpannableString(showString);
        // The span covers one digit below 10 and two for 10..99.
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), mSelectedColor)), startSpanIndex, startSpanIndex + specialWordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), startSpanIndex, startSpanIndex + specialWordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRepeatEveryText.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Highlights the number that follows the description. With a 20-character description and
     * value 12, the span covers 21 and 22.
     */
    private void showStartTalkingAfterValue(int value) {
        // the number follows the description text and a space
        int startSpanIndex = getResources().getString(R.string.start_talking_after).length() + 1;
        int specialWordLength = 1;
        if (value >= 10) {
            specialWordLength = 2;
        }
        String num = Integer.toString(value);
        String showString = getResources().getString(R.string.start_talking_after_second, num);
        Spannable spannable = new SpannableString(showString);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), mSelectedColor)), startSpanIndex, startSpanIndex + specialWordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), startSpanIndex, startSpanIndex + specialWordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mStartTalkingAfterText.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Chooses the highlight color once per fragment creation. Theme 1 gives the standard blue and
     * accent choices 1 to 8 map as in the dialog. Any other choice returns early, which skips the
     * assignment and leaves mSelectedColor unchanged.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        int colorRes;
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Kept for onCreateView, which resolves the background color with it.
        mActivity = getActivity();
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            mSelectedColor = R.color.standard_android_blue;
        } else {
            switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
                case 1:
                    colorRes = R.color.dark_primary_accent;
                    break;
                case 2:
                    colorRes = R.color.blue_accent;
                    break;
                case 3:
                    colorRes = R.color.pink_accent;
                    break;
                case 4:
                    colorRes = R.color.deep_orange_accent;
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    colorRes = Methods.getGradientAccentColor(pref);
                    break;
                default:
                    return;
            }
            mSelectedColor = colorRes;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.talking_alarm_settings, null);
        screenContainer = view;
        screenContainer.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.very_light_gray));
        mStartTalkingAfterText = (TextView) view.findViewById(R.id.tvAlarmStartTalkingAt);
        mStartTalkingAfterSeekBar = (SeekBar) view.findViewById(R.id.sbStartTalkingAfter);
        showStartTalkingAfterValue(pref.getInt("com.fux.alarmclock.startTalkingAfter", 5));
        // Bar position is the stored value minus 3, so the default 5 gives 2. The bar is set
        // before its listener exists, so this neither redraws nor saves.
        mStartTalkingAfterSeekBar.setProgress(pref.getInt("com.fux.alarmclock.startTalkingAfter", 5) - 3);
        mStartTalkingAfterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showStartTalkingAfterValue(mStartTalkingAfterSeekBar.getProgress() + 3);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the user lets go, so a drag writes one value rather than one per
                // step.
                pref.edit().putInt("com.fux.alarmclock.startTalkingAfter", mStartTalkingAfterSeekBar.getProgress() + 3).apply();
            }
        });
        mRepeatEveryText = (TextView) view.findViewById(R.id.tvRepeatTalkingEvery);
        mRepeatEverySeekBar = (SeekBar) view.findViewById(R.id.sbRepeatTalkingEvery);
        // Drawn before setProgress, so the no-repeat check sees the bar's prior position. The
        // setProgress below fires the attached listener and redraws whenever it moves the bar.
        showRepeatEveryValue(pref.getInt("com.fux.alarmclock.talkingInterval", 15));
        mRepeatEverySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the dialog's step of 3, so both screens map positions to the same stored
                // values.
                showRepeatEveryValue((mRepeatEverySeekBar.getProgress() + 1) * TalkingAlarmDialog.REPEAT_INTERVALS_JUMP_VALUE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                pref.edit().putInt("com.fux.alarmclock.talkingInterval", (mRepeatEverySeekBar.getProgress() + 1) * TalkingAlarmDialog.REPEAT_INTERVALS_JUMP_VALUE).apply();
            }
        });
        // Stored 15 gives position 15 / 3 - 1 = 4; integer division sends 16 and 17 to the same
        // position.
        mRepeatEverySeekBar.setProgress((pref.getInt("com.fux.alarmclock.talkingInterval", 15) / TalkingAlarmDialog.REPEAT_INTERVALS_JUMP_VALUE) - 1);
        mSayAlarmTime = (CheckBox) view.findViewById(R.id.ccbAlarmSayTime);
        mSayAlarmLabel = (CheckBox) view.findViewById(R.id.ccbAlarmSayLabel);
        // Checked states are set before the listeners are attached, so loading them does not write
        // back.
        mSayAlarmTime.setChecked(pref.getBoolean("com.fux.alarmclock.sayTheTime", true));
        mSayAlarmLabel.setChecked(pref.getBoolean("com.fux.alarmclock.sayTheLabel", true));
        mSayAlarmTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                pref.edit().putBoolean("com.fux.alarmclock.sayTheTime", isChecked).apply();
            }
        });
        mSayAlarmLabel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                pref.edit().putBoolean("com.fux.alarmclock.sayTheLabel", isChecked).apply();
            }
        });
        mSpeakInEnglish = (CheckBox) view.findViewById(R.id.ccbSpeakInEnglish);
        mSpeakInEnglishDesc = (TextView) view.findViewById(R.id.tvSpeakInEnglish);
        // A missing flag counts as supported. When the option is hidden, the English-only box gets
        // no listener and its stored value stays unchanged.
        mDeviceLanguageIsSupported = getArguments().getBoolean("isLanguageSupported", true);
        if (!mDeviceLanguageIsSupported || MyAppClass.sDefSystemLanguage.equals("en")) {
            mSpeakInEnglish.setVisibility(View.GONE);
            mSpeakInEnglishDesc.setVisibility(View.GONE);
        } else {
            mSpeakInEnglish.setChecked(pref.getBoolean("com.fux.alarmclock.onlyEnglish", false));
            mSpeakInEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    pref.edit().putBoolean("com.fux.alarmclock.onlyEnglish", isChecked).apply();
                }
            });
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on each pause, including when the user leaves for another screen or app. It shows
        // the shared interstitial only if the app allows an ad now and the ad exists and has
        // loaded.
        if (MyAppClass.shouldShowAd()) {
            InterstitialAd ad = MyAppClass.sInterstitialAdUserPerformedAction;
            if (ad != null && ad.isLoaded()) {
                ad.show();
            }
        }
    }

    @Override
    public void onStart() {
        // The direction is set on every start and replaces whatever direction the view had before.
        super.onStart();
        if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw")) {
            // "iw" is Java's older Hebrew code. screenContainer exists only once onCreateView has
            // run.
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
