package com.solsadex.android.util;

import com.solsadex.game.util.L;

/**
 * The game's handler of uncaught exceptions: logs the exception with its thread, then hands it on
 * to the handler that was in place before (the crash reporter's, then the system's).
 */
public class EngineUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler;

    public EngineUncaughtExceptionHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        L.error(this, "uncaught exception in thread " + thread.getName(), throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
