package com.obbebex.ite.execution.logic;

import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.async.AsyncManager;
import com.obbebex.ite.model.common.api.async.AsyncUpdateHandler;
import com.obbebex.ite.model.common.api.async.ConflictCallback;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.ReloadEvent;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.api.versioning.ModelPersistence;
import com.obbebex.ite.model.document.impl.InMemoryModelPersistence;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.versioning.util.ControllerVersionProxy;
import com.obbebex.ite.versioning.server.api.ElementController;
import com.obbebex.ite.versioning.server.api.ElementTransferable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The elements of one kind (see {@link StoredElementKind}) in one project: the client cache of the
 * versions the server holds, which the preload fills, and one adapter per element, made when the
 * elements are first asked for. It is the async manager of the kind and takes the versions later
 * reloads read (new elements, new versions, elements gone), telling the listeners by reload
 * events.
 *
 * @param <T>
 *            the transferable of the kind
 * @param <A>
 *            the adapter of the kind
 */
public class StoredElementManager<T extends ElementTransferable<?>, A extends StoredElementAdapter<T, ?, ?>> extends
		ControllerVersionProxy<T, ElementController<T, ?>> implements AsyncManager, AsyncUpdateHandler {

	private final StoredElementKind<T, A> kind;

	/** The working copies; kept in memory only. */
	private final ModelPersistence persistence = new InMemoryModelPersistence();

	/** By element id, in the order of the ids. */
	private final Map<Long, A> elements = new LinkedHashMap<Long, A>();
	private boolean elementsLoaded;
	/** Counts the reloads handleUpdates saw before the elements were loaded. */
	private int updatesBeforeLoad;

	StoredElementManager(StoredElementKind<T, A> kind, ServiceLookup serviceLookup, Project project) {
		super(serviceLookup, project, kind.getTransferableClass(), kind.getControllerClass(), kind.getElementName(),
				kind.getElementClass());
		this.kind = kind;
		addAsyncUpdateHandler(this);
	}

	long getProjectId() {
		return projectId;
	}

	ServiceLookup getServiceLookup() {
		return serviceLookup;
	}

	ModelPersistence getPersistence() {
		return persistence;
	}

	void checkRole() throws MissingRightException {
		kind.checkRole(project);
	}

	void fireEvent(IteEvent event) {
		kind.fireEvent(event);
	}

	A createAdapter(T version) {
		return kind.createAdapter(this, version);
	}

	/**
	 * @return the latest version of each element.
	 */
	List<A> getElements() {
		while (true) {
		int seenUpdates;
		synchronized (this) {
			if (elementsLoaded) {
				return new ArrayList<A>(elements.values());
			}
			seenUpdates = updatesBeforeLoad;
		}
		// Read outside this monitor: a reload holding the cache's lock waits for it in handleUpdates.
		Map<Long, T> latest = new TreeMap<Long, T>(getLatestVersionsByElementId());
		synchronized (this) {
			if (!elementsLoaded) {
				if (seenUpdates != updatesBeforeLoad) {
					continue;
				}
				elementsLoaded = true;
				for (T version : latest.values()) {
					elements.put(version.getId(), createAdapter(version));
				}
			}
			return new ArrayList<A>(elements.values());
		}
		}
	}

	/**
	 * @return the latest version of the element, or null.
	 */
	A getElement(long elementId) {
		getElements();
		synchronized (this) {
			return elements.get(elementId);
		}
	}

	/**
	 * Takes the versions a reload read, once the elements were asked for: new elements are added,
	 * the others take their new version (a working copy is kept), elements gone are dropped.
	 */
	@Override
	public synchronized void handleUpdates(Set<Long> addedIds, Set<Long> updatedIds, Set<Long> removedIds) {
		if (!elementsLoaded) {
			updatesBeforeLoad++;
			return;
		}
		for (Long id : addedIds) {
			T version = getLatestVersion(id);
			if (version != null) {
				A element = createAdapter(version);
				elements.put(id, element);
				fireEvent(EventFactory.createReloadEvent(getElementClass(), ReloadEvent.ReloadType.NEW, element,
						false));
			}
		}
		for (Long id : updatedIds) {
			A element = elements.get(id);
			T version = getLatestVersion(id);
			if (element != null && version != null) {
				element.integrateTransferable(version);
				fireEvent(EventFactory.createReloadEvent(getElementClass(), ReloadEvent.ReloadType.UPDATE, element,
						false));
			}
		}
		for (Long id : removedIds) {
			A element = elements.remove(id);
			if (element != null) {
				fireEvent(EventFactory.createReloadEvent(getElementClass(), ReloadEvent.ReloadType.DELETE, element,
						false));
			}
		}
	}

	@Override
	public boolean isVersionedElement() {
		return true;
	}

	@Override
	public void initializeCache(ProgressCallback callback) {
		initialize(callback);
	}

	@Override
	public void loadCompleteHistoryIntoCache(ProgressCallback callback) {
		loadCompleteHistory(callback);
	}

	@Override
	public SynchronizeTimestamp synchronizeModel(ProgressCallback progress, SynchronizeTimestamp timestamp) {
		return synchronize(progress, timestamp);
	}

	@Override
	@Deprecated
	public SynchronizeTimestamp synchronizeModel(ProgressCallback progress, SynchronizeTimestamp timestamp,
			ConflictCallback callback) {
		return synchronize(progress, timestamp);
	}

	@Override
	public SynchronizeTimestamp forceSynchronizeModel(ProgressCallback progress, SynchronizeTimestamp timestamp) {
		SynchronizeTimestamp result = synchronize(progress, timestamp);
		forceSynchronizeFromCache();
		return result;
	}

	/**
	 * The elements take the versions as a reload reads them (see {@link #handleUpdates}).
	 */
	@Override
	public void synchronizeFromCache(ConflictCallback callback) {
	}

	/**
	 * Each element made so far takes the latest cached version, dropping its working copy.
	 */
	@Override
	public void forceSynchronizeFromCache() {
		List<A> made;
		synchronized (this) {
			made = new ArrayList<A>(elements.values());
		}
		for (A element : made) {
			T version = getLatestVersion(element.getElementId());
			if (version != null) {
				element.replaceTransferable(version);
			}
		}
	}

	@Override
	public SynchronizeTimestamp reloadCache(ProgressCallback progress, SynchronizeTimestamp timestamp) {
		return synchronize(progress, timestamp);
	}
}
