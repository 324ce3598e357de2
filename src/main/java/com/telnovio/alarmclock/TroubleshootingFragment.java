/*
 * Builds the troubleshooting screen from one layout and the default shared preferences; onCreate
 * loads the preferences before onCreateView reads them. The "theme" preference is read in three
 * places with the same default. It decides whether the custom title bar appears, which color the
 * question texts take, and which alarm list activity navigateBack starts. Both back controls of
 * the title bar share one listener that calls navigateBack, and the contact button hands a
 * prepared subject and text to Methods.sendEmail.
 */
package com.telnovio.alarmclock;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Troubleshooting screen: a few questions and answers about the settings that decide whether and
 * how loud the alarm rings, and a button that writes to support. Preference "theme" == 1 shows a
 * custom title bar with back controls (TroubleshootingActivity hides its toolbar there); any other
 * theme colors the questions by "themeColor", as FaqFragment does.
 */
public class TroubleshootingFragment extends Fragment {

	/**
	 * Set in onCreate and null until then, so onCreateView and navigateBack rely on onCreate
	 * having run first.
	 */
	SharedPreferences pref;
	/**
	 * The host activity as of onCreate; it is the context for intents, colors and the email.
	 */
	Activity mActivity;
	LinearLayout mCustomActionBar;
	Button mBack;
	ImageButton mBackArrow;
	Button mContactUs;

	public TroubleshootingFragment() {
	}

	/**
	 * Restarts the alarm list as the root of a new task, the same way FaqFragment does. The
	 * activity sends Back and Up here, so this must not call onBackPressed.
	 */
	public void navigateBack() {
		// Starting an activity from a fragment that is no longer attached throws, so a late click
		// after the fragment was removed does nothing.
		if (!isAdded())
			return;
		if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
			Intent intent = new Intent(mActivity, AlarmListActivity.class);
			// NEW_TASK with CLEAR_TASK clears the task the list starts in before it starts, so the
			// list becomes the root with nothing behind it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		} else {
			Intent intent = new Intent(mActivity, AlarmListActivityMaterial.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Only this branch passes scene-transition options; the theme 1 list opens without
			// them.
			startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(mActivity).toBundle());
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.troubleshooting_fragment, container, false);

		// The title bar is shown only for theme 1, where the activity hides its toolbar.
		if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
			mCustomActionBar = (LinearLayout) rootView.findViewById(R.id.llTroubleshootingTitle);
			mBack = (Button) rootView.findViewById(R.id.btnTroubleshootingBack);
			mBackArrow = (ImageButton) rootView.findViewById(R.id.ibTroubleshootingBack);
			// The arrow points the other way in right-to-left languages.
			if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("ar")) {
				mBackArrow.setRotation(180);
			}

			// One listener serves both the text button and the arrow, so both go back the same
			// way.
			View.OnClickListener backListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navigateBack();
				}
			};
			mBack.setOnClickListener(backListener);
			mBackArrow.setOnClickListener(backListener);

			mCustomActionBar.setVisibility(View.VISIBLE);
		}

		// Same question colors as FaqFragment: blue for theme 1, else by themeColor 1-8; any other
		// value keeps the layout's color.
		int questionColorRes = 0;
		// questionColorRes stays 0 unless a case matches, and resource ids are never 0, so 0 works
		// as "none". Example: theme 2 with themeColor 3 picks pink_secondary_accent_b.
		if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
			questionColorRes = R.color.blue_secondary_accent;
		} else {
			// themeColor defaults to 1, so a missing entry gives dark_secondary_accent.
			switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
				case 1:
					questionColorRes = R.color.dark_secondary_accent;
					break;
				case 2:
					questionColorRes = R.color.blue_secondary_accent_b;
					break;
				case 3:
					questionColorRes = R.color.pink_secondary_accent_b;
					break;
				case 4:
					questionColorRes = R.color.deep_secondary_orange_accent_b;
					break;
				case 5:
					questionColorRes = R.color.gradient_green_question_text_color;
					break;
				case 6:
					questionColorRes = R.color.gradient_blue_add_alarm_accent_color;
					break;
				case 7:
					questionColorRes = R.color.gradient_pink_add_alarm_accent_color;
					break;
				case 8:
					questionColorRes = R.color.gradient_orange_question_text_color;
					break;
			}
		}
		if (questionColorRes != 0) {
			// The resource is resolved once, and the same color int goes to all five question
			// views.
			int questionColor = ContextCompat.getColor(mActivity, questionColorRes);
			((TextView) rootView.findViewById(R.id.tvSilentModeQ)).setTextColor(questionColor);
			((TextView) rootView.findViewById(R.id.tvTooQuietQ)).setTextColor(questionColor);
			((TextView) rootView.findViewById(R.id.tvDidNotRingQ)).setTextColor(questionColor);
			((TextView) rootView.findViewById(R.id.tvYouTubeQ)).setTextColor(questionColor);
			((TextView) rootView.findViewById(R.id.tvStillNotWorkingQ)).setTextColor(questionColor);
		}

		// The mail carries the device and Android version, which most alarm problems depend on.
		mContactUs = (Button) rootView.findViewById(R.id.btnTroubleshootingContact);
		mContactUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The text format gets two arguments: manufacturer and model joined by one space,
				// then the Android release string.
				Methods.sendEmail(mActivity, getString(R.string.troubleshooting_email_subject),
						getString(R.string.troubleshooting_email_text, Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE));
			}
		});

		return rootView;
	}

}
