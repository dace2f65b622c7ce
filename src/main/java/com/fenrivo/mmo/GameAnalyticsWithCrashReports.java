/*
 * Extends the gdx GameAnalytics client so that uncaught exceptions are sent as error events before
 * the previously installed default handler runs. Registering chains a new handler in front of the
 * existing default one, and unregistering restores the saved handler. setAdditionalInfo supplies a
 * prefix that is prepended to every reported stack trace.
 */
package com.fenrivo.mmo;

import com.fenrivo.mmo.common.util.L;

import de.golfgl.gdxgameanalytics.GameAnalytics;

import java.io.PrintWriter;
import java.io.StringWriter;

public class GameAnalyticsWithCrashReports extends GameAnalytics {
    private String additionalInfo = "";

    /**
     * A non-null value means the handler is registered. It blocks a second registration and is
     * what unregister restores.
     */
    private Thread.UncaughtExceptionHandler androidUncaughtExceptionHandler;

    /**
     * Reports uncaught exceptions as game analytics error events
     * before passing them on to the previous handler.
     */
    public void registerUncaughtExceptionHandler() {
        // only call this function once
        if (androidUncaughtExceptionHandler != null)
            return;

        androidUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        // setup handler for uncaught exception
        Thread.UncaughtExceptionHandler _UncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                try{
                	StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    ex.printStackTrace(pw);
                    String stackTrace = sw.toString();
                    // The event text is additionalInfo followed by the full printed stack trace.
                    submitErrorEvent(ErrorType.error, additionalInfo+stackTrace);
                    flushQueueImmediately();
                    L.d("sending exception!"+stackTrace);
                    // Polls flushingQueue every 100 ms for at most 10 rounds, about one second,
                    // then continues whether or not the flush finished.
                    int cnt = 0;
                    while(flushingQueue){
                    	Thread.sleep(100);
                    	cnt++;
                    	if(cnt>=10){
                    		break;
                    	}
                    }
                }catch(Throwable t){                	
                }
                
                // Errors during reporting are swallowed above, so they do not prevent this
                // hand-off to the previous handler.
                androidUncaughtExceptionHandler.uncaughtException(thread, ex);
            }
        };

        Thread.setDefaultUncaughtExceptionHandler(_UncaughtExceptionHandler);
    }

    public void unregisterUncaughtExceptionHandler() {
        // restores the previous default handler
        if (androidUncaughtExceptionHandler == null)
            return;

        Thread.setDefaultUncaughtExceptionHandler(androidUncaughtExceptionHandler);
        androidUncaughtExceptionHandler = null;
    }

    public void setAdditionalInfo(String additionalInfo){
    	this.additionalInfo = additionalInfo;
    }
}
