/*
 * Shows the user's alarms as a list backed by a database cursor, and builds the screen around it:
 * add and quick-alarm buttons, menu and settings tabs, a snooze banner that covers the list, and a
 * live date-and-time panel on tablet layouts. A background loader queries the alarms, and
 * onLoadFinished hands the resulting cursor to the nested AlarmCursorAdapter, which draws each row
 * and lets a switch turn that alarm on or off. Each change to the alarm table made here (switch,
 * delete, duplicate, snooze cancel) calls Methods.cancelAlarms before the change and
 * Methods.setAlarms after it. Clicks that need another screen go to the host activity through the
 * Callback interface, carrying negative codes for buttons and tabs and database ids for alarms.
 * Shared preferences pick the theme variant, keep per-day usage counters that decide when the rate
 * dialog may open, and hold a pending "alarm created" toast that waits while an interstitial ad is
 * open.
 */
package com.telnovio.alarmclock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.Space;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * List fragment that is also the callback for its own cursor loader. The host activity must
 * implement Callback, because several click handlers cast getActivity() to it; any other host
 * makes those casts throw ClassCastException.
 */
public class AlarmListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<AsyncResult<Cursor>> {


    /**
     * Analytics tracker from the application object; it is set in onCreate and later passed to
     * Methods.createEvent and to the share dialog.
     */
    Tracker tracker;

    /**
     * The four strings below are the values compared against the VERSION_OF_THE_USER preference.
     * WITH_FIRST_TIME_MESSAGE enables the one-time dialog in onCreateView, and WITH_DRAWER
     * switches the options menu to its settings-only variant.
     */
    public static final String WITH_FIRST_TIME_MESSAGE = "With first time message";
    public static final String NO_FIRST_TIME_MESSAGE = "No first time message";

    public static final String WITH_DRAWER = "With drawer";
    public static final String NO_DRAWER = "No drawer";

    /**
     * Preference key for the variant string that the methods below compare against the constants
     * above; "---" is the default read back when the key is unset.
     */
    public static final String VERSION_OF_THE_USER = "versionOfTheUSer";

    public static final String AB_TESTING_CATEGORY = "abTesting";
    static final String A_GROUP = "Users that do NOT have a first time message";
    static final String B_GROUP = "Users that has a a first time message";

    static final String SECOND_AB_TESTING_ID = "102 First time message";

    static final String AB_TESTING_ID = "101 Navigation drawer";

    /**
     * Preference key whose value is matched against AB_TESTING_ID or SECOND_AB_TESTING_ID in
     * onCreate to decide which daily event to send.
     */
    public static final String CURRENT_USER_AB_TESTING_ID = "currentUserABTestingID";

    /**
     * Set to true the moment the first-time dialog is built, so that dialog appears at most once
     * for each set of preferences.
     */
    private static final String ALREADY_SHOWED_FIRST_TIME_MESSAGE = "alreadyShowedFirstTimeMessage";

    public static final String APP_CHECK_USER_IS_AWAKE = "App check user is awake";

    /**
     * Counts consecutive days of use; firstTimeActiveToday adds one to it or resets it to 0, and
     * shouldOpenRateDialog requires at least MIN_NUM_OF_DAYS_USING_APP_IN_ROW_TO_RATE.
     */
    private static final String DAYS_USING_APP_IN_ROW = "row";
    /**
     * Length in whole days of the pause that onDelayMode measures from the
     * RATE_DIALOG_DELAY_STARTING_DATE preference.
     */
    private static final int DELAY_MODE_LENGTH = 7;
    private static final String DIALOG_QUICK_ALARM = "quick alarm";
    static final String FIRST_TIME_IN_APP = "firstTime";
    public static final String FIRST_TIME_ON_NEW_VERSION = "isItFirstTimeOnVersion010006";
    /**
     * Holds the day of the previous visit as dd/MM/yyyy, the format that usedTheAppYesterday
     * parses.
     */
    private static final String LAST_TIME_IN_APP = "lastTIME";
    /**
     * Holds the current day in the form built by getCurrentDateAsString; it is only compared for
     * equality and never parsed, so its format may differ from LAST_TIME_IN_APP.
     */
    public static final String LAST_TIME_USED_THE_APP = "last_time_used_the_app";
    /**
     * The same id is used for initLoader in onCreate and for every restartLoader call, so all of
     * them address one loader.
     */
    private static final int LOADER_ID = 1;
    /**
     * A streak of 3 or more consecutive days is needed before the rate dialog may open.
     */
    private static final int MIN_NUM_OF_DAYS_USING_APP_IN_ROW_TO_RATE = 3;
    /**
     * The three keys below describe a toast that is pending for the next onStart: the alarm id to
     * describe, which message form to use, and a flag that onStart clears once it has read the
     * request.
     */
    public static final String PREF_ALARM_ID_TO_SHOW = "android.content.Intent.alarmId";
    public static final String PREF_NOTIFICATION_TYPE = "android.content.Intent.notificationType";
    public static final String PREF_SHOULD_SHOW_TOAST = "com.fux.alarmclock.showToast";
    public static final String RATE_DIALOG_DELAY_STARTING_DATE = "delayStartingDate";
    public static final String SHOULD_SHOW_RATE_DIALOG = "shouldShowRateDialog";
    /**
     * Values of PREF_NOTIFICATION_TYPE; showAlarmCreatedToast tests only SHOW_HOUR, and any other
     * value, -1 included, gets the time-till-alarm wording.
     */
    public static final int SHOW_HOUR = 1;
    public static final int SHOW_TIME_TILL_ALARM = 2;
    public static final String SPEAKING_ALARM = "speaking_alarm";
    /**
     * Negative codes sent through Callback.onItemSelected; they share that channel with the
     * database ids that row clicks and duplication send, so the receiver tells them apart by
     * value.
     */
    public static final int USER_CLICKED_ON_ARTICLE_TAB = -40;
    public static final int USER_CLICKED_ON_FEEDBACK_TAB = -60;
    public static final int USER_CLICKED_ON_NORMAL_ALARM = -20;
    public static final int USER_CLICKED_ON_QUICK_ALARM = -10;
    public static final int USER_CLICKED_ON_SETTINGS_TAB = -30;
    public static final int USER_CLICKED_ON_SHARE_TAB = -50;
    /**
     * usingAppAtLeastTwoWeeks tests with a strict greater-than, so 15 whole days since the first
     * visit are needed, not 14.
     */
    private static final int USING_APP_ENOUGH_TIME_TO_RATE = 14;

    /**
     * One toast shared by the fragment and the adapter; createToast cancels the previous one
     * before building the next, so quick repeated toggles replace the message instead of queueing
     * several.
     */
    private static Toast toast;

    /**
     * Built once in onCreate with no cursor; the loader's cursor is swapped in by onLoadFinished.
     */
    private AlarmCursorAdapter mAdapter;
    private Context mContext;
    private AlarmDatabaseHelper mHelper;
    SharedPreferences pref;

    ImageButton mAddAlarm;
    ImageButton mQuickAlarm;
    FloatingActionButton mFabAddAlarm;
    FloatingActionButton mFabQuickAlarm;
    ListView mListView;

    LinearLayout mSettingsTabLandscape;
    LinearLayout mArticlesTabLandscape;
    LinearLayout mShareTabLandscape;
    LinearLayout mFeedbackTabLandscape;
    RelativeLayout menuTabLayout;
    RelativeLayout settingsTab;
    View screenContainer;

    AdListener mRegularAdListener;

    /**
     * True when the inflated layout contains the tablet-only views; it selects between the tablet
     * and phone wiring in onCreateView and the row tracking in onListItemClick.
     */
    boolean mTabletOnLandscape = false;
    /**
     * Position of the row last clicked on a tablet, or -1 when none; the add and quick-alarm
     * handlers uncheck that row before opening their editor.
     */
    int mActivatedAlarmPosition = -1;

    /**
     * Listener swapped onto the shared interstitial by onStart while an ad is open, so the pending
     * toast is shown after the ad closes. It then asks for a new ad, clears the open flag and puts
     * back the listener that was saved in mRegularAdListener.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {

            showAlarmCreatedToast(pref);

            MyAppClass.requestNewInterstitial();
            MyAppClass.sIsInterstitialOpen = false;
            if(mRegularAdListener != null) MyAppClass.sInterstitialAdUserPerformedAction.setAdListener(mRegularAdListener);
            super.onAdClosed();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mContext and pref are set before anything else because onCreateView, the click handlers
        // and the helper methods read them.
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if(pref.getBoolean("shouldTrackb",false)){
        }

        // Advertising id collection is switched on for the tracker before any event is sent below.
        tracker = ((MyAppClass) getActivity().getApplication()).getTracker();
        tracker.enableAdvertisingIdCollection(true);


        Log.d("Version of the user","AB testing - Version of the user: "+pref.getString(VERSION_OF_THE_USER,"---"));


        // firstTimeActiveToday is only reached when the user's test id matches, because of the
        // short-circuit &&; so the streak and last-visit preferences it updates change only for
        // users enrolled in one of the two tests. The ids differ, so it runs at most once per
        // onCreate.
        if(pref.getString(CURRENT_USER_AB_TESTING_ID,"---").equals(AB_TESTING_ID) && firstTimeActiveToday()) {

            Methods.createEvent(AB_TESTING_CATEGORY, AB_TESTING_ID,
                    "fixed " + pref.getString(VERSION_OF_THE_USER, "---"), tracker);

        }

        // If the first block already ran, the id cannot equal this second one, so
        // firstTimeActiveToday is not called a second time.
        if(pref.getString(CURRENT_USER_AB_TESTING_ID,"---").equals(SECOND_AB_TESTING_ID) && firstTimeActiveToday()) {

            Methods.createEvent(AB_TESTING_CATEGORY, SECOND_AB_TESTING_ID,
                    pref.getString(VERSION_OF_THE_USER, "---"), tracker);

        }


        // mRegularAdListener is still null here, since it is only assigned later in onStart; the
        // adapter therefore captures the ad's own listener itself when it first needs one.
        mAdapter = new AlarmCursorAdapter(getActivity(), null, mRegularAdListener, getActivity());  // No data in the adapter yet

        setListAdapter(mAdapter);

        mHelper = new AlarmDatabaseHelper(getActivity());

        // Alarms are scheduled and the next-alarm notification is rebuilt on every creation,
        // before the list has loaded.
        Methods.setAlarms(mContext);
        Methods.createNotificationForNextAlarm(getActivity().getApplicationContext());


        // Starts the loader, or reconnects to an existing one after a configuration change;
        // onCreateLoader runs only when no loader with LOADER_ID exists yet.
        getLoaderManager().initLoader(LOADER_ID, null, this);


        // Theme value 1 is the old theme: it gets a different activity style and no options menu,
        // so onCreateOptionsMenu is only called for the other themes.
        if(pref.getInt("com.fux.alarmclock.theme",MyAppClass.sDefaultDesign) == 1){ //old theme
            getActivity().setTheme(R.style.Material);

        }else{
            setHasOptionsMenu(true);

        }


    }



    @Override
    public Loader<AsyncResult<Cursor>> onCreateLoader(int id, Bundle args) {
        // Each new loader runs AlarmLab's query on a background thread and reports the cursor, or
        // an exception, in an AsyncResult.
        return new AlarmListCursorLoader(getActivity());
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);



        // The drawer variant gets the settings-only menu; other users get a menu that depends on
        // the system language.
        if (pref.getString(VERSION_OF_THE_USER, "---").equals(WITH_DRAWER)) {
            inflater.inflate(R.menu.fragment_menu_only_settings,menu);


        }else{


            // Hebrew is checked under both "he" and "iw" because older Java runtimes report that
            // language as "iw".
            if(MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw") ||MyAppClass.sDefSystemLanguage.equals("en")) {

                inflater.inflate(R.menu.fragment_menu_b, menu);

            }else {
                inflater.inflate(R.menu.fragment_menu, menu);

            }

        }

    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView;


        // Three layouts: the old theme, the gradient material theme and the plain material theme.
        // Later code picks views by id, so each id it reads must exist in the layout chosen here.
        if(pref.getInt("com.fux.alarmclock.theme",MyAppClass.sDefaultDesign) == 1){ //old theme
            rootView = inflater.inflate(R.layout.fragment_list, container, false);

        } else {

            if(Methods.usingGradientTheme(pref)) {

                rootView = inflater.inflate(R.layout.alarm_list_gradient, container, false);


            }else{

                rootView = inflater.inflate(R.layout.alarms_list_material_b, container, false);

            }
        }

        // Kept so onStart can find the empty-list text and set the layout direction after the view
        // has been created.
        this.screenContainer = rootView;




        mListView = (ListView) rootView.findViewById(android.R.id.list);
        // The list shows the android.R.id.empty view on its own whenever the adapter has no rows.
        mListView.setEmptyView(rootView.findViewById(android.R.id.empty));

        registerForContextMenu(mListView);

        // The first-time dialog and the rate dialog exclude each other: on the launch that shows
        // the message, the rate check in the else branch is skipped.
        if (!pref.getBoolean(ALREADY_SHOWED_FIRST_TIME_MESSAGE, false) && pref.getString(VERSION_OF_THE_USER, "---").equals(WITH_FIRST_TIME_MESSAGE)) {
            Log.d("Debug", "Checking: Inside if");
            // Marked as shown before the dialog is built, so a crash or a rotation while it is
            // open still does not show it again.
            pref.edit().putBoolean(ALREADY_SHOWED_FIRST_TIME_MESSAGE, true).apply();

            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(mContext);

            dlgAlert.setMessage(getString(R.string.first_time_message, getString(R.string.send_feedback)));

            dlgAlert.setPositiveButton(R.string.i_understand,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();

                        }
                    }
            );

            dlgAlert.setCancelable(false);
            // The dialog cannot be dismissed by back or by tapping outside; only its positive
            // button closes it.
            final AlertDialog dialog = dlgAlert.create();



           // Runs once the button bar exists; it centres the single button by hiding the spacer
           // view that sits at child index 1 of that bar.
           dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    LinearLayout layout = (LinearLayout) dialog.getButton(AlertDialog.BUTTON_POSITIVE).getParent();


                    // The cast assumes the button bar's second child is a Space; a different
                    // dialog layout would break it.
                    Space space = (Space)layout.getChildAt(1);



                    layout.setGravity(Gravity.CENTER_HORIZONTAL);



                    space.setVisibility(View.GONE);

                }
            });



            // AlertDialog creates its buttons only when it is shown, so getButton is called after
            // show(); before that it returns null.
            dialog.show();

            Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) b.getLayoutParams();

            // The button becomes 36 dp tall with 16 dp above and below it, and 16 dp of horizontal
            // padding.
            int height = (int)(Methods.dpToPixels(36,mContext));



            params.height = height;

            int margin = (int)(Methods.dpToPixels(16,mContext));

            params.setMargins(0,margin,0,margin);
            b.setPadding(margin,0,margin,0);


            b.setLayoutParams(params);
            b.setTextColor(ContextCompat.getColor(mContext, R.color.material_dark_dialog_background));



         // Accent tint by theme: blue for the old theme, otherwise themeColor 1 to 4; for other
         // themeColor values the tint is left unchanged.
         if(pref.getInt("com.fux.alarmclock.theme",MyAppClass.sDefaultDesign) == 1){//old theme

                ViewCompat.setBackgroundTintList(b, ContextCompat.getColorStateList(mContext,R.color.blue_accent)); // for background color

            }else{//material design

                switch (pref.getInt("com.fux.alarmclock.themeColor",1)){

                    case 1://teal
                        ViewCompat.setBackgroundTintList(b, ContextCompat.getColorStateList(mContext, R.color.dark_primary_accent));// for background color

                        break;

                    case 2://blue
                        ViewCompat.setBackgroundTintList(b, ContextCompat.getColorStateList(mContext, R.color.blue_accent));// for background color

                        break;

                    case 3://pink
                        ViewCompat.setBackgroundTintList(b, ContextCompat.getColorStateList(mContext, R.color.pink_accent));// for background color

                        break;

                    case 4://deep orange
                        ViewCompat.setBackgroundTintList(b, ContextCompat.getColorStateList(mContext, R.color.deep_orange_accent));// for background color

                        break;
                }


            }

            // The rounded selector replaces the button's background drawable after the tint has
            // been set.
            b.setBackground(this.getResources().getDrawable(R.drawable.rounded_button_selector,null));



        }else {

            // Shown only when every gate in shouldOpenRateDialog passes.
            if(shouldOpenRateDialog()){

                openRateDialog();

            }

        }


        // Either tablet-only view marks a tablet layout: the settings tab belongs to the old-theme
        // tablet layout, the clock text to the material one.
        if(rootView.findViewById(R.id.llSettingsTabTablet) != null || rootView.findViewById(R.id.tvTime) != null){

            mTabletOnLandscape = true;

        }


        // Old-theme wiring. On tablets the buttons ask the host to open an editor through
        // Callback; on phones they open the quick-alarm dialog or start AlarmActivity directly.
        if(pref.getInt("com.fux.alarmclock.theme",MyAppClass.sDefaultDesign) == 1){




            mAddAlarm = (ImageButton) rootView.findViewById(R.id.btnAddAlarm);
            mQuickAlarm = (ImageButton) rootView.findViewById(R.id.btnQuickAlarm);

            final LinearLayout quickAlarmCont = (LinearLayout)rootView.findViewById(R.id.llQuickAlarm);
            final LinearLayout normalAlarmCont = (LinearLayout)rootView.findViewById(R.id.llAddAlarm);



            // On tablets just one of the two buttons is visible at a time; opening one editor
            // reveals the button for the other.
            if(mTabletOnLandscape){



                mQuickAlarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Clears the highlighted row so no alarm appears selected while a new one
                        // is being created.
                        if(mActivatedAlarmPosition != -1) mListView.setItemChecked(mActivatedAlarmPosition, false);

                        ((AlarmListFragment.Callback)getActivity()).onItemSelected(USER_CLICKED_ON_QUICK_ALARM);




                        // Opening the quick-alarm editor hides its button and shows the add-alarm
                        // button.
                        quickAlarmCont.setVisibility(View.GONE);
                        normalAlarmCont.setVisibility(View.VISIBLE);
                    }
                });

                mAddAlarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (mActivatedAlarmPosition != -1)
                            mListView.setItemChecked(mActivatedAlarmPosition, false);


                        ((AlarmListFragment.Callback) getActivity()).onItemSelected(USER_CLICKED_ON_NORMAL_ALARM);

                        // The reverse swap: the add-alarm button hides and the quick-alarm button
                        // shows.
                        quickAlarmCont.setVisibility(View.VISIBLE);
                        normalAlarmCont.setVisibility(View.GONE);
                    }
                });


            }else{


                mQuickAlarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Showing a DialogFragment after the activity has saved its state throws
                        // IllegalStateException; the tap is then dropped and the error is logged
                        // as an analytics event instead of crashing.
                        try {

                            FragmentManager manager = getActivity().getSupportFragmentManager();
                            QuickAlarmDialog dialog = new QuickAlarmDialog();
                            dialog.show(manager, DIALOG_QUICK_ALARM);

                        }catch (IllegalStateException e){

                            Map<String, String>params = new HashMap<>();
                            params.put("com.telnovio.alarmclock.AlarmListFragment", "IllegalStateException: "+e.toString());
                            FlurryAgent.logEvent("Errors", params);


                        }


                    }
                });

                // Phones open the full alarm editor as its own activity rather than through
                // Callback.
                mAddAlarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Intent i = new Intent(getActivity(), AlarmActivity.class);
                        startActivity(i);

                    }
                });

            }




            // Restores which button is visible on tablets from the lastAlarmIsQuickAlarm
            // preference: after a quick alarm the add-alarm button shows, otherwise the
            // quick-alarm button.
            if(mTabletOnLandscape) {



                boolean lastAlarmIsQuickAlarm = pref.getBoolean("lastAlarmIsQuickAlarm",false);

                if(lastAlarmIsQuickAlarm){

                    quickAlarmCont.setVisibility(View.GONE);
                    normalAlarmCont.setVisibility(View.VISIBLE);


                }else{

                    quickAlarmCont.setVisibility(View.VISIBLE);
                    normalAlarmCont.setVisibility(View.GONE);

                }





            }

            // Phones get a settings tab and a menu tab; tablets get four tabs that report through
            // Callback.
            if (!mTabletOnLandscape) {


                View.OnClickListener mMenuClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {



                        // DialogMenu is shown with the framework fragment manager, not the support
                        // one used for QuickAlarmDialog.
                        android.app.FragmentManager manager = getActivity().getFragmentManager();

                        DialogMenu dialogMenu = new DialogMenu();
                        dialogMenu.show(manager, "menu");


                    }
                };



                settingsTab = (RelativeLayout) rootView.findViewById(R.id.alarmsListSettingsTab);

                settingsTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The settings tab finishes this activity after starting settings, so back
                        // from settings does not return to this list.
                        Intent i = new Intent(getActivity(),SettingsActivity.class);
                        startActivity(i);
                        getActivity().finish();

                    }
                });

                menuTabLayout = (RelativeLayout) rootView.findViewById(R.id.alarmsListMenuTab);
                menuTabLayout.setOnClickListener(mMenuClickListener);



                // Forces left-to-right order for the tab strip when Methods.shouldSetToLTR says
                // so, whatever the locale's direction.
                if (Methods.shouldSetToLTR()) {


                    rootView.findViewById(R.id.tabsContainerMainScreen).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);


                }




            } else {

                // Each tablet tab only reports its negative code; the host activity decides what
                // to show.
                mSettingsTabLandscape = (LinearLayout)  rootView.findViewById(R.id.llSettingsTabTablet);

                mSettingsTabLandscape.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AlarmListFragment.Callback) getActivity()).onItemSelected(USER_CLICKED_ON_SETTINGS_TAB);

                    }
                });


                mArticlesTabLandscape = (LinearLayout)  rootView.findViewById(R.id.llArticlesTabTablet);

                mArticlesTabLandscape.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AlarmListFragment.Callback) getActivity()).onItemSelected(USER_CLICKED_ON_ARTICLE_TAB);

                    }
                });


                mShareTabLandscape = (LinearLayout)  rootView.findViewById(R.id.llShareTabTablet);

                mShareTabLandscape.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((AlarmListFragment.Callback) getActivity()).onItemSelected(USER_CLICKED_ON_SHARE_TAB);

                    }
                });




                mFeedbackTabLandscape = (LinearLayout)  rootView.findViewById(R.id.llFeedbackTabTablet);

                mFeedbackTabLandscape.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AlarmListFragment.Callback) getActivity()).onItemSelected(USER_CLICKED_ON_FEEDBACK_TAB);

                    }
                });




                if(Methods.shouldSetToLTR()) {


                    LinearLayout tabsContainer = (LinearLayout) rootView.findViewById(R.id.ll_tabs_and_alarms_list_container);
                    tabsContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);


                }



                // In right-to-left languages the background image is turned 180 degrees to match
                // the mirrored layout.
                if(MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("ar")) {

                ImageView backgroundImage = (ImageView)rootView.findViewById(R.id.ivBlackRectangle);
                    backgroundImage.setRotation(180);

                }



            }

        }


        // A snooze banner replaces the list when the next active alarm is a snooze and the
        // preference allows cancelling snoozes (the default is true).
        Alarm snoozeAlarm = AlarmLab.get(getActivity()).getNextActiveAlarm();
        // getNextActiveAlarm may return null when no alarm is active; the null check comes first
        // so isSnooze is never called on null.
        if(snoozeAlarm != null && snoozeAlarm.isSnooze() && pref.getBoolean("com.fux.isAllowedToCancelSnooze",true)){//has a snooze on


            if(pref.getInt("com.fux.alarmclock.theme",MyAppClass.sDefaultDesign) == 1){//old theme
                mListView.setVisibility(View.GONE);


            }else{//material

                // The material layouts cover the list with an overlay instead of hiding it.
                final LinearLayout hideAlarmsList = (LinearLayout) rootView.findViewById(R.id.llHideAlarmsList);
                hideAlarmsList.setVisibility(View.VISIBLE);
                // A clickable overlay takes the touches, so rows underneath cannot be tapped while
                // the snooze is on.
                hideAlarmsList.setClickable(true);

                if(Methods.usingGradientTheme(pref)) {
                    switch (pref.getInt("com.fux.alarmclock.themeColor",1)){

                        case 5://green
                            hideAlarmsList.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.gradient_green));

                            break;

                        case 6://blue
                            hideAlarmsList.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gradient_blue));

                            break;

                        case 7://pink
                            hideAlarmsList.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gradient_pink));

                            break;

                        case 8://orange
                            hideAlarmsList.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gradient_orange));
                            break;

                    }
                }
            }






            // The add-alarm area is hidden so no new alarm can be created while the banner is up.
            LinearLayout addDiv = (LinearLayout) rootView.findViewById(R.id.fragmentAddAlarm);
            addDiv.setVisibility(View.GONE);

            LinearLayout snoozeCont = (LinearLayout) rootView.findViewById(R.id.llSnoozeNotificationContainer);
            TextView snoozeOn = (TextView) rootView.findViewById(R.id.tvSnoozeOn);
            TextView amPm = (TextView) rootView.findViewById(R.id.tvAmPm);

            // timeFormat 1 means 12-hour display; 2 is the 24-hour format tested by the tablet
            // clock.
            boolean is12h = (PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("com.fux.alarmclock.timeFormat", Methods.getDefaultTimeFormat(getActivity())) == 1);

            // Only the gradient theme in 12-hour mode shows AM/PM in a separate view; the other
            // cases pass false and put the whole time string in one view.
            if(!is12h || !Methods.usingGradientTheme(pref)) {//24h or not using gradient theme

                snoozeOn.setText(getResources().getString(R.string.snooze_on, Methods.getAlarmTimeInChosenFormat(snoozeAlarm, getActivity(),false)));


            }else{//12h with gradient theme, AM/PM shown separately

                // The true flag asks for the time to be formatted for the separate AM/PM view
                // filled on the next line.
                snoozeOn.setText(getResources().getString(R.string.snooze_on,Methods.getAlarmTimeInChosenFormat(snoozeAlarm,getActivity(),true)));
                amPm.setText(Methods.getAmPmValue(snoozeAlarm.getHourOfDay()));

                if(Methods.mediumFontStyleIsNotSupported()){

                    amPm.setTypeface(null, Typeface.BOLD);


                }



            }

            snoozeCont.setVisibility(View.VISIBLE);

            // Button colours follow themeColor: 1 to 4 tint only the button, while 5 to 8 (the
            // gradient colours) also recolour the button text, the snooze time and AM/PM.
            final Button resetSnoozeButton = (Button) rootView.findViewById(R.id.btnCancelSnooze);

            // With the old theme the button keeps its layout colours.
            if(pref.getInt("com.fux.alarmclock.theme",MyAppClass.sDefaultDesign) != 1){//material design

                switch (pref.getInt("com.fux.alarmclock.themeColor",1)){

                    case 1://teal
                        resetSnoozeButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.teal_dark_accent)));// for background color
                        break;

                    case 2://blue
                        resetSnoozeButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.blue_dark_accent_b)));// for background color
                        break;

                    case 3://pink
                        resetSnoozeButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.pink_dark_accent_b)));// for background color
                        break;

                    case 4://deep orange
                        resetSnoozeButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.deep_orange_dark_accent_b)));// for background color
                        break;

                    case 5://green

                        ViewCompat.setBackgroundTintList(resetSnoozeButton, ContextCompat.getColorStateList(mContext,R.color.gradient_green_snooze_accent_color));// for background color
                        resetSnoozeButton.setTextColor(ContextCompat.getColor(mContext,R.color.gradient_green_snooze_button_text_color));
                        snoozeOn.setTextColor(ContextCompat.getColor(mContext,R.color.gradient_green_snooze_time_color));
                        amPm.setTextColor(ContextCompat.getColor(mContext,R.color.gradient_green_snooze_time_color));
                        break;

                    case 6://blue

                        ViewCompat.setBackgroundTintList(resetSnoozeButton, ContextCompat.getColorStateList(mContext,R.color.gradient_blue_snooze_accent_color));// for background color
                        resetSnoozeButton.setTextColor(ContextCompat.getColor(mContext,R.color.gradient_blue_snooze_button_text_color));
                        snoozeOn.setTextColor(ContextCompat.getColor(mContext,R.color.gradient_blue_snooze_time_color));
                        amPm.setTextColor(ContextCompat.getColor(mContext,R.color.gradient_blue_snooze_time_color));
                        break;


                    case 7://pink
                        ViewCompat.setBackgroundTintList(resetSnoozeButton, ContextCompat.getColorStateList(mContext,R.color.gradient_pink_snooze_accent_color));// for background color
                        resetSnoozeButton.setTextColor(ContextCompat.getColor(mContext,R.color.gradient_pink_snooze_button_text_color));
                        snoozeOn.setTextColor(ContextCompat.getColor(mContext,R.color.gradient_pink_snooze_time_color));
                        amPm.setTextColor(ContextCompat.getColor(mContext,R.color.gradient_pink_snooze_time_color));
                        break;

                    case 8://orange
                        ViewCompat.setBackgroundTintList(resetSnoozeButton, ContextCompat.getColorStateList(mContext,R.color.gradient_orange_snooze_accent_color));// for background color
                        resetSnoozeButton.setTextColor(ContextCompat.getColor(mContext,R.color.gradient_orange_snooze_button_text_color));
                        snoozeOn.setTextColor(ContextCompat.getColor(mContext,R.color.gradient_orange_snooze_time_color));
                        amPm.setTextColor(ContextCompat.getColor(mContext,R.color.gradient_orange_snooze_time_color));
                        break;


                }


            }



            // Cancelling a snooze either asks the math question, if that option is on, or asks for
            // confirmation; in the confirmation case, yes calls cancelSnooze.
            resetSnoozeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The math-question dialog is shown with the framework fragment manager; this
                    // handler does not call cancelSnooze on that path.
                    if(pref.getBoolean("com.fux.alarmclock.questionToDismissAlert",false)){

                        android.app.FragmentManager fm = getActivity().getFragmentManager();
                        MathQuestionDialog mathQuestionDialog = new MathQuestionDialog();
                        mathQuestionDialog.show(fm, "Math question");

                    }else {


                        // Both confirmation dialogs have the same buttons and differ only in style
                        // and text tweaks.
                        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {//old theme


                            AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
                                    .setMessage(getString(R.string.sure_to_delete_snooze))
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            cancelSnooze();


                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.cancel();

                                        }
                                    }).show();
                            // The message view exists only after show(), so the lookup is done
                            // afterwards and checked for null.
                            TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                            if (messageText != null)
                                messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.list_item_time_font_size));

                        } else {//material theme


                            // Maps themeColor 1 to 8 to an alert style; any other value keeps the
                            // teal default set on this line.
                            int style = R.style.AlertDialogCustom;
                            switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {

                                case 1://teal
                                    style = R.style.AlertDialogCustom;
                                    break;
                                case 2://blue
                                    style = R.style.AlertDialogCustomBlue;
                                    break;
                                case 3://pink
                                    style = R.style.AlertDialogCustomPink;
                                    break;
                                case 4://deep orange
                                    style = R.style.AlertDialogCustomDeepOrange;
                                    break;
                                case 5://green

                                    style = R.style.gradientGreenAlertDialog;
                                    break;

                                case 6://blue

                                    style = R.style.gradientBlueAlertDialog;


                                    break;


                                case 7://pink
                                    style = R.style.gradientPinkAlertDialog;


                                    break;

                                case 8://orange

                                    style = R.style.gradientOrangeAlertDialog;


                                    break;


                            }


                            // Built with the themed context so the chosen style applies to the
                            // whole dialog.
                            AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), style))
                                    .setMessage(getString(R.string.sure_to_delete_snooze))
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            cancelSnooze();


                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.cancel();

                                        }
                                    }).show();

                            // Gradient themes get an 18 sp light condensed white message.
                            TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                            if (messageText != null) {

                                if (Methods.usingGradientTheme(pref)) {

                                    messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                    messageText.setTextColor(ContextCompat.getColor(mContext, R.color.white_primary_text));
                                    messageText.setTypeface(Typeface.create("sans-serif-condensed-light", Typeface.NORMAL));

                                }


                            }

                            // With the gradient themes the window background is made transparent
                            // and both buttons get the same colour, size and condensed typeface.
                            if (Methods.usingGradientTheme(pref)) {
                                alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


                                Button alertButtonPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                                Button alertButtonNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                                alertButtonPositive.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_blue_add_alarm_accent_color));
                                alertButtonNegative.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_blue_add_alarm_accent_color));
                                alertButtonPositive.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                alertButtonNegative.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                                alertButtonPositive.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
                                alertButtonNegative.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

                            }
                        }
                    }
                }

            });
        }



        // Old-theme layout tweaks for languages with longer or shorter labels; material layouts
        // skip this block.
        if(pref.getInt("com.fux.alarmclock.theme",MyAppClass.sDefaultDesign) == 1){//old theme


            // In Japanese the llEmptyActionButton container is hidden when the layout has it.
            if(MyAppClass.sDefSystemLanguage.equals("ja")){

                LinearLayout timerAlarmHrcontainer = (LinearLayout)rootView.findViewById(R.id.llEmptyActionButton);

                if(timerAlarmHrcontainer != null){

                    timerAlarmHrcontainer.setVisibility(View.GONE);

                }


            }


            // On tablets some languages get a wider tab column; Japanese and Hungarian also get a
            // smaller label size on both buttons.
            if(mTabletOnLandscape){

                    if(MyAppClass.sDefSystemLanguage.equals("pt")||
                            MyAppClass.sDefSystemLanguage.equals("fr")||
                            MyAppClass.sDefSystemLanguage.equals("ru")||
                            MyAppClass.sDefSystemLanguage.equals("th")||
                            MyAppClass.sDefSystemLanguage.equals("de")||
                            MyAppClass.sDefSystemLanguage.equals("it")||
                            MyAppClass.sDefSystemLanguage.equals("sv")||
                            MyAppClass.sDefSystemLanguage.equals("fi")||
                            MyAppClass.sDefSystemLanguage.equals("da")||
                            MyAppClass.sDefSystemLanguage.equals("nb")||
                            MyAppClass.sDefSystemLanguage.equals("pl")||
                            MyAppClass.sDefSystemLanguage.equals("cs")) {


                        LinearLayout tabsContainer = (LinearLayout)rootView.findViewById(R.id.llTabletTabsContainer);
                        LinearLayout.LayoutParams tabsContainerParam = (LinearLayout.LayoutParams)tabsContainer.getLayoutParams();
                        tabsContainerParam.width = (int)getResources().getDimension(R.dimen.tablet_tabs_container_width_pt);

                        tabsContainer.setLayoutParams(tabsContainerParam);

                    }else if(MyAppClass.sDefSystemLanguage.equals("ja")||MyAppClass.sDefSystemLanguage.equals("hu")) {

                        LinearLayout tabsContainer = (LinearLayout) rootView.findViewById(R.id.llTabletTabsContainer);
                        LinearLayout.LayoutParams tabsContainerParam = (LinearLayout.LayoutParams) tabsContainer.getLayoutParams();
                        tabsContainerParam.width = (int) getResources().getDimension(R.dimen.tablet_tabs_container_width_ja);
                        tabsContainer.setLayoutParams(tabsContainerParam);

                        TextView quickAlarmText = (TextView) rootView.findViewById(R.id.tvQuickAlarmLabel);
                        TextView addAlarmText = (TextView) rootView.findViewById(R.id.tvAddAlarmLabel);

                        quickAlarmText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.add_alarm_button_text_size_ja));
                        addAlarmText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.add_alarm_button_text_size_ja));

                    }


                }



        } else {//material design

            // Material wiring: both floating buttons and their text labels; the add button reports
            // through Callback on phones and tablets alike.
            mFabAddAlarm = (FloatingActionButton) rootView.findViewById(R.id.fabAddAlarm);
            mFabQuickAlarm = (FloatingActionButton) rootView.findViewById(R.id.fabTimer);
            mFabAddAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((AlarmListFragment.Callback) getActivity()).onItemSelected(USER_CLICKED_ON_NORMAL_ALARM);

                }
            });

            // The label forwards its tap to the button, so both go through one handler.
            TextView addAlarmLabel = (TextView)rootView.findViewById(R.id.tvAddAlarmLabelFloat);

            addAlarmLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mFabAddAlarm.performClick();
                }
            });

            // The quick-alarm button shows the dialog the same way as the old-theme phone button,
            // with the same IllegalStateException logging.
            mFabQuickAlarm.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {


                                                      try {

                                                          FragmentManager manager = getActivity().getSupportFragmentManager();
                                                          QuickAlarmDialog dialog = new QuickAlarmDialog();
                                                          dialog.show(manager, DIALOG_QUICK_ALARM);

                                                      } catch (IllegalStateException e) {

                                                          Map<String, String> params = new HashMap<>();
                                                          params.put("com.telnovio.alarmclock.AlarmListFragment", "IllegalStateException: " + e.toString());
                                                          FlurryAgent.logEvent("Errors", params);


                                                      }


                                                  }
                                              }


            );

            TextView timerLabel = (TextView) rootView.findViewById(R.id.tvTimerLabelFloat);

            timerLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mFabQuickAlarm.performClick();
                }
            });

            // Button colours by themeColor; the gradient colours (5 to 8) also tint the icon with
            // a colour filter.
            switch (pref.getInt("com.fux.alarmclock.themeColor",1)) {
                case 1://teal
                    ViewCompat.setBackgroundTintList(mFabAddAlarm, ContextCompat.getColorStateList(mContext,R.color.dark_secondary_accent));// for background color
                    ViewCompat.setBackgroundTintList(mFabQuickAlarm, ContextCompat.getColorStateList(mContext,R.color.dark_secondary_accent));// for background color

                    break;
                case 2://blue
                    ViewCompat.setBackgroundTintList(mFabAddAlarm, ContextCompat.getColorStateList(mContext,R.color.blue_secondary_accent));// for background color
                    ViewCompat.setBackgroundTintList(mFabQuickAlarm, ContextCompat.getColorStateList(mContext,R.color.blue_secondary_accent));// for background color

                    break;
                case 3://pink
                    ViewCompat.setBackgroundTintList(mFabAddAlarm, ContextCompat.getColorStateList(mContext,R.color.pink_secondary_accent));// for background color
                    ViewCompat.setBackgroundTintList(mFabQuickAlarm, ContextCompat.getColorStateList(mContext,R.color.pink_secondary_accent));// for background color

                    break;
                case 4://deep orange
                    ViewCompat.setBackgroundTintList(mFabAddAlarm, ContextCompat.getColorStateList(mContext, R.color.deep_secondary_orange_accent));// for background color
                    ViewCompat.setBackgroundTintList(mFabQuickAlarm, ContextCompat.getColorStateList(mContext, R.color.deep_secondary_orange_accent));// for background color

                    break;

                case 5://green
                    ViewCompat.setBackgroundTintList(mFabAddAlarm, ContextCompat.getColorStateList(mContext, R.color.gradient_green_accent_color));// for background color
                    ViewCompat.setBackgroundTintList(mFabQuickAlarm, ContextCompat.getColorStateList(mContext, R.color.gradient_green_accent_color));// for background color
                    mFabAddAlarm.setColorFilter(ContextCompat.getColor(getContext(), R.color.gradient_green_icon_fill_color));
                    mFabQuickAlarm.setColorFilter(ContextCompat.getColor(getContext(), R.color.gradient_green_icon_fill_color));
                    break;

                case 6://blue
                    ViewCompat.setBackgroundTintList(mFabAddAlarm, ContextCompat.getColorStateList(mContext, R.color.gradient_blue_accent_color));// for background color
                    ViewCompat.setBackgroundTintList(mFabQuickAlarm, ContextCompat.getColorStateList(mContext, R.color.gradient_blue_accent_color));// for background color
                    mFabAddAlarm.setColorFilter(ContextCompat.getColor(getContext(),R.color.gradient_blue_icon_fill_color));
                    mFabQuickAlarm.setColorFilter(ContextCompat.getColor(getContext(),R.color.gradient_blue_icon_fill_color));
                    break;

                case 7://pink
                    ViewCompat.setBackgroundTintList(mFabAddAlarm, ContextCompat.getColorStateList(mContext, R.color.gradient_pink_accent_color));// for background color
                    ViewCompat.setBackgroundTintList(mFabQuickAlarm, ContextCompat.getColorStateList(mContext, R.color.gradient_pink_accent_color));// for background color
                    mFabAddAlarm.setColorFilter(ContextCompat.getColor(getContext(),R.color.gradient_pink_icon_fill_color));
                    mFabQuickAlarm.setColorFilter(ContextCompat.getColor(getContext(),R.color.gradient_pink_icon_fill_color));
                    break;

                case 8://orange

                    ViewCompat.setBackgroundTintList(mFabAddAlarm, ContextCompat.getColorStateList(mContext, R.color.gradient_orange_accent_color));// for background color
                    ViewCompat.setBackgroundTintList(mFabQuickAlarm, ContextCompat.getColorStateList(mContext, R.color.gradient_orange_accent_color));// for background color
                    mFabAddAlarm.setColorFilter(ContextCompat.getColor(getContext(), R.color.gradient_orange_icon_fill_color));
                    mFabQuickAlarm.setColorFilter(ContextCompat.getColor(getContext(), R.color.gradient_orange_icon_fill_color));


                    break;


            }

            // Only tablets show the date-and-time panel, tinted for themeColor 1 to 4.
            if(mTabletOnLandscape) {//in landscape there is a date and time



                LinearLayout dateAndTimeCont = (LinearLayout) rootView.findViewById(R.id.llTimeContainer);

                switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
                    case 1://teal
                        ViewCompat.setBackgroundTintList(dateAndTimeCont, ContextCompat.getColorStateList(mContext,R.color.dark_primary));// for background color
                        break;
                    case 2://blue
                        ViewCompat.setBackgroundTintList(dateAndTimeCont, ContextCompat.getColorStateList(mContext,R.color.blue_primary));// for background color
                        break;
                    case 3://pink
                        ViewCompat.setBackgroundTintList(dateAndTimeCont, ContextCompat.getColorStateList(mContext,R.color.pink_primary));// for background color
                        break;
                    case 4://deep orange
                        ViewCompat.setBackgroundTintList(dateAndTimeCont, ContextCompat.getColorStateList(mContext,R.color.deep_orange_primary));// for background color
                        break;
                }

                final TextView dateTextView = (TextView) rootView.findViewById(R.id.tvDate);
                final TextView timeTextView = (TextView) rootView.findViewById(R.id.tvTime);

                // The handler is created on the main thread, so the runnable and each repost run
                // there and may touch the views.
                final Handler handler = new Handler();
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {


                             try{

                            // The runnable stops posting itself once the fragment has no activity,
                            // which ends the loop after the fragment is detached.
                            if(getActivity() != null){

                                Calendar cal = Calendar.getInstance();


                                // Only hour and minute are copied into the date; the zero year,
                                // month and day do not appear in the formatted time.
                                Date timeOfDay = new GregorianCalendar(0, 0, 0,cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE)).getTime();

                                // Format 2 gives a 24-hour clock; every other value, 1 included,
                                // gives hh:mm with an AM/PM marker.
                                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("com.fux.alarmclock.timeFormat", Methods.getDefaultTimeFormat(getActivity())) == 2) {
                                    timeTextView.setText(DateFormat.format("kk:mm", timeOfDay).toString());
                                } else {
                                    timeTextView.setText(DateFormat.format("hh:mm a", timeOfDay).toString());
                                }


                                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
                                dateTextView.setText(formatter.format(cal.getTime()));


                                // The delay is what is left of the current minute. At 10:15:45,
                                // second is 45, so it waits (60 - 45) * 1000 = 15000 ms and runs
                                // again at 10:16:00.
                                int second = cal.get(Calendar.SECOND);

                                // refresh at the start of the next minute
                                handler.postDelayed(this,((60-second)*1000));


                            }

                        }catch (NullPointerException e){
                        }

                    }
                };

                // First run on the spot, so the panel is filled before the first delayed repost.
                runnable.run();


            }
        }

        // The gradient themes recolour the empty-list icon and text and pick a matching snooze
        // image for themeColor 5 to 8.
        if(Methods.usingGradientTheme(pref)){

            ImageView noAlarms = (ImageView) rootView.findViewById(R.id.ivNoAlarms);
            TextView noAlarmsText = (TextView) rootView.findViewById(R.id.emptyTextView);

            ImageView snoozeImage = (ImageView) rootView.findViewById(R.id.ivSnoozeOn);

            switch (pref.getInt("com.fux.alarmclock.themeColor",1)){

                case 5://green
                    snoozeImage.setImageResource(R.drawable.green_snooze);
                    noAlarms.setColorFilter(ContextCompat.getColor(getContext(),R.color.no_alarms_green_icon_color));
                    noAlarmsText.setTextColor(ContextCompat.getColor(getContext(),R.color.no_alarms_green_text_color));

                    break;
                case 6://blue
                    snoozeImage.setImageResource(R.drawable.blue_snooze);
                    noAlarms.setColorFilter(ContextCompat.getColor(getContext(),R.color.no_alarms_blue_icon_color));
                    noAlarmsText.setTextColor(ContextCompat.getColor(getContext(), R.color.no_alarms_blue_text_color));

                    break;
                case 7://pink
                    snoozeImage.setImageResource(R.drawable.pink_snooze);
                    noAlarms.setColorFilter(ContextCompat.getColor(getContext(),R.color.no_alarms_pink_icon_color));
                    noAlarmsText.setTextColor(ContextCompat.getColor(getContext(), R.color.no_alarms_pink_text_color));

                    break;

                case 8://orange
                    snoozeImage.setImageResource(R.drawable.orange_snooze);
                    noAlarms.setColorFilter(ContextCompat.getColor(getContext(), R.color.no_alarms_orange_icon_color));
                    noAlarmsText.setTextColor(ContextCompat.getColor(getContext(), R.color.no_alarms_orange_text_color));

                    break;


            }
        }


        return rootView;
    }

    /**
     * The snooze is the one found by getNextSnooze. Scheduled alarms are cancelled first, the
     * snooze row is deleted if found, and the remaining alarms are scheduled again before the
     * screen is restarted.
     */
    private void cancelSnooze(){

        Methods.cancelAlarms(mContext);
        Alarm snoozeAlarm = AlarmLab.get(mContext).getNextSnooze();
        if(snoozeAlarm != null) mHelper.deleteAlarm(snoozeAlarm.getId());
        Methods.setAlarms(mContext);
        // Resets the stored snooze count, so the next snooze counts from 0.
        pref.edit().putInt("lastSnoozeNumber", 0).apply();

        // The list is rebuilt by starting its activity anew instead of updating this view, so the
        // snooze banner is gone.
        Intent intent;
        if(pref.getInt("com.fux.alarmclock.theme",MyAppClass.sDefaultDesign) == 1) {//old theme
            intent = new Intent(mContext, AlarmListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);



        }else{//material
            intent = new Intent(mContext, AlarmListActivityMaterial.class);



        }

        // NEW_TASK with CLEAR_TASK clears the task's current activities, including this one,
        // before the new list screen starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if(pref.getInt("com.fux.alarmclock.theme",MyAppClass.sDefaultDesign) == 1) {//old theme
            startActivity(intent);
        }else{//material
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
        }
    }

    /**
     * Row clicks send the row's database id, cast to int, to the host activity.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // The position is remembered only on tablets, where the row stays checked and must be
        // cleared before creating a new alarm.
        if(mTabletOnLandscape) mActivatedAlarmPosition = position;

        ((AlarmListFragment.Callback)getActivity()).onItemSelected((int)id);
    }

    /**
     * A failed query shows the exception text in a toast and leaves the current cursor in place.
     */
    @Override
    public void onLoadFinished(Loader<AsyncResult<Cursor>> loader, AsyncResult<Cursor> result) {
        Exception e = result.getException();
        if (e != null) {
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }

        // swapCursor does not close the old cursor; the loader owns and closes it.
        mAdapter.swapCursor(result.getData());

        // The adapter's own field must point at the same cursor the adapter iterates, because
        // bindView reads rows through it; the cast requires the loader to return an AlarmCursor.
        mAdapter.mAlarmCursor = (AlarmDatabaseHelper.AlarmCursor)result.getData();
    }

    /**
     * Called when the loader's data is about to be released; removing the cursor from the adapter
     * stops it from reading rows from a cursor that will be closed.
     */
    @Override
    public void onLoaderReset(Loader<AsyncResult<Cursor>> loader) {
        // Stop using the cursor (via the adapter)
        mAdapter.swapCursor(null);
    }

    /**
     * Handled items return true; unknown ids go to the superclass. Some items also set an
     * "isUserClicked..." preference before opening their screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                pref.edit().putBoolean("isUserClickedOnSettings",true).apply();
                Intent intentSettings = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intentSettings, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());

                break;

            case R.id.action_troubleshooting:
                pref.edit().putBoolean("isUserClickedOnTroubleshooting",true).apply();
                Intent i = new Intent(getActivity(), TroubleshootingActivity.class);
                startActivity(i, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());

                break;

            case R.id.faq:
                pref.edit().putBoolean("isUserClickedOnFaq",true).apply();
                Intent faq = new Intent(getActivity(), FaqActivity.class);
                startActivity(faq,ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
                break;
            case R.id.action_fall_asleep:

                Intent sleepTips = new Intent(getActivity(), FallAsleepActivity.class);
                startActivity(sleepTips,ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());

                break;

            case R.id.action_send_feedback:
                Methods.openFeedbackDialog(mContext);

                break;

            case R.id.action_articles:

                Intent articles = new Intent(getActivity(), TipsActivity.class);
                startActivity(articles,ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());

                break;

            case R.id.action_share:


                Methods.openShareAppDialog(getActivity(),tracker, pref);


                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Reached only by the cases above, which all end with break.
        return true;
    }




    /**
     * onStart wires the long-press popup, styles the list for gradient themes, may show an
     * interstitial, shows a pending toast, reloads the alarms and sets the layout direction.
     */
    @Override
    public void onStart() {

        final ListView listView = getListView();
        listView.setLongClickable(true);
        // Returning true consumes the long press, so it does not also count as a click.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {


                // A new popup is built on each long press; the long-pressed position is not passed
                // in, so popupDisplay reads whatever row the shared cursor is on.
                PopupWindow popUp = popupDisplay();
                popUp.showAtLocation(listView, Gravity.CENTER, 0, 0);


                return true;
            }
        });

        // Gradient themes draw a 3 dp divider in the theme colour; themeColor values outside 5 to
        // 8 keep the blue divider set as the default.
        if(Methods.usingGradientTheme(pref)){


            int colorRes = R.color.gradient_blue_list_divider_color;

            switch (pref.getInt("com.fux.alarmclock.themeColor",1)){

                case 5://green
                    colorRes = R.color.gradient_green_list_divider_color;
                    break;
                case 6://blue
                    colorRes = R.color.gradient_blue_list_divider_color;
                    break;
                case 7://pink
                    colorRes = R.color.gradient_pink_list_divider_color;
                    break;

                case 8://orange
                    colorRes = R.color.gradient_orange_list_divider_color;
                    break;


            }



            // setDivider changes the divider height to the drawable's height, and a ColorDrawable
            // has none, so the height is set afterwards.
            listView.setDivider(new ColorDrawable(ContextCompat.getColor(mContext, colorRes)));
            listView.setDividerHeight((int)Methods.dpToPixels(3,mContext));


          if(Methods.mediumFontStyleIsNotSupported()){

              TextView empty = (TextView) screenContainer.findViewById(R.id.emptyTextView);
              empty.setTypeface(null, Typeface.BOLD);



          }



        }

        // The ad is shown only if MyAppClass.shouldShowAd allows it and the shared interstitial
        // exists and has finished loading.
        if(MyAppClass.shouldShowAd()){

            final InterstitialAd ad = MyAppClass.sInterstitialAdUserPerformedAction;

            if(ad != null) {
                if (ad.isLoaded()) {
                    ad.show();
                }
            }

        }

        // A pending toast set elsewhere is shown here; the flag is cleared on the next lines
        // whether or not a valid alarm id was stored.
        if(pref.getBoolean(PREF_SHOULD_SHOW_TOAST,false)){
            // -1 is the default for a missing alarm id, so no toast is scheduled then.
            if(pref.getInt(PREF_ALARM_ID_TO_SHOW,-1) != -1) {
                // The 500 ms delay leaves time for an interstitial shown just above to open, so
                // sIsInterstitialOpen can be read before the toast is shown.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {


                        // With no ad open the toast shows now; otherwise showing it is left to
                        // adListener's onAdClosed.
                        if(!MyAppClass.sIsInterstitialOpen){

                            showAlarmCreatedToast(pref);

                        }else{

                            // show the toast once the ad is closed
                            mRegularAdListener = MyAppClass.sInterstitialAdUserPerformedAction.getAdListener();
                            // The previous listener is saved first so that adListener.onAdClosed
                            // can put it back.
                            MyAppClass.sInterstitialAdUserPerformedAction.setAdListener(adListener);

                        }

                    }
                }, 500);
            }
            // Cleared so the same toast does not return on the next onStart.
            pref.edit().putBoolean(PREF_SHOULD_SHOW_TOAST,false).apply();
        }

        // Restarting the loader reruns the query on each start, so changes made while the screen
        // was hidden appear.
        super.onStart();
        // Alarms switched elsewhere (the notification's Cancel) are read again from the table.
        getLoaderManager().restartLoader(LOADER_ID, null, this);


        // The whole screen is right-to-left for Hebrew and Arabic and left-to-right for every
        // other language.
        if(MyAppClass.sDefSystemLanguage.equals("he") ||MyAppClass.sDefSystemLanguage.equals("iw") ||MyAppClass.sDefSystemLanguage.equals("ar") ){

            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        }else{

            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);


        }
    }



    /**
     * Builds the long-press popup with delete and duplicate actions for one alarm. Width is the
     * screen width minus 32 dp on each side, and height wraps the content.
     */
    public PopupWindow popupDisplay() {

        // The popup is built on mContext, the activity stored in onCreate.
        final PopupWindow popupWindow = new PopupWindow(mContext);


        // Gradient themes clear the popup's own background so the rounded gradient of the inflated
        // menu shows instead.
        if(Methods.usingGradientTheme(pref)) popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));



        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.gradient_context_meun, null);

        // themeColor 5 to 8 set the gradient background; other values keep the layout's
        // background.
        switch (pref.getInt("com.fux.alarmclock.themeColor",1)) {
            case 5://green

                root.getRootView().setBackground(ContextCompat.getDrawable(mContext, R.drawable.alert_dialog_bacgkround_gradient_green));

                break;
            case 6://blue

                root.getRootView().setBackground(ContextCompat.getDrawable(mContext,R.drawable.alert_dialog_bacgkround_gradient_blue));

                break;
            case 7://pink

                root.getRootView().setBackground(ContextCompat.getDrawable(mContext, R.drawable.alert_dialog_bacgkround_gradient_pink));

                break;
            case 8://orange

                root.getRootView().setBackground(ContextCompat.getDrawable(mContext,R.drawable.alert_dialog_bacgkround_gradient_orange));

                break;


        }


        // Captured once when the popup is built; both buttons act on this alarm even if the cursor
        // moves afterwards.
        final Alarm alarm = mAdapter.mAlarmCursor.getAlarm();//need to be final

        Button deleteAlarmButton = (Button) root.findViewById(R.id.btnDeleteAlarm);

        deleteAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Delete order: cancel scheduled alarms, delete the row, reload the list, schedule
                // again from the table, then rebuild the next-alarm notification.
                Methods.cancelAlarms(mContext);

                mHelper.deleteAlarm(alarm.getId());
                getLoaderManager().restartLoader(LOADER_ID, null, AlarmListFragment.this);

                Methods.setAlarms(getActivity());

                Methods.createNotificationForNextAlarm(getActivity().getApplicationContext());


                if(popupWindow.isShowing()){

                    popupWindow.dismiss();

                }
            }
        });



        Button duplicateAlarm = (Button) root.findViewById(R.id.btnDuplicateAlarm);

        // Duplicating inserts a copy, reloads and reschedules like delete, then asks the host to
        // open the copy by its id.
        duplicateAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The copy is made through Alarm's constructor from the existing alarm and the
                // activity.
                Alarm newAlarm = new Alarm(alarm,getActivity());


                Methods.cancelAlarms(mContext);
                mHelper.insertAlarm(newAlarm);


                getLoaderManager().restartLoader(LOADER_ID, null, AlarmListFragment.this);
                Methods.setAlarms(getActivity());
                Methods.createNotificationForNextAlarm(getActivity().getApplicationContext());

                ((AlarmListFragment.Callback) getActivity()).onItemSelected(newAlarm.getId());


                if(popupWindow.isShowing()){

                    popupWindow.dismiss();

                }




            }
        });

        // A focusable popup takes key and touch focus, so back or a tap outside dismisses it.
        popupWindow.setFocusable(true);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);


        // If dpToPixels(32) returns 96 px, a 1080 px wide screen gives a popup 1080 - 2 * 96 = 888
        // px wide.
        popupWindow.setWidth(size.x - ((int)Methods.dpToPixels(32,mContext) *2));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(root);
        return popupWindow;
    }



    /**
     * True while fewer than DELAY_MODE_LENGTH whole days have passed since the stored delay start
     * date. A missing or unparsable date returns false, so no delay is in force.
     */
    private boolean onDelayMode() {



        boolean isOnDelayMode = false;


        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date date;

        try {
            // The default "---" cannot be parsed, so an unset key ends up in the catch and returns
            // false.
            date = formatter.parse(pref.getString(RATE_DIALOG_DELAY_STARTING_DATE,"---"));
        } catch (ParseException e) {
            e.printStackTrace();
            return isOnDelayMode;
        }


        // A new GregorianCalendar starts at the current time; setTime replaces that with the
        // parsed date, which is midnight of the stored day.
        Calendar then = new GregorianCalendar();

        try {

            then.setTime(date);

        }catch (Exception e){


            return isOnDelayMode;

        }


        Calendar now = Calendar.getInstance();
        long msDateNow = now.getTimeInMillis();
        long msDateThen = then.getTimeInMillis();
        long msDiff = msDateNow - msDateThen;
        // Integer division keeps whole days only: 6 days 23 hours gives 6, still below 7 and so
        // still in delay mode.
        long daysDiff = msDiff / 86400000L;//milliseconds in a day



        if(daysDiff < DELAY_MODE_LENGTH){

            //the user is on delay mode

            isOnDelayMode = true;

        }

        return isOnDelayMode;
    }

    /**
     * Returns true only on the first call of a calendar day and updates the usage preferences on
     * that call; a later call on the same day returns false and changes nothing. The streak grows
     * when the previous visit passes usedTheAppYesterday and otherwise resets to 0.
     */
    private boolean firstTimeActiveToday() {



        boolean isFirstTime = false;


        String currentDateString = getCurrentDateAsString();

        // Compared as strings, so any stored day other than today, or the "never" default, counts
        // as a new day.
        if (!pref.getString(LAST_TIME_USED_THE_APP, "never").equals(currentDateString)) {//the last time the user accessed the app was not today, or never



            if(pref.getString(LAST_TIME_USED_THE_APP, "never").equals("never")){
            }



            // Today is stored at once, which makes a second call the same day return false.
            pref.edit().putString(LAST_TIME_USED_THE_APP, currentDateString).apply();
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

            String dateString = formatter.format(date);


            // On the very first recorded day only the first-visit date is set; the streak is left
            // as it is.
            if(pref.getString(FIRST_TIME_IN_APP,"---").equals("---")){

                pref.edit().putString(FIRST_TIME_IN_APP,dateString).apply();


            }else if(usedTheAppYesterday()){

                // The streak goes up by one from its stored value, which defaults to 0.
                pref.edit().putInt(DAYS_USING_APP_IN_ROW,pref.getInt(DAYS_USING_APP_IN_ROW,0)+1).apply();

            }else  if(!usedTheAppYesterday()){

                // Any gap longer than usedTheAppYesterday allows resets the streak to 0.
                pref.edit().putInt(DAYS_USING_APP_IN_ROW,0).apply();


            }
            // Stamped after the streak check, which reads the previous visit's day.
            pref.edit().putString(LAST_TIME_IN_APP,dateString).apply();

            // Set only inside the branch, so repeat calls on the same day return false.
            isFirstTime = true;



        }

        return isFirstTime;
    }

    /**
     * Calendar.MONTH counts from 0, so the fifth day of the first month becomes "5/0/" followed by
     * the year. The string is only compared for equality, so the format just has to stay the same
     * from call to call.
     */
    private String getCurrentDateAsString() {

        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.YEAR);


    }



    /**
     * Opens one of two rate dialogs, picked by system language. When delayModeCounter is above 3
     * it turns the rate dialog off for good instead.
     */
    private void openRateDialog() {


        // The counter defaults to 0, so a user who has never delayed gets the dialog.
        if(pref.getInt("delayModeCounter",0) <= 3){




            FragmentManager manager = getActivity().getSupportFragmentManager();

            if(MyAppClass.sDefSystemLanguage.equals("iw")||
                    MyAppClass.sDefSystemLanguage.equals("he")||
                    MyAppClass.sDefSystemLanguage.equals("fr")||
                    MyAppClass.sDefSystemLanguage.equals("vi")||
                    MyAppClass.sDefSystemLanguage.equals("cs")||
                    MyAppClass.sDefSystemLanguage.equals("ar")||
                    MyAppClass.sDefSystemLanguage.equals("de")||
                    MyAppClass.sDefSystemLanguage.equals("ru")||
                    MyAppClass.sDefSystemLanguage.equals("en") ||
                    MyAppClass.sDefSystemLanguage.equals("nl") ||
                    MyAppClass.sDefSystemLanguage.equals("fi")) {

                DialogRateAppNew dialog = new DialogRateAppNew();
                dialog.show(manager, "rateNew");

            }else {

                DialogRateApp dialog = new DialogRateApp();
                dialog.show(manager, "rate");

            }


        } else {

            // Writing false makes shouldOpenRateDialog fail from now on, since its default is
            // true.
            pref.edit().putBoolean(SHOULD_SHOW_RATE_DIALOG, false).apply();

        }
    }

    /**
     * All gates must pass: the rate flag still on, more than 14 whole days since the first visit,
     * a streak of at least 3 days, not inside a 7-day delay, and at most 3 delays so far.
     */
    private boolean shouldOpenRateDialog(){

        boolean shouldRateApp = pref.getBoolean(SHOULD_SHOW_RATE_DIALOG, true);
        boolean isItTimeToRate = usingAppAtLeastTwoWeeks();
        boolean usedTheAppEnoughDaysInRow = pref.getInt(DAYS_USING_APP_IN_ROW,0) >= MIN_NUM_OF_DAYS_USING_APP_IN_ROW_TO_RATE;

        return shouldRateApp && isItTimeToRate && usedTheAppEnoughDaysInRow && !onDelayMode() && pref.getInt("delayModeCounter",0) <= 3;

    }

    /**
     * Measures whole days since FIRST_TIME_IN_APP, stored as dd/MM/yyyy. A missing or unparsable
     * date returns false.
     */
    private boolean usingAppAtLeastTwoWeeks() {

        boolean answer = false;

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date date;

        try {
            date = formatter.parse(pref.getString(FIRST_TIME_IN_APP,"---"));
        } catch (ParseException e) {
            e.printStackTrace();
            return answer;
        }


        Calendar then = new GregorianCalendar();

        try {

            then.setTime(date);

        }catch (Exception e){


            return answer;

        }


        Calendar now = Calendar.getInstance();
        long msDateNow = now.getTimeInMillis();
        long msDateThen = then.getTimeInMillis();
        long msDiff = msDateNow - msDateThen;
        // Whole days from midnight of the first day: 15 days and a few hours gives 15, which
        // passes the test below, while 14 days does not.
        long daysDiff = msDiff / 86400000L;//milliseconds in a day



        if(daysDiff > USING_APP_ENOUGH_TIME_TO_RATE){

            answer = true;


        }else{

            answer = false;
        }

        return answer;

    }


    /**
     * Measures from midnight of the previous visit's day. It returns true when less than 1.5 days
     * have passed, and false when the date is missing or cannot be parsed.
     */
    private boolean usedTheAppYesterday() {

        boolean answer = false;

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date date;

        try {
            // This key holds the previous visit, because firstTimeActiveToday overwrites it only
            // after checking the streak.
            date = formatter.parse(pref.getString(LAST_TIME_IN_APP,"---"));

        } catch (ParseException e) {

            e.printStackTrace();
            return answer;
        }


        Calendar then = new GregorianCalendar();

        try {

            then.setTime(date);

        }catch (Exception e){

            return answer;

        }


        Calendar now = Calendar.getInstance();
        long msDateNow = now.getTimeInMillis();
        long msDateThen = then.getTimeInMillis();
        long msDiff = msDateNow - msDateThen;
        // A real-valued day count, so the 1.5 limit falls at noon. Previous visit yesterday: at
        // 10:00 today the difference is 34 h / 24 h = 1.42, which counts; at 13:00 it is 37 / 24 =
        // 1.54, which does not.
        double daysDiff = ((double)msDiff / 8.64E07);//milliseconds in a day



        if(daysDiff < 1.5){

            answer = true;


        }


        return answer;

    }


    /**
     * Reads the alarm id and message type from preferences at the moment it runs, not when the
     * toast was requested. Both paths pass state 1, the alarm-on wording.
     */
    private void showAlarmCreatedToast(SharedPreferences pref){

        Alarm alarm = AlarmLab.get(getActivity()).getAlarm(pref.getInt(PREF_ALARM_ID_TO_SHOW,-1));

        String message ;

        // SHOW_HOUR gives the alarm's clock time; every other value gives the time left until it
        // rings.
        if(pref.getInt(PREF_NOTIFICATION_TYPE,-1) == SHOW_HOUR){

            message = AlarmCursorAdapter.createAlarmHourNotification(alarm,1,mContext);


        }else{

            message = AlarmCursorAdapter.createAlarmNotification(alarm, 1, mContext);


        }


        AlarmCursorAdapter.createToast(message, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0, mContext, pref);



    }



    /**
     * A static nested class holds no reference to the fragment, so the loader can outlive a
     * fragment instance across configuration changes.
     */
    private static class AlarmListCursorLoader extends SQLiteCursorLoader {

        AlarmListCursorLoader(Context context) {
            super(context);
        }


        @Override
        protected Cursor loadCursor() {


            // The loader only supplies the cursor; running it off the main thread and delivering
            // the result are left to SQLiteCursorLoader.
            return AlarmLab.get(getContext()).queryAlarms(false);

        }
    }

    /**
     * Binds alarm rows to list views. Its field mAlarmCursor must be the same cursor the adapter
     * iterates, because bindView and the outer fragment read the current row through it. It also
     * owns the on/off switch logic and the static toast and message helpers.
     */
    static class AlarmCursorAdapter extends CursorAdapter {

        /**
         * Set from the constructor argument (null at first) and then assigned by the fragment in
         * onLoadFinished.
         */
        private AlarmDatabaseHelper.AlarmCursor mAlarmCursor;
        private Context mContext;
        private AlarmDatabaseHelper mHelper;
        /**
         * Overwritten on every bindView, so it holds the switch of the row bound most recently.
         */
        SwitchCompat mAlarmOnOffSwitch;
        SharedPreferences pref;
        AdListener mRegularAdListener;

        AdListener mAdListener;
        /**
         * The alarm that was switched on while an ad was open; mAdListener reads it when the ad
         * closes.
         */
        Alarm mEnabledAlarm;

        Activity mActivity;

        /**
         * The cursor parameter also fills mAlarmCursor; flag 0 turns off the deprecated
         * auto-requery.
         */
        AlarmCursorAdapter(Context context, AlarmDatabaseHelper.AlarmCursor cursor,AdListener adListener,Activity activity) {

            super(context, cursor, 0);
            mAlarmCursor = cursor;
            mContext = context;
            mActivity = activity;

            // A separate helper instance from the fragment's, used for the switch updates.
            mHelper = new AlarmDatabaseHelper(mContext);

            pref = PreferenceManager.getDefaultSharedPreferences(mContext);

            // Saved so mAdListener can put the ad's previous listener back after showing its
            // toast.
            this.mRegularAdListener = adListener;

            // The adapter's version of adListener. It shows the toast for the alarm that was
            // switched on while the ad was open.
            this.mAdListener =  new AdListener() {
                @Override
                public void onAdClosed() {

                    // Builds the alarm-on message for mEnabledAlarm and shows it with the same
                    // toast helper used elsewhere.
                    AlarmListFragment.AlarmCursorAdapter.createToast(AlarmListFragment.AlarmCursorAdapter.createAlarmNotification(mEnabledAlarm, 1, mContext),
                            Toast.LENGTH_LONG, Gravity.CENTER, 0, 0, mContext, pref);


                    MyAppClass.requestNewInterstitial();
                    MyAppClass.sIsInterstitialOpen = false;
                    if(mRegularAdListener != null) MyAppClass.sInterstitialAdUserPerformedAction.setAdListener(mRegularAdListener);
                    super.onAdClosed();
                }


            };


        }

        /**
         * Fills seven day labels, Sunday at index 0 to Saturday at index 6, for one alarm. A
         * one-time alarm shows the word for "never" in the first label and clears the rest;
         * otherwise every label is styled as active or inactive from the alarm's day flags.
         */
        private void InitTextViews(Alarm alarmInstance, TextView[] views) {

            // Detects a one-time alarm by comparing the summary string from getActiveDays with the
            // "never" resource text.
            if (getActiveDays(alarmInstance).equals(mContext.getResources().getString(R.string.repeat_alarm_never))) {//the alarm doesn't repeat

                views[0].setText(R.string.repeat_alarm_never);

                views[0].setAllCaps(false);

                if(Methods.usingGradientTheme(pref)){

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        views[0].setTextAppearance(R.style.activeDayGradientMaterial);

                    }else {
                        views[0].setTextAppearance(mContext, R.style.activeDayGradientMaterial);

                    }
                }else {

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        views[0].setTextAppearance(R.style.activeDay);

                    } else {
                        views[0].setTextAppearance(mContext, R.style.activeDay);

                    }
                }


                // Emptied labels are cleared because views are recycled and may still show day
                // names from another alarm.
                for (int i = 1; i < views.length; i++) {
                    views[i].setText("");


                }




            } else {
                views[0].setText(R.string.repeat_alarm_sunday);
                views[1].setText(R.string.repeat_alarm_monday);
                views[2].setText(R.string.repeat_alarm_tuesday);
                views[3].setText(R.string.repeat_alarm_wednesday);
                views[4].setText(R.string.repeat_alarm_thursday);
                views[5].setText(R.string.repeat_alarm_friday);
                views[6].setText(R.string.repeat_alarm_saturday);


                // Day names of at most two characters are shown in capitals under gradient themes;
                // longer names keep their case.
                if(mContext.getString(R.string.repeat_alarm_sunday).length() <= 2 && Methods.usingGradientTheme(pref) ){


                    views[0].setAllCaps(true);
                    views[1].setAllCaps(true);
                    views[2].setAllCaps(true);
                    views[3].setAllCaps(true);
                    views[4].setAllCaps(true);
                    views[5].setAllCaps(true);
                    views[6].setAllCaps(true);


                }else{

                    views[0].setAllCaps(false);
                    views[1].setAllCaps(false);
                    views[2].setAllCaps(false);
                    views[3].setAllCaps(false);
                    views[4].setAllCaps(false);
                    views[5].setAllCaps(false);
                    views[6].setAllCaps(false);


                }


                // Read by the same index as the labels, so index 0 must be Sunday in the alarm's
                // flags too.
                boolean[] activeDays = alarmInstance.getActiveDays();

                for (int i = 0; i < views.length; i++) {

                    // TextView.setTextAppearance(int) exists from API 23; older systems need the
                    // overload that takes a Context. Both branches pick the same styles.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if(pref.getInt("com.fux.alarmclock.theme",MyAppClass.sDefaultDesign) == 1){//old theme


                            if (activeDays[i]) {

                                views[i].setTextAppearance(R.style.boldText);
                            } else {

                                views[i].setTextAppearance(R.style.normalText);
                            }

                        }else {//material


                            if (Methods.usingGradientTheme(pref)) {

                                int style = Methods.getGradientSelectedStyle(pref);


                                if (activeDays[i]) {

                                    views[i].setTextAppearance(R.style.activeDayGradientMaterial);
                                } else {

                                    views[i].setTextAppearance(style);
                                }


                            } else {

                                if (activeDays[i]) {

                                    views[i].setTextAppearance(R.style.activeDay);
                                } else {

                                    views[i].setTextAppearance(R.style.inactiveDay);
                                }

                            }

                        }


                    } else {

                            if(pref.getInt("com.fux.alarmclock.theme",MyAppClass.sDefaultDesign) == 1){//old theme

                            if (activeDays[i]) {

                                views[i].setTextAppearance(mContext, R.style.boldText);
                            } else {

                                views[i].setTextAppearance(mContext, R.style.normalText);
                            }
                        }else {

                            if (Methods.usingGradientTheme(pref)) {
                                if (activeDays[i]) {
                                    views[i].setTextAppearance(mContext, R.style.activeDayGradientMaterial);

                                } else {

                                    views[i].setTextAppearance(mContext, Methods.getGradientSelectedStyle(pref));

                                }
                            } else if (activeDays[i]) {
                                views[i].setTextAppearance(mContext, R.style.activeDay);

                            } else{
                                views[i].setTextAppearance(mContext, R.style.inactiveDay);

                            }




                        }

                    }
                }
            }
        }


        /**
         * Summarises the repeat days. The named cases are tried in order: every day, weekdays,
         * weekends, one-time. Anything else becomes a tab-separated list of the active day names
         * starting from Sunday.
         */
        private String getActiveDays(Alarm mAlarm) {
            String daysText = "";

            if (mAlarm.allDaysActive()) {
                daysText = mContext.getResources().getString(R.string.repeat_alarm_every_day);
            } else if (mAlarm.activeOnWeekdays()) {

                daysText = mContext.getResources().getString(R.string.repeat_alarm_on_workdays);
            } else if (mAlarm.activeOnWeekends()) {
                daysText = mContext.getResources().getString(R.string.repeat_alarm_on_weekends);
            } else if (mAlarm.oneTimeAlarm()) {
                daysText = mContext.getResources().getString(R.string.repeat_alarm_never);

            } else {
                // Day indexes 0 to 6 run from Sunday to Saturday; each active day adds its name
                // and a tab.
                daysText = "";

                if (mAlarm.isActiveAtDay(0)) {
                    daysText += mContext.getResources().getString(R.string.repeat_alarm_sunday) + "\t";
                }
                if (mAlarm.isActiveAtDay(1)) {
                    daysText += mContext.getResources().getString(R.string.repeat_alarm_monday) + "\t";
                }

                if (mAlarm.isActiveAtDay(2)) {
                    daysText += mContext.getResources().getString(R.string.repeat_alarm_tuesday) + "\t";
                }

                if (mAlarm.isActiveAtDay(3)) {
                    daysText += mContext.getResources().getString(R.string.repeat_alarm_wednesday) + "\t";
                }

                if (mAlarm.isActiveAtDay(4)) {
                    daysText += mContext.getResources().getString(R.string.repeat_alarm_thursday) + "\t";
                }

                if (mAlarm.isActiveAtDay(5)) {
                    daysText += mContext.getResources().getString(R.string.repeat_alarm_friday) + "\t";
                }
                if (mAlarm.isActiveAtDay(6)) {
                    daysText += mContext.getResources().getString(R.string.repeat_alarm_saturday) + "\t";
                }

            }
            return daysText;
        }

        /**
         * Requeries the bound cursor in place. It is the loader's result, which the loader hands
         * back on a configuration change, so it must stay open (changeCursor would close it). If
         * the requery fails with IllegalStateException, a non-cancelable dialog is shown.
         */
        private void refreshList() {


            // requery reruns the query on the same cursor object, so mAlarmCursor and the loader's
            // result stay one and the same cursor.
            try {
                mAlarmCursor.requery();
                notifyDataSetChanged();
            } catch (IllegalStateException e) {

                AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom))
                        .setMessage(mContext.getString(R.string.can_not_refresh_list))
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                            }
                        })
                        .show();

            }


        }

        /**
         * Fills one row from the row that mAlarmCursor is on; CursorAdapter moves the shared
         * cursor to the row's position before calling bindView, so the cursor argument is not
         * needed.
         */
        @Override
        public void bindView(View view, final Context context, Cursor cursor) {


            // Works only while mAlarmCursor is the same object as the adapter's cursor; a
            // different cursor would return the wrong row.
            final Alarm alarm = mAlarmCursor.getAlarm();

            TextView alarmTitleText = (TextView) view.findViewById(R.id.tvAlarmTitle);

            TextView sunday = (TextView) view.findViewById(R.id.tvSun);
            TextView monday = (TextView) view.findViewById(R.id.tvMon);
            TextView tuesday = (TextView) view.findViewById(R.id.tvTue);
            TextView wednesday = (TextView) view.findViewById(R.id.tvWed);
            TextView thursday = (TextView) view.findViewById(R.id.tvThu);
            TextView friday = (TextView) view.findViewById(R.id.tvFri);
            TextView saturday = (TextView) view.findViewById(R.id.tvSat);

            if(Methods.usingGradientTheme(pref)){


                // Under gradient themes an empty alarm label hides the title view; a non-empty one
                // is shown in the theme's label colour.
                if(alarm.toString().length() < 1){

                    alarmTitleText.setVisibility(View.GONE);

                }else {


                    alarmTitleText.setVisibility(View.VISIBLE);


                    // The green colour is the default for themeColor values outside 5 to 8.
                    int color = ContextCompat.getColor(mContext, R.color.gradient_green_alarm_label_color);


                    switch (pref.getInt("com.fux.alarmclock.themeColor",1)){
                        case 5://green
                            color = ContextCompat.getColor(mContext, R.color.gradient_green_alarm_label_color);

                            break;
                        case 6://blue
                            color = ContextCompat.getColor(mContext, R.color.gradient_blue_alarm_label_color);

                            break;
                        case 7://pink
                            color = ContextCompat.getColor(mContext, R.color.gradient_red_alarm_label_color);

                            break;
                        case 8://orange
                            color = ContextCompat.getColor(mContext, R.color.gradient_orange_alarm_label_color);
                            break;

                    }
                    alarmTitleText.setTextColor(color);

                    if(Methods.mediumFontStyleIsNotSupported()){//in order to highlight alarm title

                        alarmTitleText.setTypeface(null, Typeface.BOLD);


                    }


                }


            }


            // Set in every theme; a hidden view simply does not show it.
            alarmTitleText.setText(alarm.toString());


            // The array order must match InitTextViews' index order, starting from Sunday.
            InitTextViews(alarm, new TextView[]{sunday, monday, tuesday, wednesday, thursday, friday, saturday});

            AppCompatTextView alarmTime = (AppCompatTextView) view.findViewById(R.id.tvAlarmTime);



            String time = Methods.getAlarmTimeInChosenFormat(alarm, mContext,Methods.usingGradientTheme(pref));

            alarmTime.setText(time);



            TextView amPm = (TextView) view.findViewById(R.id.tvAmPm);

            if(amPm != null){


                // The AllCaps filter capitalises whatever AM/PM text is set later; layouts without
                // the view skip it.
                amPm.setFilters(new InputFilter[]{new InputFilter.AllCaps()});


            }

            // Only the gradient theme in 12-hour format gets a separate AM/PM view; the time
            // string was formatted for that case by passing usingGradientTheme as the flag above.
            if(Methods.usingGradientTheme(pref) && pref.getInt("com.fux.alarmclock.timeFormat", Methods.getDefaultTimeFormat(context)) == 1){

                if(amPm != null){

                    amPm.setText(Methods.getAmPmValue(alarm.getHourOfDay()));


                    if(Methods.mediumFontStyleIsNotSupported()){

                        amPm.setTypeface(null, Typeface.BOLD);

                        alarmTime.setTypeface(null, Typeface.BOLD);


                    }

                    amPm.setVisibility(View.VISIBLE);


                }


            }else {

                // Sets the same text as above; this branch only skips the AM/PM view.
                alarmTime.setText(time);
            }



            // Gradient themes tint the switch track with SRC_IN, so the theme colour replaces the
            // track's own colour while keeping its shape.
            mAlarmOnOffSwitch = (SwitchCompat) view.findViewById(R.id.switchAlarmOnOff);


            if(Methods.usingGradientTheme(pref)) {

                switch (pref.getInt("com.fux.alarmclock.themeColor",1)){

                    case 5://green
                        mAlarmOnOffSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.gradient_green_switch_track_color), PorterDuff.Mode.SRC_IN);

                        break;
                    case 6://blue
                        mAlarmOnOffSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.gradient_blue_switch_track_color), PorterDuff.Mode.SRC_IN);

                        break;
                    case 7://red
                        mAlarmOnOffSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.gradient_red_switch_track_color), PorterDuff.Mode.SRC_IN);

                        break;
                    case 8://orange
                        mAlarmOnOffSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.gradient_orange_switch_track_color), PorterDuff.Mode.SRC_IN);

                        break;


                }
            }

            // The switch is set to the stored state before this row's listener is attached.
            if (alarm.isOn() == Alarm.ACTIVE) {
                mAlarmOnOffSwitch.setChecked(true);

            } else {
                mAlarmOnOffSwitch.setChecked(false);
            }


            // Toggling may show an interstitial, cancels the scheduled alarms and, when the new
            // state differs from the stored one, updates the row; makeAlarmActive and
            // makeAlarmInactive then schedule the alarms again.
            mAlarmOnOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Changes made while the switch is not on screen are ignored by this handler.
                    if (buttonView.isShown()){





                    if(MyAppClass.shouldShowAd()){

                        final InterstitialAd ad = MyAppClass.sInterstitialAdUserPerformedAction;

                        if(ad != null) {
                            if (ad.isLoaded()) {
                                ad.show();
                            }
                        }

                    }


                        // Scheduled alarms are cancelled before the row changes, so setAlarms in
                        // the make methods schedules from the updated table.
                        Methods.cancelAlarms(mContext);

                    // Only a change away from the stored state writes to the table; setting the
                    // switch to the state it already has writes nothing.
                    if (alarm.isOn() == Alarm.ACTIVE && isChecked == false) {
                        makeAlarmInactive(alarm.getId());

                    } else if (alarm.isOn() == Alarm.INACTIVE && isChecked == true) {
                        makeAlarmActive(alarm.getId());

                        // The 500 ms delay leaves time for an ad shown above to open, so the open
                        // flag can be read before the toast is shown.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {


                                if(!MyAppClass.sIsInterstitialOpen){

                                    createToast(createAlarmNotification(alarm,1,mContext),
                                            Toast.LENGTH_LONG, Gravity.CENTER, 0, 0, mContext,pref );

                                }else{

                                    // The ad's current listener is saved once and kept afterwards,
                                    // so later toggles do not save mAdListener in its place.
                                    if(mRegularAdListener == null) {

                                        mRegularAdListener = MyAppClass.sInterstitialAdUserPerformedAction.getAdListener();

                                    }
                                    // Stored for mAdListener, which shows the toast for this alarm
                                    // when the ad closes.
                                    mEnabledAlarm = alarm;
                                    MyAppClass.sInterstitialAdUserPerformedAction.setAdListener(mAdListener);

                                }




                            }
                        }, 500);


                    }

                    }
                }
            });

            if(Methods.shouldSetToLTR()){

                view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

            }

        }

        /**
         * Reloads the alarm by id, marks it active, saves it, schedules alarms, rebuilds the
         * next-alarm notification and requeries the list.
         */
        void makeAlarmActive(int alarmId) {

            // The alarm is read fresh by id rather than taken from the bound row object.
            Alarm alarm = AlarmLab.get(mContext).getAlarm(alarmId);
            alarm.setOn(Alarm.ACTIVE);
            mHelper.updateAlarm(alarm);
            Methods.setAlarms(mContext);
            Methods.createNotificationForNextAlarm(mContext.getApplicationContext());
            refreshList();

        }

        /**
         * Same steps as makeAlarmActive with the inactive state.
         */
        void makeAlarmInactive(int alarmId) {
            Alarm alarm = AlarmLab.get(mContext).getAlarm(alarmId);
            alarm.setOn(Alarm.INACTIVE);
            mHelper.updateAlarm(alarm);
            Methods.setAlarms(mContext);
            Methods.createNotificationForNextAlarm(mContext.getApplicationContext());
            refreshList();

        }

        /**
         * The row layout follows the same three-way theme choice as the fragment; bindView looks
         * up ids that each of these layouts must have.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;

            if(pref.getInt("com.fux.alarmclock.theme",MyAppClass.sDefaultDesign) == 1){//old theme

                view = inflater.inflate(R.layout.list_item_alarm, parent, false);

            }else if(Methods.usingGradientTheme(pref)){

                Log.d("Debug", "Checking: usingGradientTheme");
                view = inflater.inflate(R.layout.list_item_alarm_material_gradient, parent, false);

            }else{

                view = inflater.inflate(R.layout.list_item_alarm_material, parent, false);

            }

            return view;
        }

        /**
         * Shows a message through the single shared toast, restyled for gradient themes. x and y
         * are offsets from the chosen gravity.
         */
        static void createToast(String message, int duration, int gravity, int x, int y, Context mContext,SharedPreferences pref) {

            // Cancelling the previous toast first keeps at most one message on screen.
            if(toast != null) {

                toast.cancel();
                toast = null;

            }

            toast  = Toast.makeText(mContext, message, duration);

            // Restyles the toast's default view and message text; themeColor values outside 5 to 8
            // keep the blue background.
            if(Methods.usingGradientTheme(pref)){

                View view  = toast.getView();

                TextView messageText = (TextView) view.findViewById(android.R.id.message);

                messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                messageText.setTextColor(ContextCompat.getColor(mContext, R.color.white_primary_text));
                messageText.setTypeface(Typeface.create("sans-serif-condensed-light", Typeface.NORMAL));





                int colorRes = R.color.gradient_blue_toast_background_color;
                switch (pref.getInt("com.fux.alarmclock.themeColor",1)){

                    case 5://green
                        colorRes = R.color.gradient_green_toast_background_color;

                        break;
                    case 6://blue
                        colorRes = R.color.gradient_blue_toast_background_color;
                        break;
                    case 7://pink

                        colorRes = R.color.gradient_pink_toast_background_color;

                        break;
                    case 8://orange
                        colorRes = R.color.gradient_orange_toast_background_color;


                        break;

                }


                ViewCompat.setBackgroundTintList(view, ContextCompat.getColorStateList(mContext, colorRes));






            }

            toast.setGravity(gravity, x, y);
            toast.show();
        }

        /**
         * Returns the time left until the alarm for state 1, the "alarm off" text for -1, and an
         * empty string for any other state.
         */
        static String createAlarmNotification(Alarm alarm, int newState, Context mContext) {

            String timeTillAlarm = "";

            if (newState == 1) {//alarm on

                // The next alarm time is treated as milliseconds and cut to whole seconds; the
                // leftover seconds are dropped after the split.
                int totalSeconds = ((int) (alarm.getNextAlarmTime())) / 1000;
                int seconds = (totalSeconds % 60);
                // Example: 9,015,000 ms gives 9015 s, so seconds = 15 and minutes = (9000 / 60) %
                // 60 = 30.
                int minutes = ((totalSeconds - seconds) / 60) % 60;
                // Continuing the example: (9015 - 30 * 60 - 15) / 3600 = 7200 / 3600 = 2 hours.
                int hours = (totalSeconds - minutes * 60 - seconds) / 3600;

                // Minutes are rounded up by one. At 59 minutes that would read 60, so it becomes 0
                // and the hour goes up: 3550 s gives 59 min, shown as 1 h 0 min; the 2 h 30 min
                // example shows 2 h 31 min.
                if (minutes + 1 == 60) {// will add 1 minute and we don't want a toast with 60 minutes
                    minutes = 0;
                    hours++;
                } else {

                    minutes++;

                }

                // The hours and minutes fill the two placeholders of the resource string, in that
                // order.
                timeTillAlarm = mContext.getString(R.string.time_till_alarm_toast_2, hours, minutes);


            } else if (newState == -1) {//alarm off


                timeTillAlarm = mContext.getString(R.string.alarm_off);


            }



            return timeTillAlarm;

        }




        /**
         * Returns a label, a separator and the alarm's clock time for state 1, the "alarm off"
         * text for -1, and an empty string otherwise.
         */
        static String createAlarmHourNotification(Alarm alarm, int newState, Context mContext) {

            String message = "";


            String alarmOffText = "";
            String alarmOnText = "";
            // false asks for the time with its AM/PM part inline rather than in a separate view.
            if (newState == 1) {//alarm on


                alarmOnText = mContext.getString(R.string.time_of_alarm) + mContext.getString(R.string.two_dots) + " ";


                message = alarmOnText;

                message += Methods.getAlarmTimeInChosenFormat(alarm,mContext,false);

            } else if (newState == -1) {//alarm off

                alarmOffText = mContext.getString(R.string.alarm_off);

                message += alarmOffText;



            }



            return message;

        }



        /**
         * Same time-left arithmetic as createAlarmNotification, but the sentence is built by
         * joining resource words with spaces instead of using one formatted resource.
         */
        public static String createAlarmNotificationB(Alarm alarm, int newState, Context mContext) {

            String timeTillAlarm = "";

            String alarmOnText = "";
            if (newState == 1) {//alarm on
                alarmOnText = mContext.getString(R.string.time_till_alarm_toast) + " ";


                int totalSeconds = ((int) (alarm.getNextAlarmTime())) / 1000;
                int seconds = (totalSeconds % 60);
                int minutes = ((totalSeconds - seconds) / 60) % 60;
                int hours = (totalSeconds - minutes * 60 - seconds) / 3600;

                if (minutes + 1 == 60) {// will add 1 minute and we don't want a toast with 60 minutes
                    minutes = 0;
                    hours++;
                } else {

                    minutes++;

                }

                // Gives "<label> H <hours> <and> M <minutes>" in resource words, so the word order
                // is fixed whatever the language.
                alarmOnText = alarmOnText + hours +" " + mContext.getString(R.string.hours) + " " + mContext.getString(R.string.and) + " " + minutes + " " + mContext.getString(R.string.minutes);



                timeTillAlarm += alarmOnText;




            } else if (newState == -1) {//alarm off

                timeTillAlarm += mContext.getString(R.string.alarm_off);


            }



            return timeTillAlarm;

        }


    }




    /**
     * Implemented by the host activity. It receives either a database id of an alarm or one of the
     * negative USER_CLICKED_ON_* codes.
     */
    interface Callback {

         void onItemSelected(int id);


    }


}
