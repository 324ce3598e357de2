/*
 * Embeds the same three-level math question difficulty picker as a support-library fragment
 * instead of a dialog, storing 1, 2 or 3 under the same preference key. onCreateView inflates the
 * classic (theme 1) or material layout, wires one listener to the three radio buttons and marks
 * the stored level through updateWidgetsState. Each click saves at once. Unlike the dialog it
 * applies no gradient styling, and it offers the shared interstitial ad whenever the fragment
 * pauses. pref and screenContainer are assigned in onCreateView and read later by onStart and the
 * listener.
 */
package com.telnovio.alarmclock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Math question settings
 */

public class MathQuestionSettingsFragment extends Fragment {
    /**
     * Sole group id that updateWidgetsState handles.
     */
    private static final int DIFFICULTY_LEVEL = 1;
    SharedPreferences pref;

    Activity mActivity;

    RadioButton mEasy;
    RadioButton mMedium;
    RadioButton mGenius;

    /**
     * Inflated root, kept so onStart can change its layout direction.
     */
    View screenContainer;


    public MathQuestionSettingsFragment() {
    }

    /**
     * The caller puts the button to select first. In the classic theme the method also bolds that
     * button and italicises the others, on top of their current typefaces. The array must not be
     * empty.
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
     * The level defaults to 1 when nothing is stored; for a stored 3 the order {mGenius, mMedium,
     * mEasy} checks Genius. Values outside 1 to 3 change nothing.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mActivity = getActivity();

        View dialogContainer;
        // Theme 1 uses a classic layout made for this fragment; every other theme shares the
        // material layout with the dialog.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            dialogContainer = getActivity().getLayoutInflater().inflate(R.layout.math_question_dialog_fragment, null);
        } else {
            dialogContainer = getActivity().getLayoutInflater().inflate(R.layout.math_question_settings_dialog_material, null);
        }

        screenContainer = dialogContainer;

        // Both layouts need all three ids, or the listener calls below throw.
        mEasy = (RadioButton) dialogContainer.findViewById(R.id.rbEasy);
        mMedium = (RadioButton) dialogContainer.findViewById(R.id.rbMedium);
        mGenius = (RadioButton) dialogContainer.findViewById(R.id.rbGenius);

        mEasy.setOnClickListener(difficultyLevelListener);
        mMedium.setOnClickListener(difficultyLevelListener);
        mGenius.setOnClickListener(difficultyLevelListener);

        // languages with longer labels need smaller text or wider buttons in the classic theme
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1 && (
                MyAppClass.sDefSystemLanguage.equals("ru") ||
                        MyAppClass.sDefSystemLanguage.equals("th") ||
                        MyAppClass.sDefSystemLanguage.equals("it") ||
                        MyAppClass.sDefSystemLanguage.equals("fi") ||
                        MyAppClass.sDefSystemLanguage.equals("sk"))) {
            // Phones, and tablets stored as portrait (2), get the smaller text. Tablets stored as
            // landscape (1) only get the wider buttons.
            if (!getResources().getBoolean(R.bool.isTablet) || pref.getInt("com.fux.alarmclock.tabletOrientation", 1) == 2) {
                // getDimension returns pixels, hence the PX unit.
                mEasy.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.radio_button_default_text_size_russian));
                mMedium.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.radio_button_default_text_size_russian));
                mGenius.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.radio_button_default_text_size_russian));


                if (!getResources().getBoolean(R.bool.isTablet)) {
                    ViewGroup.MarginLayoutParams params;
                    // The params of mEasy are edited once and shared by all three buttons, which
                    // gives them the same width and right margin.
                    params = (ViewGroup.MarginLayoutParams) mEasy.getLayoutParams();
                    params.width = (int) getResources().getDimension(R.dimen.radio_button_width_russian);
                    params.rightMargin = (int) getResources().getDimension(R.dimen.settings_checkbox_margin_size);
                    mGenius.setLayoutParams(params);
                    mEasy.setLayoutParams(params);
                    mMedium.setLayoutParams(params);
                }
            } else {
                ViewGroup.MarginLayoutParams params;
                // Tablets in landscape keep the default text size; only the width changes, plus a
                // right margin equal to the activity horizontal margin.
                params = (ViewGroup.MarginLayoutParams) mEasy.getLayoutParams();
                params.width = (int) getResources().getDimension(R.dimen.radio_button_width_russian);
                params.rightMargin = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
                mGenius.setLayoutParams(params);
                mEasy.setLayoutParams(params);
                mMedium.setLayoutParams(params);
            }
        }

        // Needs pref and all three buttons, so it comes after the other setup steps.
        updateWidgetsState(DIFFICULTY_LEVEL);

        // Provisional: onStart runs after onCreateView and sets the direction again.
        if (Methods.shouldSetToLTR()) {
            dialogContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        return dialogContainer;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause offers the interstitial, but it shows only if MyAppClass's time and
        // alert-screen checks pass and the ad has loaded.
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


        // he, iw and ar get right-to-left; every other language gets left-to-right.
        if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("ar")) {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Saves the clicked level at once; views with other ids save nothing.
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
            // Restyles only in the classic theme, where bold and italic must follow the new
            // selection.
            if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                updateWidgetsState(DIFFICULTY_LEVEL);
            }
        }
    };
}
