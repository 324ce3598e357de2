/*
 * Shows a dialog that lists audio tracks by title, plays a preview when one is tapped, and hands
 * the chosen title and path back to its target fragment through onActivityResult. newInstance
 * packs parallel title and path arrays into the arguments. onCreate unpacks them and creates the
 * MediaPlayer, and onCreateDialog builds the list, buttons and search field for the design stored
 * in SharedPreferences. Typing in a search field runs textChanged, which refills two parallel
 * filtered lists and rebinds the adapter, and the click listener reads those same lists by
 * position. stop() releases the preview player on OK, Cancel, back-cancel and in onDestroy, and
 * onStart styles the buttons and layout direction once the dialog is shown.
 */
package com.telnovio.alarmclock;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * A theme preference value of 1 selects the classic design, which has its own OK and Cancel
 * buttons in the layout. Any other value uses AlertDialog buttons and the material search bar,
 * tinted further by the themeColor preference: 1 to 4 are plain schemes and 5 to 8 gradient ones.
 */
public class RingtonePicker extends DialogFragment {

    /**
     * Default shared preferences, set in onCreate; every design and color choice below is read
     * from it when needed rather than cached.
     */
    SharedPreferences pref;
    Button mCancel, mOk;
    View screenContainer;
    /**
     * Created in onCreate and set to null by stop(), so each fragment instance previews through
     * one player until that player is released.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Parallel arrays from the arguments: mSongs[k] is the title shown for the file at
     * mAudioPath[k]. Nothing here changes them after onCreate, and filtering walks both with one
     * shared index.
     */
    String[] mSongs, mAudioPath;
    /**
     * The path returned on OK; it is preset to the preselected item in onCreateDialog and
     * overwritten on each list click, together with mSelectedSongTitle.
     */
    String mSelectedSongPath;
    String mSelectedSongTitle;
    FrameLayout mSearchBoxContainer;
    LinearLayout mSearchBox;
    ImageView mSearchIcon;
    TextView mSearchText;
    EditText mSearchProvider;
    /**
     * Copies of the entries currently shown, kept in the same order, so list position p maps to
     * filteredPathsList.get(p) and filteredSongsList.get(p).
     */
    ArrayList<String> filteredPathsList;
    ArrayList<String> filteredSongsList;
    ListView mList;
    /**
     * Looked up only when the non-classic design has more than 10 songs, so it stays null
     * otherwise and is null-checked before use.
     */
    AppCompatEditText mSearchFieldMaterial;
    /**
     * Position of the chosen item in the list as currently displayed, or -1 when it is not among
     * the shown entries; it indexes the filtered lists, not mSongs.
     */
    int mSelectedIndex = -1;

    /**
     * Kept from onCreate so the color lookups in onCreateDialog, onCreateView and onStart have a
     * Context.
     */
    Activity mActivity;

    /**
     * Stores the arrays and the current path in the fragment arguments, which the framework keeps
     * when it recreates the fragment, so onCreate can rebuild the state from them. songs and
     * songsPath must have the same length and order.
     */
    static RingtonePicker newInstance(String[] songs, String[] songsPath, String selectedSongPath) {
        RingtonePicker f =  new RingtonePicker();

        Bundle args = new Bundle();
        args.putStringArray("songs", songs);
        args.putStringArray("path", songsPath);
        args.putString("selectedSongPath", selectedSongPath);

        f.setArguments(args);
        return f;
    }

    /**
     * reset() returns the player to its idle state whatever it was doing, so a new track can be
     * loaded while an earlier preview still plays. prepare() loads synchronously on the calling
     * thread before start().
     */
    private void playSong(String path) throws IllegalArgumentException,
            IllegalStateException, IOException {
        Log.d("ringtone", "playSong :: " + path);
        mMediaPlayer.reset();
        mMediaPlayer.setDataSource(path);
        mMediaPlayer.prepare();
        mMediaPlayer.start();
    }

    /**
     * Releasing and then nulling turns a repeated call into a no-op. This matters because each
     * button path calls it and onDestroy calls it again.
     */
    private void stop(){
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Rebuilds the shown list from the full arrays for one search term and finds the chosen item's
     * position in the result.
     */
    private void textChanged(CharSequence searchTerm) {
        int length = searchTerm.length();
        // Reset first, so the index stays -1 when the chosen path is filtered out.
        mSelectedIndex = -1;
        try {
            filteredSongsList.clear();
            filteredPathsList.clear();
        } catch(NullPointerException e) { //if there is no ringtone at the phone
            // If the filtered lists were never created, new empty ones are made so the filtering below
            // can still fill them.
            filteredSongsList = new ArrayList<String>();
            filteredPathsList = new ArrayList<String>();
            //create analytics event, just to know what is going on
            Methods.createEvent("Errors", "RingtonePicker.java", "NullPointerException on tempArrayList.clear(); in onTextChanged method", ((MyAppClass) getActivity().getApplication()).getTracker());
        }

        Log.d("Debug", "Checking: mSelectedSongPath = " + mSelectedSongPath);
        // Example with songs [Rock, A, Bro] and the term "ro": Rock matches at j=0, and A is
        // skipped because it is shorter than the term. Bro then matches at j=1 with i=2, and if
        // its path is the chosen one, mSelectedIndex becomes 1.
        int i = 0, j = 0; //we need it to set the color of the last selected item (if we came back to the RingtonePicker and the filter has been applied)
        for (String song : mSongs) {
            // A song shorter than the term cannot contain it, so it is skipped without comparing.
            // An empty term has length 0, matches every song and restores the full list.
            if (length <= song.length()) {
                String songToMatch = song;
                String termToMatch = searchTerm.toString();
                // Both sides are lowercased with the default locale, which makes the match
                // case-insensitive; if that throws, the original strings are compared as they are.
                try {
                    songToMatch = song.toLowerCase(Locale.getDefault());
                    termToMatch = searchTerm.toString().toLowerCase(Locale.getDefault());
                } catch(Exception e) {}
                if (songToMatch.contains(termToMatch)) {
                    filteredSongsList.add(song);
                    // mAudioPath[i] is read by the same index as the title, so mAudioPath must be
                    // at least as long as mSongs.
                    filteredPathsList.add(mAudioPath[i]);

                    if (mSelectedSongPath != null) {
                        // If two entries share the chosen path, the later match wins, because the
                        // index is overwritten.
                        if (mAudioPath[i].equals(mSelectedSongPath)) {
                            mSelectedIndex = j;
                        }
                    } else {
                        // A null chosen path sends an analytics event for each matching song, and
                        // no item is highlighted.
                        Methods.createEvent("Errors", "RingtonePicker", "mSelectedSongPath is null", ((MyAppClass) getActivity().getApplication()).getTracker());
                    }
                    ++j;
                }
            }
            i = i+1;
        }


        ArrayAdapter<String> adapter;

        // This adapter mirrors the one built in onCreateDialog, so rows keep the same style after
        // filtering.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)  { //Classic design
            adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.my_simple_list, filteredSongsList);
        } else {
            // For non-classic designs each row is restyled in getView: white medium or bold text
            // on gradient themes, black text otherwise.
            adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, filteredSongsList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Cast the list view each item as text view
                    TextView item = (TextView) super.getView(position, convertView, parent);

                    if (Methods.usingGradientTheme(pref)) {
                        // Set the item text color
                        item.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));

                        if (Methods.mediumFontStyleIsNotSupported()) {
                            item.setTypeface(null, Typeface.BOLD);
                        } else {
                            item.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        }
                    } else {
                        // Set the item text color
                        item.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    }

                    return item;
                }
            };
        }

        // The adapter is rebuilt over filteredSongsList on every keystroke. onItemClick reads
        // filteredPathsList by the same position, so both filtered lists must always be filled together
        // and in the same order.
        mList.setAdapter(adapter);

        Log.d("Debug", "Checking: mSelectedIndex AfterTextChanged = " + mSelectedIndex);

        if (mSelectedIndex >= 0) { //Highlight the selected item
            mList.setSelector(getSelectedItemColor());
            // Focus moves to the list so setSelection shows the highlight, then back to the search
            // field so typing can go on.
            mList.requestFocusFromTouch();
            mList.setSelection(mSelectedIndex);

            if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)  { //Classic design
                mSearchProvider.requestFocusFromTouch();
            } else {
                mSearchFieldMaterial.requestFocusFromTouch();
            }
        } else {
            //disable selected item if the selected item is not on the list, use transparent color
            mList.setSelector(android.R.color.transparent);
        }
    }

    /**
     * Swaps the placeholder icon and label for the classic search field and asks the input method
     * to show the keyboard for it; the box's click listener calls it only while the field is
     * hidden.
     */
    protected void EnableProviderSearching() {
        mSearchText.setVisibility(View.GONE);
        mSearchIcon.setVisibility(View.GONE);
        mSearchProvider.setVisibility(View.VISIBLE);
        mSearchProvider.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchProvider, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Returns a color resource id, not a color value, and setSelector accepts it as a drawable
     * resource. Schemes 1 to 4 and any unknown value share the same semi-transparent color; 5 to 8
     * each have their own.
     */
    int getSelectedItemColor() {
        int color;

        switch(pref.getInt("com.fux.alarmclock.themeColor", 1)) {
            case 1:
                //Classic design with teal color scheme
                color = R.color.android_blue_semi_transperant;
                break;
            case 2:
                //Classic design with blue color scheme
                color = R.color.android_blue_semi_transperant;
                break;
            case 3:
                //Classic design with pink color scheme
                color = R.color.android_blue_semi_transperant;
                break;
            case 4:
                //Classic design with deep orange color scheme
                color = R.color.android_blue_semi_transperant;
                break;
            case 5:
                //Gradient design with green color scheme
                color = R.color.gradient_green_ringtone_picker_selected_item_color;
                break;
            case 6:
                //Gradient design with blue color scheme
                color = R.color.gradient_blue_ringtone_picker_selected_item_color;
                break;
            case 7:
                //Gradient design with pink color scheme
                color = R.color.gradient_pink_ringtone_picker_selected_item_color;
                break;
            case 8:
                //Gradient design with orange color scheme
                color = R.color.gradient_orange_ringtone_picker_selected_item_color;
                break;

            default:
                color = R.color.android_blue_semi_transperant;
        }

        return color;
    }

    /**
     * Runs when the dialog is cancelled by back or an outside touch. The OK and Cancel buttons
     * call dismiss() instead, which does not pass through here, so the ad can appear only on this
     * path.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        stop();
        super.onCancel(dialog);

        //Show ad
        if (MyAppClass.shouldShowAd()) {
            InterstitialAd interstitialAd = MyAppClass.sInterstitialAdUserPerformedAction;

            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // A rotation or a closing screen also ends the preview and frees its player.
        stop();
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() holds these keys only when the fragment was made through newInstance, and
        // everything below depends on them.
        mSongs = getArguments().getStringArray("songs");
        mAudioPath = getArguments().getStringArray("path");
        mSelectedSongPath = getArguments().getString("selectedSongPath");
        // One fresh player per instance, released by stop().
        mMediaPlayer = new MediaPlayer();

        // Read here, before the dialog is built, because onCreateDialog and every later callback
        // consult it.
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mActivity = getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View layout;

        // The gradient check picks the layout, while the check for theme value 1 below picks the
        // adapter, buttons and search UI.
        if (Methods.usingGradientTheme(pref)) { //Gradient design
            layout = getActivity().getLayoutInflater().inflate(R.layout.music_ringtone_picker_dialog_gradient, null);
        } else {
            layout = getActivity().getLayoutInflater().inflate(R.layout.music_ringtone_picker_dialog, null);
        }

        // Kept so that onStart can set the layout direction on the root after the dialog is shown.
        screenContainer = layout;
        mList = (ListView) layout.findViewById(android.R.id.list);

        // Rows are bound to the full mSongs array at first; textChanged later replaces this
        // adapter with one over the filtered list.
        final ArrayAdapter<String> adapter;

        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)  { //Classic design
            adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.my_simple_list, mSongs);
        } else {
            adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, mSongs) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Cast the list view each item as text view
                    TextView item = (TextView) super.getView(position, convertView, parent);

                    if (Methods.usingGradientTheme(pref)) {
                        // Set the item text color
                        item.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));

                        if (Methods.mediumFontStyleIsNotSupported()) {
                            item.setTypeface(null, Typeface.BOLD);
                        } else {
                            item.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        }
                    } else {
                        // Set the item text color
                        item.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    }

                    return item;
                }
            };
        }

        mList.setAdapter(adapter);

        Log.d("Debug", "Checking: mSelectedSongPath = " + mSelectedSongPath);

        // If the path passed in is not in the list, the first item becomes the selected index.
        // mSelectedSongPath and mSelectedSongTitle are preset from that item, so OK without a
        // click returns it; an empty list keeps the path passed in and no title.
        mSelectedIndex = Methods.findStringInArray(mAudioPath, mSelectedSongPath, getActivity());
        // A path not found in the array falls back to the first song, for example a removed file:
        // mSelectedIndex becomes 0, and OK without a click returns song 0.
        if (mSelectedIndex==-1) {
            mSelectedIndex = 0;
        }
        if (mSongs.length > 0) {
            mSelectedSongPath = mAudioPath[mSelectedIndex];
            mSelectedSongTitle = mSongs[mSelectedIndex];
        }

        Log.d("Debug", "Checking: mSelectedIndex = " + mSelectedIndex);

        //mAudioPath & mSongs keep the full lists; filteredPathsList & filteredSongsList are the lists filtered by the search field.
        filteredPathsList = new ArrayList<>(Arrays.asList(mAudioPath));
        // Both copies start equal to the full arrays, so a click before any search maps position p
        // to the same entry in both.
        filteredSongsList = new ArrayList<>(Arrays.asList(mSongs));

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Errors from playSong are caught here, so a file that cannot be opened leaves the
                // selection updated but plays nothing.
                try {
                    mSelectedIndex = position;
                    // position is an index into the filtered lists, which is why filteredPathsList and
                    // filteredSongsList are read here rather than mAudioPath and mSongs.
                    mSelectedSongPath = filteredPathsList.get(mSelectedIndex);
                    mSelectedSongTitle = filteredSongsList.get(mSelectedIndex);

                    // A tap reapplies the scheme's highlight, which textChanged sets to
                    // transparent when the chosen item is filtered out.
                    mList.setSelector(getSelectedItemColor());
                    mList.requestFocusFromTouch();
                    mList.setSelection(mSelectedIndex);
                    // Focus returns to the search field of the current design, so typing can go on
                    // after a tap. The null checks cover lists of 10 songs or fewer, where the
                    // material field is never looked up.
                    if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)  { //Classic design
                        if (mSearchProvider != null) {
                            mSearchProvider.requestFocusFromTouch();
                        }
                    } else {
                        if (mSearchFieldMaterial != null) {
                            mSearchFieldMaterial.requestFocusFromTouch();
                        }
                    }

                    // The same position is read again for playback, and a null entry is skipped
                    // rather than passed to the player.
                    String path = filteredPathsList.get(position);
                    if (path != null) {
                        playSong(path);
                    }

                } catch (IllegalArgumentException | IllegalStateException
                        | IOException e) {
                    e.printStackTrace();
                }

            }

        });

        // The classic design wires the layout's own buttons: OK sends the result, and both buttons
        // stop the preview before dismissing.
        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)  { //Classic design
            mCancel = (Button) layout.findViewById(R.id.btnCancel);
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stop();
                    // Dismiss dialog
                    dismiss();
                }
            });

            mOk = (Button) layout.findViewById(R.id.btnOk);
            mOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no item was clicked, "title" and "path" are those of the preselected
                    // item.
                    Intent returnIntent = new Intent();
                    Bundle returnIntentBundle = new Bundle();
                    returnIntentBundle.putString("title", mSelectedSongTitle);
                    returnIntentBundle.putString("path", mSelectedSongPath);
                    returnIntent.putExtras(returnIntentBundle);

                    // The caller must have set a target fragment; the result carries RESULT_OK and
                    // the "title" and "path" extras.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);

                    stop();
                    // Dismiss dialog
                    dismiss();
                }
            });
        } else {
            // For the remaining non-gradient design the layout's classic buttons are hidden,
            // because AlertDialog buttons are added below.
            if (!Methods.usingGradientTheme(pref)) { //Not gradient design
                LinearLayout llClassicButtonsContainer = (LinearLayout) layout.findViewById(R.id.llClassicButtonsContainer);
                llClassicButtonsContainer.setVisibility(View.GONE);
            }
        }

        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) { //Classic design
            mSearchBoxContainer = (FrameLayout) layout.findViewById(R.id.flSearchBoxContainer);

            //Only if there is more then 10 ringtone at user's phone, show the Search field (at search field less then 10 matches make no sense)
            if (mSongs != null) {
                // More than 10 songs shows the search box: 11 songs show it and 10 do not. The
                // text listener below is attached either way.
                if (mSongs.length > 10) {
                    mSearchBoxContainer.setVisibility(View.VISIBLE);
                }
            }

            mSearchProvider = (EditText) layout.findViewById(R.id.etSearchProvider);
            mSearchProvider.addTextChangedListener(new TextWatcher(){

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence searchTerm, int start, int before, int count) {
                    // Each edit filters at once; the other two watcher callbacks are left empty.
                    textChanged(searchTerm);
                }

            });

            mSearchText = (TextView) layout.findViewById(R.id.tvSearchProvider);
            mSearchIcon = (ImageView) layout.findViewById(R.id.ivSearchProvider);
            mSearchBox = (LinearLayout) layout.findViewById(R.id.llSearchBox);

            //On click on the Search field (the burning glass & "Search") again make it editable (only if the user has not make this field editable yet).
            mSearchBox.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only while the field is hidden, so taps after it is shown do not ask
                    // for the keyboard again.
                    if (mSearchProvider.getVisibility() == View.GONE) {
                        EnableProviderSearching();
                    }
                }
            });
        } else {
            // Non-classic designs use a toolbar-style search. ibSearchMusic opens the field,
            // ibCancelSearchMusic clears its text and ibCancelSearchMusicHint closes it, while
            // ibSearchMusicHint is an icon shown while the field is empty.
            TextView tvMusicTitle = (TextView) layout.findViewById(R.id.tvMusicTitle);
            final LinearLayout llSearchMusicMaterialContainer = (LinearLayout) layout.findViewById(R.id.llSearchMusicMaterialContainer);
            llSearchMusicMaterialContainer.setVisibility(View.VISIBLE);
            FrameLayout flSearchBoxMaterialContainer = (FrameLayout) layout.findViewById(R.id.flSearchBoxMaterialContainer);
            final AppCompatImageButton ibSearchMusic = (AppCompatImageButton) layout.findViewById(R.id.ibSearchMusic);

            final AppCompatImageButton ibSearchMusicHint = (AppCompatImageButton) layout.findViewById(R.id.ibSearchMusicHint);
            final AppCompatImageButton ibCancelSearchMusicHint = (AppCompatImageButton) layout.findViewById(R.id.ibCancelSearchMusicHint);

            final AppCompatImageButton ibCancelSearchMusic = (AppCompatImageButton) layout.findViewById(R.id.ibCancelSearchMusic);

            //Only if there is more then 10 ringtone at user's phone, show the Search field (at search field less then 10 matches make no sense)
            if (mSongs != null) {
                if (mSongs.length > 10) {
                    // The field and its listeners are set up only past 10 songs; with fewer, only
                    // the toolbar is shown and mSearchFieldMaterial stays null.
                    mSearchFieldMaterial = (AppCompatEditText) layout.findViewById(R.id.etSearchMusicMaterial);
                    mSearchFieldMaterial.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            boolean returnValue = false;
                            // The keyboard's Done action closes the search bar through the same
                            // path as the close button, and returning true marks the action as
                            // handled.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                ibCancelSearchMusicHint.performClick();
                                returnValue = true;
                            }
                            return returnValue;
                        }
                    });

                    flSearchBoxMaterialContainer.setVisibility(View.VISIBLE);

                    ibSearchMusic.setVisibility(View.VISIBLE);
                    ibSearchMusic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opening swaps the search button for the hint and close icons, then
                            // shows and focuses the field.
                            ibSearchMusic.setVisibility(View.GONE);
                            ibSearchMusicHint.setVisibility(View.VISIBLE);
                            ibCancelSearchMusicHint.setVisibility(View.VISIBLE);

                            mSearchFieldMaterial.setVisibility(View.VISIBLE);
                            mSearchFieldMaterial.requestFocus();

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // toggleSoftInputFromWindow flips the keyboard's current state, so
                            // this call and the one on close each flip it once.
                            imm.toggleSoftInputFromWindow(mSearchFieldMaterial.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
                        }
                    });

                    mSearchFieldMaterial.addTextChangedListener(new TextWatcher(){

                        @Override
                        public void afterTextChanged(Editable s) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence searchTerm, int start, int before, int count) {
                            // Non-empty text replaces the close icon with the clear button. Empty
                            // text, including after the clear button, restores the hint and close
                            // icons. Filtering runs in both cases.
                            if (searchTerm.length() > 0) {
                                ibSearchMusicHint.setVisibility(View.GONE);
                                if (ibCancelSearchMusic.getVisibility() != View.VISIBLE) {
                                    ibCancelSearchMusic.setVisibility(View.VISIBLE);
                                    ibCancelSearchMusicHint.setVisibility(View.GONE);
                                }
                            } else {
                                ibSearchMusicHint.setVisibility(View.VISIBLE);
                                ibCancelSearchMusic.setVisibility(View.GONE);
                                ibCancelSearchMusicHint.setVisibility(View.VISIBLE);
                            }

                            textChanged(searchTerm);
                        }

                    });

                    ibCancelSearchMusic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Setting empty text fires the watcher above, which restores the full
                            // list and the hint icons.
                            mSearchFieldMaterial.setText("");
                        }
                    });

                    ibCancelSearchMusicHint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing hides the field but leaves its text in place, so any filter
                            // typed stays applied to the list.
                            ibSearchMusic.setVisibility(View.VISIBLE);
                            ibSearchMusicHint.setVisibility(View.GONE);
                            ibCancelSearchMusicHint.setVisibility(View.GONE);

                            mSearchFieldMaterial.setVisibility(View.GONE);
                            mSearchFieldMaterial.clearFocus();

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInputFromWindow(mSearchFieldMaterial.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
                        }
                    });
                }
            }

            // Where the medium font is unsupported, the gradient title falls back to bold.
            if (Methods.usingGradientTheme(pref)) {
                if (Methods.mediumFontStyleIsNotSupported()) {
                    tvMusicTitle.setTypeface(null, Typeface.BOLD);
                }
            }

            //Color schemes
            switch(pref.getInt("com.fux.alarmclock.themeColor", 1)) {
                // Tints the search bar by themeColor. Schemes 1 to 4 set a background and the hint
                // icon tint; 5 to 8 also color the title, field, cursor and every search icon. Any
                // other value keeps the layout's own colors.
                case 1:
                    //Teal scheme
                    llSearchMusicMaterialContainer.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.dark_primary));
                    ibSearchMusicHint.setColorFilter(ContextCompat.getColor(mActivity, R.color.white_hint_text), android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                case 2:
                    //Blue scheme
                    llSearchMusicMaterialContainer.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.blue_primary));
                    ibSearchMusicHint.setColorFilter(ContextCompat.getColor(mActivity, R.color.white_hint_text), android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                case 3:
                    //Pink scheme
                    llSearchMusicMaterialContainer.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.pink_primary));
                    ibSearchMusicHint.setColorFilter(ContextCompat.getColor(mActivity, R.color.white_hint_text), android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                case 4:
                    //Deep-Orange scheme
                    llSearchMusicMaterialContainer.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.deep_orange_primary));
                    ibSearchMusicHint.setColorFilter(ContextCompat.getColor(mActivity, R.color.white_hint_text), android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                case 5:
                    //Gradient design with green color scheme
                    llSearchMusicMaterialContainer.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.gradient_green_ringtone_picker_toolbar_background_color));
                    tvMusicTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_green_ringtone_picker_accent_color));
                    //The search field exists only when there are more than 10 songs
                    if (mSearchFieldMaterial != null) {
                        ViewCompat.setBackgroundTintList(mSearchFieldMaterial, ContextCompat.getColorStateList(mActivity, R.color.gradient_green_ringtone_picker_accent_color));
                        mSearchFieldMaterial.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_green_ringtone_picker_accent_color));

                        Methods.setCursorColor(mSearchFieldMaterial, ContextCompat.getColor(mActivity, R.color.gradient_green_ringtone_picker_accent_color));
                    }

                    ibCancelSearchMusicHint.setColorFilter(ContextCompat.getColor(mActivity, R.color.gradient_green_ringtone_picker_hint_color), android.graphics.PorterDuff.Mode.SRC_IN);
                    ibSearchMusicHint.setColorFilter(ContextCompat.getColor(mActivity, R.color.gradient_green_ringtone_picker_hint_color), android.graphics.PorterDuff.Mode.SRC_IN);

                    ibSearchMusic.setColorFilter(ContextCompat.getColor(mActivity, R.color.gradient_green_ringtone_picker_accent_color), android.graphics.PorterDuff.Mode.SRC_IN);
                    ibCancelSearchMusic.setColorFilter(ContextCompat.getColor(mActivity, R.color.gradient_green_ringtone_picker_accent_color), android.graphics.PorterDuff.Mode.SRC_IN);

                    break;
                case 6:
                    //Gradient design with blue color scheme
                    llSearchMusicMaterialContainer.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.gradient_blue_ringtone_picker_toolbar_background_color));
                    tvMusicTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_blue_ringtone_picker_accent_color));
                    if (mSearchFieldMaterial != null) {
                        ViewCompat.setBackgroundTintList(mSearchFieldMaterial, ContextCompat.getColorStateList(mActivity, R.color.gradient_blue_ringtone_picker_accent_color));
                        mSearchFieldMaterial.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_blue_ringtone_picker_accent_color));

                        Methods.setCursorColor(mSearchFieldMaterial, ContextCompat.getColor(mActivity, R.color.gradient_blue_ringtone_picker_accent_color));
                    }

                    ibCancelSearchMusicHint.setColorFilter(ContextCompat.getColor(mActivity, R.color.gradient_blue_ringtone_picker_hint_color), android.graphics.PorterDuff.Mode.SRC_IN);
                    ibSearchMusicHint.setColorFilter(ContextCompat.getColor(mActivity, R.color.gradient_blue_ringtone_picker_hint_color), android.graphics.PorterDuff.Mode.SRC_IN);

                    ibSearchMusic.setColorFilter(ContextCompat.getColor(mActivity, R.color.gradient_blue_ringtone_picker_accent_color), android.graphics.PorterDuff.Mode.SRC_IN);
                    ibCancelSearchMusic.setColorFilter(ContextCompat.getColor(mActivity, R.color.gradient_blue_ringtone_picker_accent_color), android.graphics.PorterDuff.Mode.SRC_IN);

                    break;
                case 7:
                    //Gradient design with pink color scheme
                    llSearchMusicMaterialContainer.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.gradient_pink_ringtone_picker_toolbar_background_color));
                    tvMusicTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_pink_ringtone_picker_accent_color));
                    if (mSearchFieldMaterial != null) {
                        ViewCompat.setBackgroundTintList(mSearchFieldMaterial, ContextCompat.getColorStateList(mActivity, R.color.gradient_pink_ringtone_picker_accent_color));
                        mSearchFieldMaterial.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_pink_ringtone_picker_accent_color));

                        Methods.setCursorColor(mSearchFieldMaterial, ContextCompat.getColor(mActivity, R.color.gradient_pink_ringtone_picker_accent_color));
                    }

                    ibCancelSearchMusicHint.setColorFilter(ContextCompat.getColor(mActivity, R.color.gradient_pink_ringtone_picker_hint_color), android.graphics.PorterDuff.Mode.SRC_IN);
                    ibSearchMusicHint.setColorFilter(ContextCompat.getColor(mActivity, R.color.gradient_pink_ringtone_picker_hint_color), android.graphics.PorterDuff.Mode.SRC_IN);

                    ibSearchMusic.setColorFilter(ContextCompat.getColor(mActivity, R.color.gradient_pink_ringtone_picker_accent_color), android.graphics.PorterDuff.Mode.SRC_IN);
                    ibCancelSearchMusic.setColorFilter(ContextCompat.getColor(mActivity, R.color.gradient_pink_ringtone_picker_accent_color), android.graphics.PorterDuff.Mode.SRC_IN);

                    break;
                case 8:
                    //Gradient design with orange color scheme
                    llSearchMusicMaterialContainer.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.gradient_orange_ringtone_picker_toolbar_background_color));
                    tvMusicTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_orange_ringtone_picker_accent_color));
                    if (mSearchFieldMaterial != null) {
                        ViewCompat.setBackgroundTintList(mSearchFieldMaterial, ContextCompat.getColorStateList(mActivity, R.color.gradient_orange_ringtone_picker_accent_color));
                        mSearchFieldMaterial.setTextColor(ContextCompat.getColor(mActivity, R.color.gradient_orange_ringtone_picker_accent_color));

                        Methods.setCursorColor(mSearchFieldMaterial, ContextCompat.getColor(mActivity, R.color.gradient_orange_ringtone_picker_accent_color));
                    }

                    ibCancelSearchMusicHint.setColorFilter(ContextCompat.getColor(mActivity, R.color.gradient_orange_ringtone_picker_hint_color), android.graphics.PorterDuff.Mode.SRC_IN);
                    ibSearchMusicHint.setColorFilter(ContextCompat.getColor(mActivity, R.color.gradient_orange_ringtone_picker_hint_color), android.graphics.PorterDuff.Mode.SRC_IN);

                    ibSearchMusic.setColorFilter(ContextCompat.getColor(mActivity, R.color.gradient_orange_ringtone_picker_accent_color), android.graphics.PorterDuff.Mode.SRC_IN);
                    ibCancelSearchMusic.setColorFilter(ContextCompat.getColor(mActivity, R.color.gradient_orange_ringtone_picker_accent_color), android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
            }
        }

        // The classic design builds a titled dialog with no AlertDialog buttons; the other designs
        // get a themed dialog with OK and Cancel buttons.
        final AlertDialog alertDialog;

        if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1)  { //Classic design
            // The divider color is set only for the classic layout.
            layout.findViewById(R.id.vDivider).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.power_off));
            alertDialog = new AlertDialog.Builder(getActivity())
                    .setView(layout)
                    .setTitle(R.string.music)
                    .create();
        } else {
            // Color schemes 1 to 4 get their own dialog style; 5 to 8 and unknown values keep
            // AlertDialogCustom.
            int theme = R.style.AlertDialogCustom;
            switch(pref.getInt("com.fux.alarmclock.themeColor", 1)) {
                case 1:
                    //Teal scheme
                    theme = R.style.ringtonePickerTheme;
                    break;
                case 2:
                    //Blue scheme
                    theme = R.style.ringtonePickerThemeBlue;
                    break;
                case 3:
                    //Pink scheme
                    theme = R.style.ringtonePickerThemePink;
                    break;
                case 4:
                    //Deep-Orange scheme
                    theme = R.style.ringtonePickerThemeDeepOrange;
                    break;
            }

            // The ContextThemeWrapper applies the chosen style to this dialog only, not to the
            // activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), theme))
                    .setView(layout)
                    .setPositiveButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Intent returnIntent = new Intent();
                                    Bundle returnIntentBundle = new Bundle();
                                    returnIntentBundle.putString("title", mSelectedSongTitle);
                                    returnIntentBundle.putString("path", mSelectedSongPath);
                                    returnIntent.putExtras(returnIntentBundle);

                                    // Same result contract as the classic OK button: the caller
                                    // must have set a target fragment, and without a click
                                    // "title" and "path" are the preselected item's.
                                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);

                                    stop();
                                    // Dismiss dialog
                                    dismiss();
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel stops the preview and closes without calling the
                                    // target fragment, so the caller's earlier choice stays as it
                                    // was.
                                    stop();
                                    // Dismiss dialog
                                    dismiss();
                                }
                            });
            alertDialog = builder.create();
        }

        return alertDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //Gradient design
        if (Methods.usingGradientTheme(pref)) {
            // DialogFragment creates its dialog through onCreateDialog before this method runs, so
            // this returns the dialog built there. For gradient designs its title is dropped and
            // its window background is painted by themeColor 5 to 8.
            Dialog dialog = getDialog();

            if (dialog != null) {
                // Set the title bar to invisible
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                //set the background of a dialog without changing the layout
                switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
                    case 5:
                        //Gradient design with green color scheme
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mActivity, R.color.gradient_green_quick_alarm_dialog_background_color)));
                        break;
                    case 6:
                        //Gradient design with blue color scheme
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mActivity, R.color.gradient_blue_quick_alarm_dialog_background_color)));
                        break;
                    case 7:
                        //Gradient design with pink color scheme
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mActivity, R.color.gradient_pink_quick_alarm_dialog_background_color)));
                        break;
                    case 8:
                        //Gradient design with orange color scheme
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mActivity, R.color.gradient_orange_quick_alarm_dialog_background_color)));
                        break;
                }

                // The window is sized to its content rather than to the default dialog width.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        // The inherited method returns no view, so the dialog keeps the layout passed to setView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * super.onStart() shows the dialog. An IllegalStateException from it is caught and sent as an
     * analytics event built from the stored version and theme preferences, and the styling below
     * still runs.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch(IllegalStateException e) {
            String eventMessage = "Version of the user: " + pref.getString("versionOfTheUSer", "---");
            if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {//Classic design
                eventMessage += ". Classic design";
            } else {
                eventMessage += ". Classic design";
            }

            switch(pref.getInt("com.fux.alarmclock.themeColor", 1)) {
                case 1:
                    eventMessage += ". User selected TEAL.";
                    break;
                case 2:
                    eventMessage += ". User selected BLUE.";
                    break;
                case 3:
                    eventMessage += ". User selected PINK.";
                    break;
                case 4:
                    eventMessage += ". User selected DEEP_ORANGE.";
                    break;
            }

            Methods.createEvent("Errors", "RingtonePicker2", eventMessage + " " + mActivity.getClass().getSimpleName() + ".", ((MyAppClass) mActivity.getApplication()).getTracker());

        }
        // The AlertDialog buttons only exist once the dialog has been shown, which happens in
        // super.onStart() above, so the button styling has to come after it.

        //BUTTONS - Gradient design
        if (Methods.usingGradientTheme(pref)) {
            ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
            ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);

            // Bold stands in for the medium font where that font is not supported, as in the list
            // rows.
            if (Methods.mediumFontStyleIsNotSupported()) {
                ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
                ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
            } else {
                ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            }
        }

        //RTL
        if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("ar")) {
            // Hebrew, under both the "he" and "iw" codes, and Arabic set the whole layout
            // right-to-left; any other language forces left-to-right.
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

}
