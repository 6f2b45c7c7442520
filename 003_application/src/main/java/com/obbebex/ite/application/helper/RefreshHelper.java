package com.obbebex.ite.application.helper;

import com.obbebex.ite.application.listeners.GlobalStructureChangesCallback;
import com.obbebex.ite.execution.api.TestRun;
import com.obbebex.ite.model.common.api.IteTreeItem;
import com.obbebex.ite.model.common.api.async.AsyncManager;
import com.obbebex.ite.model.common.api.async.ConflictCallback;
import com.obbebex.ite.model.common.api.document.AsyncDocumentManager;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.IteEventListenerStub;
import com.obbebex.ite.model.common.api.event.IteEventSource;
import com.obbebex.ite.model.common.api.event.IteMultipleEvent;
import com.obbebex.ite.model.common.api.event.ReloadEvent;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.project.api.Project;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects what the server changed since the last refresh, as the model reports it with reload
 * events: deleted elements, elements in conflict with local changes, elements to update and new
 * elements to load. The refresh status line item shows them; a refresh brings them into the
 * model and clears the list.
 */
public class RefreshHelper {

	private static RefreshHelper instance;

	private final Set<Object> deletedElements = new LinkedHashSet<Object>();
	private final Set<Object> elementsInConflict = new LinkedHashSet<Object>();
	private final Set<Object> elementsToUpdate = new LinkedHashSet<Object>();
	/**
	 * The new elements, or their element class when the event names no element.
	 */
	private final Set<Object> newElementsToLoad = new LinkedHashSet<Object>();

	private final IteEventListenerStub eventListener = new IteEventListenerStub() {
		@Override
		public void handleFilteredEvent(IteEvent event) {
			collect(event);
		}
	};

	/**
	 * Keeps the local changes of an element changed on the server too; the conflict is solved at
	 * the next commit.
	 */
	private static final ConflictCallback KEEP_LOCAL_CHANGES = new ConflictCallback() {
		@Override
		public boolean handleConflict(Version updatedVersion) {
			return false;
		}
	};

	public static synchronized RefreshHelper getInstance() {
		if (instance == null) {
			instance = new RefreshHelper();
		}
		return instance;
	}

	/**
	 * Listens to the services of the model elements. Called again, it listens anew.
	 */
	public void initRefreshListener() {
		eventListener.removeFromAllEventSources();
		IteEventSource[] sources = new IteEventSource[] { ServiceHelper.getRequirementDocumentService(),
				ServiceHelper.getTestDefinitionDocumentService(), ServiceHelper.getTestCaseService(),
				ServiceHelper.getTestRunService(), ServiceHelper.getProcedureService(),
				ServiceHelper.getTestMeanService(), ServiceHelper.getValidationMatrixService(),
				ServiceHelper.getDefaultSetService(), ServiceHelper.getCampaignService(),
				ServiceHelper.getTrmService(), ServiceHelper.getRigService(),
				ServiceHelper.getTechInfReportService() };
		for (IteEventSource source : sources) {
			// A service that is not registered sends nothing.
			if (source != null) {
				eventListener.addToEventSource(source);
			}
		}
	}

	/**
	 * Sorts a reload event into the sets; the parts of a multiple event one by one. Other events
	 * are not collected.
	 */
	synchronized void collect(IteEvent event) {
		if (event instanceof IteMultipleEvent) {
			for (IteEvent part : ((IteMultipleEvent) event).getEvents()) {
				collect(part);
			}
		} else if (event instanceof ReloadEvent) {
			ReloadEvent reload = (ReloadEvent) event;
			Object element = reload.getSource();
			if (reload.isConflict()) {
				elementsInConflict.add(element);
			} else if (reload.getReloadType() == ReloadEvent.ReloadType.DELETE) {
				deletedElements.add(element != null ? element : reload.getElementClass());
			} else if (reload.getReloadType() == ReloadEvent.ReloadType.UPDATE) {
				elementsToUpdate.add(element);
			} else if (reload.getReloadType() == ReloadEvent.ReloadType.NEW) {
				newElementsToLoad.add(element != null ? element : reload.getElementClass());
			}
		}
	}

	/**
	 * One line per collected element, e.g. "Changed on server: Chapter 1"; empty when there is
	 * nothing to refresh.
	 */
	public synchronized String getRefreshItems() {
		StringBuilder sb = new StringBuilder();
		appendItems(sb, "Deleted on server", deletedElements);
		appendItems(sb, "In conflict", elementsInConflict);
		appendItems(sb, "Changed on server", elementsToUpdate);
		appendItems(sb, "New on server", newElementsToLoad);
		return sb.toString();
	}

	private static void appendItems(StringBuilder sb, String label, Set<Object> elements) {
		for (Object element : elements) {
			sb.append(label).append(": ").append(getName(element)).append("\n");
		}
	}

	private static String getName(Object element) {
		if (element instanceof IteTreeItem) {
			return ((IteTreeItem) element).getName();
		} else if (element instanceof TestRun) {
			return ((TestRun) element).getName();
		} else if (element instanceof Class<?>) {
			return ((Class<?>) element).getSimpleName();
		}
		return String.valueOf(element);
	}

	public synchronized void clearRefreshList() {
		deletedElements.clear();
		elementsInConflict.clear();
		elementsToUpdate.clear();
		newElementsToLoad.clear();
	}

	public synchronized Set<Object> getDeletedElements() {
		return new LinkedHashSet<Object>(deletedElements);
	}

	public synchronized Set<Object> getElementsInConflict() {
		return new LinkedHashSet<Object>(elementsInConflict);
	}

	public synchronized Set<Object> getElementsToUpdate() {
		return new LinkedHashSet<Object>(elementsToUpdate);
	}

	public synchronized Set<Object> getNewElementsToLoad() {
		return new LinkedHashSet<Object>(newElementsToLoad);
	}

	/**
	 * Brings the server changes held in the cache into the requirement documents of the current
	 * project. Local changes stay where the server changed the same element.
	 */
	public static void refreshRequirementDocumentsModel(GlobalStructureChangesCallback callback) {
		Project project = ProjectHelper.getInstance().getCurrentProject();
		for (AsyncDocumentManager manager : ServiceHelper.getRequirementDocumentService().getAsyncManager(project)) {
			manager.synchronizeFromCache(callback, KEEP_LOCAL_CHANGES);
		}
	}

	/**
	 * Brings the server changes held in the cache into the test definition documents and test
	 * cases of the current project. Local changes stay where the server changed the same element.
	 */
	public static void refreshTestCaseDocumentsModel(GlobalStructureChangesCallback callback) {
		Project project = ProjectHelper.getInstance().getCurrentProject();
		for (AsyncDocumentManager manager : ServiceHelper.getTestDefinitionDocumentService().getAsyncManager(project)) {
			manager.synchronizeFromCache(callback, KEEP_LOCAL_CHANGES);
		}
		for (AsyncManager manager : ServiceHelper.getTestCaseService().getAsyncManager(project)) {
			manager.synchronizeFromCache(KEEP_LOCAL_CHANGES);
		}
	}
}
