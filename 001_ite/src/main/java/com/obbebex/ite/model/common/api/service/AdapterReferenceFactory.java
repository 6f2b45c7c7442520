/*
 * Builds adapter references that share a reference manager obtained per project from one static
 * service. Each call returns a new reference whose element ID stays null until setId or
 * setReference is called.
 */
package com.obbebex.ite.model.common.api.service;

import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.model.project.api.Project;

public class AdapterReferenceFactory {

    /**
     * A single static service serves every call and every project, so its project map is built
     * only once, by the first call.
     */
    private static final ReferenceManager.ReferenceService<AdapterReferenceImpl<?>> referenceService = new ReferenceManager.ReferenceService<>();

    private AdapterReferenceFactory() {

    }

    public static <T extends IdProvider> AdapterReference<T> createAdapterReference(ServiceLookup serviceLookup,
            Project project, Class<T> objectClass, AdapterReferenceHandler<T> referenceHandler) {
        ReferenceManager<AdapterReferenceImpl<?>> referenceManager = referenceService.getReferenceManager(
                serviceLookup, project);
        AdapterReferenceImpl<T> adapterReference = new AdapterReferenceImpl<T>(referenceManager, objectClass,
                referenceHandler);
        return adapterReference;
    }
}
