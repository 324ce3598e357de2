/*
 * Shows a list of tip articles and opens the chosen one, either in a second panel beside the list
 * or in a dialog. Two preferences shape the screen: theme value 1 gives the classic layout, whose
 * clicks arrive through the ArticlesCallback, while any other value builds a toolbar, a themed
 * ListView and Explode window transitions here. A tablet set to landscape runs in dual-panel mode,
 * where shared slide animations move the list and the details panel.
 * slideInAnimationForArticlesList must load these animations before any of them starts. Every
 * click ends in onButtonClicked, which either shows mSelectedArticle or slides the panels out and
 * then starts the alarm or settings activity in a fresh task.
 */
package com.telnovio.alarmclock;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Explode;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

/**
 * onButtonClicked is the ArticlesCallback method, so TipsFragment clicks and the rows of the
 * material list built in onCreate share one dispatch path.
 */
public class TipsActivity extends AppCompatActivity implements TipsFragment. ArticlesCallback{
    /**
     * The article fragment sits in articles_detail_container under this tag. fullSlideOut and the
     * share menu look it up to learn whether an article is on screen.
     */
    public static final String ARTICLES_DETAILS_TAG = "ADTAG";
    /**
     * Set to true in onCreate only in dual-panel mode and only for the system languages he, iw and
     * ar. It flips which animation resource each slide uses.
     */
    boolean mHebrew = false;
    /**
     * Default shared preferences, read for the theme (1 selects the classic layout), the theme
     * color and the tablet orientation.
     */
    SharedPreferences pref;
    /**
     * Only slideInAnimationForArticlesList loads these three slides, and it runs only in
     * dual-panel mode, so they stay null on phones and portrait tablets. Every method that starts
     * them is reached only when mTabletOnLandscape is true. Each caller sets a listener before
     * starting a slide, which replaces any listener an earlier slide left on the same object.
     */
    Animation mSlideIn = null;
    Animation mSlideOut = null;
    Animation mSlideOut2 = null;
    /**
     * Holds the TipsFragment article constant handed to ArticleFragment or ArticleDialog; it stays
     * -1 until the first article click.
     */
    int mSelectedArticle = -1;
    /**
     * Cleared on the first classic-theme back press and not set again in this class, so later
     * presses do nothing while the slide-out is running.
     */
    boolean mBackButtonAvailable = true;

    //used for back button when in dual-panel
    View mArticlesList;
    /**
     * The right-hand panel that hosts ArticleFragment. It is looked up only in dual-panel mode and
     * is null otherwise. onButtonClicked reads its visibility to choose between sliding it in and
     * swapping its content.
     */
    FrameLayout mArticlesDetails;

    //helps us decide if we need to slide articles details container or dialog
    boolean mTabletOnLandscape;
    //skips the ad on the first resume
    boolean mShouldShowAd = false;

    //same as on onBackPressed - with dual-panel
    private void fullSlideOut(final int action) {
        // The panels and slides exist only in dual-panel mode; with one panel navigate at once.
        if (!mTabletOnLandscape) {
            navigateToActivity(action);
            return;
        }
        // if an article is shown in the 2nd panel, slide it out first
        // and then slide out the 1st panel.
        if (getSupportFragmentManager().findFragmentByTag(ARTICLES_DETAILS_TAG) != null) {
            // The two slides run in a chain: the list starts mSlideOut2 only after the details
            // panel finishes sliding out, and navigation happens only after the list ends.
            // mSlideOut2 is a separate Animation object, so setting its listener does not
            // overwrite the listener running on mSlideOut.
            mSlideOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A view animation leaves the view's real position unchanged, so without
                    // hiding it the panel would reappear in place when its slide ends.
                    mArticlesDetails.setVisibility(View.INVISIBLE);
                    mSlideOut2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mArticlesList.setVisibility(View.GONE);
                            //navigate to activity according to action
                            navigateToActivity(action);
                        }
                    });
                    mArticlesList.startAnimation(mSlideOut2);
                }
            });
            // Starts the chain with the details panel; the list follows from inside its end
            // callback.
            mArticlesDetails.startAnimation(mSlideOut);
        }
        else {
            // when theres no fragment - no need to slide twice - just slide out the 1st panel
            mSlideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mArticlesList.setVisibility(View.GONE);
                    //navigate to activity according to action
                    navigateToActivity(action);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // This is the same mSlideOut object as in the two-panel branch, so the listener set
            // here replaces that chained one.
            mArticlesList.startAnimation(mSlideOut);
        }
    }

    /**
     * Maps a tab action to its activity. fullSlideOut and onBackPressed pass only the alarms and
     * settings actions, the two cases handled here.
     */
    private void navigateToActivity(int action){
        Intent intent = null;
        switch(action){
            case TipsFragment.USER_CLICKED_ON_ALARMS_TAB:
                intent = new Intent(this, AlarmListActivity.class);
                break;
            case TipsFragment.USER_CLICKED_ON_SETTINGS_TAB:
                intent = new Intent(this, SettingsActivity.class);
                break;
        }
        // The target activity receives the boolean extra shouldSlide set to true.
        intent.putExtra("shouldSlide",true);
        // NEW_TASK together with CLEAR_TASK removes this activity and the rest of its task, so the
        // target becomes the only activity and back cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        //no transition animation
        overridePendingTransition(0,0);
    }
    /**
     * Used when the details panel is already visible. It slides the current article out, swaps in
     * a new ArticleFragment for mSelectedArticle while the panel is hidden, then slides the panel
     * back in. The mSlideIn listener installed here replaces the one from
     * slideInArticleDetailsContainer, and both end by making the panel visible.
     */
    private void showArticleDetails() {

        mSlideOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is hidden between the two slides so the old article does not flash
                // back in place after the out-slide and before the in-slide.
                mArticlesDetails.setVisibility(View.INVISIBLE);
                ArticleFragment articleFragment = ArticleFragment.newInstance(mSelectedArticle);

                // replace removes whatever fragment the container holds, so it keeps a single
                // article fragment under the tag. commit is asynchronous, so the new fragment
                // attaches shortly afterwards while the panel is still hidden.
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.articles_detail_container, articleFragment, ARTICLES_DETAILS_TAG).commit();
                mSlideIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The panel ends VISIBLE, which makes onButtonClicked choose
                        // showArticleDetails on the next article click.
                        mArticlesDetails.setVisibility(View.VISIBLE);
                    }
                });
                mArticlesDetails.startAnimation(mSlideIn);
            }
        });
        mArticlesDetails.startAnimation(mSlideOut);
    }
    /**
     * Loads the three slides for dual-panel mode, choosing directions from the theme and mHebrew;
     * in the classic theme it also slides the list in at once. Example: classic English gives out
     * right_to_left_en and in left_to_right_en, while classic Hebrew gets the left_to_right pair.
     * The material themes swap the pairs again, so material Hebrew matches classic English. Only
     * the material branch sets interpolators.
     */
    private void slideInAnimationForArticlesList() {
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {

            if (mHebrew) {
                mSlideOut = AnimationUtils.loadAnimation(this,
                        R.anim.left_to_right);
                mSlideOut2 = AnimationUtils.loadAnimation(this,
                        R.anim.left_to_right);
                mSlideIn = AnimationUtils.loadAnimation(this,
                        R.anim.right_to_left);
            }else{
                mSlideOut = AnimationUtils.loadAnimation(this,
                        R.anim.right_to_left_en);
                mSlideOut2 = AnimationUtils.loadAnimation(this,
                        R.anim.right_to_left_en);
                mSlideIn = AnimationUtils.loadAnimation(this,
                        R.anim.left_to_right_en);
            }
            // Only the classic theme animates the list in here; the material branch leaves the
            // list where the layout placed it.
            mArticlesList.startAnimation(mSlideIn);
        } else {
            if (mHebrew) {
                mSlideOut = AnimationUtils.loadAnimation(this,
                        R.anim.right_to_left_en);
                mSlideOut2 = AnimationUtils.loadAnimation(this,
                        R.anim.right_to_left_en);
                mSlideIn = AnimationUtils.loadAnimation(this,
                        R.anim.left_to_right_en);
            } else {
                mSlideOut = AnimationUtils.loadAnimation(this,
                        R.anim.left_to_right);
                mSlideOut2 = AnimationUtils.loadAnimation(this,
                        R.anim.left_to_right);
                mSlideIn = AnimationUtils.loadAnimation(this,
                        R.anim.right_to_left);
            }

            // The entering slide gets a decelerating curve and the leaving slide an accelerating
            // one. mSlideOut2 keeps the curve from its resource.
            mSlideIn.setInterpolator(new LinearOutSlowInInterpolator());
            mSlideOut.setInterpolator(new FastOutLinearInInterpolator());
        }
    }
    /**
     * Used when the details panel is INVISIBLE or GONE. The fragment is placed when the slide
     * starts, so the panel carries its content in, and the panel is marked VISIBLE when the slide
     * ends.
     */
    private void slideInArticleDetailsContainer() {
        mSlideIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                ArticleFragment articleFragment = ArticleFragment.newInstance(mSelectedArticle);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.articles_detail_container, articleFragment, ARTICLES_DETAILS_TAG).commit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mArticlesDetails.setVisibility(View.VISIBLE);
            }
        });
        mArticlesDetails.startAnimation(mSlideIn);
    }

    /**
     * In the classic theme, the first press returns to AlarmListActivity: a dual-panel slide-out
     * on landscape tablets, otherwise an XML transition. Further presses do nothing because of
     * mBackButtonAvailable. Other themes open AlarmListActivityMaterial in a fresh task with a
     * scene transition.
     */
    @Override
    public void onBackPressed() {
        if(pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign)==1) {
            if (mBackButtonAvailable) {
                // disable the back button so we won't run the animation again on each back button
                // press in a situation your listView is in the middle of a slide animation
                mBackButtonAvailable = false;
                int theme = pref.getInt("com.fux.alarmclock.theme",
                        MyAppClass.sDefaultDesign);
                if (theme == 1) {

                    //default theme
                    if(mTabletOnLandscape){
                        //in case tablet and using 2 panel
                        fullSlideOut(TipsFragment.USER_CLICKED_ON_ALARMS_TAB);
                    }else {
                        //phone or tablet with portrait orientation (1 panel)
                        Intent intent = new Intent(TipsActivity.this, AlarmListActivity.class);
                        startActivity(intent);
                        // finish removes this activity, so back from the alarm list does not lead
                        // here again.
                        finish();
                        //XML animations
                        overridePendingTransition(R.anim.trans_right_in, R.anim.fade_out);
                    }
                } else {
                    super.onBackPressed();
                }
            }
        }else{
            //return to activity with animation
            Intent intent = new Intent(this, AlarmListActivityMaterial.class);
            // Clearing the task makes the alarm list the only activity. The scene-transition
            // bundle lets the Explode exit transition set on this window in onCreate play.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent,ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        }
    }

    @Override
    public void onButtonClicked(int buttonPressed) {
        // Each article constant stores the article and then shows it. The alarms and settings tabs
        // go through the slide-out navigation, and share and feedback open dialogs through
        // Methods. Any other value matches no case and does nothing.
        switch (buttonPressed){
            //article button pressed
            case TipsFragment.BANANA_SMOOTHIE:
            case TipsFragment.HOT_ENERGY_DRINK:
            case TipsFragment.ANCHORING:
            case TipsFragment.HOW_MUCH_TIME_TO_SLEEP:
            case TipsFragment.SLEEP_WELL:
            case TipsFragment.WAKE_UP_ENERGIZED:
            case TipsFragment.STOP_SNORING:
            case TipsFragment.INSOMNIA:
            case TipsFragment.FOCACCIA:
                mSelectedArticle = buttonPressed;

                if (mTabletOnLandscape	) {
                    // INVISIBLE and GONE both mean no article is on screen, so the panel slides in
                    // already carrying its content. A visible panel has its article swapped by
                    // sliding it out and back in.
                    if(mArticlesDetails.getVisibility()==View.INVISIBLE||
                            mArticlesDetails.getVisibility() == View.GONE
                            ){
                        slideInArticleDetailsContainer();

                    }else {
                        showArticleDetails();
                    }
                } else {

                    //otherwise handle dialog fragment
                    FragmentManager fm = getSupportFragmentManager();
                    // Without a second panel, the article opens in a dialog under the tag
                    // "articles dialog".
                    ArticleDialog dialog = ArticleDialog.newInstance(mSelectedArticle);
                    dialog.show(fm, "articles dialog");

                }
                break;

            //alarm clock button pressed
            case TipsFragment.USER_CLICKED_ON_ALARMS_TAB:
                fullSlideOut(TipsFragment.USER_CLICKED_ON_ALARMS_TAB);
                break;

            //settings button pressed
            case TipsFragment.USER_CLICKED_ON_SETTINGS_TAB:
                fullSlideOut(TipsFragment.USER_CLICKED_ON_SETTINGS_TAB);
                break;

            case TipsFragment.USER_CLICKED_ON_SHARE_TAB:
                Methods.openShareAppDialog(this,((MyAppClass)this.getApplication()).getTracker(),pref);
                break;

            case TipsFragment.USER_CLICKED_ON_FEEDBACK_TAB:
                //open feedback dialog
                Methods.openFeedbackDialog(this);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(TipsActivity.this);

        // Theme value 1 selects the classic AppCompat layout, whose list is not built in this
        // method; any other value builds the material or gradient screen below. setTheme runs
        // before setContentView so the inflated views pick up the theme's attributes.
        if(pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign)==1){
            setTheme(R.style.AppThemeAppcompat);
            setContentView(R.layout.articles_container);
        }else{
            //init themes
            int currentTheme = pref.getInt("com.fux.alarmclock.themeColor",1);
            // Values 1 to 8 each pick a style. Any other value keeps the activity's existing theme
            // and also leaves the toolbar color unset below.
            switch(currentTheme){
                case 1:setTheme(R.style.materialDark);
                    break;
                case 2:setTheme(R.style.materialDarkBlue);
                    break;
                case 3:setTheme(R.style.materialDarkPink);
                    break;
                case 4:setTheme(R.style.materialDarkDeepOrange);
                    break;
                case 5:setTheme(R.style.gradient);
                    break;
                case 6:setTheme(R.style.gradientBlue);
                    break;
                case 7:setTheme(R.style.gradientRed);
                    break;
                case 8:setTheme(R.style.gradientOrange);
                    break;
            }

            //init some transitions
            getWindow().setAllowEnterTransitionOverlap(true);
            // The feature must be requested before setContentView, which follows, because the
            // window rejects feature requests once content is set.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

            // Explode plays both when this screen arrives and when it leaves. The exit plays when
            // back or the up button starts the alarm list with a scene transition.
            getWindow().setExitTransition(new Explode());
            getWindow().setEnterTransition(new Explode());

            if(Methods.usingGradientTheme(pref)){
                setContentView(R.layout.articles_container_gradient);
            }else {
                setContentView(R.layout.articles_container_material);
            }

            // This is only a fallback divider color: cases 5 to 8 below overwrite it, and it is
            // applied only when Methods.usingGradientTheme is true.
            int dividerId = R.color.gradient_blue_article_divider_color;

            //init toolbar
            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null)
            {
                // The title is set again after the color switch, so the articles string is the one
                // finally shown.
                toolbar.setTitle(R.string.alarms_title);
                //set background color
                switch(currentTheme){
                    case 1:
                        toolbar.setBackgroundColor(ContextCompat.getColor(TipsActivity.this, R.color.dark_primary));
                        break;
                    case 2:
                        toolbar.setBackgroundColor(ContextCompat.getColor(TipsActivity.this, R.color.blue_primary));
                        break;
                    case 3:
                        toolbar.setBackgroundColor(ContextCompat.getColor(TipsActivity.this, R.color.pink_primary));
                        break;
                    case 4:
                        toolbar.setBackgroundColor(ContextCompat.getColor(TipsActivity.this, R.color.deep_orange_primary));
                        break;
                    case 5:
                        toolbar.setBackgroundColor(ContextCompat.getColor(TipsActivity.this, R.color.gradient_green_toolbar_background_color));
                        dividerId = R.color.gradient_green_article_divider_color;
                        break;
                    case 6:
                        toolbar.setBackgroundColor(ContextCompat.getColor(TipsActivity.this, R.color.gradient_blue_toolbar_background_color));
                        dividerId = R.color.gradient_blue_article_divider_color;
                        break;
                    case 7:
                        toolbar.setBackgroundColor(ContextCompat.getColor(TipsActivity.this, R.color.gradient_pink_toolbar_background_color));
                        dividerId = R.color.gradient_pink_article_divider_color;
                        break;
                    case 8:
                        toolbar.setBackgroundColor(ContextCompat.getColor(TipsActivity.this, R.color.gradient_orange_toolbar_background_color));
                        dividerId = R.color.gradient_orange_article_divider_color;
                        break;

                }
                toolbar.setTitle(R.string.articles);
                setSupportActionBar(toolbar);
                // The up arrow enabled here is handled as android.R.id.home in
                // onOptionsItemSelected.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                if(Methods.usingGradientTheme(pref)){
                    if(!MyAppClass.sDefSystemLanguage.equals("he")&&
                            !MyAppClass.sDefSystemLanguage.equals("iw") &&!MyAppClass.sDefSystemLanguage.equals("ar")) {
                        //RTL languages keep the default indicator
                        getSupportActionBar().setHomeAsUpIndicator(
                                ContextCompat.getDrawable(this, R.drawable.back_gradient));
                    }
                }
            }


            ListView articlesList = (ListView) findViewById(R.id.llArticlesList);

            if(Methods.usingGradientTheme(pref)){
                //set divider to match our theme
                articlesList.setDivider(new ColorDrawable(ContextCompat.getColor(TipsActivity.this, dividerId)));
                // 3 dp is converted to pixels so the divider keeps the same physical thickness at
                // any screen density.
                articlesList.setDividerHeight((int)Methods.dpToPixels(3, TipsActivity.this));
            }

            // Row order here must match the position switch in the click listener below. For
            // example, row 0, stop_snoring_hint, maps to STOP_SNORING, and row 8, anchor_hint,
            // maps to ANCHORING; reordering one side alone opens the wrong article.
            String[] articles = new String[9];
            articles[0] = getResources().getString(R.string.stop_snoring_hint);
            articles[1] = getResources().getString(R.string.insomnia_hint);
            articles[2] = getResources().getString(R.string.good_nigh_sleep_hint);
            articles[3] = getResources().getString(R.string.wake_up_energized_hint);
            articles[4] = getResources().getString(R.string.how_much_to_sleep_hint);
            articles[5] = getResources().getString(R.string.bannana_chocolate_shake_hint);
            articles[6] = getResources().getString(R.string.warm_energy_drink_hint);
            articles[7] = getResources().getString(R.string.focaccia_hint);
            articles[8] = getResources().getString(R.string.anchor_hint);

            ArrayAdapter customAdapter;
            if(Methods.usingGradientTheme(pref)) {
                // simple_list_item_1's root view is the TextView text1, so the view returned by
                // super can be cast and given white 16sp text.
                customAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                        android.R.id.text1, articles) {
                    @Override
//Use super class to create the View
                    public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                        TextView textView = (TextView) super.getView(position, convertView, parent);
                        textView.setTextColor(ContextCompat
                                .getColor(TipsActivity.this,R.color.white_primary_text));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        return textView;
                    }
                };
            }else{
                //if not gradient theme - regular adapter
                customAdapter = new
                        ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, articles);
            }
            articlesList.setAdapter(customAdapter);

            // A named reference for use inside the listener, where this would refer to the
            // listener itself.
            final TipsActivity activity = this;
            articlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Highlighting matters only in dual-panel mode, where the list stays beside
                    // the article. All laid-out rows are reset to transparent first, so only the
                    // tapped row stays marked. Theme colors other than 1 to 4 leave every row
                    // transparent.
                    if(mTabletOnLandscape){
                        //change listview item background color - to match the current theme
                        for(int i=0;i<parent.getChildCount();i++){
                            //make sure all backgrounds are transperent
                            parent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                        }
                        //set the background color
                        switch(pref.getInt("com.fux.alarmclock.themeColor",1)){
                            case 1:
                                view.setBackgroundColor(ContextCompat.
                                        getColor(activity,R.color.dark_primary_accent_half_transparent));
                                break;
                            case 2:
                                view.setBackgroundColor(ContextCompat.
                                        getColor(activity,R.color.blue_accent_half_transparent));
                                break;
                            case 3:
                                view.setBackgroundColor(ContextCompat.
                                        getColor(activity,R.color.pink_accent_half_transparent));
                                break;
                            case 4:
                                view.setBackgroundColor(ContextCompat.
                                        getColor(activity,R.color.deep_orange_accent_half_transparent));
                                break;
                        }
                    }
                    // Converts the row position to its article constant and dispatches it through
                    // onButtonClicked, exactly like a TipsFragment click.
                    switch(position){
                        case 0:onButtonClicked(TipsFragment.STOP_SNORING);break;
                        case 1:onButtonClicked(TipsFragment.INSOMNIA);break;
                        case 2:onButtonClicked(TipsFragment.SLEEP_WELL);break;
                        case 3:onButtonClicked(TipsFragment.WAKE_UP_ENERGIZED);break;
                        case 4:onButtonClicked(TipsFragment.HOW_MUCH_TIME_TO_SLEEP);break;
                        case 5:onButtonClicked(TipsFragment.BANANA_SMOOTHIE);break;
                        case 6:onButtonClicked(TipsFragment.HOT_ENERGY_DRINK);break;
                        case 7:onButtonClicked(TipsFragment.FOCACCIA);break;
                        case 8:onButtonClicked(TipsFragment.ANCHORING);break;
                    }
                }
            });

        }

        // isTablet is a boolean resource, so its value can differ by screen configuration. On a
        // tablet, tabletOrientation 1, also the default when unset, locks landscape and turns on
        // dual-panel mode. Every other case locks portrait with a single panel.
        if(getResources().getBoolean(R.bool.isTablet)){
            //set portrait or landscape according to orientation we chose
            if(pref.getInt("com.fux.alarmclock.tabletOrientation",1)==
                    1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mTabletOnLandscape = true;
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mTabletOnLandscape = false;
            }
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mTabletOnLandscape = false;
        }
        if(mTabletOnLandscape){
            //get articles list - so we can update by ids the
            // articles list or the articles detail container - according to what visible
            mArticlesList = findViewById(R.id.articles_list);
            mArticlesDetails = (FrameLayout)findViewById(R.id.articles_detail_container);

            // For he, iw and ar the container is forced left-to-right, so the list and the details
            // keep the same sides as in other languages. mHebrew then flips the slide directions
            // to match.
            if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw")
                    ||MyAppClass.sDefSystemLanguage.equals("ar")
                    ) {
                mHebrew = true;
                LinearLayout llContainer = (LinearLayout) findViewById(R.id.llArticlesScreenContainer);
                llContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            // dual-panel mode - set up the slide animations
            slideInAnimationForArticlesList();
        }
    }

    /**
     * The share menu is offered only in dual-panel mode, where an article fragment can sit beside
     * the list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(mTabletOnLandscape) {
            getMenuInflater().inflate(R.menu.share_tip, menu);
            return true;
        }else{
            return super.onCreateOptionsMenu(menu);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.action_share_tip:
                //find the current fragment
                ArticleFragment articleFragment = (ArticleFragment)getSupportFragmentManager().
                        findFragmentByTag(ARTICLES_DETAILS_TAG);
                // Nothing happens if no article has been shown yet; otherwise the fragment's own
                // share button does the sharing, so the menu item and the button act alike.
                if(articleFragment!=null){
                    articleFragment.mShareButton.performClick();
                }
                break;
            // Up goes to the material alarm list in a fresh task with a scene transition, the same
            // way as back in the material themes.
            case android.R.id.home:
                //return to activity with animation
                Intent intent = new Intent(this, AlarmListActivityMaterial.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent,ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        // Share and home report the item as handled; all other items go to the superclass.
        return true;
    }
    /**
     * mShouldShowAd starts false, so the resume that follows onCreate only arms it. Each later
     * resume, such as after returning from another activity, may show the interstitial.
     */
    @Override
    protected void onResume() {
        super.onResume();


        if(mShouldShowAd){
            // The ad shows only when MyAppClass.shouldShowAd allows it and the shared interstitial
            // exists and has finished loading; otherwise the resume passes without an ad.
            if (MyAppClass.shouldShowAd()) {
                InterstitialAd interstitialAd = MyAppClass.sInterstitialAdUserPerformedAction;
                if (interstitialAd != null) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }
        }else{
            //skip the ad on the first resume
            mShouldShowAd = true;
        }



    }
}
