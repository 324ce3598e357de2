/*
 * Robolectric tests that open the questions-and-answers and troubleshooting screens in the default
 * and the classic theme, check their visible text, and check where every Back, Up and button tap
 * leads. Each test builds its screen through open, reads the flattened view text through texts and
 * reads the next launch through next. Robolectric records started activities instead of running
 * them, so each navigation step is checked by taking the latest recorded intent. The classic theme
 * is chosen by writing 1 to the theme preference, which must happen before open builds the screen.
 */
package com.telnovio.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Issue 8, jobs 4 and 5: the FAQ and troubleshooting screens, their buttons, Back and Up. */
@RunWith(RobolectricTestRunner.class)
public class FaqAndTroubleshootingTest {

    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.telnovio.alarmclock";
    /**
     * next reports "cleared task" only when both flags are present, because it compares the masked
     * flags with this combined value; an intent with only NEW_TASK reports nothing extra.
     */
    private static final int CLEARED_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    /**
     * JUnit makes a new instance for each test, so these fields are read from the application the
     * runner prepared for that test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetAlarmLab();
    }

    private static FragmentActivity open(Class<? extends FragmentActivity> screen) {
        // setup() drives the activity through create, start and resume; idling the main looper
        // afterwards runs work posted during those steps, so the views are complete before the
        // test reads them.
        FragmentActivity activity = Robolectric.buildActivity(screen).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String texts(Activity activity) {
        // The text is gathered from the content root and turned into the bracketed,
        // comma-separated form that the expected strings use, headings and buttons included in
        // screen order.
        return AppTestSupport.texts(activity.findViewById(android.R.id.content)).toString();
    }

    /** The next started activity's simple name, and whether it clears the task; or the chooser's base intent. */
    private static String next(Activity activity) {
        // Each call takes one recorded launch. If nothing was started, started is null and the
        // next line throws, which fails the test.
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A share or mail goes out wrapped in a chooser, so the useful data sits in the inner
        // intent under EXTRA_INTENT.
        if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
            Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
            String[] to = send.getStringArrayExtra(Intent.EXTRA_EMAIL);
            // Yields for example "chooser text/plain [subject] body"; the " to <first address>"
            // part appears only when EXTRA_EMAIL is set, as for the support mail.
            return "chooser " + send.getType() + (to == null ? "" : " to " + to[0]) + " ["
                    + send.getStringExtra(Intent.EXTRA_SUBJECT) + "] " + send.getStringExtra(Intent.EXTRA_TEXT);
        }
        // The short class name is relative to the package, which is why the expected values begin
        // with a dot, as in ".AlarmListActivityMaterial".
        String name = started.getComponent().getShortClassName();
        return name + ((started.getFlags() & CLEARED_TASK) == CLEARED_TASK ? " cleared task" : "");
    }

    @Test
    public void faqShowsItsQuestionsAndAnswersAndShareBackAndUpWork() {
        FragmentActivity faq = open(FaqActivity.class);
        assertEquals("Questions and answers", ((Toolbar) faq.findViewById(R.id.toolbar)).getTitle());
        assertEquals("[Questions and answers, The ads are annoying. What can I do?, "
                + "Ads bother you? Tap Send feedback and let us know., Can I remove the ads?, The ads keep the app free., "
                + "Can you add a feature?, Want a new feature? Tap Send feedback and tell us., "
                + "How do I change the alarm volume?, Use the volume slider in the alarm editor. The alarm can also start "
                + "quietly and grow louder (see Settings)., I love the app. How can I help?, "
                + "Rate the app and tell your friends about it., I really love the app!, "
                + "Thank you! Share it with the people you care about., Share the app]", texts(faq));

        // Share sends plain text whose subject is the invitation and whose body is the store link.
        faq.findViewById(R.id.btnShare).performClick();
        assertEquals("chooser text/plain [Try this alarm clock] " + STORE_LINK, next(faq));
        // Back and Up are checked one after the other, and each must start the material list in a
        // fresh task.
        faq.onBackPressed();
        assertEquals(".AlarmListActivityMaterial cleared task", next(faq));
        // Up is delivered as the home menu item; clickMenuItem returns true only if the activity
        // handled it.
        assertTrue(shadowOf(faq).clickMenuItem(android.R.id.home));
        assertEquals(".AlarmListActivityMaterial cleared task", next(faq));
    }

    @Test
    public void classicFaqDrawsItsOwnTitleBarWhoseBackButtonsReturnToTheClassicList() {
        pref.edit().putInt("com.fux.alarmclock.theme", 1).apply();
        FragmentActivity faq = open(FaqActivity.class);
        // In the classic theme the toolbar is hidden and the layout's own title bar is shown in
        // its place.
        assertEquals(View.GONE, faq.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, faq.findViewById(R.id.llFaqTitle).getVisibility());
        // The classic screen has two separate back controls, a button and an image button, and
        // both lead to the classic list.
        faq.findViewById(R.id.btnBack).performClick();
        assertEquals(".AlarmListActivity cleared task", next(faq));
        faq.findViewById(R.id.ibFaqBack).performClick();
        assertEquals(".AlarmListActivity cleared task", next(faq));
    }

    @Test
    public void troubleshootingShowsItsFragmentAndBackAndUpReturnToTheList() {
        FragmentActivity screen = open(TroubleshootingActivity.class);
        // The fragment is found by the tag the activity adds it under; a wrong tag gives null and
        // the instanceof check fails.
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag("Troubleshooting");
        assertTrue(fragment instanceof TroubleshootingFragment);
        // assertSame proves the fragment's root view was attached directly into the container, not
        // into some other layout.
        assertSame(screen.findViewById(R.id.flFragmentContainer), fragment.getView().getParent());
        assertEquals("Troubleshooting", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
        assertEquals("[Troubleshooting, The alarm does not ring when the phone is on silent, "
                + "Open Settings and turn on \"Ring in silent mode\". When it is off, an alarm that goes off while the phone "
                + "is silent neither rings nor opens its screen., The alarm is too quiet, The alarm plays at the media volume "
                + "unless you turn on \"Use the alarm volume\" in Settings; then the phone's alarm volume applies. Turn up "
                + "the volume the alarm uses. If gradual volume increase is on, the alarm starts quietly and gets louder over "
                + "the time you set., The alarm did not go off, Check that the alarm is switched on in the alarm list and that "
                + "its days are chosen. Some phones stop apps in the background to save battery: exclude this app from "
                + "battery optimization and from any task killer., A YouTube alarm did not play, A YouTube video needs an "
                + "internet connection when the alarm goes off. If the phone may be offline, choose a ringtone or a song "
                + "saved on the phone., Still having a problem?, Write to us and tell us what happened. The mail includes "
                + "your phone model and Android version., Contact us]", texts(screen));

        screen.onBackPressed();
        assertEquals(".AlarmListActivityMaterial cleared task", next(screen));
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        assertEquals(".AlarmListActivityMaterial cleared task", next(screen));
        // Back and Up start the list, but this screen is not finished by them.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void classicTroubleshootingBarGoesBackAndContactWritesToSupport() {
        pref.edit().putInt("com.fux.alarmclock.theme", 1).apply();
        FragmentActivity screen = open(TroubleshootingActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llTroubleshootingTitle).getVisibility());
        screen.findViewById(R.id.ibTroubleshootingBack).performClick();
        assertEquals(".AlarmListActivity cleared task", next(screen));
        screen.findViewById(R.id.btnTroubleshootingBack).performClick();
        assertEquals(".AlarmListActivity cleared task", next(screen));
        screen.findViewById(R.id.btnTroubleshootingContact).performClick();
        // The mail body is built from the Build values the runner reports, so the expected text
        // matches on any test machine.
        assertEquals("chooser message/rfc822 to support@mail.example [Alarm Clock troubleshooting] Phone: "
                + Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid: " + Build.VERSION.RELEASE + "\n\nWhat happened:\n",
                next(screen));
    }
}
