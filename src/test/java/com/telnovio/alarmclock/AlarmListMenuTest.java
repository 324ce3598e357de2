/*
 * Exercises the alarm list's menus and rate prompts under Robolectric. It covers the row
 * long-press popup (delete, duplicate), the toolbar overflow and navigation drawer, the classic
 * design's tabs and DialogMenu, and the rate dialogs whose appearance depends on stored
 * preferences. Each test writes preferences or alarms first and then opens a fresh list, and the
 * list is checked as it opens. describe and walk turn started intents into short names, so a whole
 * menu's effect can be compared as one string.
 */
package com.telnovio.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs 5 and 6: the row's long-press menu, the list's menus and the rate dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AlarmListMenuTest {

    /**
     * MENU_IDS and MENU_STARTS run in parallel: entry i of MENU_STARTS is what selecting
     * MENU_IDS[i] must start, in describe's format, and the overflow and drawer menus share both.
     */
    private static final int[] MENU_IDS = {R.id.action_settings, R.id.action_troubleshooting, R.id.faq,
            R.id.action_fall_asleep, R.id.action_articles, R.id.action_send_feedback, R.id.action_share};
    private static final String MENU_STARTS = "[SettingsActivity, TroubleshootingActivity, FaqActivity, "
            + "FallAsleepActivity, TipsActivity, chooser message/rfc822, chooser text/plain]";

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetAlarmLab();
    }

    private Activity openList() throws Exception {
        Activity list = Robolectric.buildActivity(AlarmListActivityMaterial.class).setup().get();
        AppTestSupport.idleLoaders();
        return list;
    }

    /** Long-presses the row at position, as the list's long-click does, and clicks the popup's button. */
    private void longPressAndClick(Activity list, int position, int buttonId) throws Exception {
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        // The long click must report that it was handled. The popup is then taken from the
        // application shadow as the latest one shown. Clicking one of its buttons must dismiss it.
        assertTrue(listView.getChildAt(position).performLongClick());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(buttonId).performClick();
        AppTestSupport.idleLoaders();
        assertFalse(popup.isShowing());
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (Alarm alarm : AlarmLab.get(app).getAlarms()) {
            labels.add(alarm.toString());
        }
        return labels;
    }

    private int scheduledAlarmId() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Exactly one alarm was just asserted, so the next scheduled alarm is that one.
        return shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("id", -1);
    }

    private Notification notificationZero() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** What a started intent opens: the activity's simple name, or the chooser and the type it offers. */
    private static String describe(Intent started) {
        // A chooser is described by the MIME type of the ACTION_SEND it wraps. Any other intent is
        // described by the text after the last '.' of its class name, so "a.b.SettingsActivity"
        // becomes "SettingsActivity".
        if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, inner.getAction());
            return "chooser " + inner.getType();
        }
        String name = started.getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** Selects each entry of menu in MENU_IDS order and returns what each one started. */
    private static List<String> walk(Activity activity, Menu menu) {
        List<String> started = new ArrayList<>();
        for (int id : MENU_IDS) {
            // performIdentifierAction must report that the item was found and run. Every pass
            // takes one started intent and records "nothing" when there is none, so the result
            // stays aligned with MENU_IDS.
            assertTrue(menu.performIdentifierAction(id, 0));
            Intent next = shadowOf(activity).getNextStartedActivity();
            started.add(next == null ? "nothing" : describe(next));
        }
        return started;
    }

    private static String daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -days);
        // dd/MM/yyyy is the form the tests write into firstTime, lastTIME and delayStartingDate
        // and compare back against; daysAgo(0) is today.
        return new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime());
    }

    private DialogFragment rateDialog(Activity list, String tag) {
        // The rate prompt is a support DialogFragment looked up by tag ("rateNew" or "rate"); null
        // means the list did not show it.
        return (DialogFragment) ((android.support.v4.app.FragmentActivity) list)
                .getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void longPressDeleteRemovesThatRowAndReschedulesTheNext() throws Exception {
        AppTestSupport.storeAlarm(7, 0, "First", true);
        Alarm second = AppTestSupport.storeAlarm(8, 0, "Second", true);
        Activity list = openList();

        // Row 0 is "First", as the remaining label proves. Deleting it must move the schedule to
        // "Second" and put 08:00 into notification 0.
        longPressAndClick(list, 0, R.id.btnDeleteAlarm);

        assertEquals("[Second]", labels().toString());
        assertEquals(second.getId(), scheduledAlarmId());
        assertTrue(notificationZero().extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("08:00"));
        List<String> texts = AppTestSupport.texts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Second") && !texts.contains("First"));
    }

    @Test
    public void longPressDuplicateInsertsACopyOpensItAndKeepsTheNotification() throws Exception {
        // Gym is stored off, while its copy below must come back on and scheduled.
        Alarm gym = AppTestSupport.storeAlarm(6, 30, "Gym", false);
        Activity list = openList();

        longPressAndClick(list, 0, R.id.btnDuplicateAlarm);

        List<Alarm> rows = AlarmLab.get(app).getAlarms();
        assertEquals(2, rows.size());
        // The copy is picked by having a different id, not by its place in the list.
        Alarm copy = rows.get(0).getId() == gym.getId() ? rows.get(1) : rows.get(0);
        assertEquals("Gym", copy.toString());
        assertEquals(6, copy.getHourOfDay());
        assertEquals(30, copy.getMinute());
        assertEquals(Alarm.ACTIVE, copy.isOn());
        assertEquals(copy.getId(), scheduledAlarmId());
        Intent editor = shadowOf(list).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), editor.getComponent().getClassName());
        // The duplicate is opened straight in the editor, keyed by the copy's id.
        assertEquals(copy.getId(), editor.getIntExtra("com.fux.alarmclock.alarm_id", -1));
        // Duplicate cancels notification 0; the copy is on and next, so it must be posted again.
        assertTrue(notificationZero().extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("06:30"));
    }

    @Test
    public void overflowMenuAndDrawerStartEachScreenAndIntent() throws Exception {
        Activity list = openList();
        Menu overflow = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu();
        // Besides starting each screen, the overflow entries set the three "clicked" flags checked
        // below.
        assertEquals(MENU_STARTS, walk(list, overflow).toString());
        assertTrue(pref.getBoolean("isUserClickedOnSettings", false));
        assertTrue(pref.getBoolean("isUserClickedOnTroubleshooting", false));
        assertTrue(pref.getBoolean("isUserClickedOnFaq", false));

        // With this value, a newly opened list shows the navigation drawer, and its menu must
        // start the same things in the same order.
        pref.edit().putString("versionOfTheUSer", "With drawer").apply();
        Activity drawer = openList();
        NavigationView nav = (NavigationView) drawer.findViewById(R.id.nav_view);
        assertEquals(MENU_STARTS, walk(drawer, nav.getMenu()).toString());
    }

    @Test
    public void classicTabsOpenSettingsAndTheDialogMenuWhoseEntriesStartEachScreen() throws Exception {
        // Theme 1 selects the classic design; the launcher's started intent is reused to open
        // AlarmListActivity.
        pref.edit().putInt("com.fux.alarmclock.theme", 1).apply();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent toList = shadowOf(launcher).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(AlarmListActivity.class, toList).setup().get();
        ShadowLooper.idleMainLooper();

        list.findViewById(R.id.alarmsListSettingsTab).performClick();
        assertEquals("SettingsActivity", describe(shadowOf(list).getNextStartedActivity()));
        // The settings tab also finishes the list.
        assertTrue(list.isFinishing());

        list.findViewById(R.id.alarmsListMenuTab).performClick();
        // executePendingTransactions makes the DialogMenu fragment findable under tag "menu" at
        // once.
        list.getFragmentManager().executePendingTransactions();
        DialogMenu menu = (DialogMenu) list.getFragmentManager().findFragmentByTag("menu");
        Dialog dialog = menu.getDialog();
        assertTrue(dialog.isShowing());
        // These entries come in a different order than MENU_IDS, so their expected starts are
        // listed separately.
        int[] entries = {R.id.tvArticles, R.id.ibShareApp, R.id.tvSendFeedback, R.id.ibTroubleshooting,
                R.id.tvFallAsleepFaster, R.id.ibQuestions};
        List<String> started = new ArrayList<>();
        for (int id : entries) {
            dialog.findViewById(id).performClick();
            Intent next = shadowOf(list).getNextStartedActivity();
            started.add(next == null ? "nothing" : describe(next));
        }
        assertEquals("[TipsActivity, chooser text/plain, chooser message/rfc822, TroubleshootingActivity, "
                + "FallAsleepActivity, FaqActivity]", started.toString());
        dialog.findViewById(R.id.btnClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateDialogOpensWhenDueAndRateOpensTheStore() throws Exception {
        // 15 days since first use and a 3-day streak meet every rule; the rule table below shows
        // 14 days or a 2-day streak falls short.
        pref.edit().putString("firstTime", daysAgo(15)).putInt("row", 3).apply();
        Activity list = openList();

        DialogFragment rate = rateDialog(list, "rateNew");
        assertNotNull(rate);
        Dialog dialog = rate.getDialog();
        // "Yes very much" reveals the rate request. Rate then opens the store page, stops future
        // prompts, resets the delay counter to 0 and closes the dialog.
        dialog.findViewById(R.id.btnYesVeryMuch).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llRateRequestContainer).getVisibility());
        dialog.findViewById(R.id.btnRate).performClick();
        // Runs posted main-thread work so the dismissal and preference writes have happened before
        // the checks.
        ShadowLooper.idleMainLooper();

        Intent market = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.telnovio.alarmclock", market.getDataString());
        assertFalse(pref.getBoolean("shouldShowRateDialog", true));
        assertEquals(0, pref.getInt("delayModeCounter", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateDialogFeedbackBranchStartsTheFeedbackMailThenRefuses() throws Exception {
        pref.edit().putString("firstTime", daysAgo(30)).putInt("row", 9).apply();
        Activity list = openList();
        Dialog dialog = rateDialog(list, "rateNew").getDialog();

        // The need-to-improve branch offers a feedback mail. Sending it leaves the dialog open,
        // and declining closes it with the same stored state as rating.
        dialog.findViewById(R.id.btnNeedToImprove).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llFeedbackRequestContainer).getVisibility());
        dialog.findViewById(R.id.btnWillSendFeedback).performClick();
        assertEquals("chooser message/rfc822", describe(shadowOf(list).getNextStartedActivity()));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnWillNotSendFeedback).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertFalse(pref.getBoolean("shouldShowRateDialog", true));
        assertEquals(0, pref.getInt("delayModeCounter", 0));
    }

    @Test
    public void rateDialogWaitsUntilEveryRuleHolds() throws Exception {
        // Each row is first-use days ago, streak, delay start and delay counter; each misses a due
        // state in exactly the one rule its comment names.
        String[][] notYet = {
                {"14", "3", "", "0"},          // used only 14 whole days
                {"15", "2", "", "0"},          // 2 days in a row
                {"15", "3", daysAgo(6), "1"},  // still in the 7-day delay
                {"15", "3", daysAgo(8), "4"},  // delayed more than 3 times
        };
        for (String[] rules : notYet) {
            // clear() wipes every preference first, so each row is judged only on its own four
            // values.
            pref.edit().clear().putString("firstTime", daysAgo(Integer.parseInt(rules[0])))
                    .putInt("row", Integer.parseInt(rules[1])).putString("delayStartingDate", rules[2])
                    .putInt("delayModeCounter", Integer.parseInt(rules[3])).apply();
            // The failure message names the row that wrongly showed the dialog.
            assertNull(String.join(",", rules), rateDialog(openList(), "rateNew"));
        }
        // Preferences still hold the last row, with a delay started 8 days ago. Lowering the
        // counter from 4 to 3 makes the dialog due, so 3 delays are still allowed and an 8-day-old
        // delay is over.
        pref.edit().putInt("delayModeCounter", 3).apply();
        Dialog last = rateDialog(openList(), "rateNew").getDialog();
        last.findViewById(R.id.btnYesVeryMuch).performClick();
        // Remind-me-later starts a new delay today and counts it, taking the counter from 3 to 4.
        last.findViewById(R.id.btnRemindMeLater).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(daysAgo(0), pref.getString("delayStartingDate", null));
        assertEquals(4, pref.getInt("delayModeCounter", 0));
        pref.edit().putString("delayStartingDate", daysAgo(8)).apply();
        // With 4 delays used, the dialog stays away even though that delay has expired.
        assertNull(rateDialog(openList(), "rateNew"));
    }

    @Test
    public void dayStreakStartsAgainAfterASkippedDay() throws Exception {
        pref.edit().putString("currentUserABTestingID", AlarmListFragment.SECOND_AB_TESTING_ID)
                .putString("firstTime", daysAgo(20)).putString("lastTIME", daysAgo(5)).putInt("row", 5).apply();
        // Under the second A/B id, a last visit five days back breaks the streak, so no dialog
        // appears even with 20 days of use. The streak resets to 0 and lastTIME becomes today.
        assertNull(rateDialog(openList(), "rateNew"));
        assertEquals(0, pref.getInt("row", -1));
        assertEquals(daysAgo(0), pref.getString("lastTIME", null));
    }

    @Test
    @Config(qualifiers = "es")
    public void rateDialogsStoreADelayOrARefusal() throws Exception {
        pref.edit().putString("firstTime", daysAgo(20)).putInt("row", 5).apply();
        Activity list = openList();
        DialogFragment rate = rateDialog(list, "rate");
        assertNotNull(rate);
        // Cancelling counts as a delay: it starts today, the counter becomes 1, and prompts stay
        // enabled.
        rate.getDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(daysAgo(0), pref.getString("delayStartingDate", null));
        assertEquals(1, pref.getInt("delayModeCounter", 0));
        assertTrue(pref.getBoolean("shouldShowRateDialog", true));

        // A delay that began 7 days ago has run out (6 days has not, per the rule table), so the
        // dialog returns.
        pref.edit().putString("delayStartingDate", daysAgo(7)).apply();
        rate = rateDialog(openList(), "rate");
        // Do-not-rate stops future prompts but leaves the delay counter at 1, and the next list
        // shows no dialog.
        rate.getDialog().findViewById(R.id.btnDoNotRate).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(pref.getBoolean("shouldShowRateDialog", true));
        assertEquals(1, pref.getInt("delayModeCounter", 0));
        assertNull(rateDialog(openList(), "rate"));
    }
}
