package com.obbebex.ite.model.common.api.document;

import java.util.List;
import java.util.Map;

/**
 * Whenever new changes are downloaded from the server they have to be checked
 * for conflicts. This callback is used to handle changes where it is not
 * possible to simply apply them to the cache version.
 *
 * ORDER CHANGE:
 * Changes where parts are moved from one chapter to another. These changes
 * are passed to {@link #handleStructureChanges(List)}. The returned value for
 * a change should be true so that the change is applied, or false if the
 * current position should be kept.
 *
 * CONFLICT CHANGE:
 * If a {@link DocumentPart} got moved both on the local and on the remote
 * side, it can't be decided automatically which change is the correct one.
 * Such conflicts need to be resolved manually.
 */
public interface StructureChangesCallback {

    /**
     * Encapsulates the changes made to a single {@link DocumentPart}.
     */
    public interface StructureChange {

        /**
         * Indicates whether this change is an order change (see above).
         *
         * @return whether this is an order change
         */
        public boolean isOrderChange();

        /**
         * This is the document part to which the change applied.
         *
         * @return The affected {@link DocumentPart}
         */
        public DocumentPart getPart();

        /**
         * This is the local version chapter of the document part.
         *
         * @return the local position as a composed path, e.g. 1.2
         */
        public String getLocalChapter();

        /**
         * This is the changed server version chapter where the document part
         * is moved to.
         *
         * @return the new position as a composed path, e.g. 1.2
         */
        public String getServerChapter();
    }

    /**
     * Each change maps to true to apply the server chapter, or false to keep the local position.
     * StructureChange objects are used as map keys, so their equals and hashCode decide lookups.
     */
    public Map<StructureChange, Boolean> handleStructureChanges(
            List<? extends StructureChange> changes);
}
