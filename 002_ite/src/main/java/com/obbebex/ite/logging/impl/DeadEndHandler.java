/*
 * Discards every entry and reports all levels disabled and source collection off; LogFactory
 * returns it when neither file nor console output is enabled.
 */
package com.obbebex.ite.logging.impl;

import com.obbebex.ite.logging.api.LogLevel;

import java.util.List;

public class DeadEndHandler implements LogHandler {

    public DeadEndHandler() {
        super();
    }

    @Override
    public void handle(final LogEntry logEntry) {
        // Do nothing
    }

    @Override
    public void handle(final List<LogEntry> logEntryList) {
        // Do nothing
    }

    @Override
    public boolean isLogLevelEnabled(final LogLevel logLevel) {
        return false;
    }

    @Override
    public boolean isCollectSourceEnabled() {
        return false;
    }

}
