/*
 * Unchecked exception that carries two database version numbers, the current one and the required
 * one, along with its message, so a caller can report or act on the mismatch.
 */
package com.obbebex.ite.model.common.api.exception;

public class DatabaseVersionException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final int currentDatabaseVersion;
    private final int requiredDatabaseVersion;

    @SuppressWarnings("unused")
    private DatabaseVersionException() {
        this.currentDatabaseVersion = 0;
        this.requiredDatabaseVersion = 0;
    }

    /**
     * Neither version is checked here, so any int, including a negative one, is stored as given.
     */
    public DatabaseVersionException(final String msg, final int currentDatabaseVersion,
            final int requiredDatabaseVersion) {
        super(msg);
        this.currentDatabaseVersion = currentDatabaseVersion;
        this.requiredDatabaseVersion = requiredDatabaseVersion;
    }

    public int getCurrentDatabaseVersion() {
        return currentDatabaseVersion;
    }

    public int getRequiredDatabaseVersion() {
        return requiredDatabaseVersion;
    }
}
