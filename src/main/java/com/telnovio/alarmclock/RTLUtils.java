/*
 * Decides whether a locale's language is written right to left by looking its code up in a fixed,
 * unmodifiable set; a null locale counts as left to right.
 */
package com.telnovio.alarmclock;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Utility methods for working with RTL layouts
 */
public class RTLUtils {
    private static final Set<String> RTL;
    static
    {
        Set<String> set = new HashSet<String>();

        set.add("ar");
        set.add("dv");
        set.add("fa");
        set.add("ha");
        set.add("he");
        // Both the older and newer codes for Hebrew and Yiddish are listed, so either form that
        // getLanguage returns matches.
        set.add("iw");
        set.add("ji");
        set.add("ps");
        set.add("ur");
        set.add("yi");

        RTL = Collections.unmodifiableSet(set);
    }

    public static boolean isRTL(final Locale locale) {
        if (locale == null)
            return false;
        return RTL.contains(locale.getLanguage());
    }
}
