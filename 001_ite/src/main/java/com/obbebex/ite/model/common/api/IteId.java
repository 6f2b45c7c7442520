package com.obbebex.ite.model.common.api;

import java.io.Serializable;

/**
 * The primary key of an entity in the ITE-System.
 *
 */
public interface IteId extends Serializable {

    /**
     * The String value of the id.
     */
    @Override
    String toString();

    /**
     * Compare for equality.
     *
     * @param other
     *            the Object to compare with
     */
    @Override
    boolean equals(final Object other);

}
