/*
 * Versioned attribute whose value is read back as a Boolean.
 */
package com.obbebex.ite.model.common.api.versionedattributes;

public interface VersionedBooleanAttribute extends VersionedAttribute {
    Boolean getValue();
}
