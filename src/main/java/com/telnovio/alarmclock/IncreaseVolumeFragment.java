/*
 * Lets the user pick how many seconds (15, 30, 45 or 60) the alarm volume takes to rise, stored in
 * a shared preference that defaults to 30. onCreate must run first because it loads the
 * preferences that onCreateView reads to choose a layout by theme and to check the stored option.
 * Each click writes the new value and reruns the same check-marking logic. Pausing may show a
 * ready interstitial ad, and starting sets the layout direction from the system language.
 */
package com.telnovio.alarmclock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.google.android.gms.ads.InterstitialAd;

public class IncreaseVolumeFragment extends Fragment {

    SharedPreferences pref;
    Activity mActivity;

    View screenContainer;

    RadioButton mFifteen, mHalfMinute, mFortyFive, mMinute;

    /**
     * The button for the stored value must be at index 0; the rest are only restyled. In theme 1
     * the chosen button turns bold and every other button in the array turns italic.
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

    private void updateWidgetsState() {
        // A stored value other than 15, 30, 45 or 60 matches no case, so no button gets checked or
        // restyled.
        int timeTillAlarmVolume = pref.getInt("com.fux.alarmclock.timeTillAlarmVolume", 30);
        switch (timeTillAlarmVolume) {
            case 15:
                updateSelectedRadioButton(new RadioButton[]{mFifteen, mHalfMinute, mFortyFive, mMinute});
                break;
            case 30:
                updateSelectedRadioButton(new RadioButton[]{mHalfMinute, mFifteen, mFortyFive, mMinute});
                break;
            case 45:
                // Each case moves the matching button to the front and keeps the others in order;
                // for 45 the array is mFortyFive, mFifteen, mHalfMinute, mMinute.
                updateSelectedRadioButton(new RadioButton[]{mFortyFive, mFifteen, mHalfMinute, mMinute});
                break;
            case 60:
                updateSelectedRadioButton(new RadioButton[]{mMinute, mFifteen, mHalfMinute, mFortyFive});
                break;
        }
    }


    View.OnClickListener radioButtonsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            // A click from any view other than the four buttons writes nothing, but the buttons
            // are still refreshed below.
            if (v.getId() == R.id.rbFifteenSeconds) {
                pref.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 15).apply();
            } else if (v.getId() == R.id.rbHalfMinute) {
                pref.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 30).apply();
            } else if (v.getId() == R.id.rbFortyFiveSeconds) {
                pref.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 45).apply();
            } else if (v.getId() == R.id.rbMinute) {
                pref.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 60).apply();
            }

            // apply() updates the in-memory preferences at once, so this read already sees the
            // value just written.
            updateWidgetsState();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View inflatedView;
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            inflatedView = getActivity().getLayoutInflater().inflate(R.layout.volume_increase_settings_dialog, null);
        } else {
            inflatedView = getActivity().getLayoutInflater().inflate(R.layout.volume_increase_settings_dialog_material, null);
        }
        // Kept in a field so onStart, which runs after onCreateView, can set the layout direction.
        screenContainer = inflatedView;


        mFifteen = (RadioButton) inflatedView.findViewById(R.id.rbFifteenSeconds);
        mFifteen.setOnClickListener(radioButtonsListener);

        mHalfMinute = (RadioButton) inflatedView.findViewById(R.id.rbHalfMinute);
        mHalfMinute.setOnClickListener(radioButtonsListener);

        mFortyFive = (RadioButton) inflatedView.findViewById(R.id.rbFortyFiveSeconds);
        mFortyFive.setOnClickListener(radioButtonsListener);

        mMinute = (RadioButton) inflatedView.findViewById(R.id.rbMinute);
        mMinute.setOnClickListener(radioButtonsListener);


        updateWidgetsState();


        // This only sets a starting direction, because onStart later sets it again from the system
        // language.
        if(Methods.shouldSetToLTR())
            inflatedView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        return inflatedView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Shows the ad only when MyAppClass allows it and the ad is already loaded. A null ad or
        // one still loading is skipped without waiting.
        if (MyAppClass.shouldShowAd()) {
            InterstitialAd interstitialAd = MyAppClass.sInterstitialAdUserPerformedAction;
            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();


        // Hebrew ("he" or its older code "iw") and Arabic get right-to-left; every other language
        // gets left-to-right.
        if (!MyAppClass.sDefSystemLanguage.equals("he") && !MyAppClass.sDefSystemLanguage.equals("iw") && !MyAppClass.sDefSystemLanguage.equals("ar")) {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }


}
