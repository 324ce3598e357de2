/*
 * Shows one tip article as a paged dialog and lets the user share it through a filtered app
 * chooser. The article number travels from newInstance through the fragment arguments to onCreate.
 * onCreateDialog then inflates a layout chosen by the theme preference, fixes the page count and
 * wires the share button, the swipe gestures and the page-dot buttons. The field page is the
 * single cursor that setPageContent, setPageHeader and updatePageHints all read, and each page
 * change calls those three in turn. Dismissal may show an interstitial ad, and onStart applies the
 * themed window background and the layout direction.
 */
package com.telnovio.alarmclock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the paging state of one open article; the view fields are filled in onCreateDialog, and
 * every navigation method depends on them, so none of those methods may run before the dialog is
 * built.
 */
public class ArticleDialog extends DialogFragment {

    /**
     * Page counts per article, returned by getArticleNumberOfPages; they cap page in the swipe
     * handlers and decide how many page dots stay visible, and since only six dot buttons exist a
     * count above 6 would leave the extra pages with no dot.
     */
    public static final int WAKE_UP_ENERGIZED_LENGTH = 6;
    /**
     * Number of pages of the open article, set once in onCreateDialog; swipes only advance while
     * page is below it.
     */
    int articleLength;
    public static final int BANANA_SMOOTHIE_LENGTH = 3;
    public static final int HOT_ENERGY_DRINK_LENGTH = 3;
    public static final int ANCHORING_LENGTH = 4;
    public static final int HOW_MUCH_TIME_TO_SLEEP_LENGTH = 2;
    public static final int SLEEP_WELL_LENGTH = 6;
    public static final int STOP_SNORING_LENGTH = 4;
    public static final int INSOMNIA_LENGTH = 4;
    public static final int FOCACCIA_LENGTH = 3;

    /**
     * Article id read from the arguments and compared against the TipsFragment constants; for an
     * id matching none of them, the title and page count fall back to the banana smoothie values,
     * while setPageContent and setPageHeader take their empty default branches.
     */
    int mChosenArticle;
    /**
     * Text handed to the share intents, rebuilt on every setPageContent call; for most articles it
     * is the whole article joined with its sub-headers, but for SLEEP_WELL and WAKE_UP_ENERGIZED
     * it is only the page on screen.
     */
    String mText;
    /**
     * Subject of the share intents, written by setPageHeader; for some articles it briefly holds
     * the page sub-header before being replaced by the article title, and the share click turns a
     * null into "No subject".
     */
    String mSubject;
    Tracker tracker;
    TextSwitcher tsArticleContent;
    ScrollView svContent;
    /**
     * One-based index of the page on screen, kept between 1 and articleLength by the swipe
     * handlers' bounds checks.
     */
    int page;
    SharedPreferences pref;
    Context mContext;
    View screenContainer;

    /**
     * Label next to the share button; setPageHeader switches it between the share-article and
     * share-tip strings, and tapping it forwards to the button.
     */
    TextView mShareHint;
    TextView mSubHeader;

    ImageButton mShareButton;

    /**
     * Row holding the share button and label; only WAKE_UP_ENERGIZED changes its visibility,
     * hiding it on page 1.
     */
    LinearLayout mShareContainer;

    TextView tv1;
    TextView tv2;

    /**
     * Page dots, one per page up to six; updatePageHints draws the current one larger and coloured
     * and the rest small and plain.
     */
    Button pageOneHint;
    Button pageTwoHint;
    Button pageThreeHint;
    Button pageFourHint;
    Button pageFiveHint;
    Button pageSixHint;

    /**
     * Layout params cached from the dot buttons so setParamsSize can change their width and height
     * in place and apply them again.
     */
    LinearLayout.LayoutParams paramsOne;
    LinearLayout.LayoutParams paramsTwo;
    LinearLayout.LayoutParams paramsThree;
    LinearLayout.LayoutParams paramsFour;
    LinearLayout.LayoutParams paramsFive;
    LinearLayout.LayoutParams paramsSix;


    /**
     * Factory that puts the article number into the argument bundle, where Android keeps it when
     * it recreates the fragment; onCreate reads it back under the same "chosenArticle" key.
     */
    public static ArticleDialog newInstance(int articleNumber) {
        ArticleDialog myFragment = new ArticleDialog();
        Bundle args = new Bundle();
        args.putInt("chosenArticle", articleNumber);
        myFragment.setArguments(args);
        return myFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment came from newInstance; a plain constructor leaves getArguments()
        // null and this line would throw.
        mChosenArticle = getArguments().getInt("chosenArticle");
        mContext = getActivity();
        // Obtain the shared Tracker instance.
        MyAppClass application = (MyAppClass) getActivity().getApplication();
        tracker = application.getTracker();
        tracker.enableAdvertisingIdCollection(true);
        // Preferences are loaded here because onCreate runs before onCreateDialog and onStart,
        // both of which read the theme keys from pref.
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View v;
        // Theme value 1 picks the plain layout and any other value the material one; the same
        // value-1 test returns in setPageContent, which then rewraps lines, and in
        // updatePageHints, which then uses the plain current-page dot.
        if(pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            v = getActivity().getLayoutInflater().inflate(R.layout.article_fragment, null);
        } else
            v = getActivity().getLayoutInflater().inflate(R.layout.article_fragment_material, null);


        // Kept so onStart can set the layout direction on the root view after the dialog exists.
        screenContainer = v;
        page = 1; // start by showing page 1 of the article
        // Must be set before initializePageHintButtons, which hides surplus dots by this count,
        // and before the swipe listener compares page against it.
        articleLength = getArticleNumberOfPages();
        mShareContainer = (LinearLayout) v.findViewById(R.id.llShareContainer);
        mShareHint = (TextView) v.findViewById(R.id.tvShareArticleHint);
        mShareButton = (ImageButton) v.findViewById(R.id.ibShareArticle);
        // Builds an email-type chooser and adds labelled direct entries for a few messaging apps,
        // each carrying mText plus the download-link string as the shared text.
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mSubject is normally set by setPageHeader, which runs before the user can tap,
                // so this fallback covers only article ids that reach its empty default branch.
                if (mSubject == null)
                    mSubject = "No subject"; // default subject when none was set
                //Create event for google analytics
                Methods.createEvent("Marketing", "Do users share",
                        "User Shared: " + mSubject,
                        tracker);

                Resources res = getResources();
                // Share text is the current mText with the download-link string appended, so what
                // is sent depends on the page and article that setPageContent last prepared.
                String shareText = mText + getResources().getString(R.string.share_text_download_link);
                // Main chooser target: ACTION_SEND with the message/rfc822 type, carrying both
                // text and subject.
                final Intent emailIntent = new Intent();
                emailIntent.setAction(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
                emailIntent.setType("message/rfc822");

                PackageManager pm = getActivity().getPackageManager();
                // Used only as a query template to list the activities that accept a plain-text
                // ACTION_SEND; it is never started.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                sendIntent.setType("text/plain");


                Intent openInChooser = Intent.createChooser(emailIntent, res.getString(R.string.share_app_via));

                // Each ResolveInfo names one activity that accepts a plain-text send; its package
                // name decides below whether it gets an entry.
                List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
                List<LabeledIntent> intentList = new ArrayList<>();
                for (int i = 0; i < resInfo.size(); i++) {
                    // Extract the label, append it, and repackage it in a LabeledIntent
                    ResolveInfo ri = resInfo.get(i);
                    String packageName = ri.activityInfo.packageName;
                    // Packages are matched by substring: a package containing "android.email" only
                    // pins the main email intent to itself, the four listed names get their own
                    // entries, and every other text handler is left out of the added entries.
                    if (packageName.contains("android.email")) {
                        emailIntent.setPackage(packageName);
                    } else if (packageName.contains("twitter") || packageName.contains("mms") || packageName.contains("android.gm") || packageName.contains("whatsapp")) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                        intent.setAction(Intent.ACTION_SEND);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        intent.setType("text/plain");

                        // Twitter, MMS and WhatsApp receive just the text; the android.gm branch
                        // alone also adds the subject and switches the type to message/rfc822.
                        if (packageName.contains("twitter")) {
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else if (packageName.contains("mms")) {
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else if (packageName.contains("whatsapp")) {
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else if (packageName.contains("android.gm")) {
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            intent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
                            intent.setType("message/rfc822");
                        }

                        // Wrapping in LabeledIntent gives the chooser the app's own label and icon
                        // from its ResolveInfo, with packageName as the source package for those
                        // resources.
                        intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                    }
                }

                LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

                // EXTRA_INITIAL_INTENTS makes the chooser list these entries ahead of the targets
                // it resolves for the email intent itself.
                openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                startActivity(openInChooser);
            }
        });
        // Makes the label a second tap target for the same share flow.
        mShareHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareButton.performClick();
            }
        });


        mSubHeader = (TextView) v.findViewById(R.id.tvArticleSubHeader);
        // Sub-header colour is set only for non-plain themes: themeColor 1 to 4 pick material
        // accents, 5 to 8 pick gradient colours, and any other value keeps the colour from the
        // layout.
        if(pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) != 1) {
            // If it's Material Design
            switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
                case 1:
                    //red accent text
                    mSubHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_primary_accent));
                    break;
                case 2:
                    //blue accent text
                    mSubHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_accent));
                    break;
                case 3:
                    //pink accent text
                    mSubHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.pink_accent));
                    break;
                case 4:
                    //deep orange accent text
                    mSubHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.deep_orange_accent));
                    break;
                case 5:
                    //green accent text color
                    mSubHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_green_article_accent_color));
                    break;
                case 6:
                    //blue accent text color
                    mSubHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_blue_add_alarm_accent_color));
                    break;
                case 7:
                    //pink accent text color
                    mSubHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_pink_add_alarm_accent_color));
                    break;
                case 8:
                    //orange accent text color
                    mSubHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_orange_quick_alarm_plus_sign_color));
                    break;
                default:
                    break;
            }
        }

        svContent = (ScrollView) v.findViewById(R.id.svArticleContent);
        tsArticleContent = (TextSwitcher) v.findViewById(R.id.article_content);
        tv1 = (TextView) v.findViewById(R.id.tvArticleContent1);
        tv2 = (TextView) v.findViewById(R.id.tvArticleContent2);
        // Content is filled before the header, and both need the views looked up above, so these
        // calls cannot move higher.
        setPageContent();
        setPageHeader();

        // Direction maps to paging by language: for "he" or "iw" a right swipe moves forward,
        // otherwise a left swipe does. Example in English with articleLength 3: on page 2 a left
        // swipe shows page 3; on page 3 another left swipe fails the bound check and only bounces
        // the text.
        svContent.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeRight() {
                //set animation when swiping
                tsArticleContent.setInAnimation(getActivity(), R.anim.slide_in_left);
                tsArticleContent.setOutAnimation(getActivity(), R.anim.slide_out_right);
                // "iw" is listed with "he" because Java's Locale can report Hebrew under either
                // code.
                if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw")) {
                    if (articleLength > page)
                        showNextPageOfArticle();
                    else
                        makeTextBounce();
                } else {
                    // Page 1 is the lower bound, so a backward swipe there bounces instead of
                    // decrementing page.
                    if (1 < page)
                        showPreviousPageOfArticle();
                    else
                        makeTextBounce();
                }
            }

            public void onSwipeLeft() {
                //set animation when swiping
                tsArticleContent.setInAnimation(getActivity(), R.anim.slide_in_right);
                tsArticleContent.setOutAnimation(getActivity(), R.anim.slide_out_left);
                if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw")) {
                    if (1 < page)
                        showPreviousPageOfArticle();
                    else
                        makeTextBounce();
                } else {
                    if (articleLength > page)
                        showNextPageOfArticle();
                    else
                        makeTextBounce();
                }
            }
        });

        //initialize the page hints buttons to show the app's current design and to allow paging
        initializePageHintButtons(v);

        //force LTR layout direction when required
        if (Methods.shouldSetToLTR())
            v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // Marks page 1 as the current dot before the dialog first shows.
        updatePageHints();
        AlertDialog.Builder builder =
                Methods.usingGradientTheme(pref) ? new AlertDialog.Builder(mContext)
                        : new AlertDialog.Builder(mContext);
        // The title comes from the article id and stays the same on every page.
        return builder.setView(v)
                .setTitle(getArticleTitle())
                .create();

    }

    /**
     * Maps the article id to its title string, falling back to the banana shake title for an id
     * that matches no case.
     */
    private CharSequence getArticleTitle() {
        String title = "";
        switch (mChosenArticle) {
            case TipsFragment.BANANA_SMOOTHIE:
                //banana shake
                title = getActivity().getString(R.string.bannana_chocolate_shake_hint);
                break;
            case TipsFragment.HOT_ENERGY_DRINK:
                //warm energy drink
                title = getActivity().getString(R.string.warm_energy_drink_hint);
                break;
            case TipsFragment.ANCHORING:
                //anchor
                title = getActivity().getString(R.string.anchor_hint);
                break;
            case TipsFragment.HOW_MUCH_TIME_TO_SLEEP:
                //how much time to sleep
                title = getActivity().getString(R.string.how_much_to_sleep_hint);
                break;
            case TipsFragment.SLEEP_WELL:
                //sleep well
                title = getActivity().getString(R.string.good_nigh_sleep_hint);
                break;
            case TipsFragment.WAKE_UP_ENERGIZED:
                //wake up energized
                title = getActivity().getString(R.string.wake_up_energized_hint);
                break;
            case TipsFragment.STOP_SNORING:
                //stop snoring
                title = getActivity().getString(R.string.stop_snoring_hint);
                break;
            case TipsFragment.INSOMNIA:
                //insomnia
                title = getActivity().getString(R.string.insomnia_hint);
                break;
            case TipsFragment.FOCACCIA:
                //focaccia
                title = getActivity().getString(R.string.focaccia_hint);
                break;
            default:
                //banana shake
                title = getActivity().getString(R.string.bannana_chocolate_shake_hint);
                break;
        }
        return title;
    }

    /**
     * Looks up the six dot buttons, caches their LinearLayout params, and hides dots beyond the
     * article's length. Example: a 4-page article hides dots five and six; a 2-page article hides
     * dots three to six. Dots one and two stay visible whatever the length.
     */
    private void initializePageHintButtons(View v) {
        pageOneHint = (Button) v.findViewById(R.id.artcilePageHint1);
        pageTwoHint = (Button) v.findViewById(R.id.artcilePageHint2);
        pageThreeHint = (Button) v.findViewById(R.id.artcilePageHint3);
        pageFourHint = (Button) v.findViewById(R.id.artcilePageHint4);
        pageFiveHint = (Button) v.findViewById(R.id.artcilePageHint5);
        pageSixHint = (Button) v.findViewById(R.id.artcilePageHint6);

        paramsOne = (LinearLayout.LayoutParams) pageOneHint.getLayoutParams();
        paramsTwo = (LinearLayout.LayoutParams) pageTwoHint.getLayoutParams();
        paramsThree = (LinearLayout.LayoutParams) pageThreeHint.getLayoutParams();
        paramsFour = (LinearLayout.LayoutParams) pageFourHint.getLayoutParams();
        paramsFive = (LinearLayout.LayoutParams) pageFiveHint.getLayoutParams();
        paramsSix = (LinearLayout.LayoutParams) pageSixHint.getLayoutParams();

        //Initialize how many page hint balls to make visible according to length of article
        if (articleLength < 6) pageSixHint.setVisibility(View.GONE);
        if (articleLength < 5) pageFiveHint.setVisibility(View.GONE);
        if (articleLength < 4) pageFourHint.setVisibility(View.GONE);
        if (articleLength < 3) pageThreeHint.setVisibility(View.GONE);
    }

    /**
     * Leaves page unchanged and redraws the same page with the bounce animation to signal the end
     * of the article, then restores slide animations; the swipe handlers set their own animations
     * again before the next page change.
     */
    protected void makeTextBounce() {
        tsArticleContent.clearAnimation();
        tsArticleContent.setInAnimation(getActivity(), R.anim.bounce);
        setPageContent();
        setPageHeader();
        tsArticleContent.setInAnimation(getActivity(), R.anim.slide_in_left);
        tsArticleContent.setOutAnimation(getActivity(), R.anim.slide_out_left);
    }

    /**
     * Callers check page < articleLength first, so page never exceeds the article length.
     */
    protected void showNextPageOfArticle() {
        page++;
        updatePage();
    }

    private void updatePage() {
        // Scrolls back to the top so a new page does not open at the scroll offset of the previous
        // one.
        svContent.fullScroll(View.FOCUS_UP);
        setPageContent();
        setPageHeader();
        updatePageHints();
    }

    /**
     * Page count per article id; any id matching no case gets the banana smoothie length of 3,
     * matching the title fallback.
     */
    private int getArticleNumberOfPages() {
        switch (mChosenArticle) {
            case TipsFragment.BANANA_SMOOTHIE:
                return BANANA_SMOOTHIE_LENGTH;
            case TipsFragment.HOT_ENERGY_DRINK:
                return HOT_ENERGY_DRINK_LENGTH;
            case TipsFragment.ANCHORING:
                return ANCHORING_LENGTH;
            case TipsFragment.HOW_MUCH_TIME_TO_SLEEP:
                return HOW_MUCH_TIME_TO_SLEEP_LENGTH;
            case TipsFragment.SLEEP_WELL:
                return SLEEP_WELL_LENGTH;
            case TipsFragment.WAKE_UP_ENERGIZED:
                return WAKE_UP_ENERGIZED_LENGTH;
            case TipsFragment.STOP_SNORING:
                return STOP_SNORING_LENGTH;
            case TipsFragment.INSOMNIA:
                return INSOMNIA_LENGTH;
            case TipsFragment.FOCACCIA:
                return FOCACCIA_LENGTH;
            default:
                return BANANA_SMOOTHIE_LENGTH;
        }
    }

    /**
     * Sets the sub-header, mSubject and the share label for the current page. Banana smoothie and
     * hot drink keep the title as subject and blank page 1's sub-header; anchoring and sleep
     * duration always blank it; sleep well and wake up use the page heading as both sub-header and
     * subject; snoring, insomnia and focaccia show the heading but share under the title.
     */
    private void setPageHeader() {
        switch (mChosenArticle) {
            case TipsFragment.BANANA_SMOOTHIE:
                //banana shake
                if (page == 1)
                    mSubHeader.setText(getActivity().getResources().getString(R.string.blank));
                else if (page == 2)
                    mSubHeader.setText(getActivity().getResources().getString(R.string.banana_smoothie_sh_2));
                else
                    mSubHeader.setText(getActivity().getResources().getString(R.string.banana_smoothie_sh_3));
                // Subject is the article title, so shares from every page of this article carry
                // the same subject.
                mSubject = getActivity().getResources().getString(R.string.bannana_chocolate_shake_hint);
                mShareHint.setText(getResources().getString(R.string.share_article));
                break;
            case TipsFragment.HOT_ENERGY_DRINK:
                if (page == 1)
                    mSubHeader.setText(getActivity().getResources().getString(R.string.blank));
                else if (page == 2)
                    mSubHeader.setText(getActivity().getResources().getString(R.string.hot_energy_drink_sh_2));
                else
                    mSubHeader.setText(getActivity().getResources().getString(R.string.hot_energy_drink_sh_3));
                mSubject = getActivity().getResources().getString(R.string.warm_energy_drink_hint);
                mShareHint.setText(getResources().getString(R.string.share_article));
                break;
            case TipsFragment.ANCHORING:
                mSubHeader.setText(getActivity().getResources().getString(R.string.blank));
                mShareHint.setText(getResources().getString(R.string.share_article));
                mSubject = getActivity().getResources().getString(R.string.anchor_hint);
                break;
            case TipsFragment.HOW_MUCH_TIME_TO_SLEEP:
                mSubject = getActivity().getResources().getString(R.string.how_much_to_sleep_subject);
                mSubHeader.setText(getActivity().getResources().getString(R.string.blank));
                mShareHint.setText(getResources().getString(R.string.share_article));
                break;
            case TipsFragment.SLEEP_WELL:
                // Page n shows heading sleep_well_sh_(n+1); with SLEEP_WELL_LENGTH at 6 the swipe
                // bounds stop page at 6.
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
                // The heading doubles as the share subject, so sharing from page 3 uses the page-3
                // heading with only that page's text.
                mSubHeader.setText(mSubject);
                mShareHint.setText(getResources().getString(R.string.share_tip));
                break;
            case TipsFragment.WAKE_UP_ENERGIZED:
                // Page 1 hides the share row and page 2 shows it again; pages 3 to 6 leave it
                // alone, which keeps it visible because paging moves one step at a time and so
                // always passes page 2.
                if (page == 1) {
                    mShareContainer.setVisibility(View.GONE);
                    mSubject = getActivity().getResources().getString(R.string.blank);
                } else {
                    if (page == 2) {
                        mShareContainer.setVisibility(View.VISIBLE);
                        mSubject = getActivity().getResources().getString(R.string.wake_up_energized_sh_2);
                    } else if (page == 3)
                        mSubject = getActivity().getResources().getString(R.string.wake_up_energized_sh_3);
                    else if (page == 4)
                        mSubject = getActivity().getResources().getString(R.string.wake_up_energized_sh_4);
                    else if (page == 5)
                        mSubject = getActivity().getResources().getString(R.string.wake_up_energized_sh_5);
                    else if (page == 6)
                        mSubject = getActivity().getResources().getString(R.string.wake_up_energized_sh_6);
                }
                mSubHeader.setText(mSubject);
                mShareHint.setText(getResources().getString(R.string.share_tip));
                break;
            case TipsFragment.STOP_SNORING:
                if (page == 1) {
                    mSubject = getActivity().getResources().getString(R.string.blank);
                } else {
                    if (page == 2)
                        mSubject = getActivity().getResources().getString(R.string.stop_snoring_sh_2);
                    else if (page == 3)
                        mSubject = getActivity().getResources().getString(R.string.stop_snoring_sh_3);
                    else if (page == 4)
                        mSubject = getActivity().getResources().getString(R.string.stop_snoring_sh_4);
                }
                // The heading is shown before mSubject is overwritten with the title; swapping
                // these two lines would show the title as the sub-header.
                mSubHeader.setText(mSubject);
                mSubject = getActivity().getResources().getString(R.string.stop_snoring_hint);
                mShareHint.setText(getResources().getString(R.string.share_article));
                break;
            case TipsFragment.INSOMNIA:
                if (page == 1) {
                    mSubject = getActivity().getResources().getString(R.string.blank);
                } else {
                    if (page == 2)
                        mSubject = getActivity().getResources().getString(R.string.insomnia_sh_2);
                    else if (page == 3)
                        mSubject = getActivity().getResources().getString(R.string.insomnia_sh_3);
                    else if (page == 4)
                        mSubject = getActivity().getResources().getString(R.string.insomnia_sh_4);
                }
                // Same order as for snoring: show the heading held in mSubject, then replace it
                // with the title for sharing.
                mSubHeader.setText(mSubject);
                mSubject = getActivity().getResources().getString(R.string.insomnia_hint);
                mShareHint.setText(getResources().getString(R.string.share_article));
                break;
            case TipsFragment.FOCACCIA:
                if (page == 1) {
                    mSubject = getActivity().getResources().getString(R.string.blank);
                } else {
                    if (page == 2)
                        mSubject = getActivity().getResources().getString(R.string.foccacia_sh_2);
                    else if (page == 3)
                        mSubject = getActivity().getResources().getString(R.string.foccacia_sh_3);
                }
                // Page 1 leaves a blank heading; pages 2 and 3 show their headings, while the
                // share subject is always the title.
                mSubHeader.setText(mSubject);
                mSubject = getActivity().getResources().getString(R.string.focaccia_hint);
                mShareHint.setText(getResources().getString(R.string.share_article));
                break;
            default:
                break;
        }
    }

    /**
     * Puts the current page's body into the TextSwitcher and rebuilds mText for sharing, then for
     * the plain theme rewraps the displayed text.
     */
    private void setPageContent() {
        switch (mChosenArticle) {
            case TipsFragment.BANANA_SMOOTHIE:
                //banana shake
                if (page == 1)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.banana_smoothie_1));
                else if (page == 2)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.banana_smoothie_2));
                else
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.banana_smoothie_3));

                // Whole article for sharing: body 1, a blank line, heading 2, body 2, a blank
                // line, heading 3, body 3, built the same on every page so any page shares the
                // full text.
                mText = getActivity().getResources().getString(R.string.banana_smoothie_1) + "\n\n" +
                        getActivity().getResources().getString(R.string.banana_smoothie_sh_2) + "\n" +
                        getActivity().getResources().getString(R.string.banana_smoothie_2) + "\n\n" +
                        getActivity().getResources().getString(R.string.banana_smoothie_sh_3) + "\n" +
                        getActivity().getResources().getString(R.string.banana_smoothie_3);
                break;
            case TipsFragment.HOT_ENERGY_DRINK:
                //warm energy drink
                if (page == 1)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.hot_energy_drink_1));
                else if (page == 2)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.hot_energy_drink_2));
                else
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.hot_energy_drink_3));

                mText = getActivity().getResources().getString(R.string.hot_energy_drink_1) + "\n\n" +
                        getActivity().getResources().getString(R.string.hot_energy_drink_sh_2) + "\n" +
                        getActivity().getResources().getString(R.string.hot_energy_drink_2) + "\n\n" +
                        getActivity().getResources().getString(R.string.hot_energy_drink_sh_3) + "\n" +
                        getActivity().getResources().getString(R.string.hot_energy_drink_3);
                break;
            case TipsFragment.ANCHORING:
                //anchor
                if (page == 1)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.anchoring_1));
                else if (page == 2)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.anchoring_2));
                else if (page == 3)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.anchoring_3));
                else
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.anchoring_4));

                // Anchoring has no headings, so its four bodies are joined by blank lines only.
                mText = getActivity().getResources().getString(R.string.anchoring_1) + "\n\n" +
                        getActivity().getResources().getString(R.string.anchoring_2) + "\n\n" +
                        getActivity().getResources().getString(R.string.anchoring_3) + "\n\n" +
                        getActivity().getResources().getString(R.string.anchoring_4);

                break;
            case TipsFragment.HOW_MUCH_TIME_TO_SLEEP:
                //how much time to sleep
                if (page == 1)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.how_much_to_sleep_1));
                else if (page == 2)
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.how_much_to_sleep_2));

                // Both pages are joined so either page shares the whole article.
                mText = getActivity().getResources().getString(R.string.how_much_to_sleep_1) + "\n\n" +
                        getActivity().getResources().getString(R.string.how_much_to_sleep_2);
                break;
            case TipsFragment.SLEEP_WELL:
                //sleep well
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

                // Only here and in the wake-up case does the displayed text come from mText, so
                // sharing these articles sends the current page alone.
                tsArticleContent.setText(mText);

                break;
            case TipsFragment.WAKE_UP_ENERGIZED:
                //wake up energized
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

                // As with sleep well, the shared text is only the current page.
                tsArticleContent.setText(mText);
                break;
            case TipsFragment.STOP_SNORING:
                //stop snoring
                if (page == 1) {
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.stop_snoring_1));
                } else if (page == 2) {
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.stop_snoring_2));
                } else if (page == 3) {
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.stop_snoring_3));
                } else if (page == 4) {
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.stop_snoring_4));
                }


                // Full article for sharing: page 1, then each of pages 2 to 4 preceded by its
                // heading on its own line.
                mText = getActivity().getResources().getString(R.string.stop_snoring_1) + "\n\n" +
                        getActivity().getResources().getString(R.string.stop_snoring_sh_2) + "\n" +
                        getActivity().getResources().getString(R.string.stop_snoring_2) + "\n\n" +
                        getActivity().getResources().getString(R.string.stop_snoring_sh_3) + "\n" +
                        getActivity().getResources().getString(R.string.stop_snoring_3) + "\n\n" +
                        getActivity().getResources().getString(R.string.stop_snoring_sh_4) + "\n" +
                        getActivity().getResources().getString(R.string.stop_snoring_4);
                break;
            case TipsFragment.INSOMNIA:
                //insomnia
                if (page == 1) {
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.insomnia_1));
                } else if (page == 2) {
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.insomnia_2));
                } else if (page == 3) {
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.insomnia_3));
                } else if (page == 4) {
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.insomnia_4));
                }


                // Built the same way as the snoring text: page 1, then pages 2 to 4 each with its
                // heading.
                mText = getActivity().getResources().getString(R.string.insomnia_1) + "\n\n" +
                        getActivity().getResources().getString(R.string.insomnia_sh_2) + "\n" +
                        getActivity().getResources().getString(R.string.insomnia_2) + "\n\n" +
                        getActivity().getResources().getString(R.string.insomnia_sh_3) + "\n" +
                        getActivity().getResources().getString(R.string.insomnia_3) + "\n\n" +
                        getActivity().getResources().getString(R.string.insomnia_sh_4) + "\n" +
                        getActivity().getResources().getString(R.string.insomnia_4);
                break;
            case TipsFragment.FOCACCIA:
                //focaccia
                if (page == 1) {
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.foccacia_1));
                } else if (page == 2) {
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.foccacia_2));
                } else if (page == 3) {
                    tsArticleContent.setText(getActivity().getResources().getString(R.string.foccacia_3));
                }


                // Full focaccia text for sharing: page 1, then pages 2 and 3 each with its
                // heading.
                mText = getActivity().getResources().getString(R.string.foccacia_1) + "\n\n" +
                        getActivity().getResources().getString(R.string.foccacia_sh_2) + "\n" +
                        getActivity().getResources().getString(R.string.foccacia_2) + "\n\n" +
                        getActivity().getResources().getString(R.string.foccacia_sh_3) + "\n" +
                        getActivity().getResources().getString(R.string.foccacia_3) + "\n\n";
                break;
            default:
                break;


        }

        // For the plain theme the text just set is read back from the switcher's current view,
        // passed through Methods with a limit of 40, and set again.
        if ((pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)) {
            //prepare text for inner line break for white design article

            TextView currentView = (TextView) tsArticleContent.getCurrentView();
            // TextSwitcher.setText writes to the next view and switches to it, so the current view
            // here holds the text set above.
            String content = currentView.getText().toString();

            try {
                // If the helper throws StringIndexOutOfBoundsException the trace is printed and
                // content keeps the unwrapped text, which is then set as is.
                content = Methods.limitNumberOfCharsPerLineTwo(content, 40);
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();

            }
            tsArticleContent.setText(content);

        }

    }


    /**
     * Callers check page > 1 first, so page never falls below 1.
     */
    protected void showPreviousPageOfArticle() {
        page--;
        updatePage();
    }


    /**
     * Resets every dot to the small plain oval at 8dp, then enlarges the current page's dot to
     * 15dp with a theme-chosen look: theme 1 uses the plain current-page oval, gradient themes use
     * the tinted drawable, and other themes use the drawable picked by themeColor. Example: page
     * 2, material theme, themeColor 3, no gradient gives dot two the pink oval at 15dp.
     */
    protected void updatePageHints() {
        makeAllButtonsWhite();
        int size = (int) Methods.dpToPixels(15, getActivity());
        int id = R.drawable.oval_current_page_hint_material;

        // Drawable that gets a color filter for the gradient themes
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.oval_current_page_hint_material);

        // themeColor 1 and any value outside 2 to 8 keep the default oval id.
        switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
            case 1:
            default:
                id = R.drawable.oval_current_page_hint_material;
                break;
            case 2:
                // blue
                id = R.drawable.oval_current_page_hint_material_blue;
                break;
            case 3:
                //pink
                id = R.drawable.oval_current_page_hint_material_pink;
                break;
            case 4:
                // deep orange
                id = R.drawable.oval_current_page_hint_material_deep_orange;
            case 5:
                //green color filter on given drawable
                drawable.setColorFilter(
                        new PorterDuffColorFilter(
                                ContextCompat.getColor(
                                        getActivity(), R.color.gradient_green_add_alarm_accent_color),
                                PorterDuff.Mode.SRC_IN)
                );
                break;
            case 6:
                //blue color filter on given drawable
                drawable.setColorFilter(
                        new PorterDuffColorFilter(
                                ContextCompat.getColor(
                                        getActivity(), R.color.gradient_blue_add_alarm_accent_color),
                                PorterDuff.Mode.SRC_IN)
                );
                break;
            case 7:
                //pink color filter on given drawable
                drawable.setColorFilter(
                        new PorterDuffColorFilter(
                                ContextCompat.getColor(
                                        getActivity(), R.color.gradient_pink_add_alarm_accent_color),
                                PorterDuff.Mode.SRC_IN)
                );
                break;
            case 8:
                //orange color filter on given drawable
                drawable.setColorFilter(
                        new PorterDuffColorFilter(
                                ContextCompat.getColor(
                                        getActivity(), R.color.gradient_orange_quick_alarm_plus_sign_color),
                                PorterDuff.Mode.SRC_IN)
                );
                break;
        }

        // Dot drawing is picked by page; a page outside 1 to 6 matches no case and leaves all dots
        // small.
        switch (page) {
            case 1:
                if ((pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)) {
                    pageOneHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_current_page_hint));
                } else {
                    if (Methods.usingGradientTheme(pref))
                        pageOneHint.setBackground(drawable);
                    else
                        pageOneHint.setBackground(getActivity().getResources().getDrawable(id));
                }
                setParamsSize(size, paramsOne, pageOneHint);

                break;
            case 2:
                if ((pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)) {
                    pageTwoHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_current_page_hint));
                } else {
                    if (Methods.usingGradientTheme(pref))
                        pageTwoHint.setBackground(drawable);
                    else
                        pageTwoHint.setBackground(getActivity().getResources().getDrawable(id));
                }
                setParamsSize(size, paramsTwo, pageTwoHint);

                break;
            case 3:

                if ((pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)) {
                    pageThreeHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_current_page_hint));
                } else {
                    if (Methods.usingGradientTheme(pref))
                        pageThreeHint.setBackground(drawable);
                    else
                        pageThreeHint.setBackground(getActivity().getResources().getDrawable(id));
                }
                setParamsSize(size, paramsThree, pageThreeHint);

                break;
            case 4:
                if ((pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)) {
                    pageFourHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_current_page_hint));
                } else {
                    if (Methods.usingGradientTheme(pref))
                        pageFourHint.setBackground(drawable);
                    else
                        pageFourHint.setBackground(getActivity().getResources().getDrawable(id));
                }
                setParamsSize(size, paramsFour, pageFourHint);

                break;
            case 5:
                if ((pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)) {
                    pageFiveHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_current_page_hint));
                } else {
                    if (Methods.usingGradientTheme(pref))
                        pageFiveHint.setBackground(drawable);
                    else
                        pageFiveHint.setBackground(getActivity().getResources().getDrawable(id));
                }
                setParamsSize(size, paramsFive, pageFiveHint);

                break;
            case 6:
                if ((pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)) {
                    pageSixHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_current_page_hint));
                } else {
                    if (Methods.usingGradientTheme(pref))
                        pageSixHint.setBackground(drawable);
                    else
                        pageSixHint.setBackground(getActivity().getResources().getDrawable(id));
                }
                setParamsSize(size, paramsSix, pageSixHint);

                break;
        }
    }

    /**
     * Puts all six dots, hidden ones included, into the plain small state before updatePageHints
     * marks the current one.
     */
    private void makeAllButtonsWhite() {
        pageOneHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_page_hint));
        pageTwoHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_page_hint));
        pageThreeHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_page_hint));
        pageFourHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_page_hint));
        pageFiveHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_page_hint));
        pageSixHint.setBackground(getActivity().getResources().getDrawable(R.drawable.oval_page_hint));

        // 8dp converted to pixels for this screen; updatePageHints uses 15dp for the current dot.
        int size = (int) Methods.dpToPixels(8, getActivity());
        setParamsSize(size, paramsOne, pageOneHint);
        setParamsSize(size, paramsTwo, pageTwoHint);
        setParamsSize(size, paramsThree, pageThreeHint);
        setParamsSize(size, paramsFour, pageFourHint);
        setParamsSize(size, paramsFive, pageFiveHint);
        setParamsSize(size, paramsSix, pageSixHint);
    }

    /**
     * Writes the size into the cached params and sets them on the button again, so the new width
     * and height take effect on the next layout pass.
     */
    private static void setParamsSize(int size, LinearLayout.LayoutParams params, Button hint) {
        params.height = size;
        params.width = size;
        hint.setLayoutParams(params);
    }

    /**
     * After the normal dismissal, shows the shared interstitial only when MyAppClass allows an ad
     * and the ad object exists and has finished loading.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        //for ad
        if (MyAppClass.shouldShowAd()) {
            InterstitialAd interstitialAd = MyAppClass.sInterstitialAdUserPerformedAction;
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Runs after onCreateDialog, so getDialog() and screenContainer are set; themeColor 5 to 8 get
     * a solid gradient-theme window background, and other values keep the dialog's default.
     */
    @Override
    public void onStart() {
        super.onStart();
        //set themed dialog background according to current theme color
       switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
            case 5:
                //green
                getDialog().getWindow().setBackgroundDrawable(
                        new ColorDrawable(
                                ContextCompat.getColor(
                                        mContext,R.color.gradient_green_quick_alarm_dialog_background_color)));
                break;
            case 6:
                //blue
                getDialog().getWindow().setBackgroundDrawable(
                        new ColorDrawable(
                                ContextCompat.getColor(
                                        mContext,R.color.gradient_blue_quick_alarm_dialog_background_color)));
                break;
            case 7:
                //pink
                getDialog().getWindow().setBackgroundDrawable(
                        new ColorDrawable(
                                ContextCompat.getColor(
                                        mContext,R.color.gradient_pink_quick_alarm_dialog_background_color)));
                break;
            case 8:
                //orange
                getDialog().getWindow().setBackgroundDrawable(
                        new ColorDrawable(
                                ContextCompat.getColor(
                                        mContext,R.color.gradient_orange_quick_alarm_dialog_background_color)));
                break;

        }
        // "he", "iw" and "ar" get a right-to-left root; all others are set to left-to-right. Since
        // onStart runs after onCreateDialog, this replaces the direction that shouldSetToLTR may
        // have set there.
        if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw")
                || MyAppClass.sDefSystemLanguage.equals("ar")) {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }


}
