/*
 * Reads dial pad settings from the default shared preferences.
 */
package com.melritra.dialer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesWrapper {
    private final SharedPreferences prefs;

    public PreferencesWrapper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // the dial pad starts with numbers unless text mode was chosen
    public boolean startIsDigit() {
        // A missing key counts as false, so the result stays true until text_mode is saved as
        // true.
        return !prefs.getBoolean("text_mode", false);
    }
}
