/*
 * Static wrappers that pass a tag and message straight to android.util.Log at debug or error
 * level.
 */
package com.apptracker.android.util;

import android.util.Log;

/**
 * The library's log, written to android.util.Log.
 */
public class AppLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void printStackTrace(String tag, Throwable e) {
        // Logs the whole stack trace as one error-level message.
        Log.e(tag, Log.getStackTraceString(e));
    }
}
