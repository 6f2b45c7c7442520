/*
 * Versioned integer attribute whose value is a Long, not an Integer.
 */
package com.obbebex.ite.model.common.api.versionedattributes;

public interface VersionedIntegerAttribute extends VersionedAttribute {

    Long getValue();

}
