package com.telnovio.alarmclock;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Rate prompt. Either button turns shouldShowRateDialog off for good, and closing it any other way
 * counts as a delay in onDismiss.
 */
public class DialogRateApp extends DialogFragment {

    Activity mActivity;
    Tracker t;

    SharedPreferences pref;
    View screenContainer;
    boolean mIsHebrew;

    Button mRate, mDoNotRate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();

        t = ((MyAppClass) getActivity().getApplication()).getTracker();
        t.enableAdvertisingIdCollection(true);

        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mIsHebrew = MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("he");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.rate_me_dialog, null);
        screenContainer = v;
        Dialog mDialog = new Dialog(getActivity());

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(v);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mRate = (Button) v.findViewById(R.id.btnRate);
        mRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag has to be cleared before dismiss(), because onDismiss reads it to
                // decide whether this was a delay. apply() updates the in-memory value right away,
                // so that read sees false.
                Methods.createEvent("Marketing", "Do users rate", "User clicked on rate app", t);
                // don't show the rate dialog again.
                pref.edit().putBoolean("shouldShowRateDialog", false).apply();

                Uri uri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    getActivity().startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // no app on the device can open the store link, so nothing is opened
                }

                // close the dialog
                DialogRateApp.this.dismiss();
            }
        });

        // Same rule as the rate button: clearing the flag before dismissing keeps onDismiss from
        // counting this as a delay.
        mDoNotRate = (Button) v.findViewById(R.id.btnDoNotRate);
        mDoNotRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Methods.createEvent("Marketing", "Do users rate", "User choose not to rate the app", t);
                // don't show the rate dialog again.
                pref.edit().putBoolean("shouldShowRateDialog", false).apply();

                // close the dialog
                DialogRateApp.this.dismiss();
            }
        });

        return mDialog;
    }

    /**
     * Runs on every dismissal, including the ones from both buttons. Only the flag they clear
     * tells a button choice apart from a delay.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // if shouldShowRateDialog is still true, the dialog was closed without choosing
        // either button, so the user enters delay mode and the delay mode counter is raised. A
        // dismissal while the screen is torn down (rotation) comes after the pause and is no delay.
        if(isResumed() && pref.getBoolean("shouldShowRateDialog", true)) {
            Methods.createEvent("Marketing", "Do users rate", "User entered delay mode", t);
            // User entered delay mode, so we need to save this in shared prefs
            Calendar c = Calendar.getInstance();
            Date date = c.getTime();
            // Day/month/four-digit-year pattern with leading zeros, formatted in the device's
            // default locale and time zone.
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            String formattedDate = df.format(date);

            // save the starting delay mode date to preferences
            pref.edit().putString("delayStartingDate", formattedDate).apply();

            // Now the user initiated delays, so we need to raise the counter by one notch
            int counter = pref.getInt("delayModeCounter", 0);
            // A missing counter starts at 0. The pre-increment stores the raised value, so the
            // first delay saves 1.
            pref.edit().putInt("delayModeCounter", ++counter).apply();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Hebrew (either code) and Arabic are laid out right-to-left. Every other language is laid
        // out left-to-right.
        if(MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("ar")){
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
