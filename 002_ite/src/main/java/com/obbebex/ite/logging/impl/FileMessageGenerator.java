package com.obbebex.ite.logging.impl;

import com.obbebex.ite.common.util.StringHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * File counterpart of {@link ConsoleMessageGenerator}: the same line, preceded by the local time
 * of the entry and followed by the calling source location when it was collected.
 */
public class FileMessageGenerator implements MessageGenerator {

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter
                    .ofPattern("yyyy-MM-dd HH:mm:ss,SSS").withZone(ZoneId.systemDefault());

    public FileMessageGenerator() {

    }

    /**
     * Layout: time, " <LEVEL> ", padding, "[thread]", two spaces, message, " (source)" when the
     * entry has a source, optional stack trace, newline.
     */
    @Override
    public String generateMessage(final LogEntry logEntry) {

        if (logEntry == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        sb.append(TIME_FORMAT.format(Instant.ofEpochMilli(logEntry.getTime())));

        sb.append(" <");

        String level = logEntry.getLevel().name();

        sb.append(level);
        sb.append("> ");

        // append spaces
        sb.append(StringHelper.repeat(" ", 7 - level.length()));

        sb.append("[");

        sb.append(logEntry.getThread().getName());

        sb.append("] ");
        sb.append(" ");

        sb.append(logEntry.getMessage());

        // The innermost source element is the place the logger was called from.
        StackTraceElement[] source = logEntry.getSource();
        if ((source != null) && (source.length > 0)) {
            sb.append(" (");
            sb.append(source[0]);
            sb.append(")");
        }

        if (logEntry.getThrowable() != null) {
            sb.append('\n');
            sb.append(getStackTrace(logEntry.getThrowable()));
        }

        sb.append('\n');

        return sb.toString();
    }

    private static String getStackTrace(final Throwable aThrowable) {

        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        aThrowable.printStackTrace(printWriter);

        return result.toString();
    }

}
