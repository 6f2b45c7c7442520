/*
 * Base class for a job that loads its data once and later refreshes it, with one
 * ReentrantReadWriteLock guarding two flags, initialized and running. run and reload call
 * initializeData while the job is not yet initialized and reloadData after that; initialize only
 * performs the first step. The initial load is double-checked under the write lock, so it runs at
 * most once until resetInitialized clears the flag. The check methods register the job with the
 * AsyncCacheService the first time they find it not running, and resetRunning unregisters it.
 * synchronize fills in the server's current time when no timestamp is given and then reloads with
 * it.
 */
package com.obbebex.ite.model.common.api.async;

import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.project.api.ControllerAccess;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectControllerAccess;
import com.obbebex.ite.project.server.api.ServerController;

import java.util.Date;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class AbstractAsyncLoadJob implements AsyncLoadJob, AsyncCacheManager {

    protected final ControllerAccess controllerAccess;
    protected final ServiceLookup serviceLookup;
    protected final ReadWriteLock lock;

    protected final Project project;
    protected final long projectId;

    private boolean initialized;
    private boolean running;

    /**
     * Both arguments are required. The controller access and the project id are looked up once
     * here and stay fixed for the life of the job.
     */
    public AbstractAsyncLoadJob(final ServiceLookup serviceLookup, final Project project) {
        if (serviceLookup == null) {
            throw new NullPointerException();
        }
        if (project == null) {
            throw new NullPointerException();
        }
        this.serviceLookup = serviceLookup;
        this.project = project;
        this.controllerAccess = getControllerAccess(serviceLookup, project);
        this.projectId = getProjectId(serviceLookup, project);
        lock = new ReentrantReadWriteLock();
        initialized = false;
        running = false;
    }

    private static long getProjectId(final ServiceLookup serviceLookup, final Project project) {
        final IdServiceRegister register = serviceLookup.getSafeService(IdServiceRegister.class);
        final IdService<Project> projectIdService = register.getIdService(Project.class);
        return projectIdService.getProjectId(project);
    }

    private static ControllerAccess getControllerAccess(final ServiceLookup serviceLookup, final Project project) {
        final ProjectControllerAccess pca = serviceLookup.getSafeService(ProjectControllerAccess.class);
        final ControllerAccess ca = pca.getControllerAccess(project);
        // A project without a controller access makes construction fail with NullPointerException.
        if (ca == null) {
            throw new NullPointerException();
        }
        return ca;
    }

    @Override
    public final void run() {
        // Unlike synchronize, this passes no timestamp, so on later runs reloadData receives null.
        reload(null, null);
    }

    protected abstract void initializeData(ProgressCallback callback);

    protected abstract void reloadData(ProgressCallback callback, SynchronizeTimestamp timestamp);

    @Override
    public final void initialize(final ProgressCallback callback) {
        if (!isInitialized()) {
            lock.writeLock().lock();
            try {
                // Second check under the write lock: another thread may have finished the initial
                // load after the unlocked isInitialized check.
                if (!initialized) {
                    initializeData(callback);
                    initialized = true;
                }
            } finally {
                lock.writeLock().unlock();
            }
        }
    }

    @Override
    public final void reload(final ProgressCallback callback, final SynchronizeTimestamp timestamp) {
        boolean firstCall = !isInitialized();
        // if data not loaded so load it
        if (firstCall) {
            // initialize
            lock.writeLock().lock();
            try {
                if (!initialized) {
                    initializeData(callback);
                    initialized = true;
                }
            } finally {
                lock.writeLock().unlock();
            }
        } else {
            // reload the already initialized data
            reloadData(callback, timestamp);
            lock.writeLock().lock();
            try {
                initialized = true;
            } finally {
                lock.writeLock().unlock();
            }
        }
    }

    protected final void checkAll() {
        // Fast path under the read lock. The read lock must be released before the write lock is
        // requested, because ReentrantReadWriteLock cannot upgrade a read lock and would block.
        lock.readLock().lock();
        try {
            if (running && initialized) {
                // it's ok nothing to do
                return;
            }
        } finally {
            lock.readLock().unlock();
        }
        lock.writeLock().lock();
        try {
            // SECOND CHECK
            // now we should get the lock
            if (!running) {
                final AsyncCacheService service = serviceLookup.getSafeService(AsyncCacheService.class);
                service.registerManager(this);
                running = true;
            }
            if (!initialized) {
                // do it
                initialize(null);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Like checkAll, but only ensures the registration and never triggers the initial load.
     */
    protected final void checkRunning() {
        lock.readLock().lock();
        try {
            if (running) {
                // it's ok nothing to do
                return;
            }
        } finally {
            lock.readLock().unlock();
        }
        lock.writeLock().lock();
        try {
            // SECOND CHECK
            // now we should get the lock
            if (!running) {
                final AsyncCacheService service = serviceLookup.getSafeService(AsyncCacheService.class);
                service.registerManager(this);
                running = true;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    protected final void checkInitialized() {
        // Delegates to checkAll, so it also registers the job as a running manager.
        checkAll();
    }

    protected final void setInitialized() {
        lock.writeLock().lock();
        try {
            initialized = true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    protected final void resetInitialized() {
        lock.writeLock().lock();
        try {
            initialized = false;
        } finally {
            lock.writeLock().unlock();
        }
    }

    protected final void resetRunning() {
        lock.writeLock().lock();
        try {
            // Unregisters only when the job is running, so repeated calls do nothing after the
            // first.
            if (running) {
                final AsyncCacheService service = serviceLookup.getSafeService(AsyncCacheService.class);
                service.unregisterManager(this);
                running = false;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public final boolean isRunning() {
        lock.readLock().lock();
        try {
            return running;
        } finally {
            lock.readLock().unlock();
        }
    }

    public final boolean isInitialized() {
        lock.readLock().lock();
        try {
            return initialized;
        } finally {
            lock.readLock().unlock();
        }
    }

    protected SynchronizeTimestamp getTimestamp(final SynchronizeTimestamp timestamp) {
        // A given timestamp is passed through unchanged; only null triggers a query for the server
        // time.
        if (timestamp != null) {
            return timestamp;
        }
        final ServerController serverController = controllerAccess.getSafeController(ServerController.class);
        final Date serverDate = serverController.getServerDateTime();
        return new SynchronizeTimestampImpl(serverDate);
    }

    private final static class SynchronizeTimestampImpl implements SynchronizeTimestamp {

        /**
         * Stored as epoch milliseconds, so the instance cannot be changed through the Date it was
         * built from.
         */
        private final long serverTimestamp;

        public SynchronizeTimestampImpl(final Date date) {
            if (date == null) {
                throw new NullPointerException();
            }
            serverTimestamp = date.getTime();
        }

        @Override
        public long getServerTimestamp() {
            return serverTimestamp;
        }

        @Override
        public Date getServerDate() {
            // A new Date is returned each time, so changes a caller makes to it do not affect the
            // stored value.
            return new Date(serverTimestamp);
        }

    }

    @Override
    public final SynchronizeTimestamp synchronize(final ProgressCallback progress, SynchronizeTimestamp timestamp) {
        // Returns the timestamp actually used, which is the fetched server time when null was
        // passed.
        timestamp = getTimestamp(timestamp);
        reload(progress, timestamp);
        return timestamp;
    }

}
