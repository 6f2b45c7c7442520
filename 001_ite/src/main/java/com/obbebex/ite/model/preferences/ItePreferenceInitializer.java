/*
 * Gives defaults to two of the ITE preference ids and marks both for export.
 */
package com.obbebex.ite.model.preferences;

import com.obbebex.preferences.api.PreferenceInitializer;
import com.obbebex.preferences.api.PreferenceService;

/**
 * <p>
 * Sets the default values of the ITE preferences.
 * </p>
 */
public class ItePreferenceInitializer implements PreferenceInitializer {

    @Override
    public void initialize(final PreferenceService preferenceService) {
        // Viewer-state remembering defaults to on; CONFIRM_RESTART and SHOW_ALL_DESCENDENTS get no
        // default here.
        preferenceService.setDefault(ItePreferenceIds.REMEMBER_VIEWER_STATE, true);
        preferenceService.setIncludeInExport(ItePreferenceIds.REMEMBER_VIEWER_STATE, true);

        // The report directory defaults to the JVM's user.home system property.
        preferenceService.setDefault(ItePreferenceIds.REPORT_DIRECTORY, System.getProperty("user.home"));
        preferenceService.setIncludeInExport(ItePreferenceIds.REPORT_DIRECTORY, true);
    }
}
