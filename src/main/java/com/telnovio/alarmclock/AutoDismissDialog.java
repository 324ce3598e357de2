/*
 * Builds an auto-dismiss settings dialog with a six-step number picker and a snooze-after-dismiss
 * checkbox. Both write straight to default shared preferences as they change. When the picker
 * moves, the step index and its duration in milliseconds are stored together. Closing the dialog
 * may show a preloaded interstitial ad. onStart sets layout direction from the system language.
 */
package com.telnovio.alarmclock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

public class AutoDismissDialog extends DialogFragment {
	Context mContext;
	CheckBox mShouldSnooze;
	NumberPicker mTimeTillAutoDismiss;
	SharedPreferences pref;
	View screenContainer;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A null root is fine because the AlertDialog supplies the parent when the view is set on
		// it.
		View v = getActivity().getLayoutInflater().inflate(R.layout.auto_snooze_dismiss_dialog, null);
		screenContainer = v;
		pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mContext = getActivity();

		// The six labels line up with picker positions 0..5 and with the millisecond table in
		// onValueChange.
		final String[] displayedValues = new String[] {
				getResources().getString(R.string.half),
				getResources().getString(R.string.one),
				getResources().getString(R.string.two),
				getResources().getString(R.string.three),
				getResources().getString(R.string.five),
				getResources().getString(R.string.ten)
		};
		mTimeTillAutoDismiss = (NumberPicker) v.findViewById(R.id.npAutoDismiss);
		// Blocking descendant focus keeps the picker's text field from taking focus, so values
		// change by scrolling only.
		mTimeTillAutoDismiss.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mTimeTillAutoDismiss.setMaxValue(5);
		mTimeTillAutoDismiss.setMinValue(0);
		mTimeTillAutoDismiss.setDisplayedValues(displayedValues);
		// With no stored index it starts at 4, the five-minute entry.
		mTimeTillAutoDismiss.setValue(pref.getInt("com.fux.alarmclock.autoAutoDismissTimeoutIndex", 4));
		mTimeTillAutoDismiss.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The index is stored to restore the picker, and the millisecond value for the
				// alarm to use. For example, newVal 2 stores 2 and 120000. The 300000 default
				// covers any index the switch does not list.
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
		// Defaults to checked when the preference has never been written.
		mShouldSnooze.setChecked(pref.getBoolean("com.fux.alarmclock.snoozeAfterAutoDismiss", true));
		mShouldSnooze.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				pref.edit().putBoolean("com.fux.alarmclock.snoozeAfterAutoDismiss", b).apply();
			}
		});

		// onStart later sets the direction again on this same view, so this value does not survive
		// to display.
		if (Methods.shouldSetToLTR()) {
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		// For these system languages the default label views are hidden and the alternate ones
		// shown instead.
		if (MyAppClass.sDefSystemLanguage.equals("ru") ||
				MyAppClass.sDefSystemLanguage.equals("es") ||
				MyAppClass.sDefSystemLanguage.equals("pt") ||
				MyAppClass.sDefSystemLanguage.equals("ja") ||
				MyAppClass.sDefSystemLanguage.equals("fr") ||
				MyAppClass.sDefSystemLanguage.equals("th") ||
				MyAppClass.sDefSystemLanguage.equals("de") ||
				MyAppClass.sDefSystemLanguage.equals("sv") ||
				MyAppClass.sDefSystemLanguage.equals("fi") ||
				MyAppClass.sDefSystemLanguage.equals("da") ||
				MyAppClass.sDefSystemLanguage.equals("nb") ||
				MyAppClass.sDefSystemLanguage.equals("pl") ||
				MyAppClass.sDefSystemLanguage.equals("cs") ||
				MyAppClass.sDefSystemLanguage.equals("ro") ||
				MyAppClass.sDefSystemLanguage.equals("hu") ||
				MyAppClass.sDefSystemLanguage.equals("hi") ||
				MyAppClass.sDefSystemLanguage.equals("sk")) {
			TextView tvAutoDismissAfterText = (TextView) v.findViewById(R.id.tvAutoDismissAfterText);
			TextView tvSnoozeAfterAutoDismissText = (TextView) v.findViewById(R.id.tvSnoozeAfterAutoDismissText);
			TextView tvAutoDismissAfterTextRussian = (TextView) v.findViewById(R.id.tvAutoDismissAfterTextRussian);
			TextView tvSnoozeAfterAutoDismissTextRussian = (TextView) v.findViewById(R.id.tvSnoozeAfterAutoDismissTextRussian);
			tvAutoDismissAfterText.setVisibility(View.GONE);
			tvSnoozeAfterAutoDismissText.setVisibility(View.GONE);
			tvAutoDismissAfterTextRussian.setVisibility(View.VISIBLE);
			tvSnoozeAfterAutoDismissTextRussian.setVisibility(View.VISIBLE);
		}

		return new AlertDialog.Builder(getActivity())
				.setView(v)
				.create();
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
		// The shared interstitial is shown only when ads are allowed and it has finished loading.
		// Otherwise closing the dialog does nothing more.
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
		// With a gradient theme the window background turns transparent so the layout's own
		// background shows through.
		if (getDialog() != null && getDialog().getWindow() != null && Methods.usingGradientTheme(pref)) {
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		}

		// Runs on every start. Hebrew (both codes) and Arabic get right-to-left and every other
		// language left-to-right.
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
