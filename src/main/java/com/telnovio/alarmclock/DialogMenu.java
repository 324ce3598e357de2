/*
 * Builds the app's title-less menu dialog, in which each entry is an image button with a text
 * label that either forwards its click to the button or repeats the button's action. The entries
 * open the tips, troubleshooting, fall-asleep and FAQ screens and then finish the host activity,
 * or open the share and feedback dialogs, or close the menu. The fall-asleep and FAQ entries are
 * wired up only for the iw, he and en language codes and are hidden otherwise. onCreate has to run
 * first, because it sets the analytics tracker and preferences that the share entry passes on.
 * onStart then sets the layout direction from the system language.
 */
package com.telnovio.alarmclock;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

/**
 * Extends the framework android.app.DialogFragment rather than the support one, so it is shown
 * through the activity's framework FragmentManager.
 */
public class DialogMenu extends DialogFragment {

    SharedPreferences pref;
    View screenContainer;

    /**
     * Analytics tracker taken from the application object and handed to the share dialog helper.
     */
    Tracker t;

    TextView mArticlesText, mShareAppText, mGiveFeedbackText,
            mCloseText, mTroubleshootingText, mFallAsleepFasterText,
            mQuestionsText;

    ImageButton
            mArticles, mShareApp, mGiveFeedback, mFallAsleepFaster,
            mTroubleshooting;

    Button mClose, mQuestions;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity's Application must be a MyAppClass, or this cast throws
        // ClassCastException.
        t = ((MyAppClass) getActivity().getApplication()).getTracker();
        t.enableAdvertisingIdCollection(true);

        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_menu, null);
        screenContainer = v;
        // A plain Dialog rather than an AlertDialog, so the title removal and the background below
        // are done here by hand.
        Dialog mDialog = new Dialog(getActivity());

        // requestWindowFeature has to come before setContentView, or the framework throws an
        // AndroidRuntimeException.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(v);
        // The transparent window background means only the inflated layout's own background is
        // drawn.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mArticles = (ImageButton) v.findViewById(R.id.ibArticles);
        mArticles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TipsActivity.class);

                startActivity(intent);
                // Finishing the host activity after starting the next screen removes it from the
                // back stack, so Back does not return to it. Every screen-opening entry below
                // follows the same pattern.
                getActivity().finish();
            }
        });

        mArticlesText = (TextView) v.findViewById(R.id.tvArticles);
        mArticlesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the label replays the image button's click, so the action lives in a
                // single listener.
                mArticles.performClick();
            }
        });

        // set the share button image button and text view click listener
        mShareApp = (ImageButton) v.findViewById(R.id.ibShareApp);
        mShareAppText = (TextView) v.findViewById(R.id.tvShareApp);
        mShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes on the tracker and preferences that onCreate set.
                Methods.openShareAppDialog(getActivity(), t, pref);
            }
        });
        mShareAppText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareApp.performClick();
            }
        });

        mGiveFeedback = (ImageButton) v.findViewById(R.id.ibSendFeedback);
        mGiveFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Methods.openFeedbackDialog(getActivity());
            }
        });
        mGiveFeedbackText = (TextView) v.findViewById(R.id.tvSendFeedback);
        mGiveFeedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the helper directly instead of using performClick, so the label and the
                // button behave the same way through two separate listeners.
                Methods.openFeedbackDialog(getActivity());
            }
        });

        // close button
        mClose = (Button) v.findViewById(R.id.btnClose);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogMenu.this.dismiss();
            }
        });
        mCloseText = (TextView) v.findViewById(R.id.tvClose);
        mCloseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogMenu.this.dismiss();
            }
        });

        // Troubleshooting Text View
        RelativeLayout troubleshootingContainer =
                (RelativeLayout) v.findViewById(R.id.rlTroubleshootingContainer);
        // Forced visible whatever the layout declares, unlike the language-gated containers below.
        troubleshootingContainer.setVisibility(View.VISIBLE);
        mTroubleshooting = (ImageButton) v.findViewById(R.id.ibTroubleshooting);
        mTroubleshooting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TroubleshootingActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        mTroubleshootingText = (TextView) v.findViewById(R.id.tvTroubleshooting);
        mTroubleshootingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTroubleshooting.performClick();
            }
        });

        // Fall Asleep Faster Text View
        // display it only when app is in Hebrew or if in English
        RelativeLayout fallAsleepFaster = (RelativeLayout) v.findViewById(R.id.rlFallAsleepFasterContainer);
        // Only these three codes get the fall-asleep entry. For any other code its listeners are
        // never set, and mFallAsleepFaster and mFallAsleepFasterText stay null.
        if(MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("en")) {
            mFallAsleepFaster = (ImageButton) v.findViewById(R.id.ibFallAsleepFaster);
            mFallAsleepFaster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FallAsleepActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });

            mFallAsleepFasterText = (TextView) v.findViewById(R.id.tvFallAsleepFaster);
            mFallAsleepFasterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFallAsleepFaster.performClick();
                }
            });
        } else {

            fallAsleepFaster.setVisibility(View.GONE);
        }

        // display button for hebrew and english
        RelativeLayout questionsContainer = (RelativeLayout) v.findViewById(R.id.rlQuestionsContainer);
        if(MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("en")) {

            // Cast to Button, so the view with this id in the layout must be a Button or a
            // subclass of it.
            mQuestions = (Button) v.findViewById(R.id.ibQuestions);
            mQuestions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FaqActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });

            mQuestionsText = (TextView) v.findViewById(R.id.tvQuestions);
            mQuestionsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mQuestions.performClick();
                }
            });
        } else {

            // Follows the same three-code rule as the fall-asleep entry; mQuestions and
            // mQuestionsText stay null for other languages.
            questionsContainer.setVisibility(View.GONE);
        }

        // check if we need to set RTL or not depending on the phone's language
        if(Methods.shouldSetToLTR()){

            // Forces LTR only when the helper says so. onStart runs after onCreateDialog and sets
            // the direction again from the language code, so its choice is the one that remains.
            v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        return mDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // he, iw and ar get right-to-left and every other code gets left-to-right. screenContainer
        // is set in onCreateDialog, which runs before onStart.
        if(MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("ar")){
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
