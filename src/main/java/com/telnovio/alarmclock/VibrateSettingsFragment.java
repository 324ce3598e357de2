/*
 * Shows two seek bars that set the vibration length and the pause between vibrations, and writes
 * each change straight to the default shared preferences. createContent builds the view with both
 * bars bound through bindBar. It is static, so it works without a fragment instance. onCreateView
 * wraps it and keeps the root so onStart can set the layout direction. Leaving the pane may show
 * an interstitial ad that has already loaded.
 */
package com.telnovio.alarmclock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Settings pane for the vibration pattern: how long each vibration lasts and the pause between
 * two of them, both stored in ms under "vibrateLength" (default 500) and "timeBetweenVibrates"
 * (default 1000). Each bar step is 100 ms; progress 0 is 100 ms.
 */
public class VibrateSettingsFragment extends Fragment {

    /**
     * Stored value and bar progress convert as ms = (progress + 1) * STEP_MS, and back as progress
     * = ms / STEP_MS - 1.
     */
    static final int STEP_MS = 100;

    View screenContainer;

    public VibrateSettingsFragment() {
    }

    /**
     * Inflates vibrate_settings with both bars wired; a move is stored at once. SettingsFragment
     * also shows this view in a dialog on phones.
     */
    static View createContent(Activity activity) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        // The view is inflated with a null parent, so the layout root's parameters are not
        // applied; the caller decides how the view is placed.
        View view = activity.getLayoutInflater().inflate(R.layout.vibrate_settings, null);
        bindBar(activity, pref, (SeekBar) view.findViewById(R.id.sbVibrateLength), (TextView) view.findViewById(R.id.tvVibrateLength),
                "com.fux.alarmclock.vibrateLength", 500, R.string.sf_vibrate_length);
        bindBar(activity, pref, (SeekBar) view.findViewById(R.id.sbTimeBetweenVibrates), (TextView) view.findViewById(R.id.tvTimeBetweenVibrates),
                "com.fux.alarmclock.timeBetweenVibrates", 1000, R.string.sf_vibrate_pause);
        if (Methods.shouldSetToLTR())
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        return view;
    }

    private static void bindBar(final Activity activity, final SharedPreferences pref, SeekBar seekBar, final TextView label,
                                final String key, int defaultValue, final int labelRes) {
        // The label shows the stored value as is. Integer division below drops any rest, so 550 is
        // labeled 550 while the bar sits at progress 4.
        int value = pref.getInt(key, defaultValue);
        label.setText(activity.getString(labelRes, value));
        // Example: the default 500 gives progress 500 / 100 - 1 = 4. The listener is attached only
        // after this call, so setting the initial progress writes nothing back.
        seekBar.setProgress(value / STEP_MS - 1);
        // The same tint goes to the filled track and the thumb, following the gradient accent
        // chosen in preferences.
        ColorStateList tint = ContextCompat.getColorStateList(activity, Methods.getGradientAccentColor(pref));
        seekBar.setProgressTintList(tint);
        seekBar.setThumbTintList(tint);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 9 becomes (9 + 1) * 100 = 1000 ms. apply saves asynchronously,
                // so no drag step waits on a disk write.
                int ms = (progress + 1) * STEP_MS;
                pref.edit().putInt(key, ms).apply();
                label.setText(activity.getString(labelRes, ms));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so onStart can set the layout direction again.
        screenContainer = createContent(getActivity());
        return screenContainer;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ad is shown only when MyAppClass allows ads and the shared interstitial exists and
        // has finished loading; otherwise nothing more happens.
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
        // Hebrew and Arabic get right-to-left; every other language is forced to left-to-right.
        if (!MyAppClass.sDefSystemLanguage.equals("he") && !MyAppClass.sDefSystemLanguage.equals("iw") && !MyAppClass.sDefSystemLanguage.equals("ar")) {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
