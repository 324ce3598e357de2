/*
 * Shows a FAQ screen whose layout, header and question colours follow the theme and colour values
 * read from the default shared preferences. onCreate captures the host activity and the
 * preferences, and onCreateView relies on both to pick the gradient or plain layout, wire the back
 * controls and colour the six question views. The back button and back arrow are set up only when
 * the theme value is 1, and both call navigateBack, which restarts the alarm list in a fresh task.
 * The share button passes the activity, the application's tracker and the preferences to a shared
 * helper that opens the share dialog.
 */
package com.telnovio.alarmclock;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class FaqFragment extends Fragment {

	/**
	 * Default shared preferences, set in onCreate and read again on every theme check, by
	 * navigateBack and by the share handler.
	 */
	SharedPreferences pref;
	/**
	 * Host activity captured in onCreate; used as the context for colours, intents and the
	 * transition animation.
	 */
	Activity mActivity;
	TextView mAnnoyingAdsQ;
	TextView mCancelAdsQ;
	TextView mAddFeatureQ;
	TextView mChangeVolumeQ;
	TextView mLoveTheAppQ;
	TextView mReallyLoveTheAppQ;
	TextView mAnnoyingAdsA;
	TextView mAddFeatureA;
	/**
	 * Header views are looked up only when the theme value is 1, so with any other theme they stay
	 * null.
	 */
	Button mBack;
	LinearLayout mCustomActionBar;
	Button mShareApp;
	ImageButton mBackArrow;

	/**
	 * Returns to the alarm list by starting a new task with its existing activities cleared, so
	 * the list becomes the only screen and back cannot return here. Theme value 1 (the default
	 * comes from MyAppClass.sDefaultDesign) opens AlarmListActivity with no transition; any other
	 * value opens AlarmListActivityMaterial with a scene transition bundle built from the current
	 * activity.
	 */
	public void navigateBack() {
		if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
			Intent intent = new Intent(mActivity, AlarmListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		} else {
			Intent intent = new Intent(mActivity, AlarmListActivityMaterial.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent , ActivityOptions.makeSceneTransitionAnimation(mActivity).toBundle());
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields must be set here because onCreateView, which the fragment lifecycle calls
		// after onCreate, reads them at once.
		mActivity = getActivity();
		pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView;

		// The gradient check decides which layout file is used; the theme value below only changes
		// what is done inside that layout.
		if(Methods.usingGradientTheme(pref)) {
			rootView = inflater.inflate(R.layout.faq_fragment_gradient, container, false);
		} else {
			rootView = inflater.inflate(R.layout.faq_fragment, container, false);
		}

		// Only theme value 1 uses the in-layout header, which is made visible and has its two back
		// controls wired here.
		if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
			mCustomActionBar = (LinearLayout) rootView.findViewById(R.id.llFaqTitle);
			mBack = (Button) rootView.findViewById(R.id.btnBack);
			mBackArrow = (ImageButton) rootView.findViewById(R.id.ibFaqBack);
			// The codes he and iw (Hebrew) and ar (Arabic) are right-to-left languages, so the
			// arrow is turned 180 degrees to point the other way.
			if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("ar")) {
				mBackArrow.setRotation(180);
			}

			mBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					navigateBack();
				}
			});

			mBackArrow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					navigateBack();
				}
			});

			mCustomActionBar.setVisibility(View.VISIBLE);
		}

		mAnnoyingAdsQ = (TextView) rootView.findViewById(R.id.tvAnnoyingAdsQ);
		mCancelAdsQ = (TextView) rootView.findViewById(R.id.tvCancelAdsQ);
		mAddFeatureQ = (TextView) rootView.findViewById(R.id.tvAddFeatureQ);
		mChangeVolumeQ = (TextView) rootView.findViewById(R.id.tvChangeVolumeQ);
		mLoveTheAppQ = (TextView) rootView.findViewById(R.id.tvLoveTheAppQ);
		mReallyLoveTheAppQ = (TextView) rootView.findViewById(R.id.tvReallyLoveTheAppQ);
		mAnnoyingAdsA = (TextView) rootView.findViewById(R.id.tvAnnoyingAdsA);
		mAddFeatureA = (TextView) rootView.findViewById(R.id.tvAddFeatureA);

		// Each answer string is a format string whose placeholder is filled with the text of the
		// send_feedback string resource.
		mAnnoyingAdsA.setText(getString(R.string.annoying_ads_a, getString(R.string.send_feedback)));
		mAddFeatureA.setText(getString(R.string.add_a_feature_a, getString(R.string.send_feedback)));

		// The colour index defaults to 1 when never stored. For any theme other than 1 it picks
		// one of eight question colours; an index outside 1 to 8 matches no case, so the questions
		// keep the colour given in the layout. Example: index 6 gives all six questions
		// gradient_blue_add_alarm_accent_color. The two answer views are never recoloured.
		int themeColor = pref.getInt("com.fux.alarmclock.themeColor", 1);
		if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) != 1) {
			switch (themeColor) {
				case 1: {
					mAnnoyingAdsQ.setTextColor(ContextCompat.getColor(mActivity, R.color.dark_secondary_accent));
					mCancelAdsQ.setTextColor(ContextCompat.getColor(mActivity, R.color.dark_secondary_accent));
					mAddFeatureQ.setTextColor(ContextCompat.getColor(mActivity, R.color.dark_secondary_accent));
					mChangeVolumeQ.setTextColor(ContextCompat.getColor(mActivity, R.color.dark_secondary_accent));
					mLoveTheAppQ.setTextColor(ContextCompat.getColor(mActivity, R.color.dark_secondary_accent));
					mReallyLoveTheAppQ.setTextColor(ContextCompat.getColor(mActivity, R.color.dark_secondary_accent));
					break;
				}
				case 2: {
					mAnnoyingAdsQ.setTextColor(ContextCompat.getColor(mActivity, R.color.blue_secondary_accent_b));
					mCancelAdsQ.setTextColor(ContextCompat.getColor(mActivity, R.color.blue_secondary_accent_b));
					mAddFeatureQ.setTextColor(ContextCompat.getColor(mActivity, R.color.blue_secondary_accent_b));
					mChangeVolumeQ.setTextColor(ContextCompat.getColor(mActivity, R.color.blue_secondary_accent_b));
					mLoveTheAppQ.setTextColor(ContextCompat.getColor(mActivity, R.color.blue_secondary_accent_b));
					mReallyLoveTheAppQ.setTextColor(ContextCompat.getColor(mActivity, R.color.blue_secondary_accent_b));
					break;
				}
				case 3: {
					mAnnoyingAdsQ.setTextColor(ContextCompat.getColor(mActivity, R.color.pink_secondary_accent_b));
					mCancelAdsQ.setTextColor(ContextCompat.getColor(mActivity, R.color.pink_secondary_accent_b));
					mAddFeatureQ.setTextColor(ContextCompat.getColor(mActivity, R.color.pink_secondary_accent_b));
					mChangeVolumeQ.setTextColor(ContextCompat.getColor(mActivity, R.color.pink_secondary_accent_b));
					mLoveTheAppQ.setTextColor(ContextCompat.getColor(mActivity, R.color.pink_secondary_accent_b));
					mReallyLoveTheAppQ.setTextColor(ContextCompat.getColor(mActivity, R.color.pink_secondary_accent_b));
					break;
				}
				case 4: {
					mAnnoyingAdsQ.setTextColor(ContextCompat.getColor(mActivity, R.color.deep_secondary_orange_accent_b));
					mCancelAdsQ.setTextColor(ContextCompat.getColor(mActivity, R.color.deep_secondary_orange_accent_b));
					mAddFeatureQ.setTextColor(ContextCompat.getColor(mActivity, R.color.deep_secondary_orange_accent_b));
					mChangeVolumeQ.setTextColor(ContextCompat.getColor(mActivity, R.color.deep_secondary_orange_accent_b));
					mLoveTheAppQ.setTextColor(ContextCompat.getColor(mActivity, R.color.deep_secondary_orange_accent_b));
					mReallyLoveTheAppQ.setTextColor(ContextCompat.getColor(mActivity, R.color.deep_secondary_orange_accent_b));
					break;
				}
				case 5: {
					mAnnoyingAdsQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_green_question_text_color));
					mCancelAdsQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_green_question_text_color));
					mAddFeatureQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_green_question_text_color));
					mChangeVolumeQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_green_question_text_color));
					mLoveTheAppQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_green_question_text_color));
					mReallyLoveTheAppQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_green_question_text_color));
					break;
				}
				case 6: {
					mAnnoyingAdsQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_blue_add_alarm_accent_color));
					mCancelAdsQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_blue_add_alarm_accent_color));
					mAddFeatureQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_blue_add_alarm_accent_color));
					mChangeVolumeQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_blue_add_alarm_accent_color));
					mLoveTheAppQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_blue_add_alarm_accent_color));
					mReallyLoveTheAppQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_blue_add_alarm_accent_color));
					break;
				}
				case 7: {
					mAnnoyingAdsQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_pink_add_alarm_accent_color));
					mCancelAdsQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_pink_add_alarm_accent_color));
					mAddFeatureQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_pink_add_alarm_accent_color));
					mChangeVolumeQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_pink_add_alarm_accent_color));
					mLoveTheAppQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_pink_add_alarm_accent_color));
					mReallyLoveTheAppQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_pink_add_alarm_accent_color));
					break;
				}
				case 8: {
					mAnnoyingAdsQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_orange_question_text_color));
					mCancelAdsQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_orange_question_text_color));
					mAddFeatureQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_orange_question_text_color));
					mChangeVolumeQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_orange_question_text_color));
					mLoveTheAppQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_orange_question_text_color));
					mReallyLoveTheAppQ.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_orange_question_text_color));
					break;
				}
			}
		} else {
			// With theme value 1 the colour index is ignored and every question uses
			// blue_secondary_accent.
			mAnnoyingAdsQ.setTextColor(ContextCompat.getColor(mActivity, R.color.blue_secondary_accent));
			mCancelAdsQ.setTextColor(ContextCompat.getColor(mActivity, R.color.blue_secondary_accent));
			mAddFeatureQ.setTextColor(ContextCompat.getColor(mActivity, R.color.blue_secondary_accent));
			mChangeVolumeQ.setTextColor(ContextCompat.getColor(mActivity, R.color.blue_secondary_accent));
			mLoveTheAppQ.setTextColor(ContextCompat.getColor(mActivity, R.color.blue_secondary_accent));
			mReallyLoveTheAppQ.setTextColor(ContextCompat.getColor(mActivity, R.color.blue_secondary_accent));
		}

		mShareApp = (Button)rootView.findViewById(R.id.btnShare);
		mShareApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The cast assumes the application object is a MyAppClass, which supplies the
				// tracker handed to the share dialog helper.
				Methods.openShareAppDialog(mActivity, ((MyAppClass) mActivity.getApplication()).getTracker(), pref);
			}
		});

		return rootView;
	}

}
