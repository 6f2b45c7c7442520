/*
 * Contract for each chain stage: handle entries singly or in batches, and report enabled levels
 * and source collection.
 */
package com.obbebex.ite.logging.impl;

import com.obbebex.ite.logging.api.LogLevel;

import java.util.List;

public interface LogHandler {

    void handle(final LogEntry logEntry);

    void handle(final List<LogEntry> logEntryList);

    boolean isLogLevelEnabled(final LogLevel logLevel);

    boolean isCollectSourceEnabled();
}
