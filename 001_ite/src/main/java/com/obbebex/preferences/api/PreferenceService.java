package com.obbebex.preferences.api;

/**
 * <p>
 * Preferences by key: their default values and whether they are exported.
 * </p>
 */
public interface PreferenceService {

    void setDefault(String key, boolean value);

    void setDefault(String key, String value);

    /**
     * Marks whether the preference is written when the preferences are exported.
     */
    void setIncludeInExport(String key, boolean include);
}
