/*
 * Handle that stores an element ID and resolves it to an adapter object.
 */
package com.obbebex.ite.model.common.api.service;

public interface AdapterReference<T> {
    Long getElementId();

    void setId(long id);

    T getAdapter();

    void setReference(T object);
}
