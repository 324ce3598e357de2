/*
 * Hosts a single TroubleshootingFragment and sets its theme, orientation and toolbar from stored
 * preferences. A stored theme value of 1 selects the flat AppCompat theme and hides the toolbar.
 * Any other value applies one of eight dark or gradient styles, a matching toolbar colour and
 * explode transitions. The toolbar home button and the system back key both go to the fragment's
 * navigateBack while the fragment field is set.
 */
package com.telnovio.alarmclock;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Explode;
import android.view.MenuItem;
import android.view.View;

public class TroubleshootingActivity extends AppCompatActivity {


    /**
     * Tag under which the fragment is added to the container.
     */
    static final String TROUBLESHOOTING_TAG = "Troubleshooting";
    SharedPreferences pref;

    /** fragments */
    TroubleshootingFragment mTroubleshootingFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // The theme must be set before setContentView so the inflated views use it. When nothing
        // is stored, the value comes from MyAppClass.sDefaultDesign.
        if (pref.getInt("com.fux.alarmclock.theme",
                MyAppClass.sDefaultDesign) == 1){
            setTheme(R.style.AppThemeAppcompat);
        }

        else {
            int themeColor = pref.getInt("com.fux.alarmclock.themeColor", 1);
            // Colour values 1 to 8 each pick a style. Any other value leaves the activity's
            // default theme in place.
            switch (themeColor) {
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
            getWindow().setAllowEnterTransitionOverlap(true);
            // requestFeature must run before setContentView, or Android throws an exception.
            // Transitions are enabled only for the non-flat themes.
            getWindow().requestFeature(android.view.Window.FEATURE_ACTIVITY_TRANSITIONS);
            getWindow().setExitTransition(new Explode());
            getWindow().setEnterTransition(new Explode());
        }

        setContentView(R.layout.troubleshooting_activity);

        /*
         * sets the screen orientation to vertical for anything but tablet,
         * and for tablet according to the user's choice
         */
        if (getResources().getBoolean(R.bool.isTablet)) {
            // Tablets follow the stored orientation, where 1 (also the default) means landscape.
            // Phones are always portrait.
            if (pref.getInt("com.fux.alarmclock.tabletOrientation", 1)
                    == 1)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        int themeColor = pref.getInt("com.fux.alarmclock.themeColor", 1);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);


        /** flat material */
        if (pref.getInt("com.fux.alarmclock.theme",
                MyAppClass.sDefaultDesign) == 1) {
            toolbar.setVisibility(View.GONE);
        }
        else {
            if (toolbar != null) {
                toolbar.setTitle(R.string.alarms_title);
                // Uses the same 1 to 8 numbering as the theme switch above, so each style gets its
                // matching toolbar colour. Other values keep the layout's colour.
                switch (themeColor) {
                    case 1:
                        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_primary));
                        break;
                    case 2:
                        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.blue_primary));
                        break;
                    case 3:
                        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.pink_primary));
                        break;
                    case 4:
                        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.deep_orange_primary));
                        break;
                    case 5:
                        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_green_toolbar_background_color));
                        break;
                    case 6:
                        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_blue_toolbar_background_color));
                        break;
                    case 7:
                        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_pink_toolbar_background_color));
                        break;
                    case 8:
                        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_orange_toolbar_background_color));
                        break;
                }
                // This title replaces the alarms title set above, before the toolbar becomes the
                // action bar.
                toolbar.setTitle(R.string.troubleshooting_title);

                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // Gradient themes get a flat toolbar and a gradient back arrow, except for he, iw
                // and ar, which keep the default arrow.
                if (Methods.usingGradientTheme(pref)) {
                    toolbar.setElevation(0);
                    if (!MyAppClass.sDefSystemLanguage.equals("he")
                            && !MyAppClass.sDefSystemLanguage.equals("iw")
                            && !MyAppClass.sDefSystemLanguage.equals("ar")) {
                        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.back_gradient));
                    }
                }
            }

        }
        // A new fragment is created on every onCreate. replace removes whatever sits in
        // flFragmentContainer, so the field refers to the fragment this commit adds.
        mTroubleshootingFragment = new TroubleshootingFragment();
        getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.flFragmentContainer,
                            mTroubleshootingFragment, TROUBLESHOOTING_TAG)
                    .commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes to the fragment's navigateBack and returns true. Other items go to
        // the superclass, whose result is returned.
        boolean consumed = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                if (mTroubleshootingFragment != null)
                    mTroubleshootingFragment.navigateBack();
                else
                    super.onBackPressed();
                break;


            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same route as the toolbar home button, so the fragment
        // handles it first.
        if (mTroubleshootingFragment != null) {
            mTroubleshootingFragment.navigateBack();
        }
        else {
            super.onBackPressed();
        }
    }
}
