/*
 * Receives one batch of changes as separate sets of added, updated and removed ids.
 */
package com.obbebex.ite.model.common.api.async;

import java.util.Set;

public interface AsyncUpdateHandler {

    void handleUpdates(final Set<Long> addedIds, final Set<Long> updatedIds, final Set<Long> removedIds);
}
