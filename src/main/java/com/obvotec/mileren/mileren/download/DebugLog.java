package com.obvotec.mileren.mileren.download;

import android.util.Log;

/**
 * Regardless of the build type, log the message to Logcat and, when enabled, to an additional logger.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public final void logDebug(String tag, String message) {
        // Always sent to Logcat, whatever the build type or the extra logger's state.
        Log.d(tag, message);
    }

    private static final DebugLog INSTANCE = new DebugLog();

    public static DebugLog getInstance() {
        return INSTANCE;
    }

    public final static class Companion {
        private Companion() {
        }

        /**
         * Returns the single shared DebugLog instance.
         */
        public final DebugLog getInstance() {
            return DebugLog.INSTANCE;
        }
    }

    public static final Companion COMPANION = new Companion();
}
