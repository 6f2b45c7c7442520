/*
 * Declares a single operation that updates all links; it may fail for missing rights.
 */
package com.obbebex.ite.model.common.api;

import com.obbebex.ite.model.common.api.exception.MissingRightException;

public interface SuspiciousLinksResolver {

    void updateAllLinks() throws MissingRightException, IllegalStateException;

}
