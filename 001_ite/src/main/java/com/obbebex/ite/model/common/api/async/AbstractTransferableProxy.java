package com.obbebex.ite.model.common.api.async;

import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.model.project.api.ControllerAccess;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectControllerAccess;
import com.obbebex.ite.project.server.api.ServerController;

import java.util.Date;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * an async cache/proxy base class
 *
 */
public abstract class AbstractTransferableProxy implements TransferableProxy {

	/**
	 * the controller access
	 */
	protected final ControllerAccess controllerAccess;
	
	/**
	 * service lookup
	 */
	protected final ServiceLookup serviceLookup;

	/**
	 * The lock for the initialized and running flags
	 */
	protected final ReadWriteLock lock;
	
	/**
	 * the project of this async manager
	 */
	protected final Project project;
	
	/**
	 * the id of the project
	 */
	protected final long projectId;
	
	/**
	 * flag if the manager is initialized
	 */
	private boolean initialized;
	
	/**
	 * flag if the manager is registered at the async cache service
	 */
	private boolean running;
	
	/**
	 * Fails fast on null arguments. The controller access is also resolved here, so construction
	 * throws if the project has none.
	 */
	public AbstractTransferableProxy(ServiceLookup serviceLookup, Project project) {
		if(serviceLookup == null){
			throw new NullPointerException();
		}
		if (project == null) {
			throw new NullPointerException();
		}
		
		this.serviceLookup = serviceLookup;
		this.project = project;
		this.projectId = project.getProjectId();
		this.controllerAccess = getControllerAccess(serviceLookup, project);
		lock = new ReentrantReadWriteLock();
		initialized = false;
		running = false;
	}
	
	/**
	 * @param serviceLookup
	 * @param project
	 * @return controller access for the specified project
	 */
	private static ControllerAccess getControllerAccess(ServiceLookup serviceLookup, Project project) {
		ProjectControllerAccess pca = serviceLookup.requireService(ProjectControllerAccess.class);
		ControllerAccess ca = pca.getControllerAccess(project);
		if (ca == null) {
			throw new NullPointerException();
		}
		return ca;
	}
	
	/**
	 * initialize all data required for the manager
	 */
	protected abstract void initializeData(IProgressMonitor pm);

	/**
	 * reload all data from the given timestamp
	 * <p>
	 * this method is only called on synchronize.<br />
	 * @param timestamp a date indicates up to what data the results be
	 */
	protected abstract void reloadData(IProgressMonitor pm, SynchronizeTimestamp timestamp);

	/**
	 * initializes all data if this has not been done yet
	 */
	@Override
	public final void initialize(IProgressMonitor pm) {
		if (!isInitialized()) {
			lock.writeLock().lock();
			try {
				if (initialized) {
					return;
				}
				initializeData(pm);
				initialized = true;
			} finally {
				lock.writeLock().unlock();
			}
		}
	}

	/**
	 * Reloads the data.<p>
	 * 
	 * If the manager has the data then it is only reloaded what happens in the server<br>
	 * If the manager hasn't the data then they are completely initialized.
	 * 
	 * @param timestamp a date indicates up to what data the results be
	 */
	private void reload(IProgressMonitor pm, SynchronizeTimestamp timestamp) {
		// The first call does a full initializeData. Later calls do an incremental reloadData with
		// the timestamp. reloadData runs without the lock; only the flag update after it is
		// guarded.
		boolean firstCall = !isInitialized();
		if (firstCall) {
			// at the first call the data will be initialized
			lock.writeLock().lock();
			try {
				if (initialized) {
					return;
				}
				initializeData(pm);
				initialized = true;
			} finally {
				lock.writeLock().unlock();
			}
		} else {
			// reload the data
			reloadData(pm, timestamp);

			lock.writeLock().lock();
			try {
				initialized = true;
			} finally {
				lock.writeLock().unlock();
			}
		}
	}

	/**
	 * combination of checkRunning and checkInitialized
	 */
	protected final void checkAll() {
		// Fast path under the read lock. A ReentrantReadWriteLock cannot upgrade a read lock to a
		// write lock, so the read lock is released first and the flags are checked again.
		lock.readLock().lock();
		try {
			if (running && initialized) {
				return; // everything is done we are fine we can return
			}
		} finally {
			lock.readLock().unlock();
		}

		lock.writeLock().lock();
		try {
			// Checked again because another thread may have registered between releasing the read
			// lock and taking the write lock.
			if (!running) {
				// register manager
				AsyncCacheService service = serviceLookup.requireService(AsyncCacheService.class);
				// registerManager runs while the write lock is held, so isRunning and
				// isInitialized block in other threads until it returns.
				service.registerManager(this);
				running = true;
			}

			// initialize() takes the read lock in isInitialized and then the write lock. Both
			// succeed because this thread already holds the reentrant write lock.
			if (!initialized) {
				// initialize
				initialize(null);
			}

		} finally {
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * is the manager registered
	 */
	protected final void checkRunning() {
		lock.readLock().lock();
		try {
			if (running) {
				return; // it is registered we are fine we can return
			}
		} finally {
			lock.readLock().unlock();
		}

		lock.writeLock().lock();
		try {
			if (!running) {
				// register manager
				AsyncCacheService service = serviceLookup.requireService(AsyncCacheService.class);
				service.registerManager(this);
				running = true;
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * does the manager has the data
	 * <p>
	 * this will trigger the first initialize call if the manager runs for the fist time
	 */
	protected final void checkInitialized() {
		// also registers the manager if it is not running yet
		checkAll();
	}
	
	/**
	 * sets that the data are initiated
	 */
	protected final void setInitialized() {
		lock.writeLock().lock();
		try {
			initialized = true;
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * resets initiated
	 */
	protected final void resetInitialized() {
		lock.writeLock().lock();
		try {
			initialized = false;
		} finally {
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * unregisters the manager and resets the running flag
	 */
	protected final void resetRunning() {
		lock.writeLock().lock();
		try {
			// Unregisters only when registered, so repeated calls do nothing more.
			if (running) {
				AsyncCacheService service = serviceLookup.requireService(AsyncCacheService.class);
				service.unregisterManager(this);
				running = false;
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * checks if the manager is running (started)
	 * 
	 * @return is the manager running
	 */
	public final boolean isRunning() {
		lock.readLock().lock();
		try {
			return running;
		} finally {
			lock.readLock().unlock();
		}
	}
	
	/**
	 * checks if the manager is initialized
	 * 
	 * @return is initialized
	 */
	public final boolean isInitialized() {
		lock.readLock().lock();
		try {
			return initialized;
		} finally {
			lock.readLock().unlock();
		}
	}
	
	/**
	 * a simple helper to get the synchronize timestamp
	 * 
	 * @param timestamp
	 * maybe null timestamp
	 * @return the given timestamp or a new generated one
	 */
	protected SynchronizeTimestamp getTimestamp(SynchronizeTimestamp timestamp) {
		// A given timestamp is used as is. A null one costs a server call to fetch the server
		// time.
		if (timestamp != null) {
			return timestamp;
		}
		ServerController serverController = controllerAccess.getSafeController(ServerController.class);
		Date serverDate = serverController.getServerDateTime();
		return new SynchronizeTimestampImpl(serverDate);
	}
	
	// /////////////////////////////////////////////////////////
	// //////////// Synchronize Timestamp /////////////////////
	// /////////////////////////////////////////////////////////

	private static final class SynchronizeTimestampImpl implements SynchronizeTimestamp {

		/**
		 * Stored as milliseconds, so getServerDate hands out a fresh Date each time and callers
		 * cannot change the stored value.
		 */
		private final long serverTimestamp;

		public SynchronizeTimestampImpl(Date date) {
			if (date == null) {
				throw new NullPointerException();
			}
			this.serverTimestamp = date.getTime();
		}

		@Override
		public long getServerTimestamp() {
			return serverTimestamp;
		}

		@Override
		public Date getServerDate() {
			return new Date(serverTimestamp);
		}
	}

	// /////////////////////////////////////////////////////////
	// ////////////// synchronize methods ////////////////////
	// /////////////////////////////////////////////////////////
	
	@Override
	public final SynchronizeTimestamp synchronize(IProgressMonitor pm, SynchronizeTimestamp timestamp) {
		// The timestamp is resolved first, so the same value is passed to reloadData and returned
		// to the caller.
		timestamp = getTimestamp(timestamp);
		reload(pm, timestamp);
		return timestamp;
	}
}
