/*
 * Formats an entry as console text: the level in angle brackets padded to a fixed width, the
 * thread name in brackets, then the message. When a throwable is present, its stack trace follows
 * on the next lines, and the text ends with a newline.
 */
package com.obbebex.ite.logging.impl;

import com.obbebex.ite.common.util.StringHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ConsoleMessageGenerator implements MessageGenerator {

    public ConsoleMessageGenerator() {

    }

    @SuppressWarnings("boxing")
    @Override
    public String generateMessage(final LogEntry logEntry) {

        if (logEntry == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        sb.append('<');

        String level = logEntry.getLevel().name();

        sb.append(level);
        // After "> ", the level name is padded to seven characters: ERROR (5) gets two spaces and
        // WARNING (7) gets none, so the thread columns line up.
        sb.append("> ");

        // append spaces
        sb.append(StringHelper.repeat( " ",7-level.length()));

        sb.append("[");
        
        sb.append(logEntry.getThread().getName());

        sb.append("] ");
        sb.append(" ");

        sb.append(logEntry.getMessage());

        if (logEntry.getThrowable() != null) {
            sb.append('\n');
            sb.append(getStackTrace(logEntry.getThrowable()));
        }

        sb.append('\n');

        return sb.toString();
    }

    /**
     * Captures the printStackTrace output in a string instead of printing it.
     */
    private static String getStackTrace(final Throwable aThrowable) {

        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        aThrowable.printStackTrace(printWriter);

        return result.toString();
    }

}
