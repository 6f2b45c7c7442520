/*
 * Wraps a sub log handler built by a factory and replaces it with a fresh one each time run is
 * called, for example when scheduled as a task. A read-write lock lets many threads log, query
 * levels and check source collection at once, while a reset holds exclusive access so no call sees
 * a half-swapped handler. Enabled levels are cached in an enum map that each reset refills from
 * the new handler.
 */
package com.obbebex.ite.logging.impl;

import com.obbebex.ite.logging.api.LogLevel;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A {@link LogHandler} which holds another log handler and resets it upon demand.
 */
public class ResetHandler implements LogHandler, Runnable {
    public static interface LogHandlerFactory {
        LogHandler createLogHandler();
    }

    private final ReadWriteLock lock;
    private final LogHandlerFactory factory;
    private final Map<LogLevel, Boolean> levelMap;

    private LogHandler subHandler;

    /**
     * Creates a new ResetHandler.
     *
     * @param factory the factory to fetch a new handler from
     */
    public ResetHandler(final LogHandlerFactory factory) {
        if (factory == null) {
            throw new IllegalArgumentException("Log handler factory is null.");
        }

        this.factory = factory;

        lock = new ReentrantReadWriteLock();
        levelMap = new EnumMap<LogLevel, Boolean>(LogLevel.class);
        // Calling run here builds the first sub handler and the level cache, so subHandler is
        // non-null once construction succeeds; a factory returning null makes the constructor
        // throw.
        run();
    }

    @Override
    public void handle(final LogEntry logEntry) {
        lock.readLock().lock();
        try {
            subHandler.handle(logEntry);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void handle(final List<LogEntry> logEntryList) {
        lock.readLock().lock();
        try {
            subHandler.handle(logEntryList);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void run() {
        lock.writeLock().lock();
        try {
            final LogHandler newHandler = factory.createLogHandler();
            if (newHandler == null) {
                // Throwing before the assignment leaves the previous handler and its level map in
                // place, and the finally block still releases the write lock.
                throw new IllegalStateException("Log handler factory created no sub log handler.");
            }
            subHandler = newHandler;
            fillLevelMap();
        } finally {
            lock.writeLock().unlock();
        }
    }

    private void fillLevelMap() {
        levelMap.clear();
        for (LogLevel level : LogLevel.values()) {
            // NONE gets no entry, which matches isLogLevelEnabled rejecting it.
            if(level != LogLevel.NONE) {
                final boolean enabled = subHandler.isLogLevelEnabled(level);
                levelMap.put(level, enabled);
            }
        }
    }

    @Override
    public boolean isLogLevelEnabled(final LogLevel logLevel) {
        if (logLevel == null) {
            throw new IllegalArgumentException("LogLevel is null.");
        } else if (logLevel == LogLevel.NONE) {
            throw new IllegalArgumentException("LogLevel is NONE.");
        }
        lock.readLock().lock();
        try {
            // Reads the cached answer instead of asking the sub handler, so it reflects the state
            // captured at the last reset.
            return levelMap.get(logLevel);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public boolean isCollectSourceEnabled() {
        lock.readLock().lock();
        try {
            return subHandler.isCollectSourceEnabled();
        } finally {
            lock.readLock().unlock();
        }
    }
}
