/*
 * Plays one of three sleep sounds: two looping noises, or a staged deep-sleep program. The sound
 * is picked from a horizontal list that snaps the chosen entry to the centre. onCreateView
 * restores every setting from SharedPreferences, attaches listeners that save changes back, and
 * tints views by theme. The play/stop button then drives play() and stop(), which share the
 * SoundPool, the background-music player and several Handlers whose self-reposting runnables run
 * intervals, countdowns and deep-sleep stages. play() calls stop() before starting, so each start
 * begins from a released pool and cleared runnables; a partial wake lock is held for timed or
 * interval playback and released on stop or destroy.
 */
package com.telnovio.alarmclock;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.transition.AutoTransition;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.telnovio.alarmclock.views.MyRecycleView;

import java.util.ArrayList;

/**
 * Keeps all playback state in fields of the fragment, so sound, handlers and wake lock live only
 * as long as it does. myOnKeyDown is public so a caller can route volume keys into the selected
 * sound's volume seekbar.
 */
public class FallAsleepFastFragment extends Fragment {

    /**
     * The activity captured in onCreate; used as the context for resources, the window manager,
     * system services and the dialogs' fragment manager.
     */
    Activity mContext;

    private MyRecycleView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    ArrayList<SoundItem> mSounds;

    /**
     * Running total of the horizontal deltas reported by onScrolled, in pixels, measured from the
     * layout where pink noise is centred. 0 means pink, minus one item width means white, plus one
     * means deep sleep. setSelectedItem rewrites it after a jump.
     */
    int mDx;
    LinearLayoutManager listLayoutManager;
    /**
     * Adapter position of the chosen sound. It equals the WHITE_NOISE, PINK_NOISE or DEEP_SLEEP
     * constant because a spacer occupies position 0, so every switch over the sound type reads
     * this field directly.
     */
    int mSelectedItem;
    /**
     * List geometry, filled once by the pre-draw listener: the measured list width, the item width
     * (a third of mScreenWidth), the spacer width that lets an edge item sit centred, and
     * mFirstItemWidth, which is set equal to that spacer width.
     */
    int mListWidth;
    float mItemWidth;
    float mPaddingItem;
    float mFirstItemWidth;
    int mScreenWidth;

    TextView mNowPlaying;

    /**
     * Offset between the scroll index derived from mDx, where 0 is the centred pink noise, and the
     * adapter position; pink noise is index 0 and position 2.
     */
    private final int NUMBER_OF_ITEMS_TO_START_OF_DEFAULT_ITEM = 2;
    /**
     * Preference keys. Volumes are stored as seekbar progress, later divided by 10 as a fraction
     * of the music stream maximum; stage lengths and interval values are stored in minutes.
     */
    private final String PINK_NOISE_VOLUME_KEY = "pinkNoiseVolume";
    private final String WHITE_NOISE_VOLUME_KEY = "whiteNoiseVolume";
    private final String DEEP_SLEEP_VOLUME_KEY = "deepSleepVolume";
    private final String SHOULD_PLAY_INTERVALS_KEY = "shouldPlayIntervals";
    private final String SHOULD_PLAY_NOISE_AFTER_DEEP_SLEEP_SOUNDS_KEY = "shouldPlayNoiseAfterDeepSleep";
    public static final String HOURS_KEY = "hours";
    public static final String MINUTES_KEY = "minutes";
    private final String PLAY_INTERVALS_VALUE_KEY = "playIntervalsValues";
    private final String SHOULD_PLAY_DEEP_SLEEP_BACKGROUND_MUSIC_KEY = "shouldPlayDeepSleepBackgroundMusic";

    private final String ALPHA_WAVES_LENGTH_VALUE_KEY = "alphaWavesLength";
    private final String SLEEP_LEVEL_ONE_LENGTH_VALUE_KEY = "sleepLevelOneLength";
    private final String SLEEP_LEVEL_TWO_LENGTH_VALUE_KEY = "sleepLevelTwoLength";
    private final String SLEEP_LEVEL_THREE_LENGTH_VALUE_KEY = "sleepLevelThreeLength";
    private final String SLEEP_LEVEL_FOUR_LENGTH_VALUE_KEY = "sleepLevelFourLength";

    /**
     * Minutes that seekbar progress 0 stands for. The interval bars add 1, so the shortest play or
     * pause is one minute. The stage-length bars add 0, so a stage can be given no time at all.
     */
    private final int PLAY_INTERVALS_LOWEST_VALUE = 1;
    private final int ALPHA_WAVES_LENGTH_VALUE_LOWEST_VALUE = 0;
    private final int SLEEP_LEVEL_ONE_LENGTH_VALUE_LOWEST_VALUE = 0;
    private final int SLEEP_LEVEL_TWO_LENGTH_VALUE_LOWEST_VALUE = 0;
    private final int SLEEP_LEVEL_THREE_LENGTH_VALUE_LOWEST_VALUE = 0;
    private final int SLEEP_LEVEL_FOUR_LENGTH_VALUE_LOWEST_VALUE = 0;

    private final String PAUSE_INTERVALS_VALUE_KEY = "pauseIntervalsValues";
    private final int PAUSE_INTERVALS_LOWEST_VALUE = 1;
    private final String PINK_NOISE_TIMER_KEY = "isPinkNoiseTimerOn";
    private final String WHITE_NOISE_TIMER_KEY = "isWhiteNoiseTimerOn";
    private final boolean PINK_NOISE_TIMER__DEFAULT = false;
    private final boolean WHITE_NOISE_TIMER__DEFAULT = false;
    /**
     * Also the fallback for the white-noise and deep-sleep volume keys, so an unset volume becomes
     * 8/10 of the music stream maximum.
     */
    private final int PINK_NOISE_VOLUME_DEFAULT = 8;
    private final boolean SHOULD_PLAY_INTERVALS_DEFAULT = true;
    private final boolean SHOULD_PLAY_NOISE_AFTER_DEEP_SLEEP_SOUNDS_DEFAULT = false;
    private final int PLAY_INTERVALS_VALUE_DEFAULT = 10;
    private final int PAUSE_INTERVALS_VALUE_DEFAULT = 10;
    private final boolean SHOULD_PLAY_DEEP_SLEEP_BACKGROUND_MUSIC_DEFAULT = false;

    /**
     * Stage lengths in minutes. With these defaults the deep-sleep program runs 2 + 5 + 10 + 10 +
     * 10 = 37 minutes before reaching its end state.
     */
    private final int ALPHA_WAVES_LENGTH_VALUE_DEFAULT = 2;
    private final int SLEEP_LEVEL_ONE_LENGTH_VALUE_DEFAULT = 5;
    private final int SLEEP_LEVEL_TWO_LENGTH_VALUE_DEFAULT = 10;
    private final int SLEEP_LEVEL_THREE_LENGTH_VALUE_DEFAULT = 10;
    private final int SLEEP_LEVEL_FOUR_LENGTH_VALUE_DEFAULT = 10;

    /**
     * 60 000 ms; every postDelayed that waits a number of minutes multiplies by this.
     */
    private final int MINUTES_TO_MILLISECONDS = 1000 * 60;

    /**
     * Created lazily by acquireWakeLock and then reused; the stop click and onDestroy release it
     * only when isHeld reports true.
     */
    PowerManager.WakeLock mWakeLock;

    /**
     * Built by play() when null, and released and nulled by stop() once a sample has been loaded.
     * setMaxStreams(1) lets only one stream sound at a time.
     */
    private SoundPool mSoundPool;
    AudioManager mAudioManager;

    // State constants
    int deepSleepState;
    /**
     * deepSleepState moves from NO_STATE through these values, one step per run of the deep-sleep
     * runnable. stop() puts it back to NO_STATE, so the next start begins with alpha waves.
     */
    private final int NO_STATE = -1;
    private final int ALPHA_WAVES_STATE = 0;
    private final int SLEEP_LEVEL_ONE_STATE = 1;
    private final int SLEEP_LEVEL_TWO_STATE = 2;
    private final int SLEEP_LEVEL_THREE_STATE = 3;
    private final int SLEEP_LEVEL_FOUR_STATE = 4;
    private final int END_OF_DEEP_SLEEP_PROGRAM = 5;

    // Sound type constants
    private final int WHITE_NOISE = 1;
    /**
     * Sound types match adapter positions in mSounds (1 white, 2 pink, 3 deep sleep), so a list
     * position can be stored in mSelectedItem unchanged.
     */
    private final int PINK_NOISE = 2;
    private final int DEEP_SLEEP = 3;

    /**
     * True while the settings panel replaces the description. Only the settings button toggles it;
     * updateSelectedItem clicks that button to leave the mode when the selection changes.
     */
    boolean onSettingsMode;
    ViewGroup mBigContainer;
    TextView mNoiseDescription;
    CheckBox mUseWhiteNoiseTimer;
    CheckBox mUsePinkNoiseTimer;
    Button mWhiteNoiseTimer;
    Button mTimer;
    Button mPlayPause;
    /**
     * True between play() and stop(). Interval pauses clear it while the button still shows Stop,
     * so it tracks actual sound output, whereas mIsPlayButtonVisible tracks the user's play/stop
     * state.
     */
    boolean mIsPlaying;
    /**
     * -1 until a sample is loaded; afterwards holds the id returned by SoundPool.load, which is
     * handed to play and stop. stop() skips releasing the pool while it is still -1.
     */
    int mStreamId;
    /**
     * Gain for both channels on every SoundPool.play call. playDeepSleepBackgroundMusic lowers it
     * and stopMediaPlayer restores it, and each replays the current sample if sound is playing.
     */
    float mSoundPoolVolume;

    CheckBox mPlayPinkNoiseInIntervals;
    SeekBar mSetIntervalsOn;
    SeekBar mSetIntervalsOff;
    TextView mIntervalsOnText;
    TextView mIntervalsOffText;

    LinearLayout mPinkNoiseSettingsContainer;
    ImageView mPinkNoiseVolumeIcon;

    LinearLayout mWhiteNoiseSettingsContainer;
    ImageView mWhiteNoiseVolumeIcon;

    // Deep sleep settings
    View mDeepSleepSettingsContainer;
    ImageView mDeepSleepVolumeIcon;
    SeekBar mSetDeepSleepVolume;
    CheckBox mBackgroundMusic;
    SeekBar mSetAlphaWavesLength;
    SeekBar mSetSleepLevelOneLength;
    SeekBar mSetSleepLevelTwoLength;
    SeekBar mSetSleepLevelThreeLength;
    SeekBar mSetSleepLevelFourLength;
    TextView mAlphaWavesLengthLabel;
    TextView mSleepLevelOneLengthLabel;
    TextView mSleepLevelTwoLengthLabel;
    TextView mSleepLevelThreeLengthLabel;
    TextView mSleepLevelFourLengthLabel;
    CheckBox mShouldPlayNoiseWhenDone;
    RadioGroup mSelectNoiseToPlayWhenDone;
    RadioButton mPlayPinkNoiseWhenDone;
    RadioButton mPlayWhiteNoiseWhenDone;

    Button mSettingsInfo;

    /**
     * Set only by setPlayPauseButtonDrawable. The play/stop click branches on it, and the
     * countdown runnables tick only while it is false.
     */
    boolean mIsPlayButtonVisible;

    SeekBar mSetWhiteNoiseVolume;
    SeekBar mSetPinkNoiseVolume;

    /**
     * Background music for deep sleep; non-null only between playDeepSleepBackgroundMusic and
     * stopMediaPlayer.
     */
    private PerfectLoopMediaPlayer mPerfectLoopMediaPlayer;

    /* Shared-preference manager to save settings on a local xml file */
    SharedPreferences pref;

    // Handlers
    Handler mPlayingInLoopHandler;
    /**
     * Each Handler is built in onCreate on the main thread, so its runnables may touch views
     * directly. mTimerHandler drives the once-a-second countdowns and is cleared by the stop click
     * and by a finished timer, not by stop().
     */
    Handler mTimerHandler;
    Handler mDeepSleepHandler;
    /**
     * Receives one delayed fifteen-minute check per play/stop click; stop() removes whatever is
     * pending on it.
     */
    Handler mPlayingForFifteenMinutesHandler;

    Tracker t;
    /**
     * Per-instance flags, so the deep-sleep warnings and the charger request each appear at most
     * once while this fragment lives, even when the stored preference still asks for them.
     */
    boolean mAlreadyShowedDeepSleepWarningsThisSessions;
    boolean mAlreadyShowedPlugInRequest;

    /**
     * Request code passed to the dialogs through setTargetFragment; onActivityResult handles only
     * this code.
     */
    public static final String FROM_FALL_ASLEEP_FRAGMENT_KEY = "fromFallAsleepFragment";
    public static final int FALL_ASLEEP_FRAGMENT = 1;
    static final String SHOULD_SHOW_PLUG_IN_BATTERY_MESSAGE_KEY = "shouldShowPlugInBatteryMessage";
    static final String SHOULD_SHOW_DEEP_SLEEP_WARNINGS_KEY = "shouldShowDeepSleepWarnings";

    /**
     * Sets playback state before any view exists: pink noise preselected, no deep-sleep stage,
     * nothing playing, Play shown. onCreateView and the list setup rely on these values and on
     * pref being ready.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        onSettingsMode = false;
        mSelectedItem = PINK_NOISE;
        deepSleepState = NO_STATE;
        mIsPlaying = false;
        mIsPlayButtonVisible = true;

        // Initialize handlers
        mPlayingInLoopHandler = new Handler();
        mTimerHandler = new Handler();
        mDeepSleepHandler = new Handler();
        mPlayingForFifteenMinutesHandler = new Handler();

        // -1 tells stop() that no sample is loaded, and 1f is full SoundPool gain until background
        // music lowers it.
        mStreamId = -1;
        mSoundPoolVolume = 1f;
        mAlreadyShowedPlugInRequest = false;
        mAlreadyShowedDeepSleepWarningsThisSessions= false;

        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        t = ((MyAppClass)getActivity().getApplication()).getTracker();
    }

    /**
     * Inflates the layout and, for most settings, restores the saved value before attaching the
     * listener, so the restore writes nothing back and starts no timer. The volume bars are the
     * exception: their listeners are attached first and the values are restored at the end, after
     * mAudioManager is set.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fall_asleep_fragment, container, false);

        final ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        // On a tablet whose stored orientation value is 1, the list is as wide as the card
        // dimension; otherwise it is the display width in pixels. Items and the hint frame take a
        // third of it, e.g. 1080 px gives 360 px.
        if (getResources().getBoolean(R.bool.isTablet)
                && pref.getInt("com.fux.alarmclock.tabletOrientation", 1) == 1) {
            mScreenWidth = (int)getResources().getDimension(R.dimen.card_width);
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            mScreenWidth = displayMetrics.widthPixels;
        }

        // Set width 1/3 of the list in order to make the selected item in the middle
        ((LinearLayout) view.findViewById(R.id.llSelectedHint)).getLayoutParams().width = mScreenWidth/3;

        mBigContainer = ((ViewGroup) view.findViewById(R.id.flBigContainer));
        mNoiseDescription = ((TextView) view.findViewById(R.id.tvSoundDescription));

        // Get views for containers of settings for different sounds
        mPinkNoiseSettingsContainer = ((LinearLayout) view.findViewById(R.id.llPinkNoiseSettings));
        mDeepSleepSettingsContainer = view.findViewById(R.id.iDeepSleepSettingsContainer);
        mWhiteNoiseSettingsContainer = ((LinearLayout) view.findViewById(R.id.iWhiteNoiseSettingsContainer));

        // Set deep sleep volume icon and seekbar
        mDeepSleepVolumeIcon = ((ImageView) view.findViewById(R.id.ivDeepSleepVolume));
        mSetDeepSleepVolume = ((SeekBar) view.findViewById((R.id.sbDeepSleepVolume)));
        // Fires on user drags and also on programmatic setProgress calls, i.e. the restore at the
        // end of onCreateView and the volume keys in myOnKeyDown, so each of those applies and
        // saves the volume too.
        mSetDeepSleepVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Set volume of MediaPlayer
                float volume = (float) progress / 10;
                // Truncates the fraction of the stream maximum: progress 7 with a maximum of 15
                // gives 0.7 × 15 = 10.5, set as 10. The system music volume changes at once, even
                // if nothing is playing.
                int newVolumeValue = (int)(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolumeValue,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                // Save new value in shared-preference
                pref.edit().putInt(DEEP_SLEEP_VOLUME_KEY, progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });
        // Set 'playBackgroundMusic' checkbox and its listener
        mBackgroundMusic = (CheckBox) view.findViewById(R.id.cbDeepSleepBackgroundMusic);
        // Restored before the listener is attached, so loading the saved state neither writes the
        // preference nor starts music.
        mBackgroundMusic.setChecked(pref.getBoolean(SHOULD_PLAY_DEEP_SLEEP_BACKGROUND_MUSIC_KEY,
                SHOULD_PLAY_DEEP_SLEEP_BACKGROUND_MUSIC_DEFAULT));
        mBackgroundMusic.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Save new value in shared-preference
                pref.edit().putBoolean(SHOULD_PLAY_DEEP_SLEEP_BACKGROUND_MUSIC_KEY, isChecked).apply();

                // Checking starts music at once only during a deep-sleep session; otherwise the
                // alpha-waves stage starts it when enabled. Unchecking calls stopMediaPlayer,
                // which also restores SoundPool gain to 1 and replays the current sample.
                if (isChecked) {
                    if (mIsPlaying && mSelectedItem == DEEP_SLEEP) {
                        playDeepSleepBackgroundMusic();
                    }
                } else {
                    stopMediaPlayer();
                }

                // Under a gradient theme the checkbox is restyled after every toggle, since its
                // look depends on the checked state.
                if (Methods.usingGradientTheme(pref)) {
                    Methods.setAnalogDigitalCheckBox(mBackgroundMusic, mContext, pref);
                }
            }
        });
        // Set gradient themes right margin
        if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw")
                || MyAppClass.sDefSystemLanguage.equals("ar")) {
            mBackgroundMusic.setPadding(0, 0, (int)Methods.dpToPixels(8, mContext), 0);
        } else {
            mBackgroundMusic.setPadding((int)Methods.dpToPixels(8, mContext), 0, 0, 0);
        }

        // Set seekbar and listener of sleep sounds length
        mSetAlphaWavesLength = ((SeekBar) view.findViewById((R.id.sbAlphaWavesLength)));
        // Set before the listener is attached, so this restore saves nothing. The label is filled
        // later by setValuesText, which reads the preference, not the bar.
        mSetAlphaWavesLength.setProgress(pref.getInt(ALPHA_WAVES_LENGTH_VALUE_KEY, ALPHA_WAVES_LENGTH_VALUE_DEFAULT)
                + ALPHA_WAVES_LENGTH_VALUE_LOWEST_VALUE);
        // Saves the new minutes before refreshing the label, because setValuesText reads the
        // preference. The deep-sleep runnable reads this key when it enters the stage, so a change
        // during a run applies only to stages not yet started.
        mSetAlphaWavesLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Save new value in shared-preference
                pref.edit().putInt(ALPHA_WAVES_LENGTH_VALUE_KEY,
                        progress + ALPHA_WAVES_LENGTH_VALUE_LOWEST_VALUE).apply();

                // Update value
                setValuesText(mSetAlphaWavesLength);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Each of the four sleep-level bars follows the same pattern: restore without a listener,
        // then save each change and refresh its label.
        mSetSleepLevelOneLength = ((SeekBar) view.findViewById((R.id.sbSleepLevelOneLength)));
        mSetSleepLevelOneLength.setProgress(pref.getInt(SLEEP_LEVEL_ONE_LENGTH_VALUE_KEY, SLEEP_LEVEL_ONE_LENGTH_VALUE_DEFAULT)
                + SLEEP_LEVEL_ONE_LENGTH_VALUE_LOWEST_VALUE);
        mSetSleepLevelOneLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Save new value in shared-preference
                pref.edit().putInt(SLEEP_LEVEL_ONE_LENGTH_VALUE_KEY,
                        progress + SLEEP_LEVEL_ONE_LENGTH_VALUE_LOWEST_VALUE).apply();

                // Update value
                setValuesText(mSetSleepLevelOneLength);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSetSleepLevelTwoLength = ((SeekBar) view.findViewById((R.id.sbSleepLevelTwoLength)));
        mSetSleepLevelTwoLength.setProgress(pref.getInt(SLEEP_LEVEL_TWO_LENGTH_VALUE_KEY, SLEEP_LEVEL_TWO_LENGTH_VALUE_DEFAULT)
                + SLEEP_LEVEL_TWO_LENGTH_VALUE_LOWEST_VALUE);
        mSetSleepLevelTwoLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Save new value in shared-preference
                pref.edit().putInt(SLEEP_LEVEL_TWO_LENGTH_VALUE_KEY,
                        progress + SLEEP_LEVEL_TWO_LENGTH_VALUE_LOWEST_VALUE).apply();

                // Update value
                setValuesText(mSetSleepLevelTwoLength);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSetSleepLevelThreeLength = ((SeekBar) view.findViewById((R.id.sbSleepLevelThreeLength)));
        mSetSleepLevelThreeLength.setProgress(pref.getInt(SLEEP_LEVEL_THREE_LENGTH_VALUE_KEY, SLEEP_LEVEL_THREE_LENGTH_VALUE_DEFAULT)
                + SLEEP_LEVEL_THREE_LENGTH_VALUE_LOWEST_VALUE);
        mSetSleepLevelThreeLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Save new value in shared-preference
                pref.edit().putInt(SLEEP_LEVEL_THREE_LENGTH_VALUE_KEY,
                        progress + SLEEP_LEVEL_THREE_LENGTH_VALUE_LOWEST_VALUE).apply();

                // Update value
                setValuesText(mSetSleepLevelThreeLength);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSetSleepLevelFourLength = ((SeekBar) view.findViewById((R.id.sbSleepLevelFourLength)));
        mSetSleepLevelFourLength.setProgress(pref.getInt(SLEEP_LEVEL_FOUR_LENGTH_VALUE_KEY, SLEEP_LEVEL_FOUR_LENGTH_VALUE_DEFAULT)
                + SLEEP_LEVEL_FOUR_LENGTH_VALUE_LOWEST_VALUE);
        mSetSleepLevelFourLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Save new value in shared-preference
                pref.edit().putInt(SLEEP_LEVEL_FOUR_LENGTH_VALUE_KEY,
                        progress + SLEEP_LEVEL_FOUR_LENGTH_VALUE_LOWEST_VALUE).apply();

                // Update value
                setValuesText(mSetSleepLevelFourLength);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Set labels of seekbars
        mAlphaWavesLengthLabel = ((TextView) view.findViewById((R.id.tvAlphaWavesLength)));
        mSleepLevelOneLengthLabel = ((TextView) view.findViewById((R.id.tvSleepLevelOneLength)));
        mSleepLevelTwoLengthLabel = ((TextView) view.findViewById((R.id.tvSleepLevelTwoLength)));
        mSleepLevelThreeLengthLabel = ((TextView) view.findViewById((R.id.tvSleepLevelThreeLength)));
        mSleepLevelFourLengthLabel = ((TextView) view.findViewById((R.id.tvSleepLevelFourLength)));
        // The labels need both the bars and their TextViews, so all five are filled only after
        // every view has been found.
        setValuesText(mSetAlphaWavesLength);
        setValuesText(mSetSleepLevelOneLength);
        setValuesText(mSetSleepLevelTwoLength);
        setValuesText(mSetSleepLevelThreeLength);
        setValuesText(mSetSleepLevelFourLength);

        // Label of when a sound is being played
        mNowPlaying = ((TextView) view.findViewById(R.id.tvNowPlaying));

        mShouldPlayNoiseWhenDone = (CheckBox) view.findViewById(R.id.cbPlayNoiseWhenDone);
        // Restored before the listener is attached. The listener refers to
        // mSelectNoiseToPlayWhenDone, which is found further down; this works because the listener
        // only runs on later user toggles.
        mShouldPlayNoiseWhenDone.setChecked(pref.getBoolean(SHOULD_PLAY_NOISE_AFTER_DEEP_SLEEP_SOUNDS_KEY,
                SHOULD_PLAY_NOISE_AFTER_DEEP_SLEEP_SOUNDS_DEFAULT));
        mShouldPlayNoiseWhenDone.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pref.edit().putBoolean(SHOULD_PLAY_NOISE_AFTER_DEEP_SLEEP_SOUNDS_KEY, isChecked).apply();

                // The noise choice is shown only while playing noise after the program is on.
                // Checking it also scrolls down so the revealed radio buttons come into view.
                mSelectNoiseToPlayWhenDone.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (isChecked) {
                    // scrollToBottom posts one fullScroll and the next line posts another; both
                    // run after the newly visible views are laid out, so the scroll reaches the
                    // new bottom.
                    scrollToBottom(scrollView);
                    scrollView.post(new Runnable() {
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }

                if (Methods.usingGradientTheme(pref)) {
                    Methods.setAnalogDigitalCheckBox(mShouldPlayNoiseWhenDone, mContext, pref);
                }
            }
        });

        // Set gradient themes right margin
        if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw")
                || MyAppClass.sDefSystemLanguage.equals("ar")) {
            mShouldPlayNoiseWhenDone.setPadding(0, 0, (int)Methods.dpToPixels(8, mContext), 0);
        } else {
            mShouldPlayNoiseWhenDone.setPadding((int)Methods.dpToPixels(8, mContext), 0, 0, 0);
        }

        mSelectNoiseToPlayWhenDone = ((RadioGroup) view.findViewById(R.id.rgPlayNoiseWhenDone));
        mPlayPinkNoiseWhenDone = ((RadioButton) view.findViewById(R.id.rbPlayPinkNoiseWhenDone));
        // Hidden unless the saved checkbox state is on, matching what the listener would do on a
        // toggle.
        mSelectNoiseToPlayWhenDone.setVisibility(mShouldPlayNoiseWhenDone.isChecked() ? View.VISIBLE :View.GONE);
        mPlayWhiteNoiseWhenDone = ((RadioButton) view.findViewById(R.id.rbPlayWhiteNoiseWhenDone));


        // Set white noise volume icon and seekbar
        mWhiteNoiseVolumeIcon = ((ImageView) view.findViewById(R.id.ivWhiteNoiseVolume));
        mSetWhiteNoiseVolume = ((SeekBar) view.findViewById((R.id.sbWhiteNoiseVolume)));
        mSetWhiteNoiseVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Set volume of MediaPlayer
                float volume = (float) progress / 10;
                int newVolumeValue = (int)(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolumeValue,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                // Save new value in shared-preference
                pref.edit().putInt(WHITE_NOISE_VOLUME_KEY, progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //  Set 'mUseWhiteNoiseTimer' checkbox and its listener
        mUseWhiteNoiseTimer = (CheckBox) view.findViewById(R.id.cbWhiteNoiseTimer);
        // Restored before the listener is attached; the listener refers to mWhiteNoiseTimer, which
        // is found just below.
        mUseWhiteNoiseTimer.setChecked(pref.getBoolean(WHITE_NOISE_TIMER_KEY, WHITE_NOISE_TIMER__DEFAULT));
        mUseWhiteNoiseTimer.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Save new value in shared-preference
                pref.edit().putBoolean(WHITE_NOISE_TIMER_KEY, isChecked).apply();

                mWhiteNoiseTimer.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                // Checking during playback starts the countdown at once. When stopped, the posted
                // tick finds the Play button showing and ends without reposting.
                if (isChecked) {
                    activateWhiteNoiseTimer();
                    scrollToBottom(scrollView);
                    scrollView.post(new Runnable() {
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }

                if (Methods.usingGradientTheme(pref)) {
                    Methods.setAnalogDigitalCheckBox(mUseWhiteNoiseTimer, mContext, pref);
                }
            }
        });

        // Set 'mWhiteNoiseTimer' button and its listener
        mWhiteNoiseTimer = (Button) view.findViewById(R.id.btnSetWhiteNoiseTimer);
        // The button that opens the timer dialog is visible only while the timer checkbox is on.
        mWhiteNoiseTimer.setVisibility(mUseWhiteNoiseTimer.isChecked() ? View.VISIBLE : View.GONE);
        // Shows the last chosen span instead of leftover countdown text.
        setStoredTimerText(mWhiteNoiseTimer);
        mWhiteNoiseTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pop-up a dialog
                QuickAlarmDialog dialog = QuickAlarmDialog.newInstance(true);
                dialog.setTargetFragment(FallAsleepFastFragment.this, FALL_ASLEEP_FRAGMENT);
                dialog.show(getActivity().getSupportFragmentManager()
                        .beginTransaction(), "MyTimerDialog");
            }
        });

        // Set pink noise volume icon and seekbar
        mPinkNoiseVolumeIcon = ((ImageView) view.findViewById(R.id.ivPinkNoiseVolume));
        mSetPinkNoiseVolume = ((SeekBar) view.findViewById((R.id.sbPinkNoiseVolume)));
        mSetPinkNoiseVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Set volume of MediaPlayer
                float volume = (float) progress / 10;
                int newVolumeValue = (int)(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolumeValue,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                // Save new value in shared-preference
                pref.edit().putInt(PINK_NOISE_VOLUME_KEY, progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //  Set 'mPlayPinkNoiseInIntervals' checkbox and its listener
        mPlayPinkNoiseInIntervals = (CheckBox) view.findViewById(R.id.cbPlayPinkNoiseInIntervals);
        // Restored before the listener is attached, so the interval views are set up separately by
        // the showHideIntervalSettings call below.
        mPlayPinkNoiseInIntervals.setChecked(pref.getBoolean(SHOULD_PLAY_INTERVALS_KEY,
                SHOULD_PLAY_INTERVALS_DEFAULT));
        mPlayPinkNoiseInIntervals.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Save new value in shared-preference
                pref.edit().putBoolean(SHOULD_PLAY_INTERVALS_KEY, isChecked).apply();

                // Show/Hide sound intervals views
                showHideIntervalSettings(isChecked);
                if (Methods.usingGradientTheme(pref)) {
                    Methods.setAnalogDigitalCheckBox(mPlayPinkNoiseInIntervals, mContext, pref);
                }
            }
        });

        // Set 'intervals on/off' texts, their seekbars and their listeners
        mIntervalsOnText = (TextView) view.findViewById(R.id.tvIntervalsOn);
        mIntervalsOffText = (TextView) view.findViewById(R.id.tvIntervalsOff);
        mSetIntervalsOn = (SeekBar) view.findViewById((R.id.sbIntervalsOn));
        // The bar holds the stored minutes minus 1, e.g. the default 10 shows progress 9. The
        // listener adds the 1 back, so dragging to 4 saves 5 minutes.
        mSetIntervalsOn.setProgress(pref.getInt(PLAY_INTERVALS_VALUE_KEY, PLAY_INTERVALS_VALUE_DEFAULT)
                - PLAY_INTERVALS_LOWEST_VALUE);
        mSetIntervalsOn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Save new value in shared-preference
                pref.edit().putInt(PLAY_INTERVALS_VALUE_KEY, progress + PLAY_INTERVALS_LOWEST_VALUE).apply();

                // Update value
                setValuesText(mSetIntervalsOn);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Same offset as the play interval: progress 0 means a one-minute pause.
        mSetIntervalsOff = (SeekBar) view.findViewById((R.id.sbIntervalsOff));
        mSetIntervalsOff.setProgress(pref.getInt(PAUSE_INTERVALS_VALUE_KEY, PAUSE_INTERVALS_VALUE_DEFAULT)
                - PAUSE_INTERVALS_LOWEST_VALUE);
        mSetIntervalsOff.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Save new value in shared-preference
                pref.edit().putInt(PAUSE_INTERVALS_VALUE_KEY, progress + PAUSE_INTERVALS_LOWEST_VALUE).apply();

                // Update value
                setValuesText(mSetIntervalsOff);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }


        });
        setValuesText(mSetIntervalsOn);
        setValuesText(mSetIntervalsOff);

        // The initial visibility follows the saved flag, since the setChecked above ran before the
        // listener existed and did not call this.
        showHideIntervalSettings(pref.getBoolean(SHOULD_PLAY_INTERVALS_KEY,
                SHOULD_PLAY_INTERVALS_DEFAULT));

        // Set 'mUsePinkNoiseTimer' checkbox and its listener
        mUsePinkNoiseTimer = (CheckBox) view.findViewById(R.id.cbTimer);
        // Restored before the listener is attached; the listener refers to mTimer, which is found
        // just below.
        mUsePinkNoiseTimer.setChecked(pref.getBoolean(PINK_NOISE_TIMER_KEY, PINK_NOISE_TIMER__DEFAULT));
        mUsePinkNoiseTimer.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Save new value in shared-preference
                pref.edit().putBoolean(PINK_NOISE_TIMER_KEY, isChecked).apply();

                // The button that opens the timer dialog appears only while the pink-noise timer
                // is on.
                mTimer.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                if (isChecked) {
                    activatePinkNoiseTimer();
                    scrollToBottom(scrollView);
                    scrollView.post(new Runnable() {
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }

                if (Methods.usingGradientTheme(pref)) {
                    Methods.setAnalogDigitalCheckBox(mUsePinkNoiseTimer, mContext, pref);
                }
            }
        });

        // Set 'mTimer' button and its listener
        mTimer = (Button) view.findViewById(R.id.btnSetTimer);
        // Same visibility rule and stored-span text as the white-noise timer button.
        mTimer.setVisibility(mUsePinkNoiseTimer.isChecked() ? View.VISIBLE : View.GONE);
        setStoredTimerText(mTimer);
        mTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pop-up a dialog
                QuickAlarmDialog dialog = QuickAlarmDialog.newInstance(true);
                dialog.setTargetFragment(FallAsleepFastFragment.this, FALL_ASLEEP_FRAGMENT);
                dialog.show(getActivity().getSupportFragmentManager()
                        .beginTransaction(), "MyTimerDialog");
            }
        });

        // Set play/stop button
        mPlayPause = (Button) view.findViewById(R.id.btnPlayPause);
        // Starts in the Play state, which also sets mIsPlayButtonVisible to true.
        setPlayPauseButtonDrawable(true);
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Posted on every click, whether it starts or stops. If it fires after 15 minutes
                // while sound plays, it builds a text summary of the selected sound's settings.
                mPlayingForFifteenMinutesHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (mIsPlaying) {
                            String data;
                            switch (mSelectedItem) {
                                case WHITE_NOISE:
                                    data = "White noise: volume = " + mSetWhiteNoiseVolume.getProgress()
                                            + ". Timer = " + mUseWhiteNoiseTimer.isChecked()
                                            + ". Timer value = " + mWhiteNoiseTimer.getText().toString();
                                    break;
                                case PINK_NOISE:
                                    data = "Pink noise: volume = " + mSetPinkNoiseVolume.getProgress()
                                            + ". Timer = " + mUsePinkNoiseTimer.isChecked()
                                            + ". Timer value = " + mTimer.getText().toString()
                                            + ". Should play in intervals =  " + mPlayPinkNoiseInIntervals.isChecked()
                                            + ". Intervals on = " + mSetIntervalsOn.getProgress()
                                            + ". Intervals off = " + mSetIntervalsOff;
                                    break;
                                case DEEP_SLEEP:
                                    data = "Deep sleep: volume = " + mSetDeepSleepVolume.getProgress()
                                            + ". Background music = " + mBackgroundMusic.isChecked()
                                            + ". Alpha waves length = " + mSetAlphaWavesLength.getProgress()
                                            + ". Sleep level 1 length = " + mSetSleepLevelOneLength.getProgress()
                                            + ". Sleep level 2 length = " + mSetSleepLevelTwoLength.getProgress()
                                            + ". Sleep level 3 length = " + mSetSleepLevelThreeLength.getProgress()
                                            + ". Sleep level 4 length = " + mSetSleepLevelFourLength.getProgress()
                                            + ". Should play noise when done = " + mShouldPlayNoiseWhenDone.isChecked()
                                            + ". Play the pink noise when done = " + mPlayPinkNoiseWhenDone.isChecked();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }, 15 * MINUTES_TO_MILLISECONDS);

                // Play is showing, so this click starts playback; the else branch stops it.
                if (mIsPlayButtonVisible) {
                    if (mSelectedItem == DEEP_SLEEP
                            && !mAlreadyShowedDeepSleepWarningsThisSessions) {
                        // The flag is set even when the preference suppresses the dialog, so the
                        // preference is consulted once per instance. Deep sleep's first play shows
                        // the warnings; the charger request can follow through onActivityResult
                        // with rCode 1.
                        mAlreadyShowedDeepSleepWarningsThisSessions = true;
                        if (pref.getBoolean(SHOULD_SHOW_DEEP_SLEEP_WARNINGS_KEY, true)) {
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            DeepSleepWarningsDialog dialog = new DeepSleepWarningsDialog();
                            dialog.setTargetFragment(FallAsleepFastFragment.this,
                                    FALL_ASLEEP_FRAGMENT);
                            dialog.show(fm, "deepSleepWarningsDialog");
                        }
                    } else if (!mAlreadyShowedPlugInRequest) {
                        // Any other first play asks to plug in the charger, subject to the same
                        // once-per-instance rule.
                        mAlreadyShowedPlugInRequest = true;
                        if (pref.getBoolean(SHOULD_SHOW_PLUG_IN_BATTERY_MESSAGE_KEY, true)) {
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            PlugInChargerDialog plugInChargerDialog = new PlugInChargerDialog();
                            plugInChargerDialog.show(fm, "plugInChargerDialog");
                        }
                    }

                    // The dialogs do not wait for the user; sound starts loading at once and the
                    // timers below are scheduled after it.
                    play();
                    switch (mSelectedItem) {
                        case WHITE_NOISE:
                            if (mUseWhiteNoiseTimer.isChecked()) {
                                // The partial wake lock is taken only for timed or interval
                                // playback, which relies on Handler callbacks firing with the
                                // screen off.
                                acquireWakeLock();
                                activateWhiteNoiseTimer();
                            }
                            break;
                        case PINK_NOISE:
                            if (mPlayPinkNoiseInIntervals.isChecked()) {
                                acquireWakeLock();
                                // The first toggle fires after the on-length. Each run stops or
                                // restarts the sound and then reposts itself; the repost must
                                // follow stop() or play(), because both clear this handler. With
                                // on 10 and off 5, sound plays minutes 0–10, pauses 10–15, plays
                                // 15–25, and so on.
                                mPlayingInLoopHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        // During a pause stop() has nulled the pool and cleared
                                        // mIsPlaying, which is how this branch knows to resume.
                                        if (mSoundPool != null && mIsPlaying) {
                                            stop();
                                            mPlayingInLoopHandler.postDelayed(this,
                                                    (mSetIntervalsOff.getProgress() + PAUSE_INTERVALS_LOWEST_VALUE) * MINUTES_TO_MILLISECONDS);
                                        } else {
                                            play();
                                            mPlayingInLoopHandler.postDelayed(this,
                                                    (mSetIntervalsOn.getProgress() + PLAY_INTERVALS_LOWEST_VALUE) * MINUTES_TO_MILLISECONDS);
                                        }
                                    }
                                }, (mSetIntervalsOn.getProgress() + PLAY_INTERVALS_LOWEST_VALUE) * MINUTES_TO_MILLISECONDS);
                            }
                            // Intervals and timer can both run. The countdown keeps going through
                            // pauses because its tick checks the button state, not mIsPlaying.
                            if (mUsePinkNoiseTimer.isChecked()) {
                                acquireWakeLock();
                                activatePinkNoiseTimer();
                            }
                            break;
                        // Deep sleep shows the now-playing label in place of the settings button;
                        // its stages are scheduled inside play().
                        case DEEP_SLEEP:
                            mNowPlaying.setVisibility(View.VISIBLE);
                            mSettingsInfo.setVisibility(View.GONE);
                            break;
                    }

                    // Shows Stop and sets mIsPlayButtonVisible to false, which lets the countdown
                    // ticks proceed.
                    setPlayPauseButtonDrawable(false);
                } else {
                    // Stopping clears the interval, deep sleep and fifteen-minute handlers.
                    // mTimerHandler is cleared too, so a Play within the second does not find the
                    // old tick still pending and count down twice.
                    stop();
                    mTimerHandler.removeCallbacksAndMessages(null);

                    // Only deep sleep shows the label, so the swap back to the settings button is
                    // conditional.
                    if (mNowPlaying.getVisibility() == View.VISIBLE) {
                        mNowPlaying.setVisibility(View.GONE);
                        mSettingsInfo.setVisibility(View.VISIBLE);
                    }

                    // Release wake lock if it is held
                    if (mWakeLock != null && mWakeLock.isHeld()) {
                        mWakeLock.release();
                    }

                    setPlayPauseButtonDrawable(true);
                }
            }
        });

        // Set settings / info button
        mSettingsInfo = (Button) view.findViewById(R.id.btnSettingsInfo);
        setSettingsInfoButtonDrawable(true);
        mSettingsInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In either direction, beginDelayedTransition must run before the visibility
                // changes so the 150 ms AutoTransition captures the old layout and animates the
                // swap.
                if (onSettingsMode) {
                    onSettingsMode = false;

                    AutoTransition transition = new AutoTransition();
                    transition.setDuration(150);
                    TransitionManager.beginDelayedTransition(mBigContainer, transition);

                    showHideNoiseDescription(true);
                    showHideSoundSettings(false);
                    setSettingsInfoButtonDrawable(true);
                } else {
                    onSettingsMode = true;

                    AutoTransition transition = new AutoTransition();
                    transition.setDuration(150);
                    TransitionManager.beginDelayedTransition(mBigContainer, transition);

                    showHideNoiseDescription(false);
                    showHideSoundSettings(true);
                    setSettingsInfoButtonDrawable(false);
                }
            }
        });

        // Only finds the list here; its measurement, layout manager and data are set up on the
        // first pre-draw, after onCreateView returns.
        getRecyclerViewCategory(view);

        View topBorder = view.findViewById(R.id.vTopListBorder);
        View leftBorder = view.findViewById(R.id.vLeftSelectedItemBorder);
        View bottomBorder = view.findViewById(R.id.vBottomSelectedItemBorder);
        View rightBorder = view.findViewById(R.id.vRightSelectedItemBorder);

        // The teal defaults cover theme colour 1 and any unknown value. Theme 1 forces blue
        // whatever the colour; only colour 6 changes the gradient text colour.
        int accentColor = R.color.teal_accent_fall_asleep;
        int gradientAccentColor = R.color.gradient_green_switch_selected_color;
        int seekStyle = R.drawable.seek_style_thin_material_teal;
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            accentColor = R.color.blue_accent_fall_asleep;
            seekStyle = R.drawable.seek_style_thin_material_blue;
        } else {
            switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
                case 1:
                    accentColor = R.color.teal_accent_fall_asleep;
                    seekStyle = R.drawable.seek_style_thin_material_teal;
                    break;
                case 2:
                    accentColor = R.color.blue_accent_fall_asleep;
                    seekStyle = R.drawable.seek_style_thin_material_blue;
                    break;
                case 3:
                    accentColor = R.color.pink_accent_fall_asleep;
                    seekStyle = R.drawable.seek_style_thin_material_pink;
                    break;
                case 4:
                    accentColor = R.color.orange_accent_fall_asleep;
                    seekStyle = R.drawable.seek_style_thin_material_orange;
                    break;
                case 5:
                    accentColor = R.color.gradient_green_add_alarm_accent_color;
                    seekStyle = R.drawable.seek_style_thin_gradient_green;
                    break;
                case 6:
                    accentColor = R.color.gradient_blue_add_alarm_accent_color;
                    seekStyle = R.drawable.seek_style_thin_gradient_blue;
                    gradientAccentColor = R.color.gradient_blue_add_alarm_button_text_color;
                    break;
                case 7:
                    accentColor = R.color.gradient_pink_add_alarm_accent_color;
                    seekStyle = R.drawable.seek_style_thin_gradient_pink;
                    break;
                case 8:
                    accentColor = R.color.gradient_orange_add_alarm_accent_color;
                    seekStyle = R.drawable.seek_style_thin_gradient_orange;
                    break;
            }
        }

        // Set top and bottom borders
        topBorder.setBackgroundColor(ContextCompat.getColor(mContext, accentColor));
        leftBorder.setBackgroundColor(ContextCompat.getColor(mContext, accentColor));
        bottomBorder.setBackgroundColor(ContextCompat.getColor(mContext, accentColor));
        rightBorder.setBackgroundColor(ContextCompat.getColor(mContext, accentColor));

        // Set settings and time buttons
        ViewCompat.setBackgroundTintList(mSettingsInfo, ContextCompat.getColorStateList(mContext,
                accentColor));
        ViewCompat.setBackgroundTintList(mTimer, ContextCompat.getColorStateList(mContext,
                accentColor));
        ViewCompat.setBackgroundTintList(mWhiteNoiseTimer, ContextCompat.getColorStateList(mContext,
                accentColor));

        // Set white noise / deep sleep / settings volume icon color
        ImageViewCompat.setImageTintList(mPinkNoiseVolumeIcon, ColorStateList.valueOf
                (ContextCompat.getColor(mContext, accentColor)));
        ImageViewCompat.setImageTintList(mWhiteNoiseVolumeIcon, ColorStateList.valueOf
                (ContextCompat.getColor(mContext, accentColor)));
        ImageViewCompat.setImageTintList(mDeepSleepVolumeIcon, ColorStateList.valueOf
                (ContextCompat.getColor(mContext, accentColor)));

        // Set white noise / deep sleep / settings volume seekbars color
        mSetWhiteNoiseVolume.setProgressDrawable(ContextCompat.getDrawable(mContext, seekStyle));
        (mSetWhiteNoiseVolume.getThumb()).setColorFilter(ContextCompat.getColor(getActivity(), accentColor), PorterDuff.Mode.SRC_IN);
        mSetPinkNoiseVolume.setProgressDrawable(ContextCompat.getDrawable(mContext, seekStyle));
        (mSetPinkNoiseVolume.getThumb()).setColorFilter(ContextCompat.getColor(getActivity(), accentColor), PorterDuff.Mode.SRC_IN);
        mSetIntervalsOn.setProgressDrawable(ContextCompat.getDrawable(mContext, seekStyle));
        (mSetIntervalsOn.getThumb()).setColorFilter(ContextCompat.getColor(getActivity(), accentColor), PorterDuff.Mode.SRC_IN);
        mSetIntervalsOff.setProgressDrawable(ContextCompat.getDrawable(mContext, seekStyle));
        (mSetIntervalsOff.getThumb()).setColorFilter(ContextCompat.getColor(getActivity(), accentColor), PorterDuff.Mode.SRC_IN);
        mSetDeepSleepVolume.setProgressDrawable(ContextCompat.getDrawable(mContext, seekStyle));
        (mSetDeepSleepVolume.getThumb()).setColorFilter(ContextCompat.getColor(getActivity(), accentColor), PorterDuff.Mode.SRC_IN);
        mSetAlphaWavesLength.setProgressDrawable(ContextCompat.getDrawable(mContext, seekStyle));
        (mSetAlphaWavesLength.getThumb()).setColorFilter(ContextCompat.getColor(getActivity(), accentColor), PorterDuff.Mode.SRC_IN);
        mSetSleepLevelOneLength.setProgressDrawable(ContextCompat.getDrawable(mContext, seekStyle));
        (mSetSleepLevelOneLength.getThumb()).setColorFilter(ContextCompat.getColor(getActivity(), accentColor), PorterDuff.Mode.SRC_IN);
        mSetSleepLevelTwoLength.setProgressDrawable(ContextCompat.getDrawable(mContext, seekStyle));
        (mSetSleepLevelTwoLength.getThumb()).setColorFilter(ContextCompat.getColor(getActivity(), accentColor), PorterDuff.Mode.SRC_IN);
        mSetSleepLevelThreeLength.setProgressDrawable(ContextCompat.getDrawable(mContext, seekStyle));
        (mSetSleepLevelThreeLength.getThumb()).setColorFilter(ContextCompat.getColor(getActivity(), accentColor), PorterDuff.Mode.SRC_IN);
        mSetSleepLevelFourLength.setProgressDrawable(ContextCompat.getDrawable(mContext, seekStyle));
        (mSetSleepLevelFourLength.getThumb()).setColorFilter(ContextCompat.getColor(getActivity(), accentColor), PorterDuff.Mode.SRC_IN);

        // The radio buttons take Methods.getGradientAccentColor under every theme, unlike the
        // checkboxes below.
        ColorStateList colorStateList =  ContextCompat.getColorStateList(mContext, Methods.getGradientAccentColor(pref));
        mPlayPinkNoiseWhenDone.setButtonTintList(colorStateList);
        mPlayWhiteNoiseWhenDone.setButtonTintList(colorStateList);

        // Set text and background tint and margins to gradient or analogue themes
        if (Methods.usingGradientTheme(pref)) {
            Methods.setAnalogDigitalCheckBox(mUseWhiteNoiseTimer, mContext, pref);
            Methods.setAnalogDigitalCheckBox(mPlayPinkNoiseInIntervals, mContext, pref);
            Methods.setAnalogDigitalCheckBox(mUsePinkNoiseTimer, mContext, pref);
            Methods.setAnalogDigitalCheckBox(mShouldPlayNoiseWhenDone, mContext, pref);
            Methods.setAnalogDigitalCheckBox(mBackgroundMusic, mContext, pref);

            // Set gradient themes left margin
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayPinkNoiseInIntervals.getLayoutParams();
            params.setMarginStart((int)Methods.dpToPixels(8, mContext));
            mPlayPinkNoiseInIntervals.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) mUseWhiteNoiseTimer.getLayoutParams();
            params.setMarginStart((int)Methods.dpToPixels(8, mContext));
            mUseWhiteNoiseTimer.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) mUsePinkNoiseTimer.getLayoutParams();
            params.setMarginStart((int)Methods.dpToPixels(8, mContext));
            mUsePinkNoiseTimer.setLayoutParams(params);

            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mShouldPlayNoiseWhenDone.getLayoutParams();
            linearParams.setMarginStart((int)Methods.dpToPixels(8, mContext));
            mShouldPlayNoiseWhenDone.setLayoutParams(linearParams);

            linearParams = (LinearLayout.LayoutParams) mBackgroundMusic.getLayoutParams();
            linearParams.setMarginStart((int)Methods.dpToPixels(8, mContext));
            mBackgroundMusic.setLayoutParams(linearParams);

            mSettingsInfo.setTextColor(ContextCompat.getColor(mContext, gradientAccentColor));
            mTimer.setTextColor(ContextCompat.getColor(mContext, gradientAccentColor));
            mWhiteNoiseTimer.setTextColor(ContextCompat.getColor(mContext, gradientAccentColor));
        } else {
            // Set the color of the 'Use Timer' and 'Play in intervals' checkboxes
            ColorStateList checkBoxTintList = new ColorStateList(
                    new int[][] {
                            new int[] { -android.R.attr.state_checked }, // unchecked
                            new int[] { android.R.attr.state_checked }  // checked
                    },
                    new int[] {
                            ContextCompat.getColor(mContext, accentColor),
                            ContextCompat.getColor(mContext, accentColor)
                    }
            );

            // Both states map to the accent, so checked and unchecked boxes share one colour.
            CompoundButtonCompat.setButtonTintList(mUseWhiteNoiseTimer, checkBoxTintList);
            CompoundButtonCompat.setButtonTintList(mPlayPinkNoiseInIntervals, checkBoxTintList);
            CompoundButtonCompat.setButtonTintList(mUsePinkNoiseTimer, checkBoxTintList);
            CompoundButtonCompat.setButtonTintList(mShouldPlayNoiseWhenDone, checkBoxTintList);
            CompoundButtonCompat.setButtonTintList(mBackgroundMusic, checkBoxTintList);
        }

        // Must be set before the volume bars are restored below, because their listeners call
        // mAudioManager whenever setProgress changes a value.
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Set volumes on the seekbars
        mSetWhiteNoiseVolume.setProgress((int)(((float)pref.getInt(WHITE_NOISE_VOLUME_KEY, PINK_NOISE_VOLUME_DEFAULT)
                / 10) * 10));
        // Dividing by 10 and multiplying back returns the stored progress, e.g. 8 → 0.8 → 8. Each
        // change fires the listener, which sets the system volume and saves the value again.
        mSetPinkNoiseVolume.setProgress((int)(((float) pref.getInt(PINK_NOISE_VOLUME_KEY, PINK_NOISE_VOLUME_DEFAULT)
                / 10) * 10));
        mSetDeepSleepVolume.setProgress((int)(((float)pref.getInt(DEEP_SLEEP_VOLUME_KEY, PINK_NOISE_VOLUME_DEFAULT)
                / 10) * 10));

        // Flip the volume icons for right-to-left languages
        if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw")
                || MyAppClass.sDefSystemLanguage.equals("ar")) {
            // Mirrors the volume icons for Hebrew and Arabic.
            mDeepSleepVolumeIcon.setRotation(180);
            mPinkNoiseVolumeIcon.setRotation(180);
            mWhiteNoiseVolumeIcon.setRotation(180);
        }

        return view;
    }

    /**
     * stop() releases the SoundPool and music player and clears the interval, deep-sleep and
     * fifteen-minute handlers. stop() does not touch the wake lock, so it is released here
     * separately.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stop sounds
        stop();

        // Release the wake-lock if it is held
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * A partial wake lock keeps the CPU running with the screen off, so the timer and interval
     * callbacks still fire. The lock is created once and kept in mWakeLock, so intervals and
     * timer share it and the release code frees it.
     */
    private void acquireWakeLock() {
        // newWakeLock runs only once; later calls reuse the same lock object.
        PowerManager powerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        if (mWakeLock == null) {
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "MyWakelockTag");
        }
        // Wake locks are reference counted by default, so acquiring only when not held keeps the
        // count at one and a single release() frees it.
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    /**
     * Ticks once a second: each run calls updateTimer on mTimer and reposts only while it returns
     * true. A run does nothing once the checkbox is off or Play is showing, which ends the chain.
     */
    private void activatePinkNoiseTimer() {
        // Set timer listener
        mTimerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mUsePinkNoiseTimer.isChecked() && !mIsPlayButtonVisible) {
                    // Update timer. If it returned 'true' then still in time. Otherwise finished.
                    if (updateTimer(mTimer)) {
                        mTimerHandler.postDelayed(this, 1000);
                    }
                }
            }
        }, 1000);
    }

    /**
     * Same once-a-second chain as the pink-noise timer, counting down mWhiteNoiseTimer.
     */
    private void activateWhiteNoiseTimer() {
        mTimerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mUseWhiteNoiseTimer.isChecked() && !mIsPlayButtonVisible) {
                    // Update timer. If it returned 'true' then still in time. Otherwise finished.
                    if (updateTimer(mWhiteNoiseTimer)) {
                        mTimerHandler.postDelayed(this, 1000);
                    }
                }
            }
        }, 1000);
    }

    /**
     * Turns the accumulated scroll into the nearest item, snaps to it and returns its adapter
     * position. Since mFirstItemWidth equals mPaddingItem, the index is round(mDx / mItemWidth).
     * With 360 px items, mDx −380 gives −1 (white, position 1), 0 gives position 2 (pink), and 400
     * gives 1 (deep sleep, position 3).
     */
    private int calculatePositionAndScroll(RecyclerView recyclerView) {
        int expectedPosition = Math.round((mDx + mPaddingItem - mFirstItemWidth) / mItemWidth);

        // With five entries the bound is 3; an index of 3 or more is pulled back by one.
        if (expectedPosition >= recyclerView.getAdapter().getItemCount() - 2) {
            expectedPosition--;
        }

        // Snap first, then report the position; the snap's own scroll ends idle again and normally
        // recomputes the same position.
        scrollListToPosition(recyclerView, expectedPosition);

        return expectedPosition + NUMBER_OF_ITEMS_TO_START_OF_DEFAULT_ITEM;
    }

    /**
     * Drops the music stream to 0, then after 300 ms raises it one step every 100 ms until it
     * reaches volume × maximum. For 0.8 and a maximum of 15 the target is 12.0, reached at 1.4 s.
     * A target of 0 stops at the first check.
     */
    private void fadeInSound(float volume) {
        final float finalNoiseSound = (volume * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        // A new Handler per call, so each fade owns its chain and the handlers that stop() clears
        // do not cancel it.
        final Handler handler = new Handler();
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Compares the whole-number stream level with the float target, so a target such
                // as 10.5 stops at 11.
                if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < finalNoiseSound) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1),
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    handler.postDelayed(this, 100);
                }
            }
        }, 300);
    }

    /**
     * The list width is unknown until layout, so the geometry, layout manager, scroll listener and
     * data are all set up inside a one-shot pre-draw listener.
     */
    public void getRecyclerViewCategory(final View v) {

        mRecyclerView = (MyRecycleView) v.findViewById(R.id.rvSoundsList);
        // Item sizes do not depend on content, which setHasFixedSize tells RecyclerView.
        mRecyclerView.setHasFixedSize(true);

        // Override onPreDrawListener and use it to measure the layout
        mRecyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the setup runs only once; returning true lets this frame draw.
                mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);

                mListWidth = mRecyclerView.getMeasuredWidth();
                // Integer division happens before the float assignment: 1080 gives 360.
                mItemWidth = mScreenWidth/3;
                // Spacer width that centres an edge item, e.g. (1080 − 360) / 2 = 360 for a 1080
                // px list.
                mPaddingItem = (mListWidth - mItemWidth)/2;
                mFirstItemWidth = mPaddingItem;
                mDx = 0;

                // Overrides smooth scrolling so every programmatic scroll, including the snap,
                // uses the custom speed below.
                listLayoutManager = new LinearLayoutManager(mContext) {
                    @Override
                    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                                       int position) {
                        final float SPEED = 1f;

                        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(mContext) {
                            @Override
                            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                                // Milliseconds per pixel, here 1/densityDpi; at 480 dpi a 360 px
                                // move takes 0.75 ms, so snaps complete almost at once.
                                return SPEED / displayMetrics.densityDpi;
                            }
                        };
                        linearSmoothScroller.setTargetPosition(position);
                        startSmoothScroll(linearSmoothScroller);
                    }
                };

                listLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                // Places position 2 (pink) mFirstItemWidth from the left edge, i.e. centred, which
                // is the origin that mDx = 0 assumes.
                listLayoutManager.scrollToPositionWithOffset(PINK_NOISE, (int) mFirstItemWidth);
                mRecyclerView.setLayoutManager(listLayoutManager);

                // Override to a scroll listener
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        synchronized (this) {

                            // Snaps only when the list comes to rest, then refreshes the
                            // description and settings panel for the new position.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                mSelectedItem = calculatePositionAndScroll(recyclerView);

                                Log.d("Debug", "Checking: mSelectedItem = " + mSelectedItem);
                                updateSelectedItem();
                            }
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // Accumulates every delta, including those of the snap scroll, so mDx
                        // stays in step with the real offset.
                        mDx += dx;
                    }
                });

                // Entries are appended to the existing list or to a new one.
                if (mSounds == null) {
                    mSounds = new ArrayList<>();
                }

                // Spacers at positions 0 and 4 flank the three sounds, so each sound's position
                // equals its type constant; their labels are empty and never bound.
                mSounds.add(new SoundItem("", R.drawable.fan, MyAdapter.VIEW_TYPE_PADDING));
                mSounds.add(new SoundItem(getString(R.string.white_noise), R.drawable.fan, MyAdapter.VIEW_TYPE_ITEM));
                mSounds.add(new SoundItem(getString(R.string.pink_noise), R.drawable.waterfall, MyAdapter.VIEW_TYPE_ITEM));
                mSounds.add(new SoundItem(getString(R.string.deep_sleep), R.drawable.baby, MyAdapter.VIEW_TYPE_ITEM));
                mSounds.add(new SoundItem("", R.drawable.fan, MyAdapter.VIEW_TYPE_PADDING));

                // The spacer width is mFirstItemWidth, so the first and last sound can reach the
                // centre.
                mAdapter = new FallAsleepFastFragment.MyAdapter(mSounds, (int) mFirstItemWidth);

                mRecyclerView.setAdapter(mAdapter);

                return true;
            }
        });
    }

    // Adjust the selected sound's volume seekbar on volume key presses
    public void myOnKeyDown(int keyCode) {
        // Steps the selected sound's bar by one, within 0 and its maximum. setProgress fires that
        // bar's listener, which applies and saves the new volume. Other key codes do nothing.
        switch (mSelectedItem) {
            case WHITE_NOISE:
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if (mSetWhiteNoiseVolume.getProgress() > 0) {
                        mSetWhiteNoiseVolume.setProgress(mSetWhiteNoiseVolume.getProgress() - 1);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    if (mSetWhiteNoiseVolume.getProgress() < mSetWhiteNoiseVolume.getMax()) {
                        mSetWhiteNoiseVolume.setProgress(mSetWhiteNoiseVolume.getProgress() + 1);
                    }
                }
                break;
            case PINK_NOISE:
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if (mSetPinkNoiseVolume.getProgress() > 0) {
                        mSetPinkNoiseVolume.setProgress(mSetPinkNoiseVolume.getProgress() - 1);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    if (mSetPinkNoiseVolume.getProgress() < mSetPinkNoiseVolume.getMax()) {
                        mSetPinkNoiseVolume.setProgress(mSetPinkNoiseVolume.getProgress() + 1);
                    }
                }
                break;
            case DEEP_SLEEP:
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if (mSetDeepSleepVolume.getProgress() > 0) {
                        mSetDeepSleepVolume.setProgress(mSetDeepSleepVolume.getProgress() - 1);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    if (mSetDeepSleepVolume.getProgress() < mSetDeepSleepVolume.getMax()) {
                        mSetDeepSleepVolume.setProgress(mSetDeepSleepVolume.getProgress() + 1);
                    }
                }
                break;
        }
    }

    /**
     * Opens the alarm list in a new task with the old task cleared, so Back does not return here.
     * Theme 1 opens AlarmListActivity without animation; other themes open
     * AlarmListActivityMaterial with a scene transition.
     */
    public void navigateBack() {
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            Intent intent =
                    new Intent(mContext,
                            AlarmListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Intent intent =
                    new Intent(mContext,
                            AlarmListActivityMaterial.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation
                    (mContext).toBundle());

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the description's visibility from onSettingsMode when the fragment resumes.
        mNoiseDescription.setVisibility(onSettingsMode ? View.GONE : View.VISIBLE);
    }


    /**
     * Handle the result of the timer dialog and of the plug-in charger request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both dialogs answer with request code FALL_ASLEEP_FRAGMENT and are told apart by the
        // rCode extra. 0 carries a chosen timer, applied only with RESULT_OK; 1 triggers the
        // charger request. Null data and other codes are ignored.
        switch(requestCode) {
            case FALL_ASLEEP_FRAGMENT: {
                if (data != null && data.getIntExtra("rCode", -1) == 0) {
                    if (resultCode == Activity.RESULT_OK) {

                        // Get timer data
                        Bundle b = data.getExtras();
                        int timerHours = b.getInt(HOURS_KEY, 0);
                        int timerMinutes = b.getInt(MINUTES_KEY, 0);

                        // Create timer string
                        String minutes = Integer.toString(timerMinutes);
                        String hours = Integer.toString(timerHours);
                        // Hours and minutes are padded to two digits, e.g. 1 h 5 min gives "01"
                        // and "05".
                        String timerText = getString(R.string.noise_timer_text,
                                (timerHours < 10 ? "0" + hours : hours),
                                (timerMinutes < 10 ? "0" + minutes : minutes));

                        // Both sounds use the one stored span, so both 'set timer' buttons show it
                        mTimer.setText(timerText);
                        mWhiteNoiseTimer.setText(timerText);
                    }
                } else if (data != null && data.getIntExtra("rCode", -1) == 1) {

                    // Same once-per-instance rule as the play click, so the request is not shown
                    // twice when the play click already showed it.
                    if (!mAlreadyShowedPlugInRequest) {
                        mAlreadyShowedPlugInRequest = true;
                        if (pref.getBoolean(SHOULD_SHOW_PLUG_IN_BATTERY_MESSAGE_KEY, true)) {
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            PlugInChargerDialog plugInChargerDialog = new PlugInChargerDialog();

                            plugInChargerDialog.show(fm, "plugInChargerDialog");
                        }
                    }
                }
                break;
            }
        }
    }

    private void showHideNoiseDescription(boolean shouldShow) {
        if (shouldShow) {
            mNoiseDescription.setVisibility(View.VISIBLE);
        } else {
            mNoiseDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Showing reveals only the selected sound's panel; hiding clears all three, so no panel is
     * left over from an earlier selection.
     */
    private void showHideSoundSettings(boolean shouldShow) {
        if (shouldShow) {
            // Show only the container of the selected sound
            switch (mSelectedItem) {
                case WHITE_NOISE:
                    mWhiteNoiseSettingsContainer.setVisibility(View.VISIBLE);
                    break;
                case PINK_NOISE:
                    mPinkNoiseSettingsContainer.setVisibility(View.VISIBLE);
                    break;
                case DEEP_SLEEP:
                    mDeepSleepSettingsContainer.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            // Hide anyway
            mWhiteNoiseSettingsContainer.setVisibility(View.GONE);
            mPinkNoiseSettingsContainer.setVisibility(View.GONE);
            mDeepSleepSettingsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Start the sound player for the selected sound.
     * This function is used along with 'stop'.
     * If a wake-lock is needed it should be acquired separately.
     */
    private void play() {
        Log.d("Debug", "Checking: play(). SelectedSound = " + mSelectedItem);

        // Clearing first releases any earlier loaded pool and removes pending interval and stage
        // runnables before the new ones start.
        stop();

        // Fades the system music volume in while the sample loads; this is separate from the
        // SoundPool gain.
        setStreamVolume();
        // Set before the deep-sleep runnable or a load callback can read it.
        mIsPlaying = true;

        // stop() nulls the pool once a sample has been loaded, so usually a new pool is built
        // here; a pool with nothing loaded is reused.
        if (mSoundPool == null) {
            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            mSoundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttrib)
                    .setMaxStreams(1)
                    .build();
        }

        switch (mSelectedItem) {
            case WHITE_NOISE:
                try {
                    // load is asynchronous, so the sample starts looping only from onLoadComplete.
                    // Any exception from loading is caught and ignored, leaving mIsPlaying set
                    // without sound.
                    mStreamId = mSoundPool.load(mContext, R.raw.white_noise, 1);

                    SoundPool.OnLoadCompleteListener onLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId,
                                                   int status) {
                            // Loop count -1 repeats the sample until it is stopped, at rate 1. The
                            // volume is mSoundPoolVolume, 0.8 under background music and 1
                            // otherwise.
                            mSoundPool.play(mStreamId, mSoundPoolVolume, mSoundPoolVolume,1,
                                    -1,1f);
                        }
                    };

                    mSoundPool.setOnLoadCompleteListener(onLoadCompleteListener);
                } catch (Exception e) {
                }
                break;
            case PINK_NOISE:
                try {
                    mStreamId = mSoundPool.load(mContext, R.raw.pink, 1);

                    SoundPool.OnLoadCompleteListener onLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId,
                                                   int status) {
                            mSoundPool.play(mStreamId, mSoundPoolVolume, mSoundPoolVolume,1,
                                    -1,1f);
                        }
                    };

                    mSoundPool.setOnLoadCompleteListener(onLoadCompleteListener);
                } catch (Exception e) {
                }

                break;
            case DEEP_SLEEP:
                try {
                    // Replaces the Handler from onCreate; stop() clears whichever one is current.
                    // Posting at 0 ms runs the first stage on the next pass of the main loop.
                    mDeepSleepHandler = new Handler();
                    mDeepSleepHandler.postDelayed(new Runnable() {
                        @Override
                        public void run () {
                            // From NO_STATE (−1) the first run reaches ALPHA_WAVES_STATE (0). Each
                            // later run moves one stage on and reposts after that stage's stored
                            // minutes, so a length of 0 moves on at once.
                            deepSleepState++;
                            int timeTillNextSoundInMinutes = 0;
                            boolean keepGoing = true;

                            // A null pool means stop() has run, so the chain ends without
                            // reposting.
                            if (mSoundPool != null) {
                                SoundPool.OnLoadCompleteListener onLoadCompleteListener;
                                switch (deepSleepState) {
                                    case ALPHA_WAVES_STATE:
                                        mStreamId = mSoundPool.load(mContext, R.raw.nine_hz_a, 1);
                                        // Stage lengths come straight from preferences, so each is
                                        // read when its stage begins.
                                        timeTillNextSoundInMinutes = pref.getInt(ALPHA_WAVES_LENGTH_VALUE_KEY, ALPHA_WAVES_LENGTH_VALUE_DEFAULT);

                                        // Play background music
                                        if (mBackgroundMusic.isChecked()) {
                                            playDeepSleepBackgroundMusic();
                                        }
                                        mNowPlaying.setText(getString(R.string.now__playing,
                                                getString(R.string.alpha_waves)));
                                        setNowPlayingText(R.string.alpha_waves);
                                        break;
                                    case SLEEP_LEVEL_ONE_STATE:
                                        mStreamId = mSoundPool.load(mContext, R.raw.seven_hz_a, 1);
                                        timeTillNextSoundInMinutes = pref.getInt(SLEEP_LEVEL_ONE_LENGTH_VALUE_KEY, SLEEP_LEVEL_ONE_LENGTH_VALUE_DEFAULT);
                                        setNowPlayingText(R.string.sleep_level_1);
                                        break;
                                    case SLEEP_LEVEL_TWO_STATE:
                                        mStreamId = mSoundPool.load(mContext, R.raw.five_hz_a, 1);
                                        timeTillNextSoundInMinutes = pref.getInt(SLEEP_LEVEL_TWO_LENGTH_VALUE_KEY, SLEEP_LEVEL_TWO_LENGTH_VALUE_DEFAULT);
                                        setNowPlayingText(R.string.sleep_level_2);
                                        break;
                                    case SLEEP_LEVEL_THREE_STATE:
                                        mStreamId = mSoundPool.load(mContext, R.raw.three_hz_a, 1);
                                        timeTillNextSoundInMinutes = pref.getInt(SLEEP_LEVEL_THREE_LENGTH_VALUE_KEY, SLEEP_LEVEL_THREE_LENGTH_VALUE_DEFAULT);
                                        setNowPlayingText(R.string.sleep_level_3);
                                        break;
                                    case SLEEP_LEVEL_FOUR_STATE:
                                        mStreamId = mSoundPool.load(mContext, R.raw.one_hz_a, 1);
                                        timeTillNextSoundInMinutes = pref.getInt(SLEEP_LEVEL_FOUR_LENGTH_VALUE_KEY, SLEEP_LEVEL_FOUR_LENGTH_VALUE_DEFAULT);
                                        setNowPlayingText(R.string.sleep_level_4);
                                        break;
                                    case END_OF_DEEP_SLEEP_PROGRAM:
                                        keepGoing = false;
                                        // This click takes the Stop branch of the play/stop
                                        // listener, which calls stop(), clears the countdown and
                                        // releases the wake lock.
                                        mPlayPause.performClick();
                                        if (mNowPlaying.getVisibility() == View.VISIBLE) {
                                            mNowPlaying.setVisibility(View.GONE);
                                            mSettingsInfo.setVisibility(View.VISIBLE);
                                        }

                                        // Check if other noise should be played
                                        if (mShouldPlayNoiseWhenDone.isChecked()) {
                                            if (mPlayPinkNoiseWhenDone.isChecked()) {
                                                setSelectedItem(PINK_NOISE);
                                            } else if (mPlayWhiteNoiseWhenDone.isChecked()) {
                                                setSelectedItem(WHITE_NOISE);
                                            }
                                            // A second click starts playback again with the
                                            // selection made just above.
                                            mPlayPause.performClick();
                                        }
                                        break;
                                }

                                // Reads mSoundPoolVolume when the load completes, so a gain
                                // lowered by background music also applies to later stages.
                                onLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
                                    @Override
                                    public void onLoadComplete(SoundPool soundPool, int sampleId,
                                                               int status) {

                                        Log.d("Debug", "Checking: mSoundPool.play");

                                        mSoundPool.play(mStreamId, mSoundPoolVolume, mSoundPoolVolume,1,
                                                -1,1f);
                                    }
                                };

                                // Stopping at the end of the program releases the sound pool
                                if (mSoundPool != null) {
                                    mSoundPool.setOnLoadCompleteListener(onLoadCompleteListener);
                                }
                            } else {
                                keepGoing = false;
                            }

                            Log.d("Debug", "Checking: timeTillNextSoundInMinutes = "
                                    + timeTillNextSoundInMinutes);
                            // keepGoing is false at the end state and when the pool is gone; every
                            // other stage reposts.
                            if (keepGoing) {
                                mDeepSleepHandler.postDelayed(this, timeTillNextSoundInMinutes * MINUTES_TO_MILLISECONDS);
                            }
                        }
                    }, 0);
                } catch (Exception e) {
                }

                break;
        }
    }

    /**
     * Starts the loop player on the music stream, so it follows the system volume set by the fade
     * and the seekbars.
     */
    private void playDeepSleepBackgroundMusic() {
        mPerfectLoopMediaPlayer =
                PerfectLoopMediaPlayer.create(mContext, R.raw.mask_music);
        mPerfectLoopMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPerfectLoopMediaPlayer.start();


        // Lowers SoundPool gain while music plays and, if a sample is playing, plays it again at
        // the new gain.
        mSoundPoolVolume = 0.8f;
        if (mSoundPool != null && mIsPlaying) {
            mSoundPool.play(mStreamId, mSoundPoolVolume, mSoundPoolVolume,1,
                    -1,1f);
        }
    }

    /**
     * Colours and emphasises the prefix up to and including the first colon.
     */
    public void setNowPlayingText(int stringId) {
        String nowPlaying = getString(R.string.now__playing, getString(stringId));
        // Highlight the label up to and including the colon
        int labelEnd = nowPlaying.indexOf(':') + 1;

        // If the text has no colon, indexOf gives −1, labelEnd is 0, and the spans cover nothing.
        Spannable wordToSpan = new SpannableString(nowPlaying);

        wordToSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                        Methods.getGradientAccentColor(pref))),
                0, labelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // When Methods.mediumFontStyleIsNotSupported() reports true, bold stands in for the medium
        // sans-serif family.
        if (Methods.mediumFontStyleIsNotSupported()) {
            wordToSpan.setSpan(new StyleSpan(Typeface.BOLD),
                    0, labelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            wordToSpan.setSpan(new TypefaceSpan("sans-serif-medium"),
                    0, labelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mNowPlaying.setText(wordToSpan, TextView.BufferType.SPANNABLE);
    }

    /**
     * Switches the button text and icon and records the state in mIsPlayButtonVisible, which the
     * click handler and countdowns read.
     */
    private void setPlayPauseButtonDrawable(boolean shouldPlay) {
        Drawable drawable;

        if (shouldPlay) {
            mPlayPause.setText(getString(R.string.play));
            drawable = ContextCompat.getDrawable(mContext, R.drawable.play);
            mIsPlayButtonVisible = true;
        } else {
            mPlayPause.setText(getString(R.string.stop));
            drawable = ContextCompat.getDrawable(mContext, R.drawable.stop);
            mIsPlayButtonVisible = false;
        }

        // Right-to-left languages put the icon on the left and mirror only the play icon.
        if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw")
                || MyAppClass.sDefSystemLanguage.equals("ar")) {
            if (shouldPlay) {
                drawable = Methods.getRotateDrawable(drawable, 180);
            }
            mPlayPause.setCompoundDrawablesWithIntrinsicBounds(drawable, null ,null, null);
        } else {
            mPlayPause.setCompoundDrawablesWithIntrinsicBounds( null, null, drawable, null);
        }
    }

    /**
     * Jumps without animation, so mDx is rebuilt below, the adapter rebinds, and
     * updateSelectedItem refreshes the description and leaves settings mode. Called from a list
     * tap and from the end of deep sleep.
     */
    void setSelectedItem(int selectedItem) {
        if (listLayoutManager != null) {
            listLayoutManager.scrollToPositionWithOffset(selectedItem, (int) mFirstItemWidth);
        }

        // Rebuilds the scroll total to match the jump, because onScrolled may not report it. The
        // unit is mItemWidth. For example, 1080 px gives 360 px items, so selecting 1 gives mDx =
        // -360.
        mDx = ((selectedItem - NUMBER_OF_ITEMS_TO_START_OF_DEFAULT_ITEM) * ((int) mItemWidth));
        mSelectedItem = selectedItem;

        Log.d("Debug", "Checking: mSelectedItem = " + mSelectedItem);
        // Rebinds every row; the list has only five entries.
        mAdapter.notifyDataSetChanged();

        updateSelectedItem();
    }

    /**
     * Scrolls by the gap between the target offset and mDx. Since mFirstItemWidth equals
     * mPaddingItem this is target × mItemWidth − mDx; with 360 px items, target 1 and mDx 400 give
     * −40, a 40 px move back.
     */
    private void scrollListToPosition(RecyclerView recyclerView, int expectedPosition) {
        float missing = expectedPosition * mItemWidth + mFirstItemWidth - mPaddingItem - mDx;
        // A zero gap starts no scroll, so an already centred list produces no further idle event.
        if (missing != 0) {
            recyclerView.smoothScrollBy( (int) missing, 0);
        }
    }

    /**
     * Posted so the scroll runs after pending layout, when newly shown views count toward the
     * bottom.
     */
    private void scrollToBottom(final ScrollView scrollView) {
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Switches between the settings and info icons and labels, tints the icon by theme colour and
     * places it for text direction.
     */
    private void setSettingsInfoButtonDrawable(boolean shouldShowSettings) {
        Drawable drawable;

        if (shouldShowSettings) {
            drawable = ContextCompat.getDrawable(mContext, R.drawable.settings_fall_asleep);
            mSettingsInfo.setText(getString(R.string.settings));
        } else {
            drawable = ContextCompat.getDrawable(mContext, R.drawable.info_icon);
            mSettingsInfo.setText(getString(R.string.info));
        }

        // Colours 5, 7 and 8 tint the icon with the green gradient colour, 6 with the blue
        // gradient text colour, and any other value white.
        switch(pref.getInt("com.fux.alarmclock.themeColor", 1)) {
            case 5:
                drawable.setColorFilter(new PorterDuffColorFilter(
                        ContextCompat.getColor(mContext, R.color.gradient_green_switch_selected_color),
                        PorterDuff.Mode.SRC_IN));
                break;
            case 6:
                drawable.setColorFilter(new PorterDuffColorFilter(
                        ContextCompat.getColor(mContext, R.color.gradient_blue_add_alarm_button_text_color),
                        PorterDuff.Mode.SRC_IN));
                break;
            case 7:
                drawable.setColorFilter(new PorterDuffColorFilter(
                        ContextCompat.getColor(mContext, R.color.gradient_green_switch_selected_color),
                        PorterDuff.Mode.SRC_IN));
                break;
            case 8:
                drawable.setColorFilter(new PorterDuffColorFilter(
                        ContextCompat.getColor(mContext, R.color.gradient_green_switch_selected_color),
                        PorterDuff.Mode.SRC_IN));
                break;
            default:
                drawable.setColorFilter(new PorterDuffColorFilter(
                        ContextCompat.getColor(mContext, R.color.white_primary_text),
                        PorterDuff.Mode.SRC_IN));
                break;

        }

        // In right-to-left languages only the settings icon is mirrored.
        if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw")
                || MyAppClass.sDefSystemLanguage.equals("ar")) {
            if (shouldShowSettings) {
                drawable = Methods.getRotateDrawable(drawable, 180);
            }
            mSettingsInfo.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null ,null);
        } else {
            mSettingsInfo.setCompoundDrawablesWithIntrinsicBounds( null, null, drawable, null);
        }
    }

    /**
     * Set the label text of the given seekbar, highlighting its minutes value.
     */
    private void setValuesText(SeekBar seekBar) {
        String display;
        int numOfDigits = 1;
        // Assumes the formatted text ends with the number, a space and the minutes word; the +1
        // counts that space.
        int numOfMinutesChars = getString(R.string.minutes).length() + 1;
        TextView viewToSet;

        // Each branch reads its value from preferences, which every listener writes before calling
        // here.
        if (mSetAlphaWavesLength.getId() == seekBar.getId()) {
            display = getString(R.string.alpha_waves_length, pref.getInt(ALPHA_WAVES_LENGTH_VALUE_KEY,
                    ALPHA_WAVES_LENGTH_VALUE_DEFAULT));
            viewToSet = mAlphaWavesLengthLabel;
            if (pref.getInt(ALPHA_WAVES_LENGTH_VALUE_KEY,
                    ALPHA_WAVES_LENGTH_VALUE_DEFAULT) > 9) {
                numOfDigits++;
            }
        } else if (mSetSleepLevelOneLength.getId() == seekBar.getId()) {
            display = getString(R.string.sleep_level_one_length, pref.getInt(SLEEP_LEVEL_ONE_LENGTH_VALUE_KEY,
                    SLEEP_LEVEL_ONE_LENGTH_VALUE_DEFAULT));
            viewToSet = mSleepLevelOneLengthLabel;
            if (pref.getInt(SLEEP_LEVEL_ONE_LENGTH_VALUE_KEY,
                    SLEEP_LEVEL_ONE_LENGTH_VALUE_DEFAULT) > 9) {
                numOfDigits++;
            }
        } else if (mSetSleepLevelTwoLength.getId() == seekBar.getId()) {
            display = getString(R.string.sleep_level_two_length, pref.getInt(SLEEP_LEVEL_TWO_LENGTH_VALUE_KEY,
                    SLEEP_LEVEL_TWO_LENGTH_VALUE_DEFAULT));
            viewToSet = mSleepLevelTwoLengthLabel;
            if (pref.getInt(SLEEP_LEVEL_TWO_LENGTH_VALUE_KEY,
                    SLEEP_LEVEL_TWO_LENGTH_VALUE_DEFAULT) > 9) {
                numOfDigits++;
            }
        } else if (mSetSleepLevelThreeLength.getId() == seekBar.getId()) {
            display = getString(R.string.sleep_level_three_length, pref.getInt(SLEEP_LEVEL_THREE_LENGTH_VALUE_KEY,
                    SLEEP_LEVEL_THREE_LENGTH_VALUE_DEFAULT));
            viewToSet = mSleepLevelThreeLengthLabel;
            if (pref.getInt(SLEEP_LEVEL_THREE_LENGTH_VALUE_KEY,
                    SLEEP_LEVEL_THREE_LENGTH_VALUE_DEFAULT) > 9) {
                numOfDigits++;
            }
        } else if (mSetSleepLevelFourLength.getId() == seekBar.getId()) {
            display = getString(R.string.sleep_level_four_length, pref.getInt(SLEEP_LEVEL_FOUR_LENGTH_VALUE_KEY,
                    SLEEP_LEVEL_FOUR_LENGTH_VALUE_DEFAULT));
            viewToSet = mSleepLevelFourLengthLabel;
            if (pref.getInt(SLEEP_LEVEL_FOUR_LENGTH_VALUE_KEY,
                    SLEEP_LEVEL_FOUR_LENGTH_VALUE_DEFAULT) > 9) {
                numOfDigits++;
            }
        } else if (mSetIntervalsOn.getId() == seekBar.getId()) {
            display = getString(R.string.play_for_x_minutes, pref.getInt(PLAY_INTERVALS_VALUE_KEY,
                    PLAY_INTERVALS_VALUE_DEFAULT));
            viewToSet = mIntervalsOnText;
            if (pref.getInt(PLAY_INTERVALS_VALUE_KEY,
                    PLAY_INTERVALS_VALUE_DEFAULT) > 9) {
                numOfDigits++;
            }
        } else {
            // Any bar not matched above is treated as the pause-interval bar.
            display = getString(R.string.pause_for_x_minutes, pref.getInt(PAUSE_INTERVALS_VALUE_KEY,
                    PAUSE_INTERVALS_VALUE_DEFAULT));
            viewToSet = mIntervalsOffText;
            if (pref.getInt(PAUSE_INTERVALS_VALUE_KEY,
                    PAUSE_INTERVALS_VALUE_DEFAULT) > 9) {
                numOfDigits++;
            }
        }

        // For a text such as "Play for 10 minutes" with a 7-letter minutes word: 19 − 8 − 2 = 9,
        // so indices 9 to 11 cover "10".
        int firstNumberIndex = display.length() - numOfMinutesChars - numOfDigits;
        Spannable wordToSpan = new SpannableString(display);
        wordToSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                        Methods.getGradientAccentColor(pref))),
                firstNumberIndex, firstNumberIndex + numOfDigits, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordToSpan.setSpan(new TypefaceSpan("sans-serif-medium"),
                firstNumberIndex, firstNumberIndex + numOfDigits,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewToSet.setText(wordToSpan, TextView.BufferType.SPANNABLE);
    }

    /**
     * Hide/show settings regarding the 'Play in intervals' Checkbox.
     */
    private void showHideIntervalSettings(boolean shouldShow) {
        // Shows or hides both interval texts and both interval bars together.
        if (shouldShow) {
            mIntervalsOnText.setVisibility(View.VISIBLE);
            mIntervalsOffText.setVisibility(View.VISIBLE);
            mSetIntervalsOn.setVisibility(View.VISIBLE);
            mSetIntervalsOff.setVisibility(View.VISIBLE);
        } else {
            mIntervalsOnText.setVisibility(View.GONE);
            mIntervalsOffText.setVisibility(View.GONE);
            mSetIntervalsOn.setVisibility(View.GONE);
            mSetIntervalsOff.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the text of the given timer button.
     * This function is called every second (by the activate timer functions) and decrements the seconds
     * every time. In case of minute it will decrement a minute and set seconds to 59 etc.
     */
    private boolean updateTimer(Button timerButton) {
        boolean isTimerValid = false;

        String timerText = timerButton.getText().toString();

        // Reads fixed two-digit fields at 0–2, 3–5 and 6–8, so the text must have the form
        // HH?MM?SS; a shorter or non-numeric text throws.
        String currentSec = timerText.substring(6, 8);
        String currentMin = timerText.substring(3, 5);
        String currentHour = timerText.substring(0, 2);

        int sec = Integer.parseInt(currentSec);
        int min = Integer.parseInt(currentMin);
        int hour = Integer.parseInt(currentHour);

        // At 00:00:00 the Stop click ends playback and the countdown, the stored span is shown
        // again, and false keeps the caller from reposting.
        if (sec == 0 && min == 0 && hour == 0) {
            // Timer is done. Stop the sound and return..
            mPlayPause.performClick();
            mTimerHandler.removeCallbacksAndMessages(null);
            // The next run starts again from the chosen span.
            setStoredTimerText(timerButton);
        } else {
            // Decrease seconds
            if (sec > 0) {
                // Borrowing example: 00:10:00 becomes 00:09:59 and 01:00:00 becomes 00:59:59.
                sec--;
            } else {
                sec = 59;
                // Decrease minutes
                if (min > 0) {
                    min--;
                } else if (hour > 0) {
                    min = 59;
                    hour--;
                }
            }

            // Every field is padded back to two digits so the next tick finds them at the same
            // positions.
            String hours = Integer.toString(hour);
            if (hour < 10) hours = "0" + hours;
            String minutes = Integer.toString(min);
            if (min < 10) minutes = "0" + minutes;
            String seconds = Integer.toString(sec);
            if (sec < 10) seconds = "0" + seconds;

            // A detached fragment cannot call getString, so no text is set and the false return
            // ends the chain.
            if (isAdded()) {
                timerButton.setText(getString(R.string.timer_text, hours, minutes, seconds));
                isTimerValid = true;
            }
        }
        return isTimerValid;
    }

    /**
     * Shows the span last chosen in the timer dialog (timerProgress + 1 minutes) on a timer button.
     */
    private void setStoredTimerText(Button timerButton) {
        // Example: stored progress 89 gives 90 minutes, shown as "01" and "30".
        int span = pref.getInt(QuickAlarmDialog.TIMER_PROGRESS, QuickAlarmDialog.DEFAULT_PROGRESS_BAR_PROGRESS) + 1;
        timerButton.setText(mContext.getString(R.string.noise_timer_text, (span / 60 < 10 ? "0" : "") + span / 60,
                (span % 60 < 10 ? "0" : "") + span % 60));
    }

    /**
     * The stored progress over 10 is the fade target as a fraction, e.g. the default 8 gives 0.8;
     * all three keys fall back to the pink default.
     */
    private void setStreamVolume() {
        switch (mSelectedItem) {
            case WHITE_NOISE:
                fadeInSound((float)pref.getInt(
                        WHITE_NOISE_VOLUME_KEY, PINK_NOISE_VOLUME_DEFAULT)
                        / 10);
                break;
            case PINK_NOISE:
                fadeInSound((float)pref.getInt(
                        PINK_NOISE_VOLUME_KEY, PINK_NOISE_VOLUME_DEFAULT)
                        / 10);
                break;
            case DEEP_SLEEP:
                fadeInSound((float)pref.getInt(
                        DEEP_SLEEP_VOLUME_KEY, PINK_NOISE_VOLUME_DEFAULT)
                        / 10);
                break;
        }

    }

    /**
     * Stop the sound(s) player, releasing the media player and soundpool.
     * Including stopping all types of sound, and removing all handler messages (for intervals,
     * deep sleep or the fifteen minutes check)
     */
    private void stop() {
        // Cleared before stopMediaPlayer, so that method does not replay the sample at restored
        // gain.
        mIsPlaying = false;

        // Stops background music first; this also restores SoundPool gain to 1 for the next play.
        stopMediaPlayer();

        // Releases only once a sample id exists; a pool that never loaded is kept for play() to
        // reuse.
        if (mSoundPool != null && mStreamId != -1) {
            // Stop stream and release the soundPool.
            mSoundPool.stop(mStreamId);
            mSoundPool.release();
            mSoundPool = null;
        }

        // Removes the pending interval toggle.
        mPlayingInLoopHandler.removeCallbacksAndMessages(null);

        if (mDeepSleepHandler != null) {
            mDeepSleepHandler.removeCallbacksAndMessages(null);
        }

        if (mPlayingForFifteenMinutesHandler != null) {
            mPlayingForFifteenMinutesHandler.removeCallbacksAndMessages(null);
        }

        // Resets the stage counter, so the next deep-sleep run starts again at alpha waves.
        deepSleepState = NO_STATE;

    }

    /**
     * Sets the description for the selected sound; stays silent on any other position.
     */
    private void updateSelectedItem() {
        switch (mSelectedItem) {
            case WHITE_NOISE:
                mNoiseDescription.setText(getString(R.string.white_noise_desc));
                break;
            case PINK_NOISE:
                mNoiseDescription.setText(getString(R.string.pink_noise_desc));
                break;
            case DEEP_SLEEP:
                mNoiseDescription.setText(getString(R.string.deep_sleep_noise_desc));
                break;
        }

        // Clicking the settings button while in settings mode switches back to the description and
        // hides every panel, so a new selection leaves no other sound's panel open.
        if (onSettingsMode) {
            mSettingsInfo.performClick();
        }
    }

    /**
     * Does nothing to the player when none exists.
     */
    private void stopMediaPlayer() {
        Log.d("Debug", "Checking: stopMediaPlayer");
        if(mPerfectLoopMediaPlayer != null) {
            Log.d("Debug", "Checking: mPerfectLoopMediaPlayer != null");
            mPerfectLoopMediaPlayer.reset();
            mPerfectLoopMediaPlayer.stop();
            mPerfectLoopMediaPlayer.release();
            mPerfectLoopMediaPlayer = null;
        }


        // Restore full sound pool volume
        mSoundPoolVolume = 1f;
        // Replays the current sample at full gain if sound is playing.
        if (mSoundPool != null && mIsPlaying) {
            mSoundPool.play(mStreamId, mSoundPoolVolume, mSoundPoolVolume,1,
                    -1,1f);
        }
    }

    /**
     * Adapter over mSounds with two view types: spacers of width mPaddingWidth, and sound items a
     * third of the screen wide.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.CategoryViewHolder> {

        /**
         * View types stored in each SoundItem; getItemViewType maps anything other than a spacer
         * to an item.
         */
        static final int VIEW_TYPE_ITEM = 1;
        static final int VIEW_TYPE_PADDING = 2;

        private ArrayList<SoundItem> mSoundsDataList;
        /**
         * Width given to spacer views, passed in as mFirstItemWidth so edge items can be centred.
         */
        private int mPaddingWidth = 0;

        MyAdapter(ArrayList<SoundItem> data, int paddingWidth) {
            mSoundsDataList = data;
            mPaddingWidth = paddingWidth;
        }

        @Override
        public int getItemCount() {
            return mSoundsDataList.size();
        }

        @Override
        public int getItemViewType (int position) {
            // Only the spacer type is checked, so any other stored type is treated as an item.
            return mSoundsDataList.get(position).mType == VIEW_TYPE_PADDING ? VIEW_TYPE_PADDING : VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            SoundItem item = mSoundsDataList.get(position);

            // Spacers are left unbound. Theme 1 uses blue for items; other themes pick a colour
            // for themeColor 1–8, and any other value keeps the layout's tint.
            if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                holder.ivIcon.setImageDrawable(ContextCompat.getDrawable(mContext, item.getIcon()));
                holder.tvLabel.setMaxLines(2);
                holder.tvLabel.setText(item.getLabel());

                // Set colors of list items by selected theme
                int color = pref.getInt("com.fux.alarmclock.themeColor", 1);
                if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign)
                        != 1) {
                    switch (color) {
                        case 1:
                            ImageViewCompat.setImageTintList(holder.ivIcon, ColorStateList.valueOf
                                    (ContextCompat.getColor(mContext, R.color.teal_accent_fall_asleep)));
                            holder.tvLabel.setTextColor(ContextCompat.getColor(mContext, R.color.teal_accent_fall_asleep));
                            break;
                        case 2:
                            ImageViewCompat.setImageTintList(holder.ivIcon, ColorStateList.valueOf
                                    (ContextCompat.getColor(mContext, R.color.blue_accent_fall_asleep)));
                            holder.tvLabel.setTextColor(ContextCompat.getColor(mContext, R.color.blue_accent_fall_asleep));
                            break;
                        case 3:
                            ImageViewCompat.setImageTintList(holder.ivIcon, ColorStateList.valueOf
                                    (ContextCompat.getColor(mContext, R.color.pink_accent_fall_asleep)));
                            holder.tvLabel.setTextColor(ContextCompat.getColor(mContext, R.color.pink_accent_fall_asleep));
                            break;
                        case 4:
                            ImageViewCompat.setImageTintList(holder.ivIcon, ColorStateList.valueOf
                                    (ContextCompat.getColor(mContext, R.color.orange_accent_fall_asleep)));
                            holder.tvLabel.setTextColor(ContextCompat.getColor(mContext, R.color.orange_accent_fall_asleep));
                            break;
                        case 5:
                            ImageViewCompat.setImageTintList(holder.ivIcon, ColorStateList.valueOf
                                    (ContextCompat.getColor(mContext, R.color.gradient_green_add_alarm_accent_color)));
                            holder.tvLabel.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_green_add_alarm_accent_color));
                            break;
                        case 6:
                            ImageViewCompat.setImageTintList(holder.ivIcon, ColorStateList.valueOf
                                    (ContextCompat.getColor(mContext, R.color.gradient_blue_add_alarm_accent_color)));
                            holder.tvLabel.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_blue_add_alarm_accent_color));
                            break;
                        case 7:
                            ImageViewCompat.setImageTintList(holder.ivIcon, ColorStateList.valueOf
                                    (ContextCompat.getColor(mContext, R.color.gradient_pink_add_alarm_accent_color)));
                            holder.tvLabel.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_pink_add_alarm_accent_color));
                            break;
                        case 8:
                            ImageViewCompat.setImageTintList(holder.ivIcon, ColorStateList.valueOf
                                    (ContextCompat.getColor(mContext, R.color.gradient_orange_add_alarm_accent_color)));
                            holder.tvLabel.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_orange_add_alarm_accent_color));
                            break;
                    }
                } else {
                    ImageViewCompat.setImageTintList(holder.ivIcon, ColorStateList.valueOf
                            (ContextCompat.getColor(mContext, R.color.blue_accent_fall_asleep)));
                    holder.tvLabel.setTextColor(ContextCompat.getColor(mContext, R.color.blue_accent_fall_asleep));
                }
            }
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fall_asleep_item, parent, false);

            CategoryViewHolder vh;
            // Only sound items get the click listener, so a spacer cannot be selected.
            if(viewType == VIEW_TYPE_ITEM) {
                v.setOnClickListener(mOnClickListener);
                vh = new CategoryViewHolder(v);
            }
            else {
                // The holder sets the item width, so the spacer width is set after it.
                vh = new CategoryViewHolder(v);
                RecyclerView.LayoutParams layoutParams =
                        (RecyclerView.LayoutParams)v.getLayoutParams();
                layoutParams.width = mPaddingWidth;
                v.setLayoutParams(layoutParams);
            }

            return vh;
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {

            ImageView ivIcon;
            TextView tvLabel;

            CategoryViewHolder(View itemView) {
                super(itemView);

                // Matches mItemWidth in the scroll arithmetic, so each step of mDx by one item
                // width moves one item.
                itemView.getLayoutParams().width = mScreenWidth / 3;

                tvLabel = (TextView) itemView.findViewById(R.id.tvLabel);
                ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            }
        }

        /**
         * getChildLayoutPosition returns the adapter position, which is the sound type, so a tap
         * selects directly.
         */
        private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedItem(mRecyclerView.getChildLayoutPosition(v));
            }
        };
    }

    /**
     * Holds one list entry: label, drawable id and view type; the adapter decides from the type
     * whether to bind it.
     */
    class SoundItem {

        private int mIcon;
        private String mLabel;

        /**
         * Compared against MyAdapter.VIEW_TYPE_PADDING in getItemViewType.
         */
        int mType;

        SoundItem(String label, int icon, int type) {
            mIcon = icon;
            mLabel = label;
            mType = type;
        }

        public int getIcon() {
            return mIcon;
        }

        public String getLabel() {
            return mLabel;
        }

        public void setIcon(int icon) {
            mIcon = icon;
        }

        public void setLabel(String name) {
            mLabel = name;
        }
    }
}
