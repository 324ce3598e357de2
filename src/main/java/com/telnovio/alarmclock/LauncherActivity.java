package com.telnovio.alarmclock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;
import java.util.Random;
import java.util.UUID;

/**
 * Entry screen: sets up analytics, ads and the tracking sample, then hands over to the alarm list
 * in the chosen theme.
 */
public class LauncherActivity extends Activity {

    private static final int TRACK_USER_RATE = 300; // Approximately 1 out of 300 users
    private static final String STARTING_DATE = "startingDate";
    private static final int STARTING_DATE_DEFAULT = -1;
    private static final int TRACK_TIME_LENGTH = 604800; // 1 Week in seconds

    public static final String SHOULD_TRACK_USER = "shouldTrackb";
    public static final String TRACK_TIME_EXPIRED = "trackTimeExpired";
    SharedPreferences pref;
    Tracker t;

    private void navigateToAlarmsList() {
        Intent intentNavigateToAlarmList;
        int theme = pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign);
        if (theme == 1) {
            intentNavigateToAlarmList = new Intent(this, AlarmListActivity.class);
            // Keeps Methods.sClassicTheme in step with the activity being opened.
            Methods.sClassicTheme = true;
        } else {
            intentNavigateToAlarmList = new Intent(this, AlarmListActivityMaterial.class);
            Methods.sClassicTheme = false;
        }
        // Start the alarm list in a new, cleared task
        intentNavigateToAlarmList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentNavigateToAlarmList);


        // No transition animation in the classic theme
        if (theme == 1) {
            // Must follow startActivity to affect that transition.
            overridePendingTransition(0, 0);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(this);


        // Get reference to the Analytical tracker (of Google Analytics)
        try {
            // t stays null if the application is not a MyAppClass, so later uses check it.
            MyAppClass application = (MyAppClass) getApplication();
            t = application.getTracker();
        }catch (ClassCastException e) {
            // Ignore
        }
        // Enable advertising ID collection in Google Analytics
        if(t != null) {
            t.enableAdvertisingIdCollection(true);
        }


        // Checking if its the first time the user opens the app on this version
        boolean isItFirstTimeOnVersion = pref.getBoolean("isItFirstTimeOnVersion010006", true);

        // Check if it's the A or B group (before set pref to false)
        if(isItFirstTimeOnVersion) {


            // Cleared before the language check, so a group is drawn at most once. Users in other
            // languages never get one.
            pref.edit().putBoolean("isItFirstTimeOnVersion010006", false).apply();

            // User A/B testing is performed only for the iw/en/he languages
            if(MyAppClass.sDefSystemLanguage.equals("en") || MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("he")) {


                pref.edit().putString("currentUserABTestingID", "102 First time message").apply();


                // The group is picked from the remainder of a random UUID's lower bits divided by 2
                long valueForGroupIdentification = UUID.randomUUID().getLeastSignificantBits() % 2;

                // An even value puts the user in group A
                boolean isUserInGroupA = (valueForGroupIdentification == 0);

                if (isUserInGroupA) {
                    // These two strings are matched exactly in the Flurry listener below; change
                    // them in both places together.
                    pref.edit().putString("versionOfTheUSer", "No first time message").apply();
                    // Tracking - Group A user
                    if (t != null) {
                        Methods.createEvent("abTesting", "102 First time message", "Users that do NOT have a first time message", t);
                    }
                } else {
                    pref.edit().putString("versionOfTheUSer", "With first time message").apply();
                    // Tracking - Group B user
                    if (t != null) {
                        Methods.createEvent("abTesting", "102 First time message", "Users that has a a first time message", t);
                    }
                }

            }
        }


        // Initializing the Google Ads
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");




        // ==================================================
        // Checking if a user should be tracked
        //
        // Checking if the tracking period is still running
        boolean trackTimeExpired = pref.getBoolean(TRACK_TIME_EXPIRED, false);
        if (!trackTimeExpired) {

            // Get the starting date
            long startingDate = pref.getLong(STARTING_DATE,STARTING_DATE_DEFAULT);

            // Get the current difference between now and the starting date in seconds
            long differenceInSec = -1;
            // The starting date wasn't set yet (this is the first time the check is done)
            if(startingDate == STARTING_DATE_DEFAULT) {

                pref.edit().putLong(STARTING_DATE, new Date().getTime()).apply();

                // Track roughly one out of TRACK_USER_RATE users
                Random r = new Random();
                int equalityCheckWith = 7;
                // nextInt(300) returns 0..299, so about 1 launch in 300 matches 7.
                if (r.nextInt(TRACK_USER_RATE) == equalityCheckWith) {
                    pref.edit().putBoolean(SHOULD_TRACK_USER, true).apply();
                }else {
                    pref.edit().putBoolean(SHOULD_TRACK_USER, false).apply();
                }

            }else {
                startingDate = pref.getLong(STARTING_DATE, STARTING_DATE_DEFAULT);
                differenceInSec = (new Date().getTime() - startingDate) / 1000;
            }


            // If the difference is bigger than TRACK_TIME_LENGTH, the user shouldn't be tracked anymore
            if(differenceInSec > TRACK_TIME_LENGTH) {
                pref.edit().putBoolean(TRACK_TIME_EXPIRED, true).apply();

                boolean shouldTrackUser = pref.getBoolean(SHOULD_TRACK_USER, false);
                if(shouldTrackUser) {
                    pref.edit().putBoolean(SHOULD_TRACK_USER, false).apply();
                }
            }
        }
        //
        // ==================================================





        /**
         * Initializing the Flurry
         */
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withListener(new FlurryAgentListener() { // Start Flurry listener
                    @Override
                    public void onSessionStarted() {



                        // Runs on each Flurry session, but the report is sent at most once: the
                        // flag is set before the event.
                        if (!pref.getBoolean("alreadyCheckedIfUserClickedOnMenuFirstTimeMessage", false)) {


                            // Only users who were put in an A/B group get reported.
                            if(pref.getString("versionOfTheUSer", "---").equals("With first time message")
                                    || pref.getString("versionOfTheUSer", "---").equals("No first time message")) {

                                // 7 days is 1 week
                                boolean usingAppMoreThan7Days = Methods.usingAppAtLeastNumberOfDay(pref, 7);

                                if (usingAppMoreThan7Days) {
                                    pref.edit().putBoolean("alreadyCheckedIfUserClickedOnMenuFirstTimeMessage", true).apply();

                                    String userGroup = "";

                                    if (pref.getString("versionOfTheUSer", "---").equals("With first time message")) {
                                        userGroup += "With first time message. ";
                                    } else if (pref.getString("versionOfTheUSer", "---").equals("No first time message")) {
                                        userGroup += "No first time message. ";
                                    }

                                    Methods.createEvent("Test user behavior", "Is user clicked on menu (first time message)", userGroup + "Clicked on menu = " + pref.getBoolean("isUserClickedOnMenu", false) + ". Clicked on FAQ = " + pref.getBoolean("isUserClickedOnFaq", false) + ". Clicked on troubleshooting = " + pref.getBoolean("isUserClickedOnTroubleshooting", false) + ". Clicked on settings = " + pref.getBoolean("isUserClickedOnSettings", false) + ".", t);
                                }



                            }
                        }
                    }
                })
                .build(this, "YOUR_FLURRY_API_KEY");






        // Runs last, after analytics, ads and tracking have been set up.
        navigateToAlarmsList();
    }

}
