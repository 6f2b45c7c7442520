package com.obbebex.preferences.api;

/**
 * <p>
 * Sets the default values of a group of preferences.
 * </p>
 */
public interface PreferenceInitializer {

    /**
     * Sets the defaults through the given service.
     */
    void initialize(PreferenceService preferenceService);
}
