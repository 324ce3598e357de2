/*
 * Gives an activity exactly one fragment. onCreate sets the layout from getLayoutResId, then asks
 * createFragment for a fragment only when the container holds none.
 */
package com.telnovio.alarmclock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Hosts the single support fragment returned by createFragment in R.id.fragmentContainer.
 * Subclasses set their theme or window features before calling super.onCreate.
 */
public abstract class SingleFragmentActivity extends FragmentActivity {

    /**
     * Called only on first creation, not when the activity is recreated.
     */
    protected abstract Fragment createFragment();

    /**
     * A subclass may return another layout, but it must still contain R.id.fragmentContainer, or
     * adding the fragment to it fails.
     */
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
        // After recreation the FragmentManager restores the fragment, so one is added only on
        // first creation.
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }
    }
}
