/*
 * Hosts the FAQ screen as one fragment under a themed toolbar. onCreate applies a theme chosen
 * from the design and color preferences before setting content, then chooses a gradient or plain
 * layout and locks the orientation. It then colors, titles and wires the toolbar, or hides the
 * toolbar when the design preference is 1. It finally places a new FaqFragment in the container.
 * Both the back key and the toolbar's up arrow are routed to that fragment's navigateBack, so the
 * fragment decides whether to step back inside the FAQ or leave.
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
import android.view.Window;

public class FaqActivity extends AppCompatActivity {
    /**
     * Tag under which the FAQ fragment is placed in the container.
     */
    static final String FAQ_TAG = "FAQ";
    /**
     * Assigned at the end of onCreate; the back and up handlers check it before delegating.
     */
    FaqFragment mFaqFragment;
    SharedPreferences pref;

    @Override
    public void onBackPressed() {
        // The activity is finished by default only while the fragment has not been created yet;
        // afterwards navigateBack is responsible.
        if(mFaqFragment != null)
            mFaqFragment.navigateBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // The theme must be set before setContentView; design 1, which may also come from the
        // default design, selects AppThemeAppcompat.
        if(pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1){
            setTheme(R.style.AppThemeAppcompat);
        } else {
            // Positions 1 to 4 are material colors and 5 to 8 are gradients; with no default case,
            // any other value keeps the manifest theme.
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
            // Explode transitions are set up only for the non-AppCompat designs, and the feature
            // request precedes setContentView as the platform requires.
            getWindow().setAllowEnterTransitionOverlap(true);
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setExitTransition(new Explode());
            getWindow().setEnterTransition(new Explode());
        }

        // The layout choice must agree with the theme, since the gradient layout is used only when
        // Methods.usingGradientTheme reports a gradient theme.
        if (Methods.usingGradientTheme(pref))
            setContentView(R.layout.tipical_activity_gradient);
        else
            setContentView(R.layout.tipical_activity);

        // The stored tablet orientation defaults to 1, which means landscape; every other value,
        // and every phone, gets portrait.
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

        // Re-read here because the first read is scoped to the theme branch; the same position
        // picks the matching toolbar color.
        int colorPosition = pref.getInt("com.fux.alarmclock.themeColor", 1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Design 1 hides the toolbar instead of styling it, so no action bar title or up arrow is
        // set in that case.
        if(pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) != 1){
            if (null != toolbar) {
                switch (colorPosition){
                    case 1:
                        toolbar.setBackgroundColor(ContextCompat.getColor(FaqActivity.this, R.color.dark_primary));
                        break;
                    case 2:
                        toolbar.setBackgroundColor(ContextCompat.getColor(FaqActivity.this, R.color.blue_primary));
                        break;
                    case 3:
                        toolbar.setBackgroundColor(ContextCompat.getColor(FaqActivity.this, R.color.pink_primary));
                        break;
                    case 4:
                        toolbar.setBackgroundColor(ContextCompat.getColor(FaqActivity.this, R.color.deep_orange_primary));
                        break;
                    case 5:
                        toolbar.setBackgroundColor(ContextCompat.getColor(FaqActivity.this, R.color.gradient_green_toolbar_background_color));
                        break;
                    case 6:
                        toolbar.setBackgroundColor(ContextCompat.getColor(FaqActivity.this, R.color.gradient_blue_toolbar_background_color));
                        break;
                    case 7:
                        toolbar.setBackgroundColor(ContextCompat.getColor(FaqActivity.this, R.color.gradient_pink_toolbar_background_color));
                        break;
                    case 8:
                        toolbar.setBackgroundColor(ContextCompat.getColor(FaqActivity.this, R.color.gradient_orange_toolbar_background_color));
                }

                toolbar.setTitle(R.string.questions_and_answers);
                setSupportActionBar(toolbar);
                // The up arrow it shows arrives in onOptionsItemSelected as android.R.id.home.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // Right-to-left languages are excluded so their default back indicator points the
                // correct way.
                if(Methods.usingGradientTheme(pref)
                        && !MyAppClass.sDefSystemLanguage.equals("he") && !MyAppClass.sDefSystemLanguage.equals("iw") && !MyAppClass.sDefSystemLanguage.equals("ar")){
                    getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(FaqActivity.this, R.drawable.back_gradient));
                }

            }

        } else
            toolbar.setVisibility(View.GONE);

        // A new FaqFragment replaces the container's content each time onCreate runs.
        mFaqFragment = new FaqFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.flFragmentContainer,
                mFaqFragment, FAQ_TAG).commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back key, and true marks the event as handled; other items
        // go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                if(mFaqFragment != null)
                    mFaqFragment.navigateBack();
                else
                    super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
