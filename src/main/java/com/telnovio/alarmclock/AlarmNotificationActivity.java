/*
 * Hosts the full-screen alarm alert in one fragment container. onCreate picks a theme from
 * preferences, reads the alarm id and test-drive flag from the intent, adds the alert fragment
 * unless one was restored, and may lock orientation by the alarm's tone type. Volume keys are
 * swallowed, and back only works in test-drive mode.
 */
package com.telnovio.alarmclock;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;

public class AlarmNotificationActivity extends AppCompatActivity {
	int mAlarmId;
	boolean mIsTestDrive;
	SharedPreferences pref;

	private Fragment createFragment() {
		// -1 is the default for the "id" extra in onCreate, so an intent without an id gets a
		// fragment with no arguments.
		if (mAlarmId != -1) {
			return AlarmNotificationFragment.newInstance(mAlarmId);
		}

		else {
			return new AlarmNotificationFragment();
		}
	}

	/**
	 * Both volume keys return true without reaching the default dispatch, so the window never acts
	 * on them here. Every other key goes through as usual.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				handled = true;
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				handled = true;
				break;
			default:
				handled = super.dispatchKeyEvent(event);
				break;
		}
		return handled;
	}
	/**
	 * During a real alarm the back press is dropped, so the screen stays up. Only a test drive
	 * passes it on and closes normally.
	 */
	public void onBackPressed() {
		if (mIsTestDrive)
			super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		mIsTestDrive = getIntent().getBooleanExtra("isTestDrive", false);

		// The theme has to be set before super.onCreate and setContentView to take effect. Design
		// value 1 only drops the title bar, and a themeColor outside 1..8 keeps the manifest
		// theme.
		if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
				case 1:
					setTheme(R.style.materialDark);
					break;

				case 2:
					setTheme(R.style.materialDarkBlue);
					break;

				case 3:
					setTheme(R.style.materialDarkPink);
					break;

				case 4:
					setTheme(R.style.materialDarkDeepOrange);
					break;

				case 5:
					setTheme(R.style.gradient);
					break;

				case 6:
					setTheme(R.style.gradientBlue);
					break;

				case 7:
					setTheme(R.style.gradientRed);
					break;

				case 8:
					setTheme(R.style.gradientOrange);
					break;

			}
		}

		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_fragment);

		FragmentManager fm = getFragmentManager();
		// After a recreation the fragment manager has already restored the fragment. Adding
		// another only when none exists keeps two alert fragments from stacking in the container.
		Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);


		// The id must be read before createFragment, which uses it to choose between the two
		// fragment constructors.
		mAlarmId = getIntent().getIntExtra("id", -1);

		if (fragment == null){
			fragment = createFragment();

			fm.beginTransaction()
					.add(R.id.fragmentContainer, fragment)
					.commit();
		}

		// The tone type of the alarm looked up by this id decides the orientation lock below.
		int toneType = AlarmLab.get(this).getAlarm(mAlarmId).getToneType();
		// Orientation is locked only when the tone type is not 3. On tablets, tabletOrientation 1
		// gives landscape and any other value gives portrait. Phones always get portrait.
		if (toneType != Alarm.YOUTUBE) {
			if (getResources().getBoolean(R.bool.isTablet))
				if (pref.getInt("com.fux.alarmclock.tabletOrientation", 1) == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		}
		if (pref.getBoolean("shouldTrackb", false)) {
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the flag once this screen is gone, but not when it is only being recreated.
		if (!isChangingConfigurations())
			pref.edit().putBoolean("alertScreenIsOpen", false).apply();
	}
}
