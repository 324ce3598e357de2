/*
 * Builds the screen that creates or edits one alarm and stores it: time, repeat days, label with
 * speech input, tone source (system ringtone, music file or YouTube video), volume and per-alarm
 * snooze settings. onCreate must run first, since it loads the Alarm whose id came through
 * newInstance or makes a new one, copies its days into mActiveDays and may take a YouTube id from
 * text shared to the host activity. onCreateView inflates one of three layouts chosen by the theme
 * preference and wires each widget to mAlarm and mActiveDays. Picker, dialog and permission
 * answers return through onActivityResult and onRequestPermissionsResult. Save copies the widgets
 * into mAlarm, writes it to the database, reschedules and returns to the list.
 */
package com.telnovio.alarmclock;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageButton;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnScrollListener;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.TimePicker;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.telnovio.alarmclock.YouTube.SearchYoutubeDialog;
import com.telnovio.alarmclock.views.MyNumberPicker;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlarmFragment extends Fragment{
	/**
	 * Argument key for the alarm id. onCreate treats a missing key or -1 as a new alarm and any
	 * other value as an id to look up.
	 */
	public static final String EXTRA_ALARM_ID = "com.fux.alarmclock.alarm_id";
	/**
	 * Default value and preference key that decide whether the minute column opens in five-minute
	 * steps (mMinute) or one-minute steps (mMinuteOne); the interval radio buttons in onCreateView
	 * rewrite the preference.
	 */
	public static final boolean FIVE_MINUTES_INTERVAL_DEFAULT = true;
	public static final String FIVE_MINUTES_INTERVAL = "fiveMinutesInterval";
	/**
	 * Request codes that onActivityResult switches on: the system ringtone picker, the music
	 * picker dialog, the YouTube search dialog and, below, speech recognition.
	 */
	public static final int REQUEST_RINGTONE = 1;
	public static final int REQUEST_MUSIC = 2;
	public static final int REQUEST_YOUTUBE = 3;
	private final int REQ_CODE_SPEECH_INPUT = 100;

	/**
	 * Set in onCreate when the arguments carry an id other than -1. Save then updates the row
	 * instead of inserting one, and the Delete button is wired instead of hidden.
	 */
	private boolean isAlarmExist = false;
	private EditText mLabel;
	/**
	 * Video id taken from shared text in onCreate; when it is longer than three characters,
	 * goToList also finishes the host activity.
	 */
	String mSharedVideoId;
	private Button mRepeatNever, mRepeatEveryDay, mRepeatOnWeekdays, mRepeatOnWeekends, mRepeatOnSunday, mRepeatOnMonday, mRepeatOnTuesday, mRepeatOnWednesday, mRepeatOnThursday, 
			mRepeatOnFriday, mRepeatOnSaturday, mSave;
	Button mDelete;
	private TextSwitcher mRingtonePickedText;
	/**
	 * Created in onCreate. Save overwrites its date and time fields, while its seconds and
	 * milliseconds stay as they were at creation.
	 */
	private Calendar cal;
	private AlarmDatabaseHelper mHelper;
	/**
	 * mShouldOpenRingtonePicker asks the next finished music load to open the picker;
	 * mShouldReverseAnimation means the snooze arrow starts rotated 180 degrees, so the spin
	 * animations swap roles.
	 */
	boolean mTabletOnLandscape, timeFormatOf24Hours, mShouldOpenRingtonePicker = false, mShouldReverseAnimation = false;
	/**
	 * Parallel arrays filled together by getAudioListWithPermission: entry i of mMusicList is the
	 * display name of the file whose path is entry i of mAudioPath.
	 */
	private String [] mMusicList;
	private String [] mAudioPath;
	/**
	 * Working copy of the alarm's seven repeat days, index 0 Sunday to 6 Saturday as the day
	 * buttons are wired. The day and preset buttons edit it, and it reaches mAlarm only on Save.
	 */
	private boolean[] mActiveDays;
	/**
	 * mHour holds an index: 0-11 shown as 01-12 in 12-hour mode, 0-23 in 24-hour mode. mAMPM is 0
	 * for AM and 1 for PM. mMinute holds a five-minute step index 0-11, and mMinuteOne holds the
	 * minute 0-59.
	 */
	private MyNumberPicker mHour, mAMPM;
	MyNumberPicker mMinute, mMinuteOne;
	RadioButton mFiveMinutes, mOneMinute, mRingtoneType, mMusicType, mYouTubeType;
	private SeekBar mVolumeSeekBar;
	private Alarm mAlarm;
	LinearLayout mDigitalTimePickerContainer, mChooserContainer, mSnoozeSettingsContainer, mAdvanceSnoozeSettingsContainer, mSnoozeSepLine;
	/**
	 * Shrink animations. Their end listeners hide the shrinking picker and grow the other one when
	 * the stored picker style asks for it.
	 */
	Animation mCollapseDigital, mCollapseAnalog;
	TimePicker mAnalogTimePicker;
	ImageButton mAnalog, mDigital, mUpMinute, mDownMinute, mExpandCollapseSnoozeSettings;
	/**
	 * mToneType mirrors the Alarm tone-type constants for the radio buttons. The two colors are
	 * resource ids picked in onCreate from the theme color preference.
	 */
	int mToneType, mSelectedColor, mSnoozeValueColor;
	TextView mTimeBetweenSnoozesText, mMaxNumberOfSnoozesText, mValueTextView;
	SeekBar mTimeBetweenSnoozes, mMaxNumberOfSnoozes;
	CheckBox mSnoozeCheckbox, mAnalogDigital;
	Context mContext;
	View screenContainer;
	ImageView mChooseToneArrow;
	SharedPreferences pref;
	/**
	 * Stored picker style: 1 for the digital number pickers and 2 for the analog TimePicker;
	 * digital is the default.
	 */
	static final String TIME_PICKER_STYLE = "timePickerStyle";
	static final int TIME_PICKER_STYLE_DEFAULT = 1;
    static final int DIGITAL = 1;
    static final int ANALOG = 2;
	private static final int REQUEST_EXTERNAL_STORAGE_PERMISSION = 10;
	/**
	 * Uses a look-behind to match the id after one of the listed YouTube URL markers, plain or
	 * percent-encoded. The match stops at '#', '&', '?' or a newline.
	 */
	private static final String expression = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200c\u200b2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";
	/**
	 * Written by getAudioList on the background thread and read in onPostExecute, which skips its
	 * music check while the permission request is still open.
	 */
	boolean askingPermissionForExternalStorageRightNow = false;
	/**
	 * Reused for every analytics event. Each report overwrites the single "AlarmFragment" entry
	 * before logging.
	 */
	Map<String, String> eventParams;

	/**
	 * Handles the three tone-type radio buttons. It changes mToneType, sets the slide direction of
	 * the tone title, opens the picker that fits the type and finally writes the type into mAlarm.
	 */
	View.OnClickListener toneTypeButtonsListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.rbRingtone) {
				// The type changes only when coming from another type. showCurrentRingtone runs
				// before mAlarm.setToneType at the end, so it still sees the old type and drops a
				// previous music tone.
				if (mToneType == Alarm.MUSIC || mToneType == Alarm.YOUTUBE) {
					//animation
					mToneType = Alarm.RINGTONE;
					mRingtonePickedText.setInAnimation(getActivity().getApplicationContext(), R.anim.slide_in_left);
					mRingtonePickedText.setOutAnimation(getActivity().getApplicationContext(), R.anim.slide_out_left);
					showCurrentRingtone();
				}

				// The system picker opens even when ringtone was already chosen, so tapping the
				// button again picks a new sound. A device without that picker gets an error text
				// instead.
				try {
					Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
					startActivityForResult(intent, REQUEST_RINGTONE);
					
				} catch (ActivityNotFoundException e) {
					mRingtonePickedText.setText(getResources().getString(R.string.load_alarm_tone_error_message));
				}

			}
			else if (v.getId() == R.id.rbMusic) {
				if (mToneType == Alarm.RINGTONE || mToneType == Alarm.YOUTUBE) {
					mToneType = Alarm.MUSIC;
					mRingtonePickedText.setInAnimation(getActivity().getApplicationContext(), R.anim.slide_in_right);
					mRingtonePickedText.setOutAnimation(getActivity().getApplicationContext(), R.anim.slide_out_right);
					// When arriving from another type, the file list is loaded in the background
					// on first use. When the list is already there, checkForMusicFiles picks the
					// entry matching the current tone, or else the first file.
					if (mMusicList == null) {
						new LoadMusicFilesFromPhone().execute();
					}	
					else
						checkForMusicFiles();
				} 
				// The picker cannot open without the path list. The flag makes onPostExecute or a
				// granted permission open it once loading ends.
				if (mMusicType == null || mAudioPath==null) {
					mShouldOpenRingtonePicker = true;
					new LoadMusicFilesFromPhone().execute();
				} else {
					showRingtonePicker();
				}
			}
			else if (v.getId() == R.id.rbYouTube) {
				Log.d("Debug", "Checking: mToneType2 = " + mToneType);
				// The search dialog returns the picked video through onActivityResult with
				// REQUEST_YOUTUBE.
				if (mToneType == Alarm.RINGTONE || mToneType == Alarm.MUSIC) {
					mToneType = Alarm.YOUTUBE;
				}
				showYoutubeVideoPicker();
			}
			// Theme 1 restyles the radio buttons by hand; the other themes leave the look to the
			// buttons.
			if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
				updateAlarmToneTypeButtons();					
			}
			Log.d("Debug", "Checking: mToneType = " + mToneType);
			// The type is stored at once, before any tone comes back, so a cancelled picker still
			// leaves mAlarm with the new type.
			mAlarm.setToneType(mToneType);
		}
	};

	/**
	 * Carries into the hour first, because setHoursAndAMPMValues reads the minute before the step;
	 * then moves the five-minute column one step. Example: minute index 11 (:55) at hour index 3
	 * makes the hour index 4, and the minute moves on to 00 when the wheel wraps.
	 */
	private void addFiveMinutes() {
		setHoursAndAMPMValues(mMinute, true);
		changeValueByOne(mMinute, true);
	}

	/**
	 * Same as addFiveMinutes for the one-minute column, carrying into the hour when the minute is
	 * 59.
	 */
	private void addOneMinute() {
		setHoursAndAMPMValues(mMinuteOne, true);
		changeValueByOne(mMinuteOne, true);
	}
	
	// Calls NumberPicker's hidden changeValueByOne through reflection, falling back to setValue
	private void changeValueByOne(NumberPicker picker, boolean increment)
	{
		// The hidden method steps the picker the way a tap does, with its scroll and listeners,
		// unlike setValue. If the method is missing, setValue gets the value plus or minus one,
		// and the picker wraps or clamps it by its wrap setting. Other reflection failures are
		// printed and leave the value unchanged.
		try {
			Method method = picker.getClass().getDeclaredMethod("changeValueByOne", boolean.class);
			method.setAccessible(true);
			method.invoke(picker, increment);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			if (increment) {
				picker.setValue(picker.getValue() + 1);
			}
			else
				picker.setValue(picker.getValue() - 1);
		} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Paints a day button from mActiveDays[index] without changing the array, unlike
	 * toggleButtonMode. Selected days get the theme's selected drawable and bold text: theme 1
	 * uses rectangles, gradient themes an accent-tinted shape, and the rest a drawable for theme
	 * colors 1 to 4.
	 */
	private void checkButton(Button button, int index)
	{
		if (mActiveDays[index]) {
			if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
				button.setBackgroundResource(R.drawable.rectangle_button_selected);
			}
			else if (Methods.usingGradientTheme(pref)) {
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.repeat_day_gradient_selected);
				drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, Methods.getGradientAccentColor(pref)), PorterDuff.Mode.SRC_IN));
				button.setBackground(drawable);
				button.setTextColor(ContextCompat.getColor(getActivity(), Methods.getButtonTextColor(pref)));
			}
			else
			{
				switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
				case 1:
					button.setBackgroundResource(R.drawable.repeat_day_selected);
					break;
				case 2:
					button.setBackgroundResource(R.drawable.repeat_day_selected_blue);
					break;
				case 3:
					button.setBackgroundResource(R.drawable.repeat_day_selected_pink);
					break;
				case 4:
					button.setBackgroundResource(R.drawable.repeat_day_selected_deep_orange);
					break;
				}
				// Selected text takes the window background color when the theme defines that
				// background as a plain color; otherwise it uses white primary text.
				int color = ContextCompat.getColor(mContext, R.color.white_primary_text);
				TypedValue typedValue = new TypedValue();
				getActivity().getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
				if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
					button.setTextColor(typedValue.data);
				}
				else
					button.setTextColor(color);				
			}
			button.setTypeface(null, Typeface.BOLD);
		} else {
			if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
				button.setBackgroundResource(R.drawable.rectangle_button);
			}
			else if (Methods.usingGradientTheme(pref)) {
				// Unselected gradient days get an outline 2 dp wide in the accent color over the
				// base shape.
				GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.repeat_day_gradient);
				drawable.setStroke((int) Methods.dpToPixels(2, mContext), ContextCompat.getColor(mContext, Methods.getGradientAccentColor(pref)));
				button.setBackground(drawable);
				button.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_primary_text));
			}
			else
			{
				// Both branches give the same look; before API 23 the color comes from the older
				// Resources call.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					button.setBackgroundResource(R.drawable.repeat_day);
					button.setTextColor(getResources().getColor(R.color.white_hint_text));
				}
				else
				{
					button.setBackgroundResource(R.drawable.repeat_day);
					button.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_hint_text));
				}
			}
			button.setTypeface(null, Typeface.NORMAL);
		}
	}

	/**
	 * Scans the picker's children in order and returns the first EditText it meets, or null.
	 * Callers then ask for a numeric keyboard on it.
	 */
	private EditText findInput(ViewGroup parent) {
	    int count = parent.getChildCount();

	    for (int i = 0; i < count; i++) {
	        View v = parent.getChildAt(i);
	        if (v instanceof ViewGroup)
	            findInput((ViewGroup) v);
	        else if (v instanceof EditText) {
	            return (EditText) v;
	        }
	    }

	    return null;
	}

	/**
	 * Searches mAudioPath one entry at a time for the alarm's tone string. It returns 0 when the
	 * tone is null or not in the list, so the first file becomes the tone. It needs a non-null
	 * mAudioPath, which checkForMusicFiles checks before calling.
	 */
	private int findToneIndex() {
		if (mAlarm.getAlarmTone() != null) {
			String tone = mAlarm.getAlarmTone().toString();
			for (int i = 0; i < mAudioPath.length; i++) {
				if (tone.equals(mAudioPath[i]))
					return i;
			}
		} 
		return 0;
	}
	
	/**
	 * Runs inside the AsyncTask's doInBackground. From API 23 without storage permission, it only
	 * raises the flag and sends the request, leaving the lists as they were; the grant later loads
	 * them in onRequestPermissionsResult. In every other case it loads the lists here.
	 */
	private void getAudioList()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				askingPermissionForExternalStorageRightNow = true;
				getPermissionToUseReadExternalStorage();
			}
			else
			{
				askingPermissionForExternalStorageRightNow = false;
				mMusicList = getAudioListWithPermission();
			}
				
		}
		else
		{
			askingPermissionForExternalStorageRightNow = false;
			mMusicList = getAudioListWithPermission();
		}
	}

	/**
	 * Reads the display name and file path of every external audio entry, sorted by lower-cased
	 * title. It returns the names and sets mAudioPath as a side effect. When the query returns no
	 * cursor, it returns null and leaves mAudioPath as it was.
	 */
	private String[] getAudioListWithPermission() {
		
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] { MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA };
        String sortOrder = "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC";
        Cursor cursor = contentResolver.query(uri, projection, null, null, sortOrder);
        String[] songsArray = null;
        
        if( cursor == null) {
           // No media on the device
        } else { 
            List<String> nameList = new ArrayList<String>();
            List<String> pathList = new ArrayList<String>();
            if ( cursor.moveToFirst() ) { 
                do {
                	// A row is kept only if both its name and its path are non-null, which keeps
                	// the two lists the same length. For example, three rows with one missing path
                	// yield two names and two paths.
                	if (cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)) != null && cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)) != null) {
                		nameList.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
                		pathList.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                	}
                } while(cursor.moveToNext() );
            }
            // The cursor is closed before the arrays are built. The arrays are then filled from
            // the lists index by index, so positions still match.
            cursor.close();
            songsArray = new String[nameList.size()];
            mAudioPath = new String[pathList.size()];
            for (int i=0; i<songsArray.length; i++) {
            	songsArray[i] = nameList.get(i);
            	mAudioPath[i] = pathList.get(i);
            }
        }
		return songsArray;
		
	}
	
	/**
	 * The request result comes back to onRequestPermissionsResult with code
	 * REQUEST_EXTERNAL_STORAGE_PERMISSION.
	 */
	private void getPermissionToUseReadExternalStorage() {
		if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
		}
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_PERMISSION);
	}
	
	/**
	 * Returns the first regex match, or null for null, blank or non-matching text. Example: text
	 * containing watch?v=abc123&t=5 gives abc123, because the match stops at '&'.
	 */
	private String getVideoId(String videoUrl) {
        String videoId = null;
        if (videoUrl != null && videoUrl.trim().length() > 0  ) {
            Pattern pattern = Pattern.compile(expression);
            Matcher matcher = pattern.matcher(videoUrl);
        
            try{
            if(matcher.find())
                videoId = matcher.group();
 
            }catch(ArrayIndexOutOfBoundsException ex) {ex.printStackTrace();}
        } 

        return videoId;
	}

	/**
	 * Puts the id under EXTRA_ALARM_ID so onCreate can load that alarm; -1 stands for a new alarm.
	 */
	public static AlarmFragment newInstance(int alarmId)
	{
		Bundle args = new Bundle();
		args.putInt(EXTRA_ALARM_ID, alarmId);

		AlarmFragment fragment = new AlarmFragment();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Gradient-theme look for the analog/digital checkbox. Checked draws the checkbox drawable
	 * tinted with the accent color; unchecked draws an outline 2 dp wide in that color.
	 */
	private void setAnalogDigitalCheckBox() {
		if (mAnalogDigital.isChecked()) {
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.checkbox);
			drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, Methods.getGradientAccentColor(pref)), PorterDuff.Mode.SRC_IN));
			mAnalogDigital.setButtonDrawable(drawable);			
		}
		else
		{
			GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.gradient_checkbox_not_checked);
			drawable.setStroke((int) Methods.dpToPixels(2, mContext), ContextCompat.getColor(mContext, Methods.getGradientAccentColor(pref)));
			mAnalogDigital.setButtonDrawable(drawable);
		}
	}

	// Recolors NumberPicker's private selection divider through reflection
	private void setDividerColor(NumberPicker picker, int color) {

	    // Finds the field by name; if NumberPicker has no such field, the loop ends without any
	    // change. onCreateView calls this only below API 22 and only for themes other than 1.
	    Field[] pickerFields = NumberPicker.class.getDeclaredFields();
	    for (Field pf : pickerFields) {
	        if (pf.getName().equals("mSelectionDivider")) {
	            pf.setAccessible(true);
	            try {
	                ColorDrawable colorDrawable = new ColorDrawable(color);
	                pf.set(picker, colorDrawable);
	            } catch (IllegalArgumentException e) {
	                e.printStackTrace();
	            } catch (Resources.NotFoundException e) {
	                e.printStackTrace();
	            } catch (IllegalAccessException e) {
	                e.printStackTrace();
	            }
	            break;
	        }
	    }
	}

	/**
	 * Runs before a minute step and changes the hour only when the minute sits at the edge it is
	 * leaving: its maximum when stepping up, 0 when stepping down. Example in 12-hour mode: 11:55
	 * AM is hour index 10 with minute index 11. Stepping up toggles to PM and moves the hour to
	 * index 11, and the minute step that follows gives 12:00 PM.
	 */
	private void setHoursAndAMPMValues(NumberPicker minutesNumberPicker, boolean increment)
	{
		if (minutesNumberPicker.getValue() == minutesNumberPicker.getMaxValue() && increment) {
			// When the hour wraps too, it is set directly to the other end. In 12-hour mode (AM/PM
			// picker visible) index 11 shows "12", so AM/PM toggles when the hour moves from
			// index 10 ("11") to 11 ("12"), not at the wrap from "12" to "01".
			if (mHour.getValue() == mHour.getMaxValue()) {
				mHour.setValue(0);
			}
			else
			{
				if (mAMPM.getVisibility() == View.VISIBLE && mHour.getValue() == 10) {
					// Stepping up from AM (0) or down from PM (1) toggles the value in either
					// direction without relying on the wheel wrapping.
					changeValueByOne(mAMPM, mAMPM.getValue() == 0);
				}
				changeValueByOne(mHour, true);
			}
		}
		else if (minutesNumberPicker.getValue() == 0 && !increment)
		{
			// Mirror case for stepping down from minute 0. Example: 12:00 PM (hour index 11)
			// becomes 11:55 AM, since AM/PM toggles and the hour moves to index 10. 01:00 (index
			// 0) jumps to index 11, shown as 12, with AM/PM kept, so 1:00 AM becomes 12:55 AM.
			if (mHour.getValue() == 0) {
				mHour.setValue(mHour.getMaxValue());
			}
			else
			{
				if (mAMPM.getVisibility() == View.VISIBLE && mHour.getValue() == 11) {
					changeValueByOne(mAMPM, mAMPM.getValue() == 0);
				}
				changeValueByOne(mHour, false);
			}
		}
	}

	/**
	 * Sets the text size of the picker's EditText and TextView children to the repeat-label
	 * dimension. onCreateView calls it again from scroll listeners on portrait tablets with theme
	 * 1.
	 */
	private void setNumberPickerTextSize(NumberPicker numberPicker) {
		for(int i=0; i<numberPicker.getChildCount(); i++){
		    View child = numberPicker.getChildAt(i);

		    if(child instanceof EditText){
		        ((EditText)child).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.add_alarm_repeat_label));
		    }
		    else if(child instanceof TextView){
		        ((TextView)child).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.add_alarm_repeat_label));
		    }
		}
	}

	/**
	 * Same styling as setAnalogDigitalCheckBox, applied to the snooze checkbox.
	 */
	private void setSnoozeCheckBox() {
		if (mSnoozeCheckbox.isChecked()) {
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.checkbox);
			drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, Methods.getGradientAccentColor(pref)), PorterDuff.Mode.SRC_IN));
			mSnoozeCheckbox.setButtonDrawable(drawable);			
		}
		else
		{
			GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.gradient_checkbox_not_checked);
			drawable.setStroke((int) Methods.dpToPixels(2, mContext), ContextCompat.getColor(mContext, Methods.getGradientAccentColor(pref)));
			mSnoozeCheckbox.setButtonDrawable(drawable);
		}
	}

	/**
	 * Builds the snooze-limit text as the title, a space and the value, then colors the value. The
	 * value is progress + 1, or the limit string once that reaches 10, with Arabic digits for ar.
	 * The span starts after the title and space: gradient themes color to the end, other themes
	 * color and bold end characters. Example: a 9-character title and progress 3 give the title
	 * plus " 4", with the span from 10 to 11.
	 */
	private void showMaxNumberOfSnoozesValueMaterial() {
		int index = getResources().getString(R.string.snooze_max_number_title).length() + 1;
		int end = 1;
		if (mMaxNumberOfSnoozes.getProgress() + 1 >= 10) {
			end = getResources().getString(R.string.snooze_max_number_limit).length();
		}
		String snoozeValue = getResources().getString(R.string.snooze_max_number_limit);
		if (mMaxNumberOfSnoozes.getProgress() + 1 < 10) {
				
			snoozeValue = Integer.toString(mMaxNumberOfSnoozes.getProgress() + 1);
			if (MyAppClass.sDefSystemLanguage.equals("ar")) {
				snoozeValue = Methods.convertToArabic(snoozeValue);
			}
		}
		snoozeValue = getResources().getString(R.string.snooze_max_number_title) + " " + snoozeValue;
		Spannable spanText = new SpannableString(snoozeValue);
		if (Methods.usingGradientTheme(pref)) {
			spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), mSnoozeValueColor)), index, snoozeValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else
		{
			spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), mSelectedColor)), index, (index + end), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanText.setSpan(new StyleSpan(Typeface.BOLD), index, (index + end), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		mMaxNumberOfSnoozesText.setText(spanText, BufferType.SPANNABLE);
	}

	/**
	 * Formats the interval with snooze_interval_minutes_title_second and colors the number. The
	 * span starts at the title length plus one (plus two for ar, and eight less for sk) and covers
	 * one digit, or two from 10 upward. Example: a 12-character title and value 15 give a span
	 * from 13 to 15 outside gradient themes. Gradient themes color from the start index to the
	 * end.
	 */
	private void showSnoozeLengthValue(int value) {
		int index = getResources().getString(R.string.snooze_interval_minutes_title).length();
		
		if (!MyAppClass.sDefSystemLanguage.equals("ar")) {
			index += 1;
		}
		else
			index += 2;
		
		if (MyAppClass.sDefSystemLanguage.equals("sk")) {
			index -= 8;
		}
		
		int end = 1;
		
		if (value >= 10) {
			end = 2;
		}
		
		String snoozeValue = Integer.toString(value);
		
		if (MyAppClass.sDefSystemLanguage.equals("ar")) {
			snoozeValue = Methods.convertToArabic(snoozeValue);
		}
		snoozeValue = getResources().getString(R.string.snooze_interval_minutes_title_second, snoozeValue);
		Spannable spanText = new SpannableString(snoozeValue);
		if (Methods.usingGradientTheme(pref)) {
			spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), mSnoozeValueColor)), index, snoozeValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else
		{
			spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), mSelectedColor)), index, (index + end), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanText.setSpan(new StyleSpan(Typeface.BOLD), index, (index + end), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		mTimeBetweenSnoozesText.setText(spanText, BufferType.SPANNABLE);
	}

	/**
	 * Resets the four preset buttons to the plain rectangle and leaves mActiveDays alone; these
	 * buttons are looked up for theme 1.
	 */
	private void turnUpperButtonsOff() {
		mRepeatNever.setBackgroundResource(R.drawable.rectangle_button);
		mRepeatNever.setTypeface(null, Typeface.NORMAL);

		mRepeatEveryDay.setBackgroundResource(R.drawable.rectangle_button);
		mRepeatEveryDay.setTypeface(null, Typeface.NORMAL);

		mRepeatOnWeekdays.setBackgroundResource(R.drawable.rectangle_button);
		mRepeatOnWeekdays.setTypeface(null, Typeface.NORMAL);

		mRepeatOnWeekends.setBackgroundResource(R.drawable.rectangle_button);
		mRepeatOnWeekends.setTypeface(null, Typeface.NORMAL);
	}

	/**
	 * Clears the workweek: Monday to Thursday plus Sunday for he and iw, or plus Friday for other
	 * languages. mActiveDays and the theme 1 drawables change together.
	 */
	private void turnWeekdaysOff()
	{
		mRepeatOnMonday.setBackgroundResource(R.drawable.rectangle_button);
		mRepeatOnMonday.setTypeface(null, Typeface.NORMAL);

		mRepeatOnTuesday.setBackgroundResource(R.drawable.rectangle_button);
		mRepeatOnTuesday.setTypeface(null, Typeface.NORMAL);

		mRepeatOnWednesday.setBackgroundResource(R.drawable.rectangle_button);
		mRepeatOnWednesday.setTypeface(null, Typeface.NORMAL);

		mRepeatOnThursday.setBackgroundResource(R.drawable.rectangle_button);
		mRepeatOnThursday.setTypeface(null, Typeface.NORMAL);

		mActiveDays[1] = false;
		mActiveDays[2] = false;
		mActiveDays[3] = false;
		mActiveDays[4] = false;

		if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw")) {
			mRepeatOnSunday.setBackgroundResource(R.drawable.rectangle_button);
			mRepeatOnSunday.setTypeface(null, Typeface.NORMAL);

			mActiveDays[0] = false;

		}
		else
		{
			mRepeatOnFriday.setBackgroundResource(R.drawable.rectangle_button);
			mRepeatOnFriday.setTypeface(null, Typeface.NORMAL);

			mActiveDays[5] = false;
		}
	}

	/**
	 * Sets the same language-dependent workweek that turnWeekdaysOff clears.
	 */
	private void turnWeekdaysOn()
	{
		mRepeatOnMonday.setBackgroundResource(R.drawable.rectangle_button_selected);
		mRepeatOnMonday.setTypeface(null, Typeface.BOLD);

		mRepeatOnTuesday.setBackgroundResource(R.drawable.rectangle_button_selected);
		mRepeatOnTuesday.setTypeface(null, Typeface.BOLD);

		mRepeatOnWednesday.setBackgroundResource(R.drawable.rectangle_button_selected);
		mRepeatOnWednesday.setTypeface(null, Typeface.BOLD);

		mRepeatOnThursday.setBackgroundResource(R.drawable.rectangle_button_selected);
		mRepeatOnThursday.setTypeface(null, Typeface.BOLD);

		mActiveDays[1] = true;
		mActiveDays[2] = true;
		mActiveDays[3] = true;
		mActiveDays[4] = true;

		if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw")) {
			mRepeatOnSunday.setBackgroundResource(R.drawable.rectangle_button_selected);
			mRepeatOnSunday.setTypeface(null, Typeface.BOLD);

			mActiveDays[0] = true;
		}
		else
		{
			mRepeatOnFriday.setBackgroundResource(R.drawable.rectangle_button_selected);
			mRepeatOnFriday.setTypeface(null, Typeface.BOLD);

			mActiveDays[5] = true;
		}

	}

	/**
	 * Clears the weekend: Saturday plus Friday for he and iw, or plus Sunday for other languages.
	 */
	private void turnWeekendsOff()
	{
		mRepeatOnSaturday.setBackgroundResource(R.drawable.rectangle_button);
		mRepeatOnSaturday.setTypeface(null, Typeface.NORMAL);

		mActiveDays[6] = false;

		if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw")) {
			mRepeatOnFriday.setBackgroundResource(R.drawable.rectangle_button);
			mRepeatOnFriday.setTypeface(null, Typeface.NORMAL);

			mActiveDays[5] = false;
		}
		else
		{
			mRepeatOnSunday.setBackgroundResource(R.drawable.rectangle_button);
			mRepeatOnSunday.setTypeface(null, Typeface.NORMAL);

			mActiveDays[0] = false;
		}
	}
	
	/**
	 * Sets the weekend that turnWeekendsOff clears; Saturday also gets white text.
	 */
	private void turnWeekendsOn()
	{
		mRepeatOnSaturday.setBackgroundResource(R.drawable.rectangle_button_selected);
		mRepeatOnSaturday.setTypeface(null, Typeface.BOLD);
		mRepeatOnSaturday.setTextColor(Color.WHITE);

		mActiveDays[6] = true;
		if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw")) {
			mRepeatOnFriday.setBackgroundResource(R.drawable.rectangle_button_selected);
			mRepeatOnFriday.setTypeface(null, Typeface.BOLD);

			mActiveDays[5] = true;
		}
		else
		{
			mRepeatOnSunday.setBackgroundResource(R.drawable.rectangle_button_selected);
			mRepeatOnSunday.setTypeface(null, Typeface.BOLD);

			mActiveDays[0] = true;
		}

	}

	/**
	 * Used by theme 1: marks the radio of the current tone type bold and the other one italic.
	 * YOUTUBE matches no case and changes nothing.
	 */
	private void updateAlarmToneTypeButtons()
	{
		switch (mToneType) {
		case Alarm.RINGTONE:
			updateSelectedRadioButton(new RadioButton[] {mRingtoneType, mMusicType});
			break;
		case Alarm.MUSIC:
			updateSelectedRadioButton(new RadioButton[] {mMusicType, mRingtoneType});
			break;
		default:
			break;
		}
	}

	/**
	 * Checks and bolds element 0 and italicizes every other element, so callers pass the selected
	 * button first.
	 */
	private void updateSelectedRadioButton(RadioButton[] radioButtons) {
		radioButtons[0].setChecked(true);
		radioButtons[0].setTypeface(radioButtons[0].getTypeface(), Typeface.BOLD);
		for (int i=1; i<radioButtons.length; i++) {
			radioButtons[i].setTypeface(radioButtons[i].getTypeface(), Typeface.ITALIC);
		}
	}
	
	/**
	 * Finds and styles the repeat-day buttons, the volume bar and the label. onCreateView calls it
	 * first, and it needs mAlarm, mActiveDays and pref from onCreate.
	 */
	private void widgetsInitialization(View v)
	{
		mSave = (Button) v.findViewById(R.id.btnSave);
		if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
			mRepeatNever = (Button) v.findViewById(R.id.btnRepeatAlarmNever);
			mRepeatEveryDay = (Button) v.findViewById(R.id.btnRepeatAlarmEveryDay);
			mRepeatOnWeekends = (Button) v.findViewById(R.id.btnRepeatAlarmOnWeekends);
			mRepeatOnWeekdays = (Button) v.findViewById(R.id.btnRepeatAlarmOnWorkdays);
			mRepeatOnSunday = (Button) v.findViewById(R.id.btnRepeatSunday);
			mRepeatOnMonday = (Button) v.findViewById(R.id.btnRepeatMonday);
			mRepeatOnTuesday = (Button) v.findViewById(R.id.btnRepeatTuesday);
			mRepeatOnWednesday = (Button) v.findViewById(R.id.btnRepeatWednesday);
			mRepeatOnThursday = (Button) v.findViewById(R.id.btnRepeatThursday);
			mRepeatOnFriday = (Button) v.findViewById(R.id.btnRepeatFriday);
			mRepeatOnSaturday = (Button) v.findViewById(R.id.btnRepeatSaturday);
			// The isRepeat checks also paint the buttons: a matched preset lights itself and its
			// days, and this call then returns false. A day set that matches no preset is painted
			// day by day here.
			if (isRepeatWithoutSpecificOrder()) {
				checkButton(mRepeatOnSunday, 0);
				checkButton(mRepeatOnMonday, 1);
				checkButton(mRepeatOnTuesday, 2);
				checkButton(mRepeatOnWednesday, 3);
				checkButton(mRepeatOnThursday, 4);        
				checkButton(mRepeatOnFriday, 5);
				checkButton(mRepeatOnSaturday, 6);
			}
		}
		else
		{
			mRepeatOnSunday = (Button) v.findViewById(R.id.btnRepeatSunday);
			mRepeatOnMonday = (Button) v.findViewById(R.id.btnRepeatMonday);
			mRepeatOnTuesday = (Button) v.findViewById(R.id.btnRepeatTuesday);
			mRepeatOnWednesday = (Button) v.findViewById(R.id.btnRepeatWednesday);
			mRepeatOnThursday = (Button) v.findViewById(R.id.btnRepeatThursday);
			mRepeatOnFriday = (Button) v.findViewById(R.id.btnRepeatFriday);
			mRepeatOnSaturday = (Button) v.findViewById(R.id.btnRepeatSaturday);
			// Bold stands in for the medium font weight where Methods reports that weight as
			// unsupported.
			if (Methods.usingGradientTheme(pref) && Methods.mediumFontStyleIsNotSupported()) {
				mRepeatOnSunday.setTypeface(null, Typeface.BOLD);
				mRepeatOnMonday.setTypeface(null, Typeface.BOLD);
				mRepeatOnTuesday.setTypeface(null, Typeface.BOLD);
				mRepeatOnWednesday.setTypeface(null, Typeface.BOLD);
				mRepeatOnThursday.setTypeface(null, Typeface.BOLD);
				mRepeatOnFriday.setTypeface(null, Typeface.BOLD);
				mRepeatOnSaturday.setTypeface(null, Typeface.BOLD);
			}
			// Themes other than 1 have no presets, so each day button is painted straight from
			// mActiveDays.
			checkButton(mRepeatOnSunday, 0);
			checkButton(mRepeatOnMonday, 1);
			checkButton(mRepeatOnTuesday, 2);
			checkButton(mRepeatOnWednesday, 3);
			checkButton(mRepeatOnThursday, 4);        
			checkButton(mRepeatOnFriday, 5);
			checkButton(mRepeatOnSaturday, 6);
		}

		// The alarm keeps volume as a percent from 0 to 100, which is scaled to the bar's maximum
		// and truncated. For example, 70 on a bar with maximum 15 gives 10.5, which is set as 10.
		mVolumeSeekBar = (SeekBar) v.findViewById(R.id.seekBarVolume);
		mVolumeSeekBar.setProgress(mVolumeSeekBar.getMax());
		double volumePercent = (double) mAlarm.getMaxVolume() / 100;
		double newProgress = volumePercent * mVolumeSeekBar.getMax();
		mVolumeSeekBar.setProgress( (int) newProgress);

		// The max-volume icon is mirrored for the right-to-left languages he, iw and ar.
		if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("ar")) {
			ImageView iv = (ImageView) v.findViewById(R.id.ivMaxVolume);
			iv.setRotation(180f);
		}
		mLabel = (EditText)v.findViewById(R.id.etLabel);
		// When the alarm's text form is empty, the layout's own label text stays. The focus
		// listener below and Save treat the alarm_label string as an empty label.
		if (mAlarm.toString().length()>0)			
			mLabel.setText(mAlarm.toString());

		if (Methods.usingGradientTheme(pref)) {
			ImageView iv = (ImageView) v.findViewById(R.id.ivSpeak);
			iv.setImageTintList(ContextCompat.getColorStateList(mContext, Methods.getButtonTextColor(pref)));
		}
		
		// The speech button is tinted with the selected color. Its result returns through
		// onActivityResult with REQ_CODE_SPEECH_INPUT, and a device without a recognizer gets a
		// short toast.
		AppCompatImageButton ibSpeak = (AppCompatImageButton) v.findViewById(R.id.ibSpeak);
		Drawable drawable = ibSpeak.getDrawable();
		DrawableCompat.setTint(drawable, ContextCompat.getColor(mContext, mSelectedColor));

		ibSpeak.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
				try {
					startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
				} catch (ActivityNotFoundException a) {
					Toast.makeText(mContext.getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		mLabel.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus clears the placeholder so typing starts in an empty field. Losing
				// focus with nothing typed puts the placeholder back in the hint color.
				if (hasFocus) {
					if (mLabel.getText().toString().equals(getResources().getString(R.string.alarm_label)) ) {
						mLabel.setText("");
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
							mLabel.setTextColor(getResources().getColor(R.color.white_primary_text));
						}
						else
							mLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_primary_text));
					}
				} else {
					if (mLabel.getText().length() == 0) {
						mLabel.setText(getResources().getString(R.string.alarm_label));
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
							mLabel.setTextColor(getResources().getColor(R.color.white_hint_text));
						}
						else
							mLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_hint_text));
					}               }
			}
		});
	}

	/**
	 * Shows the no-music message when either list is missing or empty. Otherwise it sets the tone
	 * to the file matching the current tone, or to the first file. A NullPointerException from the
	 * lists shows an error text and logs an event.
	 */
	public void checkForMusicFiles() {
		if (mMusicList == null || mMusicList.length == 0 || mAudioPath == null || mAudioPath.length == 0) {
			mRingtonePickedText.setText(getResources().getString(R.string.no_music_files_on_device));
		}
		else
		{
			int index = findToneIndex();
			try {
				setMusicAlarmTone(index);			
			} catch (NullPointerException e) {
				mRingtonePickedText.setText(getResources().getString(R.string.can_not_load_selected_ringtone));
				eventParams.put("AlarmFragment", "Could not set the alarm tone 2");
				FlurryAgent.logEvent("Errors", eventParams);
			}
		}
	}

	/**
	 * Preset never: clears all seven days, then resets the presets before lighting this one, so
	 * exactly one preset looks selected.
	 */
	protected void displayNeverRepeat() {
		turnWeekdaysOff();
		turnWeekendsOff();
		turnUpperButtonsOff();

		mRepeatNever.setBackgroundResource(R.drawable.rectangle_button_selected);
		mRepeatNever.setTypeface(null, Typeface.BOLD);
	}
	
	/**
	 * Preset every day: sets all seven days through the weekday and weekend helpers.
	 */
	protected void displayRepeatEveryDay() {
		turnWeekdaysOn();
		turnWeekendsOn();
		turnUpperButtonsOff();

		mRepeatEveryDay.setBackgroundResource(R.drawable.rectangle_button_selected);
		mRepeatEveryDay.setTypeface(null, Typeface.BOLD);
	}
	
	/**
	 * Preset weekdays: turns the language-dependent workweek on and the weekend off.
	 */
	protected void displayRepeatOnWeekdays() {
		turnWeekdaysOn();
		turnWeekendsOff();
		turnUpperButtonsOff();

		mRepeatOnWeekdays.setBackgroundResource(R.drawable.rectangle_button_selected);
		mRepeatOnWeekdays.setTypeface(null, Typeface.BOLD);
	}

	/**
	 * Preset weekends: turns the workweek off and the language-dependent weekend on.
	 */
	protected void displayRepeatOnWeekends() {
		turnWeekdaysOff();
		turnWeekendsOn();
		turnUpperButtonsOff();

		mRepeatOnWeekends.setBackgroundResource(R.drawable.rectangle_button_selected);
		mRepeatOnWeekends.setTypeface(null, Typeface.BOLD);
	}

	/**
	 * When the screen came from a shared YouTube link, the host activity is finished first. The
	 * list activity then starts with NEW_TASK and CLEAR_TASK, which replaces the back stack. Theme
	 * 1 uses a slide-out animation, and other themes use a scene transition.
	 */
	protected void goToList()
	{
		if (mSharedVideoId != null && mSharedVideoId.length() > 3) {
			getActivity().finish();
		}
		if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
			Intent i = new Intent(getActivity(), AlarmListActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			getActivity().startActivity(i);
			getActivity().overridePendingTransition(R.anim.hold, R.anim.slide_out_top);
		}
		else
		{
			Intent i = new Intent(getActivity(), AlarmListActivityMaterial.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
		}
	}
	
	/**
	 * INVISIBLE keeps the picker's space in the layout, unlike the GONE that the collapse
	 * animations use.
	 */
	public void hideDigitalTimePicker()
	{
		if (mDigitalTimePickerContainer.getVisibility() == View.VISIBLE) {
			mDigitalTimePickerContainer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns true when all seven days are on, and paints the every-day preset as a side effect.
	 */
	protected boolean isRepeatEveryDay()
	{
		for (boolean day : mActiveDays) {
			if (!day) {
				return false;
			}
		}
		displayRepeatEveryDay();
		return true;
	}

	/**
	 * Returns true when no day is on, and paints the never preset.
	 */
	protected boolean isRepeatNever()
	{
		for (boolean day : mActiveDays) {
			if (day) {
				return false;
			}
		}
		displayNeverRepeat();
		return true;
	}

	/**
	 * Matches the exact workweek with both weekend days off: Sunday to Thursday for he and iw,
	 * Monday to Friday otherwise.
	 */
	protected boolean isRepeatOnWeekdays()
	{
		if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw")) {
			if (mActiveDays[0] && mActiveDays[1] && mActiveDays[2] && mActiveDays[3] && mActiveDays[4]
					&& !mActiveDays[5] && !mActiveDays[6]) {
				displayRepeatOnWeekdays();
				return true;
			}
		}
		else
		{
			if (!mActiveDays[0] && mActiveDays[1] && mActiveDays[2] && mActiveDays[3] && mActiveDays[4]
					&& mActiveDays[5] && !mActiveDays[6]) {
				displayRepeatOnWeekdays();
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches exactly the two weekend days for the language: Friday and Saturday for he and iw,
	 * Saturday and Sunday otherwise.
	 */
	protected boolean isRepeatOnWeekends()
	{
		if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw")) {
			if (mActiveDays[5] && mActiveDays[6] && !mActiveDays[4] && !mActiveDays[3] && !mActiveDays[2] && !mActiveDays[1] && !mActiveDays[0]) {
				displayRepeatOnWeekends();
				return true;
			}
		}
		else
		{
			if (!mActiveDays[5] && mActiveDays[6] && !mActiveDays[4] && !mActiveDays[3] && !mActiveDays[2] && !mActiveDays[1] && mActiveDays[0]) {
				displayRepeatOnWeekends();
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks the presets in the order every day, never, weekdays, weekends and stops at the first
	 * match, which has already painted itself; it then returns false. With no match, it resets the
	 * presets and returns true.
	 */
	protected boolean isRepeatWithoutSpecificOrder()
	{
		if (isRepeatEveryDay() || isRepeatNever() || isRepeatOnWeekdays() || isRepeatOnWeekends()) {
			return false;
		}
		turnUpperButtonsOff();
		return true;
	}

	/**
	 * Only RESULT_OK results are handled, so a cancelled picker keeps the previous tone.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_RINGTONE:
				// When the lookup yields no ringtone or no title, the NullPointerException shows
				// an error text. It also logs events with the device's ANDROID_ID.
				mAlarm.setAlarmTone((Uri) intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
				try {
					Ringtone ringtone = RingtoneManager.getRingtone(mContext, mAlarm.getAlarmTone());
					String ringtoneTitle = ringtone.getTitle(mContext);
					mRingtonePickedText.setText(ringtoneTitle);
				} catch (NullPointerException e) {
					mRingtonePickedText.setText(getResources().getString(R.string.get_alarm_tone_error_message));
					if (mContext == null) {
						eventParams.put("AlarmFragment", "mContext is null " + Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
						FlurryAgent.logEvent("Errors", eventParams);
					}
					try {
						mAlarm.getAlarmTone();
						eventParams.put("AlarmFragment", "getTitle returns null " + Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
						FlurryAgent.logEvent("Errors", eventParams);
					} catch (NullPointerException nullPointerException) {
						eventParams.put("AlarmFragment", "The alarm tone is null" + Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
						FlurryAgent.logEvent("Errors", eventParams);						
					}
				}
				break;
			case REQUEST_MUSIC:
				// The music picker answers with "title" and "path" extras, and both must be
				// present before the tone changes.
				if (intent.hasExtra("title")) {
					if (intent.hasExtra("path")) {
						String title = intent.getStringExtra("title");
						String path = intent.getStringExtra("path");
						try {
							setMusicAlarmTone(title, path);			
						} catch (NullPointerException e) {
							mRingtonePickedText.setText(getResources().getString(R.string.can_not_load_selected_ringtone));
							eventParams.put("AlarmFragment", "Could not set the alarm tone 3");
							FlurryAgent.logEvent("Errors", eventParams);
						}
					}
				}
				break;
			case REQUEST_YOUTUBE:
				// A YouTube pick goes through the same setter as music: the video id becomes the
				// tone URI and the video title becomes the tone title.
				if (intent.hasExtra("videoId")) {
					if (intent.hasExtra("title")) {
						String videoId = intent.getStringExtra("videoId");
						String title = intent.getStringExtra("title");
						try {
							setMusicAlarmTone(title, videoId);			
						} catch (NullPointerException e) {
							mRingtonePickedText.setText(getResources().getString(R.string.can_not_load_selected_ringtone));
							eventParams.put("AlarmFragment", "Could not set the youtube video");
							FlurryAgent.logEvent("Errors", eventParams);
						}
					}
				}
				break;
			case REQ_CODE_SPEECH_INPUT:
            {
                // The first recognizer result becomes the label text.
                if (null != intent) {
                    ArrayList<String> result = intent
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    mLabel.setText(result.get(0));
                }
                break;
            }
			}
			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// mContext, eventParams and pref are set here and used by every later method, so onCreate
		// must come before onCreateView and all listeners.
		mContext = getActivity();
		eventParams = new HashMap<String, String>();
		pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Theme colors 1-4 pick a solid accent and keep the default blue snooze value color.
		// Colors 5-8 are gradient themes with their own pair of colors. Theme 1 then replaces the
		// selected color with android_blue.
		int color = pref.getInt("com.fux.alarmclock.themeColor", 1);
		mSnoozeValueColor = R.color.gradient_blue_add_alarm_accent_color;
		switch (color) {
			case 1:
				mSelectedColor = R.color.dark_primary_accent;
				break;
			case 2:
				mSelectedColor = R.color.blue_accent;
				break;
			case 3:
				mSelectedColor = R.color.pink_accent;
				break;
			case 4:
				mSelectedColor = R.color.deep_orange_accent;
				break;
			case 5:
				mSelectedColor = R.color.gradient_green_add_alarm_accent_color;
				mSnoozeValueColor = R.color.gradient_green_snooze_value_color;
				break;
			case 6:
				mSelectedColor = R.color.gradient_blue_add_alarm_accent_color;
				mSnoozeValueColor = R.color.gradient_blue_add_alarm_accent_color;
				break;
			case 7:
				mSelectedColor = R.color.gradient_pink_add_alarm_accent_color;
				mSnoozeValueColor = R.color.gradient_pink_add_alarm_accent_color;
				break;
			case 8:
				mSelectedColor = R.color.gradient_orange_add_alarm_accent_color;
				mSnoozeValueColor = R.color.gradient_green_switch_selected_color;
				break;
		}
		if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
			mSelectedColor = R.color.android_blue;
		}
		// A time format preference of 1 means 12-hour; any other value means 24-hour.
		timeFormatOf24Hours = pref.getInt("com.fux.alarmclock.timeFormat", Methods.getDefaultTimeFormat(getActivity())) == 1 ? false : true;
		// No arguments mean a new alarm. An id other than -1 loads that alarm. An id of -1, or an
		// id that is not found, leaves mAlarm null, which the next check replaces with a new
		// alarm.
		Bundle args = getArguments();
		if (args != null) {
			int alarmId = args.getInt(EXTRA_ALARM_ID, -1);
			if (alarmId != -1) {
				//existing alarm
				mAlarm = AlarmLab.get(getActivity()).getAlarm(alarmId);
				isAlarmExist = true;
			}
		}
		else
			mAlarm = new Alarm(this.mContext, false);
		if (mAlarm == null) {
			mAlarm = new Alarm(this.mContext, false);
		}

		// The days are copied element by element, so edits on this screen reach the alarm only
		// when Save calls setActiveDays.
		mActiveDays = new boolean[Alarm.DAYS_ON_WEEK];
		boolean [] activeDays = mAlarm.getActiveDays();
		for (int k = 0; k < activeDays.length; k++) {
			mActiveDays[k] = activeDays[k];
		}
		mHelper = new AlarmDatabaseHelper(getActivity());
		cal = Calendar.getInstance();
		// Text shared to the host activity that is longer than three characters is parsed for a
		// YouTube id. A found id becomes the tone, with the generic youtube_video title.
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			String sharedText = extras.getString(Intent.EXTRA_TEXT);
			if (sharedText != null && sharedText.length() > 3) {
				mSharedVideoId = getVideoId(sharedText);
				try {
					mAlarm.setAlarmTone(Uri.parse(mSharedVideoId));
					mAlarm.setToneTitle(getString(R.string.youtube_video));
					mAlarm.setToneType(Alarm.YOUTUBE);
				} catch (NullPointerException e) {
					// Uri.parse throws NullPointerException for a null id. Text without a
					// recognizable id therefore lands here and shows a dialog saying only YouTube
					// videos are allowed, and the alarm keeps its tone.
					if (mSharedVideoId == null) {
						new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
					  	.setMessage(getResources().getString(R.string.only_youtube_video_allowed))
					  	.setCancelable(false)
					  	.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
						.show();
					}
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) 
	{
		View v;
		// Theme 1 gets the fragment_alarm layout, gradient themes get the gradient layout, and all
		// others get the material one; later lookups rely on ids present in the chosen layout.
		if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
			 v = inflater.inflate(R.layout.fragment_alarm, parent, false);
		}
		else if (Methods.usingGradientTheme(pref)) {
			v = inflater.inflate(R.layout.fragment_alarm_gradient, parent, false);			
		}
		else
			v = inflater.inflate(R.layout.fragment_alarm_material, parent, false);
		screenContainer = v;
		// Runs before the rest because later code uses mSave and mLabel found there.
		widgetsInitialization(v);

		// True for any device in landscape. With theme 1 it skips the analog picker setup below,
		// which leaves mAnalogTimePicker null.
		mTabletOnLandscape = (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

		mDigitalTimePickerContainer = (LinearLayout) v.findViewById(R.id.llCustomTimePicker);
		if (!mTabletOnLandscape || pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) != 1)
		{
			mAnalogTimePicker = (TimePicker) v.findViewById(R.id.tpAnalog);
			if (pref.getInt("com.fux.alarmclock.timeFormat", Methods.getDefaultTimeFormat(getActivity())) == 1)
				mAnalogTimePicker.setIs24HourView(false);
			else
				mAnalogTimePicker.setIs24HourView(true);
			// API 23 added setHour and setMinute; older releases use the deprecated setters.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				mAnalogTimePicker.setMinute(mAlarm.getMinute());
				mAnalogTimePicker.setHour(mAlarm.getHourOfDay());
			}
			else
			{
				mAnalogTimePicker.setCurrentMinute(mAlarm.getMinute());
				mAnalogTimePicker.setCurrentHour(mAlarm.getHourOfDay());
			}
			// Shrinks the digital picker vertically over 200 ms. At the end the digital picker is
			// GONE, and the analog picker grows back over 350 ms if the stored style is ANALOG.
			// The click handlers write the style before the animation ends, so the listener reads
			// the new choice.
			mCollapseDigital = new ScaleAnimation(1, 1, 1, 0); 
			mCollapseDigital.setDuration(200);
			mCollapseDigital.setInterpolator(new FastOutLinearInInterpolator());
			mCollapseDigital.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mDigitalTimePickerContainer.setVisibility(View.GONE);
					ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 0, 1);
					scaleAnimation.setDuration(350);
					scaleAnimation.setInterpolator(new LinearOutSlowInInterpolator());
					if (pref.getInt(TIME_PICKER_STYLE, TIME_PICKER_STYLE_DEFAULT) == ANALOG) {
						mAnalogTimePicker.setVisibility(View.VISIBLE);
						mAnalogTimePicker.startAnimation(scaleAnimation);						
					}
				}
			});

			// Reverse of mCollapseDigital over 250 ms: it hides the analog picker and grows the
			// digital one when the style is DIGITAL.
			mCollapseAnalog = new ScaleAnimation(1, 1, 1, 0); 
			mCollapseAnalog.setDuration(250);
			mCollapseAnalog.setInterpolator(new FastOutLinearInInterpolator());
			mCollapseAnalog.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mAnalogTimePicker.setVisibility(View.GONE);
					ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 0, 1);
					scaleAnimation.setDuration(350);
					scaleAnimation.setInterpolator(new LinearOutSlowInInterpolator());
					if (pref.getInt(TIME_PICKER_STYLE, TIME_PICKER_STYLE_DEFAULT) == DIGITAL) {
						mDigitalTimePickerContainer.setVisibility(View.VISIBLE);
						mDigitalTimePickerContainer.startAnimation(scaleAnimation);						
					}
				}
			});
			// Theme 1 shows two image buttons. Each one acts only while the other picker is
			// visible, so tapping the active style does nothing.
			if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
				mChooserContainer = (LinearLayout) v.findViewById(R.id.llTimePickerChooserContainer);
				mChooserContainer.setVisibility(View.VISIBLE);
				mAnalog = (ImageButton) v.findViewById(R.id.ibAnalog);
				mAnalog.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mDigitalTimePickerContainer.getVisibility() == View.VISIBLE) {
							mDigitalTimePickerContainer.startAnimation(mCollapseDigital);
							mAnalog.setImageResource(R.drawable.analog_selected);
							mDigital.setImageResource(R.drawable.digital);
							pref.edit().putInt(TIME_PICKER_STYLE, ANALOG).apply();
						}
					}
				});
				mDigital = (ImageButton) v.findViewById(R.id.ibDigital);
				mDigital.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (mAnalogTimePicker.getVisibility() == View.VISIBLE) {
							mAnalogTimePicker.startAnimation(mCollapseAnalog);
							mAnalog.setImageResource(R.drawable.analog);
							mDigital.setImageResource(R.drawable.digital_selected);
							 pref.edit().putInt(TIME_PICKER_STYLE, DIGITAL).apply();
						 }
					}
				});
			}
			else
			{
				// Other themes use one checkbox, where checked means digital. In gradient themes
				// the caption also toggles it, and the box is redrawn on each change.
				mAnalogDigital = (CheckBox) v.findViewById(R.id.cbAnalogDigital);
				if (Methods.usingGradientTheme(pref)) {					
					TextView textView = (TextView) v.findViewById(R.id.tvAnalogDigital);
					textView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mAnalogDigital.setChecked(!mAnalogDigital.isChecked());
						}
					});
					setAnalogDigitalCheckBox();
				}
				mAnalogDigital.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							if (Methods.usingGradientTheme(pref)) {
								setAnalogDigitalCheckBox();
							}
							mAnalogTimePicker.startAnimation(mCollapseAnalog);
							pref.edit().putInt(TIME_PICKER_STYLE, DIGITAL).apply();
						}
						else
						{
							if (Methods.usingGradientTheme(pref)) {
								setAnalogDigitalCheckBox();
							}
							// Unchecking collapses the digital picker only when the analog one is
							// hidden, so unchecking while the analog picker is already shown
							// changes nothing.
							if (mAnalogTimePicker.getVisibility() == View.GONE) {
								mDigitalTimePickerContainer.startAnimation(mCollapseDigital);
								pref.edit().putInt(TIME_PICKER_STYLE, ANALOG).apply();
							}
						}
					}
				});
			}
			// The analog picker is set visible at start only on API 21 and up with the ANALOG
			// style. In every other case the digital picker is shown and the selector shows
			// digital.
			if (pref.getInt(TIME_PICKER_STYLE, TIME_PICKER_STYLE_DEFAULT) == ANALOG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mAnalogTimePicker.setVisibility(View.VISIBLE);
				mDigitalTimePickerContainer.setVisibility(View.GONE);
				if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
					mAnalog.setImageResource(R.drawable.analog_selected);
					mDigital.setImageResource(R.drawable.digital);					
				}
				else
					mAnalogDigital.setChecked(false);
			}
			else
			{
				mAnalogTimePicker.setVisibility(View.GONE);
				mDigitalTimePickerContainer.setVisibility(View.VISIBLE);
				if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
					mAnalog.setImageResource(R.drawable.analog);
					mDigital.setImageResource(R.drawable.digital_selected);
				}
				else
					mAnalogDigital.setChecked(true);
			}
		}

		// Five-minute column: index i stands for minute 5 * i and is shown with the twelve strings
		// below.
		mMinute = (MyNumberPicker)v.findViewById(R.id.minutes);
		mMinute.setSaveFromParentEnabled(false);
		mMinute.setSaveEnabled(true);

		mMinute.setMaxValue(11);
		mMinute.setMinValue(0);
		mMinute.setDisplayedValues(new String[] { 
				getResources().getString(R.string.zero_zero),
				getResources().getString(R.string.zero_five),
				getResources().getString(R.string.ten),
				getResources().getString(R.string.fifteen),
				getResources().getString(R.string.twentieth),
				getResources().getString(R.string.twentieth_five),
				getResources().getString(R.string.thirty),
				getResources().getString(R.string.thirty_five),
				getResources().getString(R.string.forty),
				getResources().getString(R.string.forty_five),
				getResources().getString(R.string.fifty),
				getResources().getString(R.string.fifty_five) 
		});
		// Asks for a numeric keyboard when the user types into the picker.
		EditText input = findInput(mMinute);
		if (input != null)
			input.setRawInputType(InputType.TYPE_CLASS_NUMBER);

		mMinuteOne = (MyNumberPicker)v.findViewById(R.id.minutesOne);
		mMinuteOne.setSaveFromParentEnabled(false);
		mMinuteOne.setSaveEnabled(true);

		// One-minute column: the index equals the minute, 0-59.
		mMinuteOne.setMaxValue(59);
		mMinuteOne.setMinValue(0);
		mMinuteOne.setDisplayedValues(new String[] { 
				getResources().getString(R.string.zero_zero),
				getResources().getString(R.string.zero_one),
				getResources().getString(R.string.zero_two),
				getResources().getString(R.string.zero_three),
				getResources().getString(R.string.zero_four),
				getResources().getString(R.string.zero_five),
				getResources().getString(R.string.zero_six),
				getResources().getString(R.string.zero_seven),
				getResources().getString(R.string.zero_eight),
				getResources().getString(R.string.zero_nine),
				getResources().getString(R.string.ten),
				getResources().getString(R.string.eleven),
				getResources().getString(R.string.twelve),
				getResources().getString(R.string.thirteen),
				getResources().getString(R.string.fourteen),
				getResources().getString(R.string.fifteen),
				getResources().getString(R.string.sixteen),
				getResources().getString(R.string.seventeen),
				getResources().getString(R.string.eighteen),
				getResources().getString(R.string.nineteen),
				getResources().getString(R.string.twentieth),
				getResources().getString(R.string.twentieth_one),
				getResources().getString(R.string.twentieth_two),
				getResources().getString(R.string.twentieth_three),
				getResources().getString(R.string.twentieth_four),
				getResources().getString(R.string.twentieth_five),
				getResources().getString(R.string.twentieth_six),
				getResources().getString(R.string.twentieth_seven),
				getResources().getString(R.string.twentieth_eight),
				getResources().getString(R.string.twentieth_nine),
				getResources().getString(R.string.thirty),
				getResources().getString(R.string.thirty_one),
				getResources().getString(R.string.thirty_two),
				getResources().getString(R.string.thirty_three),
				getResources().getString(R.string.thirty_four),
				getResources().getString(R.string.thirty_five),
				getResources().getString(R.string.thirty_six),
				getResources().getString(R.string.thirty_seven),
				getResources().getString(R.string.thirty_eight),
				getResources().getString(R.string.thirty_nine),
				getResources().getString(R.string.forty),
				getResources().getString(R.string.forty_one),
				getResources().getString(R.string.forty_two),
				getResources().getString(R.string.forty_three),
				getResources().getString(R.string.forty_four),
				getResources().getString(R.string.forty_five),
				getResources().getString(R.string.forty_six),
				getResources().getString(R.string.forty_seven),
				getResources().getString(R.string.forty_eight),
				getResources().getString(R.string.forty_nine),
				getResources().getString(R.string.fifty),
				getResources().getString(R.string.fifty_one),
				getResources().getString(R.string.fifty_two),
				getResources().getString(R.string.fifty_three),
				getResources().getString(R.string.fifty_four),
				getResources().getString(R.string.fifty_five),
				getResources().getString(R.string.fifty_six),
				getResources().getString(R.string.fifty_seven),
				getResources().getString(R.string.fifty_eight),
				getResources().getString(R.string.fifty_nine) 
		});

		EditText inputOne = findInput(mMinuteOne);
		if (inputOne != null)
			inputOne.setRawInputType(InputType.TYPE_CLASS_NUMBER);

		mHour = (MyNumberPicker)v.findViewById(R.id.hours);
		mHour.setSaveFromParentEnabled(false);
		mHour.setSaveEnabled(true);

		mHour.setMinValue(0);
		// 12-hour mode: index i shows hour i + 1, so 01 is index 0 and 12 is index 11.
		if (!timeFormatOf24Hours) {
			mHour.setMaxValue(11);
			mHour.setDisplayedValues(new String[]{
					getResources().getString(R.string.zero_one),
					getResources().getString(R.string.zero_two),
					getResources().getString(R.string.zero_three),
					getResources().getString(R.string.zero_four),
					getResources().getString(R.string.zero_five),
					getResources().getString(R.string.zero_six),
					getResources().getString(R.string.zero_seven),
					getResources().getString(R.string.zero_eight),
					getResources().getString(R.string.zero_nine),
					getResources().getString(R.string.ten),
					getResources().getString(R.string.eleven),
					getResources().getString(R.string.twelve) 
			});
		}
		else
		{
			// 24-hour mode: the index equals the hour of day.
			mHour.setMaxValue(23);
			mHour.setDisplayedValues(new String[]{
					getResources().getString(R.string.zero_zero),
					getResources().getString(R.string.zero_one),
					getResources().getString(R.string.zero_two),
					getResources().getString(R.string.zero_three),
					getResources().getString(R.string.zero_four),
					getResources().getString(R.string.zero_five),
					getResources().getString(R.string.zero_six),
					getResources().getString(R.string.zero_seven),
					getResources().getString(R.string.zero_eight),
					getResources().getString(R.string.zero_nine),
					getResources().getString(R.string.ten),
					getResources().getString(R.string.eleven),
					getResources().getString(R.string.twelve),
					getResources().getString(R.string.thirteen),
					getResources().getString(R.string.fourteen),
					getResources().getString(R.string.fifteen),
					getResources().getString(R.string.sixteen),
					getResources().getString(R.string.seventeen),
					getResources().getString(R.string.eighteen),
					getResources().getString(R.string.nineteen),
					getResources().getString(R.string.twentieth),
					getResources().getString(R.string.twentieth_one),
					getResources().getString(R.string.twentieth_two),
					getResources().getString(R.string.twentieth_three) 
			});

		}		
		EditText hourInput = findInput(mHour);
		if (hourInput != null)
			hourInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

		mAMPM = (MyNumberPicker) v.findViewById(R.id.amOrPm);
		mAMPM.setSaveFromParentEnabled(false);
		mAMPM.setSaveEnabled(true);
		// The AM/PM column is hidden in 24-hour mode; setHoursAndAMPMValues checks this visibility
		// before toggling it.
		if (timeFormatOf24Hours)
			mAMPM.setVisibility(View.GONE);
		mAMPM.setMaxValue(1);
		mAMPM.setMinValue(0);
		mAMPM.setDisplayedValues(new String[] { 
				mContext.getString(R.string.am),
				mContext.getString(R.string.pm) 
		});
		// Hours above 11 are PM. Example: hour 15 is PM with index 15 - 12 - 1 = 2, shown as 03,
		// and hour 9 is AM with index 8, shown as 09. Midnight and noon give -1, which a
		// NumberPicker with a wrapping wheel turns into index 11, shown as 12.
		if (mAlarm.getHourOfDay() > 11) {
			mAMPM.setValue(1);
		}
		else
		{
			mAMPM.setValue(0);
		}
		if (!timeFormatOf24Hours ) {
			if (mAMPM.getValue() == 1) {
				mHour.setValue(mAlarm.getHourOfDay() - 12 - 1);
			}
			else {
				mHour.setValue( mAlarm.getHourOfDay() - 1);
			}
		} 
		else
			mHour.setValue(mAlarm.getHourOfDay());

		// The five-minute index rounds down: minute 37 gives index 7 (:35), while mMinuteOne keeps
		// 37.
		mMinute.setValue(mAlarm.getMinute() / 5);
		mMinuteOne.setValue(mAlarm.getMinute());

		mFiveMinutes = (RadioButton) v.findViewById(R.id.rbFiveMinutes);
		mOneMinute = (RadioButton) v.findViewById(R.id.rbOneMinute);
		// Text color of the selected interval radio. Theme 1 uses white text. Other themes use the
		// window background when it is a plain color, and the material dark background otherwise.
		int bcgColor = getResources().getColor(R.color.white_text);
		if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) != 1) {
			bcgColor = getResources().getColor(R.color.material_dark_background);
			TypedValue typedValue = new TypedValue();
			getActivity().getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
			if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
				bcgColor = typedValue.data;
			}	
		}
		final int finalColor = bcgColor;
		// Tapping the interval option already shown steps the time by that interval. Tapping the
		// other option stores the choice, restyles both radios, converts the value and swaps the
		// columns by animation.
		View.OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.rbFiveMinutes) {
					if (mMinute.getVisibility() != View.VISIBLE ) {
						pref.edit().putBoolean(FIVE_MINUTES_INTERVAL, true).apply();
						if (Methods.usingGradientTheme(pref)) {
							mFiveMinutes.setTextColor(ContextCompat.getColor(mContext, Methods.getButtonTextColor(pref)));
							mOneMinute.setTextColor(getResources().getColor(android.R.color.white));
						}
						else
						{
							mFiveMinutes.setTypeface(mFiveMinutes.getTypeface(), Typeface.BOLD);
							mOneMinute.setTypeface(mOneMinute.getTypeface(), Typeface.ITALIC);
							mFiveMinutes.setTextColor(finalColor);
							mOneMinute.setTextColor(getResources().getColor(R.color.white_hint_text));
						}
						// Converting to five-minute steps rounds down: minute 37 becomes index 7,
						// which Save reads as 35.
						mMinute.setValue(mMinuteOne.getValue() / 5);
						// The outgoing column goes INVISIBLE and the incoming one slides in. Only
						// when that ends does the old column become GONE and the new one VISIBLE,
						// and Save reads the minute from whichever is VISIBLE.
						final Animation displayAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top);
						final Animation displayAnim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top);
						displayAnim.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								mMinuteOne.setVisibility(View.INVISIBLE);
								displayAnim2.setAnimationListener(new AnimationListener() {

									@Override
									public void onAnimationStart(Animation animation) {

									}

									@Override
									public void onAnimationRepeat(Animation animation) {

									}

									@Override
									public void onAnimationEnd(Animation animation) {
										mMinuteOne.setVisibility(View.GONE);
										mMinute.setVisibility(View.VISIBLE);
									}
								});
								mMinute.startAnimation(displayAnim2);
							}
						});
						mMinuteOne.startAnimation(displayAnim);
					}
					else
					{
						addFiveMinutes();
					}
				} else if (v.getId() == R.id.rbOneMinute) {
					if (mMinuteOne.getVisibility() != View.VISIBLE) {
						pref.edit().putBoolean(FIVE_MINUTES_INTERVAL, false).apply();
						if (Methods.usingGradientTheme(pref)) {
							mOneMinute.setTextColor(ContextCompat.getColor(mContext, Methods.getButtonTextColor(pref)));
							mFiveMinutes.setTextColor(getResources().getColor(android.R.color.white));
						}
						else
						{
							mFiveMinutes.setTypeface(mFiveMinutes.getTypeface(), Typeface.ITALIC);
							mOneMinute.setTypeface(mOneMinute.getTypeface(), Typeface.BOLD);
							mOneMinute.setTextColor(finalColor);
							mFiveMinutes.setTextColor(getResources().getColor(R.color.white_hint_text));
						}
						// Index 7 becomes minute 35.
						mMinuteOne.setValue(mMinute.getValue() * 5);
						final Animation displayAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_from_bottom);
						final Animation displayAnim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
						displayAnim.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								mMinute.setVisibility(View.INVISIBLE);
								displayAnim2.setAnimationListener(new AnimationListener() {

									@Override
									public void onAnimationStart(Animation animation) {

									}

									@Override
									public void onAnimationRepeat(Animation animation) {

									}

									@Override
									public void onAnimationEnd(Animation animation) {
										mMinute.setVisibility(View.GONE);
										mMinuteOne.setVisibility(View.VISIBLE);
									}
								});
								mMinuteOne.startAnimation(displayAnim2);
							}
						});
						mMinute.startAnimation(displayAnim);
					}
					else
					{	
						addOneMinute();
					}
				}
			}
		};
		mFiveMinutes.setOnClickListener(listener);
		mOneMinute.setOnClickListener(listener);
		// The five-minute column is set visible when the stored minute is a multiple of 5 and the
		// preference asks for it. Otherwise the layout's visibility stays, and gradient themes
		// highlight the one-minute radio.
		if (mAlarm.getMinute() % 5 == 0 && pref.getBoolean(FIVE_MINUTES_INTERVAL, FIVE_MINUTES_INTERVAL_DEFAULT)) {
			mMinute.setVisibility(View.VISIBLE);
			mMinuteOne.setVisibility(View.INVISIBLE);
			mFiveMinutes.setChecked(true);
			if (Methods.usingGradientTheme(pref)) {
				mFiveMinutes.setTextColor(ContextCompat.getColor(mContext, Methods.getButtonTextColor(pref)));
				mOneMinute.setTextColor(getResources().getColor(android.R.color.white));
			}
			else
			{
				mFiveMinutes.setTextColor(finalColor);
				mOneMinute.setTextColor(getResources().getColor(R.color.white_hint_text));
				mFiveMinutes.setTypeface(mFiveMinutes.getTypeface(), Typeface.BOLD);
				mOneMinute.setTypeface(mOneMinute.getTypeface(), Typeface.ITALIC);
			}
		}
		else
		{
			if (Methods.usingGradientTheme(pref)) {
				mOneMinute.setTextColor(ContextCompat.getColor(mContext, Methods.getButtonTextColor(pref)));
				mFiveMinutes.setTextColor(getResources().getColor(android.R.color.white));
			}
		} 

		// Portrait tablets on theme 1 get larger picker text, which is applied again on each
		// scroll state change.
		if (getResources().getBoolean(R.bool.isTablet) && !mTabletOnLandscape && pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
			setNumberPickerTextSize(mMinute);
			setNumberPickerTextSize(mMinuteOne);
			mMinute.setOnScrollListener(new OnScrollListener() {
				
				@Override
				public void onScrollStateChange(NumberPicker view, int scrollState) {
					setNumberPickerTextSize(mMinute);
				}
			});
			mMinuteOne.setOnScrollListener(new OnScrollListener() {
				
				@Override
				public void onScrollStateChange(NumberPicker view, int scrollState) {
					setNumberPickerTextSize(mMinuteOne);
				}
			});
		}

		// The arrow buttons step whichever minute column is visible, with the hour and AM/PM carry
		// of setHoursAndAMPMValues.
		mUpMinute = (ImageButton) v.findViewById(R.id.ibUpMinute);
		mUpMinute.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mMinute.getVisibility() == View.VISIBLE) {
					addFiveMinutes();
				} else {
					addOneMinute();
				}              
			}
		});
		mDownMinute = (ImageButton) v.findViewById(R.id.ibDownMinute);
		mDownMinute.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mMinute.getVisibility() == View.VISIBLE) {
					setHoursAndAMPMValues(mMinute, false);
					changeValueByOne(mMinute, false);
				} else {
					setHoursAndAMPMValues(mMinuteOne, false);
					changeValueByOne(mMinuteOne, false);
				}
			}
		});

		mRingtonePickedText = (TextSwitcher) v.findViewById(R.id.tvAlarmPicked);
		mRingtoneType = (RadioButton) v.findViewById(R.id.rbRingtone);
		mMusicType = (RadioButton) v.findViewById(R.id.rbMusic);
		mYouTubeType = (RadioButton) v.findViewById(R.id.rbYouTube);
		
		// The stored tone type checks the matching radio, and mToneType is then set from it for
		// the listeners.
		if (mAlarm.getToneType() == Alarm.MUSIC) {
			mMusicType.setChecked(true);
		}
		else if (mAlarm.getToneType() == Alarm.RINGTONE)
		{
			mRingtoneType.setChecked(true);
		} 
		else if (mAlarm.getToneType() == Alarm.YOUTUBE) {
			mYouTubeType.setChecked(true);
		}

		mRingtoneType.setOnClickListener(toneTypeButtonsListener);
		mMusicType.setOnClickListener(toneTypeButtonsListener);
		mYouTubeType.setOnClickListener(toneTypeButtonsListener);
		mToneType = mAlarm.getToneType();
		
		if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
			updateAlarmToneTypeButtons();
		}
		
		// A ringtone's title is looked up from its URI; music and YouTube tones show the stored
		// title.
		if (mToneType == Alarm.RINGTONE) {
			showCurrentRingtone();
		}
		else if (mToneType == Alarm.MUSIC || mToneType == Alarm.YOUTUBE) {
			mRingtonePickedText.setText(mAlarm.getToneTitle());
		}

		RelativeLayout llRingtone = (RelativeLayout) v.findViewById(R.id.llRingtone);
		// Tapping the tone row reopens the picker for ringtone or music; the YouTube type does
		// nothing here.
		llRingtone.setOnClickListener(new OnClickListener() {          

			@Override
			public void onClick(View v) {
				if (mToneType == Alarm.RINGTONE) {
					try {
						Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
						startActivityForResult(intent, REQUEST_RINGTONE);

					} catch (ActivityNotFoundException e) {
						mRingtonePickedText.setText(getResources().getString(R.string.load_alarm_tone_error_message));
					}
				}
				else if (mToneType == Alarm.MUSIC) {
					if (mMusicType == null || mAudioPath==null) {
						mShouldOpenRingtonePicker = true;
						new LoadMusicFilesFromPhone().execute();
					} else {
						showRingtonePicker();
					}
				}
			}
		});
		mChooseToneArrow = (ImageView) v.findViewById(R.id.ivChooseTone);
		if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("ar")) {
			mChooseToneArrow.setRotation(180f);
		}
		// Save first checks that the chosen tone can be opened. If it can, the widgets are read
		// into mAlarm, the alarm is written to the database, alarms are rescheduled and the list
		// is shown. If it cannot, an error is shown and the tone is reset instead.
		mSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Ringtone ringtone = null;
				MediaPlayer player = null;
				boolean canPlay = true;
				try {
					// When the URI cannot be played, MediaPlayer.create returns null or throws;
					// both cases set canPlay false and log an event. The Ringtone lookup is the
					// second chance.
					player = MediaPlayer.create(getActivity(), mAlarm.getAlarmTone());
				} catch (Exception e) {
					canPlay = false;
					eventParams.put("AlarmFragment", "Show user the can't load ringtone message. Error = " + e.toString());
					FlurryAgent.logEvent("Errors", eventParams);
				}
				if (player == null) {
					eventParams.put("AlarmFragment", "mPlayer is null.");
					FlurryAgent.logEvent("Errors", eventParams);
					canPlay = false;
					try {
						Uri ringtoneUri = mAlarm.getAlarmTone();
						ringtone = RingtoneManager.getRingtone(getActivity().getApplicationContext(), ringtoneUri);
						canPlay = true;
					} catch (Exception e) {
						eventParams.put("AlarmFragment", "Ringtone class error. Error = " + e.toString());
						FlurryAgent.logEvent("Errors", eventParams);
					}
					if (ringtone == null) {
						eventParams.put("AlarmFragment", "ringtone is null.");
						FlurryAgent.logEvent("Errors", eventParams);
						canPlay = false;
					}
				} else {
					// The player was made only to check the tone.
					player.release();
				}
				// A YouTube tone is a video id, which neither player opens (RingtoneManager returns
				// null for it from API 34 on); the YouTube player plays it when the alarm rings.
				if (canPlay || mAlarm.getToneType() == Alarm.YOUTUBE) {
					// The time comes from the visible picker; if neither picker is visible, it
					// stays 00:00.
					int minute = 0;
					int hourOfDay = 0;
					
					if (mDigitalTimePickerContainer.getVisibility() == View.VISIBLE) {
						if (mMinute.getVisibility() == View.VISIBLE) {
							minute = mMinute.getValue() * 5;
						}
						else if (mMinuteOne.getVisibility() == View.VISIBLE) {
							minute = mMinuteOne.getValue();
						}
						if (timeFormatOf24Hours) {
							hourOfDay = mHour.getValue();
						}
						else
						{
							// 12-hour conversion: the hour is index + 1, plus 12 for PM except at
							// index 11, and 0 for index 11 with AM. Examples: index 2 PM gives 15,
							// index 11 PM gives 12, index 11 AM gives 0, and index 8 AM gives 9.
							hourOfDay = 1 + mHour.getValue();
							if (mAMPM.getValue() == 1) {
								if (mHour.getValue() != 11) {
									hourOfDay += 12;
								}
							}
							else
							{
								if (mHour.getValue() == 11) {
									hourOfDay = 0;
								}						
							}
						}						
					}
					else if (mAnalogTimePicker != null) {
						// mAnalogTimePicker is null when theme 1 runs in landscape, which is why
						// the outer check exists.
						if (mAnalogTimePicker.getVisibility() == View.VISIBLE) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								minute = mAnalogTimePicker.getMinute();
							}
							else
								minute = mAnalogTimePicker.getCurrentMinute();
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								hourOfDay = mAnalogTimePicker.getHour();
							}
							else {
								hourOfDay = mAnalogTimePicker.getCurrentHour();
							}
						}
					}
					// Year, month and day are set to 0. This call does not touch seconds and
					// milliseconds, so they keep the values cal got in onCreate.
					cal.set(0, 0, 0, hourOfDay, minute);
					mAlarm.setTime(cal.getTime());
					// The placeholder text counts as no label.
					if (mLabel.getText().toString().equals(getResources().getString(R.string.alarm_label))) {
						mAlarm.setLabel("");
					}
					else
						mAlarm.setLabel(mLabel.getText().toString());

					// Progress is turned back into a truncated percent: 10 of 15 gives 66.
					double volumePercent = (double) mVolumeSeekBar.getProgress() / mVolumeSeekBar.getMax();
					volumePercent *= 100;
					mAlarm.setMaxVolume( (int) volumePercent);

					mAlarm.setActiveDays(mActiveDays);

					// Per-alarm snooze values are saved only when the global snooze and individual
					// snooze preferences are both on. The interval bar starts at 3 minutes
					// (progress 0 means 3), and the count bar starts at 1.
					if (pref.getBoolean("com.fux.alarmclock.snooze", false) && pref.getBoolean("com.fux.individualSnoozeSettings", false)) {
						mAlarm.setAllowSnooze(mSnoozeCheckbox.isChecked());
                        mAlarm.setSnoozeIntervalLength(mTimeBetweenSnoozes.getProgress() + 3);
                        mAlarm.setMaxNumOfSnoozes(mMaxNumberOfSnoozes.getProgress() + 1);
					}

					// All scheduled alarms are cancelled before the row is written. An inactive
					// alarm is then switched on, stored again, and all alarms are rescheduled.
					Methods.cancelAlarms(mContext);
					if (isAlarmExist)
						mHelper.updateAlarm(mAlarm);
					else
						mHelper.insertAlarm(mAlarm);

					if (mAlarm.isOn() == Alarm.INACTIVE) {
						Methods.cancelAlarms(mContext);
						mAlarm.setOn(Alarm.ACTIVE);
						mHelper.updateAlarm(mAlarm);
						Methods.setAlarms(mContext);
					}
					// Three entries in the default preferences record that a toast is due, the
					// saved alarm's id and the SHOW_TIME_TILL_ALARM notification type.
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("com.fux.alarmclock.showToast", true).apply();
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("android.content.Intent.alarmId", mAlarm.getId()).apply();
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("android.content.Intent.notificationType", AlarmListFragment.SHOW_TIME_TILL_ALARM).apply();
					// Only logs a null tone with the ANDROID_ID; the save has already happened.
					try {
						Uri myToneUri = mAlarm.getAlarmTone();
						if (myToneUri == null) {
							eventParams.put("AlarmFragment", "Alarm tone is null " + Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
							FlurryAgent.logEvent("Errors", eventParams);
						}
					} catch (Exception e) {
						eventParams.put("AlarmFragment", "Can't get tone when save alarm. Exception: " + e.toString() + " " + Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
						FlurryAgent.logEvent("Errors", eventParams);
					}
					goToList();
				}
				else
				{
					// A checked YouTube type suppresses the message. Otherwise a dialog styled for
					// theme colors 1-4 reports the tone problem, and the tone falls back to the
					// default ringtone, so a second tap on Save tests that ringtone instead.
					if (!mYouTubeType.isChecked()) {
						eventParams.put("AlarmFragment", "Show user the can't load ringtone message");
						FlurryAgent.logEvent("Errors", eventParams);

						switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
							case 1:
								new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
								.setMessage(getResources().getString(R.string.can_not_load_selected_ringtone))
								.setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								})
								.show();
								break;
							case 2:
								new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustomBlue))
								.setMessage(getResources().getString(R.string.can_not_load_selected_ringtone))
								.setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								})
								.show();
								break;
							case 3:
								new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustomPink))
								.setMessage(getResources().getString(R.string.can_not_load_selected_ringtone))
								.setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								})
								.show();
								break;
							case 4:
								new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustomDeepOrange))
								.setMessage(getResources().getString(R.string.can_not_load_selected_ringtone))
								.setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								})
								.show();
								break;
						}
					
						try {
							mAlarm.setAlarmTone(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));	
						} catch (Exception e) {
							
						}
					}
				}
			}
		});

		// Theme 1 wires the four presets and the seven day buttons, while other themes wire only
		// the days. Each day button toggles its index, 0 Sunday to 6 Saturday.
		if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
			mRepeatNever.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					displayNeverRepeat();
				}
			});

			mRepeatEveryDay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					displayRepeatEveryDay();
				}
			});

			mRepeatOnWeekdays.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					displayRepeatOnWeekdays();
				}
			});

			mRepeatOnWeekends.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					displayRepeatOnWeekends();
				}
			});

			mRepeatOnSunday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleButtonMode(mRepeatOnSunday, 0);
				}
			});

			mRepeatOnMonday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleButtonMode(mRepeatOnMonday, 1);
				}
			});

			mRepeatOnTuesday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleButtonMode(mRepeatOnTuesday, 2);
				}
			});

			mRepeatOnWednesday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleButtonMode(mRepeatOnWednesday, 3);
				}
			});

			mRepeatOnThursday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleButtonMode(mRepeatOnThursday, 4);
				}
			});

			mRepeatOnFriday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleButtonMode(mRepeatOnFriday, 5);
				}
			});

			mRepeatOnSaturday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleButtonMode(mRepeatOnSaturday, 6);
				}
			});
		}
		else
		{
			mRepeatOnSunday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleButtonMode(mRepeatOnSunday, 0);
				}
			});

			mRepeatOnMonday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleButtonMode(mRepeatOnMonday, 1);
				}
			});

			mRepeatOnTuesday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleButtonMode(mRepeatOnTuesday, 2);
				}
			});

			mRepeatOnWednesday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleButtonMode(mRepeatOnWednesday, 3);
				}
			});

			mRepeatOnThursday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleButtonMode(mRepeatOnThursday, 4);
				}
			});

			mRepeatOnFriday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleButtonMode(mRepeatOnFriday, 5);
				}
			});

			mRepeatOnSaturday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleButtonMode(mRepeatOnSaturday, 6);
				}
			});
		}


		mDelete = (Button) v.findViewById(R.id.btnDeleteAlarm);
		// Delete is wired only for stored alarms. It cancels all schedules, deletes the row,
		// reschedules the rest, refreshes the next-alarm notification and returns to the list. New
		// alarms hide the button.
		if (isAlarmExist) {
			mDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Methods.cancelAlarms(mContext);
					mHelper.deleteAlarm(mAlarm.getId());
					Methods.setAlarms(getActivity());
					Methods.createNotificationForNextAlarm(getActivity().getApplicationContext());
					goToList();
				}
			});
		}
		else 
			mDelete.setVisibility(View.GONE);

		mSnoozeSettingsContainer = (LinearLayout) v.findViewById(R.id.llSnoozeSettingsContainer);
		mAdvanceSnoozeSettingsContainer = (LinearLayout) v.findViewById(R.id.llAlarmSnoozeSettingsContainer);
		mSnoozeSepLine = (LinearLayout) v.findViewById(R.id.llSepSnooze);

		mExpandCollapseSnoozeSettings = (ImageButton) v.findViewById(R.id.ibExpandSnoozeSettings);
		// Stores the open state first, which is true when opening because the container is GONE.
		// It then spins the arrow and changes the container's visibility when the spin ends.
		mExpandCollapseSnoozeSettings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pref.edit().putBoolean("com.fux.isIndividualSnoozeSettingsOpen", mAdvanceSnoozeSettingsContainer.getVisibility() == View.GONE).apply();
				if (mAdvanceSnoozeSettingsContainer.getVisibility() == View.GONE) {
					Animation rotateAnimation; 
					// mShouldReverseAnimation is set when the icon starts rotated 180°, so the two
					// spin animations swap roles to start from that rotation.
					if (mShouldReverseAnimation) {
						rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.spinning_backwards);
					}
					else
						rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.spinning);
					rotateAnimation.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mAdvanceSnoozeSettingsContainer.setVisibility(View.VISIBLE);
						}
					});
					mExpandCollapseSnoozeSettings.startAnimation(rotateAnimation);
				}
				else
				{
					Animation rotateAnimation; 
					if (mShouldReverseAnimation) {
						rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.spinning);
					}
					else
						rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.spinning_backwards);
					rotateAnimation.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mAdvanceSnoozeSettingsContainer.setVisibility(View.GONE);
						}
					});
					mExpandCollapseSnoozeSettings.startAnimation(rotateAnimation);
				}
			}
		});

		// The snooze section is made visible when both the global snooze and individual snooze
		// preferences are on. Its detail part is hidden for an alarm that disallows snooze.
		if (pref.getBoolean("com.fux.alarmclock.snooze", false) && pref.getBoolean("com.fux.individualSnoozeSettings", false)) {
			mSnoozeSettingsContainer.setVisibility(View.VISIBLE);
			if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
				mSnoozeSepLine.setVisibility(View.VISIBLE);				
			}
			if (!mAlarm.isAllowSnooze())
				mAdvanceSnoozeSettingsContainer.setVisibility(View.GONE);
		} 

		mSnoozeCheckbox = (CheckBox) v.findViewById(R.id.ccbSnoozeAddAlarmScreen);
		mSnoozeCheckbox.setChecked(mAlarm.isAllowSnooze());
		// For an allowed snooze, theme 1 shows the expand arrow and leaves the details closed,
		// while other themes open the details directly.
		if (mSnoozeCheckbox.isChecked() && mSnoozeSettingsContainer.getVisibility() == View.VISIBLE) {
			if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
				mExpandCollapseSnoozeSettings.setVisibility(View.VISIBLE);				
			}
			else
				mAdvanceSnoozeSettingsContainer.setVisibility(View.VISIBLE);
		}
		mSnoozeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Restyles the box. On checking, theme 1 fades in the arrow, and other themes
				// click the arrow, which opens the details and stores them as open.
				setSnoozeCheckBox();
				if (isChecked)
				{
					if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
						Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
						fadeIn.setDuration(300);
						mExpandCollapseSnoozeSettings.setAnimation(fadeIn);
						mExpandCollapseSnoozeSettings.setVisibility(View.VISIBLE);
					}
					else
						mExpandCollapseSnoozeSettings.performClick();
				}
				else
				{
					// On unchecking, open details close with the reverse spin. Theme 1 also fades
					// the arrow out and restores the 180-degree rotation when the arrow started
					// rotated.
					if (mAdvanceSnoozeSettingsContainer.getVisibility() == View.VISIBLE) {
						Animation rotateAnimation; 
						if (mShouldReverseAnimation) {
							rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.spinning);
						}
						else
							rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.spinning_backwards);
						rotateAnimation.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
									Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
									fadeOut.setDuration(300);
									mExpandCollapseSnoozeSettings.setAnimation(fadeOut);
									mExpandCollapseSnoozeSettings.setVisibility(View.GONE);
									if (mShouldReverseAnimation) {
										mExpandCollapseSnoozeSettings.setRotation(180f);
									}
								}
								mAdvanceSnoozeSettingsContainer.setVisibility(View.GONE);
							}
						});
						mExpandCollapseSnoozeSettings.startAnimation(rotateAnimation);
					}
					else
					{
						if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
							Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
							fadeOut.setDuration(300);
							mExpandCollapseSnoozeSettings.setAnimation(fadeOut);
							mExpandCollapseSnoozeSettings.setVisibility(View.GONE);
						}
					}
				}
			}
		});
		mTimeBetweenSnoozes = (SeekBar) v.findViewById(R.id.sbTimeBetweenSnoozesAddAlarmScreen);
		mTimeBetweenSnoozesText = (TextView) v.findViewById(R.id.tvSnoozeTimeAlarmDetailsScreen);
		// The bar's progress is the interval minus 3, so a 5-minute interval is progress 2. Theme
		// 1 shows the number with Arabic digits for ar, and in a separate formatted text view for
		// ru. Other themes build a colored span through showSnoozeLengthValue.
		mTimeBetweenSnoozes.setProgress(mAlarm.getSnoozeIntervalLength() - 3);
		if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
			if (MyAppClass.sDefSystemLanguage.equals("ar")) {
				mTimeBetweenSnoozesText.setText(Methods.convertToArabic(Integer.toString(mAlarm.getSnoozeIntervalLength())));
			}
			else if (MyAppClass.sDefSystemLanguage.equals("ru")) {
				LinearLayout llSnoozeIntervalsValueContainerAlarmDetailsScreen = (LinearLayout) v.findViewById(R.id.llSnoozeIntervalsValueContainerAlarmDetailsScreen);
				llSnoozeIntervalsValueContainerAlarmDetailsScreen.setVisibility(View.GONE);
				mValueTextView = (TextView) v.findViewById(R.id.tvSnoozeIntervalsValueRussianAlarmDetailsScreen);
				mValueTextView.setVisibility(View.VISIBLE);
				mValueTextView.setText(getResources().getString(R.string.snooze_interval_minutes_title_second, Integer.toString(mAlarm.getSnoozeIntervalLength())));
			}
			else
				mTimeBetweenSnoozesText.setText(Integer.toString(mAlarm.getSnoozeIntervalLength()));
		}
		else
		{
			mTimeBetweenSnoozesText.setTextColor(ContextCompat.getColor(mContext, R.color.white_primary_text));
			showSnoozeLengthValue(mAlarm.getSnoozeIntervalLength());
		}
		mTimeBetweenSnoozes.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Reads the bar rather than the progress argument, with the same +3 offset and the
				// same language cases as the first display.
				if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
					if (MyAppClass.sDefSystemLanguage.equals("ar")) {
						mTimeBetweenSnoozesText.setText(Methods.convertToArabic(Integer.toString(mTimeBetweenSnoozes.getProgress() + 3)));
					}
					else if (MyAppClass.sDefSystemLanguage.equals("ru")) {
						mValueTextView.setText(getResources().getString(R.string.snooze_interval_minutes_title_second, Integer.toString(mTimeBetweenSnoozes.getProgress() + 3)));
					}
					else
						mTimeBetweenSnoozesText.setText(Integer.toString(mTimeBetweenSnoozes.getProgress() + 3));
				}
				else
				{
					showSnoozeLengthValue(mTimeBetweenSnoozes.getProgress() + 3);
				}
			}

		});

		mMaxNumberOfSnoozes = (SeekBar) v.findViewById(R.id.sbMaxNumOfSnoozesAddAlarmScreen);
		mMaxNumberOfSnoozesText = (TextView) v.findViewById(R.id.tvSnoozeLimitValueAlarmDetailsScreen);
		// Progress is the count minus 1, and counts of 10 or more show the limit string instead of
		// a number.
		mMaxNumberOfSnoozes.setProgress(mAlarm.getMaxNumOfSnoozes() - 1);
		if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {			
			if ( (mMaxNumberOfSnoozes.getProgress() + 1) >= 10) {
				mMaxNumberOfSnoozesText.setText(getResources().getString(R.string.snooze_max_number_limit));
			}
			else
			{
				if (MyAppClass.sDefSystemLanguage.equals("ar")) {
					mMaxNumberOfSnoozesText.setText(Methods.convertToArabic(Integer.toString(mMaxNumberOfSnoozes.getProgress() + 1)));
				}
				else 
					mMaxNumberOfSnoozesText.setText(Integer.toString(mMaxNumberOfSnoozes.getProgress() + 1));
			}
		}
		else
		{
			showMaxNumberOfSnoozesValueMaterial();
		}
		mMaxNumberOfSnoozes.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
					if ( (mMaxNumberOfSnoozes.getProgress() + 1) >= 10) {
						mMaxNumberOfSnoozesText.setText(getResources().getString(R.string.snooze_max_number_limit));
					}
					else
					{
						if (MyAppClass.sDefSystemLanguage.equals("ar")) {
							mMaxNumberOfSnoozesText.setText(Methods.convertToArabic(Integer.toString(mMaxNumberOfSnoozes.getProgress() + 1)));
						}
						else 
							mMaxNumberOfSnoozesText.setText(Integer.toString(mMaxNumberOfSnoozes.getProgress() + 1));
					}
				}
				else
				{
					showMaxNumberOfSnoozesValueMaterial();
				}
			}

		});

		// Reopens the details when they were left open last time, and turns the arrow 180 degrees.
		// It also sets mShouldReverseAnimation so later spins start from that rotation.
		if (mSnoozeCheckbox.isChecked() && mSnoozeSettingsContainer.getVisibility() == View.VISIBLE && pref.getBoolean("com.fux.isIndividualSnoozeSettingsOpen", false) && pref.getBoolean("com.fux.individualSnoozeSettings", false)) {
			Log.d("Debug", "Checking: inside 2");
			mAdvanceSnoozeSettingsContainer.setVisibility(View.VISIBLE);
			if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
				mSnoozeSepLine.setVisibility(View.VISIBLE);	
			}

			mExpandCollapseSnoozeSettings.setRotation(180f);
			mShouldReverseAnimation = true;
		}

		// When Methods.shouldSetToLTR returns true, left-to-right is forced on the root view and
		// the volume bar.
		if (Methods.shouldSetToLTR()) {
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			mVolumeSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}

		// Below API 22, the pickers of themes other than 1 get divider lines in the theme color
		// through setDividerColor; colors 5-8 match no case here.
		if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) != 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
			switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
			case 1:
				setDividerColor(mMinute, ContextCompat.getColor(getActivity(), R.color.dark_primary_accent));
				setDividerColor(mMinuteOne, ContextCompat.getColor(getActivity(), R.color.dark_primary_accent));
				setDividerColor(mHour, ContextCompat.getColor(getActivity(), R.color.dark_primary_accent));
				setDividerColor(mAMPM, ContextCompat.getColor(getActivity(), R.color.dark_primary_accent));
				break;
			case 2:
				setDividerColor(mMinute, ContextCompat.getColor(getActivity(), R.color.blue_accent));
				setDividerColor(mMinuteOne, ContextCompat.getColor(getActivity(), R.color.blue_accent));
				setDividerColor(mHour, ContextCompat.getColor(getActivity(), R.color.blue_accent));
				setDividerColor(mAMPM, ContextCompat.getColor(getActivity(), R.color.blue_accent));
				break;
			case 3:
				setDividerColor(mMinute, ContextCompat.getColor(getActivity(), R.color.pink_accent));
				setDividerColor(mMinuteOne, ContextCompat.getColor(getActivity(), R.color.pink_accent));
				setDividerColor(mHour, ContextCompat.getColor(getActivity(), R.color.pink_accent));
				setDividerColor(mAMPM, ContextCompat.getColor(getActivity(), R.color.pink_accent));
				break;
			case 4:
				setDividerColor(mMinute, ContextCompat.getColor(getActivity(), R.color.deep_orange_accent));
				setDividerColor(mMinuteOne, ContextCompat.getColor(getActivity(), R.color.deep_orange_accent));
				setDividerColor(mHour, ContextCompat.getColor(getActivity(), R.color.deep_orange_accent));
				setDividerColor(mAMPM, ContextCompat.getColor(getActivity(), R.color.deep_orange_accent));
				break;
			}
		}
		
		// For themes other than 1, colors 1-4 tint the interval radios, Save and the tone arrow.
		// Colors 5-8 set gradient radios, the label color and the Delete tint. Gradient themes
		// then tint the arrows, radios and seek bars with the accent color.
		if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) != 1) {
			switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
				case 1:
					mOneMinute.setBackground(getResources().getDrawable(R.drawable.radio_button_selector_material_dark, null));
					mFiveMinutes.setBackground(getResources().getDrawable(R.drawable.radio_button_selector_material_dark, null));	
					ViewCompat.setBackgroundTintList(mSave, ContextCompat.getColorStateList(mContext, R.color.dark_primary_accent));
					mChooseToneArrow.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_primary_accent));
					break;
				case 2:
					mOneMinute.setBackground(getResources().getDrawable(R.drawable.radio_button_selector_material_blue, null));
					mFiveMinutes.setBackground(getResources().getDrawable(R.drawable.radio_button_selector_material_blue, null));
					ViewCompat.setBackgroundTintList(mSave, ContextCompat.getColorStateList(mContext, R.color.blue_accent));
					mChooseToneArrow.setColorFilter(ContextCompat.getColor(mContext, R.color.blue_accent));
					break;
				case 3:
					mOneMinute.setBackground(getResources().getDrawable(R.drawable.radio_button_selector_material_pink, null));
					mFiveMinutes.setBackground(getResources().getDrawable(R.drawable.radio_button_selector_material_pink, null));	
					ViewCompat.setBackgroundTintList(mSave, ContextCompat.getColorStateList(mContext, R.color.pink_accent));
					mChooseToneArrow.setColorFilter(ContextCompat.getColor(mContext, R.color.pink_accent));
					break;
				case 4:
					mOneMinute.setBackground(getResources().getDrawable(R.drawable.radio_button_selector_material_deep_orange, null));
					mFiveMinutes.setBackground(getResources().getDrawable(R.drawable.radio_button_selector_material_deep_orange, null));
					ViewCompat.setBackgroundTintList(mSave, ContextCompat.getColorStateList(mContext, R.color.deep_orange_accent));
					mChooseToneArrow.setColorFilter(ContextCompat.getColor(mContext, R.color.deep_orange_accent));
					break;
				case 5:
					mOneMinute.setBackground(getResources().getDrawable(R.drawable.radio_button_selector_gradient_green, null));
					mFiveMinutes.setBackground(getResources().getDrawable(R.drawable.radio_button_selector_gradient_green, null));
					mLabel.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_green_hint_text_color));
					ViewCompat.setBackgroundTintList(mDelete, ContextCompat.getColorStateList(mContext, R.color.gradient_green_delete_button_color));
					break;
				case 6:
					mOneMinute.setBackground(getResources().getDrawable(R.drawable.radio_button_selector_gradient_blue, null));
					mFiveMinutes.setBackground(getResources().getDrawable(R.drawable.radio_button_selector_gradient_blue, null));
					mLabel.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_blue_hint_text_color));
					ViewCompat.setBackgroundTintList(mDelete, ContextCompat.getColorStateList(mContext, R.color.gradient_blue_light_primary_dark));
					break;
				case 7:
					mOneMinute.setBackground(getResources().getDrawable(R.drawable.radio_button_selector_gradient_pink, null));
					mFiveMinutes.setBackground(getResources().getDrawable(R.drawable.radio_button_selector_gradient_pink, null));
					mLabel.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_pink_hint_text_color));
					ViewCompat.setBackgroundTintList(mDelete, ContextCompat.getColorStateList(mContext, R.color.gradient_pink_delete_button_color));

					break;
				case 8:
					mOneMinute.setBackground(getResources().getDrawable(R.drawable.radio_button_selector_gradient_orange, null));
					mFiveMinutes.setBackground(getResources().getDrawable(R.drawable.radio_button_selector_gradient_orange, null));
					mLabel.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_orange_hint_text_color));
					ViewCompat.setBackgroundTintList(mDelete, ContextCompat.getColorStateList(mContext, R.color.gradient_orange_delete_button_color));

					break;
			}
			
			if (Methods.usingGradientTheme(pref)) {
				ViewCompat.setBackgroundTintList(mSave, ContextCompat.getColorStateList(mContext, Methods.getGradientAccentColor(pref)));				
				mChooseToneArrow.setColorFilter(ContextCompat.getColor(mContext, Methods.getGradientAccentColor(pref)));
				mUpMinute.setColorFilter(ContextCompat.getColor(mContext, Methods.getGradientAccentColor(pref)));
				mDownMinute.setColorFilter(ContextCompat.getColor(mContext, Methods.getGradientAccentColor(pref)));
				mSave.setTextColor(ContextCompat.getColor(mContext, Methods.getButtonTextColor(pref)));
				mDelete.setTextColor(ContextCompat.getColor(mContext, Methods.getButtonTextColor(pref)));
				ColorStateList csl = ContextCompat.getColorStateList(mContext, Methods.getGradientAccentColor(pref));
				mMusicType.setButtonTintList(csl);
				mRingtoneType.setButtonTintList(csl);
				mYouTubeType.setButtonTintList(csl);
				mVolumeSeekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(mContext, Methods.getGradientAccentColor(pref)), PorterDuff.Mode.MULTIPLY);
				mVolumeSeekBar.getThumb().setColorFilter(ContextCompat.getColor(mContext, Methods.getGradientAccentColor(pref)), PorterDuff.Mode.SRC_IN);
				mMaxNumberOfSnoozes.getProgressDrawable().setColorFilter(ContextCompat.getColor(mContext, Methods.getGradientAccentColor(pref)), PorterDuff.Mode.MULTIPLY);
				mMaxNumberOfSnoozes.getThumb().setColorFilter(ContextCompat.getColor(mContext, Methods.getGradientAccentColor(pref)), PorterDuff.Mode.SRC_IN);
				mTimeBetweenSnoozes.getProgressDrawable().setColorFilter(ContextCompat.getColor(mContext, Methods.getGradientAccentColor(pref)), PorterDuff.Mode.MULTIPLY);
				mTimeBetweenSnoozes.getThumb().setColorFilter(ContextCompat.getColor(mContext, Methods.getGradientAccentColor(pref)), PorterDuff.Mode.SRC_IN);
				setSnoozeCheckBox();
				if (Methods.mediumFontStyleIsNotSupported()) {
					mTimeBetweenSnoozesText.setTypeface(null, Typeface.BOLD);
					mMaxNumberOfSnoozesText.setTypeface(null, Typeface.BOLD);
				}
			}
		}
		else {
			// Theme 1 tints the three seek bars with the standard blue.
			mVolumeSeekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.standard_android_blue), PorterDuff.Mode.SRC_IN);
			mVolumeSeekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), R.color.standard_android_blue), PorterDuff.Mode.SRC_IN);
			mMaxNumberOfSnoozes.getProgressDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.standard_android_blue), PorterDuff.Mode.SRC_IN);
			mMaxNumberOfSnoozes.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), R.color.standard_android_blue), PorterDuff.Mode.SRC_IN);
			mTimeBetweenSnoozes.getProgressDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.standard_android_blue), PorterDuff.Mode.SRC_IN);
			mTimeBetweenSnoozes.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), R.color.standard_android_blue), PorterDuff.Mode.SRC_IN);
		}
		return v;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the storage request is handled here. On grant the list is loaded on the main
		// thread, and a picker waiting on mShouldOpenRingtonePicker is opened. A denial leaves the
		// lists unset, shows the no-music message instead of the loading one, and goes to super.
		if (requestCode == REQUEST_EXTERNAL_STORAGE_PERMISSION) {
			// One permission was requested, so exactly one result is expected.
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				askingPermissionForExternalStorageRightNow = false;
				mMusicList = getAudioListWithPermission();
				checkForMusicFiles();
				if (mShouldOpenRingtonePicker) {
					showRingtonePicker();
					mShouldOpenRingtonePicker = false;
				}
			}
			else {
				mShouldOpenRingtonePicker = false;
				checkForMusicFiles();
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	/**
	 * Runs after onCreateView and again on every restart. It sets right-to-left on the root view
	 * for he, iw and ar and left-to-right for other languages, which replaces any direction set on
	 * the root in onCreateView.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (MyAppClass.sDefSystemLanguage.equals("he") || MyAppClass.sDefSystemLanguage.equals("iw") || MyAppClass.sDefSystemLanguage.equals("ar"))
		{
			this.screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
		else
			this.screenContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
	}

	/**
	 * Uses position in both parallel arrays: the name is shown and becomes the title, and the path
	 * becomes the tone URI. Null arrays throw NullPointerException, which checkForMusicFiles
	 * catches.
	 */
	public void setMusicAlarmTone(int position) {
		mRingtonePickedText.setText(mMusicList[position]);
		mAlarm.setAlarmTone(Uri.parse(mAudioPath[position]));
		mAlarm.setToneTitle(mMusicList[position]);
	}

	/**
	 * Also stores YouTube picks, where path holds the video id.
	 */
	public void setMusicAlarmTone(String title, String path) {
		mRingtonePickedText.setText(title);
		mAlarm.setAlarmTone(Uri.parse(path));
		mAlarm.setToneTitle(title);
	}
	
	/**
	 * Shows the title, clears the tone URI and stores the video id in the tone title field.
	 */
	public void setYoutubeAlarmTone(String videoTitle, String videoId) {
		mRingtonePickedText.setText(videoTitle);
		mAlarm.setAlarmTone(null);
		mAlarm.setToneTitle(videoId);
	}

	/**
	 * Called while mAlarm still holds the previous type, so leaving music resets the tone to the
	 * default ringtone and clears the title. It then shows the ringtone's title. Any lookup
	 * failure logs an event and shows an error text.
	 */
	protected void showCurrentRingtone() {
        if(mAlarm.getToneType() == Alarm.MUSIC) {
            mAlarm.setAlarmTone(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			mAlarm.setToneTitle("");
        }
		try {
			Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), mAlarm.getAlarmTone());
			String ringtoneTitle = ringtone.getTitle(getActivity());
			mRingtonePickedText.setText(ringtoneTitle);
		} catch (Exception e) {
			eventParams.put("AlarmFragment", "Can't get ringtone error. Exception: " + e.toString() + "   " + Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
			FlurryAgent.logEvent("Errors", eventParams);
			mRingtonePickedText.setText(getResources().getString(R.string.load_alarm_tone_error_message));
		}
	}

	/**
	 * Opens the music picker dialog only when both arrays exist; otherwise nothing happens. The
	 * current tone is the alarm's URI, or else the alarmTone preference, or else the default
	 * ringtone. As target fragment with REQUEST_MUSIC, this fragment gets the answer through
	 * onActivityResult. commitAllowingStateLoss lets the dialog commit even after state was saved,
	 * as can happen in async callbacks.
	 */
	protected void showRingtonePicker() {
		if (mMusicList != null && mAudioPath != null) {
			Uri defaultTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			String toneUri = pref.getString("com.fux.alarmclock.alarmTone", defaultTone.toString());

			if (mAlarm != null) {
				if (mAlarm.getAlarmTone() != null) {
					toneUri = mAlarm.getAlarmTone().toString();
				}
			}

			RingtonePicker ringtonePicker = RingtonePicker.newInstance(mMusicList, mAudioPath, toneUri);
			ringtonePicker.setTargetFragment(this, REQUEST_MUSIC);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(ringtonePicker, "dialog");
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Adds the YouTube search dialog with this fragment as target, so its pick returns through
	 * onActivityResult as REQUEST_YOUTUBE.
	 */
	protected void showYoutubeVideoPicker() {
		SearchYoutubeDialog searchYoutubeDialog = new SearchYoutubeDialog(mTabletOnLandscape);
		searchYoutubeDialog.setTargetFragment(this, REQUEST_YOUTUBE);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(searchYoutubeDialog, "searchYouTube");
		ft.commitAllowingStateLoss();
	}

	/**
	 * Flips mActiveDays[index] and repaints the button in the theme's style, the way checkButton
	 * paints the new state.
	 */
	protected void toggleButtonMode(Button button, int index) {
		if (mActiveDays[index]) {
			mActiveDays[index] = false;
			if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
				button.setBackgroundResource(R.drawable.rectangle_button);
			}
			else if (Methods.usingGradientTheme(pref)) {
				GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.repeat_day_gradient);
				drawable.setStroke((int) Methods.dpToPixels(2, mContext), ContextCompat.getColor(mContext, Methods.getGradientAccentColor(pref)));
				button.setBackground(drawable);
				button.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_primary_text));
			}
			else
			{
				button.setBackgroundResource(R.drawable.repeat_day);
				button.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_hint_text));
			}
			button.setTypeface(null, Typeface.NORMAL);
		} else {
			mActiveDays[index] = true;
			if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
				button.setBackgroundResource(R.drawable.rectangle_button_selected);
			}
			else if (Methods.usingGradientTheme(pref)) {
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.repeat_day_gradient_selected);
				drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, Methods.getGradientAccentColor(pref)), PorterDuff.Mode.SRC_IN));
				button.setBackground(drawable);
				button.setTextColor(ContextCompat.getColor(getActivity(), Methods.getButtonTextColor(pref)));
			}
			else
			{
				switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
				case 1:
					button.setBackgroundResource(R.drawable.repeat_day_selected);
					break;
				case 2:
					button.setBackgroundResource(R.drawable.repeat_day_selected_blue);
					break;
				case 3:
					button.setBackgroundResource(R.drawable.repeat_day_selected_pink);
					break;
				case 4:
					button.setBackgroundResource(R.drawable.repeat_day_selected_deep_orange);
					break;
				}
				int color = ContextCompat.getColor(mContext, R.color.white_primary_text);
				TypedValue typedValue = new TypedValue();
				getActivity().getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
				if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
					button.setTextColor(typedValue.data);
				}
				else
					button.setTextColor(color);
			}
			button.setTypeface(null, Typeface.BOLD);
		}
		// Theme 1 then reruns the preset checks. Each matching check repaints its preset, and the
		// last call resets the presets when no preset matches.
		if (pref.getInt("com.fux.alarmclock.theme", MyAppClass.sDefaultDesign) == 1) {
			isRepeatNever();
			isRepeatEveryDay();
			isRepeatOnWeekdays();
			isRepeatOnWeekends();
			isRepeatWithoutSpecificOrder();			
		}
	}

	/**
	 * Loads the music lists off the main thread. onPreExecute shows a loading text, doInBackground
	 * runs getAudioList, and onPostExecute on the main thread checks the lists and opens the
	 * picker if one was requested. When a permission request is pending, onPostExecute does
	 * nothing and onRequestPermissionsResult finishes the work.
	 */
	private class LoadMusicFilesFromPhone extends AsyncTask<Void, Void, Void> {
		
		boolean noSd = false;
		
		@Override
		protected Void doInBackground(Void... params) {
			getAudioList();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (!askingPermissionForExternalStorageRightNow) {
				checkForMusicFiles();
				if (mShouldOpenRingtonePicker) {
					showRingtonePicker();
					mShouldOpenRingtonePicker = false;
				}
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mRingtonePickedText.setText(getResources().getString(R.string.loading_music_files));
		}
	}
}
