/*
 * Runs the screen shown while an alarm rings. onCreate works out which alarm fired, from the
 * arguments, the launching intent or the last saved id, then picks an audio stream and starts
 * local playback through play(); for YouTube tones, onCreateView sets up an embedded player
 * instead. The user ends the alarm by dismissing it, optionally after solving a math question on
 * an on-screen keypad, or by snoozing. Both paths call stop() to undo audio, vibration and volume
 * changes, then reschedule alarms and finish the activity. Optional timers drive auto
 * snooze/dismiss, spoken time announcements through TextToSpeech, and a restart check for a paused
 * video. Default SharedPreferences drive most branches and carry the snooze count, the playback
 * position and the alarm id from one instance to the next.
 */
package com.telnovio.alarmclock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class AlarmNotificationFragment extends Fragment implements TextToSpeech.OnInitListener {

    /**
     * Looping player for local tones. play() replaces it, and stop() saves its position, releases
     * it and sets it to null, so a non-null value means a player is still held.
     */
    private MediaPlayer mPlayer;

    TextView tvAlarmLabel;
    TextView tvHour;
    Alarm mAlarm;
    /**
     * Intent extra key. When true, onCreate builds the alarm to ring from the stored one and
     * overrides its tone with the general alarmTone preference.
     */
    public static final String IS_TEST_DRIVE = "isTestDrive";
    boolean mIsTestDrive = false;
    /**
     * Volume of the chosen stream, read by setAlarmVolume before it changes anything. It starts at
     * -1, and stop() restores it only after it has been captured.
     */
    int currentVolume;
    /**
     * Stream used for playback and volume changes. It is STREAM_ALARM when the alarmStream
     * preference is 1, otherwise STREAM_MUSIC, and onCreate forces STREAM_MUSIC for YouTube tones.
     */
    int stream;
    /**
     * Music stream volume read in onCreate. The alarm-stream paths of play() set the music stream
     * to 0, and stop() writes this value back whenever stream is STREAM_ALARM.
     */
    int stream_music_volume;
    AlarmDatabaseHelper mHelper;
    SharedPreferences pref;
    Ringtone mRingtone;
    View screenContainer;
    Vibrator mVibrator;
    /**
     * Set by play() and cleared by stop(). The Ringtone replay runnable reads it both to decide
     * whether to replay and whether to post itself again.
     */
    boolean mShouldPlayRingtoneAgain;
    /**
     * True only when onCreate had to fall back to the saved "id" preference. In that case the
     * music-stream branches of play() seek the new MediaPlayer to the position stop() stored under
     * CURRENT_ALARM_POSITION.
     */
    boolean reCreated = false;
    AudioManager mAudioManager;
    boolean mIsAudioPlaying;
    Tracker t;
    /**
     * Snooze length in milliseconds, taken from the alarm or the global preference; 10 minutes
     * gives 10 * 60 * 1000 = 600000. snooze() divides it by 60000 again to add whole minutes.
     */
    int mSnoozeTimeout;
    AppCompatButton mDismissYoutube;
    Button mSnoozeYouTube;
    /**
     * Bundle key for the video time saved in onSaveInstanceState and read back in onCreate.
     */
    private static String VIDEO_POSITION_KEY = "videoPosition";
    /**
     * Start offset in milliseconds passed to loadVideo. It is 0 unless a saved instance state held
     * a video time.
     */
    int mVideoPosition;

    YouTubePlayer mYouTubePlayer;
    YouTubePlayerFragment mYouTubePlayerFragment;
    YouTubePlayer.OnInitializedListener mOnInitializedListener;
    /**
     * Last playback event, stored as one of the ON_YOUTUBE_* codes and set to -1 before the player
     * reports anything. The buffering watchdog compares against it ten seconds after each
     * buffering event.
     */
    int mYouTubePlayerState;
    /**
     * True when the tone is a YouTube video and sound is allowed. onCreateView reads it to choose
     * the YouTube layouts, set up the player and skip the big dismiss button.
     */
    boolean mShouldPlayYouTube;
    /**
     * Set by the YouTube dismiss button just before it pauses the player, so onPaused can tell
     * that pause from any other. onPaused clears it after every pause.
     */
    boolean mUserDismissedYoutube;
    /**
     * On and off times in milliseconds for the repeating vibration pattern in play(). onCreate
     * overwrites both from preferences, using the same defaults.
     */
    int singleVibrateLength = 500;
    int pauseBetweenVibrates = 1000;
    /**
     * True unless the timeFormat preference is 1. When false, onCreateView converts the hour to
     * 12-hour form and sets the AM/PM text that is shown and spoken.
     */
    boolean timeFormatOf24Hours;
    LinearLayout mYouTubeMathQuestionContainer;

    Properties mProperties;
    LinearLayout mathQuestionContainer;
    /**
     * Codes stored in mYouTubePlayerState by the playback listener, one per event type.
     */
    private static final int ON_YOUTUBE_PLAYING = 1;
    private static final int ON_YOUTUBE_PAUSED = 2;
    private static final int ON_YOUTUBE_STOPPED = 3;
    private static final int ON_YOUTUBE_BUFFERING = 4;
    private static final int ON_YOUTUBE_SEEK_TO = 5;
    TextView mOperation;
    TextView mEqualsSign;
    TextView mFirstNum;
    TextView mSecondNum;
    TextView mQuestionMark;
    TextView mTimer;
    /**
     * Math question values from Methods.getMathQuestionValues. answer also sets the length of the
     * question-mark placeholder that the user fills in.
     */
    int answer;
    int operation;
    int secondNum;
    int firstNum;
    /**
     * Lifecycle marker: 0 after onCreate, then ON_RESUMED, ON_PAUSED or ON_DESTROYED. Delayed
     * video callbacks check it so they do nothing once the fragment is destroyed.
     */
    int mState;
    Button mButtonStopAlarmBig;
    AppCompatButton dismissShadow;
    FrameLayout dismissContainer;
    /**
     * Preference key for the MediaPlayer position written by stop(), and the seek target when the
     * fragment was recreated.
     */
    static final String CURRENT_ALARM_POSITION = "position";
    /**
     * Intent extra that onPaused puts on the relaunch intent. When it is true, onCreate schedules
     * a check ten seconds later that the video is actually playing.
     */
    private static final String EXTRA_SHOULD_CHECK_IF_YOUTUBE_IS_PLAYING = "checkIfYoutubeIsPlaying";
    /**
     * Values stored in mState by the lifecycle callbacks.
     */
    private static final int ON_RESUMED = 1;
    private static final int ON_PAUSED = 2;
    private static final int ON_DESTROYED = 3;

    /**
     * Preference key that counts snoozes in the current series. snooze() increments it when a
     * limit applies, stopAndNavigateToList() resets it to 0, and onCreateView and the auto
     * snooze/dismiss runnable compare it with the maximum.
     */
    private static final String LAST_SNOOZE_NUMBER = "lastSnoozeNumber";
    ImageButton ibDeleteChar;
    Button btnOne;
    Button btnTwo;
    Button btnThree;
    Button btnFour;
    Button btnFive;
    Button btnSix;
    Button btnSeven;
    Button btnEight;
    Button btnNine;
    Button btnZero;
    Button bDeleteAll;
    /**
     * Typed answer, with a '?' for each digit not yet entered. Keypad digits replace the first
     * '?', and a full string is checked by checkAnswer.
     */
    String mAnswerString;
    RelativeLayout mTimeAndLabelContainer;
    LinearLayout mBottomButtonsContainer;
    /**
     * 60-second timer that runs while the math question covers a paused video. dismissAlarm
     * cancels it so it cannot bring the video back after a right answer.
     */
    CountDownTimer mCountDownTimer;
    Button mButtonSnooze;
    FrameLayout snoozeContainer;

    /**
     * Set in onInit once a speech language is accepted. talk() stays silent while it is false, and
     * that skipped turn is not retried.
     */
    boolean mTalkingAlarmIsReady;
    TextToSpeech mTextToSpeech;
    /**
     * True between the start and the end of an utterance. talk() skips its turn while it is true,
     * so repeats never overlap.
     */
    boolean mTalkingRightNow;
    /**
     * Time parts computed once in onCreateView. They are shown in tvHour and spoken by talk();
     * mAMPM is empty in 24-hour format.
     */
    String mCurrentMinute;
    String mCurrentHour;
    String mAMPM;
    AppCompatButton mSnoozeShadow;
    /**
     * Created only when the talking alarm preference is on. talk() posts to it, and onDestroy
     * removes everything still queued.
     */
    Handler mTalkingAlarmHandler;
    /**
     * Holds the queued gradual-volume steps, so stop() can remove those that have not run yet.
     */
    Handler mVolumeHandler;
    /**
     * Hosting activity captured in onCreate. Later callbacks use it to schedule alarms, get
     * services and finish the screen.
     */
    Activity mContext;
    /**
     * No-op focus listener. It exists so that requestAudioFocus in play() and abandonAudioFocus in
     * stop() pass the same instance.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener;

    /**
     * Keypad handler. A digit goes through addNumber, which may trigger checkAnswer; delete-char
     * trims the last entry through Methods.deleteLastChar; delete-all rebuilds the full
     * placeholder from answer. The question text is refreshed after every click, even for ids not
     * handled here.
     */
    View.OnClickListener mathQuestionButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonOne:
                    addNumber(getResources().getString(R.string.one));
                    break;
                case R.id.buttonTwo:
                    addNumber(getResources().getString(R.string.two));
                    break;
                case R.id.buttonThree:
                    addNumber(getResources().getString(R.string.three));
                    break;
                case R.id.buttonFour:
                    addNumber(getResources().getString(R.string.four));
                    break;
                case R.id.buttonFive:
                    addNumber(getResources().getString(R.string.five));
                    break;
                case R.id.buttonSix:
                    addNumber(getResources().getString(R.string.six));
                    break;
                case R.id.buttonSeven:
                    addNumber(getResources().getString(R.string.seven));
                    break;
                case R.id.buttonEight:
                    addNumber(getResources().getString(R.string.eight));
                    break;
                case R.id.buttonNine:
                    addNumber(getResources().getString(R.string.nine));
                    break;
                case R.id.buttonZero:
                    addNumber(getResources().getString(R.string.zero));
                    break;
                case R.id.ibDeleteChar:
                    mAnswerString = Methods.deleteLastChar(mAnswerString);
                    break;

                case R.id.ibDeleteAllAnswer:
                    mAnswerString = Methods.createAnswerStringQuestionMarks(answer);
                    break;
            }
            mQuestionMark.setText(mAnswerString);
        }
    };
    String mFirstNumAsString;
    String mSecondNumAsString;

    /**
     * Works out the right result for the current operation and compares it with mAnswerString
     * parsed as an int. addNumber calls it once Methods.needToCheckAnswer reports a full answer,
     * and the result decides both the colour and what ifRightAnswerNavigateToList does one second
     * later.
     */
    private void checkAnswer() {
        boolean result = false;
        switch (operation) {
            case Methods.ADDITION:
                if (firstNum + secondNum == Integer.parseInt(mAnswerString))
                    result = true;
                break;

            case Methods.SUBTRACTION:
                // Either difference is accepted because updateMathQuestionTextViews shows the
                // larger number first. For example, firstNum 3 and secondNum 8 are shown as 8 - 3,
                // and the typed 5 matches secondNum - firstNum.
                if (firstNum - secondNum == Integer.parseInt(mAnswerString) ||
                        secondNum - firstNum == Integer.parseInt(mAnswerString))
                    result = true;
                break;

            case Methods.MULTIPLICATION:
                if (firstNum * secondNum == Integer.parseInt(mAnswerString))
                    result = true;
                break;

            case Methods.DIVISION:
                // Integer division truncates, so the typed answer must match the truncated
                // quotient; 17 and 5 need 3.
                if (firstNum / secondNum == Integer.parseInt(mAnswerString))
                    result = true;
                break;
        }

        // Right answers turn green, plain Color.GREEN under theme 1 and resource colours
        // otherwise. The colour stays for the one-second delay before the alarm is dismissed.
        if (result) {
            if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)
                mQuestionMark.setTextColor(Color.GREEN);
            else {
                if (Methods.usingGradientTheme(pref))
                    mQuestionMark.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_right_answer_text_color));
                else
                    mQuestionMark.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondary_accent_green));
            }

            ifRightAnswerNavigateToList(true);
        } else {
            // Wrong answers turn red the same way. After one second the placeholder is reset and
            // the text colour goes back to neutral.
            if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)
                mQuestionMark.setTextColor(Color.RED);
            else {
                if (Methods.usingGradientTheme(pref))
                    mQuestionMark.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_wrong_answer_text_color));
                else
                    mQuestionMark.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondary_accent_red));
            }

            ifRightAnswerNavigateToList(false);
        }
    }

    /**
     * Releases the video player and cancels the countdown first, so neither can resume sound. It
     * then cancels scheduled alarms and deletes snooze alarms before stopAndNavigateToList, which
     * schedules the remaining alarms again.
     */
    private void dismissAlarm() {
        if (mYouTubePlayer != null) {
            mYouTubePlayer.release();
            mYouTubePlayer = null;
        }

        if (mCountDownTimer != null)
            mCountDownTimer.cancel();

        Methods.cancelAlarms(mContext);
        AlarmLab.get(getActivity()).deleteSnoozes();
        stopAndNavigateToList();
    }

    /**
     * Sets the enabled state on the view and, depth first, on every descendant. A null view does
     * nothing. onInitializationSuccess calls it to disable the player fragment's view tree.
     */
    public static void enableDisableView(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);

            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;

                for (int idx = 0; idx < group.getChildCount(); idx++) {
                    enableDisableView(group.getChildAt(idx), enabled);
                }
            }
        }
    }

    /**
     * Milliseconds between volume steps: the ramp time in seconds (preference, default 30) divided
     * by the step count, then multiplied by 1000. The division is integer division done first, so
     * 30 seconds over 7 steps gives 4 * 1000 = 4000 ms.
     */
    private int getIntervalsLength(int maxVolume) {
        return pref.getInt("com.fux.alarmclock.timeTillAlarmVolume", 30) / maxVolume * 1000;
    }

    /**
     * Waits 1000 ms on a Handler of the calling thread so the answer colour can be seen. Then a
     * right answer dismisses the alarm, and a wrong one clears the input for a new try at the same
     * question.
     */
    private void ifRightAnswerNavigateToList(final boolean rightAnswer) {
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rightAnswer) {
                    dismissAlarm();
                } else {
                    mAnswerString = Methods.createAnswerStringQuestionMarks(answer);
                    mQuestionMark.setText(mAnswerString);
                    if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)
                        mQuestionMark.setTextColor(Color.parseColor("#cccccc"));
                    else {
                        if (Methods.usingGradientTheme(pref))
                            mQuestionMark.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_primary_text));
                        else
                            mQuestionMark.setTextColor(ContextCompat.getColor(mContext, R.color.white_secondary_text));
                    }
                }
            }
        }, 1000);
    }

    /**
     * Reads the question for the chosen difficulty (default 1) from the array Methods returns,
     * indexed by Methods constants. The display strings use Arabic digits when the system language
     * is "ar". Finally it builds the '?' placeholder sized from answer.
     */
    private void initializeMathQuestionVariables() {
        int[] problem = null;

        problem = Methods.getMathQuestionValues(pref.getInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1));

        firstNum = problem[Methods.FIRST_NUMBER];
        secondNum = problem[Methods.SECOND_NUMBER];

        if (MyAppClass.sDefSystemLanguage != null && MyAppClass.sDefSystemLanguage.equals("ar")) {
            mFirstNumAsString = Methods.convertToArabic(Integer.toString(firstNum));
            mSecondNumAsString = Methods.convertToArabic(Integer.toString(secondNum));
        } else {
            mFirstNumAsString = Integer.toString(firstNum);
            mSecondNumAsString = Integer.toString(secondNum);
        }

        operation = problem[Methods.MATH_OPERATION];
        answer = problem[Methods.ANSWER];

        mAnswerString = Methods.createAnswerStringQuestionMarks(answer);
    }

    /**
     * Passes the alarm id as the "id" argument. onCreate looks the alarm up by it; without
     * arguments, onCreate uses the launching intent instead.
     */
    public static AlarmNotificationFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        AlarmNotificationFragment fragment = new AlarmNotificationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tries up to four sources in order: the chosen tone in a MediaPlayer, the chosen tone as a
     * Ringtone, the default ringtone in a MediaPlayer, then the default ringtone as a Ringtone.
     * Each later step runs only while fail is set. YouTube tones skip the chosen-tone steps, so
     * when the video path falls back here, the default ringtone plays. Vibration starts last,
     * whatever the audio result.
     */
    private void play(Context context) {
        // Focus is requested on the same stream that plays the tone, with the no-op listener that
        // stop() abandons.
        mAudioManager.requestAudioFocus(afChangeListener,
                // Use the chosen stream.
                stream,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        boolean fail = false;
        // If already playing, stop audio
        stop();
        // Set the flag that we are currently playing
        mIsAudioPlaying = true;
        setAlarmVolume(mAudioManager);
        // Set before any Ringtone exists, so the replay runnable created below keeps going until
        // stop() clears it.
        mShouldPlayRingtoneAgain = true;


        // On the alarm stream, the player is built by hand because the stream type has to be set
        // before prepare(). The music stream is then set to 0, and stop() restores it from
        // stream_music_volume.
        if (stream == AudioManager.STREAM_ALARM && mAlarm.getToneType() != Alarm.YOUTUBE) {
            try {
                if (mAlarm != null) {
                    mPlayer = new MediaPlayer();
                    mPlayer.setDataSource(context, mAlarm.getAlarmTone());
                    mPlayer.setAudioStreamType(stream);
                    mPlayer.prepare();
                    mPlayer.setLooping(true);
                    mPlayer.start();
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            } catch (Exception e) {
                fail = true;
            }
        } else {
            // On the music stream, MediaPlayer.create returns a player that is already prepared. A
            // recreated fragment seeks back to the saved position. A YouTube tone, or a missing
            // alarm with a context, just marks failure.
            try {
                if (mAlarm != null && mAlarm.getToneType() != Alarm.YOUTUBE) {
                    mPlayer = MediaPlayer.create(context, mAlarm.getAlarmTone());
                    if (reCreated) {
                        mPlayer.seekTo(pref.getInt(CURRENT_ALARM_POSITION, 0));
                    }
                    mPlayer.setAudioStreamType(stream);
                    mPlayer.setLooping(true);
                    mPlayer.start();
                } else if (context != null) {
                    fail = true;
                }
            } catch (Exception e) {
                fail = true;
            }
        }

        // Second attempt: the chosen tone through Ringtone with alarm usage. fail is reset only
        // after play() returns, so an exception leaves it set and the default-tone steps still
        // run.
        if (fail && mAlarm.getToneType() != Alarm.YOUTUBE) {
            fail = true;
            try {
                Uri notification = mAlarm.getAlarmTone();
                mRingtone = RingtoneManager.getRingtone(mContext.getApplicationContext(), notification);
                mRingtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                mRingtone.play();
                // Ringtone is not set to loop here. This runnable checks every 10 seconds and
                // replays the tone while mShouldPlayRingtoneAgain holds. It reposts itself only
                // while that flag, which stop() clears, holds, so stop() ends the replays.
                final Handler ringtoneHandler = new Handler();
                ringtoneHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mRingtone.isPlaying() && mShouldPlayRingtoneAgain)
                            mRingtone.play();
                        if (mShouldPlayRingtoneAgain)
                            ringtoneHandler.postDelayed(this, 10000);
                    }
                }, 10000);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                fail = false;
            } catch (Exception e) {

            }
        }

        // Third attempt: the default ringtone URI in a MediaPlayer. It runs after earlier failures
        // and always for YouTube tones, using the same stream split as the first attempt.
        if (fail || mAlarm.getToneType() == Alarm.YOUTUBE) {
            if (stream == AudioManager.STREAM_MUSIC) {
                try {
                    if (mAlarm != null) {
                        mPlayer = MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                        if (reCreated) {
                            mPlayer.seekTo(pref.getInt(CURRENT_ALARM_POSITION, 0));
                        }
                        mPlayer.setAudioStreamType(stream);
                        mPlayer.setLooping(true);
                        mPlayer.start();
                        fail = false;
                    }
                } catch (Exception e) {
                    fail = true;
                }
            } else {
                try {
                    if (mAlarm != null) {
                        mPlayer = new MediaPlayer();
                        mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                        mPlayer.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                        mPlayer.prepare();
                        mPlayer.setLooping(true);
                        mPlayer.start();
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        fail = false;
                    }
                } catch (Exception e) {
                    fail = true;
                }
            }
        }

        // Last attempt: the default ringtone played once as a Ringtone, without the replay
        // runnable. Exceptions are swallowed, so the screen still appears even without sound.
        if (fail) {
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                mRingtone = RingtoneManager.getRingtone(mContext.getApplicationContext(), notification);
                mRingtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                mRingtone.play();
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            } catch (Exception e) {

            }
        }

        // The pattern is {0 ms delay, on, off}, and repeat index 0 loops it until stop() calls
        // cancel(). The defaults give 500 ms of vibration every 1.5 s.
        if (pref.getBoolean("com.fux.alarmclock.vibrate", false)) {
            mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = {0, Long.valueOf(singleVibrateLength), Long.valueOf(pauseBetweenVibrates)};
            mVibrator.vibrate(pattern, 0);
        }
    }

    /**
     * Target volume is the stream maximum scaled by the alarm's percentage, then truncated.
     * currentVolume is saved first so stop() can restore it. A SecurityException from the system
     * is ignored, leaving the volume as it was. The YouTube path also calls this directly, because
     * play() is not used for videos.
     */
    private void setAlarmVolume(AudioManager audioManager) {
        double streamMaxVolume = audioManager.getStreamMaxVolume(stream);
        currentVolume = audioManager.getStreamVolume(stream);
        // Example: stream maximum 15 and alarm maximum 80 give (15 / 100) * 80 = 12.
        final int maxVolume = (int) ((streamMaxVolume / 100) * mAlarm.getMaxVolume());

        if (pref.getBoolean("com.fux.alarmclock.volumeIncreaseGradually", false)) {
            try {
                // Gradual mode starts at volume 1, and the queued steps raise it from there.
                audioManager.setStreamVolume(stream, 1, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            } catch (SecurityException e) {

            }
            // A new Handler each call, so stop() clears only the steps queued by the latest call.
            mVolumeHandler = new Handler();
            // Each step is scheduled at i intervals from now rather than chained, so the runnables
            // are all queued at once. stop() removes those still queued.
            for (int i = 1; i < maxVolume; i++) {
                // maxVolume - 1 steps, each raising the volume by one from the start level of 1.
                // Step i runs at i intervals, and the interval is computed for maxVolume - 1
                // steps. With a target of 12 and a 30-second ramp there are 11 steps, each
                // interval is 30 / 11 = 2 s, and the last step runs at 22 s.
                mVolumeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the live volume each time, so a change made by the user during the
                        // ramp carries into the next step.
                        int volume = audioManager.getStreamVolume(stream);
                        volume++;
                        try {
                            audioManager.setStreamVolume(stream, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        } catch (SecurityException e) {

                        }
                    }
                }, getIntervalsLength(maxVolume - 1) * i);
            }
        } else {
            try {
                audioManager.setStreamVolume(stream, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            } catch (SecurityException e) {

            }
        }
    }

    /**
     * Cancels scheduled alarms and removes every earlier launch-app alarm, so only this one
     * remains. It then stores a new alarm timeLaunchApp + 2 minutes from now (8 + 2 = 10 by
     * default) with the same tone and volume. It does not schedule anything; its callers run
     * Methods.setAlarms afterwards.
     */
    private void setCheckIWokeUpAlarm() {
        Methods.cancelAlarms(mContext);
        AlarmLab.get(mContext).deleteLaunchAppAlarms();
        Alarm checkIAmAwakeAlarm = new Alarm(mContext, false);
        checkIAmAwakeAlarm.setCheckIAmAwake(Alarm.LAUNCH_APP);
        checkIAmAwakeAlarm.setHourOfDay(Methods.getCurrentHourOfDay());
        checkIAmAwakeAlarm.setMinute(Methods.getCurrentMinute());
        checkIAmAwakeAlarm.setAlarmTone(mAlarm.getAlarmTone());
        checkIAmAwakeAlarm.setMaxVolume(mAlarm.getMaxVolume());

        Methods.addMinutesToTheAlarmTime(checkIAmAwakeAlarm, pref.getInt("com.fux.alarmclock.timeTillLaunchApp", 8) + 2);

        mHelper.insertAlarm(checkIAmAwakeAlarm);
    }

    /**
     * Margins are 8 dp on all sides for the big size. The medium size keeps 8 dp sides but uses 24
     * dp at the top and 72 dp at the bottom. The button fills its container minus 4 dp on the
     * right and bottom, which leaves the shadow view showing there.
     */
    private void setGradientBigMediumSnoozeButton(boolean isBigDisplay, View mainView, LinearLayout.LayoutParams params) {
        int displayMarginDP = 8;
        int displayMarginPx = (int) Methods.dpToPixels(displayMarginDP, mContext);

        if (isBigDisplay)
            params.setMargins(displayMarginPx, displayMarginPx, displayMarginPx, displayMarginPx);
        else
            params.setMargins(displayMarginPx, (int) Methods.dpToPixels(24, mContext), displayMarginPx, (int) Methods.dpToPixels(72, mContext));

        snoozeContainer.setLayoutParams(params);

        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        int shadowDimsPx = (int) Methods.dpToPixels(4, mContext);
        buttonParams.setMargins(0, 0, shadowDimsPx, shadowDimsPx);
        mButtonSnooze.setLayoutParams(buttonParams);
        mButtonSnooze.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        mButtonSnooze.setTextColor(ContextCompat.getColor(mContext, R.color.white_primary_text));
        mButtonSnooze.setBackground(getResources().getDrawable(R.drawable.dimsmiss_gradient, null));
        mSnoozeShadow.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes play() and setAlarmVolume step by step: focus, player, ringtone, replay flag,
     * vibration, pending volume steps, stream volume, and the music stream when alarm-stream
     * playback muted it. Each step either checks for null or only cancels and resets, so a second
     * call does not throw.
     */
    private void stop() {
        // Handle Audio
        mAudioManager.abandonAudioFocus(afChangeListener);

        if (mPlayer != null) {
            // The position is saved before release so that a recreated fragment (reCreated) can
            // seek back to it.
            pref.edit().putInt(CURRENT_ALARM_POSITION, mPlayer.getCurrentPosition()).apply();
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
            mIsAudioPlaying = false;
        }

        if (mRingtone != null && mRingtone.isPlaying()) {
            mRingtone.stop();
        }
        mShouldPlayRingtoneAgain = false;

        if (mVibrator != null) {
            mVibrator.cancel();
        }

        if (mVolumeHandler != null)
            mVolumeHandler.removeCallbacksAndMessages(null);

        // -1 means setAlarmVolume never ran, so there is no level to restore.
        if (currentVolume > -1) {
            try {
                // If user changed the volume (current value is not -1), change back the volume
                mAudioManager.setStreamVolume(stream, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            } catch (SecurityException e) {

            }
        }


        // Only the alarm-stream paths of play() set the music stream to 0, so only then is it
        // restored.
        if (stream == AudioManager.STREAM_ALARM) {
            try {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, stream_music_volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            } catch (SecurityException e) {

            }
        }
    }

    /**
     * Common end for every dismiss path. It stops sound, releases the video, resets the snooze
     * count and updates the alarm that fired. Then, depending on the checkIWokeUp preference, it
     * may ask about or schedule a check-awake alarm. Every branch ends by scheduling alarms,
     * posting the next-alarm notification and finishing the activity; in the dialog branch that
     * happens only after a button press.
     */
    private void stopAndNavigateToList() {
        stop();

        if (mYouTubePlayer != null) {
            mYouTubePlayer.release();
            mYouTubePlayer = null;
        }

        mIsAudioPlaying = false;
        pref.edit().putInt(LAST_SNOOZE_NUMBER, 0).apply();

        boolean needToCheckWhetherUserWokeUp = false;

        if (mAlarm != null) {
            // A LAUNCH_ALARM alarm is the check-awake alarm itself. It is deleted from the
            // database and the schedule is rebuilt without it, and the user is then asked whether
            // to check again.
            if (mAlarm.isCheckIAmAwake() == Alarm.LAUNCH_ALARM) {
                Methods.cancelAlarms(mContext);
                // Delete the "check if I am awake" alarm
                mHelper.deleteAlarm(mAlarm.getId());
                Methods.setAlarms(mContext);
                needToCheckWhetherUserWokeUp = true;
            } else if (mAlarm.oneTimeAlarm()) {
                mAlarm.setOn(Alarm.INACTIVE);
                mHelper.updateAlarm(mAlarm);
                Methods.setAlarms(mContext);
            }
        }

        // Check if we need the app to ask the user if he woke up or not
        if (pref.getBoolean("com.fux.alarmclock.checkIWokeUp", false)) {
            // If this is the "Check if I am awake" alarm, ask whether to check again
            if (needToCheckWhetherUserWokeUp) {
                // Both minute values in the message add 2 to their preferences, matching the + 2
                // used in setCheckIWokeUpAlarm. With the defaults the message shows 10 and 15.
                AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.normalDialogCustom))
                        .setMessage(getResources().getString(R.string.should_i_check_again_you_awake,
                                pref.getInt("com.fux.alarmclock.timeTillLaunchApp", 8) + 2,
                                pref.getInt("com.fux.alarmclock.timeTillLaunchAlarm", 13) + 2))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Set the alarm here.
                                setCheckIWokeUpAlarm();
                                Methods.setAlarms(mContext);
                                Methods.createNotificationForNextAlarm(mContext.getApplicationContext());
                                mContext.finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Methods.setAlarms(mContext);
                                Methods.createNotificationForNextAlarm(mContext.getApplicationContext());
                                mContext.finish();
                            }
                        }).show();
                // Text sizes are changed after show(), because the dialog's message view and
                // buttons exist only then.
                TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                if (textView != null)
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_bold));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_bold));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_bold));
            } else {
                // For an ordinary alarm, a check-awake alarm is set unless the alarm is a snooze
                // and the after-snooze preference is false. The schedule and notification are
                // refreshed either way.
                if (mAlarm != null) {
                    // Check if this is a snooze and if we need to set the "Check if I woke up" alarm after a snooze
                    if (!mAlarm.isSnooze() || pref.getBoolean("com.fux.alarmclock.timeTillLaunchAlarmAfterSnooze", true))
                        setCheckIWokeUpAlarm();
                }
                Methods.setAlarms(mContext);
                Methods.createNotificationForNextAlarm(mContext.getApplicationContext());
                mContext.finish();
            }
        } else {
            Methods.setAlarms(mContext);
            Methods.createNotificationForNextAlarm(mContext.getApplicationContext());
            mContext.finish();
        }
    }

    /**
     * Posts one speech attempt after talkingInterval ms. The onDone callback set in onInit calls
     * talk() again, so the repeats form a chain. A turn is skipped, not retried, while speech is
     * still running or TextToSpeech is not ready.
     */
    private void talk(final int talkingInterval) {
        mTalkingAlarmHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mTalkingRightNow) {
                    try {
                        if (mTalkingAlarmIsReady) {
                            String toSay = "";
                            // The spoken text is the hour, minute and AM/PM text, each followed by
                            // a space, then the label text. Either part can be switched off by its
                            // preference.
                            if (pref.getBoolean("com.fux.alarmclock.sayTheTime", true))
                                toSay = mCurrentHour + " " + mCurrentMinute + " " + mAMPM + " ";
                            if (pref.getBoolean("com.fux.alarmclock.sayTheLabel", true))
                                toSay += tvAlarmLabel.getText().toString();
                            // QUEUE_FLUSH drops anything still queued, and utterance id "1" makes
                            // the progress listener fire.
                            mTextToSpeech.speak(toSay, TextToSpeech.QUEUE_FLUSH, null, "1");
                        }
                    } catch (IllegalArgumentException e) {

                    }
                }
            }
        }, talkingInterval);
    }

    /**
     * Sets the question text. For subtraction with firstNum < secondNum, the two displayed numbers
     * are swapped while the fields stay as they are, which is why checkAnswer accepts both
     * differences.
     */
    private void updateMathQuestionTextViews() {
        // If the operation is minus, and the first number is smaller then the second number, change the order,
        // or else it will be negative numbers and I don't have negative numbers question
        if (Methods.getOperation(operation).equals("-") && firstNum < secondNum) {
            mFirstNum.setText(mSecondNumAsString);
            mSecondNum.setText(mFirstNumAsString);
        } else {
            mFirstNum.setText(mFirstNumAsString);
            mSecondNum.setText(mSecondNumAsString);
        }
        mOperation.setText(Methods.getOperation(operation));

        mQuestionMark.setText(mAnswerString);
    }

    // This is the method that happens after the user pressed on a number on the screen of the app
    protected void addNumber(String numberAsString) {
        // Replaces the first '?' with the pressed digit and stops there, so "??" followed by 4
        // becomes "4?". Once Methods.needToCheckAnswer accepts the string, the answer is checked.
        // When no '?' is left, the press changes nothing.
        for (int i = 0; i < mAnswerString.length(); i++) {
            if (mAnswerString.charAt(i) == '?') {
                mAnswerString = Methods.replaceCharInString(mAnswerString, i, numberAsString);
                if (Methods.needToCheckAnswer(mAnswerString)) {
                    checkAnswer();
                }
                break;
            }
        }
    }

    /**
     * The order matters: preferences and the stream come first, then the alarm is resolved, and
     * only then do the stream override, the snooze length and playback use it. The auto
     * snooze/dismiss timer, TextToSpeech and the video restart check are set up last, each behind
     * its own preference or extra.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mState = 0;
        if (savedInstanceState != null) {
            // Restores the video time saved by onSaveInstanceState, so a recreated player resumes
            // where it was.
            mVideoPosition = savedInstanceState.getInt(VIDEO_POSITION_KEY, 0);
        } else {
            mVideoPosition = 0;
        }

        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {

            }
        };
        mUserDismissedYoutube = false;
        mIsAudioPlaying = false;

        try {
            t = ((MyAppClass) getActivity().getApplication()).getTracker();
        } catch (ClassCastException e) {

        }
        if (t != null)
            t.enableAdvertisingIdCollection(true);

        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Only the value 1 selects the alarm stream; the default of -1 and any other value select
        // the music stream.
        if (pref.getInt("com.fux.alarmclock.alarmStream", -1) == 1)
            stream = AudioManager.STREAM_ALARM;
        else
            stream = AudioManager.STREAM_MUSIC;

        // -1 tells stop() that no volume has been captured yet.
        currentVolume = -1;
        stream_music_volume = 0;

        stream_music_volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Intent intent = getActivity().getIntent();
        mIsTestDrive = intent.getBooleanExtra(IS_TEST_DRIVE, false);

        ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);

        mContext = getActivity();

        singleVibrateLength = pref.getInt("com.fux.alarmclock.vibrateLength", 500);
        pauseBetweenVibrates = pref.getInt("com.fux.alarmclock.timeBetweenVibrates", 1000);

        timeFormatOf24Hours = pref.getInt("com.fux.alarmclock.timeFormat",
                Methods.getDefaultTimeFormat(getActivity())) != 1;

        // If the user enabled the math question to dismiss alarm features, generate the first number,
        // second number, answer accordingly to the difficulty level and operation
        if (pref.getBoolean("com.fux.alarmclock.questionToDismissAlert", false))
            initializeMathQuestionVariables();

        Bundle args = getArguments();
        mHelper = new AlarmDatabaseHelper(getActivity());
        if (args != null) {
            int id = args.getInt("id", -1);
            if (id != -1) {
                // A test drive with an id rings a new Alarm built from the stored one, with the
                // tone taken from the general alarmTone preference.
                if (mIsTestDrive) {
                    mAlarm = new Alarm(AlarmLab.get(getActivity()).getAlarm(id), getActivity());
                    Uri alarmToneUri = Uri.parse(pref.getString("com.fux.alarmclock.alarmTone",
                            SettingsFragment.PREF_ALARM_TONE_DEFAULT));
                    mAlarm.setAlarmTone(alarmToneUri);
                } else {
                    mAlarm = AlarmLab.get(mContext).getAlarm(id);
                }
            }

        } else {
            if (mIsTestDrive) {
                mAlarm = new Alarm(mContext, true);
            } else {
                // With no id in the intent, the id that onDestroy saved is used and reCreated is
                // set, so play() resumes the tone position. An intent id instead gets a new Alarm
                // built from the stored one.
                int id = intent.getIntExtra("id", -1);
                if (id == -1) {
                    mAlarm = AlarmLab.get(getActivity()).getAlarm(pref.getInt("id", -1));
                    reCreated = true;
                } else
                    mAlarm = new Alarm(AlarmLab.get(getActivity()).getAlarm(id), getActivity());
            }
        }


        // YouTube alarm tones always play on the music stream
        if (mAlarm.getToneType() == Alarm.YOUTUBE)
            stream = AudioManager.STREAM_MUSIC;

        // If the user opted for individual snooze settings, use this alarm snooze interval length (user can choose the interval length
        // for each alarm separately)
        if (pref.getBoolean("com.fux.individualSnoozeSettings", false)) {
            // Minutes to milliseconds: 5 gives 5 * 60 * 1000 = 300000.
            mSnoozeTimeout = mAlarm.getSnoozeIntervalLength() * 60 * 1000;
        }
        // If the user uses general settings for snooze intervals, use the global snooze interval length settings
        else {
            mSnoozeTimeout = pref.getInt("com.fux.alarmclock.snoozeTime", 10) * 60 * 1000;
        }

        // If the phone is not on silence mode OR if it is, but the user opted to let the app to wake up
        // even if the phone is on silence mode, play the alarm tone. Also, check if the alarm tone is a YouTube link
        if ((mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) ||
                pref.getBoolean("com.fux.alarmclock.workOnSilenceMode", true)) {
            // Videos are not played here; onCreateView sets up the player when mShouldPlayYouTube
            // is true. When the phone is silent and the preference forbids sound, neither happens,
            // and the flag stays false.
            if (mAlarm.getToneType() != Alarm.YOUTUBE) {
                play(mContext);
                mShouldPlayYouTube = false;
            } else
                mShouldPlayYouTube = true;
        }


        // If the auto-snooze/dismiss option is on, create a runnable that will perform the auto snooze/dismiss, and
        // a handler that will run the runnable
        if (pref.getBoolean("com.fux.alarmclock.autoSnoozeDismiss", false)) {
            // Create a runnable that will perform the auto snooze/dismiss
            final Runnable mAutoSnoozeDismissRunnable = new Runnable() {
                @Override
                public void run() {
                    // Runs only if the fragment is still attached. It cancels alarms and deletes
                    // snoozes, then dismisses if snoozeAfterAutoDismiss is off or the count has
                    // reached a limited maximum, and snoozes otherwise. For example, with a
                    // maximum of 3 and a count of 3 it dismisses; with a count of 2 it snoozes.
                    if (AlarmNotificationFragment.this.isAdded()) {
                        Methods.cancelAlarms(mContext);
                        AlarmLab.get(mContext).deleteSnoozes();

                        if (pref.getBoolean("com.fux.alarmclock.snoozeAfterAutoDismiss", true)) {
                            if (pref.getBoolean("com.fux.individualSnoozeSettings", false)) {
                                if (mAlarm.getMaxNumOfSnoozes() != SnoozeSettingsDialog.UNLIMITED_NUMBER_OF_SNOOZES) {
                                    if (pref.getInt(LAST_SNOOZE_NUMBER, 0) == mAlarm.getMaxNumOfSnoozes()) {
                                        stopAndNavigateToList();
                                    } else
                                        snooze();
                                } else
                                    snooze();
                            } else {
                                if (pref.getInt("com.fux.alarmclock.maxSnoozesNumber", 10) != SnoozeSettingsDialog.UNLIMITED_NUMBER_OF_SNOOZES) {
                                    if (pref.getInt(LAST_SNOOZE_NUMBER, 0) == pref.getInt("com.fux.alarmclock.maxSnoozesNumber", 10)) {
                                        stopAndNavigateToList();
                                    } else
                                        snooze();
                                } else
                                    snooze();
                            }
                        } else {
                            stopAndNavigateToList();
                        }
                    }
                }
            };

            // Make sure that the time of the runnable task won't interfere with the time of the next alarm

            // Create a handler that will run the created runnable task
            Alarm nextAlarm = AlarmLab.get(getActivity()).getNextActiveAlarm();
            // -1000 stands in when there is no next active alarm.
            long nextAlarmSeconds = 0;
            if (nextAlarm != null)
                nextAlarmSeconds = nextAlarm.getNextAlarmTime() / 1000;
            else
                nextAlarmSeconds = -1000;

            // The preference is in milliseconds, 300000 by default, which gives 300 seconds here.
            long autoDismissSeconds = pref.getInt("com.fux.alarmclock.autoAutoDismissTimeout", 300000) / 1000;

            // If the next alarm would happen at the same time as the auto-dismiss timeout, it is better to set
            // the auto dismiss timeout to be 25 seconds before it
            if (nextAlarmSeconds == autoDismissSeconds)
                autoDismissSeconds -= 25;

            Handler handler = new Handler();
            // Seconds back to milliseconds for postDelayed.
            handler.postDelayed(mAutoSnoozeDismissRunnable, autoDismissSeconds * 1000);
        }

        mTalkingAlarmIsReady = false;

        // Check if the user wants to use the talking alarm feature
        if (pref.getBoolean("com.fux.alarmclock.talkingAlarm", false)) {
            // Initialization is asynchronous and ends in onInit, which sets mTalkingAlarmIsReady.
            // Speech uses alarm usage whenever the alarm stream is chosen.
            mTextToSpeech = new TextToSpeech(mContext, this);

            // Check if we should set the audio to alarm stream or music stream
            if (stream == AudioManager.STREAM_ALARM)
                mTextToSpeech.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());

            mTalkingAlarmHandler = new Handler();
        }

        if (intent.hasExtra(EXTRA_SHOULD_CHECK_IF_YOUTUBE_IS_PLAYING)) {
            if (intent.getBooleanExtra(EXTRA_SHOULD_CHECK_IF_YOUTUBE_IS_PLAYING, false)) {
                // Comes from the relaunch in onPaused. Ten seconds later the activity finishes if
                // the player exists but is not playing, or if the player throws
                // IllegalStateException because it was released.
                Log.d("Debug", "Checking: Will check if alarm is playing in 10 seconds");
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Debug", "Checking: Checking if alarm is playing now");
                        // Check if YouTube alarm is playing
                        try {
                            if (mYouTubePlayer != null && !mYouTubePlayer.isPlaying()) {
                                mContext.finish();
                            }
                        } catch (IllegalStateException e) {
                            Log.d("Debug", "Checking: IllegalStateException");
                            mContext.finish();
                        }
                    }
                }, 10000);
            }
        }
    }

    /**
     * Builds the screen in stages: the layout for theme, gradient and YouTube; the time and label;
     * either the math keypad or the big dismiss button; the YouTube player and its buttons; snooze
     * visibility, size and count; and finally the accent colours. Later stages reuse views found
     * by earlier ones.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // inflate the correct layout according to the user preferences (current chosen app design theme)
        // and depending if the user chose a YouTube video as the alarm tone
        View v;
        // Theme 1 has only two layouts and uses the material YouTube layout for videos. The other
        // themes choose between gradient and material versions.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            if (mShouldPlayYouTube)
                v = inflater.inflate(R.layout.fragment_alarm_alert_material_youtube, parent, false);
            else
                v = inflater.inflate(R.layout.fragment_alarm_alert, parent, false);
        } else {
            if (mShouldPlayYouTube) {
                if (Methods.usingGradientTheme(pref))
                    v = inflater.inflate(R.layout.fragment_alarm_alert_gradient_youtube, parent, false);
                else
                    v = inflater.inflate(R.layout.fragment_alarm_alert_material_youtube, parent, false);
            } else {
                if (Methods.usingGradientTheme(pref))
                    v = inflater.inflate(R.layout.fragment_alarm_alert_gradient, parent, false);
                else
                    v = inflater.inflate(R.layout.fragment_alarm_alert_material, parent, false);
            }
        }

        screenContainer = v;

        tvAlarmLabel = (TextView) v.findViewById(R.id.tvAlarmLabel);
        tvHour = (TextView) v.findViewById(R.id.tvNotificationHour);

        // The hour comes from the current clock, not from the alarm. In 12-hour format Methods
        // converts it and supplies the AM/PM text.
        mCurrentHour = Integer.toString(Methods.getCurrentHourOfDay());
        mAMPM = "";
        if (!timeFormatOf24Hours) {
            mCurrentHour = Methods.getHourOfDayAsTimeFormatOf12Hours(mCurrentHour);
            mAMPM = Methods.amOrPm(Methods.getCurrentHourOfDay());
        }
        mCurrentMinute = Methods.getCurrentMinuteAsString();

        // Arabic system language shows Arabic digits; mCurrentHour and mCurrentMinute keep the
        // plain digits used for speech.
        if (MyAppClass.sDefSystemLanguage != null && MyAppClass.sDefSystemLanguage.equals("ar")) {
            tvHour.setText(getString(R.string.alert_time, Methods.convertToArabic(mCurrentHour),
                    Methods.convertToArabic(mCurrentMinute), mAMPM));
        } else {
            tvHour.setText(getString(R.string.alert_time, mCurrentHour, mCurrentMinute, mAMPM));
        }

        if (mAlarm != null)
            tvAlarmLabel.setText(mAlarm.toString());
        else
            tvAlarmLabel.setText("");

        // An empty label is removed from the layout rather than left as blank space.
        if (tvAlarmLabel.getText().toString().equals(""))
            tvAlarmLabel.setVisibility(View.GONE);

        mathQuestionContainer = (LinearLayout) v.findViewById(R.id.llTwoAlarmNotification);

        // If the user enabled the math question to dismiss alarm feature, set the math question layout and
        // create the buttons
        if (pref.getBoolean("com.fux.alarmclock.questionToDismissAlert", false)) {
            // The font is applied only outside the gradient theme.
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Merienda-Regular.ttf");

            mFirstNum = (TextView) v.findViewById(R.id.tvMathFirstNum);
            mSecondNum = (TextView) v.findViewById(R.id.tvMathSecondNum);
            mOperation = (TextView) v.findViewById(R.id.tvMathOperation);
            mEqualsSign = (TextView) v.findViewById(R.id.tvMathEqualesSign);
            mQuestionMark = (TextView) v.findViewById(R.id.tvMathFirstQuestionMark);

            if (!Methods.usingGradientTheme(pref)) {
                // Set the font of all the text views of the math question on the form
                mFirstNum.setTypeface(tf);
                mSecondNum.setTypeface(tf);
                mOperation.setTypeface(tf);
                mEqualsSign.setTypeface(tf);
                mQuestionMark.setTypeface(tf);
            }

            // Set text size depending on the difficulty level the user chose
            if (pref.getInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1) == Methods.MEDIUM) {
                // A dimension in pixels divided by the screen density gives a value that is then
                // treated as sp. For example, 96 px at density 2 gives 48 sp.
                mFirstNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.alert_math_question_medium) / getResources().getDisplayMetrics().density);
                mSecondNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.alert_math_question_medium) / getResources().getDisplayMetrics().density);
                mOperation.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.alert_math_question_medium) / getResources().getDisplayMetrics().density);
                mEqualsSign.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.alert_math_question_medium) / getResources().getDisplayMetrics().density);
                mQuestionMark.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.alert_math_question_medium) / getResources().getDisplayMetrics().density);
            } else if (pref.getInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1) == Methods.GENIUS) {
                mFirstNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.alert_math_question_genius) / getResources().getDisplayMetrics().density);
                mSecondNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.alert_math_question_genius) / getResources().getDisplayMetrics().density);
                mOperation.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.alert_math_question_genius) / getResources().getDisplayMetrics().density);
                mEqualsSign.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.alert_math_question_genius) / getResources().getDisplayMetrics().density);
                mQuestionMark.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.alert_math_question_genius) / getResources().getDisplayMetrics().density);
            }

            updateMathQuestionTextViews();

            btnOne = (Button) v.findViewById(R.id.buttonOne);
            btnOne.setOnClickListener(mathQuestionButtonListener);
            btnTwo = (Button) v.findViewById(R.id.buttonTwo);
            btnTwo.setOnClickListener(mathQuestionButtonListener);
            btnThree = (Button) v.findViewById(R.id.buttonThree);
            btnThree.setOnClickListener(mathQuestionButtonListener);
            btnFour = (Button) v.findViewById(R.id.buttonFour);
            btnFour.setOnClickListener(mathQuestionButtonListener);
            btnFive = (Button) v.findViewById(R.id.buttonFive);
            btnFive.setOnClickListener(mathQuestionButtonListener);
            btnSix = (Button) v.findViewById(R.id.buttonSix);
            btnSix.setOnClickListener(mathQuestionButtonListener);
            btnSeven = (Button) v.findViewById(R.id.buttonSeven);
            btnSeven.setOnClickListener(mathQuestionButtonListener);
            btnEight = (Button) v.findViewById(R.id.buttonEight);
            btnEight.setOnClickListener(mathQuestionButtonListener);
            btnNine = (Button) v.findViewById(R.id.buttonNine);
            btnNine.setOnClickListener(mathQuestionButtonListener);
            btnZero = (Button) v.findViewById(R.id.buttonZero);
            btnZero.setOnClickListener(mathQuestionButtonListener);
            ibDeleteChar = (ImageButton) v.findViewById(R.id.ibDeleteChar);
            ibDeleteChar.setOnClickListener(mathQuestionButtonListener);
            bDeleteAll = (Button) v.findViewById(R.id.ibDeleteAllAnswer);
            bDeleteAll.setOnClickListener(mathQuestionButtonListener);

            // Tints are set for every theme except theme 1, and for theme 1 only on the YouTube
            // layout. Theme 1 then uses the standard blue.
            if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) != 1
                    || mShouldPlayYouTube) {
                int accent = R.color.dark_primary_accent;
                int pressed = R.color.gradient_blue_math_question_pressed_background;
                int calculatorBackground = R.color.gradient_blue_math_question_background;
                int buttonColor = R.color.white_primary_text;

                if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)
                    accent = R.color.standard_android_blue;
                else {
                    // Colours 1 to 4 change only the accent. Colours 5 to 8 also set the pressed
                    // colour, the keypad background and the text colour, and anything else keeps
                    // the blue defaults set above.
                    switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
                        case 1:
                            accent = R.color.dark_primary_accent;
                            break;
                        case 2:
                            accent = R.color.blue_accent;
                            break;
                        case 3:
                            accent = R.color.pink_accent;
                            break;
                        case 4:
                            accent = R.color.deep_orange_accent;
                            break;
                        case 5:
                            accent = R.color.gradient_green_add_alarm_accent_color;
                            pressed = R.color.gradient_green_math_question_pressed_background;
                            calculatorBackground = R.color.gradient_green_snooze_small_button_text_color;
                            buttonColor = R.color.gradient_green_switch_selected_color;
                            break;
                        case 6:
                            accent = R.color.gradient_blue_add_alarm_accent_color;
                            pressed = R.color.gradient_blue_math_question_pressed_background;
                            calculatorBackground = R.color.gradient_blue_math_question_background;
                            buttonColor = R.color.white_primary_text;
                            break;
                        case 7:
                            accent = R.color.gradient_pink_add_alarm_accent_color;
                            pressed = R.color.gradient_pink_math_question_pressed_background;
                            calculatorBackground = R.color.gradient_pink_math_question_background;
                            buttonColor = R.color.gradient_green_switch_selected_color;
                            break;
                        case 8:
                            accent = R.color.gradient_pink_add_alarm_accent_color;
                            pressed = R.color.gradient_orange_math_question_pressed_background;
                            calculatorBackground = R.color.gradient_orange_math_question_background;
                            buttonColor = R.color.gradient_green_switch_selected_color;
                            break;
                    }
                }

                // Outside the gradient theme, a single accent tint is used for every state.
                if (!Methods.usingGradientTheme(pref)) {
                    ViewCompat.setBackgroundTintList(btnOne, ContextCompat.getColorStateList(mContext, accent));
                    ViewCompat.setBackgroundTintList(btnTwo, ContextCompat.getColorStateList(mContext, accent));
                    ViewCompat.setBackgroundTintList(btnThree, ContextCompat.getColorStateList(mContext, accent));
                    ViewCompat.setBackgroundTintList(btnFour, ContextCompat.getColorStateList(mContext, accent));
                    ViewCompat.setBackgroundTintList(btnFive, ContextCompat.getColorStateList(mContext, accent));
                    ViewCompat.setBackgroundTintList(btnSix, ContextCompat.getColorStateList(mContext, accent));
                    ViewCompat.setBackgroundTintList(btnSeven, ContextCompat.getColorStateList(mContext, accent));
                    ViewCompat.setBackgroundTintList(btnEight, ContextCompat.getColorStateList(mContext, accent));
                    ViewCompat.setBackgroundTintList(btnNine, ContextCompat.getColorStateList(mContext, accent));
                    ViewCompat.setBackgroundTintList(btnZero, ContextCompat.getColorStateList(mContext, accent));
                    ViewCompat.setBackgroundTintList(ibDeleteChar, ContextCompat.getColorStateList(mContext, accent));
                    ViewCompat.setBackgroundTintList(bDeleteAll, ContextCompat.getColorStateList(mContext, accent));
                } else {
                    // A ColorStateList uses the first entry that matches, so any unpressed state
                    // shows the accent and the pressed state shows the pressed colour.
                    ColorStateList buttonBackgroundList = new ColorStateList(
                            new int[][]{
                                    new int[]{-android.R.attr.state_pressed},
                                    new int[]{android.R.attr.state_pressed},
                            },
                            new int[]{
                                    ContextCompat.getColor(mContext, accent),
                                    ContextCompat.getColor(mContext, pressed)
                            }
                    );
                    ViewCompat.setBackgroundTintList(btnOne, buttonBackgroundList);
                    ViewCompat.setBackgroundTintList(btnTwo, buttonBackgroundList);
                    ViewCompat.setBackgroundTintList(btnThree, buttonBackgroundList);
                    ViewCompat.setBackgroundTintList(btnFour, buttonBackgroundList);
                    ViewCompat.setBackgroundTintList(btnFive, buttonBackgroundList);
                    ViewCompat.setBackgroundTintList(btnSix, buttonBackgroundList);
                    ViewCompat.setBackgroundTintList(btnSeven, buttonBackgroundList);
                    ViewCompat.setBackgroundTintList(btnEight, buttonBackgroundList);
                    ViewCompat.setBackgroundTintList(btnNine, buttonBackgroundList);
                    ViewCompat.setBackgroundTintList(btnZero, buttonBackgroundList);
                    ViewCompat.setBackgroundTintList(ibDeleteChar, buttonBackgroundList);
                    ViewCompat.setBackgroundTintList(bDeleteAll, buttonBackgroundList);
                    btnOne.setTextColor(ContextCompat.getColor(mContext, buttonColor));
                    btnTwo.setTextColor(ContextCompat.getColor(mContext, buttonColor));
                    btnThree.setTextColor(ContextCompat.getColor(mContext, buttonColor));
                    btnFour.setTextColor(ContextCompat.getColor(mContext, buttonColor));
                    btnFive.setTextColor(ContextCompat.getColor(mContext, buttonColor));
                    btnSix.setTextColor(ContextCompat.getColor(mContext, buttonColor));
                    btnSeven.setTextColor(ContextCompat.getColor(mContext, buttonColor));
                    btnEight.setTextColor(ContextCompat.getColor(mContext, buttonColor));
                    btnNine.setTextColor(ContextCompat.getColor(mContext, buttonColor));
                    btnZero.setTextColor(ContextCompat.getColor(mContext, buttonColor));
                    // The delete-char key is an image, so it is tinted and given the gradient icon
                    // instead of a text colour.
                    ibDeleteChar.setImageTintList(ContextCompat.getColorStateList(mContext, buttonColor));
                    ibDeleteChar.setImageResource(R.drawable.ic_clear_gradient);
                    bDeleteAll.setTextColor(ContextCompat.getColor(mContext, buttonColor));

                    LinearLayout calculatorBackgroundView = (LinearLayout) v.findViewById(R.id.llMathQuestionBackground);
                    if (calculatorBackgroundView != null)
                        ViewCompat.setBackgroundTintList(calculatorBackgroundView, ContextCompat.getColorStateList(mContext, calculatorBackground));
                }
            }
        }

        // If the user doesn't need the math question to dismiss the alarm, and the alarm tone is not a YouTube link,
        // show the big dismiss button
        else {
            // The big dismiss button is used only when there is no math question and no video; the
            // YouTube layout has its own dismiss button.
            if (!mShouldPlayYouTube) {
                mathQuestionContainer.setVisibility(View.GONE);
                mButtonStopAlarmBig = (Button) v.findViewById(R.id.btnStopAlarmBig);
                dismissShadow = v.findViewById(R.id.btnDismissShadow);
                dismissContainer = v.findViewById(R.id.flDismissContainer);
                mButtonStopAlarmBig.setVisibility(View.VISIBLE);
                mButtonStopAlarmBig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same steps as dismissAlarm, without the video and countdown cleanup,
                        // because this button exists only without a video.
                        Methods.cancelAlarms(mContext);
                        AlarmLab.get(getActivity()).deleteSnoozes();
                        stopAndNavigateToList();
                    }
                });

                if (Methods.usingGradientTheme(pref)) {
                    dismissContainer.setVisibility(View.VISIBLE);
                    // Hides the shadow while the button is held, then shows it again and clicks on
                    // release. Returning true consumes the events, so the click comes only from
                    // performClick. Other actions return false.
                    mButtonStopAlarmBig.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    dismissShadow.setVisibility(View.GONE);
                                    return true;
                                case MotionEvent.ACTION_UP:
                                    dismissShadow.setVisibility(View.VISIBLE);
                                    mButtonStopAlarmBig.performClick();
                                    return true;
                            }
                            return false;
                        }
                    });
                }
            }
        }

        // The player fragment lives in the child fragment manager and initializes asynchronously
        // with the key read from an asset. On success it sets the volume, disables the player
        // view, loads the video at the saved time and attaches listeners that loop the video, fall
        // back to play() and watch for pauses and stalls.
        if (mShouldPlayYouTube) {
            mYouTubePlayerState = -1;

            mYouTubePlayerFragment = (YouTubePlayerFragment) getChildFragmentManager().findFragmentById(R.id.ypvAlert);
            mYouTubePlayerFragment.getView().setBackgroundColor(Color.TRANSPARENT);
            mOnInitializedListener = new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

                }

                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean success) {
                    // play() is not used for videos, so the alarm volume is applied here, on the
                    // music stream.
                    setAlarmVolume((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE));
                    enableDisableView(mYouTubePlayerFragment.getView(), false);

                    mYouTubePlayer = youTubePlayer;
                    mYouTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
                    try {
                        // The tone Uri's string form is passed as the video id. If loading throws,
                        // the player is paused and play() falls back to a local ringtone.
                        mYouTubePlayer.loadVideo(mAlarm.getAlarmTone().toString(), mVideoPosition);
                    } catch (IllegalStateException e) {
                        if (mYouTubePlayer != null)
                            mYouTubePlayer.pause();
                        play(mContext);
                    } catch (NullPointerException e) {
                        if (mYouTubePlayer != null)
                            mYouTubePlayer.pause();
                        play(mContext);
                    }
                    mYouTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                        @Override
                        public void onLoading() {

                        }

                        @Override
                        public void onLoaded(String s) {

                        }

                        @Override
                        public void onAdStarted() {

                        }

                        @Override
                        public void onVideoStarted() {

                        }

                        @Override
                        public void onVideoEnded() {
                            // The video is reloaded from the start when it ends, so it keeps
                            // looping until dismissed.
                            mYouTubePlayer.loadVideo(mAlarm.getAlarmTone().toString());
                        }

                        @Override
                        public void onError(YouTubePlayer.ErrorReason errorReason) {
                            // Fall back to the regular tone player
                            play(mContext);
                        }
                    });
                    mYouTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                        @Override
                        public void onPlaying() {
                            mYouTubePlayerState = ON_YOUTUBE_PLAYING;
                        }

                        @Override
                        public void onPaused() {
                            // A pause the user did not cause finishes the activity and starts it
                            // again with EXTRA_SHOULD_CHECK_IF_YOUTUBE_IS_PLAYING. CLEAR_TOP with
                            // REORDER_TO_FRONT brings the alarm screen back, and the new onCreate
                            // schedules the ten-second check.
                            mYouTubePlayerState = ON_YOUTUBE_PAUSED;
                            // If the user didn't dismiss the alarm and the fragment is added to the activity,
                            // restart the activity and check later whether the video is playing
                            if (!mUserDismissedYoutube && AlarmNotificationFragment.this.isAdded()) {
                                mContext.finish();
                                Intent restartIntent = mContext.getIntent();
                                restartIntent.putExtra(EXTRA_SHOULD_CHECK_IF_YOUTUBE_IS_PLAYING, true);
                                restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                startActivity(restartIntent);
                            }
                            mUserDismissedYoutube = false;
                        }

                        @Override
                        public void onStopped() {
                            mYouTubePlayerState = ON_YOUTUBE_STOPPED;
                        }

                        @Override
                        public void onBuffering(boolean b) {
                            // Each buffering event posts its own check. If the state is still
                            // buffering ten seconds later and the fragment is not destroyed, the
                            // video is released and play() takes over with a local ringtone.
                            mYouTubePlayerState = ON_YOUTUBE_BUFFERING;
                            android.os.Handler handler = new android.os.Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mState != ON_DESTROYED) {
                                        if (mYouTubePlayerState == ON_YOUTUBE_BUFFERING) {
                                            if (mYouTubePlayer != null) {
                                                mYouTubePlayer.pause();
                                                mYouTubePlayer.release();
                                                mYouTubePlayer = null;
                                            }
                                            play(mContext);
                                        }
                                    }
                                }
                            }, 10000);
                        }

                        @Override
                        public void onSeekTo(int i) {
                            mYouTubePlayerState = ON_YOUTUBE_SEEK_TO;
                        }
                    });
                }
            };
            // If the asset cannot be read, the IOException is ignored and getProperty then returns
            // null as the key.
            mProperties = new Properties();

            try {
                InputStream inputStream = getActivity().getAssets().open("youtube.properties");
                mProperties.load(inputStream);
                inputStream.close();
            } catch (IOException e) {

            }
            mYouTubePlayerFragment.initialize(mProperties.getProperty("youtube.apikeyandroidNew"), mOnInitializedListener);

            mDismissYoutube = (AppCompatButton) v.findViewById(R.id.btnStopAlarmBigYoutube);
            // With the math question on, the video pauses, the controls and player fragment fade
            // out, the question fades in and a 60-second countdown starts. When it runs out,
            // everything comes back and the video resumes. Without the question, the video is
            // released and the alarm ends at once.
            mDismissYoutube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mark the pause as user-initiated so onPaused won't restart the activity
                    mUserDismissedYoutube = true;
                    if (mYouTubePlayer != null)
                        mYouTubePlayer.pause();

                    if (pref.getBoolean("com.fux.alarmclock.questionToDismissAlert", false)) {
                        mBottomButtonsContainer.setVisibility(View.GONE);
                        if (mTimeAndLabelContainer != null)
                            mTimeAndLabelContainer.setVisibility(View.GONE);

                        if (Methods.usingGradientTheme(pref)) {
                            tvHour.setVisibility(View.GONE);
                            tvAlarmLabel.setVisibility(View.GONE);
                        }

                        getChildFragmentManager().beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).hide(mYouTubePlayerFragment).commit();

                        // Fades the container's alpha to 1 over 500 ms and sets it VISIBLE when
                        // the animation ends.
                        mYouTubeMathQuestionContainer.animate().setDuration(500).alpha(1).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mYouTubeMathQuestionContainer.setVisibility(View.VISIBLE);
                            }
                        });

                        mCountDownTimer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Shows the whole seconds left; 45300 ms remaining shows "45".
                                mTimer.setText(Integer.toString((int) (millisUntilFinished / 1000)));
                            }

                            @Override
                            public void onFinish() {
                                mYouTubeMathQuestionContainer.setVisibility(View.GONE);
                                mBottomButtonsContainer.setVisibility(View.VISIBLE);

                                if (mTimeAndLabelContainer != null)
                                    mTimeAndLabelContainer.setVisibility(View.VISIBLE);

                                if (Methods.usingGradientTheme(pref)) {
                                    tvHour.setVisibility(View.VISIBLE);
                                    tvAlarmLabel.setVisibility(View.VISIBLE);
                                }

                                FragmentManager manager = getChildFragmentManager();
                                try {
                                    // commitAllowingStateLoss is used because the timer can finish
                                    // after the fragment's state has been saved.
                                    manager.beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).show(mYouTubePlayerFragment).commitAllowingStateLoss();
                                } catch (NullPointerException e) {

                                }

                                // cancel() stops the countdown, so a later tick cannot overwrite
                                // the restored screen.
                                cancel();
                                try {
                                    if (mYouTubePlayer != null)
                                        mYouTubePlayer.play();
                                } catch (IllegalStateException e) {

                                }
                            }
                        }.start();
                    } else {
                        if (mYouTubePlayer != null) {
                            mYouTubePlayer.release();
                            mYouTubePlayer = null;
                        }
                        Methods.cancelAlarms(mContext);
                        AlarmLab.get(getActivity()).deleteSnoozes();
                        stopAndNavigateToList();
                    }
                }
            });

            mSnoozeYouTube = (Button) v.findViewById(R.id.btnSnoozeYoutube);
            mSnoozeYouTube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snooze();
                }
            });

            mYouTubeMathQuestionContainer = (LinearLayout) v.findViewById(R.id.llYouTubeMathQuestionContainer);
            mBottomButtonsContainer = v.findViewById(R.id.llYoutubeButtons);
            mTimeAndLabelContainer = v.findViewById(R.id.rlTimeAndLabelContainer);
            mTimer = (TextView) v.findViewById(R.id.tvTimer);

            // With an empty label, the hour moves to the top centre with an 8 dp top margin, and
            // the separator and label are hidden.
            if (mAlarm.toString().length() < 1) {
                RelativeLayout.LayoutParams yHourParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                yHourParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                yHourParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                yHourParams.setMargins(0, (int) Methods.dpToPixels(8, mContext), 0, 0);
                tvHour.setLayoutParams(yHourParams);
                tvHour.setGravity(Gravity.CENTER);

                TextView sep = (TextView) v.findViewById(R.id.tvSep);
                if (sep != null)
                    sep.setVisibility(View.GONE);
                tvAlarmLabel.setVisibility(View.GONE);
            }
        }

        // Looked up for every layout; some layouts may lack these views, which is why later code
        // checks them for null.
        mButtonSnooze = (Button) v.findViewById(R.id.btnSnooze);
        snoozeContainer = v.findViewById(R.id.flSnoozeContainer);

        if (mShouldPlayYouTube) {
            switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
                case 5:
                    // Video button colours change only for theme colours 5 to 8; other values keep
                    // the layout's own colours.
                    ViewCompat.setBackgroundTintList(mSnoozeYouTube, ContextCompat.getColorStateList(mContext, R.color.gradient_green_delete_button_color));
                    ViewCompat.setBackgroundTintList(mDismissYoutube, ContextCompat.getColorStateList(mContext, R.color.gradient_green_add_alarm_accent_color));
                    mSnoozeYouTube.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_green_switch_selected_color));
                    mDismissYoutube.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_green_switch_selected_color));
                    break;
                case 6:
                    ViewCompat.setBackgroundTintList(mSnoozeYouTube, ContextCompat.getColorStateList(mContext, R.color.gradient_blue_light_primary_dark));
                    ViewCompat.setBackgroundTintList(mDismissYoutube, ContextCompat.getColorStateList(mContext, R.color.gradient_blue_add_alarm_accent_color));
                    mSnoozeYouTube.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_blue_add_alarm_button_text_color));
                    mDismissYoutube.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_blue_add_alarm_button_text_color));
                    break;
                case 7:
                    ViewCompat.setBackgroundTintList(mSnoozeYouTube, ContextCompat.getColorStateList(mContext, R.color.gradient_pink_delete_button_color));
                    ViewCompat.setBackgroundTintList(mDismissYoutube, ContextCompat.getColorStateList(mContext, R.color.gradient_pink_add_alarm_accent_color));
                    mSnoozeYouTube.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_green_switch_selected_color));
                    mDismissYoutube.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_green_switch_selected_color));
                    break;
                case 8:
                    ViewCompat.setBackgroundTintList(mSnoozeYouTube, ContextCompat.getColorStateList(mContext, R.color.gradient_orange_delete_button_color));
                    ViewCompat.setBackgroundTintList(mDismissYoutube, ContextCompat.getColorStateList(mContext, R.color.gradient_orange_add_alarm_accent_color));
                    mSnoozeYouTube.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_green_switch_selected_color));
                    mDismissYoutube.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_green_switch_selected_color));
                    break;
            }
        }

        // If the snooze feature is enabled
        if (pref.getBoolean("com.fux.alarmclock.snooze", false) &&
                !pref.getBoolean("com.fux.individualSnoozeSettings", false) ||

                pref.getBoolean("com.fux.individualSnoozeSettings", false) &&
                        (mAlarm.isAllowSnooze() && pref.getBoolean("com.fux.alarmclock.snooze", false))) {
            // Reached when the global snooze preference is on and either individual settings are
            // off, or they are on and this alarm allows snoozing. The global preference is
            // required in both cases.
            if (Methods.usingGradientTheme(pref) && snoozeContainer != null)
                snoozeContainer.setVisibility(View.VISIBLE);

            if (mButtonSnooze != null) {
                mButtonSnooze.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snooze();
                    }
                });
            }

            // Size 1, the default, keeps the layout's size; 2 is medium and 3 is big. For videos,
            // colours 5 to 8 were already set above.
            if (pref.getInt("com.fux.snoozeButtonSize", 1) != 1) {
                if (!mShouldPlayYouTube) {
                    switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
                        case 5:
                            ViewCompat.setBackgroundTintList(mButtonSnooze, ContextCompat.getColorStateList(mContext, R.color.gradient_green_snooze_big_button_color));
                            break;
                        case 6:
                            ViewCompat.setBackgroundTintList(mButtonSnooze, ContextCompat.getColorStateList(mContext, R.color.gradient_blue_snooze_big_button_color));
                            break;
                        case 7:
                            ViewCompat.setBackgroundTintList(mButtonSnooze, ContextCompat.getColorStateList(mContext, R.color.gradient_pink_snooze_big_button_color));
                            break;
                        case 8:
                            ViewCompat.setBackgroundTintList(mButtonSnooze, ContextCompat.getColorStateList(mContext, R.color.gradient_orange_snooze_big_button_color));
                            break;
                    }
                }

                // For videos, medium gives snooze and dismiss equal halves (weight 0.5 each) with
                // 4 dp between them. Big lets snooze take the width that dismiss, sized to its
                // content, leaves free. The gradient theme fixes the height at 36 dp.
                if (mAlarm.getToneType() == Alarm.YOUTUBE) {
                    if (pref.getInt("com.fux.snoozeButtonSize", 1) == 2) {
                        LinearLayout.LayoutParams snoozeButtonParams;

                        if (Methods.usingGradientTheme(pref))
                            snoozeButtonParams = new LinearLayout.LayoutParams(0, (int) Methods.dpToPixels(36, mContext), 0.5f);
                        else
                            snoozeButtonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);

                        snoozeButtonParams.setMarginEnd((int) Methods.dpToPixels(4, mContext));
                        mSnoozeYouTube.setLayoutParams(snoozeButtonParams);

                        LinearLayout.LayoutParams dismissButtonParams;
                        if (Methods.usingGradientTheme(pref))
                            dismissButtonParams = new LinearLayout.LayoutParams(0, (int) Methods.dpToPixels(36, mContext), 0.5f);
                        else
                            dismissButtonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);

                        dismissButtonParams.setMarginStart((int) Methods.dpToPixels(4, mContext));
                        mDismissYoutube.setLayoutParams(dismissButtonParams);
                    } else if (pref.getInt("com.fux.snoozeButtonSize", 1) == 3) {
                        LinearLayout.LayoutParams snoozeParams;

                        if (Methods.usingGradientTheme(pref)) {
                            snoozeParams = new LinearLayout.LayoutParams(0, (int) Methods.dpToPixels(36, mContext), 1f);
                        } else
                            snoozeParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                        snoozeParams.setMarginEnd((int) Methods.dpToPixels(4, mContext));
                        mSnoozeYouTube.setLayoutParams(snoozeParams);

                        LinearLayout.LayoutParams dismissParams;

                        if (Methods.usingGradientTheme(pref)) {
                            dismissParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) Methods.dpToPixels(36, mContext));
                        } else
                            dismissParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        dismissParams.setMarginStart((int) Methods.dpToPixels(4, mContext));
                        mDismissYoutube.setLayoutParams(dismissParams);
                    }
                } else {
                    // With the math question outside the gradient theme, the question area spans
                    // the full width and snooze takes the remaining height with weight 1. Theme 1
                    // adds margins.
                    if (pref.getBoolean("com.fux.alarmclock.questionToDismissAlert", false)) {
                        if (!Methods.usingGradientTheme(pref)) {
                            LinearLayout.LayoutParams llMathQuestionLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            mathQuestionContainer.setLayoutParams(llMathQuestionLayoutParams);

                            LinearLayout.LayoutParams buttonWeightLayoutParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

                            if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                                buttonWeightLayoutParams.setMargins(
                                        (int) getResources().getDimension(R.dimen.settings_checkbox_margin_size),
                                        (int) getResources().getDimension(R.dimen.activity_vertical_margin),
                                        (int) getResources().getDimension(R.dimen.settings_checkbox_margin_size),
                                        (int) getResources().getDimension(R.dimen.settings_checkbox_margin_size));
                            }

                            mButtonSnooze.setLayoutParams(buttonWeightLayoutParams);
                        }
                    } else {
                        if (Methods.usingGradientTheme(pref)) {
                            // The gradient snooze button gets the same press behaviour as the
                            // dismiss button: the shadow hides while it is held and a click comes
                            // on release.
                            mSnoozeShadow = v.findViewById(R.id.btnSnoozeShadow);
                            mButtonSnooze.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    switch (motionEvent.getAction()) {
                                        case MotionEvent.ACTION_DOWN:
                                            mSnoozeShadow.setVisibility(View.GONE);
                                            return true;
                                        case MotionEvent.ACTION_UP:
                                            mSnoozeShadow.setVisibility(View.VISIBLE);
                                            mButtonSnooze.performClick();
                                            return true;
                                    }
                                    return false;
                                }
                            });
                        }
                        // Snooze button size is resized to medium
                        if (pref.getInt("com.fux.snoozeButtonSize", 1) == 2) {
                            if (Methods.usingGradientTheme(pref)) {
                                // Medium on gradient: the dismiss container gets a fixed 104 dp
                                // height with weight 0, and the snooze container gets the medium
                                // margins.
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dismissContainer.getLayoutParams();
                                params.weight = 0;
                                params.height = (int) Methods.dpToPixels(104, mContext);
                                dismissContainer.setLayoutParams(params);

                                setGradientBigMediumSnoozeButton(false, v, params);
                            } else {
                                // Medium outside gradient: snooze and dismiss split the height
                                // equally with weight 0.5 each. Theme 1 changes the margins
                                // between the two setLayoutParams calls.
                                LinearLayout.LayoutParams mediumWeightParams = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f);

                                if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                                    mediumWeightParams.setMargins((int) getResources().getDimension(R.dimen.settings_checkbox_margin_size),
                                            (int) getResources().getDimension(R.dimen.settings_checkbox_margin_size),
                                            (int) getResources().getDimension(R.dimen.settings_checkbox_margin_size),
                                            (int) getResources().getDimension(R.dimen.settings_checkbox_margin_size));
                                }

                                mButtonSnooze.setLayoutParams(mediumWeightParams);

                                if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                                    mediumWeightParams.setMargins((int) getResources().getDimension(R.dimen.settings_checkbox_margin_size),
                                            0,
                                            (int) getResources().getDimension(R.dimen.settings_checkbox_margin_size),
                                            (int) getResources().getDimension(R.dimen.activity_vertical_margin));
                                }

                                mButtonStopAlarmBig.setLayoutParams(mediumWeightParams);
                            }
                        }

                        // Snooze button size is resize to big
                        else if (pref.getInt("com.fux.snoozeButtonSize", 1) == 3) {
                            if (Methods.usingGradientTheme(pref)) {
                                // Big on gradient: the snooze container takes the free height with
                                // weight 1 and 8 dp margins, while the dismiss container drops to
                                // a fixed 72 dp.
                                setGradientBigMediumSnoozeButton(true, v,
                                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

                                FrameLayout dismissContainer = v.findViewById(R.id.flDismissContainer);
                                LinearLayout.LayoutParams dismissContainerParams = (LinearLayout.LayoutParams) dismissContainer.getLayoutParams();
                                dismissContainerParams.weight = 0;
                                dismissContainerParams.height = (int) Methods.dpToPixels(72, mContext);
                                dismissContainer.setLayoutParams(dismissContainerParams);
                            } else {
                                // Big outside gradient: snooze fills the free height with weight
                                // 1. Dismiss gets the standard button height under theme 1, and
                                // its content height otherwise.
                                LinearLayout.LayoutParams bigWeightParams = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);

                                if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                                    bigWeightParams.setMargins((int) getResources().getDimension(R.dimen.settings_checkbox_margin_size),
                                            (int) getResources().getDimension(R.dimen.settings_checkbox_margin_size),
                                            (int) getResources().getDimension(R.dimen.settings_checkbox_margin_size),
                                            (int) getResources().getDimension(R.dimen.settings_checkbox_margin_size));
                                }

                                mButtonSnooze.setLayoutParams(bigWeightParams);

                                LinearLayout.LayoutParams dismissParams;

                                if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)
                                    dismissParams = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            (int) getResources().getDimension(R.dimen.standard_button_size));
                                else
                                    dismissParams = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
                                    dismissParams.setMargins((int) getResources().getDimension(R.dimen.settings_checkbox_margin_size),
                                            0,
                                            (int) getResources().getDimension(R.dimen.settings_checkbox_margin_size),
                                            (int) getResources().getDimension(R.dimen.activity_vertical_margin));
                                }

                                mButtonStopAlarmBig.setLayoutParams(dismissParams);
                            }
                        }
                    }
                }
            }
            // Small snooze button on the gradient theme: transparent while pressed
            else if (Methods.usingGradientTheme(pref) && !mShouldPlayYouTube) {
                // The small gradient snooze button defaults to the blue colour; colours 5 to 8 set
                // their own colour and text colour.
                int snoozeColor = R.color.gradient_blue_light_primary_dark;
                switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
                    case 5:
                        snoozeColor = R.color.gradient_green_snooze_small_button_color;
                        mButtonSnooze.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_green_snooze_small_button_text_color));
                        break;
                    case 6:
                        snoozeColor = R.color.gradient_blue_light_primary_dark;
                        mButtonSnooze.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_blue_add_alarm_button_text_color));
                        break;
                    case 7:
                        snoozeColor = R.color.gradient_pink_snooze_small_button_color;
                        mButtonSnooze.setTextColor(ContextCompat.getColor(mContext, R.color.white_primary_text));
                        break;
                    case 8:
                        snoozeColor = R.color.gradient_orange_snooze_small_button_color;
                        mButtonSnooze.setTextColor(ContextCompat.getColor(mContext, R.color.white_primary_text));
                        break;
                }
                // The pressed entry comes first, so it shows transparent while held, and any
                // enabled state shows the colour.
                ColorStateList snoozeBackgroundList = new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_pressed},
                                new int[]{android.R.attr.state_enabled},
                        },
                        new int[]{
                                ContextCompat.getColor(mContext, android.R.color.transparent),
                                ContextCompat.getColor(mContext, snoozeColor)
                        }
                );
                ViewCompat.setBackgroundTintList(mButtonSnooze, snoozeBackgroundList);
            }

            // Once the count equals a limited maximum, the snooze button is hidden. Otherwise its
            // text becomes "Snooze (n/max)" with n = count + 1, so a count of 1 with a maximum of
            // 3 shows "(2/3)". An unlimited maximum leaves the text unchanged.
            if (pref.getBoolean("com.fux.individualSnoozeSettings", false)) {
                // If the max number of snoozes val is not "No limits" (set on 10)
                if (mAlarm.getMaxNumOfSnoozes() != SnoozeSettingsDialog.UNLIMITED_NUMBER_OF_SNOOZES) {
                    // If the last snooze counter val is equal to the max number val, hide the snooze button
                    if (pref.getInt(LAST_SNOOZE_NUMBER, 0) == mAlarm.getMaxNumOfSnoozes()) {
                        if (mAlarm.getToneType() != Alarm.YOUTUBE)
                            mButtonSnooze.setVisibility(View.GONE);
                        else
                            mSnoozeYouTube.setVisibility(View.GONE);
                    } else {
                        // Show the snooze count next to the snooze button text
                        String snoozePlusMaxNumberString = getResources().getString(R.string.snooze) + " (";
                        snoozePlusMaxNumberString += (pref.getInt(LAST_SNOOZE_NUMBER, 0) + 1) + "/";
                        snoozePlusMaxNumberString += (mAlarm.getMaxNumOfSnoozes()) + ")";
                        if (mAlarm.getToneType() != Alarm.YOUTUBE)
                            mButtonSnooze.setText(snoozePlusMaxNumberString);
                        else
                            mSnoozeYouTube.setText(snoozePlusMaxNumberString);
                    }
                }
            } else {
                // Same rule as above, using the global maxSnoozesNumber preference (default 10).
                if (pref.getInt("com.fux.alarmclock.maxSnoozesNumber", 10) != SnoozeSettingsDialog.UNLIMITED_NUMBER_OF_SNOOZES) {
                    // If the last snooze number reached the max number, hide the snooze button
                    if (pref.getInt(LAST_SNOOZE_NUMBER, 0) == pref.getInt("com.fux.alarmclock.maxSnoozesNumber", 10)) {
                        if (mAlarm.getToneType() != Alarm.YOUTUBE)
                            mButtonSnooze.setVisibility(View.GONE);
                        else
                            mSnoozeYouTube.setVisibility(View.GONE);
                    } else {
                        // Show the snooze count next to the snooze button text
                        String snoozePlusMaxNumberString = getResources().getString(R.string.snooze) + " (";
                        snoozePlusMaxNumberString += (pref.getInt(LAST_SNOOZE_NUMBER, 0) + 1) + "/";
                        snoozePlusMaxNumberString += (pref.getInt("com.fux.alarmclock.maxSnoozesNumber", 10)) + ")";
                        if (mAlarm.getToneType() != Alarm.YOUTUBE)
                            mButtonSnooze.setText(snoozePlusMaxNumberString);
                        else
                            mSnoozeYouTube.setText(snoozePlusMaxNumberString);
                    }
                }
            }
        } else {
            // With snooze disabled, whichever snooze button belongs to this layout is hidden.
            if (mAlarm.getToneType() != Alarm.YOUTUBE)
                mButtonSnooze.setVisibility(View.GONE);
            else
                mSnoozeYouTube.setVisibility(View.GONE);
        }

        // Themes other than 1 tint the dismiss button with the theme colour. Colours 5 to 8 also
        // recolour the label. On the gradient YouTube layout the dismiss tint is left alone and
        // the timer turns white.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) != 1) {
            int theme = R.color.dark_primary_accent;
            switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
                case 1:
                    theme = R.color.dark_primary_accent;
                    break;
                case 2:
                    theme = R.color.blue_accent;
                    break;
                case 3:
                    theme = R.color.pink_accent;
                    break;
                case 4:
                    theme = R.color.deep_orange_accent;
                    break;
                case 5:
                    tvAlarmLabel.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_green_alarm_title_color));
                    theme = R.color.gradient_green_dismiss_button_color;
                    break;
                case 6:
                    tvAlarmLabel.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_blue_alarm_title_color));
                    theme = R.color.gradient_blue_dismiss_button_color;
                    break;
                case 7:
                    tvAlarmLabel.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_pink_alarm_title_color));
                    theme = R.color.gradient_pink_dismiss_button_color;
                    break;
                case 8:
                    tvAlarmLabel.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_orange_alarm_title_color));
                    theme = R.color.gradient_orange_dismiss_button_color;
                    break;
            }

            if (mShouldPlayYouTube) {
                if (!Methods.usingGradientTheme(pref)) {
                    ViewCompat.setBackgroundTintList(mDismissYoutube, ContextCompat.getColorStateList(mContext, theme));
                }

                if (mTimer != null) {
                    if (Methods.usingGradientTheme(pref))
                        mTimer.setTextColor(ContextCompat.getColorStateList(mContext, R.color.white_primary_text));
                    else
                        mTimer.setTextColor(ContextCompat.getColorStateList(mContext, theme));
                }

            } else {
                if (mButtonStopAlarmBig != null)
                    ViewCompat.setBackgroundTintList(mButtonStopAlarmBig, ContextCompat.getColorStateList(mContext, theme));
            }
        } else if (mShouldPlayYouTube) {
            // Theme 1 on the YouTube layout uses the standard blue for the dismiss button and the
            // timer.
            ViewCompat.setBackgroundTintList(mDismissYoutube, ContextCompat.getColorStateList(mContext, R.color.standard_android_blue));
            mTimer.setTextColor(ContextCompat.getColorStateList(mContext, R.color.standard_android_blue));
        }

        return v;
    }

    /**
     * ON_DESTROYED is set first so that pending video checks do nothing. After stopping sound and
     * speech, the alarm id is saved so a later instance started without an intent id can load this
     * alarm again.
     */
    @Override
    public void onDestroy() {
        mState = ON_DESTROYED;
        stop();

        // The talking alarm is stopped here rather than in stop(), which play() also calls.
        if (mTalkingAlarmHandler != null)
            mTalkingAlarmHandler.removeCallbacksAndMessages(null);
        if (mTextToSpeech != null)
            mTextToSpeech.shutdown();

        if (mAlarm != null)
            pref.edit().putInt("id", mAlarm.getId()).apply();

        super.onDestroy();
    }

    /**
     * Chooses English or the system language. If setLanguage reports the language as unsupported,
     * it switches to English. The alarm is then marked ready unless the first result reported
     * missing data, and an IllegalArgumentException also counts as ready. The utterance listener
     * keeps mTalkingRightNow up to date and schedules each repeat.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            Locale loc;
            if (pref.getBoolean("com.fux.alarmclock.onlyEnglish", false))
                loc = new Locale("en");
            else
                loc = new Locale(MyAppClass.sDefSystemLanguage);
            try {
                int languageResult = mTextToSpeech.setLanguage(loc);

                // If the language is not supported, fall back to English
                if (languageResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Locale defaultEnglishLoc = new Locale("en");
                    mTextToSpeech.setLanguage(defaultEnglishLoc);
                }

                // languageResult is the first result, so an unsupported language that fell back to
                // English still counts as ready.
                if (languageResult != TextToSpeech.LANG_MISSING_DATA)
                    mTalkingAlarmIsReady = true;

            } catch (IllegalArgumentException e) {
                mTalkingAlarmIsReady = true;
            }

            mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {
                    mTalkingRightNow = true;
                }

                @Override
                public void onDone(String s) {
                    mTalkingRightNow = false;
                    // The delay is talkingInterval divided by REPEAT_INTERVALS_JUMP_VALUE (integer
                    // division), then multiplied back by it and by 1000. In effect it is the
                    // interval rounded down to a multiple of the jump value, in milliseconds. No
                    // repeat is scheduled when the quotient minus one equals NO_REPETITION.
                    int talkingIntervalDifferentVal = pref.getInt("com.fux.alarmclock.talkingInterval", 15) / TalkingAlarmDialog.REPEAT_INTERVALS_JUMP_VALUE;
                    talkingIntervalDifferentVal -= 1;
                    if (talkingIntervalDifferentVal != TalkingAlarmDialog.NO_REPETITION)
                        talk((talkingIntervalDifferentVal + 1) * TalkingAlarmDialog.REPEAT_INTERVALS_JUMP_VALUE * 1000);
                }

                @Override
                public void onError(String s) {

                }
            });
        }
    }

    @Override
    public void onPause() {
        // Only the state marker changes; sound keeps playing while paused.
        mState = ON_PAUSED;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mState = ON_RESUMED;

        // Show the alert over the lock screen, turn the screen on and keep it on
        Window window = getActivity().getWindow();
        // Shows the alarm over the lock screen, turns the screen on and keeps it on while this
        // screen is showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
    }

    /**
     * Saves the current video time in milliseconds, which onCreate reads back into mVideoPosition.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mYouTubePlayer != null) {
            outState.putInt(VIDEO_POSITION_KEY, mYouTubePlayer.getCurrentTimeMillis());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Hebrew (both "he" and "iw") and Arabic get right-to-left layout; everything else is
        // left-to-right.
        if (MyAppClass.sDefSystemLanguage != null && (MyAppClass.sDefSystemLanguage.equals("he")
                || MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("ar")))
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        if (!mShouldPlayYouTube) {
            // Runs after layout, when getLineCount is known. If the time wraps onto two or more
            // lines, it switches to the smaller display_3 size. IllegalStateException from
            // getResources on a detached fragment is ignored.
            tvHour.post(new Runnable() {
                @Override
                public void run() {
                    if (tvHour.getLineCount() >= 2) {
                        try {
                            tvHour.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.display_3));
                        } catch (IllegalStateException e) {

                        }
                    }
                }
            });
        }

        // Logs how far the actual ring time is from the alarm's set time. Example: alarm 7:00 at
        // 7:02 gives 2. Crossing midnight, alarm 23:59 at 0:01 gives -1438, so non-positive
        // differences log both times. Both time strings use unpadded numbers, such as "7:5".
        if (mAlarm != null && !mIsTestDrive && !mAlarm.isCreatedOnGetAlarmMethod()) {
            // Check accuracy
            Map<String, String> params = new HashMap<>();
            try {
                // Get current time
                Calendar mCalendar = Calendar.getInstance();
                int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                int minute = mCalendar.get(Calendar.MINUTE);
                String currentTime = Integer.toString(hour) + ":" + Integer.toString(minute);
                String alarmTime = mAlarm.getHourOfDay() + ":" + mAlarm.getMinute();

                if (!currentTime.equals(alarmTime)) {
                    int minutesDifference = (hour - mAlarm.getHourOfDay()) * 60;
                    minutesDifference += (minute - mAlarm.getMinute());

                    if (minutesDifference > 0)
                        params.put("Accuracy test D", "minutesDifferences: " + Integer.toString(minutesDifference));
                    else {
                        params.put("Accuracy test D", "minutesDifferences: Alarm time = " + alarmTime + ". Current time = " + currentTime
                                + "minutesDifferences: " + Integer.toString(minutesDifference));
                    }
                } else {
                    params.put("Accuracy test D", "It is all good");
                }
            } catch (Exception e) {
                params.put("Accuracy test D", "Error = " + e.toString());
            }
            FlurryAgent.logEvent("Errors", params);
        }

        // Check if the user wants to use the talking alarm feature
        if (pref.getBoolean("com.fux.alarmclock.talkingAlarm", false)) {
            // The first announcement comes after startTalkingAfter seconds, 5 by default, which is
            // 5000 ms; onDone chains the rest.
            talk(pref.getInt("com.fux.alarmclock.startTalkingAfter", 5) * 1000);
        }
    }

    /**
     * Releases the video, clears launch-app alarms and counts the snooze when a limit applies. It
     * then stops sound and stores a new snooze alarm that copies the tone, volume and snooze
     * settings, set for now plus the snooze length. A one-time alarm is turned off, the schedule
     * and notification are refreshed, and the activity finishes. If finishing throws, the alarm
     * list is opened in a fresh task.
     */
    public void snooze() {
        if (mAlarm.getToneType() == Alarm.YOUTUBE) {
            if (mYouTubePlayer != null) {
                mYouTubePlayer.pause();
                mYouTubePlayer.release();
                mYouTubePlayer = null;
            }
        }
        // Launch-app (check-awake) alarms are deleted, so a snooze replaces any pending
        // check-awake alarm.
        Methods.cancelAlarms(mContext);
        AlarmLab.get(mContext).deleteLaunchAppAlarms();
        Methods.setAlarms(mContext);

        // Check if the user opted for individual snooze settings
        if (pref.getBoolean("com.fux.individualSnoozeSettings", false)) {
            // If the alarm has a max number of snoozes (10 means no limits), increase
            // the last snooze number
            if (mAlarm.getMaxNumOfSnoozes() != SnoozeSettingsDialog.UNLIMITED_NUMBER_OF_SNOOZES)
                pref.edit().putInt(LAST_SNOOZE_NUMBER, pref.getInt(LAST_SNOOZE_NUMBER, 0) + 1).apply();

        }
        // User prefers to use the global snooze settings
        else {
            // If there is a limit for snoozes (10 means no limits), increase the last snooze number
            if (pref.getInt("com.fux.alarmclock.maxSnoozesNumber", 10) != SnoozeSettingsDialog.UNLIMITED_NUMBER_OF_SNOOZES)
                pref.edit().putInt(LAST_SNOOZE_NUMBER, pref.getInt(LAST_SNOOZE_NUMBER, 0) + 1).apply();
        }


        // Alarms are cancelled again just before the database changes below; setAlarms at the end
        // schedules them from the updated data.
        Methods.cancelAlarms(mContext);
        stop();
        mIsAudioPlaying = false;

        // Setup new snooze alarm
        Alarm snoozeAlarm = new Alarm(mContext, false);
        snoozeAlarm.setSnooze(true);
        snoozeAlarm.setHourOfDay(Methods.getCurrentHourOfDay());
        snoozeAlarm.setMinute(Methods.getCurrentMinute());
        snoozeAlarm.setToneType(mAlarm.getToneType());
        snoozeAlarm.setToneTitle(mAlarm.getToneTitle());
        snoozeAlarm.setAlarmTone(mAlarm.getAlarmTone());
        snoozeAlarm.setMaxVolume(mAlarm.getMaxVolume());
        snoozeAlarm.setAllowSnooze(mAlarm.isAllowSnooze());
        snoozeAlarm.setMaxNumOfSnoozes(mAlarm.getMaxNumOfSnoozes());
        snoozeAlarm.setSnoozeIntervalLength(mAlarm.getSnoozeIntervalLength());

        // Only the first snooze adds " (Snooze)" to the label, so later snoozes keep that label
        // instead of adding the suffix again.
        if (!mAlarm.isSnooze())
            snoozeAlarm.setLabel(mAlarm.toString() + " (" + getResources().getString(R.string.snooze) + ")");
        else
            snoozeAlarm.setLabel(mAlarm.toString());
        // Milliseconds back to whole minutes: 600000 / 60000 = 10.
        Methods.addMinutesToTheAlarmTime(snoozeAlarm, mSnoozeTimeout / 60000);

        // If this is a one time alarm, turn it off
        if (mAlarm.oneTimeAlarm()) {
            mAlarm.setOn(Alarm.INACTIVE);
            mHelper.updateAlarm(mAlarm);
        }
        mHelper.insertAlarm(snoozeAlarm);

        Methods.setAlarms(mContext);
        Methods.createNotificationForNextAlarm(getActivity().getApplicationContext());
        // If finish() throws, a new task opens AlarmListActivity so the screen still goes away.
        try {
            getActivity().finish();
        } catch (Exception e) {
            Intent i = new Intent(mContext, AlarmListActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(i);
        }
    }
}
