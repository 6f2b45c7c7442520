/*
 * Versioned attribute whose value is read back as a String.
 */
package com.obbebex.ite.model.common.api.versionedattributes;

public interface VersionedStringAttribute extends VersionedAttribute {

    String getValue();

}
