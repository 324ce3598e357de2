/*
 * Shows the number-picker auto-dismiss settings as a support fragment instead of a dialog.
 * Preferences and the activity are taken in onCreate, before onCreateView builds the picker and
 * checkbox that write to preferences on each change. Each pause may show a loaded interstitial ad,
 * and each start sets layout direction from the system language.
 */
package com.telnovio.alarmclock;

import android.app.Activity;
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
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

public class AutoDismissFragment extends Fragment {
	Activity mActivity;
	CheckBox mShouldSnooze;
	NumberPicker mTimeTillAutoDismiss;
	SharedPreferences pref;
	View screenContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preferences must be ready here because the listeners built in onCreateView write to
		// them.
		pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mActivity = getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = getActivity().getLayoutInflater().inflate(R.layout.auto_snooze_dismiss_dialog, container, false);
		screenContainer = v;

		final String[] displayedValues = new String[] {
				getResources().getString(R.string.half),
				getResources().getString(R.string.one),
				getResources().getString(R.string.two),
				getResources().getString(R.string.three),
				getResources().getString(R.string.five),
				getResources().getString(R.string.ten)
		};
		mTimeTillAutoDismiss = (NumberPicker) v.findViewById(R.id.npAutoDismiss);
		// With descendant focus blocked, the picker cannot be typed into and only scrolls through
		// the six labels.
		mTimeTillAutoDismiss.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mTimeTillAutoDismiss.setMaxValue(5);
		mTimeTillAutoDismiss.setMinValue(0);
		mTimeTillAutoDismiss.setDisplayedValues(displayedValues);
		// The stored index restores the position, with 4 (five minutes) when none is saved.
		mTimeTillAutoDismiss.setValue(pref.getInt("com.fux.alarmclock.autoAutoDismissTimeoutIndex", 4));
		mTimeTillAutoDismiss.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Index and duration are written together. For example, newVal 5 stores 5 and
				// 600000, and an unlisted index keeps the 300000 default.
				pref.edit().putInt("com.fux.alarmclock.autoAutoDismissTimeoutIndex", newVal).apply();
				int ms = 300000;    // 5 minutes
				switch (newVal) {
					case 0:
						ms = 30000;    //30 seconds
						break;
					case 1:
						ms = 60000;    //1 minute
						break;
					case 2:
						ms = 120000;    //2 minutes
						break;
					case 3:
						ms = 180000;    //3 minutes
						break;
					case 4:
						ms = 300000;    //5 minutes
						break;
					case 5:
						ms = 600000;    //10 minutes
						break;
				}

				pref.edit().putInt("com.fux.alarmclock.autoAutoDismissTimeout", ms).apply();
			}
		});

		mShouldSnooze = (CheckBox) v.findViewById(R.id.ccbSnoozeAfterDismiss);
		mShouldSnooze.setChecked(pref.getBoolean("com.fux.alarmclock.snoozeAfterAutoDismiss", true));
		mShouldSnooze.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				pref.edit().putBoolean("com.fux.alarmclock.snoozeAfterAutoDismiss", b).apply();
			}
		});

		if (Methods.shouldSetToLTR()) {
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		// Only Russian and Portuguese swap the auto-dismiss label here. The snooze label is
		// swapped for Russian alone, a narrower set than the dialog version uses.
		if (MyAppClass.sDefSystemLanguage.equals("ru") ||
				MyAppClass.sDefSystemLanguage.equals("pt")) {
			TextView tvAutoDismissAfterText = (TextView) v.findViewById(R.id.tvAutoDismissAfterText);
			TextView tvAutoDismissAfterTextRussian = (TextView) v.findViewById(R.id.tvAutoDismissAfterTextRussian);
			tvAutoDismissAfterText.setVisibility(View.GONE);

			tvAutoDismissAfterTextRussian.setVisibility(View.VISIBLE);

			if (MyAppClass.sDefSystemLanguage.equals("ru")) {
				TextView tvSnoozeAfterAutoDismissText = (TextView) v.findViewById(R.id.tvSnoozeAfterAutoDismissText);
				TextView tvSnoozeAfterAutoDismissTextRussian = (TextView) v.findViewById(R.id.tvSnoozeAfterAutoDismissTextRussian);
				tvSnoozeAfterAutoDismissText.setVisibility(View.GONE);
				tvSnoozeAfterAutoDismissTextRussian.setVisibility(View.VISIBLE);
			}
		}

		return v;
	}
	@Override
	public void onPause() {
		super.onPause();

		// Runs on every pause, not only when the settings are left on purpose. The ad shows only
		// when allowed and already loaded.
		if (MyAppClass.shouldShowAd()) {
			final InterstitialAd interstitialAd = MyAppClass.sInterstitialAdUserPerformedAction;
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


		// Runs on every start. Hebrew (both codes) and Arabic get right-to-left and everything
		// else left-to-right.
		if (MyAppClass.sDefSystemLanguage.equals("he") ||
				MyAppClass.sDefSystemLanguage.equals("iw") ||
				MyAppClass.sDefSystemLanguage.equals("ar")) {
			screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
		else {
			screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
	}
}
