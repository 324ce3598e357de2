/*
 * Shows and edits the snooze settings kept in the default SharedPreferences: minutes between
 * snoozes, the maximum snooze count, the snooze button size and two checkboxes. onCreate picks an
 * accent colour resource from the theme colour, then onCreateView inflates one of two layouts by
 * the design preference, binds each widget to its stored value, and attaches listeners that write
 * changes back with apply(). Both SeekBars store offsets rather than values: minutes are progress
 * plus 3 and the count is progress plus 1, and the plus/minus buttons step them by one and save at
 * once. The display helpers rebuild the value labels on each progress change, with coloured bold
 * spans outside design 1. onStart sets the root's layout direction from the system language, and
 * onPause may show an interstitial ad.
 */
package com.telnovio.alarmclock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;
import java.util.List;

/**
 * Fields are package-private and are filled in onCreate and onCreateView. The design preference
 * decides which of the paired label views are looked up, so the ones for the other design stay
 * null and must not be touched by code running in that design.
 */
public class SnoozeSettingsFragment extends Fragment {

    Button mAddMinute, mReduceMinute, mAddRep, mReduceRep;
    CheckBox mSetSnoozeIndividually, mAllowedToCancelSnooze;
    /**
     * In design 1 mTimeBetweenSnoozes and mMaxNumberOfSnoozes show the values; otherwise
     * mLabelTextView holds the snooze length label.
     */
    TextView mTimeBetweenSnoozes, mMaxNumberOfSnoozes, mLabelTextView;
    SeekBar mSetTimeBetweenSnoozes, mSetMaxNumberOfSnoozes;
    RadioButton mSmall, mMedium, mLarge;

    /**
     * Only found outside design 1, where it shows the title followed by the count.
     */
    TextView mMaxNumberOfSnoozesMaterial;
    /**
     * Only found in design 1, and only made visible for ru and it, where it replaces the value
     * container.
     */
    TextView mValueTextView;

    /**
     * Root of the inflated layout, kept so onStart can set its direction; it is null until
     * onCreateView has run.
     */
    View screenContainer;

    SharedPreferences pref;

    /**
     * Design 1 display of the count. The count is progress + 1, and once it reaches
     * SnoozeSettingsDialog.UNLIMITED_NUMBER_OF_SNOOZES the limit string is shown instead of a
     * number. Example: progress 4 shows 5, passed through Methods.convertToArabic when the
     * language is ar.
     */
    private void showMaxNumberOfSnoozesValue() {
        if ((mSetMaxNumberOfSnoozes.getProgress() + 1) >= SnoozeSettingsDialog.UNLIMITED_NUMBER_OF_SNOOZES) {
            mMaxNumberOfSnoozes.setText(getResources().getString(R.string.snooze_max_number_limit));
        } else {
            if (MyAppClass.sDefSystemLanguage.equals("ar"))
                mMaxNumberOfSnoozes.setText(Methods.convertToArabic(Integer.toString(mSetMaxNumberOfSnoozes.getProgress() + 1)));
            else
                mMaxNumberOfSnoozes.setText(Integer.toString(mSetMaxNumberOfSnoozes.getProgress() + 1));
        }
    }

    /**
     * The coloured bold span starts after the title and one space. It covers one character for a
     * count under 10, or the whole limit string from 10 up. Example: a 3-character title gives
     * spanStart 4, and "Max 5" is spanned over [4, 5).
     */
    private void showMaxNumberOfSnoozesValueMaterial() {
        int spanStart = getResources().getString(R.string.snooze_max_number_title).length() + 1;
        String limitString = getResources().getString(R.string.snooze_max_number_limit);
        int spanLength = 1;
        if ((mSetMaxNumberOfSnoozes.getProgress() + 1) >= SnoozeSettingsDialog.UNLIMITED_NUMBER_OF_SNOOZES) {
            spanLength = limitString.length();
        }

        // secondValue must be exactly the text that follows the title and space, since the span
        // offsets above are counted against that layout.
        String secondValue = Integer.toString(mSetMaxNumberOfSnoozes.getProgress() + 1);
        if ((mSetMaxNumberOfSnoozes.getProgress() + 1) < SnoozeSettingsDialog.UNLIMITED_NUMBER_OF_SNOOZES) {
            if (MyAppClass.sDefSystemLanguage.equals("ar"))
                secondValue = Methods.convertToArabic(secondValue);
        }else {
            secondValue = limitString;
        }

        String textToShow = getResources().getString(R.string.snooze_max_number_title) + " " + secondValue;
        Spannable spannable = new SpannableString(textToShow);
        // mSelectedColor is a colour resource id resolved here against the activity, so onCreate
        // must have set it before this runs.
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), mSelectedColor)),
                spanStart, spanStart + spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD),
                spanStart, spanStart + spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mMaxNumberOfSnoozesMaterial.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Shows the snooze length in the label outside design 1, formatted with
     * snooze_interval_minutes_title_second. posAfterText is where the number is taken to start in
     * that formatted string: the length of snooze_interval_minutes_title plus a per-language
     * offset.
     */
    private void showSnoozeLengthValue(int value) {
        int posAfterText = getResources().getString(R.string.snooze_interval_minutes_title).length();
        // For ja and zh the offset is zero; languages reaching the final else add one for a
        // separating space.
        if (MyAppClass.sDefSystemLanguage.equals("ja") || MyAppClass.sDefSystemLanguage.equals("zh")) {
            // Do nothing
        } else if (MyAppClass.sDefSystemLanguage.equals("ar") || MyAppClass.sDefSystemLanguage.equals("pl")
                || MyAppClass.sDefSystemLanguage.equals("ro") || MyAppClass.sDefSystemLanguage.equals("sk")) {
            // Per-language corrections within this group; ar and ro match no inner branch and take
            // +2.
            if (MyAppClass.sDefSystemLanguage.equals("pl"))
                posAfterText+=12;
            else if (MyAppClass.sDefSystemLanguage.equals("pl"))
                posAfterText+=12;
            else if (MyAppClass.sDefSystemLanguage.equals("sk"))
                posAfterText-=7;
            else
                posAfterText+=2;
        } else {
            posAfterText++;
        }

        // Values of 10 and up get a two-character span. Example: a title of length 6 with the +1
        // offset and value 15 colours and bolds [7, 9).
        int spanLength = 1;
        if (value >= 10)
            spanLength=2;
        String valueString = Integer.toString(value);

        // The Arabic number is converted after spanLength is chosen, so the span width still comes
        // from the int value.
        if (MyAppClass.sDefSystemLanguage.equals("ar"))
            valueString = Methods.convertToArabic(valueString);

        // The span range is applied to this formatted string, not to the title, so it lands on the
        // number only when the format places it at posAfterText.
        String textToShow = getResources().getString(R.string.snooze_interval_minutes_title_second, valueString);
        Spannable spannable = new SpannableString(textToShow);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), mSelectedColor)),
                posAfterText, posAfterText + spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD),
                posAfterText, posAfterText + spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mLabelTextView.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * The first array element is the one checked; callers reorder the array so the selected size
     * comes first. In design 1 the checked button turns bold and the rest italic, keeping each
     * button's current typeface family; in other designs only the checked state changes.
     */
    private void updateSelectedRadioButton(RadioButton[] radioButtons) {
        radioButtons[0].setChecked(true);
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            // Set selected item to bold
            radioButtons[0].setTypeface(radioButtons[0].getTypeface(), Typeface.BOLD);

            // Reset others to italic
            for (int i = 1; i < radioButtons.length; i++)
                radioButtons[i].setTypeface(radioButtons[i].getTypeface(), Typeface.ITALIC);
        }
    }

    /**
     * Maps the stored size 1, 2 or 3 to small, medium or large, default 1. Any other stored value
     * matches no case, so this method checks nothing.
     */
    private void updateWidgetsState() {
        switch (pref.getInt("com.fux.snoozeButtonSize", 1)) {
            case 1:
                updateSelectedRadioButton(new RadioButton[]{mSmall, mMedium, mLarge});
                break;
            case 2:
                updateSelectedRadioButton(new RadioButton[]{mMedium, mSmall, mLarge});
                break;
            case 3:
                updateSelectedRadioButton(new RadioButton[]{mLarge, mMedium, mSmall});
                break;
        }
    }

    /**
     * Shared by the three size buttons: stores the size code for the clicked id, then refreshes
     * the check state and styling through updateWidgetsState.
     */
    View.OnClickListener snoozeButtonSizeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rbSmallButtonSize) {
                pref.edit().putInt("com.fux.snoozeButtonSize", 1).apply();
            } else if (view.getId() == R.id.rbMediumButtonSize) {
                pref.edit().putInt("com.fux.snoozeButtonSize", 2).apply();
            } else if (view.getId() == R.id.rbBigButtonSize) {
                pref.edit().putInt("com.fux.snoozeButtonSize", 3).apply();
            }
            updateWidgetsState();
        }
    };

    /**
     * Activity captured in onCreate and used to resolve the button tint colour lists.
     */
    Activity mActivity;
    /**
     * Holds a colour resource id, not a resolved colour. A themeColor outside 1 to 8 matches no
     * case below and leaves it at 0.
     */
    int mSelectedColor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefs and the activity are fetched here, so onCreateView and every listener depend on
        // onCreate having run first.
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mActivity = getActivity();

        // Theme colours 1 to 8 pick the accent used for spans and button tints. Design 1 replaces
        // it with blue in onCreateView.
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
            case 7:
                mSelectedColor = R.color.gradient_green_snooze_length_value_text_color;
                break;
            case 6:
                mSelectedColor = R.color.gradient_orange_search_youtube_text_color;
                break;
            case 8:
                mSelectedColor = R.color.gradient_orange_snooze_length_value_text_color;
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // Check design
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            // Design 1 uses the older layout and replaces the accent chosen in onCreate with
            // standard blue; this has to happen before the tint lists below read mSelectedColor.
            view = getActivity().getLayoutInflater().inflate(R.layout.snooze_settings_dialog, null);
            mSelectedColor = R.color.standard_android_blue;
        } else {
            view = getActivity().getLayoutInflater().inflate(R.layout.snooze_settings_dialog_material, null);
        }
        // Kept for onStart.
        screenContainer = view;

        // Time between snoozes
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            mTimeBetweenSnoozes = (TextView) view.findViewById(R.id.tvSnoozeTime);
            // Found only in design 1, so it stays null in the other design.
            mValueTextView = (TextView) view.findViewById(R.id.tvSnoozeIntervalsValueRussian);
        } else {
            mLabelTextView = (TextView) view.findViewById(R.id.tvSnoozeLengthLabel);
            // The label is drawn from the stored minutes, default 10, before the SeekBar listener
            // exists, so this call sets its first text.
            showSnoozeLengthValue(pref.getInt("com.fux.alarmclock.snoozeTime", 10));
        }

        mSetTimeBetweenSnoozes = (SeekBar) view.findViewById(R.id.sbTimeBetweenSnoozes);

        // Set color of SeekBar
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            // Only design 1 tints the bar and thumb; the other layout keeps its own drawables.
            mSetTimeBetweenSnoozes.getProgressDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.standard_android_blue), PorterDuff.Mode.SRC_IN);
            mSetTimeBetweenSnoozes.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), R.color.standard_android_blue), PorterDuff.Mode.SRC_IN);
        }

        // SeekBar progress 0 stands for a snooze time of 3 minutes
        mSetTimeBetweenSnoozes.setProgress(pref.getInt("com.fux.alarmclock.snoozeTime", 10) - 3);
        // Design 1 shows the first value as text: ar passes the minutes through
        // Methods.convertToArabic, ru and it hide the value container and show a full formatted
        // sentence in mValueTextView, and others show the bare number.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            if (MyAppClass.sDefSystemLanguage.equals("ar"))
                mTimeBetweenSnoozes.setText(Methods.convertToArabic(Integer.toString(
                        pref.getInt("com.fux.alarmclock.snoozeTime", 10))));
            else if (MyAppClass.sDefSystemLanguage.equals("ru") || MyAppClass.sDefSystemLanguage.equals("it")) {
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.llSnoozeIntervalsValueContainer);
                linearLayout.setVisibility(View.GONE);
                mValueTextView.setVisibility(View.VISIBLE);
                mValueTextView.setText(getResources().getString(R.string.snooze_interval_minutes_title_second,
                        Integer.toString(pref.getInt("com.fux.alarmclock.snoozeTime", 10))));
            } else
                mTimeBetweenSnoozes.setText(Integer.toString(pref.getInt("com.fux.alarmclock.snoozeTime", 10)));
        }
        // Attached after the first setProgress, so the first label comes from the code above
        // rather than from this callback.
        mSetTimeBetweenSnoozes.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Redraws the label on every change, whether from a drag or from setProgress in
                // the plus/minus buttons. Minutes shown are progress + 3, e.g. progress 7 shows
                // 10.
                if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                    if (MyAppClass.sDefSystemLanguage.equals("ar"))
                        mTimeBetweenSnoozes.setText(Methods.convertToArabic(Integer.toString(mSetTimeBetweenSnoozes.getProgress() + 3)));
                    else if (MyAppClass.sDefSystemLanguage.equals("ru") || MyAppClass.sDefSystemLanguage.equals("it")) {
                        mValueTextView.setText(getResources().getString(R.string.snooze_interval_minutes_title_second,
                                Integer.toString(mSetTimeBetweenSnoozes.getProgress() + 3)));
                    } else
                        mTimeBetweenSnoozes.setText(Integer.toString(mSetTimeBetweenSnoozes.getProgress() + 3));
                } else {
                    showSnoozeLengthValue(mSetTimeBetweenSnoozes.getProgress() + 3);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves only when a drag ends, so intermediate positions during the drag are not
                // written.
                pref.edit().putInt("com.fux.alarmclock.snoozeTime", mSetTimeBetweenSnoozes.getProgress() + 3).apply();
            }
        });

        mAddMinute = (Button) view.findViewById(R.id.ibSnoozeIntervalsAddMinute);
        mReduceMinute = (Button) view.findViewById(R.id.ibSnoozeIntervalsReduceMinute);

        // Tinted with mSelectedColor as a colour state list, so in design 1 they come out blue.
        ViewCompat.setBackgroundTintList(mAddMinute, ContextCompat.getColorStateList(mActivity, mSelectedColor));
        ViewCompat.setBackgroundTintList(mReduceMinute, ContextCompat.getColorStateList(mActivity, mSelectedColor));

        mAddMinute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int seekBarPos = mSetTimeBetweenSnoozes.getProgress();
                // Steps stop at getMax(). The value is saved right here because a programmatic
                // setProgress does not trigger onStopTrackingTouch, which is where drags save.
                if (seekBarPos < mSetTimeBetweenSnoozes.getMax()) {
                    mSetTimeBetweenSnoozes.setProgress(seekBarPos + 1);
                    pref.edit().putInt("com.fux.alarmclock.snoozeTime", mSetTimeBetweenSnoozes.getProgress() + 3).apply();
                }
            }
        });
        mReduceMinute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int seekBarPos = mSetTimeBetweenSnoozes.getProgress();
                // At progress 0, which is 3 minutes, the minus button does nothing.
                if (seekBarPos > 0) {
                    mSetTimeBetweenSnoozes.setProgress(seekBarPos - 1);
                    pref.edit().putInt("com.fux.alarmclock.snoozeTime", mSetTimeBetweenSnoozes.getProgress() + 3).apply();
                }
            }
        });

        // Max number of snoozes
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            // Only the label view for the current design is found, and the display helper chosen
            // below must match it.
            mMaxNumberOfSnoozes = (TextView) view.findViewById(R.id.tvSnoozeLimitValue);
        }else {
            mMaxNumberOfSnoozesMaterial = (TextView) view.findViewById(R.id.tvMaxSnoozesLabel);
        }
        mSetMaxNumberOfSnoozes = (SeekBar) view.findViewById(R.id.sbMaxNumOfSnoozes);

        // Set color of SeekBar
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            mSetMaxNumberOfSnoozes.getProgressDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.standard_android_blue), PorterDuff.Mode.SRC_IN);
            mSetMaxNumberOfSnoozes.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), R.color.standard_android_blue), PorterDuff.Mode.SRC_IN);
        }
        // Stored count is progress + 1, so the default 10 gives progress 9.
        mSetMaxNumberOfSnoozes.setProgress(pref.getInt("com.fux.alarmclock.maxSnoozesNumber", 10) - 1);
        // The label is drawn once here because the change listener is only attached afterwards.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            showMaxNumberOfSnoozesValue();
        }else {
            showMaxNumberOfSnoozesValueMaterial();
        }
        mSetMaxNumberOfSnoozes.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                    showMaxNumberOfSnoozesValue();
                }else {
                    showMaxNumberOfSnoozesValueMaterial();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves progress + 1 when a drag ends; onProgressChanged above only redraws.
                pref.edit().putInt("com.fux.alarmclock.maxSnoozesNumber", mSetMaxNumberOfSnoozes.getProgress() + 1).apply();
            }
        });

        mAddRep = (Button) view.findViewById(R.id.ibMaxSnoozesAddRep);
        mReduceRep = (Button) view.findViewById(R.id.ibMaxSnoozesReduceRep);

        ViewCompat.setBackgroundTintList(mAddRep, ContextCompat.getColorStateList(mActivity, mSelectedColor));
        ViewCompat.setBackgroundTintList(mReduceRep, ContextCompat.getColorStateList(mActivity, mSelectedColor));

        mAddRep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int seekBarPos = mSetMaxNumberOfSnoozes.getProgress();
                // Same stepping as the minute buttons, saving progress + 1 at once since
                // setProgress does not reach onStopTrackingTouch.
                if (seekBarPos < mSetMaxNumberOfSnoozes.getMax()) {
                    mSetMaxNumberOfSnoozes.setProgress(seekBarPos + 1);
                    pref.edit().putInt("com.fux.alarmclock.maxSnoozesNumber", mSetMaxNumberOfSnoozes.getProgress() + 1).apply();
                }
            }
        });
        mReduceRep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int seekBarPos = mSetMaxNumberOfSnoozes.getProgress();
                // At progress 0, a count of 1, the minus button does nothing.
                if (seekBarPos > 0) {
                    mSetMaxNumberOfSnoozes.setProgress(seekBarPos - 1);
                    pref.edit().putInt("com.fux.alarmclock.maxSnoozesNumber", mSetMaxNumberOfSnoozes.getProgress() + 1).apply();
                }
            }
        });

        mSmall = (RadioButton) view.findViewById(R.id.rbSmallButtonSize);
        mMedium = (RadioButton) view.findViewById(R.id.rbMediumButtonSize);
        mLarge = (RadioButton) view.findViewById(R.id.rbBigButtonSize);


        // In design 1 and for ru, th, it and fi, the size buttons get different text size and a
        // fixed width from dimension resources.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            if (MyAppClass.sDefSystemLanguage.equals("ru") || MyAppClass.sDefSystemLanguage.equals("th") ||
                    MyAppClass.sDefSystemLanguage.equals("it") || MyAppClass.sDefSystemLanguage.equals("fi")) {

                // Text size changes on phones, and on tablets only when tabletOrientation is 2.
                if (!getResources().getBoolean(R.bool.isTablet) ||
                        pref.getInt("com.fux.alarmclock.tabletOrientation", 1) == 2) {
                    mSmall.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.radio_button_default_text_size_russian));
                    mMedium.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.radio_button_default_text_size_russian));
                    mLarge.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.radio_button_default_text_size_russian));

                    if (!getResources().getBoolean(R.bool.isTablet)) {
                        // One MarginLayoutParams object, read from mSmall, is edited and set on
                        // all three buttons, so they share one width and right margin.
                        ViewGroup.MarginLayoutParams buttonsParams =  (ViewGroup.MarginLayoutParams) mSmall.getLayoutParams();

                        buttonsParams.width = (int) getResources().getDimension(R.dimen.radio_button_width_russian);
                        buttonsParams.rightMargin = (int) getResources().getDimension(R.dimen.settings_checkbox_margin_size);

                        mLarge.setLayoutParams(buttonsParams);
                        mSmall.setLayoutParams(buttonsParams);
                        mMedium.setLayoutParams(buttonsParams);
                    }
                }
                // On tablets the shared params get the activity horizontal margin as right margin
                // instead of the checkbox margin.
                if (getResources().getBoolean(R.bool.isTablet)) {
                    ViewGroup.MarginLayoutParams buttonsParams =  (ViewGroup.MarginLayoutParams) mSmall.getLayoutParams();

                    buttonsParams.width = (int) getResources().getDimension(R.dimen.radio_button_width_russian);
                    buttonsParams.rightMargin = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);

                    mLarge.setLayoutParams(buttonsParams);
                    mSmall.setLayoutParams(buttonsParams);
                    mMedium.setLayoutParams(buttonsParams);
                }
            }
        }

        // The buttons must be found and their listener attached before updateWidgetsState, which
        // reads all three.
        mSmall.setOnClickListener(snoozeButtonSizeListener);
        mMedium.setOnClickListener(snoozeButtonSizeListener);
        mLarge.setOnClickListener(snoozeButtonSizeListener);

        updateWidgetsState();

        mSetSnoozeIndividually = (CheckBox) view.findViewById(R.id.ccbIndividualSnoozeSettings);
        // The listener is attached before setChecked, so when the stored value is true the call
        // below fires it and writes that same value back.
        mSetSnoozeIndividually.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                pref.edit().putBoolean("com.fux.individualSnoozeSettings", isChecked).apply();
            }
        });
        mSetSnoozeIndividually.setChecked(pref.getBoolean("com.fux.individualSnoozeSettings", false));

        // Forces left-to-right on the root and both SeekBars when Methods.shouldSetToLTR() returns
        // true; onStart sets the root's direction again later.
        if (Methods.shouldSetToLTR()) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            mSetMaxNumberOfSnoozes.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            mSetTimeBetweenSnoozes.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        mAllowedToCancelSnooze = (CheckBox) view.findViewById(R.id.ccbAllowCancelSnooze);

        // Here setChecked runs before the listener is attached, so restoring the stored value,
        // default true, writes nothing.
        mAllowedToCancelSnooze.setChecked(pref.getBoolean("com.fux.isAllowedToCancelSnooze", true));

        mAllowedToCancelSnooze.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                pref.edit().putBoolean("com.fux.isAllowedToCancelSnooze", isChecked).apply();
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each time the fragment pauses, the shared interstitial is shown if
        // MyAppClass.shouldShowAd() allows it and the ad is loaded; a null or unloaded ad is
        // skipped.
        if (MyAppClass.shouldShowAd()) {
            InterstitialAd interstitialAd = MyAppClass.sInterstitialAdUserPerformedAction;
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs after onCreateView, so screenContainer is set. The root gets right-to-left for he,
        // iw and ar and left-to-right otherwise, replacing what onCreateView set on it, while the
        // SeekBars keep their own direction.
        List<String> languagesThatNeedRTL = Arrays.asList("he", "iw", "ar");

        if (languagesThatNeedRTL.contains(MyAppClass.sDefSystemLanguage)) {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }
}
