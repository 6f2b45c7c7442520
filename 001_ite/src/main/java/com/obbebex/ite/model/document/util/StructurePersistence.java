package com.obbebex.ite.model.document.util;

import com.obbebex.ite.model.common.api.versioning.ModelPersistence;

import java.util.Map;

/**
 * Persistence for structure root elements.
 */
public interface StructurePersistence extends ModelPersistence {

    /**
     * Notify a change of the root element to persistence.
     * 
     * @param versionId
     *            id of version which root element was changed.
     * @param rootName
     *            root name.
     * @param rootElement
     *            root element.
     */
    void notifyChange(long versionId, String rootName, RootElement rootElement);

    /**
     * Load all root elements from persistence.
     * 
     * @param docId
     *            ID of document.
     * @return All root element in the store data.
     */
    Map<Long, RootElement> load(String docId);

    /**
     * Notify deletion of root element of version.
     * 
     * @param versionId
     *            of version which root element was deleted
     * @param rootName
     *            that should be deleted.
     */
    void notifyDelete(long versionId, String rootName);

    /**
     * Set import mode.
     * 
     * @param importMode
     *            the import mode to set
     */
    void setImportMode(boolean importMode);

}
