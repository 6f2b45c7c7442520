/*
 * Callback run after a reference follows an ID change, with the previous ID.
 */
package com.obbebex.ite.model.common.api.service;

public interface AdapterReferenceHandler<T> {
    public void handleIdChange(AdapterReference<T> reference, Long oldElementId);
}
