/*
 * Shows one arithmetic problem and cancels the pending snooze only when the typed answer matches.
 * onCreateDialog builds the question text from the mProblem array, reusing the array saved by
 * onSaveInstanceState after a re-creation. onStart then replaces the OK button's click handling,
 * so checkAnswer alone decides whether the dialog closes. A right answer runs cancelSnooze, which
 * reschedules alarms, dismisses the dialog and restarts the alarm list activity.
 */
package com.telnovio.alarmclock;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Opened from the list's cancel-snooze button when the math question is on
 * ("questionToDismissAlert"). It asks one question at the chosen difficulty; only a right answer
 * cancels the snooze, the way AlarmListFragment.cancelSnooze does. A wrong answer keeps the dialog
 * and the question open, and Cancel leaves the snooze as it is.
 */
public class MathQuestionDialog extends DialogFragment {

    /**
     * Bundle key under which the current problem survives re-creation.
     */
    private static final String PROBLEM_KEY = "problem";

    SharedPreferences pref;

    /** first number, second number, operation, answer (see Methods.getMathQuestionValues) */
    int[] mProblem;

    TextView mQuestion;
    EditText mAnswer;
    TextView mWrongAnswer;

    public MathQuestionDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The same question is kept when the dialog is re-created, e.g. on rotation.
        if (savedInstanceState != null)
            mProblem = savedInstanceState.getIntArray(PROBLEM_KEY);
        // A new problem is drawn only when none was restored, at the stored difficulty level, or
        // level 1 when none is stored.
        if (mProblem == null)
            mProblem = Methods.getMathQuestionValues(pref.getInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1));

        // The builder's context carries the dialog style that Methods.getAlertDialogStyle picks
        // from the preferences.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), Methods.getAlertDialogStyle(pref)));
        // Inflated with the dialog's themed context, so the text colors follow the dialog style.
        View view = LayoutInflater.from(builder.getContext()).inflate(R.layout.math_question_dialog, null);
        mQuestion = (TextView) view.findViewById(R.id.tvMathQuestion);
        mAnswer = (EditText) view.findViewById(R.id.etMathAnswer);
        mWrongAnswer = (TextView) view.findViewById(R.id.tvMathWrongAnswer);

        // The indexes into mProblem are Methods constants, so the array layout is fixed there.
        int firstNum = mProblem[Methods.FIRST_NUMBER];
        int secondNum = mProblem[Methods.SECOND_NUMBER];
        // Subtraction is shown with the bigger number first, as on the ringing screen, so the
        // answer (an absolute difference) is never negative.
        if (Methods.getOperation(mProblem[Methods.MATH_OPERATION]).equals("-") && firstNum < secondNum) {
            int temp = firstNum;
            firstNum = secondNum;
            secondNum = temp;
        }
        // For example, 7 and 5 with addition give "7 + 5 = ?".
        String question = firstNum + " " + Methods.getOperation(mProblem[Methods.MATH_OPERATION]) + " " + secondNum + " = ?";
        // The null check comes first, so an unset system language leaves the text unconverted.
        if (MyAppClass.sDefSystemLanguage != null && MyAppClass.sDefSystemLanguage.equals("ar"))
            question = Methods.convertToArabic(question);
        mQuestion.setText(question);
        // One '?' per digit of the answer.
        mAnswer.setHint(Methods.createAnswerStringQuestionMarks(mProblem[Methods.ANSWER]));

        // The positive button's listener is replaced in onStart, so a wrong answer does not close
        // the dialog.
        return builder
                .setTitle(R.string.math_question_dialog_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        // With no dialog there is nothing to wire.
        if (dialog == null)
            return;
        // Gradient dialog styles are drawn on a transparent window, as in AlarmListFragment.
        if (Methods.usingGradientTheme(pref) && dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // getButton only returns the button once the dialog is shown, which happens in
        // super.onStart, so this cannot be done in onCreateDialog. This listener never dismisses
        // on its own.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreateDialog ask the same question again.
        outState.putIntArray(PROBLEM_KEY, mProblem);
    }

    private void checkAnswer() {
        // Stays false unless parsing succeeds and the number equals the stored answer.
        boolean rightAnswer = false;
        try {
            // parseInt also reads Arabic-Indic digits.
            rightAnswer = Integer.parseInt(mAnswer.getText().toString().trim()) == mProblem[Methods.ANSWER];
        } catch (NumberFormatException e) {
            // An empty or non-numeric entry counts as a wrong answer.
        }

        if (rightAnswer) {
            cancelSnooze();
        } else {
            // The entry is cleared and the error text is shown; the dialog stays open with the
            // same question.
            mAnswer.setText("");
            mWrongAnswer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does what AlarmListFragment.cancelSnooze does: cancels every scheduled alarm, deletes the
     * next snooze if there is one, reschedules the rest, resets the snooze count, and restarts the list activity in a fresh
     * task so the snooze panel is rebuilt.
     */
    private void cancelSnooze() {
        Activity activity = getActivity();

        // All alarms are cancelled before the snooze row is deleted and set again afterwards, so
        // the schedule is rebuilt without the snooze.
        Methods.cancelAlarms(activity);
        Alarm snoozeAlarm = AlarmLab.get(activity).getNextSnooze();
        if (snoozeAlarm != null) new AlarmDatabaseHelper(activity).deleteAlarm(snoozeAlarm.getId());
        Methods.setAlarms(activity);
        pref.edit().putInt("lastSnoozeNumber", 0).apply();

        // The activity was taken before dismiss, so the code below uses this local reference
        // rather than getActivity.
        dismiss();

        Intent intent;
        // Theme 1 picks the classic list activity. Any other value picks the material one, which
        // is also started with a scene transition animation.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {//old theme
            intent = new Intent(activity, AlarmListActivity.class);
        } else {//material
            intent = new Intent(activity, AlarmListActivityMaterial.class);
        }
        // NEW_TASK together with CLEAR_TASK finishes the existing activities of the task before
        // the list starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {//old theme
            activity.startActivity(intent);
        } else {//material
            activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
        }
    }
}
