/*
 * Versioned attribute whose value is read back as a folder File.
 */
package com.obbebex.ite.model.common.api.versionedattributes;

import java.io.File;

public interface VersionedFolderAttribute extends VersionedAttribute {

    File getValue();

}
