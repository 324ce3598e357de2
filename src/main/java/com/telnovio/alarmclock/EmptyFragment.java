/*
 * Declares a fragment with no members of its own, so it has only Fragment's default behavior.
 */
package com.telnovio.alarmclock;

import android.support.v4.app.Fragment;

public class EmptyFragment extends Fragment {

}
