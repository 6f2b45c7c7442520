/*
 * File attribute whose value is a File and which reports whether it exists.
 */
package com.obbebex.ite.model.common.api.versionedattributes;

import java.io.File;

public interface VersionedFileAttribute extends VersionedAttribute {

    boolean exists();

    File getValue();

}
