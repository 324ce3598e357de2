/*
 * Runs a countdown screen that asks the user to confirm being awake. When it starts, it deletes
 * the alarm whose id it was given and reschedules the rest, keeping that alarm's tone and volume.
 * If the countdown reaches zero, it inserts a new alarm one minute ahead with those settings and
 * closes the activity. A tap on the stop button closes it sooner, unless the question preference
 * is on: then the button slides in an arithmetic question typed on a keypad, and only a right
 * answer closes the screen. The mTimerIsOn flag links these paths by stopping the once-per-second
 * tick.
 */
package com.telnovio.alarmclock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Fragment that holds the countdown, the stop button and the optional question. Most state lives
 * in package-private fields shared by the listeners, the runnables and the lifecycle callbacks
 * below.
 */
public class CheckIAmAwakeAlert extends Fragment {

    int mAlarmId = -1; // holds the value of the alarm that needs to be deleted if needed
    /**
     * Default shared preferences, loaded in onCreate before any other method reads the theme, time
     * format or question settings from it.
     */
    SharedPreferences pref;
    Activity mActivity;
    Alarm mAlarm;
    TextView mTimer;
    /**
     * True while the countdown should keep ticking. Every path that closes the screen sets it
     * false before finishing, so the tick does not post itself again.
     */
    boolean mTimerIsOn;
    Handler mTimerHandler;
    View screenContainer;
    TextView mCurrentTime, mCurrentTimeTitle;
    LinearLayout mStopButtonContainer, mMathQuestionContainer;
    Button mStopButtonClassic;
    FloatingActionButton mStopButton;
    TextView mFirstNum, mSecondNum, mOperation, mEqualsSign, mQuestionMark;
    Button btnOne, btnTwo, btnThree, btnFive, btnFour, btnSix, btnSeven, btnNine, btnZero, btnEight;
    ImageButton ibDeleteChar;
    Button bDeleteAll;
    /**
     * Values of the current question, filled by initializeMathQuestionVariables only when the
     * question preference is on. answer is passed to Methods.createAnswerStringQuestionMarks to
     * build the blank answer template.
     */
    int firstNum, secondNum, operation, answer;
    /**
     * mAnswerString is what the user has typed so far, with '?' marking places not yet filled. The
     * two display strings may hold converted digits, while firstNum and secondNum keep the numeric
     * values used for checking.
     */
    String mAnswerString, mFirstNumAsString, mSecondNumAsString;

    Uri mTone; // for the latest alarm
    /**
     * -1 means no saved volume, so setCheckIWokeUpAlarm leaves the new alarm's own volume in
     * place.
     */
    int mVolume; // for the latest alarm

    /**
     * Shared by all ten digit keys and both delete buttons. Each branch changes only
     * mAnswerString, and the shared last line shows the result.
     */
    View.OnClickListener mathQuestionButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonOne:
                    // Digits come from string resources, so the typed characters follow the app's
                    // localized strings.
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
                    // Removing or clearing characters never calls checkAnswer; only addNumber can
                    // trigger a check.
                    mAnswerString = Methods.deleteLastChar(mAnswerString);
                    break;
                case R.id.ibDeleteAllAnswer:
                    // Clearing rebuilds the template from answer, exactly as at set-up, so every
                    // position is a '?' again.
                    mAnswerString = Methods.createAnswerStringQuestionMarks(answer);
                    break;
            }
            mQuestionMark.setText(mAnswerString);
        }
    };

    /**
     * Writes the digit into the first '?' from the left and stops there; when no '?' is left,
     * nothing changes. Example: template "??" with key 4 and then key 2 gives "4?" and then "42".
     * checkAnswer runs as soon as Methods.needToCheckAnswer accepts the string.
     */
    protected void addNumber(String num) {
        for (int i = 0; i < mAnswerString.length(); i++) {
            if (mAnswerString.charAt(i) == '?') {
                mAnswerString = Methods.replaceCharInString(mAnswerString, i, num);
                if (Methods.needToCheckAnswer(mAnswerString))
                    checkAnswer();
                break;
            }
        }
    }

    /**
     * Compares the typed number with the result of the operation and colours the answer green or
     * red according to the theme. It then hands the outcome to ifRightAnswerNavigateToList for the
     * delayed close or reset.
     */
    private void checkAnswer() {
        boolean isRightAnswer = false;
        switch (operation) {
            case Methods.ADDITION:
                // Integer.parseInt reads the whole typed string, so this runs only after
                // needToCheckAnswer has accepted it.
                if (firstNum + secondNum == Integer.parseInt(mAnswerString))
                    isRightAnswer = true;
                break;
            case Methods.SUBTRACTION:
                // Either order is accepted because the display swaps the operands to show the
                // larger number first. With firstNum 3 and secondNum 8 the screen shows 8 - 3, and
                // a typed 5 matches secondNum - firstNum.
                if (firstNum - secondNum == Integer.parseInt(mAnswerString) ||
                        secondNum - firstNum == Integer.parseInt(mAnswerString)) {
                    isRightAnswer = true;
                }
                break;
            case Methods.MULTIPLICATION:
                if (firstNum * secondNum == Integer.parseInt(mAnswerString))
                    isRightAnswer = true;
                break;
            case Methods.DIVISION:
                // Integer division, so only the whole-number quotient matches.
                if (firstNum / secondNum == Integer.parseInt(mAnswerString))
                    isRightAnswer = true;
                break;
            default:
                break;
        }

        if (isRightAnswer) {
            // Theme value 1 selects plain framework colours; any other theme uses the colour
            // resources.
            if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)
                mQuestionMark.setTextColor(Color.GREEN);
            else
                mQuestionMark.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondary_accent_green));
            ifRightAnswerNavigateToList(true);
        } else {
            if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)
                mQuestionMark.setTextColor(Color.RED);
            else
                mQuestionMark.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondary_accent_red));
            ifRightAnswerNavigateToList(false);
        }
    }

    /* After a short pause, close the screen on a right answer or reset the answer on a wrong one */
    private void ifRightAnswerNavigateToList(final boolean isRightAnswer) {
        // The Handler binds to the calling thread's looper, here the main thread of the click. The
        // runnable therefore runs there one second later, and the green or red answer stays
        // visible meanwhile.
        Handler h = new Handler();
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                if (isRightAnswer) { // if right answer - close the screen
                    // Clearing the flag first keeps the countdown from posting another tick after
                    // the activity finishes.
                    mTimerIsOn = false;
                    getActivity().finish();
                } else {
                    // A wrong answer is wiped back to the blank template and a neutral colour, so
                    // the user tries the same question again.
                    mAnswerString = Methods.createAnswerStringQuestionMarks(answer);
                    mQuestionMark.setText(mAnswerString);
                    if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)
                        mQuestionMark.setTextColor(Color.parseColor("#cccccc"));
                    else
                        mQuestionMark.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_secondary_text));
                }
            }
        };
        h.postDelayed(r, 1000);
    }

    /**
     * Reads the difficulty (default 1) and lets Methods.getMathQuestionValues pick the numbers,
     * which are read out of the returned array by the Methods index constants.
     */
    private void initializeMathQuestionVariables() {
        int difficultyLevel = pref.getInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1);
        int[] values = Methods.getMathQuestionValues(difficultyLevel);
        firstNum = values[Methods.FIRST_NUMBER];
        secondNum = values[Methods.SECOND_NUMBER];
        // Only the display strings are converted for the Arabic system language; the int fields
        // keep the values that checkAnswer uses.
        if (MyAppClass.sDefSystemLanguage.equals("ar")) {
            mFirstNumAsString = Methods.convertToArabic(Integer.toString(firstNum));
            mSecondNumAsString = Methods.convertToArabic(Integer.toString(secondNum));
        } else {
            mFirstNumAsString = Integer.toString(firstNum);
            mSecondNumAsString = Integer.toString(secondNum);
        }
        operation = values[Methods.MATH_OPERATION];
        answer = values[Methods.ANSWER];
        mAnswerString = Methods.createAnswerStringQuestionMarks(answer);
    }

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment. Pass the
     * alarm id through newInstance instead.
     */
    public CheckIAmAwakeAlert() {
        super();
    }

    /**
     * Stores the id under "id" in the arguments, which onCreate reads back. -1 there means onStart
     * deletes no alarm.
     */
    public static CheckIAmAwakeAlert newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        CheckIAmAwakeAlert f = new CheckIAmAwakeAlert();
        f.setArguments(args);
        return f;
    }

    /**
     * Called when the countdown runs out. Builds an alarm at the current hour and minute, moves it
     * one minute ahead with Methods.addMinutesToTheAlarmTime, copies the tone and volume saved in
     * onStart, and labels it with the went-back-to-sleep text.
     */
    private void setCheckIWokeUpAlarm() {
        // All alarms are cancelled before the insert and set again after it, so the new row is
        // included when Methods.setAlarms reschedules.
        Methods.cancelAlarms(mActivity);
        Alarm checkIWokeUpAlarm = new Alarm(mActivity, false);
        checkIWokeUpAlarm.setCheckIAmAwake(Alarm.LAUNCH_ALARM);
        checkIWokeUpAlarm.setHourOfDay(Methods.getCurrentHourOfDay());
        checkIWokeUpAlarm.setMinute(Methods.getCurrentMinute());
        // A missing alarm in onStart leaves mTone null and mVolume -1, and the new alarm then
        // keeps whatever values its constructor gave it.
        if (mTone != null)
            checkIWokeUpAlarm.setAlarmTone(mTone);
        if (mVolume != -1)
            checkIWokeUpAlarm.setMaxVolume(mVolume);
        checkIWokeUpAlarm.setLabel(getResources().getString(R.string.you_went_back_to_sleep_so));
        Methods.addMinutesToTheAlarmTime(checkIWokeUpAlarm, 1);
        AlarmDatabaseHelper dbh = new AlarmDatabaseHelper(mActivity);
        dbh.insertAlarm(checkIWokeUpAlarm);

        Methods.setAlarms(mActivity);
        // Runs after setAlarms, so the notification is built from the updated schedule.
        Methods.createNotificationForNextAlarm(mActivity.getApplicationContext());
    }

    /**
     * For subtraction with the smaller number first, the two display strings are swapped, so the
     * screen never asks for a negative result: firstNum 3 and secondNum 8 show as 8 - 3. The
     * stored values are not swapped, which is why checkAnswer accepts both differences.
     */
    private void updateMathQuestionTextViews() {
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

    // replace the stop button and the clock with the math question
    private void showMathQuestion() {
        // The out animation's end starts the in animation on the question container, so the two
        // run one after the other.
        final Animation inAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_left_fast);
        final Animation outAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_right_fast);

        inAnimation.setInterpolator(new LinearOutSlowInInterpolator());
        outAnimation.setInterpolator(new FastOutLinearInInterpolator());

        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The container becomes visible only when its slide-in starts, so it does not
                // appear while the other views are still leaving.
                mMathQuestionContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // View animations do not change visibility, so the three views are set GONE here.
                // Otherwise they would spring back once the slide-out ended, and their space would
                // not pass to the question.
                mStopButtonContainer.setVisibility(View.GONE);
                mCurrentTimeTitle.setVisibility(View.GONE);
                mCurrentTime.setVisibility(View.GONE);
                mMathQuestionContainer.startAnimation(inAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The same Animation object is started on all three views so they move together, and its
        // single listener handles the hand-over.
        mStopButtonContainer.startAnimation(outAnimation);
        mCurrentTimeTitle.startAnimation(outAnimation);
        mCurrentTime.startAnimation(outAnimation);
    }


    /**
     * Writes the current hour and minute into mCurrentTime; the Date carries only those two fields
     * because nothing else is shown.
     */
    private void updateTime() {
        final Calendar calendar = Calendar.getInstance();
        final int HOUR = calendar.get(Calendar.HOUR_OF_DAY);
        final int MINUTE = calendar.get(Calendar.MINUTE);
        Date date = new GregorianCalendar(0, 0, 0, HOUR, MINUTE).getTime();

        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The stored format falls back to Methods.getDefaultTimeFormat. Value 2 picks 24-hour text
        // and any other value picks 12-hour text with an AM/PM marker, so 19:05 shows as "19:05"
        // or "07:05 PM".
        int timeFormat = defaultSharedPreferences.getInt("com.fux.alarmclock.timeFormat", Methods.getDefaultTimeFormat(getActivity()));

        // Possibly show leading zero on the hour field.
        if (timeFormat == 2) {
            mCurrentTime.setText(DateFormat.format("kk:mm", date).toString());
        } else {
            mCurrentTime.setText(DateFormat.format("hh:mm a", date).toString());
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or without an "id" entry, mAlarmId stays -1 and onStart deletes
        // nothing.
        Bundle args = getArguments();
        if (args != null)
            mAlarmId = args.getInt("id", -1);
        else
            mAlarmId = -1;

        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The question is picked once here, so its numbers stay the same across wrong answers and
        // across view recreations of this fragment instance.
        if (pref.getBoolean("com.fux.alarmclock.questionToDismissAlert", false))
            initializeMathQuestionVariables();

        // Cached for the countdown runnable, setCheckIWokeUpAlarm and onStart, which use it
        // instead of calling getActivity.
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = null;
        // Theme 1 uses the classic layout with a plain Button; any other value uses the material
        // layout with a FloatingActionButton. The stop-button lookup below must match this choice.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            v = inflater.inflate(R.layout.check_i_am_awake_alert, container, false);
        } else {
            v = inflater.inflate(R.layout.check_i_am_awake_alert_material, container, false);
        }

        screenContainer = v;

        mCurrentTime = (TextView) v.findViewById(R.id.tvNotificationHour);
        mCurrentTimeTitle = (TextView) v.findViewById(R.id.tvNotificationHourTitle);
        updateTime();

        mTimer = (TextView) v.findViewById(R.id.tvTimer);
        mTimerIsOn = true;
        // The total length is the stored time-till-launch value plus two minutes; with the default
        // of 13 that gives 15 minutes.
        final int minutes = pref.getInt("com.fux.alarmclock.timeTillLaunchAlarm", 13) + 2;
        mTimer.setText(getString(R.string.check_i_woke_up_time_left_init_text, minutes));

        mTimerHandler = new Handler();
        // Ticks once a second on the main thread through mTimerHandler. timeLeft starts five
        // seconds short of the full span and is decremented before display, so with 15 minutes it
        // starts at 895 and the first tick shows 14:54.
        Runnable startTimer = new Runnable() {
            int timeLeft = minutes * 60 - 5;

            @Override
            public void run() {
                try {
                    if (mActivity != null) {
                        timeLeft--;
                        // At zero the follow-up alarm is created and the activity finished.
                        // Clearing mTimerIsOn stops the repost below, though the rest of this tick
                        // still runs.
                        if (timeLeft <= 0) {
                            mTimerIsOn = false;
                            setCheckIWokeUpAlarm();
                            mActivity.finish();
                        }
                        // Example: timeLeft 125 splits into 2 minutes and 5 seconds, and the
                        // padding turns the seconds into "05".
                        int minutes = timeLeft / 60;
                        int seconds = timeLeft % 60;
                        String leftSideZero = "";
                        if (seconds < 10)
                            leftSideZero = "0";
                        mTimer.setText(getString(R.string.check_i_woke_up_time_left, minutes, leftSideZero, seconds));
                        // Because the first tick lands on 54 seconds, the clock is refreshed on
                        // that tick and then every 60 ticks.
                        if (seconds == 54) // every minute update the current time of the clock
                            updateTime();
                        // Each path that closes this screen clears mTimerIsOn, so no further
                        // tick is posted. onDestroyView removes a tick already pending.
                        if (mTimerIsOn) { // a case when the user dismissed by him self
                            mTimerHandler.postDelayed(this, 1000);
                        }
                    }
                } catch (NullPointerException ex) {
                }
            }
        };
        // The first tick runs synchronously, so the remaining time replaces the initial text
        // before the view is shown.
        startTimer.run();

        mStopButtonContainer = (LinearLayout) v.findViewById(R.id.llConfirmButtonContainer);

        // Both stop buttons behave the same way: with the question preference on they slide in the
        // question, otherwise they stop the countdown and close the activity.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
            mStopButtonClassic = (Button) v.findViewById(R.id.btnIAmAwake);
            mStopButtonClassic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pref.getBoolean("com.fux.alarmclock.questionToDismissAlert", false))
                        showMathQuestion();
                    else {
                        mTimerIsOn = false;
                        getActivity().finish();
                    }
                }
            });
        } else {
            mStopButton = (FloatingActionButton) v.findViewById(R.id.fabIAmAwake);
            mStopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pref.getBoolean("com.fux.alarmclock.questionToDismissAlert", false))
                        showMathQuestion();
                    else {
                        mTimerIsOn = false;
                        getActivity().finish();
                    }
                }
            });
        }
        mMathQuestionContainer = (LinearLayout) v.findViewById(R.id.llMathQuestionContainer);
        // The question views and keypad are looked up and wired only when the preference is on,
        // matching onCreate, which only then prepares the question values.
        if (pref.getBoolean("com.fux.alarmclock.questionToDismissAlert", false)) {
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Merienda-Regular.ttf");
            mFirstNum = (TextView) v.findViewById(R.id.tvMathFirstNum);
            mSecondNum = (TextView) v.findViewById(R.id.tvMathSecondNum);
            mOperation = (TextView) v.findViewById(R.id.tvMathOperation);
            mEqualsSign = (TextView) v.findViewById(R.id.tvMathEqualesSign);
            mQuestionMark = (TextView) v.findViewById(R.id.tvMathFirstQuestionMark);
            mFirstNum.setTypeface(font);
            mSecondNum.setTypeface(font);
            mOperation.setTypeface(font);
            mEqualsSign.setTypeface(font);
            mQuestionMark.setTypeface(font);

            // getDimension returns pixels, so dividing by the density gives the value in dp, which
            // is then applied as sp. Difficulties other than MEDIUM and GENIUS keep the layout's
            // size.
            if (pref.getInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1) == Methods.MEDIUM) {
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

            // Fills the question views from the prepared strings before the keypad listeners are
            // attached.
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
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown belongs to this view. A recreated view starts its own in onCreateView.
        mTimerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // turn on the screen
        Window window = getActivity().getWindow();
        // Flags are added on every resume and are not cleared here, so they stay on the window for
        // the rest of the activity.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
    }

    @Override
    public void onStart() {
        super.onStart();
        // save the parameters of this alarm
        mAlarm = AlarmLab.get(mActivity).getAlarm(mAlarmId);
        // When the alarm cannot be found, mTone stays null and mVolume becomes -1, which
        // setCheckIWokeUpAlarm reads as nothing to copy.
        if (mAlarm != null) {
            mTone = mAlarm.getAlarmTone();
            mVolume = mAlarm.getMaxVolume();
        } else {
            mVolume = -1;
        }
        // delete the ringing alert
        if (mAlarmId != -1) {
            // Follows the same cancel, change and set order as setCheckIWokeUpAlarm. Tone and
            // volume were read above, before the row is deleted.
            AlarmDatabaseHelper dbh = new AlarmDatabaseHelper(mActivity);
            Methods.cancelAlarms(mActivity);
            dbh.deleteAlarm(mAlarmId);
            Methods.setAlarms(mActivity);
            Methods.createNotificationForNextAlarm(mActivity.getApplicationContext());
        }

        // Posting waits until the view has been laid out, since getLineCount reflects wrapped
        // lines only after layout. getDimension returns pixels, hence COMPLEX_UNIT_PX.
        mTimer.post(new Runnable() { // shrink the text if it takes more than one line
            @Override
            public void run() {
                if (mTimer.getLineCount() >= 2) {
                    mTimer.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.display_3));
                }
            }
        });
    }
}
