/*
 * Shows a list of nine tip articles and opens the one the user taps, in one of two modes fixed
 * when the view is created. In tablet-landscape mode a tapped row is highlighted by
 * activeSelectedArticle and its number goes to the host activity through ArticlesCallback, and the
 * side tabs report their own codes the same way. In the other mode the number is stored in
 * mChosenArticle and shown in an ArticleDialog. Whether the layout holds btnArticlesBack decides
 * if the back buttons or the tablet tabs get wired. Layout direction, arrow rotation and tab width
 * follow the language code in MyAppClass.sDefSystemLanguage.
 */
package com.telnovio.alarmclock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.Tracker;

public class TipsFragment extends Fragment {


    /**
     * Root view returned by onCreateView, kept so onStart can set its layout direction each time
     * the fragment starts.
     */
    View screenContainer;

    /** constants */
    public static final String ARTICLES_DIALOG_TAG = "articles dialog";
    /**
     * Article numbers 1 to 9 identify the rows. They are passed to ArticleDialog.newInstance in
     * phone mode and to ArticlesCallback.onButtonClicked in tablet mode, and activeSelectedArticle
     * switches on them.
     */
    public static final int BANANA_SMOOTHIE = 1;
    public static final int HOT_ENERGY_DRINK = 2;
    public static final int ANCHORING = 3;
    public static final int HOW_MUCH_TIME_TO_SLEEP = 4;
    public static final int SLEEP_WELL = 5;
    public static final int WAKE_UP_ENERGIZED = 6;
    public static final int STOP_SNORING = 7;
    public static final int INSOMNIA = 8;
    public static final int FOCACCIA = 9;
    /**
     * Tab codes run from 1000 in steps of 1000, so they never equal an article number 1 to 9 when
     * both travel through the same onButtonClicked method.
     */
    public final static int USER_CLICKED_ON_ALARMS_TAB = 1000;
    public final static int USER_CLICKED_ON_SETTINGS_TAB = 2000;
    public final static int USER_CLICKED_ON_SHARE_TAB = 3000;
    public final static int USER_CLICKED_ON_FEEDBACK_TAB = 4000;
    public final static int USER_CLICKED_ON_STOPWATCH_TAB = 5000;

    /**
     * Stays false unless onCreateView finds a device whose isTablet resource is true and whose
     * stored orientation value is 1. A missing value also counts as 1.
     */
    boolean mTabletOnLandscape;

    /** shared preferences */
    SharedPreferences pref;

    /** the chosen article's number */
    int mChosenArticle;

    /** buttons */
    Button mButtonBack;
    ImageButton mImageButtonBack;

    /**
     * The nine article rows. activeSelectedArticle recolours every one of them, so all must have
     * been found in the layout before it runs.
     */
    LinearLayout llBananaSmoothie;
    LinearLayout llHotEnergyDrink;
    LinearLayout llAnchoring;
    LinearLayout llHowMuchTimeToSleep;
    LinearLayout llSleepWell;
    LinearLayout llWakeUpEnergized;
    LinearLayout llStopSnoring;
    LinearLayout llInsomnia;
    LinearLayout llFocaccia;


    /**
     * Starts in phone mode; onCreateView may switch to tablet-landscape mode. Fragments need this
     * no-argument constructor so the framework can re-create them.
     */
    public TipsFragment() {
        mTabletOnLandscape = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        MyAppClass application = (MyAppClass) getActivity().getApplication();
        // The cast requires the application object to be a MyAppClass. The tracker is fetched once
        // per fragment creation into the field declared below.
        tracker = application.getTracker();
    }

    Tracker tracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Not attached to the container here, because the fragment manager attaches the view this
        // method returns.
        View view = inflater.inflate(R.layout.tips_fragment, container, false);
        screenContainer = view;

        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Only tablets read the stored orientation. Value 1, which is also the default, selects
        // tablet-landscape mode, so a tablet with nothing stored uses that mode.
        if (getResources().getBoolean(R.bool.isTablet))
            mTabletOnLandscape = pref.getInt("com.fux.alarmclock.tabletOrientation", 1)
                    == 1;

        // Whether btnArticlesBack is in the inflated layout picks the branch: layouts with it get
        // the back buttons, others get the tablet tab strip. The image button is looked up only
        // when the text button exists.
        mButtonBack = (Button) (view.findViewById(R.id.btnArticlesBack));
        if (mButtonBack != null) {
            mImageButtonBack = (ImageButton) view.findViewById(R.id.ibArticlesBack);
            mButtonBack.setOnClickListener(back);
            mImageButtonBack.setOnClickListener(back);
            // For Hebrew (both codes 'he' and 'iw') and Arabic, the arrow image is turned 180
            // degrees so it points the other way in right-to-left text.
            if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw")
                    || MyAppClass.sDefSystemLanguage.equals("ar")) {
                mImageButtonBack.setRotation(180);
            }
        }
        else {
            // Connects the four tablet tabs to the host callback.
            initTabletOnLandscapeViews(view);

            // Forces only the tabs-and-list container to left-to-right. The whole root gets the
            // same setting further down.
            if(Methods.shouldSetToLTR()) {
                LinearLayout ll_tabs_and_articles_list_container =
                        (LinearLayout)view.findViewById(R.id.ll_tabs_and_articles_list_container);
                ll_tabs_and_articles_list_container.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                Log.d("Debug","Checking: I'm here");
            }

            if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw")
                    || MyAppClass.sDefSystemLanguage.equals("ar")) {
                // Mirrors the decorative rectangle for the same three right-to-left language
                // codes.
                ImageView ivBlackRectangle = (ImageView) view.findViewById(R.id.ivBlackRectangle);
                ivBlackRectangle.setRotation(180);
            }
        }

        // The same pattern repeats for all nine rows. In tablet-landscape mode a click highlights
        // the row and sends its number to the host; otherwise it records the number and opens the
        // dialog. The branch is picked once, here, so a later change to mTabletOnLandscape does
        // not rewire existing listeners.
        llBananaSmoothie = (LinearLayout) view.findViewById(R.id.llBananaSmoothie);
        if (mTabletOnLandscape) {
            llBananaSmoothie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is highlighted first, then the host is told. getActivity() must
                    // implement ArticlesCallback, or the cast throws ClassCastException.
                    activeSelectedArticle(BANANA_SMOOTHIE);
                    ((ArticlesCallback)getActivity()).onButtonClicked(BANANA_SMOOTHIE);
                }
            });
        }
        else {
            llBananaSmoothie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number must be stored before the call, because openArticleDialog takes
                    // no parameter and reads mChosenArticle.
                    mChosenArticle = BANANA_SMOOTHIE;
                    openArticleDialog();
                }
            });
        }

        llHotEnergyDrink = (LinearLayout) view.findViewById(R.id.llHotEnergyDrink);
        if (mTabletOnLandscape) {
            llHotEnergyDrink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeSelectedArticle(HOT_ENERGY_DRINK);
                    ((ArticlesCallback)getActivity()).onButtonClicked(HOT_ENERGY_DRINK);
                }
            });
        }
        else {
            llHotEnergyDrink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChosenArticle = HOT_ENERGY_DRINK;
                    openArticleDialog();
                }
            });
        }

        llAnchoring = (LinearLayout) view.findViewById(R.id.llAnchoring);
        if (mTabletOnLandscape) {
            llAnchoring.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeSelectedArticle(ANCHORING);
                    ((ArticlesCallback)getActivity()).onButtonClicked(ANCHORING);
                }
            });
        }
        else {
            llAnchoring.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChosenArticle = ANCHORING;
                    openArticleDialog();
                }
            });
        }

        llHowMuchTimeToSleep = (LinearLayout) view.findViewById(R.id.llHowMuchTimeToSleep);
        if (mTabletOnLandscape) {
            llHowMuchTimeToSleep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeSelectedArticle(HOW_MUCH_TIME_TO_SLEEP);
                    ((ArticlesCallback)getActivity()).onButtonClicked(HOW_MUCH_TIME_TO_SLEEP);
                }
            });
        }
        else {
            llHowMuchTimeToSleep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChosenArticle = HOW_MUCH_TIME_TO_SLEEP;
                    openArticleDialog();
                }
            });
        }

        llSleepWell = (LinearLayout) view.findViewById(R.id.llSleepWell);
        if (mTabletOnLandscape) {
            llSleepWell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeSelectedArticle(SLEEP_WELL);
                    ((ArticlesCallback)getActivity()).onButtonClicked(SLEEP_WELL);
                }
            });
        }
        else {
            llSleepWell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChosenArticle = SLEEP_WELL;
                    openArticleDialog();
                }
            });
        }

        llWakeUpEnergized = (LinearLayout) view.findViewById(R.id.llWakeUpEnergized);
        if (mTabletOnLandscape) {
            llWakeUpEnergized.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeSelectedArticle(WAKE_UP_ENERGIZED);
                    ((ArticlesCallback)getActivity()).onButtonClicked(WAKE_UP_ENERGIZED);
                }
            });
        }
        else {
            llWakeUpEnergized.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChosenArticle = WAKE_UP_ENERGIZED;
                    openArticleDialog();
                }
            });
        }

        llStopSnoring = (LinearLayout) view.findViewById(R.id.llStopSnoring);
        if (mTabletOnLandscape) {
            llStopSnoring.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeSelectedArticle(STOP_SNORING);
                    ((ArticlesCallback)getActivity()).onButtonClicked(STOP_SNORING);
                }
            });
        }
        else {
            llStopSnoring.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChosenArticle = STOP_SNORING;
                    openArticleDialog();
                }
            });
        }

        llInsomnia = (LinearLayout) view.findViewById(R.id.llInsomnia);
        if (mTabletOnLandscape) {
            llInsomnia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeSelectedArticle(INSOMNIA);
                    ((ArticlesCallback)getActivity()).onButtonClicked(INSOMNIA);
                }
            });
        }
        else {
            llInsomnia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChosenArticle = INSOMNIA;
                    openArticleDialog();
                }
            });
        }

        llFocaccia = (LinearLayout) view.findViewById(R.id.llFocaccia);
        if (mTabletOnLandscape) {
            llFocaccia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeSelectedArticle(FOCACCIA);
                    ((ArticlesCallback)getActivity()).onButtonClicked(FOCACCIA);
                }
            });
        }
        else {
            llFocaccia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChosenArticle = FOCACCIA;
                    openArticleDialog();
                }
            });
        }

        // onStart later sets this root's direction from the language code alone, so the value set
        // here lasts only until the fragment starts.
        if (Methods.shouldSetToLTR())
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // In tablet-landscape mode, the tab strip width comes from one dimension for the eleven
        // codes listed and from another for Japanese and Hungarian. Every other language keeps the
        // width from the layout.
        if (mTabletOnLandscape) {
            if (MyAppClass.sDefSystemLanguage.equals("pt")
                    || MyAppClass.sDefSystemLanguage.equals("fr")
                    || MyAppClass.sDefSystemLanguage.equals("ru")
                    || MyAppClass.sDefSystemLanguage.equals("th")
                    || MyAppClass.sDefSystemLanguage.equals("de")
                    || MyAppClass.sDefSystemLanguage.equals("it")
                    || MyAppClass.sDefSystemLanguage.equals("sv")
                    || MyAppClass.sDefSystemLanguage.equals("fi")
                    || MyAppClass.sDefSystemLanguage.equals("nb")
                    || MyAppClass.sDefSystemLanguage.equals("pl")
                    || MyAppClass.sDefSystemLanguage.equals("cs")){
                LinearLayout llTabletTabsContainer
                        = (LinearLayout) view.findViewById(R.id.llTabletTabsContainer);
                // The cast to LinearLayout.LayoutParams requires the strip's parent to be a
                // LinearLayout. The params are changed and set back so the new width is applied.
                LinearLayout.LayoutParams layoutParams =
                        (LinearLayout.LayoutParams) llTabletTabsContainer.getLayoutParams();
                // getDimension returns pixels as a float, and the cast drops the fraction; for
                // example 240.7 becomes 240.
                layoutParams.width = (int) getResources().getDimension(R.dimen.tablet_tabs_container_width_pt);
                llTabletTabsContainer.setLayoutParams(layoutParams);
            }
            else if (MyAppClass.sDefSystemLanguage.equals("ja") || MyAppClass.sDefSystemLanguage.equals("hu")) {
                LinearLayout llTabletTabsContainer
                        = (LinearLayout) view.findViewById(R.id.llTabletTabsContainer);
                LinearLayout.LayoutParams layoutParams =
                        (LinearLayout.LayoutParams) llTabletTabsContainer.getLayoutParams();
                layoutParams.width = (int) getResources().getDimension(R.dimen.tablet_tabs_container_width_ja);
                llTabletTabsContainer.setLayoutParams(layoutParams);
            }
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so it replaces any direction set on the root in onCreateView:
        // right-to-left for he, iw and ar, and left-to-right for every other code.
        if (MyAppClass.sDefSystemLanguage.equals("he")
                || MyAppClass.sDefSystemLanguage.equals("iw")
                || MyAppClass.sDefSystemLanguage.equals("ar")) {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        else {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Called only when btnArticlesBack is missing. Each tab sends its fixed code to the host,
     * which must implement ArticlesCallback.
     */
    private void initTabletOnLandscapeViews(View view) {
        /** tablet on landscape traits */
        LinearLayout llArticlesScreenAlarmsTabTablet;
        LinearLayout llArticlesScreenSettingsTabTablet;
        LinearLayout llArticlesScreenShareTabTablet;
        LinearLayout llArticlesScreenFeedbackTabTablet;

        llArticlesScreenAlarmsTabTablet = (LinearLayout)view.findViewById(R.id.llArticlesScreenAlarmsTabTablet);
        llArticlesScreenAlarmsTabTablet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ArticlesCallback)getActivity()).onButtonClicked(USER_CLICKED_ON_ALARMS_TAB);
            }
        });
        llArticlesScreenSettingsTabTablet = (LinearLayout)view.findViewById(R.id.llArticlesScreenSettingsTabTablet);
        llArticlesScreenSettingsTabTablet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ArticlesCallback)getActivity()).onButtonClicked(USER_CLICKED_ON_SETTINGS_TAB);
            }
        });

        llArticlesScreenShareTabTablet = (LinearLayout)view.findViewById(R.id.llArticlesScreenShareTabTablet);
        llArticlesScreenShareTabTablet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ArticlesCallback)getActivity()).onButtonClicked(USER_CLICKED_ON_SHARE_TAB);
            }
        });

        llArticlesScreenFeedbackTabTablet = (LinearLayout)view.findViewById(R.id.llArticlesScreenFeedbackTabTablet);
        llArticlesScreenFeedbackTabTablet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ArticlesCallback)getActivity()).onButtonClicked(USER_CLICKED_ON_FEEDBACK_TAB);
            }
        });
    }

    /**
     * Sets all nine rows to the light grey background, then paints only the row that matches the
     * given number. A number outside 1 to 9 leaves every row grey.
     */
    public void activeSelectedArticle(int button) {
        llBananaSmoothie.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.very_light_gray));
        llAnchoring.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.very_light_gray));
        llFocaccia.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.very_light_gray));
        llHotEnergyDrink.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.very_light_gray));
        llHowMuchTimeToSleep.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.very_light_gray));
        llInsomnia.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.very_light_gray));
        llSleepWell.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.very_light_gray));
        llStopSnoring.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.very_light_gray));
        llWakeUpEnergized.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.very_light_gray));

        // For example, button 3 matches ANCHORING, so only llAnchoring gets the activated colour.
        switch (button) {
            case BANANA_SMOOTHIE:
                llBananaSmoothie.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.item_list_background_activated));
                break;
            case HOT_ENERGY_DRINK:
                llHotEnergyDrink.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.item_list_background_activated));
                break;
            case ANCHORING:
                llAnchoring.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.item_list_background_activated));
                break;
            case HOW_MUCH_TIME_TO_SLEEP:
                llHowMuchTimeToSleep.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.item_list_background_activated));
                break;
            case SLEEP_WELL:
                llSleepWell.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.item_list_background_activated));
                break;
            case WAKE_UP_ENERGIZED:
                llWakeUpEnergized.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.item_list_background_activated));
                break;
            case STOP_SNORING:
                llStopSnoring.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.item_list_background_activated));
                break;
            case INSOMNIA:
                llInsomnia.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.item_list_background_activated));
                break;
            case FOCACCIA:
                llFocaccia.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.item_list_background_activated));
                break;
        }
    }

    /**
     * The host activity implements this to receive both article numbers 1 to 9 and tab codes 1000
     * to 4000 through one method, and tells them apart by value.
     */
    public interface ArticlesCallback {
        void onButtonClicked(int button);
    }


    /**
     * Shared by the text and image back buttons. It spins the image button and calls the
     * activity's onBackPressed only when the animation ends.
     */
    View.OnClickListener back = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.full_spinning);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Leaving from onAnimationEnd rather than onClick lets the full spin play
                    // before the screen closes.
                    getActivity().onBackPressed();
                }
            });
            mImageButtonBack.startAnimation(animation);
        }
    };

    /**
     * Uses the activity's support fragment manager, so the dialog is added at activity level under
     * ARTICLES_DIALOG_TAG. Each call creates a new dialog for the current mChosenArticle.
     */
    protected void openArticleDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ArticleDialog articleDialog = ArticleDialog
                .newInstance(mChosenArticle);
        articleDialog.show(fm, ARTICLES_DIALOG_TAG);
    }
}
