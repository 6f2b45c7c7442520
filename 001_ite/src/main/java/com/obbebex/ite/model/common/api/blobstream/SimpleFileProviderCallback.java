package com.obbebex.ite.model.common.api.blobstream;

import java.io.Serializable;

/**
 * This callback interface can provide a synchronizable callback for a running
 * Provider, so that if the code invokes any important operation, that updates
 * could be created.
 */
public interface SimpleFileProviderCallback extends Serializable {

    /**
     * This method can be invoked after a setter-operation.
     * Used for asynchronous locking and synchronisation operations.
     */
    public void notifyUpdate();

}
