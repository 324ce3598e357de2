/*
 * Builds a dialog of talking-alarm settings whose controls read from and write straight to the
 * default SharedPreferences. newInstance stores the language flag in the arguments. onCreateDialog
 * then picks a layout and a highlight color from the theme preferences, binds two seek bars and
 * three check boxes, and attaches listeners that save each change. The two show methods rebuild
 * the seek-bar labels with the current number colored and bold; they read mSelectedColor and the
 * seek-bar fields, so they only work after onCreateDialog has set those. Closing the dialog may
 * show an interstitial ad, and each start sets the layout direction from the system language.
 */
package com.telnovio.alarmclock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

public class TalkingAlarmDialog extends DialogFragment {
    public static final int NO_REPETITION = 27;
    /**
     * Step between stored repeat intervals: bar position p stands for (p + 1) * 3, so position 0
     * is 3 and position 4 is 15. TalkingAlarmFragment uses this constant too.
     */
    public static final int REPEAT_INTERVALS_JUMP_VALUE = 3;
    /**
     * Argument key for the language flag. TalkingAlarmFragment writes and reads the same literal
     * string rather than this constant.
     */
    static final String IS_LANGUAGE_SUPPORTED_KEY = "isLanguageSupported";
    Context mContext;
    boolean mDeviceLanguageIsSupported;
    SeekBar mRepeatEverySeekBar;
    TextView mRepeatEveryText;
    CheckBox mSayAlarmLabel;
    CheckBox mSayAlarmTime;
    /**
     * Color resource id for highlighted numbers, chosen in onCreateDialog from the theme
     * preferences and resolved by both show methods through ContextCompat.getColor.
     */
    int mSelectedColor;
    CheckBox mSpeakInEnglish;
    TextView mSpeakInEnglishDesc;
    SeekBar mStartTalkingAfterSeekBar;
    TextView mStartTalkingAfterText;
    /**
     * Default shared preferences, set in onCreateDialog. Every listener writes through it with
     * apply(), which updates the in-memory values at once and saves to disk in the background.
     */
    SharedPreferences pref;
    /**
     * Root of the inflated layout, kept so that onStart can set its layout direction.
     */
    View screenContainer;

    public TalkingAlarmDialog() {
    }

    /**
     * Passes the language flag through the argument bundle, so the flag is still there when the
     * framework recreates the fragment with the empty constructor.
     */
    public static TalkingAlarmDialog newInstance(boolean deviceLanguageIsSupported) {
        TalkingAlarmDialog fragment = new TalkingAlarmDialog();
        Bundle args = new Bundle();
        args.putBoolean(IS_LANGUAGE_SUPPORTED_KEY, deviceLanguageIsSupported);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Redraws the repeat label with the number highlighted. Whether to show the no-repeat text
     * depends on the seek bar being at its maximum, not on value; value only sets the digit count
     * and the formatted number. The code relies on the formatted text beginning with the plain
     * repeat text plus one character. With a 12-character prefix and value 15, the span runs from
     * 13 to 15.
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
        // Taken before showString is replaced. In the repeat case this is the prefix length; in
        // the no-repeat case it is overwritten with 0 below.
        int startSpanIndex = showString.length();
        if (mRepeatEverySeekBar.getProgress() != mRepeatEverySeekBar.getMax()) {
            showString = getResources().getString(R.string.repeat_talking_every_second, value);
            startSpanIndex++;
        } else {
            // the whole "no repeat" text is highlighted
            startSpanIndex = 0;
        }
        Spannable spannable = new SpannableString(showString);
        // The span covers one digit for 3..9 and two for 10..99.
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), mSelectedColor)), startSpanIndex, startSpanIndex + specialWordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), startSpanIndex, startSpanIndex + specialWordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRepeatEveryText.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Redraws the start-talking label the same way, but there is no special end value, so the
     * number is always highlighted. With a 16-character description and value 5 the span covers
     * index 17 only; with value 12 it covers 17 and 18.
     */
    private void showStartTalkingAfterValue(int value) {
        // the number follows the description text and a space
        int descLength = getResources().getString(R.string.start_talking_after).length() + 1;
        int specialWordLength = 1;
        if (value >= 10) {
            specialWordLength = 2;
        }
        String num = Integer.toString(value);
        String showString = getResources().getString(R.string.start_talking_after_second, num);
        Spannable spannable = new SpannableString(showString);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), mSelectedColor)), descLength, descLength + specialWordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), descLength, descLength + specialWordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mStartTalkingAfterText.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mContext = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view;
        // Theme 1 uses the classic layout, which gets no title; any other theme value uses the
        // settings layout with a title.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            view = getActivity().getLayoutInflater().inflate(R.layout.talking_alarm_dialog_classic, null);
            builder.setView(view);
        } else {
            view = getActivity().getLayoutInflater().inflate(R.layout.talking_alarm_settings, null);
            builder.setView(view).setTitle(getResources().getString(R.string.talking_alarm_settings_title));
        }
        screenContainer = view;
        // Theme 1 always highlights in the standard blue and ignores the accent choice.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            mSelectedColor = R.color.standard_android_blue;
        } else {
            // Accent choices 1 to 8 map to colors. Any other value leaves mSelectedColor
            // unchanged.
            switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
                case 1:
                    mSelectedColor = R.color.dark_primary_accent;
                    break;
                case 2:
                    mSelectedColor = R.color.blue_accent;
                    break;
                case 3:
                    mSelectedColor = R.color.pink_accent;
                    break;
                case 4:
                    mSelectedColor = R.color.deep_orange_accent;
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    // Choices 5 to 8 take their color from the helper, which is given the
                    // preferences. Its result is resolved as a color resource id like the others.
                    mSelectedColor = Methods.getGradientAccentColor(pref);
                    break;
                default:
                    break;
            }
        }
        mStartTalkingAfterText = (TextView) view.findViewById(R.id.tvAlarmStartTalkingAt);
        mStartTalkingAfterSeekBar = (SeekBar) view.findViewById(R.id.sbStartTalkingAfter);
        // Stored values start at 3, so the bar position is the value minus 3. The default 5 puts
        // the bar at 2.
        showStartTalkingAfterValue(pref.getInt("com.fux.alarmclock.startTalkingAfter", 5));
        // This runs before the listener is attached, so it neither redraws nor saves.
        mStartTalkingAfterSeekBar.setProgress(pref.getInt("com.fux.alarmclock.startTalkingAfter", 5) - 3);
        mStartTalkingAfterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Redraws on every move. The value is saved only when the user lets go, so a drag
                // writes one value rather than one per step.
                showStartTalkingAfterValue(mStartTalkingAfterSeekBar.getProgress() + 3);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                pref.edit().putInt("com.fux.alarmclock.startTalkingAfter", mStartTalkingAfterSeekBar.getProgress() + 3).apply();
            }
        });
        mRepeatEveryText = (TextView) view.findViewById(R.id.tvRepeatTalkingEvery);
        mRepeatEverySeekBar = (SeekBar) view.findViewById(R.id.sbRepeatTalkingEvery);
        // This first draw checks the no-repeat case against the bar's position before the
        // setProgress below. Because the listener is already attached, that setProgress redraws
        // the label from the new position whenever it moves the bar.
        showRepeatEveryValue(pref.getInt("com.fux.alarmclock.talkingInterval", 15));
        mRepeatEverySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showRepeatEveryValue((mRepeatEverySeekBar.getProgress() + 1) * REPEAT_INTERVALS_JUMP_VALUE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves (position + 1) * 3, the inverse of the mapping used at setup.
                pref.edit().putInt("com.fux.alarmclock.talkingInterval", (mRepeatEverySeekBar.getProgress() + 1) * REPEAT_INTERVALS_JUMP_VALUE).apply();
            }
        });
        // Integer division maps a stored value back to a position: 15 gives 15 / 3 - 1 = 4. A
        // value that is not a multiple of 3, such as 16, also lands on 4 and is saved as 15 after
        // the next drag.
        mRepeatEverySeekBar.setProgress((pref.getInt("com.fux.alarmclock.talkingInterval", 15) / REPEAT_INTERVALS_JUMP_VALUE) - 1);
        mSayAlarmTime = (CheckBox) view.findViewById(R.id.ccbAlarmSayTime);
        mSayAlarmLabel = (CheckBox) view.findViewById(R.id.ccbAlarmSayLabel);
        // Both speech options default to on. The boxes are set before their listeners exist, so
        // filling them in writes nothing back.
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
        // A missing flag counts as supported. The English-only option is hidden when the device
        // language is unsupported or is already English; in that case no listener is attached and
        // the stored onlyEnglish value stays as it is.
        mDeviceLanguageIsSupported = getArguments().getBoolean(IS_LANGUAGE_SUPPORTED_KEY, true);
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
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (MyAppClass.shouldShowAd()) {
            InterstitialAd ad = MyAppClass.sInterstitialAdUserPerformedAction;
            if (ad != null && ad.isLoaded()) {
                ad.show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // "iw" is the older code Java reports for Hebrew. This runs in onStart because
        // screenContainer exists only once onCreateDialog has run.
        if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw")) {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
