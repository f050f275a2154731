/*
 * Keeps one process-wide runtime context in a static field and writes the library's log under a
 * single tag. Readers of the context need setCurrentRuntimeContext to have run first.
 */
package com.isbc.libesmartvirtualcard.external;

import android.content.Context;
import android.util.Log;

/**
 * The library's entry: holds the runtime context that the host app gives it, and its log.
 */
public final class LibEsmartVirtualCard {
    private static final String TAG = "LibEsmartVirtualCard";

    private static Context currentRuntimeContext;

    private LibEsmartVirtualCard() {
    }

    public static void setCurrentRuntimeContext(final Context context) {
        currentRuntimeContext = context;
    }

    public static Context getCurrentRuntimeContext() {
        // Throws until a context is set, and throws again if null is set later.
        if (currentRuntimeContext == null) {
            throw new IllegalStateException("LibEsmartVirtualCard has no runtime context");
        }
        return currentRuntimeContext;
    }

    public static void Log(final String message) {
        Log.d(TAG, message);
    }

    public static void Log(final Throwable error) {
        // String.valueOf turns a null message into the text "null", so Log.e always gets some text
        // along with the stack trace.
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }
}
