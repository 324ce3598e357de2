/*
 * Shows the alarm list as the only page of a tabbed ViewPager, styled from a stored theme value.
 * When the stored user version is "With drawer", it also adds a navigation drawer that launches
 * settings, help and sharing screens. onCreate does all setup in a fixed order: theme and window
 * transitions, then super.onCreate, then layout, toolbar, pager, orientation and drawer. The list
 * fragment reports taps through onItemSelected, which opens AlarmActivity either blank or with an
 * alarm id. The shared preferences in pref supply theme, version and orientation, and receive
 * flags recording which menus and help pages the user opened.
 */
package com.telnovio.alarmclock;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.transition.Explode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.google.android.gms.analytics.Tracker;

/**
 * Acts as the callback for both AlarmListFragment and QuickAlarmFragment; only the list callback
 * does any work here.
 */
public class AlarmListActivityMaterial extends AppCompatActivity implements
		AlarmListFragment.Callback, QuickAlarmFragment.CallbackQuickAlarm {

	/**
	 * Handed to the pager adapter at creation; the adapter builds its own AlarmListFragment when
	 * it is given null.
	 */
	Fragment mAlarmsListFragment;
	FragmentPagerAdapter adapterViewPager;

	/**
	 * Holds the current color of the drawer icon for makeDrawerIconFlash; onCreate sets it true
	 * once the toolbar is configured.
	 */
	boolean mDrawerIconIsWhite;
	/**
	 * Analytics tracker, fetched only in drawer mode and passed on to the share dialog.
	 */
	Tracker t;
	NavigationView mNavigationView;
	/**
	 * Stays null in the layout without a drawer, which is why onBackPressed checks it before use.
	 */
	private DrawerLayout mDrawerLayout;

	SharedPreferences pref;

	/**
	 * Sentinel passed to onItemSelected for the add-alarm button; any other value is treated as
	 * the id of an alarm to edit.
	 */
	public final static int USER_CLICKED_ON_FAB_ADD_ALARM_BUTTON = -20;

	/**
	 * Serves the pager's pages; with NUM_ITEMS at 1, the alarm list is the only page.
	 */
	public static class MyPagerAdapter extends FragmentPagerAdapter {
		private static int NUM_ITEMS = 1;
		Context mContext;
		Fragment mAlarmsListFragment;

			MyPagerAdapter(
					FragmentManager fragmentManager, Context context, Fragment adapterAlarmsListFragment) {
				super(fragmentManager);
				mContext = context;
				mAlarmsListFragment = adapterAlarmsListFragment;
			}
			
		// Returns total number of pages
		@Override
		public int getCount() {
			return NUM_ITEMS;
		}

		// Returns the fragment to display for that page
		@Override
		public Fragment getItem(int position) {
			Fragment pageFragment = null;
			// For the Hebrew and Arabic language codes and for all others alike, position 0
			// returns the alarm-list fragment, created on first request and reused afterward; any
			// other position returns null.
			if (!MyAppClass.sDefSystemLanguage.equals("he") && !MyAppClass.sDefSystemLanguage.equals("iw") && !MyAppClass.sDefSystemLanguage.equals("ar")) {
				switch (position) {
					case 0: // Page 0 - the alarm list
						if (mAlarmsListFragment == null) {
							mAlarmsListFragment = new AlarmListFragment();
						}
						pageFragment = mAlarmsListFragment;
						break;
					default:
						break;
			}

		} else {
			switch (position) {
				case 0: // Page 0 - the alarm list
					if (mAlarmsListFragment == null) {
						mAlarmsListFragment = new AlarmListFragment();
					}
					pageFragment = mAlarmsListFragment;
					break;
				default:
					break;
		}
	}

		return pageFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Page 0 is labeled with the alarms title string whatever the system language; any
			// other position gets an empty title.
			String sTitle = "";
			if (!MyAppClass.sDefSystemLanguage.equals("he") && !MyAppClass.sDefSystemLanguage.equals("iw") && !MyAppClass.sDefSystemLanguage.equals("ar")) {
				switch (position) {
					case 0:
					sTitle = mContext.getResources().getString(R.string.alarms_title);
					break;
				default:
					break;
			}
		} else {
			switch (position) {
				case 0:
					sTitle = mContext.getResources().getString(R.string.alarms_title);
					break;
				default:
					break;
		}
	}

		return sTitle;
	}

	}

	/**
	 * Alternates the drawer icon between dark red and white every 300 ms. The runnable reposts
	 * itself on the same Handler after each switch, so the first change comes 300 ms after the
	 * call and the switching keeps going from there.
	 */
	private void makeDrawerIconFlash() {
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// SRC_IN keeps the icon's shape and alpha while every visible pixel takes the new
				// color.
				if (mDrawerIconIsWhite) {
					ActionBar supportActionBar = getSupportActionBar();
					Drawable drawable = ContextCompat.getDrawable(
							AlarmListActivityMaterial.this, R.drawable.ic_menu);
					drawable.setColorFilter(new PorterDuffColorFilter(
							ContextCompat.getColor(
									AlarmListActivityMaterial.this,
									android.R.color.holo_red_dark),
							PorterDuff.Mode.SRC_IN));
					if (supportActionBar != null) {
						supportActionBar.setHomeAsUpIndicator(drawable);
					}
					mDrawerIconIsWhite = false;
				} else {
					ActionBar supportActionBar = getSupportActionBar();
					Drawable drawable = ContextCompat.getDrawable(
							AlarmListActivityMaterial.this, R.drawable.ic_menu);
					drawable.setColorFilter(new PorterDuffColorFilter(
							ContextCompat.getColor(
									AlarmListActivityMaterial.this,
									android.R.color.white),
							PorterDuff.Mode.SRC_IN));
					assert supportActionBar != null;
					supportActionBar.setHomeAsUpIndicator(drawable);
					mDrawerIconIsWhite = true;
				}
				handler.postDelayed(this, 300);
			}
		};

		handler.postDelayed(runnable, 300);
	}

	/**
	 * Restyles a drawer section title by spanning a text appearance over its full length. The
	 * style follows the stored theme value, and 1 or any unknown value gives the teal style; for
	 * example, value 3 picks PinkDrawer.
	 */
	private void setDrawerSubtitle(MenuItem menuItem) {
		SpannableString s = new SpannableString(menuItem.getTitle());
		int styleId = R.style.TealDrawer;
		switch (pref.getInt("com.fux.alarmclock.themeColor", 1)) {
		case 1:
			styleId = R.style.TealDrawer;
			break;
		case 2:
			styleId = R.style.BlueDrawer;
			break;
		case 3:
			styleId = R.style.PinkDrawer;
			break;
		case 4:
			styleId = R.style.OrnageDrawer;
			break;
		case 5:
			styleId = R.style.GreenGradientDrawer;
			break;
		case 6:
			styleId = R.style.BlueGradientDrawer;
			break;
		case 7:
			styleId = R.style.PinkGradientDrawer;
			break;
		case 8:
			styleId = R.style.OrangeGradientDrawer;
			break;

		default:
			break;
		}
		s.setSpan(new TextAppearanceSpan(this, styleId), 0, s.length(), 0);
		menuItem.setTitle(s);
	}
	
	/**
	 * Called only for gradient themes 5 to 8, which pair a light toolbar color with white title
	 * text.
	 */
	private void setMaterialLightToolBar(Toolbar toolbar) {
		toolbar.getContext().setTheme(R.style.MyToolbarStyle);
		toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open drawer; only when there is no drawer, or it is already closed,
		// does the activity handle back normally.
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mNavigationView)) {
			mDrawerLayout.closeDrawers();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Preferences must be loaded first because the theme and layout choices below depend on
		// them. The alertScreenIsOpen flag is then cleared, the counterpart of the alarm receiver
		// setting it true when it shows an alert.
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Alert screen
		pref.edit().putBoolean("alertScreenIsOpen", false).apply();
		// Theme value 1 to 8, default 1, selects the activity theme. It must be set before
		// super.onCreate and before any view is inflated to take effect; other values leave the
		// theme unchanged.
		final int mCurrentUserThemeColor = pref.getInt(
				"com.fux.alarmclock.themeColor", 1);
		switch (mCurrentUserThemeColor) {
		case 1:
			setTheme(R.style.materialDark);
			break;
		case 2:
			setTheme(R.style.materialDarkBlue);
			break;
		case 3:
			setTheme(R.style.materialDarkPink);
			break;
		case 4:
			setTheme(R.style.materialDarkDeepOrange);
			break;
        case 5:
            setTheme(R.style.gradient);
            break;
        case 6:
            setTheme(R.style.gradientBlue);
            break;
        case 7:
            setTheme(R.style.gradientRed);
            break;
        case 8:
            setTheme(R.style.gradientOrange);
            break;
		default:
			break;
		}
		getWindow().setAllowEnterTransitionOverlap(true);
		// Content transitions must be requested before setContentView, or the window throws.
		// Explode is used for both entering and leaving so the scene-transition launches below
		// animate.
		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		getWindow().setExitTransition(new Explode());
		getWindow().setEnterTransition(new Explode());
		
		super.onCreate(savedInstanceState);
		
		// With drawer
		if (pref.getString("versionOfTheUSer", "---").equals(
				"With drawer")) {
			// Each theme value has its own drawer layout; for example, value 6 inflates
			// drawer_activity_gradient_blue.
			switch (mCurrentUserThemeColor) {
			case 1:
				setContentView(R.layout.drawer_activity_teal);
				break;
			case 2:
				setContentView(R.layout.drawer_activity_blue);
				break;
			case 3:
				setContentView(R.layout.drawer_activity_pink);
				break;
			case 4:
				setContentView(R.layout.drawer_activity_orange);
				break;
			case 5:
				setContentView(R.layout.drawer_activity_gradient_green);
				break;
			case 6:
				setContentView(R.layout.drawer_activity_gradient_blue);
				break;
			case 7:
				setContentView(R.layout.drawer_activity_gradient_pink);
				break;
			case 8:
				setContentView(R.layout.drawer_activity_gradient_orange);
				break;

			default:
				break;
			}
		} else { // Without drawer
			// When the stored version is anything else, including the "---" default, one plain
			// layout serves every theme.
			setContentView(R.layout.fragment_list_material);
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// In drawer mode the toolbar becomes the action bar early so its home button can show the
		// menu icon that opens the drawer.
		if (toolbar != null) {
			if (pref.getString("versionOfTheUSer", "---").equals(
					"With drawer")) {
				setSupportActionBar(toolbar);
				ActionBar actionBar = getSupportActionBar();
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
			}
			toolbar.setTitle(R.string.alarms_title);
			// Dark themes 1 to 4 share PopupMenu, while gradient themes 5 to 8 also get white
			// title text and a popup style matching their color. Worked case: value 6 sets
			// gradient_blue_light_primary and PopupMenuBlue.
			switch (mCurrentUserThemeColor) {
			case 1:
				toolbar.setBackgroundColor(ContextCompat.getColor(this,
						R.color.dark_primary));
				toolbar.setPopupTheme(R.style.PopupMenu);
				break;
			case 2:
				toolbar.setBackgroundColor(ContextCompat.getColor(this,
						R.color.blue_primary));
				toolbar.setPopupTheme(R.style.PopupMenu);
				break;
			case 3:
				toolbar.setBackgroundColor(ContextCompat.getColor(this,
						R.color.pink_primary));
				toolbar.setPopupTheme(R.style.PopupMenu);
				break;
			case 4:
				toolbar.setBackgroundColor(ContextCompat.getColor(this,
						R.color.deep_orange_primary));
				toolbar.setPopupTheme(R.style.PopupMenu);
				break;
            case 5:
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_green_light_primary));
                setMaterialLightToolBar(toolbar);
                toolbar.setPopupTheme(R.style.PopupMenuGreen);
                break;
            case 6:
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_blue_light_primary));
                setMaterialLightToolBar(toolbar);
                toolbar.setPopupTheme(R.style.PopupMenuBlue);
                break;
            case 7:
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_pink_light_primary));
                setMaterialLightToolBar(toolbar);
                toolbar.setPopupTheme(R.style.PopupMenuPink);
                break;
            case 8:
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_orange_light_primary));
                setMaterialLightToolBar(toolbar);
                toolbar.setPopupTheme(R.style.PopupMenuOrange);
                break;

			default:
				break;
			}
			
			// Set again after styling so the toolbar is the action bar in both drawer and
			// no-drawer modes.
			setSupportActionBar(toolbar);
		}
		mDrawerIconIsWhite = true;
		
		// add sliding
		// Get the ViewPager and set it's PagerAdapter so that it can display
		// items
		ViewPager vpPager = (ViewPager) findViewById(R.id.vpPager);
		// The pager gets the support fragment manager, so the fragments it creates belong to this
		// activity. The TabLayout then takes its single tab title from getPageTitle.
		adapterViewPager = new MyPagerAdapter(getSupportFragmentManager(), this, mAlarmsListFragment);
		vpPager.setAdapter(adapterViewPager);

		// init sliding
		TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
		tabLayout.setupWithViewPager(vpPager);
		// Tablets read tabletOrientation, default 1, where 1 means landscape and any other value
		// portrait; phones are always portrait.
		boolean mIsThisTabletAlarmListActivity = getResources().getBoolean(
				R.bool.isTablet);

		if (mIsThisTabletAlarmListActivity) {
			int mRequestedOrientation = pref.getInt(
					"com.fux.alarmclock.tabletOrientation", 1);
			if (mRequestedOrientation == 1) {
				// Landscape
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				// Portrait
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			// Portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// With drawer
		if (pref.getString("versionOfTheUSer", "---").equals(
				"With drawer")) {
			// The tracker is fetched only here, so t stays null without the drawer.
			t = ((MyAppClass) getApplication()).getTracker();
			t.enableAdvertisingIdCollection(true);

			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mNavigationView = (NavigationView) findViewById(R.id.nav_view);

			// Every item closes the drawer first, and the listener returns true for all items, so
			// each tap shows as handled. FAQ and troubleshooting also store a flag that the user
			// opened them before launching.
			mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
				@Override
				public boolean onNavigationItemSelected(MenuItem menuItem) {
					mDrawerLayout.closeDrawers();
					switch (menuItem.getItemId()) {
					case R.id.action_settings:
						Intent intent = new Intent(AlarmListActivityMaterial.this,
								SettingsActivity.class);
						startActivity(intent, ActivityOptions
								.makeSceneTransitionAnimation(
										AlarmListActivityMaterial.this).toBundle());
						break;
					case R.id.action_fall_asleep:
						Intent fallAsleepIntent = new Intent(AlarmListActivityMaterial.this,
								FallAsleepActivity.class);
						startActivity(fallAsleepIntent, ActivityOptions
								.makeSceneTransitionAnimation(
										AlarmListActivityMaterial.this).toBundle());
						break;
					case R.id.action_articles:
						Intent tipsIntent = new Intent(AlarmListActivityMaterial.this,
								TipsActivity.class);
						startActivity(tipsIntent, ActivityOptions
								.makeSceneTransitionAnimation(
										AlarmListActivityMaterial.this).toBundle());
						break;
					case R.id.faq:
						pref.edit().putBoolean("isUserClickedOnFaq", true).apply();
						Intent faqIntent = new Intent(AlarmListActivityMaterial.this,
								FaqActivity.class);
						startActivity(faqIntent, ActivityOptions
								.makeSceneTransitionAnimation(
										AlarmListActivityMaterial.this).toBundle());
						break;
					case R.id.action_troubleshooting:
						pref.edit().putBoolean("isUserClickedOnTroubleshooting", true).apply();
						Intent troubleshootingIntent = new Intent(AlarmListActivityMaterial.this,
								TroubleshootingActivity.class);
						startActivity(troubleshootingIntent, ActivityOptions
								.makeSceneTransitionAnimation(
										AlarmListActivityMaterial.this).toBundle());
						break;
					case R.id.action_send_feedback:
						Methods.openFeedbackDialog(AlarmListActivityMaterial.this);
						break;
					case R.id.action_share:
						Methods.openShareAppDialog(AlarmListActivityMaterial.this, t, pref);
						break;
					default:
						break;
					}
					return true;
				}
			});

			// Set navigation drawer color
			switch (mCurrentUserThemeColor) {
			// Dark themes 1 to 4 share one dialog background and differ only in icon tint;
			// gradient themes use their own background and tint pairs.
			case 1:
				mNavigationView.setBackgroundColor(ContextCompat.getColor(
						this, R.color.material_dark_dialog_background));
				mNavigationView.setItemIconTintList(ContextCompat
						.getColorStateList(this,
								R.color.teal_accent_fall_asleep));
				break;
			case 2:
				mNavigationView.setBackgroundColor(ContextCompat
						.getColor(
								this,
								R.color.material_dark_dialog_background));
				mNavigationView.setItemIconTintList(ContextCompat
						.getColorStateList(this,
								R.color.blue_accent_fall_asleep));
				break;
			case 3:
				mNavigationView.setBackgroundColor(ContextCompat
						.getColor(
								this,
								R.color.material_dark_dialog_background));
				mNavigationView.setItemIconTintList(ContextCompat
						.getColorStateList(this,
								R.color.pink_accent_fall_asleep));
				break;
			case 4:
				mNavigationView.setBackgroundColor(ContextCompat
						.getColor(
								this,
								R.color.material_dark_dialog_background));
				mNavigationView.setItemIconTintList(ContextCompat
						.getColorStateList(this,
								R.color.orange_accent_fall_asleep));
				break;
			case 5:
				mNavigationView.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_green_ringtone_picker_accent_color));
				mNavigationView.setItemIconTintList(ContextCompat.getColorStateList(this,
						R.color.gradient_green_add_alarm_accent_color));
				break;
			case 6:
				mNavigationView.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_blue_quick_alarm_dialog_background_color));
				mNavigationView.setItemIconTintList(ContextCompat.getColorStateList(this,
						R.color.gradient_blue_snooze_accent_color));
				break;
            case 7:
				mNavigationView.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_pink_ringtone_picker_accent_color));
				mNavigationView.setItemIconTintList(ContextCompat.getColorStateList(this,
						R.color.gradient_pink_add_alarm_accent_color));
                break;
            case 8:
                mNavigationView.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_orange_ringtone_picker_accent_color));
                mNavigationView.setItemIconTintList(ContextCompat.getColorStateList(this,
                        R.color.gradient_orange_add_alarm_accent_color));
                break;

			default:
				break;
			}

			// Set sub title
			Menu menu = mNavigationView.getMenu();
			// Each section header in the drawer menu gets the theme-colored text style.
			MenuItem mi = menu.findItem(R.id.iBetterLife);
			setDrawerSubtitle(mi);

			mi = menu.findItem(R.id.iCustomersService);
			setDrawerSubtitle(mi);

			mi = menu.findItem(R.id.iHelpMeGrow);
			setDrawerSubtitle(mi);

			// Only opening the drawer does anything: it records isUserClickedOnMenu, the same flag
			// onMenuOpened sets for the overflow menu.
			mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
				}

				@SuppressWarnings("deprecation")
				@Override
				public void onDrawerStateChanged(int newState) {
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					pref.edit().putBoolean("isUserClickedOnMenu", true).apply();
				}

				@Override
				public void onDrawerClosed(View drawerView) {
				}

			});

			// Lock drawer on tablet + landscape
			final int mOrientation = getResources().getConfiguration().orientation;
			// On a tablet in landscape the drawer is locked open with a transparent scrim, so it
			// stays beside the content and cannot be swiped shut.
			if (mIsThisTabletAlarmListActivity) {
				if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					mDrawerLayout
							.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
					mDrawerLayout.setScrimColor(ContextCompat.getColor(this,
							android.R.color.transparent));
					mDrawerLayout.openDrawer(mNavigationView);
				}
			}
		}
	}
	
	@Override
	public void onItemSelected(int id) {
		// Example: id 12 opens AlarmActivity with extra alarm_id 12 to edit that alarm, while the
		// sentinel -20 opens it with no id for a new alarm.
		switch (id) {
		case USER_CLICKED_ON_FAB_ADD_ALARM_BUTTON:
			// Add alarm
			Intent intent = new Intent(this, AlarmActivity.class);
			startActivity(intent, ActivityOptions
							.makeSceneTransitionAnimation(this)
							.toBundle());
			break;
		default:
			// Edit alarm
			Intent editIntent = new Intent(this, AlarmActivity.class);
			editIntent.putExtra("com.fux.alarmclock.alarm_id", id);
			startActivity(editIntent, ActivityOptions
					.makeSceneTransitionAnimation(this)
					.toBundle());
			break;
		}
	}

	@Override
	public void onQuickAlarmCreated(int alarmId) {
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		pref.edit().putBoolean("isUserClickedOnMenu", true).apply();
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// The home button is the menu icon set up in drawer mode, so it opens the drawer from the
		// start edge.
		case android.R.id.home:
			// open drawer
			mDrawerLayout.openDrawer(Gravity.START);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
