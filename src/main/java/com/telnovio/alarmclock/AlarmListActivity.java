/*
 * Runs the main alarm screen and decides where a choice made in the alarm list is shown. On
 * phones, and on tablets whose layout has the tabs container, a choice opens AlarmActivity. On a
 * tablet layout without that container, a detail pane sits beside the list. That pane holds either
 * a QuickAlarmFragment, handled by the support FragmentManager, or an AlarmFragment, handled by
 * the platform FragmentManager, so swaps made from the list first remove the other manager's
 * fragment. Swaps run inside slide-animation callbacks: the pane slides out, its content changes,
 * and then it slides back in. A shared preference records which editor was shown last so that
 * onCreate can restore it, and onResume refills an empty pane.
 */
package com.telnovio.alarmclock;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;

public class AlarmListActivity extends FragmentActivity
        implements AlarmListFragment.Callback, QuickAlarmFragment.CallbackQuickAlarm {

    /**
     * Tag for a quick alarm fragment added from the list; onCreate restores a quick alarm under
     * ALARM_FRAGMENT_TAG instead.
     */
    private static final String QUICK_ALARM_TAG = "QATAG";
    private static final String ALARM_FRAGMENT_TAG = "AFTAG";

    /**
     * Preference key that remembers whether the detail pane last showed the quick alarm editor;
     * onCreate reads it to choose which fragment to restore on a fresh start.
     */
    public static final String LAST_ALARM_CLICKED_IS_QUICK_ALARM = "lastAlarmIsQuickAlarm";

    /**
     * Default shared preferences, assigned in onCreate before any other use.
     */
    SharedPreferences pref;
    /**
     * Detail pane of the two-pane layout; assigned only when the layout has no tabs container.
     */
    FrameLayout mAlarmDetailContainer;
    View mAlarmListContainer;
    InterstitialAd mInterstitialAdUserEnteredApp;
    /**
     * True only when the inflated layout lacks the tabs container; onItemSelected and onResume
     * branch on it.
     */
    boolean mTabletOnLandscape;
    boolean mHebrew = false;
    /**
     * The slide animations are loaded only in the two-pane branch of onCreate and stay null
     * otherwise; they come in pairs so that two chained animations can each carry their own
     * listener.
     */
    Animation mSlideIn = null;
    Animation mSlideIn2 = null;
    Animation mSlideOut = null;
    Animation mSlideOut2 = null;

    /**
     * Analytics tracker taken from the application object, which onCreate casts to MyAppClass.
     */
    Tracker tracker;

    /**
     * Called only with the settings or article codes; any other value would leave intent null.
     */
    private void navigateToActivityWithNoAnimation(int buttonTapped) {
        Intent intent = null;
        switch (buttonTapped) {
            case AlarmListFragment.USER_CLICKED_ON_SETTINGS_TAB:
                intent = new Intent(this, SettingsActivity.class);
                break;
            case AlarmListFragment.USER_CLICKED_ON_ARTICLE_TAB:
                intent = new Intent(this, TipsActivity.class);
                break;
        }
        intent.putExtra("activity", "AlarmListActivity");
        startActivity(intent);
        // Called right after startActivity; zero for both resources turns off the window
        // transition, since the list has already slid out.
        overridePendingTransition(0, 0); //no animation
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes before both
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(AlarmListActivity.this);
        // Each creation of this screen records that the alert screen is not open.
        pref.edit().putBoolean("alertScreenIsOpen", false).apply();
        tracker = ((MyAppClass) getApplication()).getTracker();

        Intent intent = getIntent();

        // On tablets a stored value of 1, which is also the default when nothing is stored, means
        // landscape and any other value means portrait; phones are always portrait.
        if (getResources().getBoolean(R.bool.isTablet)) {
            //set orientation according to sharedPref before setting the design
            if (pref.getInt("com.fux.alarmclock.tabletOrientation", 1) == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            //not a tablet, so we make it vertical
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //set the theme
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            //old design
            setContentView(R.layout.activity_main);
        } else {
            //new design
            try {
                // A theme value of 1 picks the old layout; any other value tries the material
                // layout and falls back to the old one if inflating it throws.
                setContentView(R.layout.activity_main_material);
            } catch (Exception e) {
                //fall back to the old design
                setContentView(R.layout.activity_main);
            }

        }

        // The same orientation rule is applied again once the content view is set.
        if (getResources().getBoolean(R.bool.isTablet)) {
            //set orientation according to sharedPref again after setting the design
            if (pref.getInt("com.fux.alarmclock.tabletOrientation", 1) == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            //not a tablet, so we make it vertical
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //Check whether the layout has the tabs container
        if (findViewById(R.id.tabsContainerMainScreen) == null) {
            //No tabs container. Device is a tablet on landscape

            mAlarmDetailContainer = (FrameLayout) findViewById(R.id.alarm_detail_container);
            // List container, animated on its own so that the list and the detail pane can slide
            // separately.
            mAlarmListContainer = findViewById(R.id.fragment_alarms_list);

            mTabletOnLandscape = true;
            // Only on a fresh start: after recreation the fragment managers restore the previous
            // detail fragment themselves, and adding another one would put two fragments in the
            // pane.
            if (savedInstanceState == null) {
                // QuickAlarmFragment goes through the support manager and AlarmFragment through
                // the platform manager, matching the Fragment type each one extends; both use the
                // same container and tag.
                if (pref.getBoolean(LAST_ALARM_CLICKED_IS_QUICK_ALARM, false)) {
                    getSupportFragmentManager().beginTransaction().replace(
                            R.id.alarm_detail_container,
                            new QuickAlarmFragment(),
                            ALARM_FRAGMENT_TAG).commit();
                } else {
                    getFragmentManager().beginTransaction().replace(
                            R.id.alarm_detail_container,
                            new AlarmFragment(),
                            ALARM_FRAGMENT_TAG).commit();
                }
            }

            // For the he, iw and ar system languages the container is forced left-to-right and the
            // in and out animation resources are swapped, so the slides run in the opposite
            // direction to other languages.
            if (MyAppClass.sDefSystemLanguage.equals("he")
                    || MyAppClass.sDefSystemLanguage.equals("iw")
                    || MyAppClass.sDefSystemLanguage.equals("ar")) {
                mHebrew = true;
                ((LinearLayout) findViewById(R.id.llFirstScreenContainer)).
                        setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                mSlideOut = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
                mSlideOut2 = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
                mSlideIn = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
                mSlideIn2 = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
            } else {
                mSlideOut = AnimationUtils.loadAnimation(this, R.anim.right_to_left_en);
                mSlideOut2 = AnimationUtils.loadAnimation(this, R.anim.right_to_left_en);
                mSlideIn = AnimationUtils.loadAnimation(this, R.anim.left_to_right_en);
                mSlideIn2 = AnimationUtils.loadAnimation(this, R.anim.left_to_right_en);
            }

            // With the "shouldSlide" extra, the detail pane starts hidden; the list slides in
            // first, the end of that slide starts mSlideIn2 on the pane, and the end of mSlideIn2
            // makes the pane visible.
            if (intent.hasExtra("shouldSlide")) {
                mAlarmDetailContainer.setVisibility(View.INVISIBLE);
                mSlideIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mSlideIn2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mAlarmDetailContainer.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        mAlarmDetailContainer.startAnimation(mSlideIn2);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mAlarmListContainer.startAnimation(mSlideIn);
            }
        } else {
            mTabletOnLandscape = false;
        }
    }


    /**
     * In two-pane mode alarmID is either an alarm id or one of AlarmListFragment's tab codes; in
     * single-pane mode the value is passed straight to AlarmActivity.
     */
    @Override
    public void onItemSelected(final int alarmID) {
        if (mTabletOnLandscape) {
            //if id == -50 then share the app
            //if id == -60 then feedback
            //if id == -30 then settings
            //if id == -40 then tips
            if (alarmID == AlarmListFragment.USER_CLICKED_ON_SHARE_TAB) {
                // Share and feedback open dialogs directly, without animating or changing the
                // pane.
                Methods.openShareAppDialog(this, ((MyAppClass) getApplication()).getTracker(), pref);
            } else if (alarmID == AlarmListFragment.USER_CLICKED_ON_FEEDBACK_TAB) {
                Methods.openFeedbackDialog(this);
            } else {

                // Every other choice first slides the detail pane out, and the work happens in
                // onAnimationEnd, so the content changes only after the pane has left the screen.
                mSlideOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (alarmID == AlarmListFragment.USER_CLICKED_ON_QUICK_ALARM) {
                            //show quick alarm fragment
                            mAlarmDetailContainer.setVisibility(View.INVISIBLE);
                            // The editor sits in the same pane through the platform manager.
                            Fragment editor = getFragmentManager().findFragmentById(R.id.alarm_detail_container);
                            // Each manager replaces only its own fragments in the container, so
                            // the platform AlarmFragment has to be removed explicitly, or it would
                            // stay in the pane under the quick alarm.
                            if (editor != null) getFragmentManager().beginTransaction().remove(editor).commit();
                            getSupportFragmentManager().beginTransaction().replace(
                                    R.id.alarm_detail_container,
                                    new QuickAlarmFragment(),
                                    QUICK_ALARM_TAG).commit();
                            // Remembered so that a fresh onCreate restores the quick alarm editor.
                            pref.edit().putBoolean(LAST_ALARM_CLICKED_IS_QUICK_ALARM, true).apply();
                            // The listener is set again each time because mSlideIn is shared by
                            // several branches; this one makes the pane visible once the slide-in
                            // ends.
                            mSlideIn.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    mAlarmDetailContainer.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });

                            mAlarmDetailContainer.startAnimation(mSlideIn);
                        } else if (alarmID == AlarmListFragment.USER_CLICKED_ON_NORMAL_ALARM) {
                            //show new alarm fragment
                            mAlarmDetailContainer.setVisibility(View.INVISIBLE);
                            // The quick alarm sits in the same pane through the support manager.
                            android.support.v4.app.Fragment quick = getSupportFragmentManager().findFragmentById(R.id.alarm_detail_container);
                            // Same pattern as the quick alarm branch, mirrored: the
                            // support-managed quick alarm is removed before the platform manager
                            // puts a new AlarmFragment in the pane.
                            if (quick != null) getSupportFragmentManager().beginTransaction().remove(quick).commit();
                            getFragmentManager().beginTransaction().replace(
                                    R.id.alarm_detail_container,
                                    new AlarmFragment(),
                                    ALARM_FRAGMENT_TAG).commit();
                            pref.edit().putBoolean(LAST_ALARM_CLICKED_IS_QUICK_ALARM, false).apply();
                            mSlideIn.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    mAlarmDetailContainer.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            mAlarmDetailContainer.startAnimation(mSlideIn);

                        } else if (alarmID == AlarmListFragment.USER_CLICKED_ON_SETTINGS_TAB
                                || alarmID == AlarmListFragment.USER_CLICKED_ON_ARTICLE_TAB) {
                            // Settings and tips hide the pane, slide the list out with mSlideOut2,
                            // and only when that slide ends hide the list and open the target
                            // activity.
                            mAlarmDetailContainer.setVisibility(View.INVISIBLE);
                            mSlideOut2.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    mAlarmListContainer.setVisibility(View.INVISIBLE);
                                    switch (alarmID) {
                                        case AlarmListFragment.USER_CLICKED_ON_SETTINGS_TAB:
                                            navigateToActivityWithNoAnimation(AlarmListFragment.USER_CLICKED_ON_SETTINGS_TAB);
                                            break;
                                        case AlarmListFragment.USER_CLICKED_ON_ARTICLE_TAB:
                                            navigateToActivityWithNoAnimation(AlarmListFragment.USER_CLICKED_ON_ARTICLE_TAB);
                                            break;
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });

                            mAlarmListContainer.startAnimation(mSlideOut2);
                        } else {


                            // push alarm_id to individual alarm fragment
                            AlarmFragment newFragment = AlarmFragment.newInstance(alarmID);
                            // Any other value is treated as an existing alarm id: the quick alarm
                            // is removed and the preference cleared, as in the new alarm branch.
                            android.support.v4.app.Fragment quick = getSupportFragmentManager().findFragmentById(R.id.alarm_detail_container);
                            // commitAllowingStateLoss is used because this runs in an animation
                            // callback that can fire after the activity has saved its state, when
                            // commit would throw IllegalStateException.
                            if (quick != null) getSupportFragmentManager().beginTransaction().remove(quick).commitAllowingStateLoss();
                            pref.edit().putBoolean(LAST_ALARM_CLICKED_IS_QUICK_ALARM, false).apply();

                            // Execute a transaction, replacing any existing fragment
                            // with this one inside the frame.
                            FragmentTransaction ft =
                                    getFragmentManager().beginTransaction();
                            ft.replace(R.id.alarm_detail_container, newFragment, ALARM_FRAGMENT_TAG);
                            ft.commitAllowingStateLoss();
                            mAlarmDetailContainer.startAnimation(mSlideIn);

                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mAlarmDetailContainer.startAnimation(mSlideOut);

            }
        } else {
            // single panel, so go to an individual alarms activity for this one
            Intent intent = new Intent(this, AlarmActivity.class);
            // Single pane: the chosen value is handed to AlarmActivity under this extra key.
            intent.putExtra("com.fux.alarmclock.alarm_id", alarmID);
            startActivity(intent);
        }
    }

    @Override
    public void onQuickAlarmCreated(int alarmID) {
        // Reads the alarm back through AlarmLab, which returns a new unsaved Alarm for an unknown
        // id; the writes that follow store a toast flag, this alarm's id and the SHOW_HOUR
        // notification type as three separate apply calls.
        Alarm alarm = AlarmLab.get(this).getAlarm(alarmID);
        // save in shared preferences that the app should show Toast
        PreferenceManager.getDefaultSharedPreferences(AlarmListActivity.this).
                edit().putBoolean("com.fux.alarmclock.showToast", true).apply();
        //save the id of the newly created alarm
        PreferenceManager.getDefaultSharedPreferences(AlarmListActivity.this).
                edit().putInt("android.content.Intent.alarmId", alarm.getId()).apply();
        //save the type of the notification to show
        PreferenceManager.getDefaultSharedPreferences(AlarmListActivity.this).
                edit().putInt("android.content.Intent.notificationType", AlarmListFragment.SHOW_HOUR).apply();
        //to reload the activity
        //first, set the intent
        Intent intent = new Intent(this, AlarmListActivity.class);
        // Reloads the screen: finishing this instance before starting a fresh one with the
        // no-animation flag replaces it without a visible transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        //then finish this one and start the new activity
        finish();
        startActivity(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // In two-pane mode a new AlarmFragment is added only when neither manager has a fragment
        // in the pane; the platform fragment is looked up by tag and the support fragment by
        // container id.
        FragmentManager fm = getFragmentManager();
        // Keeps the detail pane from being empty in two-pane mode. The quick alarm is searched in
        // the support fragment manager.
        if (mTabletOnLandscape) {
            Fragment editor = fm.findFragmentByTag(ALARM_FRAGMENT_TAG);
            android.support.v4.app.Fragment quick = getSupportFragmentManager().findFragmentById(R.id.alarm_detail_container);
            if (editor == null && quick == null) {
                fm.beginTransaction()
                        .replace(R.id.alarm_detail_container, new AlarmFragment(), ALARM_FRAGMENT_TAG)
                        .commit();
            }
        }
    }
}
