package com.obbebex.ite.model.common.api.document;

/**
 * Filter criteria based on the changes made to a {@link DocumentPart}.
 * <ul>
 * <li>If {@link #NOT_VERSIONED_STATE} is selected the
 * {@link DocumentPart} has been created locally after the last changes
 * on the server.</li>
 * <li>If {@link #CURRENT_STATE} is selected there haven't been any changes to
 * the {@link DocumentPart}. This means that neither a local, nor a remote
 * change has been made.</li>
 * <li>If {@link #LOCAL_MODIFIED_STATE} is selected there was a local change on the
 * cache version.</li>
 * <li>If {@link #REMOTE_MODIFIED_STATE} is selected a change was made on the
 * server that is not updated to the cache.</li>
 * <li>If {@link #MODIFICATION_CONFLICT_STATE} is selected there are at least
 * two modifications made on the same {@link DocumentPart}, one local
 * and one remote.</li>
 * <li>If {@link #SUSPICIOUS_STATE} is selected there are changes received
 * from the backend that report a different {@link VersioningState} than the
 * current state.</li>
 * </ul>
 * The following dependencies occur:
 * <ul>
 * <li>{@link #UNCOMMITED_STATE} = {{@link #NOT_VERSIONED_STATE} ,
 * {@link #LOCAL_MODIFIED_STATE} , {@link #MODIFICATION_CONFLICT_STATE}}</li>
 * <li>{@link #CURRENT_STATE} = {{@link #CURRENT_STATE}} (only current)</li>
 * </ul>
 */
public enum FilterCondition {

    /**
     * UNCOMMITED_STATE is not a single VersioningState. It stands for the union of NOT_VERSIONED,
     * LOCAL_MODIFIED and MODIFICATION_CONFLICT. SUSPICIOUS_STATE has no VersioningState
     * counterpart at all.
     */
    UNCOMMITED_STATE, NOT_VERSIONED_STATE, CURRENT_STATE, LOCAL_MODIFIED_STATE,
    REMOTE_MODIFIED_STATE, MODIFICATION_CONFLICT_STATE, SUSPICIOUS_STATE;

}
