/*
 * Hosts AlarmFragment in the activity_fragment layout, choosing the theme, window transitions and
 * screen orientation from default SharedPreferences. The theme and window features are set before
 * super.onCreate and setContentView, which Android requires for them to take effect. The fragment
 * is created only when the container is empty, and onBackPressed hides its time picker before the
 * usual back handling.
 */
package com.telnovio.alarmclock;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.transition.Explode;
import android.view.Window;

public class AlarmActivity extends FragmentActivity {

    AlarmFragment mAlarmFragment;
    SharedPreferences pref;

    protected Fragment createFragment() {
        // A missing extra yields -1, which selects a plain AlarmFragment instead of one built from
        // an alarm id.
        int id = getIntent().getIntExtra("com.fux.alarmclock.alarm_id", -1);
        if (id != -1) {
            mAlarmFragment = AlarmFragment.newInstance(id);
            return mAlarmFragment;
        } else {
            mAlarmFragment = new AlarmFragment();
            return mAlarmFragment;
        }
    }

    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    public void onBackPressed() {
        // After the activity is recreated the FragmentManager restores the fragment without
        // calling createFragment, leaving this field null, so the check avoids a
        // NullPointerException.
        if (mAlarmFragment != null) {
            mAlarmFragment.hideDigitalTimePicker();
        }
        super.onBackPressed();
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            overridePendingTransition(R.anim.hold, R.anim.slide_out_top);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is cleared each time this screen is created.
        pref.edit().putBoolean("alertScreenIsOpen", false).apply();

        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            overridePendingTransition(R.anim.slide_in_top, R.anim.hold);
            setTheme(R.style.AppThemeAppcompat);
        } else {
            // Values 1 to 8 each select a style; any other value leaves the theme declared for the
            // activity.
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
                    setTheme(R.style.gradientGreenAddAlarm);
                    break;
                case 6:
                    setTheme(R.style.gradientBlueAddAlarm);
                    break;
                case 7:
                    setTheme(R.style.gradientPinkAddAlarm);
                    break;
                case 8:
                    setTheme(R.style.gradientOrangeAddAlarm);
                    break;
                default:
                    break;
            }
            getWindow().setAllowEnterTransitionOverlap(true);
            // requestFeature must run before content is added, so these window calls stay ahead of
            // setContentView.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setEnterTransition(new Explode());
            getWindow().setExitTransition(new Explode());
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        FragmentManager fm = this.getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
        // A non-null fragment means one was restored after recreation, and adding another would
        // stack two in the container.
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }

        if (this.getResources().getBoolean(R.bool.isTablet)) {
            // Tablets follow the orientation preference (1 is landscape, anything else portrait);
            // phones are always portrait.
            if (pref.getInt("com.fux.alarmclock.tabletOrientation", 1) == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

}
