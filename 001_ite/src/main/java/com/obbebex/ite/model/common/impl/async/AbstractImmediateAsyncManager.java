package com.obbebex.ite.model.common.impl.async;

import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.async.AbstractAsyncLoadJob;
import com.obbebex.ite.model.common.api.async.AsyncManager;
import com.obbebex.ite.model.common.api.async.ConflictCallback;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.project.api.Project;

/**
 * Base of the managers of the elements of one project that a service changes on the server at
 * once (test means, default sets, report metadata): what the manager read from the server is the
 * cache. Registered with the async cache service once used, it reads the server's state again
 * every {@value #RELOAD_TIME} ms; there is no history to load and no conflict to resolve.
 */
public abstract class AbstractImmediateAsyncManager extends AbstractAsyncLoadJob implements AsyncManager {

	private static final long RELOAD_TIME = 30000;

	protected AbstractImmediateAsyncManager(ServiceLookup serviceLookup, Project project) {
		super(serviceLookup, project);
	}

	public Project getProject() {
		return project;
	}

	public long getProjectId() {
		return projectId;
	}

	/**
	 * Stops the periodic reload, for a project that is closed or deleted.
	 */
	public void close() {
		resetRunning();
	}

	@Override
	public long waitTime() {
		return RELOAD_TIME;
	}

	@Override
	public boolean isVersionedElement() {
		return false;
	}

	/**
	 * The elements have no history shown by the client: this only loads them.
	 */
	@Override
	public void loadCompleteHistory(ProgressCallback callback) {
		checkInitialized();
	}

	@Override
	public void initializeCache(ProgressCallback callback) {
		initialize(callback);
		checkRunning();
	}

	@Override
	public void loadCompleteHistoryIntoCache(ProgressCallback callback) {
		loadCompleteHistory(callback);
	}

	@Override
	public SynchronizeTimestamp synchronizeModel(ProgressCallback progress, SynchronizeTimestamp timestamp) {
		return synchronize(progress, timestamp);
	}

	/**
	 * The elements are changed on the server at once, so there is no conflict to resolve.
	 */
	@Override
	@Deprecated
	public SynchronizeTimestamp synchronizeModel(ProgressCallback progress, SynchronizeTimestamp timestamp,
			ConflictCallback callback) {
		return synchronize(progress, timestamp);
	}

	@Override
	public SynchronizeTimestamp forceSynchronizeModel(ProgressCallback progress, SynchronizeTimestamp timestamp) {
		return synchronize(progress, timestamp);
	}

	/**
	 * What the manager holds is the cache: there is nothing to take over.
	 */
	@Override
	public void synchronizeFromCache(ConflictCallback callback) {
		forceSynchronizeFromCache();
	}

	@Override
	public void forceSynchronizeFromCache() {
		checkInitialized();
	}

	@Override
	public SynchronizeTimestamp reloadCache(ProgressCallback progress, SynchronizeTimestamp timestamp) {
		return synchronize(progress, timestamp);
	}
}
