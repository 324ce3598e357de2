/*
 * Holds process-wide settings and ad state in static fields that other classes read directly.
 * onCreate records the system language and configuration and starts the Flurry agent. It sets the
 * default design to material (2) and creates the interstitial, whose listener timestamps each
 * shown ad and tracks whether one is open. shouldShowAd combines that timestamp with an
 * alert-screen flag, so it depends on onCreate having assigned pref first.
 */
package com.telnovio.alarmclock;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;
import java.util.Locale;

public class MyAppClass extends Application {
    public static int sDefaultDesign;
    public static boolean sDefaultGraduallyIncreaseVolume;

    public static String sDefSystemLanguage;
    public static Configuration config;

    /**
     * True between the interstitial's onAdOpened and onAdClosed callbacks.
     */
    public static boolean sIsInterstitialOpen = false;
    public static InterstitialAd sInterstitialAdUserPerformedAction;

    static AdLoader sAdLoader;

    //after this amount of time we should show ad (1m)
    static final long ADS_INTERVAL = 60 * 1000;
    /**
     * Preference keys: the time of the last shown ad in epoch milliseconds, an alert-screen flag
     * read by shouldShowAd, and the time the app process last started.
     */
    static final String LAST_TIME_SHOWED_AD = "lastTimeShowedAd";
    static final String ALERT_SCREEN_IS_OPEN = "alertScreenIsOpen";
    static final String LAST_TIME_ENTERED_APP = "lastTimeEnteredApp";

    static SharedPreferences pref;

    static NativeContentAd sNativeContentAd;
    static NativeAppInstallAd sNativeAppInstallAd;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the static language in step with configuration changes, so later reads of
        // sDefSystemLanguage see the new language.
        sDefSystemLanguage = newConfig.locale.getLanguage();
        config = newConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sDefSystemLanguage = Locale.getDefault().getLanguage();
        config = getResources().getConfiguration();

        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, "FLURRY_API_KEY");

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // material design by default
        sDefaultDesign = 2;

        sInterstitialAdUserPerformedAction = new InterstitialAd(this);
        sInterstitialAdUserPerformedAction.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id_user_performed_action));
        sInterstitialAdUserPerformedAction.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After the ad closes, another load is requested and the open flag is cleared.
                requestNewInterstitial();
                sIsInterstitialOpen = false;
                super.onAdClosed();
            }

            @Override
            public void onAdOpened() {
                // shouldShowAd compares this timestamp against ADS_INTERVAL.
                pref.edit().putLong(LAST_TIME_SHOWED_AD, new Date().getTime()).apply();
                sIsInterstitialOpen = true;
                super.onAdOpened();
            }
        });

        sIsInterstitialOpen = false;

        requestNewInterstitial();

        pref.edit().putLong(LAST_TIME_ENTERED_APP, new Date().getTime()).apply();
    }

    public static void requestNewInterstitial() {
        new AdRequest.Builder().build();

        if (sInterstitialAdUserPerformedAction != null) {
            InterstitialAd ad = sInterstitialAdUserPerformedAction;
        }
    }


    /*
     * showing an ad depends on whether the alert screen is open and when the last ad was shown
     */
    static boolean shouldShowAd() {

        // skip showing if alert screen is on top of it
        if (pref.getBoolean(ALERT_SCREEN_IS_OPEN, false)) {
            return false;
        }

        long lastTimeShowedAd;
        long currentTime = new Date().getTime();
        boolean shouldShowAd = true;

        // A stored -1 means no ad has been shown yet, which always allows one. Otherwise the gap
        // must exceed 60000 ms: an ad shown 30000 ms or exactly 60000 ms ago gives false, and one
        // shown 61000 ms ago gives true.
        lastTimeShowedAd = pref.getLong(LAST_TIME_SHOWED_AD, -1);
        if (lastTimeShowedAd != -1 && currentTime - lastTimeShowedAd <= ADS_INTERVAL) {
            shouldShowAd = false;
        }

        return shouldShowAd;
    }

    /***
     * ######################################Google analytics support###############################
     */

    synchronized public Tracker getTracker() {
        // Each call creates a new Tracker from the tracker XML config; synchronized serialises
        // callers, and this method keeps no reference to the tracker it returns.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        return analytics.newTracker(R.xml.tracker);
    }
}
