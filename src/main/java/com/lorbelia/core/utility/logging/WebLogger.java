package com.lorbelia.core.utility.logging;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps the latest log lines in memory, whatever their level, for sending along with a report.
 * Called for every line from any thread, so it does no I/O and never logs itself.
 */
public class WebLogger {
    private static final int sMAX_LINES = 200;

    private final Deque<String> mLines = new ArrayDeque<>();

    public synchronized void log(int level, String tag, String line) {
        if (mLines.size() == sMAX_LINES)
            mLines.removeFirst();
        mLines.addLast(level + " " + tag + ": " + line);
    }
}
