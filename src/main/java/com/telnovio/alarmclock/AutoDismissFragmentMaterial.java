/*
 * Lets the user pick an auto-dismiss timeout from six radio buttons and choose whether to snooze
 * after an auto-dismiss, saving both to the default shared preferences. A timeout is stored twice:
 * as an index 0 to 5 and as milliseconds under a separate key. getNewVal and getSelectedId
 * translate between button ids and indices. onCreateView restores the saved choice into the views,
 * and the listeners write every change back at once. onStart sets the layout direction by language
 * each time the screen becomes visible, and onPause may show an interstitial ad.
 */
package com.telnovio.alarmclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

public class AutoDismissFragmentMaterial extends Fragment {

    SharedPreferences pref;
    RadioGroup mRadioGroup;
    CheckBox mShouldSnooze;
    RadioButton mOneMinute;
    RadioButton mHalfMinute;
    RadioButton mTwoMinutes;
    RadioButton mThreeMinutes;
    RadioButton mTenMinutes;
    RadioButton mFiveMinutes;
    Context mContext;
    View screenContainer;

    // Maps a radio button id to the stored timeout index; five minutes is the fallback
    private int getNewVal(int checkedId) {
        // Starts at 4, so an id outside the six cases, such as -1 from a cleared group, yields the
        // five-minute index.
        int newVal = 4;

        // Must stay the inverse of getSelectedId: rbThreeMinutes gives 3, and getSelectedId(3)
        // gives rbThreeMinutes back.
        switch (checkedId) {
            case R.id.rbOneMinute:
                newVal = 1;
                break;
            case R.id.rbHalfMinute:
                newVal = 0;
                break;
            case R.id.rbTwoMinutes:
                newVal = 2;
                break;
            case R.id.rbThreeMinutes:
                newVal = 3;
                break;
            case R.id.rbFiveMinutes:
                newVal = 4;
                break;
            case R.id.rbTenMinutes:
                newVal = 5;
                break;
        }

        return newVal;
    }

    // Maps a stored timeout index to its radio button id; five minutes is the fallback
    private int getSelectedId(int newVal) {
        // A stored index outside 0 to 5 selects the five-minute button rather than leaving the
        // group unchecked.
        int selectedId = R.id.rbFiveMinutes;

        switch (newVal) {
            case 1:
                selectedId = R.id.rbOneMinute;
                break;
            case 0:
                selectedId = R.id.rbHalfMinute;
                break;
            case 2:
                selectedId = R.id.rbTwoMinutes;
                break;
            case 3:
                selectedId = R.id.rbThreeMinutes;
                break;
            case 5:
                selectedId = R.id.rbTenMinutes;
                break;
            case 4:
                selectedId = R.id.rbFiveMinutes;
                break;
        }


        return selectedId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = getActivity().getLayoutInflater()
                .inflate(R.layout.auto_snooze_dismiss_dialog_material, null);

        // Kept so onStart can reset the layout direction of the whole inflated view.
        screenContainer = v;

        // Both listeners and updateAutoDismissValue use pref, so it must be set before either
        // listener can fire, including through the check() call below.
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mContext = getActivity();

        String[] times = new String[6];
        times[0] = getResources().getString(R.string.half);
        times[1] = getResources().getString(R.string.one);
        times[2] = getResources().getString(R.string.two);
        times[3] = getResources().getString(R.string.three);
        times[4] = getResources().getString(R.string.five);
        times[5] = getResources().getString(R.string.ten);

        mRadioGroup = (RadioGroup) v.findViewById(R.id.rgAutoDismiss);

        // The listener is attached before the saved choice is restored, so check() below runs it
        // and rewrites both timeout keys with the same values.
        mRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        updateAutoDismissValue(getNewVal(checkedId));
                    }

                });

        // The default 4 matches the five-minute fallback in both mapping methods, so a first run
        // shows and stores five minutes.
        int autoDismissIndex = pref.getInt("com.fux.alarmclock.autoAutoDismissTimeoutIndex", 4);

        int checkedID = getSelectedId(autoDismissIndex);

        // Skipping check() when that button is already selected avoids a redundant listener call
        // and preference write.
        if (checkedID != mRadioGroup.getCheckedRadioButtonId()) {
            mRadioGroup.check(checkedID);
        }

        // Only for the "ar" language code is each of the six button labels passed through
        // Methods.convertToArabic and set back in place.
        if (MyAppClass.sDefSystemLanguage.equals("ar")) {
            RadioButton rbHalfMinute = (RadioButton) v.findViewById(R.id.rbHalfMinute);
            RadioButton rbOneMinute = (RadioButton) v.findViewById(R.id.rbOneMinute);
            RadioButton rbTwoMinutes = (RadioButton) v.findViewById(R.id.rbTwoMinutes);
            RadioButton rbThreeMinutes = (RadioButton) v.findViewById(R.id.rbThreeMinutes);
            RadioButton rbFiveMinutes = (RadioButton) v.findViewById(R.id.rbFiveMinutes);
            RadioButton rbTenMinutes = (RadioButton) v.findViewById(R.id.rbTenMinutes);

            rbHalfMinute.setText(Methods.convertToArabic(rbHalfMinute.getText().toString()));
            rbOneMinute.setText(Methods.convertToArabic(rbOneMinute.getText().toString()));
            rbTwoMinutes.setText(Methods.convertToArabic(rbTwoMinutes.getText().toString()));
            rbThreeMinutes.setText(Methods.convertToArabic(rbThreeMinutes.getText().toString()));
            rbFiveMinutes.setText(Methods.convertToArabic(rbFiveMinutes.getText().toString()));
            rbTenMinutes.setText(Methods.convertToArabic(rbTenMinutes.getText().toString()));
        }

        TextView tvAutoDismissAfterText = (TextView) v.findViewById(R.id.tvAutoDismissAfterText);
        // Builds the label from a format string, with the two word resources as its arguments.
        tvAutoDismissAfterText.setText(getResources().getString(R.string.auto_dismiss_after_full_text, getString(R.string.auto_dismiss_after), getString(R.string.minutes)));

        mShouldSnooze = (CheckBox) v.findViewById(R.id.ccbSnoozeAfterDismiss);
        // Snooze-after-dismiss defaults to true, and each toggle is saved immediately, separately
        // from the timeout.
        mShouldSnooze.setChecked(pref.getBoolean("com.fux.alarmclock.snoozeAfterAutoDismiss", true));
        mShouldSnooze.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pref.edit().putBoolean("com.fux.alarmclock.snoozeAfterAutoDismiss", isChecked).apply();
            }
        });

        // onStart runs after onCreateView and sets the direction again by language, so this
        // setting lasts only until then.
        if (Methods.shouldSetToLTR()) {
            v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Shows the shared interstitial on leaving the screen, but only if ads are allowed and it
        // has finished loading; a null or unloaded ad is skipped.
        if (MyAppClass.shouldShowAd()) {
            InterstitialAd interAd = MyAppClass.sInterstitialAdUserPerformedAction;
            if (interAd != null && interAd.isLoaded()) {
                interAd.show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Hebrew ("he" and "iw") and Arabic force right-to-left, and every other language forces
        // left-to-right.
        if (MyAppClass.sDefSystemLanguage.equals("he")
                || MyAppClass.sDefSystemLanguage.equals("iw")
                || MyAppClass.sDefSystemLanguage.equals("ar")) {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

    }

    // Stores the chosen index and the matching timeout in milliseconds
    public void updateAutoDismissValue(int newVal) {
        // The index is saved as given, even when it is outside 0 to 5.
        pref.edit().putInt("com.fux.alarmclock.autoAutoDismissTimeoutIndex", newVal).apply();
        int autoDismissTimeout = 0;

        // Each index maps to its minutes × 60000. For example, index 3 gives 3 × 60000 = 180000
        // ms, and index 0 is half a minute, 30000 ms.
        switch (newVal) {
            case 0:
                autoDismissTimeout = 30000;
                break;
            case 1:
                autoDismissTimeout = 60000;
                break;
            case 2:
                autoDismissTimeout = 120000;
                break;
            case 3:
                autoDismissTimeout = 180000;
                break;
            case 4:
                autoDismissTimeout = 300000;
                break;
            case 5:
                autoDismissTimeout = 600000;
                break;
            // An unknown index stores the five-minute timeout, matching the index fallback in
            // getNewVal and getSelectedId.
            default:
                autoDismissTimeout = 300000;
                break;
        }
        // Index and milliseconds are written in separate apply calls, so this method is what keeps
        // the two keys in step.
        pref.edit().putInt("com.fux.alarmclock.autoAutoDismissTimeout", autoDismissTimeout).apply();
    }


}
