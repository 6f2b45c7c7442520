package com.obbebex.ite.model.preferences;

/**
 * Preference IDs for global eclipse preference of ITE.
 */
public class ItePreferenceIds {
    /**
     * Boolean preference Id for remember viewer state of projects.
     */
    public static final String REMEMBER_VIEWER_STATE = "project.rememberViewerState";
    /**
     * Boolean preference Id for showing question before rebooting.
     */
    public static final String CONFIRM_RESTART = "ite.confirmRestart";
    /**
     * Boolean preference Id for showing requirement descendents.
     */
    public static final String SHOW_ALL_DESCENDENTS = "ite.requirementListView.showAllDescendents";
    /**
     * String preference Id for report directory.
     */
    public static final String REPORT_DIRECTORY = "ite.reportDirectory";
}
