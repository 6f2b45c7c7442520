/*
 * Moves log handling off the calling thread: each handle call, single or batch, is wrapped in a
 * task and given to the executor, which later passes it to the sub-handler. Level and source
 * queries are answered at once by the sub-handler, so outer wrappers see its settings.
 */
package com.obbebex.ite.logging.impl;

import com.obbebex.ite.logging.api.LogLevel;

import java.util.List;
import java.util.concurrent.Executor;

public class AsyncLogHandler implements LogHandler {

    private final Executor executor;

    private final LogHandler subHandler;

    public AsyncLogHandler(final Executor executor, final LogHandler subHandler) {

        if (executor == null) {
            throw new IllegalArgumentException("Constructor argument 'executor' is null.");
        }

        if (subHandler == null) {
            throw new IllegalArgumentException("Constructor argument 'subHandler' is null.");
        }

        this.executor = executor;
        this.subHandler = subHandler;

    }

    @Override
    public void handle(final LogEntry logEntry) {

        if (logEntry == null) {
            return;
        }

        // The entry is captured by the task and handled whenever the executor runs it, so the
        // order between calls depends on the executor.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                subHandler.handle(logEntry);
            }
        });

    }

    @Override
    public void handle(final List<LogEntry> logEntryList) {

        if (logEntryList == null) {
            return;
        }

        // The list reference itself goes into the task, without a copy.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                subHandler.handle(logEntryList);
            }
        });

    }

    @Override
    public boolean isLogLevelEnabled(final LogLevel logLevel) {
        return subHandler.isLogLevelEnabled(logLevel);
    }
    
    @Override
    public boolean isCollectSourceEnabled() {
        return subHandler.isCollectSourceEnabled();
    }

}
