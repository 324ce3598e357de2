/*
 * Shows one tip article as a series of swipeable pages, with a row of dots marking the current
 * page and a share button. The article id arrives through the arguments bundle built by
 * newInstance and is read in onCreate. onCreateView then loads preferences, inflates the classic
 * or material layout, fills page 1, and wires the swipe and share listeners. Each page change runs
 * updatePage, which scrolls to the top and then calls setPageContent, setPageHeader and
 * updatePageHints in turn. These share the page, mChosenArticle and pref fields, and the share
 * click reads the mText and mSubject fields that the first two leave behind.
 */
package com.telnovio.alarmclock;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment holding one article's paging state. Its view fields are set only once onCreateView has
 * run, so no helper that touches views may be called before then.
 */
public class ArticleFragment extends Fragment {

    /**
     * Page count of the chosen article, from getArticleNumberOfPages. The swipe listener keeps
     * page between 1 and this value, and initializePageHintButtons hides the dots beyond it.
     */
    int articleLength;
    /**
     * Six dots, one per page position. A page above six has no dot to highlight.
     */
    Button pageOneHint, pageTwoHint, pageThreeHint, pageFourHint, pageFiveHint, pageSixHint;
    /**
     * Layout params of the six dots, cached once so that setParamsSize can resize each dot in
     * place.
     */
    LinearLayout.LayoutParams paramsOne, paramsTwo, paramsThree, paramsFour, paramsFive, paramsSix;
    /**
     * Switcher whose two children, tv1 and tv2, alternate showing the page text.
     */
    TextSwitcher tsArticleContent;
    ImageButton mShareButton;
    /**
     * Root of the inflated layout, kept so that onStart can set its layout direction.
     */
    View screenContainer;
    LinearLayout mShareContainer;
    /**
     * Default shared preferences, loaded in onCreateView. A theme value of 1 selects the classic
     * design and any other value selects material; themeColor picks the material accent.
     */
    SharedPreferences pref;
    Tracker tracker;
    /**
     * One-based current page. It is set to 1 in onCreateView and moved only by
     * showNextPageOfArticle and showPreviousPageOfArticle.
     */
    int page;
    TextView tv1, tv2, mSubHeader, mShareHint;
    ScrollView svContent;
    /**
     * setPageContent rebuilds mText and setPageHeader rebuilds mSubject on each page change, so
     * the share click sends whatever the last call of each left.
     */
    String mText, mSubject; // to share with social network
    /**
     * Article id compared against the TipsFragment constants. It is read from the arguments in
     * onCreate.
     */
    int mChosenArticle;

    /**
     * Maps the article id to its page count using the ArticleDialog length constants. An id that
     * matches none of the cases falls back to 3 pages.
     */
    private int getArticleNumberOfPages()
    {
        int pages = 3;
        switch(mChosenArticle)
        {
            case TipsFragment.BANANA_SMOOTHIE: pages = ArticleDialog.BANANA_SMOOTHIE_LENGTH;
                break;
            case TipsFragment.HOT_ENERGY_DRINK: pages = ArticleDialog.HOT_ENERGY_DRINK_LENGTH;
                break;
            case TipsFragment.ANCHORING: pages = ArticleDialog.ANCHORING_LENGTH;
                break;
            case TipsFragment.HOW_MUCH_TIME_TO_SLEEP: pages = ArticleDialog.HOW_MUCH_TIME_TO_SLEEP_LENGTH;
                break;
            case TipsFragment.SLEEP_WELL: pages = ArticleDialog.SLEEP_WELL_LENGTH;
                break;
            case TipsFragment.WAKE_UP_ENERGIZED: pages = ArticleDialog.WAKE_UP_ENERGIZED_LENGTH;
                break;
            case TipsFragment.STOP_SNORING: pages = ArticleDialog.STOP_SNORING_LENGTH;
                break;
            case TipsFragment.INSOMNIA: pages = ArticleDialog.INSOMNIA_LENGTH;
                break;
            case TipsFragment.FOCACCIA: pages = ArticleDialog.FOCACCIA_LENGTH;
                break;
        }
        return pages;
    }

    /**
     * Returns the title string for the chosen article; an unknown id gets the banana smoothie
     * title. The fragment must be attached, because strings are read through getActivity.
     */
    private CharSequence getArticleTitle()
    {
        String title;
        switch(mChosenArticle)
        {
            case TipsFragment.BANANA_SMOOTHIE: title = getActivity().getString(R.string.bannana_chocolate_shake_hint);
                break;
            case TipsFragment.HOT_ENERGY_DRINK: title = getActivity().getString(R.string.warm_energy_drink_hint);
                break;
            case TipsFragment.ANCHORING: title = getActivity().getString(R.string.anchor_hint);
                break;
            case TipsFragment.HOW_MUCH_TIME_TO_SLEEP: title = getActivity().getString(R.string.how_much_to_sleep_hint);
                break;
            case TipsFragment.SLEEP_WELL: title = getActivity().getString(R.string.good_nigh_sleep_hint);
                break;
            case TipsFragment.WAKE_UP_ENERGIZED: title = getActivity().getString(R.string.wake_up_energized_hint);
                break;
            case TipsFragment.STOP_SNORING: title = getActivity().getString(R.string.stop_snoring_hint);
                break;
            case TipsFragment.INSOMNIA: title = getActivity().getString(R.string.insomnia_hint);
                break;
            case TipsFragment.FOCACCIA: title = getActivity().getString(R.string.focaccia_hint);
                break;
            default: title = getActivity().getString(R.string.bannana_chocolate_shake_hint);
                break;
        }
        return title;
    }

    /**
     * Looks up the six dots in the inflated view and caches their layout params, then hides the
     * dots past the article's length. Dots one and two stay visible for every length. For example,
     * a 4-page article hides only dots five and six. articleLength must already be set, which
     * onCreateView does before calling this.
     */
    private void initializePageHintButtons(View v)
    {
        // get button view
        pageOneHint = (Button) v.findViewById(R.id.artcilePageHint1);
        pageTwoHint = (Button) v.findViewById(R.id.artcilePageHint2);
        pageThreeHint = (Button) v.findViewById(R.id.artcilePageHint3);
        pageFourHint = (Button) v.findViewById(R.id.artcilePageHint4);
        pageFiveHint = (Button) v.findViewById(R.id.artcilePageHint5);
        pageSixHint = (Button) v.findViewById(R.id.artcilePageHint6);

        // get button params
        paramsOne = (LinearLayout.LayoutParams)pageOneHint.getLayoutParams();
        paramsTwo = (LinearLayout.LayoutParams)pageTwoHint.getLayoutParams();
        paramsThree = (LinearLayout.LayoutParams)pageThreeHint.getLayoutParams();
        paramsFour = (LinearLayout.LayoutParams)pageFourHint.getLayoutParams();
        paramsFive = (LinearLayout.LayoutParams)pageFiveHint.getLayoutParams();
        paramsSix = (LinearLayout.LayoutParams)pageSixHint.getLayoutParams();

        // GONE rather than INVISIBLE, so the hidden dots take no space in the row.
        if (articleLength < 6)
            pageSixHint.setVisibility(View.GONE);
        if (articleLength < 5)
            pageFiveHint.setVisibility(View.GONE);
        if (articleLength < 4)
            pageFourHint.setVisibility(View.GONE);
        if (articleLength < 3)
            pageThreeHint.setVisibility(View.GONE);
    }

    /**
     * Resets every dot, hidden ones included, to the inactive drawable and an 8 dp square;
     * updatePageHints then enlarges only the current one. Depends on initializePageHintButtons
     * having filled the button and params fields.
     */
    private void makeAllButtonsWhite()
    {
        // make all buttons white.
        pageOneHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_page_hint));
        pageTwoHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_page_hint));
        pageThreeHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_page_hint));
        pageFourHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_page_hint));
        pageFiveHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_page_hint));
        pageSixHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_page_hint));

        // The 8 dp inactive size goes through Methods.dpToPixels and is truncated to int, because
        // layout sizes are whole numbers.
        int nonActiveHintSize = (int) Methods.dpToPixels(8, getActivity());
        setParamsSize(nonActiveHintSize, paramsOne, pageOneHint);
        setParamsSize(nonActiveHintSize, paramsTwo, pageTwoHint);
        setParamsSize(nonActiveHintSize, paramsThree, pageThreeHint);
        setParamsSize(nonActiveHintSize, paramsFour, pageFourHint);
        setParamsSize(nonActiveHintSize, paramsFive, pageFiveHint);
        setParamsSize(nonActiveHintSize, paramsSix, pageSixHint);
    }

    /**
     * Factory that stores the article id under the key chosenArticle, the same key onCreate reads.
     * A fragment created any other way has no arguments, and onCreate would then fail on
     * getArguments.
     */
    public static ArticleFragment newInstance(int chosenArticle)
    {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putInt("chosenArticle", chosenArticle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the current page's text in the switcher and rebuilds mText for sharing. Most articles
     * share the whole article, joining pages with blank lines and putting each later page's
     * subheading above it. SLEEP_WELL and WAKE_UP_ENERGIZED share only the page on screen. An
     * unknown article id changes nothing before the design check at the end.
     */
    private void setPageContent()
    {
        switch(mChosenArticle)
        {
            case TipsFragment.BANANA_SMOOTHIE:
            {
                // Any page above 2 shows the third page's text; the swipe bounds keep page within
                // the article's length.
                if (page == 1)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.banana_smoothie_1));
                else if (page == 2)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.banana_smoothie_2));
                else
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.banana_smoothie_3));

                // Whole article for sharing: page 1, then each later page preceded by its
                // subheading, with a blank line between pages.
                mText =
                        getActivity().getResources().getString(R.string.banana_smoothie_1)+"\n\n"+
                                getActivity().getResources().getString(R.string.banana_smoothie_sh_2)+"\n"+
                                getActivity().getResources().getString(R.string.banana_smoothie_2)+"\n\n"+
                                getActivity().getResources().getString(R.string.banana_smoothie_sh_3)+"\n"+
                                getActivity().getResources().getString(R.string.banana_smoothie_3);
                break;
            }
            case TipsFragment.HOT_ENERGY_DRINK:
            {
                // Same fallback as BANANA_SMOOTHIE: any page above 2 shows the third page.
                if (page == 1)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.hot_energy_drink_1));
                else if (page == 2)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.hot_energy_drink_2));
                else
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.hot_energy_drink_3));

                mText =
                        getActivity().getResources().getString(R.string.hot_energy_drink_1)+"\n\n"+
                                getActivity().getResources().getString(R.string.hot_energy_drink_sh_2)+"\n"+
                                getActivity().getResources().getString(R.string.hot_energy_drink_2)+"\n\n"+
                                getActivity().getResources().getString(R.string.hot_energy_drink_sh_3)+"\n"+
                                getActivity().getResources().getString(R.string.hot_energy_drink_3);
                break;
            }
            case TipsFragment.ANCHORING:
            {
                // Any page above 3 shows the fourth page.
                if (page == 1)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.anchoring_1));
                else if (page == 2)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.anchoring_2));
                else if (page == 3)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.anchoring_3));
                else
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.anchoring_4));

                // No subheadings are joined in here, matching setPageHeader, which shows a blank
                // subheader on every anchoring page.
                mText =
                        getActivity().getResources().getString(R.string.anchoring_1)+"\n\n"+
                                getActivity().getResources().getString(R.string.anchoring_2)+"\n\n"+
                                getActivity().getResources().getString(R.string.anchoring_3)+"\n\n"+
                                getActivity().getResources().getString(R.string.anchoring_4);
                break;
            }
            case TipsFragment.HOW_MUCH_TIME_TO_SLEEP:
            {
                // A page other than 1 or 2 leaves the switcher untouched, but mText is still
                // rebuilt below.
                if (page == 1)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.how_much_to_sleep_1));
                else if (page == 2)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.how_much_to_sleep_2));

                mText =
                        getActivity().getResources().getString(R.string.how_much_to_sleep_1)+"\n\n"+
                                getActivity().getResources().getString(R.string.how_much_to_sleep_2);
                break;
            }
            case TipsFragment.SLEEP_WELL:
            {
                // Pages 1 to 7 map to sleep_well_2 through sleep_well_8, and page 8 maps to
                // sleep_well_1, so the resource numbers run one ahead of the page. setPageHeader
                // uses the same shift for the subheadings.
                if (page == 1)
                    mText = getActivity().getResources().getString(R.string.sleep_well_2);
                else if (page == 2)
                    mText = getActivity().getResources().getString(R.string.sleep_well_3);
                else if (page == 3)
                    mText = getActivity().getResources().getString(R.string.sleep_well_4);
                else if (page == 4)
                    mText = getActivity().getResources().getString(R.string.sleep_well_5);
                else if (page == 5)
                    mText = getActivity().getResources().getString(R.string.sleep_well_6);
                else if (page == 6)
                    mText = getActivity().getResources().getString(R.string.sleep_well_7);
                else if (page == 7)
                    mText = getActivity().getResources().getString(R.string.sleep_well_8);
                else if (page == 8)
                    mText = getActivity().getResources().getString(R.string.sleep_well_1);

                // mText doubles as the shared text, so sharing this article sends only the page on
                // screen. An unmatched page re-shows whatever mText held before.
                tsArticleContent.setText(mText);
                break;
            }
            case TipsFragment.WAKE_UP_ENERGIZED:
            {
                // Pages 1 to 6 map directly to wake_up_energized_1 through wake_up_energized_6; as
                // with SLEEP_WELL, the page text itself becomes mText.
                if (page == 1)
                    mText = getActivity().getResources().getString(R.string.wake_up_energized_1);
                else if (page == 2)
                    mText = getActivity().getResources().getString(R.string.wake_up_energized_2);
                else if (page == 3)
                    mText = getActivity().getResources().getString(R.string.wake_up_energized_3);
                else if (page == 4)
                    mText = getActivity().getResources().getString(R.string.wake_up_energized_4);
                else if (page == 5)
                    mText = getActivity().getResources().getString(R.string.wake_up_energized_5);
                else if (page == 6)
                    mText = getActivity().getResources().getString(R.string.wake_up_energized_6);

                tsArticleContent.setText(mText);
                break;
            }
            case TipsFragment.STOP_SNORING:
            {
                // Pages outside 1 to 4 leave the switcher untouched, but mText is still rebuilt.
                if (page == 1)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.stop_snoring_1));
                else if (page == 2)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.stop_snoring_2));
                else if (page == 3)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.stop_snoring_3));
                else if (page == 4)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.stop_snoring_4));

                // Four-page form of the same share layout: page 1, then pages 2 to 4, each under
                // its subheading.
                mText =
                        getActivity().getResources().getString(R.string.stop_snoring_1)+"\n\n"+
                                getActivity().getResources().getString(R.string.stop_snoring_sh_2)+"\n"+
                                getActivity().getResources().getString(R.string.stop_snoring_2)+"\n\n"+
                                getActivity().getResources().getString(R.string.stop_snoring_sh_3)+"\n"+
                                getActivity().getResources().getString(R.string.stop_snoring_3)+"\n\n"+
                                getActivity().getResources().getString(R.string.stop_snoring_sh_4)+"\n"+
                                getActivity().getResources().getString(R.string.stop_snoring_4);
                break;
            }
            case TipsFragment.INSOMNIA:
            {
                if (page == 1)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.insomnia_1));
                else if (page == 2)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.insomnia_2));
                else if (page == 3)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.insomnia_3));
                else if (page == 4)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.insomnia_4));

                mText =
                        getActivity().getResources().getString(R.string.insomnia_1)+"\n\n"+
                                getActivity().getResources().getString(R.string.insomnia_sh_2)+"\n"+
                                getActivity().getResources().getString(R.string.insomnia_2)+"\n\n"+
                                getActivity().getResources().getString(R.string.insomnia_sh_3)+"\n"+
                                getActivity().getResources().getString(R.string.insomnia_3)+"\n\n"+
                                getActivity().getResources().getString(R.string.insomnia_sh_4)+"\n"+
                                getActivity().getResources().getString(R.string.insomnia_4);
                break;
            }
            case TipsFragment.FOCACCIA:
            {
                if (page == 1)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.foccacia_1));
                else if (page == 2)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.foccacia_2));
                else if (page == 3)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.foccacia_3));

                // Three-page share text; after the third page it ends with a blank line.
                mText =
                        getActivity().getResources().getString(R.string.foccacia_1)+"\n\n"+
                                getActivity().getResources().getString(R.string.foccacia_sh_2)+"\n"+
                                getActivity().getResources().getString(R.string.foccacia_2)+"\n\n"+
                                getActivity().getResources().getString(R.string.foccacia_sh_3)+"\n"+
                                getActivity().getResources().getString(R.string.foccacia_3)+"\n\n";
                break;
            }

        }
        // limit number of characters per line if the classic design is selected
        if(pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)
        {
            // Classic design only. The text just placed is read back from the switcher's current
            // view, which setText has made the one showing the new page. It is passed to
            // Methods.limitNumberOfCharsPerLineTwo with a limit of 40 and then set again.
            String content = ((TextView)tsArticleContent.getCurrentView()).getText().toString();
            // If the helper throws StringIndexOutOfBoundsException, the trace is printed and
            // content keeps the unwrapped text, so the page is still shown.
            try {
                content = Methods.limitNumberOfCharsPerLineTwo(content, 40);
            }
            catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            // TextSwitcher.setText fills the hidden child and switches to it. In the classic
            // design, each page change therefore switches views twice: once in the branch above
            // and once here.
            tsArticleContent.setText(content);
        }
    }


    /**
     * Sets the subheader for the current page, the subject used by the share intent and the
     * analytics event, and the share hint label. Whole-article shares get share_article as the
     * label and the article title as the subject. SLEEP_WELL and WAKE_UP_ENERGIZED use the page's
     * subheading as the subject and share_tip as the label. An unknown article id changes none of
     * these fields.
     */
    private void setPageHeader()
    {
        switch(mChosenArticle)
        {
            case TipsFragment.BANANA_SMOOTHIE:
            {
                // Page 1 has no subheading, so it gets the blank string resource. Every page above
                // 2 gets the third page's subheading.
                if (page == 1)
                    mSubHeader.setText(getActivity().getResources().getString(R.string.blank));
                else if (page == 2)
                    mSubHeader.setText(getActivity().getResources().getString(R.string.banana_smoothie_sh_2));
                else
                    mSubHeader.setText(getActivity().getResources().getString(R.string.banana_smoothie_sh_3));

                mSubject = getActivity().getResources().getString(R.string.bannana_chocolate_shake_hint);
                mShareHint.setText(getResources().getString(R.string.share_article));
                break;
            }
            case TipsFragment.HOT_ENERGY_DRINK:
            {
                if (page == 1)
                    mSubHeader.setText(getActivity().getResources().getString(R.string.blank));
                else if (page == 2)
                    mSubHeader.setText(getActivity().getResources().getString(R.string.hot_energy_drink_sh_2));
                else
                    mSubHeader.setText(getActivity().getResources().getString(R.string.hot_energy_drink_sh_3));

                mSubject = getActivity().getResources().getString(R.string.warm_energy_drink_hint);
                mShareHint.setText(getResources().getString(R.string.share_article));
                break;
            }
            case TipsFragment.ANCHORING:
            {
                // Anchoring pages have no subheadings, so the subheader stays blank whatever the
                // page.
                mSubHeader.setText(getActivity().getResources().getString(R.string.blank));

                mShareHint.setText(getResources().getString(R.string.share_article));
                mSubject = getActivity().getResources().getString(R.string.anchor_hint);
                break;
            }
            case TipsFragment.HOW_MUCH_TIME_TO_SLEEP:
            {
                // Uses how_much_to_sleep_subject rather than how_much_to_sleep_hint, which is what
                // getArticleTitle returns for this article.
                mSubject = getActivity().getResources().getString(R.string.how_much_to_sleep_subject);
                mSubHeader.setText(getActivity().getResources().getString(R.string.blank));

                mShareHint.setText(getResources().getString(R.string.share_article));
                break;
            }
            case TipsFragment.SLEEP_WELL:
            {
                // Same one-ahead mapping as setPageContent: page 8 takes sleep_well_1 as its
                // heading.
                if (page == 1)
                    mSubject = getActivity().getResources().getString(R.string.sleep_well_sh_2);
                else if (page == 2)
                    mSubject = getActivity().getResources().getString(R.string.sleep_well_sh_3);
                else if (page == 3)
                    mSubject = getActivity().getResources().getString(R.string.sleep_well_sh_4);
                else if (page == 4)
                    mSubject = getActivity().getResources().getString(R.string.sleep_well_sh_5);
                else if (page == 5)
                    mSubject = getActivity().getResources().getString(R.string.sleep_well_sh_6);
                else if (page == 6)
                    mSubject = getActivity().getResources().getString(R.string.sleep_well_sh_7);
                else if (page == 7)
                    mSubject = getActivity().getResources().getString(R.string.sleep_well_sh_8);
                else if (page == 8)
                    mSubject = getActivity().getResources().getString(R.string.sleep_well_1);

                // Here the subject is the page heading and is not replaced, so each share is
                // titled after the page it sends.
                mSubHeader.setText(mSubject);

                mShareHint.setText(getResources().getString(R.string.share_tip));
                break;
            }
            case TipsFragment.WAKE_UP_ENERGIZED:
            {
                // The share row is hidden on this article's first page and shown again on page 2,
                // but only in the classic design. Pages 3 to 6 leave its visibility as page 2 set
                // it, and swipes move one page at a time, so page 2 is always passed on the way.
                if (page == 1) {
                    mShareContainer.setVisibility(View.GONE);
                    mSubject = getActivity().getResources().getString(R.string.blank);
                }
                else if (page == 2) {
                    // the share container is only shown in the classic design
                    if(pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)
                        mShareContainer.setVisibility(View.VISIBLE);

                    mSubject = getActivity().getResources().getString(R.string.wake_up_energized_sh_2);
                }
                else if (page == 3)
                    mSubject = getActivity().getResources().getString(R.string.wake_up_energized_sh_3);
                else if (page == 4)
                    mSubject = getActivity().getResources().getString(R.string.wake_up_energized_sh_4);
                else if (page == 5)
                    mSubject = getActivity().getResources().getString(R.string.wake_up_energized_sh_5);
                else if (page == 6)
                    mSubject = getActivity().getResources().getString(R.string.wake_up_energized_sh_6);

                mSubHeader.setText(mSubject);

                mShareHint.setText(getResources().getString(R.string.share_tip));
                break;
            }

            case TipsFragment.STOP_SNORING:
            {
                // mSubject is borrowed to carry the subheading into mSubHeader, then overwritten
                // with the article title. The share subject is therefore the title, not the page
                // heading.
                if (page == 1)
                    mSubject = getActivity().getResources().getString(R.string.blank);
                else if (page == 2)
                    mSubject = getActivity().getResources().getString(R.string.stop_snoring_sh_2);
                else if (page == 3)
                    mSubject = getActivity().getResources().getString(R.string.stop_snoring_sh_3);
                else if (page == 4)
                    mSubject = getActivity().getResources().getString(R.string.stop_snoring_sh_4);
                mSubHeader.setText(mSubject);

                mSubject = getActivity().getResources().getString(R.string.stop_snoring_hint);
                mShareHint.setText(getResources().getString(R.string.share_article));
                break;
            }
            case TipsFragment.INSOMNIA:
            {
                // Same borrow-then-overwrite use of mSubject as STOP_SNORING.
                if (page == 1)
                    mSubject = getActivity().getResources().getString(R.string.blank);
                else if (page == 2)
                    mSubject = getActivity().getResources().getString(R.string.insomnia_sh_2);
                else if (page == 3)
                    mSubject = getActivity().getResources().getString(R.string.insomnia_sh_3);
                else if (page == 4)
                    mSubject = getActivity().getResources().getString(R.string.insomnia_sh_4);
                mSubHeader.setText(mSubject);

                mSubject = getActivity().getResources().getString(R.string.insomnia_hint);
                mShareHint.setText(getResources().getString(R.string.share_article));
                break;
            }
            case TipsFragment.FOCACCIA:
            {
                // Same borrow-then-overwrite use of mSubject as STOP_SNORING, over three pages.
                if (page == 1)
                    mSubject = getActivity().getResources().getString(R.string.blank);
                else if (page == 2)
                    mSubject = getActivity().getResources().getString(R.string.foccacia_sh_2);
                else if (page == 3)
                    mSubject = getActivity().getResources().getString(R.string.foccacia_sh_3);
                mSubHeader.setText(mSubject);

                mSubject = getActivity().getResources().getString(R.string.focaccia_hint);
                mShareHint.setText(getResources().getString(R.string.share_article));
                break;
            }
        }
    }

    /**
     * Writes the size into the cached params and sets them back on the button. setLayoutParams
     * requests a new layout, so the dot is re-measured at the new size.
     */
    private static void setParamsSize(int size, LinearLayout.LayoutParams params, Button button)
    {
        params.height = size;
        params.width = size;
        button.setLayoutParams(params);
    }

    /**
     * Runs after each page change. It scrolls to the top so the new page starts at its first line,
     * then refreshes the text, headings and dots.
     */
    private void updatePage()
    {
        svContent.fullScroll(ScrollView.FOCUS_UP);
        setPageContent();
        setPageHeader();
        updatePageHints();
    }

    // this function is in charge of making the text bounce
    protected void makeTextBounce()
    {
        // Used when a swipe hits the first or last page. The same page is set again with the
        // bounce in-animation, then the slide animations are restored for later changes. The
        // out-animation chosen by the swipe handler stays in effect for the bounce.
        tsArticleContent.clearAnimation();
        tsArticleContent.setInAnimation( getActivity() , R.anim.bounce);
        setPageContent();
        setPageHeader();
        // Restores the left-slide pair; the swipe handlers also set both animations before each
        // change.
        tsArticleContent.setInAnimation( getActivity() , R.anim.slide_in_left);
        tsArticleContent.setOutAnimation( getActivity() , R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws NullPointerException if no arguments were set, which is the case when the
        // fragment is not built through newInstance.
        mChosenArticle = getArguments().getInt("chosenArticle"); // set which article will be shown
        // The tracker comes from the application object, so the activity's application must be a
        // MyAppClass; the cast fails otherwise.
        tracker = ((MyAppClass) getActivity().getApplication()).getTracker();

        // Advertising id collection is switched on before any share event is sent through this
        // tracker.
        tracker.enableAdvertisingIdCollection(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences are loaded here rather than in onCreate, so every helper that reads pref
        // must run after this line.
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity()); // load user preferences

        View v;
        // Theme value 1 picks the classic layout and any other value the material one. Both
        // layouts must contain every id looked up below.
        if(pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)
            v = getActivity().getLayoutInflater().inflate(R.layout.article_fragment, null);
        else
            v = getActivity().getLayoutInflater().inflate(R.layout.article_fragment_material, null);

        screenContainer = v;
        // The page resets to 1 each time the view is created.
        page = 1;
        // Computed before initializePageHintButtons and the swipe listener, both of which read it.
        articleLength = getArticleNumberOfPages();

        mShareContainer = (LinearLayout) v.findViewById(R.id.llShareContainer);
        // The material design hides the share row entirely. Only the WAKE_UP_ENERGIZED branch of
        // setPageHeader shows it again, and only in the classic design.
        if(pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) != 1)
            mShareContainer.setVisibility(View.GONE);

        mShareHint = (TextView) v.findViewById(R.id.tvShareArticleHint);
        mShareButton = (ImageButton) v.findViewById(R.id.ibShareArticle);
        // Builds a chooser for sharing mText with mSubject. Its base is an email intent of type
        // message/rfc822, so mail apps are listed. Explicit intents are added for installed
        // text-sharing apps whose package names contain one of a fixed set of substrings.
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the analytics label from reading null, for example after setPageHeader met
                // an unknown article id. The replacement string also becomes the email subject.
                if (mSubject == null)
                    mSubject = "No subject";
                Methods.createEvent("Marketing", "Do users share", "User Shared: " + mSubject, tracker);

                Resources resources = getResources();

                // Appends the download-link string to whatever mText the last setPageContent call
                // left.
                String shareText = mText + getResources().getString(R.string.share_text_download_link);

                // create the email intent
                Intent emailIntent = new Intent();
                emailIntent.setAction(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
                emailIntent.setType("message/rfc822");

                // get app list
                PackageManager pm = getActivity().getPackageManager();
                List<Intent> targetedShareIntents = new ArrayList<>();
                // shareIntent is used only as the query for apps that accept plain text; it is
                // never started itself.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                shareIntent.setType("text/plain");


                // The chooser is created before the loop, and the targeted intents are attached to
                // it afterwards as initial intents.
                Intent openInChooser = Intent.createChooser(emailIntent, resources.getString(R.string.share_app_via));

                // A flag value of 0 applies no extra filtering to the query.
                List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);

                Intent targetedShareIntent;
                for (int i = 0; i < resInfo.size(); i++) {
                    ResolveInfo ri = resInfo.get(i);
                    String packageName = ri.activityInfo.packageName;
                    // A package containing android.email becomes the email intent's target instead
                    // of getting its own entry. Matching is by substring, so any package whose
                    // name contains one of these fragments is handled the same way.
                    if (packageName.contains("android.email")) {
                        emailIntent.setPackage(packageName);
                    } else if (packageName.contains("twitter") || packageName.contains("mms") || packageName.contains("android.gm") || packageName.contains("whatsapp")) {
                        targetedShareIntent = new Intent();
                        // The explicit component points straight at the activity that answered the
                        // text/plain query.
                        targetedShareIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                        targetedShareIntent.setAction(Intent.ACTION_SEND);
                        targetedShareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        targetedShareIntent.setType("text/plain");
                        if (packageName.contains("twitter")) {
                            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else if (packageName.contains("mms")) {
                            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else if (packageName.contains("whatsapp")) {
                            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else if (packageName.contains("android.gm")) {
                            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
                            targetedShareIntent.setType("message/rfc822");
                        }
                        // LabeledIntent carries the app's own label and icon, so each extra entry
                        // looks like an ordinary app in the chooser.
                        targetedShareIntents.add(new LabeledIntent(targetedShareIntent, packageName, ri.loadLabel(pm), ri.icon));
                    }
                }
                LabeledIntent[] extraIntents = targetedShareIntents.toArray(new LabeledIntent[targetedShareIntents.size()]);
                // EXTRA_INITIAL_INTENTS adds these entries to the chooser alongside the apps that
                // match emailIntent; an empty array adds nothing.
                openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

                // Starting the chooser hands control to the chosen app; nothing here waits for a
                // result.
                startActivity(openInChooser);
            }
        });

        mSubHeader = (TextView) v.findViewById(R.id.tvArticleSubHeader);
        // In the material design, the subheader takes the accent of the chosen colour, 1 to 4, and
        // any other value keeps the layout's colour. The if has no braces, so it governs the whole
        // switch.
        if(pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) != 1) // if user uses material "colored accents" depending on the current selected theme
        switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
            case 1:
            {
                mSubHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_primary_accent));
                break;
            }
            case 2:
            {
                mSubHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_accent));
                break;
            }
            case 3:
            {
                mSubHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.pink_accent));
                break;
            }
            case 4:
            {
                mSubHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.deep_orange_accent));
                break;
            }
        }

        svContent = (ScrollView) v.findViewById(R.id.svArticleContent);
        tsArticleContent = (TextSwitcher) v.findViewById(R.id.article_content);
        tv1 = (TextView) v.findViewById(R.id.tvArticleContent1);
        tv2 = (TextView) v.findViewById(R.id.tvArticleContent2);
        // getDimension already returns pixels, so the size is set in PX units to avoid scaling it
        // a second time.
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sub_heading));
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sub_heading));
        // Fills page 1 before the swipe listener is attached. The dots are drawn later, once their
        // buttons have been found.
        setPageContent();
        setPageHeader();

        // Swipes move one page at a time and never leave the range 1 to articleLength; a swipe
        // past either end calls makeTextBounce instead.
        svContent.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeLeft()
            {
                // Animations are set before the page changes, so the switch slides in the
                // direction of the swipe.
                tsArticleContent.setInAnimation( getActivity() , R.anim.slide_in_right);
                tsArticleContent.setOutAnimation( getActivity() , R.anim.slide_out_left);

                // swipe directions are reversed for right-to-left languages
                if (MyAppClass.sDefSystemLanguage.equals("he") ||
                        MyAppClass.sDefSystemLanguage.equals("iw")) {
                    // In Hebrew, reported as he or the older iw code, a left swipe goes back a
                    // page; on page 1 it bounces.
                    if (1 < page)
                        showPreviousPageOfArticle();
                    else
                        makeTextBounce();
                } else {
                    // Otherwise a left swipe advances. With articleLength 4, pages 1 to 3 advance
                    // and page 4 bounces.
                    if (articleLength > page)
                        showNextPageOfArticle();
                    else
                        makeTextBounce();
                }
            }
            @Override
            public void onSwipeRight()
            {
                tsArticleContent.setInAnimation( getActivity() , R.anim.slide_in_left);
                tsArticleContent.setOutAnimation( getActivity() , R.anim.slide_out_right);

                if (MyAppClass.sDefSystemLanguage.equals("he") ||
                        MyAppClass.sDefSystemLanguage.equals("iw")) {
                    // Mirrors onSwipeLeft: in Hebrew a right swipe advances, and elsewhere it goes
                    // back.
                    if (articleLength > page)
                        showNextPageOfArticle();
                    else
                        makeTextBounce();
                } else {
                    if (1 < page)
                        showPreviousPageOfArticle();
                    else
                        makeTextBounce();
                }

            }
        });

        // set up pages hint.
        initializePageHintButtons(v);
        // Forces left-to-right when Methods.shouldSetToLTR returns true. onStart runs after this
        // and sets the direction again from the system language, so its choice replaces this one.
        if (Methods.shouldSetToLTR()) {
            v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // Needs initializePageHintButtons above, because it reads the button and params fields.
        updatePageHints();

        return v;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Arabic counts here but not in the swipe checks. In Arabic the layout is right-to-left
        // while swipes keep their left-to-right meaning.
        if (MyAppClass.sDefSystemLanguage.equals("he") ||
                MyAppClass.sDefSystemLanguage.equals("iw") ||
                MyAppClass.sDefSystemLanguage.equals("ar")) {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    protected void showNextPageOfArticle()
    {
        // No bounds check here; the swipe listener compares page with articleLength before
        // calling.
        page++;
        updatePage();
    }

    protected void showPreviousPageOfArticle()
    {
        // Relies on the caller to keep page at 1 or above.
        page--;
        updatePage();
    }

    /**
     * Marks the current page in the dot row. Every dot is reset to the inactive look, then the dot
     * for page gets the active drawable and a 15 dp size. For example, on page 3 of a 4-page
     * article, dot three is 15 dp and coloured, dots one, two and four stay 8 dp, and dots five
     * and six stay hidden. A page above 6 leaves every dot inactive.
     */
    protected void updatePageHints()
    {

        makeAllButtonsWhite();
        int activeHintSize = (int) Methods.dpToPixels(15, getActivity());
        // Default for themeColor values outside 1 to 4; it is the same drawable as colour 1.
        int newHintBackground = R.drawable.oval_current_page_hint_material; // get the right drawable according to theme

        switch (pref.getInt("com.fux.alarmclock.themeColor", 1))
        {
            case 1:
            {
                newHintBackground = R.drawable.oval_current_page_hint_material;
                break;
            }
            case 2:
            {
                newHintBackground = R.drawable.oval_current_page_hint_material_blue;
                break;
            }
            case 3:
            {
                newHintBackground = R.drawable.oval_current_page_hint_material_pink;
                break;
            }
            case 4:
            {
                newHintBackground = R.drawable.oval_current_page_hint_material_deep_orange;
                break;
            }
        }

        switch (page) {
            case 1: {
                // The classic design uses one active drawable whatever the colour; the material
                // design uses the accent-specific one chosen above.
                if(pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) // get the right drawable according to design
                    pageOneHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_current_page_hint));
                else pageOneHint.setBackground(getActivity().getResources().getDrawable(newHintBackground)); // based on color

                setParamsSize(activeHintSize, paramsOne, pageOneHint);
                break;
            }
            case 2: {
                if(pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) // get the right drawable according to design
                    pageTwoHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_current_page_hint));
                else pageTwoHint.setBackground(getActivity().getResources().getDrawable(newHintBackground)); // based on color

                setParamsSize(activeHintSize, paramsTwo, pageTwoHint);
                break;
            }
            case 3: {
                if(pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) // get the right drawable according to design
                    pageThreeHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_current_page_hint));
                else pageThreeHint.setBackground(getActivity().getResources().getDrawable(newHintBackground)); // based on color


                setParamsSize(activeHintSize, paramsThree, pageThreeHint);
                break;
            }
            case 4: {
                if(pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) // get the right drawable according to design
                    pageFourHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_current_page_hint));
                else pageFourHint.setBackground(getActivity().getResources().getDrawable(newHintBackground)); // based on color


                setParamsSize(activeHintSize, paramsFour, pageFourHint);
                break;
            }
            case 5: {
                if(pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) // get the right drawable according to design
                    pageFiveHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_current_page_hint));
                else pageFiveHint.setBackground(getActivity().getResources().getDrawable(newHintBackground)); // based on color

                setParamsSize(activeHintSize, paramsFive, pageFiveHint);
                break;
            }
            case 6: {
                if(pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) // get the right drawable according to design
                    pageSixHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_current_page_hint));
                else pageSixHint.setBackground(getActivity().getResources().getDrawable(newHintBackground)); // based on color

                setParamsSize(activeHintSize, paramsSix, pageSixHint);
                break;
            }
        }

    }

}
