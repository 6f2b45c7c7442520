package com.obbebex.ite.logging.impl;

import com.obbebex.ite.logging.api.LogLevel;

/**
 * One logged event: level, message, optional throwable, the logging thread, the source stack
 * elements (only when a handler asked for them) and the time in milliseconds. Instances are
 * immutable, so handlers on other threads may keep them.
 */
public final class LogEntry {

    private final LogLevel level;

    private final String message;

    private final Throwable throwable;

    private final Thread thread;

    private final StackTraceElement[] source;

    private final long time;

    /**
     * @param source
     *            the calling stack, innermost call first, or <code>null</code> if not collected.
     */
    public LogEntry(final LogLevel level, final String message, final Throwable throwable,
                    final Thread thread, final StackTraceElement[] source, final long time) {
        super();

        if (level == null) {
            throw new IllegalArgumentException("'level' can not be null");
        }

        if (thread == null) {
            throw new IllegalArgumentException("'thread' can not be null");
        }

        this.level = level;
        this.message = message;
        this.throwable = throwable;
        this.thread = thread;
        this.source = (source == null) ? null : source.clone();
        this.time = time;
    }

    public LogLevel getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public Thread getThread() {
        return thread;
    }

    /**
     * @return a copy of the source stack elements, or <code>null</code> if none were collected.
     */
    public StackTraceElement[] getSource() {
        return (source == null) ? null : source.clone();
    }

    /**
     * @return the time of the event in milliseconds since the epoch.
     */
    public long getTime() {
        return time;
    }

}
