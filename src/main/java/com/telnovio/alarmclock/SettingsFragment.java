/*
 * Binds each row of the settings screen to SharedPreferences and routes option buttons to panes or
 * dialogs. onCreateView puts each stored value into its control before attaching that control's
 * listener. Theme and colour changes re-create the activity; other plain changes tell a two-pane
 * activity to close its open pane. Option buttons go through openOptions, which uses
 * SettingsCallback in two-pane mode and a dialog otherwise. A TextToSpeech engine created in
 * onCreate and shut down in onDestroy sets mLanguageIsSupported, which code 24 passes to the
 * activity and to the talking alarm dialog.
 */
package com.telnovio.alarmclock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

/**
 * The settings list of SettingsActivity, inflated from the &lt;fragment&gt; in settings_container(_material).
 * Each control writes its preference at once. A row's options open as a pane through
 * SettingsCallback when the activity shows two panes (its layout has settings_list), otherwise
 * as a dialog opened here.
 */
public class SettingsFragment extends Fragment {

    /**
     * Implemented by SettingsActivity. Codes 11-15, 21 and 24 open an option pane; 16-20, 22 and
     * 23 (a plain row changed) close it. The classic two-pane side tabs send 1 (alarm list), 2
     * (tips), 3 (share) and 4 (feedback).
     */
    public interface SettingsCallback {
        void onButtonClicked(int button);
    }

    /**
     * Implemented by SettingsActivity; tells it whether text to speech knows the device language.
     */
    public interface GetDataFromFragment {
        void onDataSent(boolean supported);
    }

    /**
     * Default of "com.fux.alarmclock.alarmTone", the same value Alarm uses for a new alarm.
     */
    public static final String PREF_ALARM_TONE_DEFAULT = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();

    /**
     * Request code for the ringtone picker; onActivityResult ignores results that carry any other
     * code.
     */
    static final int REQUEST_ALARM_TONE = 1;

    SharedPreferences pref;
    View screenContainer;
    TextView mAlarmToneTitle;
    TextToSpeech mTextToSpeech;
    /**
     * False until the engine finishes initialising, so opening the talking alarm options early
     * passes false.
     */
    boolean mLanguageIsSupported;

    public SettingsFragment() {
    }

    /**
     * Decided from the activity's current layout on every call, not from a stored flag.
     */
    private boolean isTwoPane() {
        return getActivity().findViewById(R.id.settings_list) != null;
    }

    /**
     * A plain row changed: in two-pane mode the open option pane is closed.
     */
    private void plainRowChanged(int code) {
        if (isTwoPane()) {
            ((SettingsCallback) getActivity()).onButtonClicked(code);
        }
    }

    private void openOptions(int code) {
        Activity activity = getActivity();
        // Code 24 tells the activity about language support in both layouts, before any pane or
        // dialog opens.
        if (code == 24) {
            ((GetDataFromFragment) activity).onDataSent(mLanguageIsSupported);
        }
        if (isTwoPane()) {
            ((SettingsCallback) activity).onButtonClicked(code);
            return;
        }
        // The dialogs use the activity's framework FragmentManager, not the support manager that
        // this fragment belongs to.
        android.app.FragmentManager fragmentManager = activity.getFragmentManager();
        switch (code) {
            case 11:
                new MathQuestionSettingsDialog().show(fragmentManager, SettingsActivity.MATH_QUESTION_SETTINGS_TAG);
                break;
            case 12:
                new SnoozeSettingsDialog().show(fragmentManager, SettingsActivity.SNOOZE_SETTINGS_TAG);
                break;
            case 13:
                // There is no vibrate dialog class; the pane's content is shown in a plain dialog.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.sf_vibrate)
                        .setView(VibrateSettingsFragment.createContent(activity))
                        .setPositiveButton(R.string.ok, null)
                        .show();
                break;
            case 14:
                new IncreaseVolumeDialog().show(fragmentManager, SettingsActivity.INCREASE_VOLUME_SETTINGS_TAG);
                break;
            case 15:
                // Theme 1 gets the classic auto-dismiss dialog; any other theme gets the material
                // one.
                if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                    new AutoDismissDialog().show(fragmentManager, SettingsActivity.AUTO_DISMISS_SETTINGS_TAG);
                } else {
                    new AutoDismissDialogMaterial().show(fragmentManager, SettingsActivity.AUTO_DISMISS_SETTINGS_TAG);
                }
                break;
            case 21:
                new CheckIWokeUpDialog().show(fragmentManager, SettingsActivity.CHECK_I_WOKE_UP_TAG);
                break;
            case 24:
                TalkingAlarmDialog.newInstance(mLanguageIsSupported).show(fragmentManager, SettingsActivity.TALKING_ALARM_TAG);
                break;
        }
    }

    /**
     * A gate switch (default off) and the row's options button.
     */
    private void bindFeature(View view, int switchId, int optionsId, final String key, final int code) {
        // Unlike the other rows, this switch writes on every change, without comparing against the
        // stored value and without closing a pane.
        SwitchCompat featureSwitch = (SwitchCompat) view.findViewById(switchId);
        featureSwitch.setChecked(pref.getBoolean(key, false));
        featureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pref.edit().putBoolean(key, isChecked).apply();
            }
        });
        view.findViewById(optionsId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptions(code);
            }
        });
    }

    /**
     * A side tab of the classic two-pane layout (settings_container), which holds the tab views.
     */
    private void bindTab(int tabId, final int code) {
        // The tabs are found through the activity, since they lie outside this fragment's view.
        getActivity().findViewById(tabId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingsCallback) getActivity()).onButtonClicked(code);
            }
        });
    }

    private void showAlarmToneTitle() {
        // An empty title, as stored before any pick, shows the default ringtone label.
        String title = pref.getString("com.fux.alarmclock.alarmToneTitle", "");
        mAlarmToneTitle.setText(title.isEmpty() ? getString(R.string.sf_default_ringtone) : title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Only the availability of the device language is asked; nothing is spoken here.
        mTextToSpeech = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // onInit is asynchronous and can arrive after onDestroy has cleared the field,
                // hence the null check.
                if (status == TextToSpeech.SUCCESS && mTextToSpeech != null) {
                    // LANG_AVAILABLE and the country-level results are zero or above; missing data
                    // and unsupported languages are negative.
                    mLanguageIsSupported = mTextToSpeech.isLanguageAvailable(Locale.getDefault()) >= TextToSpeech.LANG_AVAILABLE;
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        // Kept so onStart can set the layout direction.
        screenContainer = view;

        // Each listener below writes only when the value differs from the stored one, so the
        // initial state and restored view state write nothing (theme changes re-create the
        // activity, which would otherwise loop).
        final int theme = pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign);
        RadioGroup themeGroup = (RadioGroup) view.findViewById(R.id.rgSfTheme);
        // Any stored theme other than 1 checks the material button.
        themeGroup.check(theme == 1 ? R.id.rbSfThemeClassic : R.id.rbSfThemeMaterial);
        themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Classic stores 1 and material stores 2. Switching from classic writes 2 and
                // re-creates the activity; the new fragment finds 2 already stored and writes
                // nothing.
                int value = checkedId == R.id.rbSfThemeClassic ? 1 : 2;
                if (value != pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign)) {
                    pref.edit().putInt("com.fux.alarmclock.theme", value).apply();
                    getActivity().recreate();
                }
            }
        });

        Spinner themeColor = (Spinner) view.findViewById(R.id.spSfThemeColor);
        // Colours are stored from 1 while spinner positions start at 0, so stored 3 selects
        // position 2.
        themeColor.setSelection(pref.getInt("com.fux.alarmclock.themeColor", 1) - 1);
        themeColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                if (position + 1 != pref.getInt("com.fux.alarmclock.themeColor", 1)) {
                    pref.edit().putInt("com.fux.alarmclock.themeColor", position + 1).apply();
                    getActivity().recreate();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        RadioGroup timeFormat = (RadioGroup) view.findViewById(R.id.rgSfTimeFormat);
        // 2 checks 24-hour and any other value 12-hour; Methods.getDefaultTimeFormat supplies the
        // default when nothing is stored.
        timeFormat.check(pref.getInt("com.fux.alarmclock.timeFormat", Methods.getDefaultTimeFormat(getActivity())) == 2 ? R.id.rbSfTime24 : R.id.rbSfTime12);
        timeFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int value = checkedId == R.id.rbSfTime24 ? 2 : 1;
                if (value != pref.getInt("com.fux.alarmclock.timeFormat", Methods.getDefaultTimeFormat(getActivity()))) {
                    pref.edit().putInt("com.fux.alarmclock.timeFormat", value).apply();
                    // Codes 18, 19, 20, 22 and 23 only close the open pane in two-pane mode.
                    plainRowChanged(18);
                }
            }
        });

        // The orientation row is only made visible and bound on tablets.
        if (getResources().getBoolean(R.bool.isTablet)) {
            view.findViewById(R.id.llSfTabletOrientation).setVisibility(View.VISIBLE);
            RadioGroup orientation = (RadioGroup) view.findViewById(R.id.rgSfTabletOrientation);
            // Stored 1 means landscape and 2 portrait; the default 1 checks landscape.
            orientation.check(pref.getInt("com.fux.alarmclock.tabletOrientation", 1) == 1 ? R.id.rbSfLandscape : R.id.rbSfPortrait);
            orientation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    int value = checkedId == R.id.rbSfLandscape ? 1 : 2;
                    if (value != pref.getInt("com.fux.alarmclock.tabletOrientation", 1)) {
                        pref.edit().putInt("com.fux.alarmclock.tabletOrientation", value).apply();
                        plainRowChanged(19);
                        // As SettingsActivity.onCreate applies it.
                        getActivity().setRequestedOrientation(value == 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            });
        }

        SwitchCompat workOnSilenceMode = (SwitchCompat) view.findViewById(R.id.swSfWorkOnSilenceMode);
        // Defaults to on when never set.
        workOnSilenceMode.setChecked(pref.getBoolean("com.fux.alarmclock.workOnSilenceMode", true));
        workOnSilenceMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked != pref.getBoolean("com.fux.alarmclock.workOnSilenceMode", true)) {
                    pref.edit().putBoolean("com.fux.alarmclock.workOnSilenceMode", isChecked).apply();
                    plainRowChanged(20);
                }
            }
        });

        // 1 = STREAM_ALARM; any other value means STREAM_MUSIC, 2 is written.
        SwitchCompat alarmStream = (SwitchCompat) view.findViewById(R.id.swSfAlarmStream);
        // The -1 default marks an unset value, which shows as off.
        alarmStream.setChecked(pref.getInt("com.fux.alarmclock.alarmStream", -1) == 1);
        alarmStream.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked != (pref.getInt("com.fux.alarmclock.alarmStream", -1) == 1)) {
                    pref.edit().putInt("com.fux.alarmclock.alarmStream", isChecked ? 1 : 2).apply();
                    plainRowChanged(22);
                }
            }
        });

        mAlarmToneTitle = (TextView) view.findViewById(R.id.tvSfAlarmToneTitle);
        showAlarmToneTitle();
        view.findViewById(R.id.llSfAlarmTone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                // The picker lists every tone type but no silent entry, and preselects the stored
                // tone or, when none is stored, the default ringtone.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Uri.parse(PREF_ALARM_TONE_DEFAULT));
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                        Uri.parse(pref.getString("com.fux.alarmclock.alarmTone", PREF_ALARM_TONE_DEFAULT)));
                // Started from the fragment so the result returns to this fragment's
                // onActivityResult.
                startActivityForResult(intent, REQUEST_ALARM_TONE);
            }
        });

        // Each code is the one openOptions uses to open that row's options.
        bindFeature(view, R.id.swSfSnooze, R.id.tvSfSnoozeOptions, "com.fux.alarmclock.snooze", 12);
        bindFeature(view, R.id.swSfQuestionToDismissAlert, R.id.tvSfQuestionToDismissAlertOptions, "com.fux.alarmclock.questionToDismissAlert", 11);
        bindFeature(view, R.id.swSfVibrate, R.id.tvSfVibrateOptions, "com.fux.alarmclock.vibrate", 13);
        bindFeature(view, R.id.swSfVolumeIncreaseGradually, R.id.tvSfVolumeIncreaseGraduallyOptions, "com.fux.alarmclock.volumeIncreaseGradually", 14);
        bindFeature(view, R.id.swSfAutoSnoozeDismiss, R.id.tvSfAutoSnoozeDismissOptions, "com.fux.alarmclock.autoSnoozeDismiss", 15);
        bindFeature(view, R.id.swSfCheckIWokeUp, R.id.tvSfCheckIWokeUpOptions, "com.fux.alarmclock.checkIWokeUp", 21);
        bindFeature(view, R.id.swSfTalkingAlarm, R.id.tvSfTalkingAlarmOptions, "com.fux.alarmclock.talkingAlarm", 24);

        return view;
    }

    /**
     * SettingsActivity sets no action bar; outside theme 1 the toolbar coloured by themeColor
     * becomes it, with Up (android.R.id.home is handled by the activity). Theme 1 hides it and,
     * in two-pane mode, binds the side tabs.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView already holds the toolbar.
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.sfToolbar);
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            toolbar.setVisibility(View.GONE);
            if (isTwoPane()) {
                bindTab(R.id.llSettingsScreenAlarmsTabTablet, 1);
                bindTab(R.id.llSettingsScreenArticlesTabTablet, 2);
                bindTab(R.id.llSettingsScreenShareTabTablet, 3);
                bindTab(R.id.llSettingsScreenFeedbackTabTablet, 4);
            }
            return;
        }
        // themeColor 1, or any value outside 2..8, keeps the dark primary colour.
        int color = R.color.dark_primary;
        switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
            case 2:
                color = R.color.blue_primary;
                break;
            case 3:
                color = R.color.pink_primary;
                break;
            case 4:
                color = R.color.deep_orange_primary;
                break;
            case 5:
                color = R.color.gradient_green_toolbar_background_color;
                break;
            case 6:
                color = R.color.gradient_blue_toolbar_background_color;
                break;
            case 7:
                color = R.color.gradient_pink_toolbar_background_color;
                break;
            case 8:
                color = R.color.gradient_orange_toolbar_background_color;
                break;
        }
        toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), color));
        toolbar.setTitle(R.string.settings);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other requests and empty results leave the stored tone unchanged.
        if (requestCode != REQUEST_ALARM_TONE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        // A result without a picked URI is ignored as well.
        if (uri == null) {
            return;
        }
        String title = "";
        // When no Ringtone can be built the title stays empty, and showAlarmToneTitle then shows
        // the default label.
        Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uri);
        if (ringtone != null) {
            title = ringtone.getTitle(getActivity());
        }
        // Type 1 = a ringtone URI (2 music file, 3 YouTube id are set per alarm elsewhere).
        pref.edit().putString("com.fux.alarmclock.alarmTone", uri.toString())
                .putInt("com.fux.alarmclock.alarmToneType", 1)
                .putString("com.fux.alarmclock.alarmToneTitle", title)
                .apply();
        showAlarmToneTitle();
        plainRowChanged(23);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hebrew and Arabic get right-to-left; every other language is forced to left-to-right.
        if (!MyAppClass.sDefSystemLanguage.equals("he") && !MyAppClass.sDefSystemLanguage.equals("iw") && !MyAppClass.sDefSystemLanguage.equals("ar")) {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the engine connection; clearing the field makes a late onInit skip its work.
        if (mTextToSpeech != null) {
            mTextToSpeech.shutdown();
            mTextToSpeech = null;
        }
    }
}
