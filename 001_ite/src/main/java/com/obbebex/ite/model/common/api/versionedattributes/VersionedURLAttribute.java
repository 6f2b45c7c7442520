/*
 * Versioned attribute whose value is read back as a URL.
 */
package com.obbebex.ite.model.common.api.versionedattributes;

import java.net.URL;

public interface VersionedURLAttribute extends VersionedAttribute {

    URL getValue();

}
