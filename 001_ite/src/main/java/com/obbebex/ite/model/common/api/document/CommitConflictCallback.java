package com.obbebex.ite.model.common.api.document;

/**
 * Implementations must also answer handleStructureChanges from StructureChangesCallback.
 */
public interface CommitConflictCallback extends StructureChangesCallback{


    /**
     * As soon as we have unresolved structure conflicts we need to confirm to
     * commit the document changes
     *
     * @return true if the user want to abort
     */
    public boolean abortOnServerChanges(int wantedPosition, int newPosition,
                                        int wantedLevel, int newLevel);


}
