/*
 * Hosts CheckIAmAwakeAlert as the single fragment of this activity. Before any UI is built, it
 * chooses the theme and orientation from preferences, and it ignores back presses.
 */
package com.telnovio.alarmclock;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Window;

public class CheckIAmAwakeActivity extends SingleFragmentActivity {

    SharedPreferences pref;

    @Override
    protected Fragment createFragment() {
        // -1 marks a missing id extra, in which case the alert is built with its no-argument
        // constructor instead of newInstance.
        int id = getIntent().getIntExtra("id", -1);
        Fragment f = null;
        if (id != -1) {
            f = CheckIAmAwakeAlert.newInstance(id);
        } else {
            f = new CheckIAmAwakeAlert();
        }
        return f;
    }

    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pref = PreferenceManager
                .getDefaultSharedPreferences(this);

        // The window feature and theme are chosen before super.onCreate so they apply before any
        // content is created. Theme value 1 drops the title bar, and any other value uses
        // materialDark.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            this.setTheme(R.style.materialDark);
        }
        super.onCreate(savedInstanceState);

        boolean tablet = getResources().getBoolean(R.bool.isTablet);

        // Tablets follow the saved orientation, where 1 (the default) means landscape and any
        // other value portrait. Phones are always portrait.
        if (tablet) {
            int tabletOrientation = pref.getInt("com.fux.alarmclock.tabletOrientation", 1);

            if (tabletOrientation == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (pref.getBoolean("shouldTrackb", false)) {
        }

    }

}
