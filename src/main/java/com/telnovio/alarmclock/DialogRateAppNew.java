/*
 * Shows a rating prompt as a DialogFragment built from one inflated layout with three panels, and
 * records the user's answer in default shared preferences. The first panel's buttons hide it and
 * reveal either the rate panel or the feedback panel. Rating or declining writes false to
 * "shouldShowRateDialog" and dismisses the dialog. Every dismissal then passes through onDismiss,
 * which stamps "delayStartingDate" and increments the delay counter only while that flag is still
 * unset or true. onStart mirrors the layout for Hebrew and Arabic, and show commits its own
 * transaction so it can run after state has been saved.
 */
package com.telnovio.alarmclock;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Three-step rating prompt. The "do you enjoy the app" panel gives way to either the rate panel or
 * the feedback panel. Any dismissal by the user that leaves "shouldShowRateDialog" unset counts as
 * one more delay in onDismiss.
 */
public class DialogRateAppNew extends DialogFragment {
    /**
     * Analytics tracker taken from the application in onCreate; every Methods.createEvent call in
     * this class sends through it.
     */
    Tracker tracker;
    /**
     * Default shared preferences holding "shouldShowRateDialog", "delayStartingDate" and the delay
     * counter; they are shared with whatever code decides when to show this dialog.
     */
    SharedPreferences pref;
    /**
     * Root of the inflated layout, kept so onStart can set its layout direction; the fragment
     * builds its dialog before onStart runs, so this is set by then.
     */
    View screenContainer;

    Button mLoveTheApp;
    Button mAppNeedToImprove;
    LinearLayout mDoYouEnjoyTheAppContainer;

    Button mRate;
    Button mDoNotRate;
    Button mRemindMeLater;
    LinearLayout mRateRequestContainer;

    Button mSendFeedback;
    Button mWillNotSendFeedback;
    LinearLayout mFeedbackRequestContainer;

    /**
     * Preference key whose value onDismiss increments once per counted delay.
     */
    public static final String DELAY_MODE_COUNTER = "delayModeCounter";
    public static final int DELAY_MODE_COUNTER_MAX_LIMIT = 3;
    /**
     * Activity captured in onCreate and passed to the feedback dialog from a click listener.
     */
    Activity mActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();

        // The application object must be a MyAppClass, otherwise this cast throws
        // ClassCastException.
        tracker = ((MyAppClass) getActivity().getApplication()).getTracker();
        tracker.enableAdvertisingIdCollection(true);

        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //setup container
        View v = getActivity().getLayoutInflater().inflate(R.layout.rate_me_dialog_new, null);
        screenContainer = v;
        //setup dialog
        Dialog dialog = new Dialog(getActivity());
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        // A transparent window background removes the default dialog frame so only the layout's
        // own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        mDoYouEnjoyTheAppContainer = (LinearLayout) v.findViewById(R.id.llDoYouLoveTheAppContainer);
        mLoveTheApp = (Button) v.findViewById(R.id.btnYesVeryMuch);
        mAppNeedToImprove = (Button) v.findViewById(R.id.btnNeedToImprove);

        // These listeners use the rate and feedback containers, which are looked up further down;
        // this works because clicks can only arrive after onCreateDialog has returned.
        mLoveTheApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDoYouEnjoyTheAppContainer.setVisibility(View.GONE);
                mRateRequestContainer.setVisibility(View.VISIBLE);
            }
        });

        mAppNeedToImprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDoYouEnjoyTheAppContainer.setVisibility(View.GONE);
                mFeedbackRequestContainer.setVisibility(View.VISIBLE);
            }
        });

        mRateRequestContainer = (LinearLayout) v.findViewById(R.id.llRateRequestContainer);
        mRate = (Button) v.findViewById(R.id.btnRate);
        mDoNotRate = (Button) v.findViewById(R.id.btnDoNotRate);
        mRemindMeLater = (Button) v.findViewById(R.id.btnRemindMeLater);
        // OR-ing in the underline flag keeps the paint flags the button already has.
        mRemindMeLater.setPaintFlags(mRemindMeLater.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Methods.createEvent("Marketing", "Do users rate", "User clicked on rate app new", tracker);
                //irrelevant if event created before or after pref update.
                pref.edit().putBoolean("shouldShowRateDialog", false).apply();
                // Open the app's store page
                Uri uri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // If no app handles the market: URI, the exception is ignored and the dialog still
                // closes, with the flag already false, so the prompt is not due again.
                try {
                    getActivity().startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                }
                // Because the flag is already false, onDismiss counts no delay for this dismissal.
                dismiss();
            }
        });

        mDoNotRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Methods.createEvent("Marketing", "Do users rate", "User choose not to rate the app new", tracker);
                //irrelevant if event created before or after pref update.
                pref.edit().putBoolean("shouldShowRateDialog", false).apply();
                dismiss();
            }
        });

        mRemindMeLater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the date is written here; the dismiss below reaches onDismiss with the flag
                // still unset, so the date is written again and the counter rises by one.
                Date dt = Calendar.getInstance().getTime();
                // The pattern gives a two-digit day, a two-digit month and a four-digit year,
                // separated by slashes.
                SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
                String date = s.format(dt);
                pref.edit().putString("delayStartingDate", date).apply();
                dismiss();
            }
        });

        mFeedbackRequestContainer = (LinearLayout) v.findViewById(R.id.llFeedbackRequestContainer);
        mSendFeedback = (Button) v.findViewById(R.id.btnWillSendFeedback);
        mWillNotSendFeedback = (Button) v.findViewById(R.id.btnWillNotSendFeedback);

        // Sending feedback neither clears the flag nor dismisses, so the prompt stays open over
        // the feedback dialog.
        mSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Methods.createEvent("Marketing", "Do users rate", "User sent feedback", tracker);
                Methods.openFeedbackDialog(mActivity);
            }
        });

        mWillNotSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Methods.createEvent("Marketing", "Do users rate", "User Don't want to sent feedback", tracker);
                //same as the "do not rate" button.
                mDoNotRate.performClick();
            }
        });

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A missing flag means the prompt is still due. Back press or a touch outside therefore
        // also counts as a delay; a dismissal while the screen is torn down (rotation) comes
        // after the pause and does not.
        boolean shouldShow = isResumed() && pref.getBoolean("shouldShowRateDialog", true);
        if(shouldShow){
            Methods.createEvent("Marketing", "Do users rate", "User entered delay mode new", tracker);
            //Only written while the rate dialog is still to be shown (rate and do-not-rate clear that flag)
            Date dt = Calendar.getInstance().getTime();
            SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
            String date = s.format(dt);
            pref.edit().putString("delayStartingDate", date).apply();
            // The counter defaults to 0 when missing, so the first counted delay stores 1; a
            // stored 2 becomes 3.
            int counter = pref.getInt(DELAY_MODE_COUNTER, 0);
            pref.edit().putInt(DELAY_MODE_COUNTER, ++counter).apply();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The comparisons require a non-null sDefSystemLanguage; "iw" is Java's older code for
        // Hebrew, so both Hebrew codes get right-to-left layout.
        if ((MyAppClass.sDefSystemLanguage.equals("he")) || (MyAppClass.sDefSystemLanguage.equals("iw")) || (MyAppClass.sDefSystemLanguage.equals("ar"))) {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String dialogName) {
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, where commit would throw; any IllegalStateException that still arises is logged
        // instead of crashing.
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, dialogName);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            Log.e("IllegalStateException", "Exception", ex);
        }
    }
}
