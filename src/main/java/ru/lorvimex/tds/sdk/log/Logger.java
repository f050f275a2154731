/*
 * Sends every message under the single tag "ThreeDS", at the android.util.Log priority that
 * matches its LogLevel. A null error logs only the message.
 */
package ru.lorvimex.tds.sdk.log;

import android.util.Log;

public final class Logger {
    private static final String TAG = "ThreeDS";

    private Logger() {
    }

    public static void log(final LogLevel level, final String message) {
        log(level, message, null);
    }

    public static void log(final LogLevel level, final String message, final Throwable error) {
        switch (level) {
            case DEBUG:
                Log.d(TAG, message, error);
                break;
            case WARNING:
                Log.w(TAG, message, error);
                break;
            // ERROR, and any other value added to LogLevel later, goes to Log.e; a null level
            // throws NullPointerException at the switch.
            default:
                Log.e(TAG, message, error);
        }
    }
}
