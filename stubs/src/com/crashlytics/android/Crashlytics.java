/*
 * Stand-in for com.crashlytics.android.Crashlytics: log lines go to Logcat only.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, String.valueOf(msg));
    }
}
