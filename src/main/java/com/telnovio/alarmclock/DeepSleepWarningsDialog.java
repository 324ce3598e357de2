/*
 * Shows a themed dialog listing five bulleted warnings, with a "do not show again" checkbox and an
 * OK button. The dialog style, the accent colors and the checkbox look are chosen from the stored
 * theme and themeColor preferences. Every toggle of the checkbox writes its inverted state to
 * preferences right away. OK dismisses the dialog and reports RESULT_OK, with an rCode extra of 1,
 * to the target fragment. onCreate loads the preferences before onCreateDialog reads them,
 * onResume sizes the window, and onStart clears its background and sets the layout direction from
 * the system language held in MyAppClass.
 */
package com.telnovio.alarmclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Extends the support-library DialogFragment, so it has to be shown through a support
 * FragmentManager.
 */
public class DeepSleepWarningsDialog extends DialogFragment {

    Activity mActivity;
    /**
     * Default shared preferences, set in onCreate; onCreateDialog and both listeners read it, so
     * it must be set before the dialog is built.
     */
    SharedPreferences pref;
    /**
     * Root of the inflated layout, kept so that onStart can set its layout direction after the
     * dialog exists.
     */
    View screenContainer;
    boolean mIsHebrew;

    TextView mWarnings;
    CheckBox mDoNotShowAgain;
    Button mOk;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();

        mIsHebrew = MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("he");
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fallback style for themeColor values outside 1 to 8, such as 0 or 9, since the switch
        // below has no default branch.
        int dialogStyle = R.style.materialDialog;
        // Inflated with a null parent because AlertDialog.Builder attaches the view itself through
        // setView.
        View v = getActivity().getLayoutInflater().inflate(R.layout.deep_sleep_warnings_dialog, null);
        screenContainer = v;
        final AlertDialog.Builder alert;

        //set the theme based on the users selection.
        switch(pref.getInt("com.fux.alarmclock.themeColor", 1)){
            // Colors 1 to 4 all share the same material style; only the gradient colors 5 to 8 get
            // a dialog style of their own.
            case 1:
                dialogStyle = R.style.materialDialog;
                break;
            case 2:
                dialogStyle = R.style.materialDialog;
                break;
            case 3:
                dialogStyle = R.style.materialDialog;
                break;
            case 4:
                dialogStyle = R.style.materialDialog;
                break;
            case 5:
                dialogStyle =  R.style.gradientGreenDialog;
                break;
            case 6:
                dialogStyle = R.style.gradientBlueDialog;
                break;
            case 7:
                dialogStyle =  R.style.gradientPinkDialog;
                break;
            case 8:
                dialogStyle =  R.style.gradientOrangeDialog;
                break;

        } //set the theme to the dialog

        // The builder takes its style from this wrapped context, so the style has to be settled
        // before the builder is created.
        ContextThemeWrapper ctw = new ContextThemeWrapper(mActivity, dialogStyle);
        alert = new AlertDialog.Builder(ctw);
        alert.setView(v);

        mDoNotShowAgain = (CheckBox) v.findViewById(R.id.cbDoNotShowAgain);

        mDoNotShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // we save the inverse value to the settings, so if the user selected don't show again,
                // it would be saved as false.
                pref.edit().putBoolean("shouldShowDeepSleepWarnings", !mDoNotShowAgain.isChecked()).apply();

                // Under a gradient theme the checkbox styling is applied again after every toggle,
                // through the same helper that styles it when the dialog is built.
                if(Methods.usingGradientTheme(pref)) {
                    Methods.setAnalogDigitalCheckBox(mDoNotShowAgain, mActivity, pref);
                }
            }
        });

        // Padding is changed only under a gradient theme; other themes keep the padding from the
        // layout.
        if(Methods.usingGradientTheme(pref)){

            // for right-to-left languages the checkbox padding goes on the right side.
            if(MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("ar")){

                // 8 dp is converted to pixels and truncated to int, so at a density of 2.0 this
                // gives 16 px. For he, iw or ar the padding goes on the right, matching the RTL
                // direction that onStart sets for those same three codes.
                mDoNotShowAgain.setPadding(0, 0, (int)Methods.dpToPixels(8, mActivity), 0);
            } else {

                // if the language is ltr, then use the standard padding.
                mDoNotShowAgain.setPadding((int)Methods.dpToPixels(8, mActivity), 0, 0, 0);
            }
        }

        mOk = (Button) v.findViewById(R.id.btnOk);
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeepSleepWarningsDialog.this.dismiss();

                // report back to the target fragment with a result code
                Intent intent = new Intent().putExtra("rCode", 1);
                // getTargetFragment() is null unless the caller set a target fragment before
                // showing the dialog, so that step is required. The target gets back its own
                // request code, RESULT_OK and an Intent whose rCode extra is 1.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
        });

        // set the button color depending on the theme.
        int mainColor = R.color.teal_accent_fall_asleep;
        // Defaults: mainColor stays teal for themeColor values outside 1 to 8, and the button text
        // color stays the green gradient color for every theme color except 6. For example,
        // themeColor 7 gets a pink accent with green-gradient button text.
        int selectedSwitchTextColor = R.color.gradient_green_switch_selected_color;

        // first check what theme we are using.
        // Theme 1 always uses the blue accent, whatever themeColor holds. When the theme key has
        // never been saved, it falls back to the app's default design.
        if(pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1){

            mainColor = R.color.blue_accent_fall_asleep;

        } else {
            // otherwise, pick the accent color based on the theme color
            switch(pref.getInt("com.fux.alarmclock.themeColor", 1)){
                case 1:
                    mainColor = R.color.teal_accent_fall_asleep;
                    break;
                case 2:
                    mainColor = R.color.blue_accent_fall_asleep;
                    break;
                case 3:
                    mainColor = R.color.pink_accent_fall_asleep;
                    break;
                case 4:
                    mainColor = R.color.orange_accent_fall_asleep;
                    break;
                case 5:
                    mainColor = R.color.gradient_green_add_alarm_accent_color;
                    break;
                case 6:
                    mainColor = R.color.gradient_blue_add_alarm_accent_color;
                    selectedSwitchTextColor = R.color.gradient_blue_add_alarm_button_text_color;
                    break;
                case 7:
                    mainColor = R.color.gradient_pink_add_alarm_accent_color;
                    break;
                case 8:
                    mainColor = R.color.gradient_orange_add_alarm_accent_color;
                    break;
            }
        }

        // Only the button background is tinted here; the color resource id chosen above is
        // resolved through ContextCompat.
        ViewCompat.setBackgroundTintList(mOk, ContextCompat.getColorStateList(mActivity, mainColor));

        // if the theme is gradient, we need to change the text color of the button and the checkbox.
        if(Methods.usingGradientTheme(pref)){
            // The button text color changes only under a gradient theme, using the
            // selectedSwitchTextColor picked in the switch above.
            mOk.setTextColor(ContextCompat.getColor(mActivity, selectedSwitchTextColor));

            Methods.setAnalogDigitalCheckBox(mDoNotShowAgain, mActivity, pref);
        } else {
            // tint the checkbox with the accent color in both checked and unchecked states.

            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked}, // unchecked
                            new int[]{android.R.attr.state_checked}  // checked
                    },
                    new int[]{
                            ContextCompat.getColor(mActivity, mainColor),
                            ContextCompat.getColor(mActivity, mainColor)
                    }
            );

            // Both states map to mainColor, so the box keeps one accent color whether it is
            // checked or not; the negated state_checked entry matches the unchecked case.
            CompoundButtonCompat.setButtonTintList(mDoNotShowAgain, colorStateList);
        }

        mWarnings = (TextView) v.findViewById(R.id.tvWarnings);

        // create the bullets

        int gap = (int)Methods.dpToPixels(4, mActivity);
        // gap is 4 dp in pixels and sets the space between each bullet and its text. Each span
        // covers its whole string and is passed 0 as its span flags.
        CharSequence warningOneText = getText(R.string.warning_one);
        Spannable warningOneSpan = new SpannableString(warningOneText);
        warningOneSpan.setSpan(new BulletSpan(gap), 0, warningOneText.length(), 0);

        CharSequence warningTwoText = getText(R.string.warning_two);
        Spannable warningTwoSpan = new SpannableString(warningTwoText);
        warningTwoSpan.setSpan(new BulletSpan(gap), 0, warningTwoText.length(), 0);

        CharSequence warningThreeText = getText(R.string.warning_three);
        Spannable warningThreeSpan = new SpannableString(warningThreeText);
        warningThreeSpan.setSpan(new BulletSpan(gap), 0, warningThreeText.length(), 0);

        CharSequence warningFourText = getText(R.string.warning_four);
        Spannable warningFourSpan = new SpannableString(warningFourText);
        warningFourSpan.setSpan(new BulletSpan(gap), 0, warningFourText.length(), 0);

        CharSequence warningFiveText = getText(R.string.warning_five);
        Spannable warningFiveSpan = new SpannableString(warningFiveText);
        warningFiveSpan.setSpan(new BulletSpan(gap), 0, warningFiveText.length(), 0);

        // TextUtils.concat keeps the spans of its Spannable arguments, so all five bullets survive
        // in the joined text, in order from one to five.
        CharSequence warnings = TextUtils.concat(warningOneSpan, warningTwoSpan, warningThreeSpan, warningFourSpan, warningFiveSpan);

        mWarnings.setText(warnings);

        // The builder already holds the inflated view, so create() returns a dialog with every
        // listener, tint and text set above.
        return alert.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // set the dialog width and height.
        ViewGroup.LayoutParams params =  this.getDialog().getWindow().getAttributes();
        // Width comes from the dialog_normal_width dimension in pixels and height wraps the
        // content. This is done in onResume, after the dialog window exists.
        params.width = getResources().getDimensionPixelSize(R.dimen.dialog_normal_width);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // getAttributes returns WindowManager.LayoutParams, so the cast back is valid;
        // setAttributes applies the new size to the window.
        this.getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    @Override
    public void onStart() {
        super.onStart();

        // make sure the dialog has a transparent background for the rounded corners.
        if(this.getDialog()!=null && this.getDialog().getWindow()!=null)
            this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Only he, iw and ar switch the content to right-to-left; every other language code is set
        // explicitly to left-to-right.
        if(MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("ar")){
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
