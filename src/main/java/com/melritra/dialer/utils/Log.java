/*
 * Thin pass-through to android.util.Log for the info and debug levels.
 */
package com.melritra.dialer.utils;

public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
