/*
 * Lets the user choose how many seconds, 15, 30, 45 or 60, are stored under the
 * timeTillAlarmVolume preference key, and keeps the radio buttons in step with that stored value.
 * onCreateDialog picks a dialog style and layout from the theme preferences, finds the four
 * buttons, attaches one shared listener and calls updateWidgetsState to check the stored choice.
 * Each click writes the new value and calls updateWidgetsState again, so the checked state is
 * re-read from preferences rather than taken from the click. onStart, which runs after
 * onCreateDialog, sets the window background and layout direction, and onDismiss may show an
 * interstitial ad.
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
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RadioButton;

import com.google.android.gms.ads.InterstitialAd;

public class IncreaseVolumeDialog extends DialogFragment {
    SharedPreferences pref;
    Activity mActivity;
    RadioButton mFifteen;
    RadioButton mHalfMinute;
    RadioButton mFortyFive;
    RadioButton mMinute;
    /**
     * Root of the inflated layout, kept so onStart can set its layout direction after the dialog
     * is built.
     */
    View screenContainer;

    /**
     * Shared by all four buttons: it maps the clicked button's id to its seconds value, saves it
     * with apply(), then refreshes the buttons. A view with any other id writes nothing but still
     * triggers the refresh.
     */
    View.OnClickListener radioButtonsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.rbFifteenSeconds) {
                pref.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 15).apply();
            }else if(v.getId() == R.id.rbHalfMinute) {
                pref.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 30).apply();
            }else if(v.getId() == R.id.rbFortyFiveSeconds) {
                pref.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 45).apply();
            }else if(v.getId() == R.id.rbMinute) {
                pref.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 60).apply();
            }
            updateWidgetsState();
        }
    };

    /**
     * Expects the selected button first and the others after it; the first is checked, and with
     * theme value 1 it is made bold while the rest are set italic.
     */
    private void updateSelectedRadioButton(RadioButton[] radioButtons) {
        radioButtons[0].setChecked(true);
        if(pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            radioButtons[0].setTypeface(radioButtons[0].getTypeface(), Typeface.BOLD);
            for(int i = 1;i < radioButtons.length;i++) {
                radioButtons[i].setTypeface(radioButtons[i].getTypeface(), Typeface.ITALIC);
            }
        }
    }

    private void updateWidgetsState() {
        // Reads with a default of 30, so when nothing is stored the half minute button is checked.
        // Example: a stored 45 puts mFortyFive first and checks it. A stored value other than the
        // four listed matches no case and leaves the buttons unchanged.
        int timeTillAlarmVolume = pref.getInt("com.fux.alarmclock.timeTillAlarmVolume", 30);
        switch (timeTillAlarmVolume) {
            case 15:
                updateSelectedRadioButton(new RadioButton[]{mFifteen, mHalfMinute, mFortyFive, mMinute});
                break;
            case 30:
                updateSelectedRadioButton(new RadioButton[]{mHalfMinute, mFifteen, mFortyFive, mMinute});
                break;
            case 45:
                updateSelectedRadioButton(new RadioButton[]{mFortyFive, mFifteen, mHalfMinute, mMinute});
                break;
            case 60:
                updateSelectedRadioButton(new RadioButton[]{mMinute, mFifteen, mHalfMinute, mFortyFive});
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mActivity = getActivity();
        AlertDialog.Builder builder;

        if(Methods.usingGradientTheme(pref)) {
            // Blue is the fallback, so a colour index outside 5 to 8 still gets a gradient dialog
            // style.
            int dialogStyle = R.style.gradientBlueDialog;
            switch(pref.getInt("com.fux.alarmclock.themeColor", 1)) {
                case 5:
                    dialogStyle = R.style.gradientGreenDialog;
                    break;
                case 6:
                    dialogStyle = R.style.gradientBlueDialog;
                    break;
                case 7:
                    dialogStyle = R.style.gradientPinkDialog;
                    break;
                case 8:
                    dialogStyle = R.style.gradientOrangeDialog;
                    break;
            }

            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(mActivity, dialogStyle);
            builder = new AlertDialog.Builder(contextThemeWrapper);
        } else {
            builder = new AlertDialog.Builder(mActivity);
        }

        View v;
        // Inflate the layout matching the current theme
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            // Theme value 1 sets no dialog title; the other two layouts get the advanced increase
            // volume title.
            v = getActivity().getLayoutInflater().inflate(R.layout.volume_increase_settings_dialog, null);
            builder.setView(v);
        } else {
            if(Methods.usingGradientTheme(pref)) {
                v = getActivity().getLayoutInflater().inflate(R.layout.volume_increase_settings_dialog_gradient, null);
                builder
                        .setView(v)
                        .setTitle(getResources().getString(R.string.increase_volume_advanced_title));
            } else {
                v = getActivity().getLayoutInflater().inflate(R.layout.volume_increase_settings_dialog_material, null);
                builder
                        .setView(v)
                        .setTitle(getResources().getString(R.string.increase_volume_advanced_title));
            }
        }

        screenContainer = v;

        mFifteen = (RadioButton)v.findViewById(R.id.rbFifteenSeconds);
        mFifteen.setOnClickListener(radioButtonsListener);

        mHalfMinute = (RadioButton)v.findViewById(R.id.rbHalfMinute);
        mHalfMinute.setOnClickListener(radioButtonsListener);

        mFortyFive = (RadioButton)v.findViewById(R.id.rbFortyFiveSeconds);
        mFortyFive.setOnClickListener(radioButtonsListener);

        mMinute = (RadioButton)v.findViewById(R.id.rbMinute);
        mMinute.setOnClickListener(radioButtonsListener);

        // Called only after all four buttons are found, since it may check any of them.
        updateWidgetsState();

        // Applied while building the dialog; onStart sets the direction again on the same view.
        if (Methods.shouldSetToLTR()) {
            v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        if(Methods.usingGradientTheme(pref)) {
            // All four buttons share one tint list, resolved from the accent colour resource that
            // Methods chooses for the stored gradient colour.
            ColorStateList colorStateList = ContextCompat.getColorStateList(mActivity, Methods.getGradientAccentColor(pref));
            mFifteen.setButtonTintList(colorStateList);
            mHalfMinute.setButtonTintList(colorStateList);
            mFortyFive.setButtonTintList(colorStateList);
            mMinute.setButtonTintList(colorStateList);
        }
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        // Show an interstitial ad once the dialog is closed
        if(MyAppClass.shouldShowAd()) {
            InterstitialAd interstitial = MyAppClass.sInterstitialAdUserPerformedAction;
            // The shared ad is shown only when it exists and has finished loading; otherwise the
            // dismiss shows nothing.
            if (interstitial != null && interstitial.isLoaded()) {
                interstitial.show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // In the gradient theme the window background is made transparent, so the default dialog
        // background is not drawn behind the layout. pref is already set because onCreateDialog
        // runs before onStart.
        if(getDialog() != null && getDialog().getWindow() != null && Methods.usingGradientTheme(pref)) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Runs on every start, so this overrides the direction set in onCreateDialog:
        // right-to-left for the Hebrew (he, iw) and Arabic (ar) codes, left-to-right otherwise.
        if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("ar")) {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
