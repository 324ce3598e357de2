/*
 * Shows a themed dialog with an OK button and a "do not show again" check box, whose state is
 * written at once to shared preferences as the flag "shouldShowPlugInBatteryMessage". onCreate
 * caches the activity and preferences. onCreateDialog then reads the stored theme design and
 * colour to pick the dialog style and the accent colours for the button and box. onCreateDialog
 * also keeps the inflated root in screenContainer, which onStart uses to set right-to-left or
 * left-to-right direction, while onResume sets the window width. The fragment lifecycle calls
 * onCreate, onCreateDialog, onStart and onResume in that order, so each step finds the fields the
 * step before it set.
 */
package com.telnovio.alarmclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class PlugInChargerDialog extends DialogFragment {

    /**
     * Set in onCreate and used as the context for the theme wrappers, the colour lookups and the
     * dp conversion.
     */
    Activity mActivity;
    CheckBox mDoNotShowAgain;
    Button mOk;
    /**
     * True when the system language code is "iw" or "he".
     */
    boolean mIsHebrew;
    /**
     * Root of the inflated layout; it stays null until onCreateDialog runs.
     */
    View screenContainer;
    /**
     * Default shared preferences, which must be set in onCreate before onCreateDialog reads the
     * theme keys from them.
     */
    SharedPreferences pref;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();

        mIsHebrew = MyAppClass.sDefSystemLanguage.equals("iw") ||
                MyAppClass.sDefSystemLanguage.equals("he");

        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ContextThemeWrapper themeWrapper;
        // Theme colours 5 to 8 select the gradient dialog styles; any other value, including the
        // default 1, falls back to materialDialog.
        switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
            case 5:
                themeWrapper = new ContextThemeWrapper(mActivity, R.style.gradientGreenDialog);
                break;
            case 6:
                themeWrapper = new ContextThemeWrapper(mActivity, R.style.gradientBlueDialog);
                break;
            case 7:
                themeWrapper = new ContextThemeWrapper(mActivity, R.style.gradientPinkDialog);
                break;
            case 8:
                themeWrapper = new ContextThemeWrapper(mActivity, R.style.gradientOrangeDialog);
                break;
            default:
                themeWrapper = new ContextThemeWrapper(mActivity, R.style.materialDialog);
        }

        // Create the Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);

        // Inflated with no parent, because setView makes the dialog its parent.
        View v = getActivity().getLayoutInflater().inflate(R.layout.plug_in_charger_dialog, null);
        screenContainer = v;
        builder.setView(v);

        mDoNotShowAgain = (CheckBox) v.findViewById(R.id.cbDoNotShowAgain);
        mDoNotShowAgain.
                setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Stores the inverse of the box, so ticking it writes false and
                                // unticking writes true; apply writes in the background without
                                // blocking the click.
                                pref.edit().putBoolean("shouldShowPlugInBatteryMessage",
                                        !mDoNotShowAgain.isChecked()).apply();

                                // Under a gradient theme, the same styling helper used during
                                // set-up below runs again after each toggle.
                                if (Methods.usingGradientTheme(pref)) {
                                    Methods.setAnalogDigitalCheckBox(mDoNotShowAgain, mActivity, pref);
                                }
                            }
                        }
                );

        if (Methods.usingGradientTheme(pref)) {
            // The 8 dp padding goes on the right for the Hebrew and Arabic codes and on the left
            // otherwise, matching the direction that onStart sets for the same codes.
            if (MyAppClass.sDefSystemLanguage.equals("he") ||
                    MyAppClass.sDefSystemLanguage.equals("iw") ||
                    MyAppClass.sDefSystemLanguage.equals("ar")) {
                int padding = (int) Methods.dpToPixels(8, mActivity);
                mDoNotShowAgain.setPadding(0, 0, padding, 0);
            } else {
                int padding = (int) Methods.dpToPixels(8, mActivity);
                mDoNotShowAgain.setPadding(padding, 0, 0, 0);
            }
        }

        mOk = (Button) v.findViewById(R.id.btnOk);
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is the only action, because the check-box choice was already saved when
                // it changed.
                dismiss();
            }
        });

        // Make theme color in OK button
        int colorID = R.color.teal_accent_fall_asleep;
        // The text colour keeps this value for every theme colour except 6, and it is used only
        // under a gradient theme.
        int colorIDForText = R.color.gradient_green_switch_selected_color;

        // Any design other than 1 takes the accent for its theme colour, and a colour outside 1 to
        // 8 keeps the teal default. Design 1 always uses the blue accent.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) != 1) {
            switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
                case 1:
                    colorID = R.color.teal_accent_fall_asleep;
                    break;
                case 2:
                    colorID = R.color.blue_accent_fall_asleep;
                    break;
                case 3:
                    colorID = R.color.pink_accent_fall_asleep;
                    break;
                case 4:
                    colorID = R.color.orange_accent_fall_asleep;
                    break;
                case 5:
                    colorID = R.color.gradient_green_add_alarm_accent_color;
                    break;
                case 6:
                    colorID = R.color.gradient_blue_add_alarm_accent_color;
                    colorIDForText = R.color.gradient_blue_add_alarm_button_text_color;
                    break;
                case 7:
                    colorID = R.color.gradient_pink_add_alarm_accent_color;
                    break;
                case 8:
                    colorID = R.color.gradient_orange_add_alarm_accent_color;
                    break;
            }
        }
        else {
            colorID = R.color.blue_accent_fall_asleep;
        }

        // The chosen accent tints the OK button background under every theme.
        ViewCompat.setBackgroundTintList(mOk,
                ContextCompat.getColorStateList(mActivity, colorID));

        // If gradient theme
        if (Methods.usingGradientTheme(pref)) {
            // Text color
            mOk.setTextColor(ContextCompat.getColor(mActivity, colorIDForText));

            // Change check box color
            Methods.setAnalogDigitalCheckBox(mDoNotShowAgain, mActivity, pref);
        }
        // Material theme
        else {
            // Check box
            ColorStateList list = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked},
                    },
                    new int[]{
                            ContextCompat.getColor(mActivity, colorID),
                            ContextCompat.getColor(mActivity, colorID),
                    }
            );
            // The checked and unchecked states map to the same accent colour, so the box looks
            // alike whether ticked or not.
            CompoundButtonCompat.setButtonTintList(mDoNotShowAgain, list);
        }

        // Create the AlertDialog
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // getAttributes returns the window's WindowManager.LayoutParams, which is read here as the
        // base type and cast back when set. The width comes from a dimension resource, and the
        // height wraps the content.
        ViewGroup.LayoutParams params =  getDialog().getWindow().getAttributes();
        params.width = getResources().
                getDimensionPixelSize(R.dimen.dialog_normal_width);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().
                setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The null checks cover a fragment that has no dialog or window. A transparent window
        // background leaves only the inflated layout's own drawing visible.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().
                    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // screenContainer is already set here because onCreateDialog runs before onStart.
        if(MyAppClass.sDefSystemLanguage.equals("he") ||
                MyAppClass.sDefSystemLanguage.equals("iw") ||
                MyAppClass.sDefSystemLanguage.equals("ar")){
            // Hebrew ("he", "iw") and Arabic ("ar") get right-to-left; every other code gets
            // left-to-right.
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        else{
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
