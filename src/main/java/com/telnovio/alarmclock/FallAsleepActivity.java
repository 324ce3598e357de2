/*
 * Hosts the fall-asleep screen as a single fragment inside a toolbar activity. onCreate reads the
 * design and color preferences and applies a theme before setting content, picks a plain or
 * gradient layout, and locks the orientation. It then either colors and titles the toolbar or
 * hides it, and finally puts a fresh FallAsleepFastFragment into the container. The back key, the
 * toolbar's up arrow and every key press are handed to that fragment.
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
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

public class FallAsleepActivity extends AppCompatActivity {
    static final String FALL_ASLEEP_SCREEN_TAG = "FallAsleep";
    /**
     * Set at the end of onCreate; the back, up and key handlers delegate to it.
     */
    FallAsleepFastFragment mFallAsleepFragment;
    SharedPreferences pref;



@Override
public void onBackPressed() {
        // Once the fragment exists, leaving the screen is up to its navigateBack; the default
        // finish only runs while the fragment is still null.
        if(mFallAsleepFragment != null)
            mFallAsleepFragment.navigateBack();
        else
        super.onBackPressed();
        }

@Override
protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // setTheme has to come before setContentView to take effect; design value 1 picks the
        // AppCompat theme, and any other value picks a color theme.
        if(pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1){
        setTheme(R.style.AppThemeAppcompat);
        } else {
        // Color positions 1 to 8 map to themes, with 1 as the default; a value outside that range
        // matches no case and leaves the manifest theme.
        int colorPosition = pref.getInt("com.fux.alarmclock.themeColor", 1);
        switch (colorPosition){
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
        }
        getWindow().setAllowEnterTransitionOverlap(true);
        // Content transitions must be requested before content is set, which the order here keeps,
        // since setContentView comes after this block.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setExitTransition(new Explode());
        getWindow().setEnterTransition(new Explode());
        }

        if (Methods.usingGradientTheme(pref))
        setContentView(R.layout.tipical_activity_gradient);
        else
        setContentView(R.layout.tipical_activity);

        // On tablets a stored 1, which is also the default, locks landscape and any other value
        // locks portrait; phones are always locked to portrait.
        if(getResources().getBoolean(R.bool.isTablet)){
        int orientationNum = pref.getInt("com.fux.alarmclock.tabletOrientation", 1);
        if(orientationNum == 1){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        } else {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Read again because the earlier variable exists only inside the theme block; the
        // positions map to toolbar colors in the same order as the themes.
        int colorPosition = pref.getInt("com.fux.alarmclock.themeColor", 1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) != 1){
        if (null != toolbar) {
        switch (colorPosition){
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
        }

        toolbar.setTitle(R.string.fall_asleep_menu_label);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The gradient back arrow is used only for left-to-right languages; Hebrew and Arabic keep
        // the default indicator.
        if(Methods.usingGradientTheme(pref)
        && !MyAppClass.sDefSystemLanguage.equals("he") && !MyAppClass.sDefSystemLanguage.equals("iw") && !MyAppClass.sDefSystemLanguage.equals("ar")){
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.back_gradient));
        }

        }

        } else
        toolbar.setVisibility(View.GONE);

        // Each onCreate makes a new fragment and replaces whatever the container holds, including
        // a fragment restored after recreation.
        mFallAsleepFragment = new FallAsleepFastFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.flFragmentContainer,
        mFallAsleepFragment, FALL_ASLEEP_SCREEN_TAG).commit();

        }

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each key press reaches the fragment before default handling, and the result of the
        // default handling is returned.
        mFallAsleepFragment.myOnKeyDown(keyCode);
        return super.onKeyDown(keyCode, event);
        }

@Override
public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        if(mFallAsleepFragment != null)
        mFallAsleepFragment.navigateBack();
        else
        super.onBackPressed();
        return true;
default:
        return super.onOptionsItemSelected(item);
}
        }
        }
