/*
 * Versioned real attribute whose value is read back as a Double.
 */
package com.obbebex.ite.model.common.api.versionedattributes;

public interface VersionedRealAttribute extends VersionedAttribute {

    Double getValue();

}
