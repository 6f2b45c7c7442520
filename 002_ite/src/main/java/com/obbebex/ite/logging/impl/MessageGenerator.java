/*
 * Turns one log entry into the text a handler writes.
 */
package com.obbebex.ite.logging.impl;

public interface MessageGenerator {

    String generateMessage(final LogEntry logEntry);

}
