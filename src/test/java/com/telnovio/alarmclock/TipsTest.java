/*
 * Robolectric tests for the articles (tips) screen in its material and classic designs, on phone
 * and on an sw800dp-land tablet. Helpers stand in for user input. openTipsFromMenu goes through
 * the alarm list's toolbar menu. openRow taps a list row and returns the article dialog. fling
 * sends a real touch gesture to the article's ScrollView. page renders the visible state as "text
 * | heading | dots" so a run of swipes compares as one string. shared reads the chooser intent
 * that a share starts. Theme and tablet orientation are set through default SharedPreferences
 * before the activity is built, and setUp resets AlarmLab so the alarm list starts empty.
 */
package com.telnovio.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Issue 8, jobs 1-3: the tips list, an article's pages and swipes, and sharing a tip. */
@RunWith(RobolectricTestRunner.class)
public class TipsTest {

    /** share_text_download_link, which each share appends to the article's text. */
    private static final String LINK = "\n\nGet the Alarm Clock app: https://play.google.com/store/apps/details?id=com.telnovio.alarmclock";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Default preferences, where the classic-design tests write the theme and orientation keys
     * before building TipsActivity.
     */
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetAlarmLab();
    }

    /** Opens Tips from the alarm list's overflow menu, as a user does. */
    private FragmentActivity openTipsFromMenu() {
        Activity list = Robolectric.buildActivity(AlarmListActivityMaterial.class).setup().get();
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = (Toolbar) list.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only if the menu item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_articles, 0));
        // The shadow only records the started intent, so the next line builds TipsActivity from it
        // by hand.
        Intent toTips = shadowOf(list).getNextStartedActivity();
        FragmentActivity tips = Robolectric.buildActivity(TipsActivity.class, toTips).setup().get();
        ShadowLooper.idleMainLooper();
        return tips;
    }

    /** Clicks a row of the material list as the user taps it and returns the article dialog it opens. */
    private static AlertDialog openRow(FragmentActivity tips, int position) {
        ListView list = (ListView) tips.findViewById(R.id.llArticlesList);
        // getChildAt counts laid-out children, so the position must be on screen for the row view
        // to exist.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // The dialog fragment is added by a pending transaction; without running it, the tag
        // lookup below would return null.
        tips.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) tips.getSupportFragmentManager().findFragmentByTag("articles dialog");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        return (AlertDialog) dialog.getDialog();
    }

    /** A horizontal fling of real touch events through the article's ScrollView. */
    private static void fling(View root, float fromX, float toX) {
        View scroll = root.findViewById(R.id.svArticleContent);
        // All events of one gesture share this down time; x changes while y stays fixed, so the
        // gesture is purely horizontal.
        long t = SystemClock.uptimeMillis();
        float y = 100;
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Two moves, first to the midpoint and then to the end; e.g. 300 to 50 passes through 175
        // and covers 250 px.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        // The up event reuses the last move's time and position, ending the gesture where it
        // stopped.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
        // Lets any page change posted by the gesture run before the caller reads the page.
        ShadowLooper.idleMainLooper();
    }

    private static void swipeLeft(View root) {
        // From x 300 to 50, the finger travels leftward.
        fling(root, 300, 50);
    }

    private static void swipeRight(View root) {
        // From x 50 to 300, the finger travels rightward.
        fling(root, 50, 300);
    }

    /**
     * The page text, the sub-heading and the dots ("O" the large current dot, "o" a small one, hidden
     * dots left out). Robolectric's ViewAnimator shadow keeps its own displayed index and never moves
     * the one TextSwitcher.setText reads, so every page's text lands in the switcher's second child.
     */
    private static String page(View root) {
        TextSwitcher switcher = (TextSwitcher) root.findViewById(R.id.article_content);
        String text = ((TextView) switcher.getChildAt(1)).getText().toString();
        String heading = ((TextView) root.findViewById(R.id.tvArticleSubHeader)).getText().toString();
        StringBuilder dots = new StringBuilder();
        // Six dot views exist; an article with fewer pages hides the extra ones, so they add
        // nothing to the string.
        int[] ids = {R.id.artcilePageHint1, R.id.artcilePageHint2, R.id.artcilePageHint3,
                R.id.artcilePageHint4, R.id.artcilePageHint5, R.id.artcilePageHint6};
        for (int id : ids) {
            View dot = root.findViewById(id);
            if (dot.getVisibility() == View.VISIBLE) {
                // A width over 10 marks the large current dot; e.g. "oOo" means page 2 of 3.
                dots.append(dot.getLayoutParams().width > 10 ? "O" : "o");
            }
        }
        // The heading is empty on a first page, which is why expected strings read "text |  |
        // dots".
        return text + " | " + heading + " | " + dots;
    }

    /** Swipes in the order given ('L' left, 'R' right) and returns the page after each, the first page first. */
    private static List<String> swipes(View root, String directions) {
        List<String> pages = new ArrayList<>();
        // The page before any swipe comes first, so the list has one more entry than there are
        // directions.
        pages.add(page(root));
        for (char direction : directions.toCharArray()) {
            if (direction == 'L') {
                fling(root, 300, 50);
            } else {
                fling(root, 50, 300);
            }
            pages.add(page(root));
        }
        return pages;
    }

    /** The chooser the share started, with what its base intent carries. */
    private static String shared(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each share must be read exactly
        // once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT; its action, type, subject and
        // text are flattened into one string.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getAction() + " " + send.getType() + " [" + send.getStringExtra(Intent.EXTRA_SUBJECT) + "] "
                + send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void menuOpensTipsListingTheArticleTitles() {
        FragmentActivity tips = openTipsFromMenu();
        assertEquals("Articles", ((Toolbar) tips.findViewById(R.id.toolbar)).getTitle());
        ListView list = (ListView) tips.findViewById(R.id.llArticlesList);
        List<String> titles = new ArrayList<>();
        // The adapter's items are the title strings themselves, read in adapter order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add((String) list.getAdapter().getItem(i));
        }
        assertEquals("[Stop snoring, Insomnia, Good night sleep, Wake up energized, How much to sleep, "
                + "Banana chocolate shake, Warm energy drink, Focaccia, Anchoring]", titles.toString());
    }

    @Test
    public void phoneArticleOpensOnPageOneAndSwipesTurnPagesWithABounceAtEitherEnd() {
        // Row 5 of the material list is the banana shake article, a three-page phone article shown
        // in a dialog.
        AlertDialog dialog = openRow(openTipsFromMenu(), 5);
        assertEquals("Banana chocolate shake", shadowOf(dialog).getTitle());
        View root = dialog.findViewById(R.id.svArticleContent).getRootView();
        // Trace for RLLLR: R on page 1 stays on page 1, L goes to 2, L to 3, L stays on 3, R back
        // to 2. Pages after the first carry a "part N" sub-heading.
        assertEquals("[Banana smoothie, page 1: a short tip. |  | Ooo, Banana smoothie, page 1: a short tip. |  | Ooo, "
                + "Banana smoothie, page 2: a short tip. | Banana smoothie: part 2 | oOo, "
                + "Banana smoothie, page 3: a short tip. | Banana smoothie: part 3 | ooO, "
                + "Banana smoothie, page 3: a short tip. | Banana smoothie: part 3 | ooO, "
                + "Banana smoothie, page 2: a short tip. | Banana smoothie: part 2 | oOo]",
                swipes(root, "RLLLR").toString());
    }

    @Test
    @Config(qualifiers = "sw800dp-land")
    public void tabletPaneShowsTheArticleBesideTheListAndItsShareItemSharesIt() {
        FragmentActivity tips = openTipsFromMenu();
        ListView list = (ListView) tips.findViewById(R.id.llArticlesList);
        list.performItemClick(list.getChildAt(4), 4, list.getItemIdAtPosition(4));
        // Idles two seconds of main-looper time, so work posted with a delay runs and the pane
        // fragment is attached.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Fragment pane = tips.getSupportFragmentManager().findFragmentByTag(TipsActivity.ARTICLES_DETAILS_TAG);
        assertTrue(pane instanceof ArticleFragment);
        assertEquals(View.VISIBLE, tips.findViewById(R.id.articles_detail_container).getVisibility());
        assertEquals("How much to sleep", ((TextView) list.getChildAt(4)).getText());
        // The selected row's background is the half-transparent accent colour.
        assertEquals(ContextCompat.getColor(tips, R.color.dark_primary_accent_half_transparent),
                ((ColorDrawable) list.getChildAt(4).getBackground()).getColor());
        // A two-page article whose second page has no sub-heading. RLLR: R stays on 1, L goes to
        // 2, L stays on 2, R returns to 1.
        assertEquals("[How much to sleep, page 1: a short tip. |  | Oo, How much to sleep, page 1: a short tip. |  | Oo, "
                + "How much to sleep, page 2: a short tip. |  | oO, How much to sleep, page 2: a short tip. |  | oO, "
                + "How much to sleep, page 1: a short tip. |  | Oo]",
                swipes(pane.getView(), "RLLR").toString());

        // On the tablet, sharing comes from the activity's options menu rather than a button in a
        // dialog.
        assertTrue(shadowOf(tips).clickMenuItem(R.id.action_share_tip));
        // Subject is the article title; pages are joined by a blank line and the download link
        // comes once at the end.
        assertEquals("android.intent.action.SEND message/rfc822 [How much to sleep] How much to sleep, page 1: a short tip."
                + "\n\nHow much to sleep, page 2: a short tip." + LINK, shared(tips));
        // A second share holds the link once.
        assertTrue(shadowOf(tips).clickMenuItem(R.id.action_share_tip));
        assertTrue(shared(tips).endsWith("page 2: a short tip." + LINK));
    }

    @Test
    public void sharingATipSendsTheChooserWithTheArticleTextAndTheAppLink() {
        FragmentActivity tips = openTipsFromMenu();
        // Row 1 is the four-page Insomnia article; the share button sits in the dialog.
        AlertDialog dialog = openRow(tips, 1);
        dialog.findViewById(R.id.ibShareArticle).performClick();
        // From page 2 on, each page is prefixed by its sub-heading and a newline, e.g. "Insomnia:
        // part 2\n" before page 2's text.
        assertEquals("android.intent.action.SEND message/rfc822 [Insomnia] Insomnia, page 1: a short tip.\n\n"
                + "Insomnia: part 2\nInsomnia, page 2: a short tip.\n\nInsomnia: part 3\nInsomnia, page 3: a short tip.\n\n"
                + "Insomnia: part 4\nInsomnia, page 4: a short tip." + LINK, shared(tips));
        // A second share holds the link once.
        dialog.findViewById(R.id.ibShareArticle).performClick();
        assertTrue(shared(tips).endsWith("page 4: a short tip." + LINK));
    }

    @Test
    public void classicDesignListsTheTitlesInTipsFragmentAndARowOpensItsArticle() {
        // Theme value 1 selects the classic design, whose layout differs from the material list.
        pref.edit().putInt("com.fux.alarmclock.theme", 1).apply();
        // Built directly rather than through the alarm list's menu.
        FragmentActivity tips = Robolectric.buildActivity(TipsActivity.class).setup().get();
        // The classic layout shows an "Articles" header and the titles in its own order, unlike
        // the material adapter.
        assertEquals("[Articles, Banana chocolate shake, Warm energy drink, Anchoring, How much to sleep, Good night sleep, "
                + "Wake up energized, Stop snoring, Insomnia, Focaccia]",
                AppTestSupport.texts(tips.findViewById(android.R.id.content)).toString());
        // In the classic layout each article is its own row view with a fixed id, clicked directly
        // rather than through a ListView.
        tips.findViewById(R.id.llInsomnia).performClick();
        tips.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) tips.getSupportFragmentManager().findFragmentByTag("articles dialog");
        assertEquals("Insomnia", shadowOf((AlertDialog) dialog.getDialog()).getTitle());
        // Four dots with the first one large: Insomnia opens on page 1 of 4.
        assertEquals("Insomnia, page 1: a short tip. |  | Oooo", page(dialog.getDialog().findViewById(R.id.svArticleContent).getRootView()));
    }

    @Test
    @Config(qualifiers = "iw")
    public void hebrewReversesTheSwipes() {
        // With the iw qualifier the layout direction is right-to-left.
        AlertDialog dialog = openRow(openTipsFromMenu(), 4);
        // LRRL mirrors the tablet test's RLLR and must give the same page sequence, so a left
        // swipe now goes back a page.
        assertEquals("[How much to sleep, page 1: a short tip. |  | Oo, How much to sleep, page 1: a short tip. |  | Oo, "
                + "How much to sleep, page 2: a short tip. |  | oO, How much to sleep, page 2: a short tip. |  | oO, "
                + "How much to sleep, page 1: a short tip. |  | Oo]",
                swipes(dialog.findViewById(R.id.svArticleContent).getRootView(), "LRRL").toString());
    }

    @Test
    public void onlyAHorizontalFlingLongerThanTheThresholdTurnsThePage() {
        AlertDialog dialog = openRow(openTipsFromMenu(), 4);
        View root = dialog.findViewById(R.id.svArticleContent).getRootView();
        // Only 80 px horizontally, which must not turn the page.
        fling(root, 300, 220);
        View scroll = root.findViewById(R.id.svArticleContent);
        long t = SystemClock.uptimeMillis();
        // This gesture moves 200 px left but 300 px down, more vertical than horizontal, and must
        // not turn the page either.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 350, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("How much to sleep, page 1: a short tip. |  | Oo", page(root));
        // 120 px horizontally does turn the page, so the threshold lies above 80 px and at most
        // 120 px.
        fling(root, 300, 180);
        assertEquals("How much to sleep, page 2: a short tip. |  | oO", page(root));
    }

    @Test
    public void wakeUpEnergizedHidesShareOnItsFirstPageAndSharesOnlyTheCurrentPage() {
        FragmentActivity tips = openTipsFromMenu();
        // Row 3 is the wake-up article, whose first page hides the share row.
        AlertDialog dialog = openRow(tips, 3);
        View root = dialog.findViewById(R.id.svArticleContent).getRootView();
        assertEquals(View.GONE, root.findViewById(R.id.llShareContainer).getVisibility());
        fling(root, 300, 50);
        assertEquals(View.VISIBLE, root.findViewById(R.id.llShareContainer).getVisibility());
        // Tapping the hint text shares as well as the button does.
        root.findViewById(R.id.tvShareArticleHint).performClick();
        // The subject is the current page's sub-heading, and the text holds that page alone plus
        // the link.
        assertEquals("android.intent.action.SEND message/rfc822 [Wake up energized: part 2] "
                + "Wake up energized, page 2: a short tip." + LINK, shared(tips));
    }

    @Test
    @Config(qualifiers = "sw800dp-land")
    public void classicTabletRowHighlightsAndOpensTheArticleInThePane() {
        pref.edit().putInt("com.fux.alarmclock.theme", 1).apply();
        FragmentActivity tips = Robolectric.buildActivity(TipsActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View row = tips.findViewById(R.id.llStopSnoring);
        row.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // In the classic tablet layout the clicked row takes the activated list background.
        assertEquals(ContextCompat.getColor(tips, R.color.item_list_background_activated),
                ((ColorDrawable) row.getBackground()).getColor());
        Fragment pane = tips.getSupportFragmentManager().findFragmentByTag(TipsActivity.ARTICLES_DETAILS_TAG);
        // The pane opens on page 1 of the four-page article.
        assertEquals("Stop snoring, page 1: a short tip. |  | Oooo", page(pane.getView()));
    }

    @Test
    @Config(qualifiers = "sw800dp-land")
    public void classicTabletSetToPortraitOpensAlarmsAndSettingsFromItsTabs() {
        // Classic theme plus tabletOrientation 2, the setting this test's name calls portrait; in
        // that layout the alarms and settings tab rows are present.
        pref.edit().putInt("com.fux.alarmclock.theme", 1).putInt("com.fux.alarmclock.tabletOrientation", 2).apply();
        FragmentActivity tips = Robolectric.buildActivity(TipsActivity.class).setup().get();
        tips.findViewById(R.id.llArticlesScreenAlarmsTabTablet).performClick();
        // Each tab click starts its activity; the shadow records the intent and the test reads its
        // class.
        assertEquals(AlarmListActivity.class.getName(), shadowOf(tips).getNextStartedActivity().getComponent().getClassName());
        tips.findViewById(R.id.llArticlesScreenSettingsTabTablet).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(tips).getNextStartedActivity().getComponent().getClassName());
    }
}
