/*
 * Keeps one AttributeAdapter per attribute id within each project, so a caller that already holds
 * an adapter sees data refreshed by later lookups. A ProjectMap built from the service lookup
 * supplies one AttributeMap per project through the factory given here. Each AttributeMap guards a
 * HashMap from id to adapter with a read-write lock. List and name lookups first synchronise that
 * map with the given transferables under the write lock, refreshing, adding and dropping adapters,
 * and then read it under the read lock.
 */
package com.obbebex.ite.model.project.logic;

import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.project.api.Attribute;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.util.ProjectMap;
import com.obbebex.ite.model.project.util.ProjectMapFactory;
import com.obbebex.ite.project.server.api.ProjectAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class just caches the attribute adapters. So there is just one adapter per data holder (Attribute transferable).
 */
public class AttributeCache {

    /** The project service handed to the created adapters. */
    protected final ProjectServiceImpl service;

    /** Holds one adapter map per project. */
    private final ProjectMap<AttributeMap> projectMap;

    /**
     * Main Constructor.
     *
     * @param service  Project service.
     */
    public AttributeCache(final ProjectServiceImpl service) {

        if (service == null) {
            throw new IllegalArgumentException("Argument service is null." );
        }

        this.service = service;

        // The service field is assigned first because every adapter an AttributeMap creates is
        // handed this outer service.
        this.projectMap = createAdapterMap(service.getServiceLookup());
    }

    /**
     * Creates the support for adapter maps per project.
     * 
     * @param serviceLookup  The service lookup.
     * @return The project map.
     */
    private ProjectMap<AttributeMap> createAdapterMap(final ServiceLookup serviceLookup) {

        final ProjectMap.ObjectFactory<AttributeMap> factory = new ProjectMap.ObjectFactory<AttributeMap>() {

            @Override
            public AttributeMap create(final Project project) {

                return new AttributeMap(project);
            }
        };

        return ProjectMapFactory.createProjectMap(serviceLookup, factory);
    }

    /**
     * Returns an Attribute for the given ProjectAttribute. If the AttributeAdapter was not created before it will
     * be created.
     *
     * @param project  The project of the attribute.
     * @param transferable  ProjectAttribute you want an AttributeAdapter on.
     * @return Attribute.
     */
    public AttributeAdapter createAttributeAdapter(final Project project,
                                                   final ProjectAttribute transferable) {

        // When an adapter for the transferable's id already exists, it is given the new
        // transferable and the same instance is returned. Otherwise a new adapter is created and
        // stored.
        return projectMap.get(project).createAttributeAdapter(transferable);
    }

    public List<Attribute> getAttributeAdapters(final Project project,
                                                final List<? extends ProjectAttribute> transferables) {

        return projectMap.get(project).getAttributeAdapters(transferables);
    }

    public Attribute getAttributeAdapterByName(final Project project,
                                               final List<? extends ProjectAttribute> transferables,
                                               final String name) {

        return projectMap.get(project).getAttributeAdapterByName(transferables, name);
    }

    public void removeAttributeAdapter(final Project project, final long attributeId) {

        projectMap.get(project).removeAttributeAdapter(attributeId);
    }

    /**
     * Internal class to store the adapters for one project.
     */
    private class AttributeMap {

        private final ReadWriteLock lock;

        private final Map<Long, AttributeAdapter> adapterMap;

        private final Project project;

        public AttributeMap(final Project project) {

            if (project == null) {
                throw new NullPointerException();
            }

            this.project = project;

            this.lock = new ReentrantReadWriteLock();
            this.adapterMap = new HashMap<Long, AttributeAdapter>();
        }

        public AttributeAdapter createAttributeAdapter(final ProjectAttribute transferable) {

            // The id is read before locking, because only the map access needs the lock.
            final long id = transferable.getId();

            lock.writeLock().lock();

            try {
                // The lookup and the insert happen under the same write lock, so two concurrent
                // calls for one id cannot both create an adapter.
                AttributeAdapter adapter =  adapterMap.get(id);

                if (adapter != null) {
                    adapter.updateTransferable(transferable);
                } else {

                    adapter = new AttributeAdapter(project, transferable, service);
                    adapterMap.put(id, adapter);
                }

                return adapter;
            } finally {

                lock.writeLock().unlock();
            }
        }

        /**
         * Updates the known adapters, creates missing ones and drops those not in the given list.
         */
        private void updateAdapters(final List<? extends ProjectAttribute> transferables) {

            lock.writeLock().lock();

            try {
                // Example: with ids 1, 2 and 3 cached and a list holding ids 2 and 4, adapter 2 is
                // refreshed, adapter 4 is added, and adapters 1 and 3 are removed. An empty list
                // clears the map.
                final Set<Long> toDelete = new HashSet<Long>();

                toDelete.addAll(adapterMap.keySet());

                for (final ProjectAttribute transferable: transferables) {

                    toDelete.remove(transferable.getId());

                    // If the list holds the same id twice, the second entry updates the adapter
                    // created for the first, so the last transferable wins.
                    final AttributeAdapter adapter = adapterMap.get(transferable.getId());

                    if (adapter != null) {


                        adapter.updateTransferable(transferable);
                    } else {

                        final AttributeAdapter newAdapter =
                            new AttributeAdapter(project, transferable, service);

                        // The key is the new adapter's id, which equals the transferable's id.
                        adapterMap.put(newAdapter.getId(), newAdapter);
                    }
                }

                // A removed adapter stays usable by whoever holds it, but the next lookup for that
                // id creates a new instance.
                for (final Long id: toDelete) {

                    adapterMap.remove(id);
                }
            } finally {

                lock.writeLock().unlock();
            }

        }

        public List<Attribute> getAttributeAdapters(final List<? extends ProjectAttribute> transferables) {

            // The update and the read take the lock separately, so another thread may change the
            // map in between. The result is a copy in HashMap order, not in the order of the
            // transferables.
            updateAdapters(transferables);

            lock.readLock().lock();

            try {

                return new ArrayList<Attribute>(adapterMap.values());
            } finally {

                lock.readLock().unlock();
            }
        }

        public Attribute getAttributeAdapterByName(final List<? extends ProjectAttribute> transferables,
                                                final String name) {

            updateAdapters(transferables);

            lock.readLock().lock();

            try {

                for (final Attribute attribute: adapterMap.values()) {

                    // getName reloads the attribute from the provider while the read lock is held.
                    // The first match in map order is returned, and a null name argument never
                    // matches.
                    if (attribute.getName().equals(name)) {

                        return attribute;
                    }
                }
            } finally {

                lock.readLock().unlock();
            }

            return null;
        }

        public void removeAttributeAdapter(final long attributeId) {

            lock.writeLock().lock();

            try {

                // Removing an id that is not cached does nothing.
                adapterMap.remove(attributeId);

            } finally {

                lock.writeLock().unlock();
            }
        }
    }
}
