package com.obbebex.ite.model.common.api.document;

/**
 * The versioning states of versioned elements.
 * <ul>
 * <li>If {@link #NOT_VERSIONED} is selected the element has been created locally
 * after the last changes on the server. Therefore it cannot be versioned.</li>
 * <li>If {@link #CURRENT} is selected there haven't been any changes to the 
 * element. This means that neither a local, nor a remote change has been made
 * and both, the server version and the cache version are equal and up to
 * date.</li>
 * <li>If {@link #LOCAL_MODIFIED} is selected there was a local change on the 
 * cache version.</li>
 * <li>If {@link #REMOTE_MODIFIED} is selected a change was made on the server
 * that is not updated to the cache.</li>
 * <li>If {@link #MODIFICATION_CONFLICT} is selected there are at least two 
 * modifications made on the same element, one local and one remote.</li>
 * </ul>
 */
public enum VersioningState {

    NOT_VERSIONED, CURRENT, LOCAL_MODIFIED, REMOTE_MODIFIED, MODIFICATION_CONFLICT;

    /**
     * The result does not depend on argument order. CURRENT is neutral, and MODIFICATION_CONFLICT
     * overrides everything. Examples: combined(CURRENT, REMOTE_MODIFIED) gives REMOTE_MODIFIED,
     * and combined(LOCAL_MODIFIED, REMOTE_MODIFIED) gives MODIFICATION_CONFLICT.
     */
    public static VersioningState combined(final VersioningState v1,
            final VersioningState v2) {
        // Neither argument may be null.
        if (v1 == null || v2 == null) {
            throw new NullPointerException();
        }

        if (v1 == v2) {
            return v1;
        } else if (v1 == VersioningState.MODIFICATION_CONFLICT || v2 == VersioningState.MODIFICATION_CONFLICT) {
            return VersioningState.MODIFICATION_CONFLICT;
        } else if (v1 == VersioningState.CURRENT) {
            return v2;
        } else if (v2 == VersioningState.CURRENT) {
            return v1;
        } else if (v1 == VersioningState.REMOTE_MODIFIED || v2 == VersioningState.REMOTE_MODIFIED) {
            return VersioningState.MODIFICATION_CONFLICT;
        } else {
            // Only the pair LOCAL_MODIFIED and NOT_VERSIONED reaches this branch.
            return VersioningState.NOT_VERSIONED;
        }

    }
}
