/*
 * Versioned attribute whose value is read back as a Date.
 */
package com.obbebex.ite.model.common.api.versionedattributes;

import java.util.Date;

public interface VersionedDateAttribute extends VersionedAttribute {

    Date getValue();

}
