/*
 * Offers the same auto-dismiss settings as radio buttons, in a material or gradient style picked
 * from preferences. A radio id becomes a step index 0..5 through getNewVal, and getSelectedId maps
 * a stored index back to a button. updateAutoDismissValue stores both the index and its duration
 * in milliseconds. Closing may show an interstitial ad, and onStart sets layout direction from the
 * language.
 */
package com.telnovio.alarmclock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

public class AutoDismissDialogMaterial extends DialogFragment {
	Context mContext;
	RadioGroup mRadioGroup;
	CheckBox mShouldSnooze;
	SharedPreferences pref;
	View screenContainer;

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mContext = getActivity();
		View v;

		// The gradient and material layouts have to share the view ids looked up below.
		if (Methods.usingGradientTheme(pref))
			v = getActivity().getLayoutInflater().inflate(R.layout.auto_snooze_dismiss_dialog_gradient, null);
		else
			v = getActivity().getLayoutInflater().inflate(R.layout.auto_snooze_dismiss_dialog_material, null);

		AlertDialog.Builder builder;
		if (Methods.usingGradientTheme(pref)) {
			// Gradient dialogs default to the blue style. themeColor 5 gives green, 7 pink and 8
			// orange, while 1 to 4, 6 or any other value stay blue. The ContextThemeWrapper
			// applies the style only to the dialog this builder creates.
			int theme = R.style.gradientBlueDialog;

			switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
				case 1:
					break;

				case 2:
					break;

				case 3:
					break;

				case 4:
					break;

				case 5:
					theme = R.style.gradientGreenDialog;
					break;

				case 6:
					theme = R.style.gradientBlueDialog;
					break;

				case 7:
					theme = R.style.gradientPinkDialog;
					break;

				case 8:
					theme = R.style.gradientOrangeDialog;
					break;

			}
			ContextThemeWrapper ctw = new ContextThemeWrapper(mContext, theme);
			builder = new AlertDialog.Builder(ctw);
		} else {
			builder = new AlertDialog.Builder(mContext);
		}

		screenContainer = v;

		final String[] displayedValues = new String[]{
				getResources().getString(R.string.half),
				getResources().getString(R.string.one),
				getResources().getString(R.string.two),
				getResources().getString(R.string.three),
				getResources().getString(R.string.five),
				getResources().getString(R.string.ten)
		};
		mRadioGroup = (RadioGroup) v.findViewById(R.id.rgAutoDismiss);
		// The listener is attached before the stored selection is checked below. Restoring a
		// different button therefore also fires it and rewrites both preferences from the index.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				updateAutoDismissValue(getNewVal(i));
			}
		});

		// For example, a stored index 1 maps to rbOneMinute. Calling check only when it differs
		// from the layout's current button avoids a needless callback.
		int checkedId = getSelectedId(pref.getInt("com.fux.alarmclock.autoAutoDismissTimeoutIndex", 4));
		if (checkedId != mRadioGroup.getCheckedRadioButtonId()) {
			mRadioGroup.check(checkedId);
		}

		RadioButton rbHalfMinute = (RadioButton)v.findViewById(R.id.rbHalfMinute);
		RadioButton rbOneMinute = (RadioButton)v.findViewById(R.id.rbOneMinute);
		RadioButton rbTwoMinutes = (RadioButton)v.findViewById(R.id.rbTwoMinutes);
		RadioButton rbThreeMinutes = (RadioButton)v.findViewById(R.id.rbThreeMinutes);
		RadioButton rbFiveMinutes = (RadioButton)v.findViewById(R.id.rbFiveMinutes);
		RadioButton rbTenMinutes = (RadioButton)v.findViewById(R.id.rbTenMinutes);

		// Under Arabic each radio label is rewritten through Methods.convertToArabic.
		if (MyAppClass.sDefSystemLanguage.equals("ar")) {
			rbHalfMinute.setText(Methods.convertToArabic(rbHalfMinute.getText().toString()));
			rbOneMinute.setText(Methods.convertToArabic(rbOneMinute.getText().toString()));
			rbTwoMinutes.setText(Methods.convertToArabic(rbTwoMinutes.getText().toString()));
			rbThreeMinutes.setText(Methods.convertToArabic(rbThreeMinutes.getText().toString()));
			rbFiveMinutes.setText(Methods.convertToArabic(rbFiveMinutes.getText().toString()));
			rbTenMinutes.setText(Methods.convertToArabic(rbTenMinutes.getText().toString()));
		}

		TextView tvAutoDismissAfterText = (TextView)v.findViewById(R.id.tvAutoDismissAfterText);
		// The label comes from a format string that takes the auto-dismiss phrase and the word for
		// minutes as its two arguments.
		tvAutoDismissAfterText.setText(getResources().getString(R.string.auto_dismiss_after_full_text, getString(R.string.auto_dismiss_after), getString(R.string.minutes)));

		mShouldSnooze = (CheckBox)v.findViewById(R.id.ccbSnoozeAfterDismiss);
		mShouldSnooze.setChecked(pref.getBoolean("com.fux.alarmclock.snoozeAfterAutoDismiss", true));
		mShouldSnooze.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				pref.edit().putBoolean("com.fux.alarmclock.snoozeAfterAutoDismiss", b).apply();
				// In gradient mode the checkbox styling is applied again after each toggle, as
				// well as once at creation below.
				if (Methods.usingGradientTheme(pref))
					Methods.setAnalogDigitalCheckBox(mShouldSnooze, mContext, pref);
			}
		});

		if (Methods.shouldSetToLTR()) {
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}

		if (Methods.usingGradientTheme(pref)) {
			// A single accent color list from the gradient preferences tints all six radio buttons
			// alike.
			ColorStateList colorStates = ContextCompat.getColorStateList(mContext, Methods.getGradientAccentColor(pref));
			rbHalfMinute.setButtonTintList(colorStates);
			rbOneMinute.setButtonTintList(colorStates);
			rbTwoMinutes.setButtonTintList(colorStates);
			rbThreeMinutes.setButtonTintList(colorStates);
			rbFiveMinutes.setButtonTintList(colorStates);
			rbTenMinutes.setButtonTintList(colorStates);
			Methods.setAnalogDigitalCheckBox(mShouldSnooze, mContext, pref);
		}

		return builder
				.setView(v)
				.setTitle(getResources().getString(R.string.auto_dismiss_advanced_title))
				.create();
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
		// Same ad rule as the number-picker dialog: show only when ads are allowed and the shared
		// interstitial has loaded.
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

		// Runs on every start. Hebrew (both codes) and Arabic get right-to-left and all other
		// languages left-to-right.
		if (MyAppClass.sDefSystemLanguage.equals("he") ||
				MyAppClass.sDefSystemLanguage.equals("iw") ||
				MyAppClass.sDefSystemLanguage.equals("ar")) {
			screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
		else {
			screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
	}

	/**
	 * Stores the index as given, then its duration. For example, 0 stores 30000 and 5 stores
	 * 600000. An index outside 0..5 is still saved, but its duration falls back to 300000.
	 */
	public void updateAutoDismissValue(int newVal) {
		pref.edit().putInt("com.fux.alarmclock.autoAutoDismissTimeoutIndex", newVal).apply();
		int ms = 300000;	// 5 minutes
		switch (newVal) {
			case 0:
				ms = 30000;	// 30 seconds
				break;
			case 1:
				ms = 60000;	// 1 minute
				break;
			case 2:
				ms = 120000;	// 2 minutes
				break;
			case 3:
				ms = 180000;	// 3 minutes
				break;
			case 4:
				ms = 300000;	// 5 minutes
				break;
			case 5:
				ms = 600000;	// 10 minutes
				break;
		}
		pref.edit().putInt("com.fux.alarmclock.autoAutoDismissTimeout", ms).apply();
	}

	/**
	 * Any value outside 0..5 selects the five-minute button. A stored 9, for example, shows as
	 * five minutes.
	 */
	private int getSelectedId(int val) {
		int selectedId = R.id.rbFiveMinutes;
		switch(val) {
			case 0:
				selectedId = R.id.rbHalfMinute;
				break;
			case 1:
				selectedId = R.id.rbOneMinute;
				break;
			case 2:
				selectedId = R.id.rbTwoMinutes;
				break;
			case 3:
				selectedId = R.id.rbThreeMinutes;
				break;
			case 4:
				selectedId = R.id.rbFiveMinutes;
				break;
			case 5:
				selectedId = R.id.rbTenMinutes;
				break;
		}

		return selectedId;
	}

	/**
	 * This is the inverse of getSelectedId. An unknown id, such as -1 when the group is cleared,
	 * gives index 4.
	 */
	private int getNewVal(int selectedId) {
		int newVal = 4;
		switch(selectedId) {
			case R.id.rbHalfMinute:
				newVal = 0;
				break;
			case R.id.rbOneMinute:
				newVal = 1;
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
}
