/*
 * Hosts the settings screen: it picks a theme and layout from the stored design value, and when
 * the inflated layout contains a separate list view it runs a two-pane mode. In that mode, setting
 * codes arrive from the list fragment through onButtonClicked and load a detail fragment into the
 * detail container. Each code is routed by the container's current visibility and the design
 * value: a hidden container is animated in, while a visible one is slid out, refilled and slid
 * back in. The three shared Animation fields are loaded once in onCreate and reused by every
 * transition, and each transition replaces their listener before starting. Leaving the screen goes
 * through fullSlideOut and navigateToActivity, which start the alarm list or tips screen as a
 * fresh task.
 */
package com.telnovio.alarmclock;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.transition.Explode;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Settings screen. On a tablet in landscape the settings list and the selected
 * setting's details are shown side by side, with animated transitions between them.
 */
public class SettingsActivity extends AppCompatActivity
        implements SettingsFragment.SettingsCallback , SettingsFragment.GetDataFromFragment {


    /**
     * Tags passed with each detail fragment when it replaces the content of the detail container,
     * so the fragment manager can look each kind up by tag.
     */
    public static final String SNOOZE_SETTINGS_TAG = "SSTAG";
    public static final String VIBRATE_SETTINGS_TAG = "VSTAG";
    public static final String INCREASE_VOLUME_SETTINGS_TAG = "IVSTAG";
    public static final String AUTO_DISMISS_SETTINGS_TAG = "ADSTAG";
    public static final String CHECK_I_WOKE_UP_TAG = "CIWUTAG";
    public static final String MATH_QUESTION_SETTINGS_TAG = "MQSTAG";
    public static final String TALKING_ALARM_TAG = "TATAG";

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    boolean mTabletOnLandscape;
    /**
     * Set only by onDataSent and passed to TalkingAlarmFragment.newInstance when that fragment is
     * built; it stays false until the list fragment reports a value.
     */
    boolean mLanguageIsSupported;
    /**
     * Both views are assigned only in two-pane mode; in single-pane mode they stay null.
     */
    FrameLayout mSettingsDetails;
    View mSettingsList;
    /**
     * The design value is read from these preferences at each use rather than cached, so every
     * branch sees the currently stored value.
     */
    SharedPreferences pref;
    /**
     * True when the system language is he, iw or ar; it swaps which slide resources are loaded as
     * the in and out animations.
     */
    boolean mHebrew = false;
    /**
     * Shared by all transitions. Each transition calls setAnimationListener before starting one of
     * these, so the listener from the latest call replaces any earlier one.
     */
    Animation mSlideIn = null, mSlideOut = null, mSlideOut2 = null;
    /**
     * Cleared on the first back press under design 1, so further presses during the exit animation
     * do not start a second navigation; nothing shown sets it back to true.
     */
    boolean mBackButtonAvailable = true;
    /**
     * False on the first onResume, so no ad is shown when the screen first appears; it only arms
     * the ad check for later resumes.
     */
    boolean mShouldShowAd = false;

    /**
     * Runs the exit animation and then navigates. If the details pane is showing, it slides out
     * first, and the list slides out only from its end callback, so the two run one after the
     * other. mSlideOut2 is a separate object so the list's slide gets its own listener instead of
     * overwriting the one that is currently finishing. With no details showing, only the list
     * slides out.
     */
    private void fullSlideOut(final int action) {
        if (mSettingsDetails.getVisibility() == View.VISIBLE) {
            mSlideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE rather than GONE keeps the pane's space in the layout, so the list
                    // does not jump sideways while its own slide-out runs.
                    mSettingsDetails.setVisibility(View.INVISIBLE);
                    mSlideOut2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Navigation waits for the last animation to end, so the whole slide
                            // is visible before this activity finishes.
                            mSettingsList.setVisibility(View.GONE);
                            navigateToActivity(action);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mSettingsList.startAnimation(mSlideOut2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mSettingsDetails.startAnimation(mSlideOut);
        } else {
            mSlideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Same end step as the two-stage path, but reached after a single slide of the
                    // list.
                    mSettingsList.setVisibility(View.GONE);
                    navigateToActivity(action);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mSettingsList.startAnimation(mSlideOut);
        }
    }

    /**
     * Maps action 1 to the alarm list and action 2 to the tips screen. The NEW_TASK and CLEAR_TASK
     * flags make the started activity the root of a fresh task, so back from it does not return
     * here.
     */
    private void navigateToActivity(int action) {
        Intent intent = null;
        switch (action) {
            case 1: {
                intent = new Intent(SettingsActivity.this, AlarmListActivity.class);
            }
            break;
            case 2: {
                intent = new Intent(SettingsActivity.this, TipsActivity.class);
            }
            break;
        }
        intent.putExtra("shouldSlide", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Turns off the system transition, because the custom slide has already played.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Used when the details pane is already visible. It slides the current fragment out, swaps in
     * the fragment for the code while hidden, then slides the pane back in. For example, pressing
     * code 13 while snooze (12) is shown hides snooze, commits VibrateSettingsFragment and slides
     * it in. A code with no case keeps the old fragment but still runs the slide-in.
     */
    private void showSettingsDetails(final int button) {

        mSlideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the pane before the swap keeps the new fragment from being seen in the
                // old position before the slide-in starts.
                mSettingsDetails.setVisibility(View.INVISIBLE);
                FragmentManager fragmentManager = getSupportFragmentManager();
                switch (button) {
                    case 11: {
                        fragmentManager.beginTransaction().replace(R.id.settings_detail_container, new MathQuestionSettingsFragment(), SettingsActivity.MATH_QUESTION_SETTINGS_TAG).commit();
                        break;
                    }
                    case 15: {
                        // The auto-dismiss screen has two variants; design value 1 gets
                        // AutoDismissFragment and any other value gets the Material one.
                        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                            fragmentManager.beginTransaction().replace(R.id.settings_detail_container, new AutoDismissFragment(), SettingsActivity.AUTO_DISMISS_SETTINGS_TAG).commit();
                        } else {
                            fragmentManager.beginTransaction().replace(R.id.settings_detail_container, new AutoDismissFragmentMaterial(), SettingsActivity.AUTO_DISMISS_SETTINGS_TAG).commit();
                        }
                        break;
                    }
                    case 13: {
                        fragmentManager.beginTransaction().replace(R.id.settings_detail_container, new VibrateSettingsFragment(), SettingsActivity.VIBRATE_SETTINGS_TAG).commit();
                        break;
                    }
                    case 24: {
                        fragmentManager.beginTransaction().replace(R.id.settings_detail_container, TalkingAlarmFragment.newInstance(mLanguageIsSupported), SettingsActivity.TALKING_ALARM_TAG).commit();
                        break;
                    }
                    case 14: {
                        fragmentManager.beginTransaction().replace(R.id.settings_detail_container, new IncreaseVolumeFragment(), SettingsActivity.INCREASE_VOLUME_SETTINGS_TAG).commit();
                        break;
                    }
                    case 12: {
                        fragmentManager.beginTransaction().replace(R.id.settings_detail_container, new SnoozeSettingsFragment(), SettingsActivity.SNOOZE_SETTINGS_TAG).commit();
                        break;
                    }
                    case 21: {
                        fragmentManager.beginTransaction().replace(R.id.settings_detail_container, new CheckIWokeUpFragment(), SettingsActivity.CHECK_I_WOKE_UP_TAG).commit();
                        break;
                    }

                }
                // mSlideIn is reassigned a listener here because other transitions may have left
                // their own listener on it.
                mSlideIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The pane is marked VISIBLE only once the slide-in finishes, so its final
                        // state matches the end of the animation.
                        mSettingsDetails.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mSettingsDetails.startAnimation(mSlideIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSettingsDetails.startAnimation(mSlideOut);

    }

    /**
     * Loads the three shared animations, choosing resources by design value and by the he/iw/ar
     * flag. For example, design 1 in English gives right_to_left_en for both outs and
     * left_to_right_en for in, and the list is then animated in at once. For other designs the
     * resources are mirrored, no list animation runs here, and easing interpolators are set
     * instead.
     */
    private void slideInAnimationForSettingsList() {
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            if (mHebrew) {
                mSlideOut = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
                mSlideOut2 = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
                mSlideIn = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
            } else {
                mSlideOut = AnimationUtils.loadAnimation(this, R.anim.right_to_left_en);
                mSlideOut2 = AnimationUtils.loadAnimation(this, R.anim.right_to_left_en);
                mSlideIn = AnimationUtils.loadAnimation(this, R.anim.left_to_right_en);
            }
            mSettingsList.startAnimation(mSlideIn);
        } else {
            if (mHebrew) {
                mSlideOut = AnimationUtils.loadAnimation(this, R.anim.right_to_left_en);
                mSlideOut2 = AnimationUtils.loadAnimation(this, R.anim.right_to_left_en);
                mSlideIn = AnimationUtils.loadAnimation(this, R.anim.left_to_right_en);
            } else {
                mSlideOut = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
                mSlideOut2 = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
                mSlideIn = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
            }
            // Only mSlideIn and mSlideOut get these interpolators; mSlideOut2 keeps whatever its
            // resource defines.
            mSlideIn.setInterpolator(new LinearOutSlowInInterpolator());
            mSlideOut.setInterpolator(new FastOutLinearInInterpolator());
        }
    }

    /**
     * Used under design 1 when the details pane is hidden. The fragment is committed in
     * onAnimationStart, so the new content is already in the container as it slides in. Only
     * design 1 reaches this method, which is why code 15 always uses the plain AutoDismissFragment
     * here.
     */
    private void slideInSettingDetailsContainer(final int button) {
        mSlideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                switch (button) {
                    case 11: {
                        fragmentManager.beginTransaction().replace(R.id.settings_detail_container, new MathQuestionSettingsFragment(), SettingsActivity.MATH_QUESTION_SETTINGS_TAG).commit();
                        break;
                    }
                    case 15: {
                        fragmentManager.beginTransaction().replace(R.id.settings_detail_container, new AutoDismissFragment(), SettingsActivity.AUTO_DISMISS_SETTINGS_TAG).commit();

                        break;
                    }
                    case 13: {
                        fragmentManager.beginTransaction().replace(R.id.settings_detail_container, new VibrateSettingsFragment(), SettingsActivity.VIBRATE_SETTINGS_TAG).commit();

                        break;
                    }
                    case 24: {
                        fragmentManager.beginTransaction().replace(R.id.settings_detail_container, TalkingAlarmFragment.newInstance(mLanguageIsSupported), SettingsActivity.TALKING_ALARM_TAG).commit();
                        break;
                    }
                    case 14: {
                        fragmentManager.beginTransaction().replace(R.id.settings_detail_container, new IncreaseVolumeFragment(), SettingsActivity.INCREASE_VOLUME_SETTINGS_TAG).commit();

                        break;
                    }
                    case 12: {
                        fragmentManager.beginTransaction().replace(R.id.settings_detail_container, new SnoozeSettingsFragment(), SettingsActivity.SNOOZE_SETTINGS_TAG).commit();
                        break;
                    }
                    case 21: {
                        fragmentManager.beginTransaction().replace(R.id.settings_detail_container, new CheckIWokeUpFragment(), SettingsActivity.CHECK_I_WOKE_UP_TAG).commit();
                        break;
                    }
                }

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSettingsDetails.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The container is animated while still hidden, and onAnimationEnd then makes it VISIBLE.
        mSettingsDetails.startAnimation(mSlideIn);

    }

    /**
     * Hides the details pane for list codes that have no detail fragment (16–20, 22, 23 and 100).
     * The fragment is left in place, and only the visibility changes at the end of the slide.
     */
    private void slideOutSettingDetailsContainer() {
        mSlideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Design 1 keeps the pane's space with INVISIBLE, so the list stays put. Other
                // designs use GONE, which frees the space, matching the layout that
                // translateSettingsScreen starts from.
                if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                    mSettingsDetails.setVisibility(View.INVISIBLE);
                } else {
                    mSettingsDetails.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSettingsDetails.startAnimation(mSlideOut);
    }

    /**
     * Used when the details pane is hidden and the design value is not 1. The list's current x is
     * the slide distance, and it moves left for left-to-right languages and right for he/iw/ar
     * over 200 ms. For example, with the list at x = 400 the animation runs from 0 to -400. The
     * detail fragment is committed only after the slide ends and a further 100 ms pass.
     */
    private void translateSettingsScreen(final int button) {
        float dest = mSettingsList.getX(); // X location of my Fragment

        TranslateAnimation slideAnimation;
        if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("ar")) {
            slideAnimation = new TranslateAnimation(0, dest, 0, 0);
        } else {
            slideAnimation = new TranslateAnimation(0, -dest, 0, 0);
        }
        slideAnimation.setDuration(200);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Swapping in an EmptyFragment as the slide starts clears any earlier detail
                // content, so the pane is blank when it becomes visible.
                fragmentManager.beginTransaction().replace(R.id.settings_detail_container, new EmptyFragment(), "Empty").commit();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSettingsDetails.setVisibility(View.VISIBLE);

                    // Created inside an animation callback on the UI thread, so the runnable runs
                    // there too. The 100 ms delay lets the now-visible container settle before the
                    // real fragment is committed. Only non-design-1 paths reach this code, so code
                    // 15 always gets the Material auto-dismiss fragment.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switch (button) {
                                case 11: {
                                    fragmentManager.beginTransaction().replace(R.id.settings_detail_container, new MathQuestionSettingsFragment(), SettingsActivity.MATH_QUESTION_SETTINGS_TAG).commit();
                                    break;
                                }
                                case 15: {
                                    fragmentManager.beginTransaction().replace(R.id.settings_detail_container, new AutoDismissFragmentMaterial(), SettingsActivity.AUTO_DISMISS_SETTINGS_TAG).commit();
                                    break;
                                }
                                case 13: {
                                    fragmentManager.beginTransaction().replace(R.id.settings_detail_container, new VibrateSettingsFragment(), SettingsActivity.VIBRATE_SETTINGS_TAG).commit();
                                    break;
                                }
                                case 24: {
                                    fragmentManager.beginTransaction().replace(R.id.settings_detail_container, TalkingAlarmFragment.newInstance(mLanguageIsSupported), SettingsActivity.TALKING_ALARM_TAG).commit();
                                    break;
                                }
                                case 14: {
                                    fragmentManager.beginTransaction().replace(R.id.settings_detail_container, new IncreaseVolumeFragment(), SettingsActivity.INCREASE_VOLUME_SETTINGS_TAG).commit();
                                    break;
                                }
                                case 12: {
                                    fragmentManager.beginTransaction().replace(R.id.settings_detail_container, new SnoozeSettingsFragment(), SettingsActivity.SNOOZE_SETTINGS_TAG).commit();
                                    break;
                                }
                                case 21: {
                                    fragmentManager.beginTransaction().replace(R.id.settings_detail_container, new CheckIWokeUpFragment(), SettingsActivity.CHECK_I_WOKE_UP_TAG).commit();
                                    break;
                                }
                            }
                        }
                    }, 100);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSettingsList.startAnimation(slideAnimation);
    }

    /**
     * Under design 1, only the first press is handled. In two-pane mode it runs the full exit
     * slide, and in single pane it starts the alarm list at once with a custom enter and fade
     * animation. Other designs start the Material alarm list with a scene transition on every
     * press. super is never called, so the default finish on back does not happen here.
     */
    @Override
    public void onBackPressed() {
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            if (mBackButtonAvailable) { // handle only the first back press
                mBackButtonAvailable = false;
                if (mTabletOnLandscape) {
                    fullSlideOut(1);
                } else {
                    Intent intent = new Intent(this, AlarmListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_right_in, R.anim.fade_out);
                }
            }
        } else {
            Intent intent = new Intent(this, AlarmListActivityMaterial.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The options bundle makes the Explode exit transition set up in onCreate run when the
            // next activity starts.
            Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(this).toBundle();
            startActivity(intent, bundle);
        }
    }

    /**
     * Receives codes from the list fragment. Each detail code (11–15, 21, 24) is handled the same
     * way: a hidden pane (INVISIBLE or GONE) is opened by a design-specific slide, and a visible
     * one is refreshed through showSettingsDetails. For example, code 12 under a non-1 design with
     * the pane GONE goes to translateSettingsScreen(12). Codes not listed in the switch are
     * ignored.
     */
    @Override
    public void onButtonClicked(int button) {
        switch (button) {
            case 21: {
                if (mSettingsDetails.getVisibility() == View.INVISIBLE || mSettingsDetails.getVisibility() == View.GONE) {
                    if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                        slideInSettingDetailsContainer(21);
                    } else {
                        translateSettingsScreen(21);
                    }
                } else {
                    showSettingsDetails(21);
                }
            }
            break;
            case 24: {
                if (mSettingsDetails.getVisibility() == View.INVISIBLE || mSettingsDetails.getVisibility() == View.GONE) {
                    if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                        slideInSettingDetailsContainer(24);
                    } else {
                        translateSettingsScreen(24);
                    }
                } else {
                    showSettingsDetails(24);
                }
            }
            break;
            case 15: {
                if (mSettingsDetails.getVisibility() == View.INVISIBLE || mSettingsDetails.getVisibility() == View.GONE) {
                    if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                        slideInSettingDetailsContainer(15);
                    } else {
                        translateSettingsScreen(15);
                    }
                } else {
                    showSettingsDetails(15);
                }
            }
            break;
            case 12: {
                if (mSettingsDetails.getVisibility() == View.INVISIBLE || mSettingsDetails.getVisibility() == View.GONE) {
                    if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                        slideInSettingDetailsContainer(12);
                    } else {
                        translateSettingsScreen(12);
                    }
                } else {
                    showSettingsDetails(12);
                }
            }
            break;
            case 11: {
                if (mSettingsDetails.getVisibility() == View.INVISIBLE || mSettingsDetails.getVisibility() == View.GONE) {
                    if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                        slideInSettingDetailsContainer(11);
                    } else {
                        translateSettingsScreen(11);
                    }
                } else {
                    showSettingsDetails(11);
                }
            }
            break;
            case 13: {
                if (mSettingsDetails.getVisibility() == View.INVISIBLE || mSettingsDetails.getVisibility() == View.GONE) {
                    if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                        slideInSettingDetailsContainer(13);
                    } else {
                        translateSettingsScreen(13);
                    }
                } else {
                    showSettingsDetails(13);
                }
            }
            break;
            case 14: {
                if (mSettingsDetails.getVisibility() == View.INVISIBLE || mSettingsDetails.getVisibility() == View.GONE) {
                    if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                        slideInSettingDetailsContainer(14);
                    } else {
                        translateSettingsScreen(14);
                    }
                } else {
                    showSettingsDetails(14);
                }
            }
            break;
            case 22:
            case 16:
            case 19:
            case 17:
            case 18:
            case 20:
            case 23:
            case 100: {
                slideOutSettingDetailsContainer();
            }
            break;
            // Codes 1 and 2 both leave the screen through the exit slide, to the alarm list and to
            // tips.
            case 1: {
                fullSlideOut(1);
            }
            break;
            case 3: {
                // Passes the application's tracker and the preferences along to the share dialog
                // helper.
                Methods.openShareAppDialog(this, ((MyAppClass) getApplication()).getTracker(), pref);
            }
            break;
            case 4: {
                Methods.openFeedbackDialog(this);
            }
            break;
            case 2: {
                fullSlideOut(2);
            }
            break;
        }
    }

    /**
     * The theme must be set before setContentView inflates the views, and window transition
     * features must be requested before content is added. That is why both happen ahead of
     * setContentView in each branch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            setTheme(R.style.AppThemeAppcompat);
            setContentView(R.layout.settings_container);
        } else {
            // Color values 1–8 map to a theme. Any other value skips setTheme, so the activity
            // keeps the theme it was launched with.
            switch (pref.getInt("com.fux.alarmclock.themeColor",1)){
                case 1:{
                    setTheme(R.style.materialDark);
                }
                break;
                case 2:{
                    setTheme(R.style.materialDarkBlue);
                }
                break;
                case 3:{
                    setTheme(R.style.materialDarkPink);
                }
                break;
                case 4:{
                    setTheme(R.style.materialDarkDeepOrange);
                }
                break;
                case 5:{
                    setTheme(R.style.gradient);
                }
                break;
                case 6:{
                    setTheme(R.style.gradientBlue);
                }
                break;
                case 7:{
                    setTheme(R.style.gradientRed);
                }
                break;
                case 8:{
                    setTheme(R.style.gradientOrange);
                }
                break;
            }
            // The Explode transitions set here are the ones used when this screen starts the
            // Material alarm list with a scene-transition bundle.
            getWindow().setAllowEnterTransitionOverlap(true);
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setExitTransition(new Explode());
            getWindow().setEnterTransition(new Explode());
            setContentView(R.layout.settings_container_material);
        }
        // Tablets follow the stored orientation preference, where 1 means landscape and any other
        // value portrait; non-tablets are always locked to portrait.
        if (getResources().getBoolean(R.bool.isTablet)) {
            if (pref.getInt("com.fux.alarmclock.tabletOrientation", 1) == 1)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // Whether the list view exists in the inflated layout decides two-pane mode. Every
        // animation method relies on the views and animations set up in this block.
        if (findViewById(R.id.settings_list) != null) {

            mSettingsList = findViewById(R.id.settings_list);
            mSettingsDetails = (FrameLayout) findViewById(R.id.settings_detail_container);

            // If the list view is present, the activity is in two-pane mode.
            mTabletOnLandscape = true;
            // For he, iw and ar, the container is forced left-to-right so the two panes keep the
            // same order. mHebrew then mirrors the slide directions instead.
            if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("ar")) {
                mHebrew = true;
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llSettingsScreenContainer);
                 linearLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            // The animations must be loaded before any button code arrives, because every
            // transition method dereferences them.
            slideInAnimationForSettingsList();

        }else
            mTabletOnLandscape = false;

    }

    /**
     * Called from the list fragment. The value is read only when a TalkingAlarmFragment is
     * created, so it must arrive before code 24 to take effect.
     */
    @Override
    public void onDataSent(boolean supported) {
        mLanguageIsSupported = supported;
    }

    /**
     * The home button always opens the Material alarm list with a scene transition, whatever the
     * stored design value. Other items fall back to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {

            case android.R.id.home:
                Intent intent = new Intent(this, AlarmListActivityMaterial.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(this).toBundle();
                startActivity(intent, bundle);
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    /**
     * The first resume only arms mShouldShowAd, and each later resume shows the shared
     * interstitial if the application allows it and the ad has loaded. A null or unloaded ad is
     * skipped without retrying.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mShouldShowAd) {
            if (MyAppClass.shouldShowAd()) {
                InterstitialAd interstitialAd = MyAppClass.sInterstitialAdUserPerformedAction;
                if (interstitialAd != null) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }
        } else {
            mShouldShowAd = true;
        }
    }
}
