/*
 * Builds the snooze-settings dialog, where the user sets the snooze interval, the maximum number
 * of snoozes, the snooze button size and two snooze flags. onCreateDialog reads SharedPreferences,
 * picks a builder style, a layout and accent colours from the "theme" and "themeColor" keys, fills
 * every control from the stored values and attaches listeners. Each listener writes its change
 * back to the same preferences at once, so the dialog has no save step. The helpers and listeners
 * read the fields that onCreateDialog assigns, so they only work after it has run. onStart adjusts
 * the window background and layout direction, and onDismiss may show an interstitial ad.
 */
package com.telnovio.alarmclock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;

import static com.telnovio.alarmclock.MyAppClass.sDefSystemLanguage;

/**
 * Views and the preference handle are kept as fields because the anonymous listeners and private
 * helpers below read them after onCreateDialog has returned.
 */
public class SnoozeSettingsDialog extends DialogFragment {
    /**
     * The stored maximum is seekbar progress + 1, so progress 9 or more reaches this value and the
     * label shows the limit string instead of a number.
     */
    public static final int UNLIMITED_NUMBER_OF_SNOOZES = 10;
    Context mContext;
    /**
     * Holds a color resource id, not a resolved color int; it is resolved through ContextCompat
     * where it is used to tint the +/- buttons and the seekbar thumbs.
     */
    int mAccentColor;
    Button mAddMinute, mAddRep, mReduceMinute, mReduceRep;
    TextView mMaxNumberOfSnoozesMaterial;
    TextView mMaxNumberOfSnoozes;
    TextView mLabelTextView;
    TextView mTimeBetweenSnoozes;
    RadioButton mSmall, mMedium, mLarge;
    SeekBar mSetMaxNumberOfSnoozes;
    SeekBar mSetTimeBetweenSnoozes;
    TextView mValueTextView;
    CheckBox mSetSnoozeIndividually;
    CheckBox mAllowedToCancelSnooze;

    SharedPreferences pref;
    /**
     * Also a color resource id; it colours the highlighted number inside the spanned labels and is
     * replaced with standard_android_blue for theme 1.
     */
    int mSelectedColor;
    /**
     * The inflated root view, kept so onStart can set its layout direction once the dialog has
     * been created.
     */
    View screenContainer;

    Tracker tracker;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // pref is assigned first because every later step, and every listener and helper, reads
        // it.
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mContext  = getActivity();

        tracker = ((MyAppClass) getActivity().getApplication()).getTracker();

        // Values 1 to 4 use one resource for both colours, while 5 to 8 pair a separate label
        // colour with an accent colour; any other stored value falls to the default pair.
        switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
            case 1:
                mSelectedColor = R.color.dark_primary_accent;
                mAccentColor = R.color.dark_primary_accent;
                break;
            case 2:
                mSelectedColor = R.color.blue_accent;
                mAccentColor = R.color.blue_accent;
                break;
            case 3:
                mSelectedColor = R.color.pink_accent;
                mAccentColor = R.color.pink_accent;
                break;
            case 4:
                mSelectedColor = R.color.deep_orange_accent;
                mAccentColor = R.color.deep_orange_accent;
                break;
            case 5:
                mSelectedColor = R.color.gradient_green_snooze_length_value_text_color;
                mAccentColor = R.color.gradient_green_add_alarm_accent_color;
                break;
            case 6:
                mSelectedColor = R.color.gradient_orange_search_youtube_text_color;
                mAccentColor = R.color.gradient_blue_add_alarm_accent_color;
                break;
            case 7:
                mSelectedColor = R.color.gradient_green_snooze_length_value_text_color;
                mAccentColor = R.color.gradient_pink_add_alarm_accent_color;
                break;
            case 8:
                mSelectedColor = R.color.gradient_orange_snooze_length_value_text_color;
                mAccentColor = R.color.gradient_orange_add_alarm_accent_color;
                break;
            default:
                mSelectedColor = R.color.dark_primary_accent;
                mAccentColor = R.color.gradient_blue_add_alarm_accent_color;
                break;
        }

        // The builder style depends on the theme, so it is created before any view is inflated.
        AlertDialog.Builder builder;

        // Only themeColor 5 to 8 have their own dialog style; any other value keeps
        // gradientBlueDialog, which is also case 6.
        if (Methods.usingGradientTheme(pref)) {

            int style = R.style.gradientBlueDialog;

            switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
                case 5:
                    style = R.style.gradientGreenDialog;
                    break;
                case 6:
                    style = R.style.gradientBlueDialog;
                    break;
                case 7:
                    style = R.style.gradientPinkDialog;
                    break;
                case 8:
                    style = R.style.gradientOrangeDialog;
                    break;
            }

            ContextThemeWrapper contextThemeWrapper=new ContextThemeWrapper(mContext, style);
            builder = new AlertDialog.Builder(contextThemeWrapper);

        } else {
            builder = new AlertDialog.Builder(mContext);
        }

        View view;

        // Theme 1 inflates its own layout with no builder title, while the other themes add the
        // advanced-snooze title above a gradient or material layout.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            view = getActivity().getLayoutInflater().inflate(R.layout.snooze_settings_dialog, null);
            builder.setView(view);
            // This replaces the colour chosen by the switch above, so in theme 1 the highlighted
            // numbers always use standard_android_blue.
            mSelectedColor = R.color.standard_android_blue;
        } else {

            if (Methods.usingGradientTheme(pref)) {
                view = getActivity().getLayoutInflater().inflate(R.layout.snooze_settings_dialog_gradient, null);
                builder.setView(view).setTitle(getResources().getString(R.string.snooze_advanced_title));
            } else {
                view = getActivity().getLayoutInflater().inflate(R.layout.snooze_settings_dialog_material, null);
                builder.setView(view).setTitle(getResources().getString(R.string.snooze_advanced_title));
            }

        }

        screenContainer = view;

        // Theme 1 shows the interval in separate text views, while the other themes put title and
        // value into one spanned label.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            mTimeBetweenSnoozes = view.findViewById(R.id.tvSnoozeTime);
            mValueTextView = view.findViewById(R.id.tvSnoozeIntervalsValueRussian);
        } else {
            mLabelTextView = view.findViewById(R.id.tvSnoozeLengthLabel);
            // This runs before the seekbar is looked up, so it formats straight from the stored
            // minutes rather than from seekbar progress; mLabelTextView must already be assigned.
            showSnoozeLengthValue(pref.getInt("com.fux.alarmclock.snoozeTime", 10));
        }

        mSetTimeBetweenSnoozes = view.findViewById(R.id.sbTimeBetweenSnoozes);

        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            mSetTimeBetweenSnoozes.getProgressDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.standard_android_blue), PorterDuff.Mode.SRC_IN);
            mSetTimeBetweenSnoozes.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), R.color.standard_android_blue), PorterDuff.Mode.SRC_IN);
        }

        // The seekbar holds minutes minus 3, so the default of 10 minutes becomes progress 7 and
        // progress 0 means 3 minutes.
        mSetTimeBetweenSnoozes.setProgress(pref.getInt("com.fux.alarmclock.snoozeTime", 10) - 3);

        // The listener is attached only after the initial setProgress, so this block fills the
        // theme-1 value text once by hand.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            if (sDefSystemLanguage.equals("ar")) {
                mTimeBetweenSnoozes.setText(Methods.convertToArabic(Integer.toString(mSetTimeBetweenSnoozes.getProgress()+3)));
            } else{
                if (sDefSystemLanguage.equals("ru") || sDefSystemLanguage.equals("da") || sDefSystemLanguage.equals("sk")) {
                    // For these locales the number and unit are shown as one formatted string, so
                    // the separate value container is hidden and the combined text view is shown.
                    view.findViewById(R.id.llSnoozeIntervalsValueContainer).setVisibility(View.GONE);
                    mValueTextView.setVisibility(View.VISIBLE);
                    mValueTextView.setText(getResources().getString(R.string.snooze_interval_minutes_title_second, Integer.toString(pref.getInt("com.fux.alarmclock.snoozeTime", 10))));
                } else {
                    mTimeBetweenSnoozes.setText(Integer.toString(pref.getInt("com.fux.alarmclock.snoozeTime", 10)));
                }
            }
        }

        // onProgressChanged only redraws the value; nothing is stored while the thumb moves.
        mSetTimeBetweenSnoozes.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                    if (sDefSystemLanguage.equals("ar")) {
                        mTimeBetweenSnoozes.setText(Methods.convertToArabic(Integer.toString(mSetTimeBetweenSnoozes.getProgress()+3)));
                    } else {
                        if (sDefSystemLanguage.equals("ru") || sDefSystemLanguage.equals("da") || sDefSystemLanguage.equals("sk")) {
                            mValueTextView.setText(getResources().getString(R.string.snooze_interval_minutes_title_second, Integer.toString(mSetTimeBetweenSnoozes.getProgress() + 3)));
                        } else {
                            mTimeBetweenSnoozes.setText(Integer.toString(mSetTimeBetweenSnoozes.getProgress()+3));
                        }
                    }
                } else {
                    // Non-theme-1 layouts rebuild the whole spanned label. For example, progress 9
                    // shows 12 minutes.
                    showSnoozeLengthValue(mSetTimeBetweenSnoozes.getProgress() + 3);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            // The interval is stored once, when the drag ends, converted back from progress with +
            // 3.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                pref.edit().putInt("com.fux.alarmclock.snoozeTime", (mSetTimeBetweenSnoozes.getProgress() + 3)).apply();

            }
        });


        // Both step buttons are tinted with the accent colour list whatever the theme.
        mAddMinute = view.findViewById(R.id.ibSnoozeIntervalsAddMinute);
        mReduceMinute = view.findViewById(R.id.ibSnoozeIntervalsReduceMinute);


                // mAccentColor is a resource id, so it is loaded as a ColorStateList for the
                // background tint.
                ViewCompat.setBackgroundTintList(mAddMinute, ContextCompat.getColorStateList(mContext, mAccentColor));
                ViewCompat.setBackgroundTintList(mReduceMinute, ContextCompat.getColorStateList(mContext, mAccentColor));

        // setProgress also fires onProgressChanged, so the displayed value updates on its own; the
        // new value is then stored at once because a tap never reaches onStopTrackingTouch.
        mAddMinute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int currentProgress = mSetTimeBetweenSnoozes.getProgress();

                // The step stops at the seekbar maximum, which comes from the layout, so extra
                // taps at the top change nothing.
                if (currentProgress < mSetTimeBetweenSnoozes.getMax()) {

                    mSetTimeBetweenSnoozes.setProgress(currentProgress + 1);
                    pref.edit().putInt("com.fux.alarmclock.snoozeTime", (mSetTimeBetweenSnoozes.getProgress() + 3)).apply();

                }

            }
        });


        mReduceMinute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int currentProgress = mSetTimeBetweenSnoozes.getProgress();

                // Progress 0 is the floor, which is 3 stored minutes, so the interval never drops
                // below that.
                if (currentProgress > 0) {

                    mSetTimeBetweenSnoozes.setProgress(currentProgress - 1);
                    pref.edit().putInt("com.fux.alarmclock.snoozeTime", (mSetTimeBetweenSnoozes.getProgress() + 3)).apply();

                }

            }
        });

        // Theme 1 shows the snooze count as a bare value, while the other themes use a label that
        // carries both title and value.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            mMaxNumberOfSnoozes = view.findViewById(R.id.tvSnoozeLimitValue);
        } else {
            mMaxNumberOfSnoozesMaterial = view.findViewById(R.id.tvMaxSnoozesLabel);
        }

        mSetMaxNumberOfSnoozes = view.findViewById(R.id.sbMaxNumOfSnoozes);

        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            mSetMaxNumberOfSnoozes.getProgressDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.standard_android_blue), PorterDuff.Mode.SRC_IN);
            mSetMaxNumberOfSnoozes.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), R.color.standard_android_blue), PorterDuff.Mode.SRC_IN);
        }

        // The seekbar holds the count minus 1, so the default of 10 becomes progress 9, which
        // already counts as unlimited.
        mSetMaxNumberOfSnoozes.setProgress(pref.getInt("com.fux.alarmclock.maxSnoozesNumber", 10) - 1);

        // Set before the listener is attached, this fills the label once for the initial progress.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            showMaxNumberOfSnoozesValue();
        } else {
            showMaxNumberOfSnoozesValueMaterial();
        }

        mSetMaxNumberOfSnoozes.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                    showMaxNumberOfSnoozesValue();
                } else {
                    showMaxNumberOfSnoozesValueMaterial();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The count is stored as progress + 1, and only when the drag ends.
                pref.edit().putInt("com.fux.alarmclock.maxSnoozesNumber", (mSetMaxNumberOfSnoozes.getProgress() + 1)).apply();

            }
        });

        mAddRep = view.findViewById(R.id.ibMaxSnoozesAddRep);
        mReduceRep = view.findViewById(R.id.ibMaxSnoozesReduceRep);


                ViewCompat.setBackgroundTintList(mAddRep, ContextCompat.getColorStateList(mContext, mAccentColor));
                ViewCompat.setBackgroundTintList(mReduceRep, ContextCompat.getColorStateList(mContext, mAccentColor));

        // The count buttons work like the minute buttons above: setProgress refreshes the label
        // through the listener, and the new count is stored at once.
        mAddRep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int currentProgress = mSetMaxNumberOfSnoozes.getProgress();

                // Increments stop at the layout's seekbar maximum.
                if (currentProgress < mSetMaxNumberOfSnoozes.getMax()) {

                    mSetMaxNumberOfSnoozes.setProgress(currentProgress + 1);
                    pref.edit().putInt("com.fux.alarmclock.maxSnoozesNumber", (mSetMaxNumberOfSnoozes.getProgress() + 1)).apply();

                }

            }
        });


        mReduceRep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int currentProgress = mSetMaxNumberOfSnoozes.getProgress();

                // Progress 0 is a stored count of 1, the lowest the dialog can set.
                if (currentProgress > 0) {

                    mSetMaxNumberOfSnoozes.setProgress(currentProgress - 1);
                    pref.edit().putInt("com.fux.alarmclock.maxSnoozesNumber", (mSetMaxNumberOfSnoozes.getProgress() + 1)).apply();

                }

            }
        });

        // These three radio buttons pick the snooze button size, stored as 1, 2 or 3 by
        // snoozeButtonSizeListener.
        mSmall = view.findViewById(R.id.rbSmallButtonSize);
        mMedium = view.findViewById(R.id.rbMediumButtonSize);
        mLarge = view.findViewById(R.id.rbBigButtonSize);

        // Adjust radio button text size and width for languages with longer labels in the first theme.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1 && (sDefSystemLanguage.equals("ru") || sDefSystemLanguage.equals("th") || sDefSystemLanguage.equals("nl") || sDefSystemLanguage.equals("it") || sDefSystemLanguage.equals("fi") || sDefSystemLanguage.equals("da") || sDefSystemLanguage.equals("sk"))) {

            // In theme 1 with one of the listed locales, the text size changes on phones, and on
            // tablets only when tabletOrientation is 2.
            if (!getResources().getBoolean(R.bool.isTablet) || pref.getInt("com.fux.alarmclock.tabletOrientation", 1) == 2) {
                mSmall.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.radio_button_default_text_size_russian));
                mMedium.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.radio_button_default_text_size_russian));
                mLarge.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.radio_button_default_text_size_russian));

                if (!getResources().getBoolean(R.bool.isTablet)) {
                    // One MarginLayoutParams object is changed and then set on all three buttons,
                    // so they share the same width and right margin.
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mSmall.getLayoutParams();
                    mlp.width = (int) getResources().getDimension(R.dimen.radio_button_width_russian);
                    mlp.rightMargin = (int) getResources().getDimension(R.dimen.settings_checkbox_margin_size);
                    mLarge.setLayoutParams(mlp);
                    mSmall.setLayoutParams(mlp);
                    mMedium.setLayoutParams(mlp);
                }
            }

            // Tablets get the same width but use activity_horizontal_margin as the right margin. A
            // tablet with orientation 2 gets both the text size above and this layout.
            if (getResources().getBoolean(R.bool.isTablet)) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mSmall.getLayoutParams();
                mlp.width = (int) getResources().getDimension(R.dimen.radio_button_width_russian);
                mlp.rightMargin = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
                mLarge.setLayoutParams(mlp);
                mSmall.setLayoutParams(mlp);
                mMedium.setLayoutParams(mlp);
            }
        }

        // One shared listener stores the size from the clicked button's id and then refreshes the
        // checked state.
        mSmall.setOnClickListener(snoozeButtonSizeListener);
        mMedium.setOnClickListener(snoozeButtonSizeListener);
        mLarge.setOnClickListener(snoozeButtonSizeListener);

        // Marks the stored size as checked before the dialog is shown.
        updateWidgetsState();

        // The root and both seekbars are forced to left-to-right here. onStart later resets the
        // root's direction by locale, but leaves the seekbars as they are.
        if (Methods.shouldSetToLTR()) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            mSetMaxNumberOfSnoozes.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            mSetTimeBetweenSnoozes.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        mSetSnoozeIndividually = view.findViewById(R.id.ccbIndividualSnoozeSettings);

        if (Methods.usingGradientTheme(pref)) {
            // For gradient themes the checkbox is passed to Methods.setAnalogDigitalCheckBox now
            // and again after each toggle.
            Methods.setAnalogDigitalCheckBox(mSetSnoozeIndividually, mContext, pref);
        }

        mSetSnoozeIndividually.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Each toggle is stored at once under the individual-snooze key.
                pref.edit().putBoolean("com.fux.individualSnoozeSettings", isChecked).apply();

                if (Methods.usingGradientTheme(pref)) {
                    Methods.setAnalogDigitalCheckBox(mSetSnoozeIndividually, mContext, pref);
                }
            }
        });

        // The listener is already attached, so this setChecked also writes the stored value back
        // if it differs from the layout's initial state. The default is unchecked.
        mSetSnoozeIndividually.setChecked(pref.getBoolean("com.fux.individualSnoozeSettings", false));

        mAllowedToCancelSnooze = view.findViewById(R.id.ccbAllowCancelSnooze);

        if (Methods.usingGradientTheme(pref)) {
            Methods.setAnalogDigitalCheckBox(mAllowedToCancelSnooze, mContext, pref);
        }

        mAllowedToCancelSnooze.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                pref.edit().putBoolean("com.fux.isAllowedToCancelSnooze", isChecked).apply();

                if (Methods.usingGradientTheme(pref)) {
                    Methods.setAnalogDigitalCheckBox(mAllowedToCancelSnooze, mContext, pref);
                }
            }
        });

        // Cancelling a snooze is allowed by default when nothing is stored.
        mAllowedToCancelSnooze.setChecked(pref.getBoolean("com.fux.isAllowedToCancelSnooze", true));

        // Used only for the step-button text colour below. It keeps its green default for
        // themeColor 5, 7 and 8 and becomes the blue resource only for 6.
        int gradientAccentColor = R.color.gradient_green_switch_selected_color;

        // This switch is not limited to the gradient check, so any themeColor from 5 to 8 replaces
        // both seekbar progress drawables; other values keep the layout's drawables.
        switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
            case 5:
                mSetMaxNumberOfSnoozes.setProgressDrawable(ContextCompat.getDrawable(mContext,R.drawable.seek_style_green));
                mSetTimeBetweenSnoozes.setProgressDrawable(ContextCompat.getDrawable(mContext,R.drawable.seek_style_green));

                gradientAccentColor = R.color.gradient_green_switch_selected_color;
                break;
            case 6:
                mSetMaxNumberOfSnoozes.setProgressDrawable(ContextCompat.getDrawable(mContext,R.drawable.seek_style_blue));
                mSetTimeBetweenSnoozes.setProgressDrawable(ContextCompat.getDrawable(mContext,R.drawable.seek_style_blue));

                gradientAccentColor = R.color.gradient_blue_quick_alarm_dialog_background_color;
                break;
            case 7:
                mSetMaxNumberOfSnoozes.setProgressDrawable(ContextCompat.getDrawable(mContext,R.drawable.seek_style_pink));
                mSetTimeBetweenSnoozes.setProgressDrawable(ContextCompat.getDrawable(mContext,R.drawable.seek_style_pink));

                gradientAccentColor = R.color.gradient_green_switch_selected_color;
                break;
            case 8:
                mSetMaxNumberOfSnoozes.setProgressDrawable(ContextCompat.getDrawable(mContext,R.drawable.seek_style_orange));
                mSetTimeBetweenSnoozes.setProgressDrawable(ContextCompat.getDrawable(mContext,R.drawable.seek_style_orange));

                gradientAccentColor = R.color.gradient_green_switch_selected_color;
                break;
        }

        if (Methods.usingGradientTheme(pref)) {

            // The radio tint comes from Methods.getGradientAccentColor, separate from the accent
            // used for the buttons and thumbs.
            ColorStateList accentColor = ContextCompat.getColorStateList(mContext, Methods.getGradientAccentColor(pref));

            mSmall.setButtonTintList(accentColor);
            mMedium.setButtonTintList(accentColor);
            mLarge.setButtonTintList(accentColor);

            // The step buttons get their text colour from gradientAccentColor, chosen by the
            // switch above.
            mAddRep.setTextColor(ContextCompat.getColor(getActivity(), gradientAccentColor));
            mAddMinute.setTextColor(ContextCompat.getColor(getActivity(), gradientAccentColor));
            mReduceRep.setTextColor(ContextCompat.getColor(getActivity(), gradientAccentColor));
            mReduceMinute.setTextColor(ContextCompat.getColor(getActivity(), gradientAccentColor));

            // Thumbs are tinted with the same accent resource used for the step buttons'
            // background tint.
            mSetMaxNumberOfSnoozes.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), mAccentColor), PorterDuff.Mode.SRC_IN);
            mSetTimeBetweenSnoozes.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), mAccentColor), PorterDuff.Mode.SRC_IN);
        }

        // Every control has its value and listener by now; the dialog itself is created here.
        return builder.create();
    }

    /**
     * Used only by the theme-1 layout, whose count view is mMaxNumberOfSnoozes; the material label
     * is handled separately.
     */
    private void showMaxNumberOfSnoozesValue() {

        // For example, progress 9 gives 10 and shows the limit string, while progress 4 shows "5".
        if (mSetMaxNumberOfSnoozes.getProgress()+1 >= UNLIMITED_NUMBER_OF_SNOOZES) {

            mMaxNumberOfSnoozes.setText(getResources().getString(R.string.snooze_max_number_limit));

        } else {

            if (sDefSystemLanguage.equals("ar")) {
                mMaxNumberOfSnoozes.setText(Methods.convertToArabic(Integer.toString((mSetMaxNumberOfSnoozes.getProgress() + 1))));
            } else {
                mMaxNumberOfSnoozes.setText(Integer.toString(mSetMaxNumberOfSnoozes.getProgress() + 1));
            }

        }
    }

    /**
     * Builds "title value" and highlights only the value. For example, with a 3-character title,
     * start is 4 and "Title 5" is spanned from 4 to 5.
     */
    private void showMaxNumberOfSnoozesValueMaterial() {
        // The + 1 skips the single space that joins title and value in the text below.
        int start = (getResources().getString(R.string.snooze_max_number_title)).length() + 1;
        int end = start + 1;

        String number = getResources().getString(R.string.snooze_max_number_limit);

        // Numeric values are below 10 and so always one digit, which makes start + 1 a valid end.
        // Only the limit string needs its full length as the span end.
        if (mSetMaxNumberOfSnoozes.getProgress() + 1 >= UNLIMITED_NUMBER_OF_SNOOZES) {
            end = start + number.length();
        }

        if (mSetMaxNumberOfSnoozes.getProgress() + 1 < UNLIMITED_NUMBER_OF_SNOOZES) {
            number = Integer.toString((mSetMaxNumberOfSnoozes.getProgress() + 1));

            if (sDefSystemLanguage.equals("ar")) {
                number = Methods.convertToArabic(number);
            }

        }

        // The span indexes depend on this exact layout: the title, one space, then the number or
        // the limit string.
        String text = getResources().getString(R.string.snooze_max_number_title) + " " + number;
        Spannable spanText = new SpannableString(text);

        // Gradient themes colour everything from start to the end of the text and use no bold; the
        // other themes colour and bold only start to end.
        if (Methods.usingGradientTheme(pref)) {
            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), mSelectedColor)), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), mSelectedColor)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mMaxNumberOfSnoozesMaterial.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    /**
     * Highlights the minute number inside the formatted interval title. The start is the base
     * title's length adjusted per locale, not a search in the final text.
     */
    private void showSnoozeLengthValue(int value) {

        // The position is measured on snooze_interval_minutes_title, while the text shown comes
        // from snooze_interval_minutes_title_second.
        int minutePosition = (getResources().getString(R.string.snooze_interval_minutes_title)).length();

        if (sDefSystemLanguage.equals("ja") || sDefSystemLanguage.equals("zh")) {
            // Keep the position.
        } else  if (sDefSystemLanguage.equals("ar") || sDefSystemLanguage.equals("pl") || sDefSystemLanguage.equals("ro") || sDefSystemLanguage.equals("sk")) {
            // Language-specific offsets.
            if (sDefSystemLanguage.equals("pl")) {
                minutePosition += 12;
            } else if (sDefSystemLanguage.equals("sk")) {
                minutePosition -= 7;
            } else {
                minutePosition += 2;
            }
        } else {
            // Add one place.
            minutePosition += 1;
        }

        // A one-digit value ends one character after the start. For example, 5 spans from
        // minutePosition to minutePosition + 1, and 12 needs + 2.
        int end = minutePosition + 1;

        if (value >= 10) {
            end = minutePosition + 2;
        }

        String valueText = Integer.toString(value);

        if (sDefSystemLanguage.equals("ar")) {
            valueText = Methods.convertToArabic(valueText);
        }

        // The digits, localised for Arabic, are placed into the second format string. The span
        // offsets above assume they land at minutePosition.
        String text = getResources().getString(R.string.snooze_interval_minutes_title_second, valueText);
        Spannable spanText = new SpannableString(text);

        // As with the count label, gradient themes colour to the end of the text without bold,
        // while the others colour and bold only the digits.
        if (Methods.usingGradientTheme(pref)) {
            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), mSelectedColor)), minutePosition, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), mSelectedColor)), minutePosition, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new StyleSpan(Typeface.BOLD), minutePosition, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mLabelTextView.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    /**
     * Ids outside the three size buttons store nothing, but the checked state is still refreshed.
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
     * The caller orders the array so the stored choice is first. Index 0 gets checked, and in
     * theme 1 it is set bold while the rest are set italic.
     */
    private void updateSelectedRadioButton(RadioButton[] radioButtons) {

        radioButtons[0].setChecked(true);

        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            radioButtons[0].setTypeface(radioButtons[0].getTypeface(), Typeface.BOLD);

            for (int i = 1; i < radioButtons.length; i++) {
                radioButtons[i].setTypeface(radioButtons[i].getTypeface(), Typeface.ITALIC);
            }
        }

    }

    /**
     * A stored size other than 1, 2 or 3 matches no case, so no radio button is checked by this
     * method.
     */
    private void updateWidgetsState() {

        // Each case puts the selected button first so updateSelectedRadioButton can treat index 0
        // as the choice.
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
     * After the normal dismissal, the shared interstitial is shown only when
     * MyAppClass.shouldShowAd allows it, the ad exists and it reports isLoaded.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (MyAppClass.shouldShowAd()) {
            InterstitialAd interstitialAdUserPerformedAction = MyAppClass.sInterstitialAdUserPerformedAction;
            if (interstitialAdUserPerformedAction != null) {
                if (interstitialAdUserPerformedAction.isLoaded()) {
                    interstitialAdUserPerformedAction.show();
                }
            }
        }

    }

    /**
     * Runs after onCreateDialog, so pref and screenContainer are already assigned when it is
     * called.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Gradient themes clear the window background to transparent once the dialog's window
        // exists.
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (Methods.usingGradientTheme(pref)) {
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        // Hebrew (both "he" and "iw") and Arabic get right-to-left on the root and all other
        // languages left-to-right. This overrides the root direction set in onCreateDialog, but
        // not the seekbars' own.
        if (sDefSystemLanguage.equals("he") || sDefSystemLanguage.equals("iw") || sDefSystemLanguage.equals("ar")) {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }else{
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

    }

}
