package com.lordavia.photoscanner.util;

public final class LogUtils {

    // No-op: logging is disabled
    public static void logInfo(final String tag, final String message) {
    }

    // No-op: logging is disabled
    public static void logError(final String tag, final String message) {
    }

}
