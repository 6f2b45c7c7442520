/*
 * Buffers log entries on an unbounded blocking queue and forwards them to a sub handler from one
 * task that the constructor hands to the supplied executor. Callers of handle only enqueue. The
 * worker takes the first entry, pauses for the wait time so more entries can pile up, then drains
 * the rest and passes either the lone entry or the whole batch to the sub handler. Level and
 * source checks go straight to the sub handler without queuing.
 */
package com.obbebex.ite.logging.impl;

import com.obbebex.ite.logging.api.LogLevel;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;

public class QueueLogHandler implements LogHandler, Runnable {
    public final static int DEFAULT_WAIT_TIME = 200;

    private final BlockingQueue<LogEntry> queue;
    private final LogHandler subHandler;
    private final int waitTime;

    public QueueLogHandler(final Executor executor, final LogHandler subHandler) {
        this(executor, subHandler, DEFAULT_WAIT_TIME);
    }

    public QueueLogHandler(final Executor executor, final LogHandler subHandler, final int waitTime) {
        if (executor == null) {
            throw new IllegalArgumentException("Constructor argument 'executor' is null.");
        }
        if (subHandler == null) {
            throw new IllegalArgumentException("Constructor argument 'subHandler' is null.");
        }
        this.subHandler = subHandler;
        // A zero or negative wait time falls back to DEFAULT_WAIT_TIME, so the worker always
        // pauses between take and drain.
        if (waitTime > 0) {
            this.waitTime = waitTime;
        } else {
            this.waitTime = DEFAULT_WAIT_TIME;
        }
        queue = new LinkedBlockingDeque<LogEntry>();
        // The worker starts before the constructor returns, so the queue and sub handler are
        // assigned first, where run can see them.
        executor.execute(this);
    }

    public int getWaitTime() {
        return waitTime;
    }

    public LogHandler getSubHandler() {
        return subHandler;
    }

    @Override
    public void run() {
        // The loop never ends, so the task holds one executor thread for good. A runtime failure
        // in the sub handler is printed and the loop goes on, and an interrupt is swallowed.
        while (true) {
            try {
                cleanQueue();
            } catch (RuntimeException e) {
                handleException(e);
            } catch (InterruptedException e) {
                //ignored
            }
        }
    }

    private void handleException(final RuntimeException e) {
        e.printStackTrace();
    }

    private synchronized void cleanQueue() throws InterruptedException {
        final LogEntry entry = queue.take();

        // Nothing in this class calls notify, so this is a timed pause of waitTime milliseconds
        // that releases the monitor while entries keep arriving.
        wait(waitTime);

        final List<LogEntry> entryList = new LinkedList<LogEntry>();
        queue.drainTo(entryList);

        if (entryList.isEmpty()) {
            subHandler.handle(entry);
        } else {
            // The taken entry goes first so the batch keeps arrival order: with A taken and B, C
            // drained, the sub handler gets [A, B, C].
            entryList.add(0, entry);
            subHandler.handle(entryList);
        }
    }

    @Override
    public void handle(final LogEntry logEntry) {
        if (logEntry == null) {
            return;
        }
        queue.add(logEntry);
    }

    @Override
    public void handle(final List<LogEntry> logEntryList) {
        if (logEntryList == null) {
            return;
        }
        for (final LogEntry logEntry : logEntryList) {
            handle(logEntry);
        }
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
