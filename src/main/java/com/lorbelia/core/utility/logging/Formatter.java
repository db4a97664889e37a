/*
 * Renders a throwable as a plain-text report with dashed dividers between its sections. The report
 * holds the throwable's toString, the tag it was raised under, each stack frame indented four
 * spaces, and then a Cause section. Logger and TopExceptionHandler both build their text with it.
 */
package com.lorbelia.core.utility.logging;

public class Formatter {
    public static String formatException( Throwable exception, String tag )
    {
        StackTraceElement[] stack;
        StringBuilder formatter;

        stack = exception.getStackTrace();

        formatter = new StringBuilder( );

        formatter.append( exception.toString( ) ).append( "\n" );
        formatter.append( "in " ).append( tag ).append( "\n\n" );

        formatter.append( "--------- Stack trace ---------" ).append("\n\n" );

        for ( StackTraceElement stackTraceElement : stack )
            formatter.append( "    " ).append( stackTraceElement.toString( ) ).append( "\n" );

        formatter.append( "-------------------------------" ).append( "\n\n" );

        formatter.append( "--------- Cause ---------\n\n" );

        // Only the direct cause is printed, never the cause's own cause. With no cause, the Cause
        // heading is followed directly by the closing divider.
        Throwable cause = exception.getCause( );

        if ( cause != null )
        {
            formatter.append( cause.toString( ) ).append( "\n\n" );

            for ( StackTraceElement stackTraceElement : cause.getStackTrace( ) )
                formatter.append( "    " ).append( stackTraceElement.toString( ) ).append( "\n" );
        }

        formatter.append( "-------------------------------" ).append("\n\n");

        return formatter.toString( );
    }
}
