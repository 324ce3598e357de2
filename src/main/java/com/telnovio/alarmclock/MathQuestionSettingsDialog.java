/*
 * Shows a modal dialog where the user picks one of three math question difficulty levels, stored
 * as 1, 2 or 3 under one shared preference key. onCreateDialog picks the gradient, classic (theme
 * 1) or material style and layout. It wires one click listener to all three radio buttons and then
 * marks the stored level through updateWidgetsState. Each click writes the new level to
 * preferences straight away, so there is no confirm step. The pref field set in onCreateDialog is
 * later read by onStart and by the listener, which therefore rely on it having run first.
 */
package com.telnovio.alarmclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Math question difficulty settings dialog
 */

public class MathQuestionSettingsDialog extends DialogFragment {
    /**
     * Only widget group id that updateWidgetsState acts on; any other value makes that method do
     * nothing.
     */
    private static final int DIFFICULTY_LEVEL = 1;
    SharedPreferences pref;

    Activity mActivity;

    RadioButton mEasy;
    RadioButton mMedium;
    RadioButton mGenius;

    /**
     * Root of the inflated layout, kept so onStart can set its layout direction after the dialog
     * has been built.
     */
    View screenContainer;

    public MathQuestionSettingsDialog() {
    }

    /**
     * Checks the first button of the array, so the caller's order decides which button is
     * selected; an empty array would throw on index 0. In the classic theme it also bolds that
     * button and italicises the rest, applying each style on top of the button's current typeface
     * instead of replacing it.
     */
    private void updateSelectedRadioButton(RadioButton[] radioButtonsArray) {
        // first button is the selected one
        radioButtonsArray[0].setChecked(true);

        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            radioButtonsArray[0].setTypeface(radioButtonsArray[0].getTypeface(), Typeface.BOLD);
            for (int i = 1; i < radioButtonsArray.length; i++) {
                radioButtonsArray[i].setTypeface(radioButtonsArray[i].getTypeface(), Typeface.ITALIC);
            }
        }
    }

    /**
     * Maps the stored level to a button order for updateSelectedRadioButton, using 1 when nothing
     * is stored. For example, a stored 2 passes {mMedium, mEasy, mGenius}, so Medium is checked
     * and bold while Easy and Genius turn italic. Stored values outside 1 to 3 fall through the
     * switch and leave the buttons untouched.
     */
    private void updateWidgetsState(int widgetGroup) {
        if (widgetGroup == DIFFICULTY_LEVEL) {
            switch (pref.getInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1)) {
                case 1:
                    updateSelectedRadioButton(new RadioButton[]{mEasy, mMedium, mGenius});
                    break;
                case 2:
                    updateSelectedRadioButton(new RadioButton[]{mMedium, mEasy, mGenius});
                    break;
                case 3:
                    updateSelectedRadioButton(new RadioButton[]{mGenius, mMedium, mEasy});
                    break;
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mActivity = getActivity();

        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        AlertDialog.Builder dialogBuilder;

        if (Methods.usingGradientTheme(pref)) {
            int themeId = R.style.gradientBlueDialog;
            // The dialog style follows the stored colour: 5 gives green, 7 pink and 8 orange,
            // while 6 or any other value keeps the blue default set just above.
            switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
                case 5:
                    themeId = R.style.gradientGreenDialog;
                    break;
                case 6:
                    themeId = R.style.gradientBlueDialog;
                    break;
                case 7:
                    themeId = R.style.gradientPinkDialog;
                    break;
                case 8:
                    themeId = R.style.gradientOrangeDialog;
                    break;
            }
            ContextThemeWrapper wrapper = new ContextThemeWrapper(mActivity, themeId);
            dialogBuilder = new AlertDialog.Builder(wrapper);
        } else {
            dialogBuilder = new AlertDialog.Builder(mActivity);
        }

        View dialogContainer;
        // The classic theme (1) inflates a layout and sets no builder title; the material layout
        // gets its title from the builder instead.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            dialogContainer = getActivity().getLayoutInflater().inflate(R.layout.math_question_settings_dialog, null);
            dialogBuilder.setView(dialogContainer);
        } else {
            dialogContainer = getActivity().getLayoutInflater().inflate(R.layout.math_question_settings_dialog_material, null);

            dialogBuilder.setView(dialogContainer)
                    .setTitle(getResources().getString(R.string.math_question_advanced_title));
        }

        screenContainer = dialogContainer;

        // Both layouts must define rbEasy, rbMedium and rbGenius, otherwise these lookups yield
        // null and the listener setup below throws.
        mEasy = (RadioButton) dialogContainer.findViewById(R.id.rbEasy);
        mMedium = (RadioButton) dialogContainer.findViewById(R.id.rbMedium);
        mGenius = (RadioButton) dialogContainer.findViewById(R.id.rbGenius);

        // One shared listener handles all three buttons and tells them apart by view id.
        mEasy.setOnClickListener(difficultyLevelListener);
        mMedium.setOnClickListener(difficultyLevelListener);
        mGenius.setOnClickListener(difficultyLevelListener);

        if (Methods.usingGradientTheme(pref)) {
            // The accent colour resource for the current gradient setting tints the circle of each
            // radio button.
            ColorStateList radioButtonColorState = ContextCompat.getColorStateList(mActivity, Methods.getGradientAccentColor(pref));

            mEasy.setButtonTintList(radioButtonColorState);
            mMedium.setButtonTintList(radioButtonColorState);
            mGenius.setButtonTintList(radioButtonColorState);
        }

        // languages with longer labels need smaller text or wider buttons in the classic theme
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1 && (
                MyAppClass.sDefSystemLanguage.equals("ru") ||
                        MyAppClass.sDefSystemLanguage.equals("th") ||
                        MyAppClass.sDefSystemLanguage.equals("it") ||
                        MyAppClass.sDefSystemLanguage.equals("nl") ||
                        MyAppClass.sDefSystemLanguage.equals("fi") ||
                        MyAppClass.sDefSystemLanguage.equals("sk"))) {
            // Phones, and tablets stored as portrait (2), get the smaller text. Tablets stored as
            // landscape (1) only get the wider buttons and a horizontal margin.
            if (!getResources().getBoolean(R.bool.isTablet) || pref.getInt("com.fux.alarmclock.tabletOrientation", 1) == 2) {
                // getDimension already returns pixels, which is why the unit is COMPLEX_UNIT_PX
                // rather than the default sp.
                mEasy.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.radio_button_default_text_size_russian));
                mMedium.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.radio_button_default_text_size_russian));
                mGenius.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.radio_button_default_text_size_russian));


                if (!getResources().getBoolean(R.bool.isTablet)) {
                    ViewGroup.MarginLayoutParams params;
                    // One MarginLayoutParams object is taken from mEasy, edited and then set on
                    // all three buttons, so they share a single instance and any later change to
                    // it affects every button.
                    params = (ViewGroup.MarginLayoutParams) mEasy.getLayoutParams();
                    params.width = (int) getResources().getDimension(R.dimen.radio_button_width_russian);
                    params.rightMargin = (int) getResources().getDimension(R.dimen.settings_checkbox_margin_size);
                    mGenius.setLayoutParams(params);
                    mEasy.setLayoutParams(params);
                    mMedium.setLayoutParams(params);
                }
            } else {
                ViewGroup.MarginLayoutParams params;
                // Same shared-params pattern as the phone branch, but here the right margin is the
                // activity horizontal margin instead of the checkbox margin, and the text size
                // stays unchanged.
                params = (ViewGroup.MarginLayoutParams) mEasy.getLayoutParams();
                params.width = (int) getResources().getDimension(R.dimen.radio_button_width_russian);
                params.rightMargin = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
                mGenius.setLayoutParams(params);
                mEasy.setLayoutParams(params);
                mMedium.setLayoutParams(params);
            }
        }

        // Runs only after the three buttons are found and styled, because it checks and restyles
        // them using the pref assigned above.
        updateWidgetsState(DIFFICULTY_LEVEL);

        // This direction is provisional: onStart runs after onCreateDialog and sets the direction
        // again from the system language.
        if (Methods.shouldSetToLTR()) {
            dialogContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        return dialogBuilder.create();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The interstitial appears only when MyAppClass allows it, based on time and the
        // alert-screen state, and the shared ad has finished loading; otherwise dismissal shows
        // nothing.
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

        // Gradient dialogs swap the window background for a transparent one, so only the inflated
        // layout draws. This line reads the pref assigned in onCreateDialog.
        if (getDialog() != null && getDialog().getWindow() != null && Methods.usingGradientTheme(pref)) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Hebrew (both the he and the older iw code) and Arabic force right-to-left, and every
        // other language forces left-to-right, overriding the direction onCreateDialog set.
        if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("ar")) {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * A click saves the level with apply, which writes to disk asynchronously but updates the
     * in-memory values at once, so the getInt below already sees the new level. A view with any
     * other id saves nothing.
     */
    View.OnClickListener difficultyLevelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.rbEasy) {
                pref.edit().putInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1).apply();
            } else if (v.getId() == R.id.rbMedium) {
                pref.edit().putInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 2).apply();
            } else if (v.getId() == R.id.rbGenius) {
                pref.edit().putInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 3).apply();
            }
            // Only the classic theme needs a refresh, because there the bold and italic styling
            // has to follow the new choice; in other themes the click's own checked state is left
            // as it is.
            if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                updateWidgetsState(DIFFICULTY_LEVEL);
            }
        }
    };
}
