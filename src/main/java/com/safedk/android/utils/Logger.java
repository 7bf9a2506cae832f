/*
 * Thin pass-throughs to android.util.Log at debug level; the one-argument form uses a fixed tag,
 * the others take the caller's tag and an optional throwable.
 */
package com.safedk.android.utils;

import android.util.Log;

/**
 * Debug lines through android.util.Log
 */
public class Logger {

    private static final String TAG = "SafeDK";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message, Throwable t) {
        Log.d(tag, message, t);
    }
}
