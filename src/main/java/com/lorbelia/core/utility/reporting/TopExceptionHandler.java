/*
 * Handles uncaught exceptions in three steps. It saves the formatted trace to a private file for
 * Reporting to offer on a later start, then logs the exception, then hands it to the handler that
 * was default when this one was built.
 */
package com.lorbelia.core.utility.reporting;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lorbelia.core.utility.logging.Formatter;
import com.lorbelia.core.utility.logging.Logger;

import java.io.FileOutputStream;
import java.io.IOException;

public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {
    public  static final  String STACK_TRACE_FILE = "stack.trace";
    private final         Context                 app;
    private final         Thread.UncaughtExceptionHandler defaultUEH;

    public TopExceptionHandler(Context app)
    {
        // This captures whichever handler is default at construction time, and that handler
        // receives every exception once it has been recorded.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        this.app = app;
    }

    /**
     * MODE_PRIVATE overwrites the file, so only the latest crash is kept. IOExceptions are
     * swallowed so the handler still goes on to log and delegate.
     */
    public static void dumpStack(final Throwable throwable, final Context appContext,
                                 final String tag) {
        final String report = Formatter.formatException(throwable, tag);

        try {
            FileOutputStream fos = appContext.openFileOutput(STACK_TRACE_FILE, Context.MODE_PRIVATE);
            try {
                fos.write( report.getBytes( ) );
            } finally {
                fos.close( );
            }

        } catch ( IOException ignored) { }
    }

    @Override
    public void uncaughtException( @NonNull Thread t, @NonNull Throwable e ) {

        // The file is written first, before logging and before delegating to the previous handler.
        dumpStack(e, app, "TopExceptionHandler");

        // write to log
        Logger.e( "TopExceptionHandler", e );

        defaultUEH.uncaughtException( t, e );
    }
}
