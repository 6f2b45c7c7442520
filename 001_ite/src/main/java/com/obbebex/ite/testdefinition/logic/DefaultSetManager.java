package com.obbebex.ite.testdefinition.logic;

import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.common.util.progress.ProgressHelper;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.ReloadEvent;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.impl.async.AbstractImmediateAsyncManager;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.testdefinition.api.InitialConditionDefaultSet;
import com.obbebex.ite.testdefinition.server.api.InitialConditionDefaultSetContent;
import com.obbebex.ite.testdefinition.server.api.InitialConditionDefaultSetController;
import com.obbebex.ite.testdefinition.server.api.InitialConditionDefaultSetTransferable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the default sets of one project, one {@link DefaultSetAdapter} per set, as read from the
 * project's server. Changes go to the server at once (as the next version of the set) and the
 * adapter takes the version the server returns. Registered with the async cache service once
 * used, it reads the server's default sets again periodically (see
 * {@link AbstractImmediateAsyncManager}) and reports what others changed as reload events.
 */
public class DefaultSetManager extends AbstractImmediateAsyncManager {

	private final InitialConditionDefaultSetServiceImpl service;

	/** The default sets by id, in the order the server lists them; guarded by its own monitor. */
	private final Map<Long, DefaultSetAdapter> adapters = new LinkedHashMap<Long, DefaultSetAdapter>();

	DefaultSetManager(InitialConditionDefaultSetServiceImpl service, ServiceLookup serviceLookup, Project project) {
		super(serviceLookup, project);
		this.service = service;
	}

	private InitialConditionDefaultSetController getController() {
		return controllerAccess.getSafeController(InitialConditionDefaultSetController.class);
	}

	private void fireEvent(IteEvent event) {
		service.fireEvent(event);
	}

	/**
	 * @throws MissingRightException
	 *             if the user lacks the default set manager role
	 */
	void checkRole() throws MissingRightException {
		service.checkRole(project);
	}

	List<DefaultSetAdapter> getDefaultSets() {
		checkInitialized();
		synchronized (adapters) {
			return new ArrayList<DefaultSetAdapter>(adapters.values());
		}
	}

	/**
	 * @return the default set with this id, or null.
	 */
	DefaultSetAdapter getDefaultSet(long id) {
		checkInitialized();
		synchronized (adapters) {
			return adapters.get(id);
		}
	}

	DefaultSetAdapter createDefaultSet() {
		checkInitialized();
		DefaultSetAdapter defaultSet = new DefaultSetAdapter(this, getController().commitDefaultSet(projectId, 0,
				new InitialConditionDefaultSetContent(), ""));
		synchronized (adapters) {
			adapters.put(defaultSet.getId(), defaultSet);
		}
		fireEvent(EventFactory.createObjectCreatedEvent(defaultSet));
		return defaultSet;
	}

	/**
	 * Sends the changed content of the default set to the server and fires a property change of
	 * the named property.
	 */
	void update(DefaultSetAdapter defaultSet, InitialConditionDefaultSetContent content, String propertyName,
			Object value) {
		defaultSet.setTransferable(getController().commitDefaultSet(projectId, defaultSet.getId(), content, ""));
		fireEvent(EventFactory.createPropertyChangeEvent(defaultSet, propertyName, value));
	}

	private List<? extends InitialConditionDefaultSetTransferable> loadDefaultSets() {
		return getController().loadVersions(projectId, null, Integer.MAX_VALUE, true);
	}

	@Override
	public String getElementName() {
		return "Default Set";
	}

	@Override
	public Class<?> getElementClass() {
		return InitialConditionDefaultSet.class;
	}

	@Override
	protected void initializeData(ProgressCallback callback) {
		ProgressHelper progress = new ProgressHelper(callback, getElementName(), 2);
		List<? extends InitialConditionDefaultSetTransferable> transferables = loadDefaultSets();
		progress.increment();
		synchronized (adapters) {
			adapters.clear();
			for (InitialConditionDefaultSetTransferable transferable : transferables) {
				adapters.put(transferable.getId(), new DefaultSetAdapter(this, transferable));
			}
		}
		progress.finish();
	}

	/**
	 * Takes the server's default sets: a set changed on the server (a later version) takes the new
	 * version, new ones are added, missing ones removed; each fires a reload event.
	 */
	@Override
	protected void reloadData(ProgressCallback callback, SynchronizeTimestamp timestamp) {
		ProgressHelper progress = new ProgressHelper(callback, getElementName(), 2);
		List<? extends InitialConditionDefaultSetTransferable> transferables = loadDefaultSets();
		progress.increment();
		List<IteEvent> events = new ArrayList<IteEvent>();
		synchronized (adapters) {
			Set<Long> removedIds = new HashSet<Long>(adapters.keySet());
			for (InitialConditionDefaultSetTransferable transferable : transferables) {
				removedIds.remove(transferable.getId());
				DefaultSetAdapter defaultSet = adapters.get(transferable.getId());
				if (defaultSet == null) {
					defaultSet = new DefaultSetAdapter(this, transferable);
					adapters.put(transferable.getId(), defaultSet);
					events.add(EventFactory.createReloadEvent(InitialConditionDefaultSet.class,
							ReloadEvent.ReloadType.NEW, defaultSet, false));
				}
				else if (transferable.getVersionMetaData().getInternalVersionNumber() > defaultSet.getTransferable()
						.getVersionMetaData().getInternalVersionNumber()) {
					defaultSet.setTransferable(transferable);
					events.add(EventFactory.createReloadEvent(InitialConditionDefaultSet.class,
							ReloadEvent.ReloadType.UPDATE, defaultSet, false));
				}
			}
			for (Long id : removedIds) {
				DefaultSetAdapter defaultSet = adapters.remove(id);
				events.add(EventFactory.createReloadEvent(InitialConditionDefaultSet.class,
						ReloadEvent.ReloadType.DELETE, defaultSet, false));
			}
		}
		for (IteEvent event : events) {
			fireEvent(event);
		}
		progress.finish();
	}
}
