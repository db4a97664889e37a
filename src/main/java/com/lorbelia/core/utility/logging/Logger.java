/*
 * Writes log lines to the Android console, to a web logger and to a private file in the app's
 * files directory. Each e, i, w and d call goes through write, which sends the line to console and
 * web whenever the two constant switches are on. The same line reaches the file only after enable
 * has set a level at or below the line's priority. The file is the shared state here, and the
 * class lock in writeToFile guards it. getFile and getLogFile both resolve that same path, so
 * Reporting can attach the log.
 */
package com.lorbelia.core.utility.logging;

import android.content.Context;
import android.util.Log;

import com.lorbelia.core.CoreApp;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger
{
    public static final String sLogFile = "application.log";

    private final static boolean sLogToConsole = true;

    private final static boolean sWebLogging = true;

    /**
     * This is 131072 bytes, checked before each write. The file can therefore pass the limit by at
     * most one line before the next write starts it over.
     */
    private static final long sLogFileSize = 128L * 1024L;

    private static final SimpleDateFormat sFormatter = new SimpleDateFormat( "yyyy.MM.dd HH:mm:ss", Locale.US );

    /**
     * Minimum Android priority that is written to the file, set only by enable. It is volatile so
     * that a level set on one thread is seen by writers on others. The default of 0 keeps the file
     * off.
     */
    private static volatile int sLevel;

    /**
     * Created lazily inside the synchronized logWeb, so at most one instance is ever made.
     */
    private static WebLogger sWebLoggerEx;

    private static void write( int level, String tag, String line )
    {
        String string;

        if ( sLogToConsole )
            Log.println( level, tag, line );

        if ( sWebLogging )
            logWeb( level, tag, line );

        // Console and web output happen before this check, so only the file obeys the enabled
        // level. With the level at Log.WARN (5), a Log.DEBUG (3) line never reaches the file;
        // level 0 is off.
        if ( sLevel < 1 || sLevel > level )
            return;

        // This produces "<tag> <numeric level> yyyy.MM.dd HH:mm:ss: <text>". An error line starts
        // "ARMMK 6 ". The shared formatter is not thread-safe, so it is used under its own lock.
        synchronized ( sFormatter )
        {
            string = tag + " " + level + " " + sFormatter.format( new Date( ) ) + ": " + line + "\n";
        }

        writeToFile( string );
    }

    /**
     * Each level wrapper logs under the fixed "ARMMK" tag and moves the caller's tag into the
     * text, so e("Sync", "boom") logs "Sync: boom".
     */
    public static void e( String tag, String message )
    {
        write( Log.ERROR, "ARMMK", tag + ": " + message );
    }

    public static void i( String tag, String message )
    {
        write( Log.INFO, "ARMMK", tag + ": " + message );
    }

    public static void w( String tag, String message)
    {
        write( Log.WARN, "ARMMK", tag + ": " + message );
    }

    public static void d( String tag, String message )
    {
        write( Log.DEBUG, "ARMMK", tag + ": " + message );
    }

    /**
     * Unlike the string variants, this returns before write when the level is below 1. With file
     * logging off, the formatted trace then reaches neither console nor web, and only
     * printStackTrace shows it.
     */
    public static void e( String tag, Throwable exception )
    {
        exception.printStackTrace( );

        if (sLevel < 1 )
            return;

        write( Log.ERROR, "ARMMK", Formatter.formatException( exception, tag ) );
    }

    /**
     * caller may be a String, used as the tag directly, or any object, whose simple class name
     * becomes the tag. The request line is placed before the formatted trace.
     */
    public static <T> void e(Object caller, Call<T> call, Throwable t ) {
        String tag;

        t.printStackTrace();

        if (sLevel < 1)
            return;

        if (caller instanceof String)
            tag = (String) caller;
        else
            tag = caller.getClass().getSimpleName();

        write(Log.ERROR, "ARMMK", "Call failed " + call.request().toString() + "\n" + Formatter.formatException(t, tag));
    }

    /**
     * Logs an unsuccessful response and returns the same text. That text is "<code>: <error body>"
     * when an error body exists, otherwise "Error code <code>". If reading the body throws,
     * nothing is logged and the fallback text is returned.
     */
    public static String e(String tag, Response<?> res)
    {
        try {
            ResponseBody errorBody = res.errorBody();

            if (errorBody != null) {
                // Peeks, so the caller can still read the body after it is logged.
                String error = res.code() + ": " + errorBody.source().peek().readUtf8();

                e(tag, error);

                return error;
            }

            e(tag, "Error code " + res.code());
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return "Error code " + res.code();
    }

    private static synchronized void logWeb( int level, String tag, String line )
    {
        if ( sWebLoggerEx == null )
            sWebLoggerEx = new WebLogger( );

        sWebLoggerEx.log( level, tag, line );
    }

    private static void deleteFile( Context context )
    {
        context.deleteFile( sLogFile );
    }

    /**
     * Sets the file level. Any level below Log.VERBOSE (2), including 0 and 1, also deletes the
     * existing file. Level 1 still lets later writes append, because write only rejects levels
     * below 1.
     */
    public static synchronized void enable( Context context, int level )
    {
        sLevel = level;

        if ( sLevel < Log.VERBOSE )
            deleteFile( context );
    }

    public static void clearLog( Context context )
    {
        deleteFile( context );
    }

    /**
     * Synchronized on the class, so two writers cannot interleave bytes or both decide to start
     * the file over. Any IOException drops the line without a trace.
     */
    private static synchronized void writeToFile( String line )
    {
        FileOutputStream fos;
        long fsize;

        Context context = CoreApp.getCore( );

        try
        {
            fsize = getFile( context ).length( );

            // Start the file over once it grows beyond the size limit
            fos = context.openFileOutput( sLogFile, fsize > sLogFileSize ? Context.MODE_PRIVATE : Context.MODE_APPEND );
            try
            {
                fos.write( line.getBytes( ) );
            }
            finally
            {
                fos.close( );
            }
        }
        catch ( IOException ignored )
        {
        }
    }

    /**
     * Both methods resolve the same file. getFile accepts any context and goes through its
     * application context, while getLogFile uses the CoreApp instance.
     */
    public static File getFile( Context context )
    {
        return new File( ( context.getApplicationContext( ) ).getFilesDir( ).getAbsolutePath( ) + "/" + sLogFile );
    }

    public static File getLogFile() {
        return new File(CoreApp.getCore().getFilesDir(), sLogFile);
    }
}
