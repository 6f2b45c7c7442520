package com.obbebex.ite.testdefinition.logic;

import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.async.AsyncUpdateHandler;
import com.obbebex.ite.model.common.api.async.ConflictCallback;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;
import com.obbebex.ite.model.common.api.document.AsyncDocumentManager;
import com.obbebex.ite.model.common.api.document.StructureChangesCallback;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.ReloadEvent;
import com.obbebex.ite.model.common.api.exception.ErrorCodes;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.factory.ObjectFactoryService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.api.versioning.ModelPersistence;
import com.obbebex.ite.model.document.impl.InMemoryModelPersistence;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.testdefinition.api.TestDefinitionDocument;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionController;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionElementContent;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionElementTransferable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The test definition documents of one project: the committed ones as the proxy holds them and
 * the new ones of this client. It is the async manager the preload runs and the update handler of
 * the proxy. The uncommitted changes are kept in memory only.
 */
public class TestDefinitionManager implements AsyncDocumentManager, AsyncUpdateHandler {

	private final TestDefinitionDocumentServiceImpl service;
	private final ServiceLookup serviceLookup;
	private final Project project;
	private final long projectId;
	private final ModelPersistence persistence = new InMemoryModelPersistence();
	private final TestDefinitionProxy proxy;

	/** By element id, in the order they were read or created. */
	private final Map<Long, TestDefinitionDocumentAdapter> documents = new LinkedHashMap<Long, TestDefinitionDocumentAdapter>();
	private boolean documentsLoaded;

	/** The server id each committed element got, by its former local id. */
	private final Map<Long, Long> committedIds = new HashMap<Long, Long>();

	TestDefinitionManager(TestDefinitionDocumentServiceImpl service, ServiceLookup serviceLookup, Project project) {
		this.service = service;
		this.serviceLookup = serviceLookup;
		this.project = project;
		this.projectId = serviceLookup.getSafeService(IdServiceRegister.class).getIdService(Project.class)
				.getProjectId(project);
		this.proxy = new TestDefinitionProxy(serviceLookup, project);
		proxy.addAsyncUpdateHandler(this);
	}

	Project getProject() {
		return project;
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

	TestDefinitionProxy getProxy() {
		return proxy;
	}

	TestDefinitionController getController() {
		return proxy.getTestDefinitionController();
	}

	long generateLocalId() {
		return serviceLookup.getSafeService(ObjectFactoryService.class).generateNewId();
	}

	void fireEvent(IteEvent event) {
		service.fireEvent(event);
	}

	/**
	 * @throws MissingRightException
	 *             if the user lacks the test definition manager role
	 */
	void checkRole() throws MissingRightException {
		if (!service.hasUserTestDefinitionManagerRole(project)) {
			throw new MissingRightException(ErrorCodes.MISSING_TESTDEFINITION_MANAGER_RIGHT);
		}
	}

	/**
	 * @return the version, read from the server if the cache lacks it.
	 */
	TestDefinitionElementTransferable getVersion(long versionId) {
		TestDefinitionElementTransferable version = proxy.getVersion(versionId);
		return version != null ? version : proxy.forceLoadVersion(versionId);
	}

	// ------------------------------------------------------------------ documents

	synchronized List<TestDefinitionDocumentAdapter> getDocuments() {
		if (!documentsLoaded) {
			documentsLoaded = true;
			Map<Long, TestDefinitionElementTransferable> latest = new TreeMap<Long, TestDefinitionElementTransferable>(
					proxy.getLatestVersionsByElementId());
			for (TestDefinitionElementTransferable version : latest.values()) {
				addDocument(version);
			}
		}
		return new ArrayList<TestDefinitionDocumentAdapter>(documents.values());
	}

	private void addDocument(TestDefinitionElementTransferable version) {
		if (version.getContent().getType() == TestDefinitionElementContent.Type.DOCUMENT
				&& !documents.containsKey(version.getId())) {
			documents.put(version.getId(), new TestDefinitionDocumentAdapter(this, version, true));
		}
	}

	/**
	 * @return the document, or null.
	 */
	synchronized TestDefinitionDocumentAdapter getDocument(long elementId) {
		getDocuments();
		return documents.get(elementId);
	}

	synchronized TestDefinitionDocumentAdapter createDocument() {
		getDocuments();
		TestDefinitionDocumentAdapter document = new TestDefinitionDocumentAdapter(this);
		documents.put(document.getElementId(), document);
		fireEvent(EventFactory.createObjectCreatedEvent(document));
		return document;
	}

	synchronized void deleteDocument(TestDefinitionDocumentAdapter document) {
		if (!document.isUnversioned()) {
			getController().deleteDocument(document.getElementId());
		}
		documents.remove(document.getElementId());
		fireEvent(EventFactory.createObjectDeletedEvent(document));
	}

	/**
	 * Notes the server id a new element got with its first commit.
	 */
	synchronized void committed(long localId, AbstractTestDefinitionPart<?> part) {
		committedIds.put(localId, part.getElementId());
		if (part instanceof TestDefinitionDocumentAdapter) {
			Map<Long, TestDefinitionDocumentAdapter> renewed = new LinkedHashMap<Long, TestDefinitionDocumentAdapter>();
			for (TestDefinitionDocumentAdapter document : documents.values()) {
				renewed.put(document.getElementId(), document);
			}
			documents.clear();
			documents.putAll(renewed);
		}
	}

	/**
	 * @return the server id of a committed element named by its former local id, else the id.
	 */
	synchronized long getCurrentId(long elementId) {
		Long id = committedIds.get(elementId);
		return id != null ? id.longValue() : elementId;
	}

	/**
	 * @return the latest version of the test definition, read with its document if need be; null if
	 *         there is none. A former local id of a test definition committed since names it too.
	 */
	synchronized TestDefinitionAdapter getTestDefinition(long id) {
		long elementId = getCurrentId(id);
		for (TestDefinitionDocumentAdapter document : documents.values()) {
			if (document.isLoaded()) {
				AbstractTestDefinitionPart<?> part = document.findPart(elementId);
				if (part instanceof TestDefinitionAdapter) {
					return (TestDefinitionAdapter) part;
				}
			}
		}
		if (elementId <= 0) {
			return null;
		}
		TestDefinitionElementTransferable version = proxy.getLatestVersion(elementId);
		if (version == null) {
			return null;
		}
		TestDefinitionDocumentAdapter document = getDocument(version.getDocumentElementId());
		AbstractTestDefinitionPart<?> part = document == null ? null : document.findPart(elementId);
		return part instanceof TestDefinitionAdapter ? (TestDefinitionAdapter) part : null;
	}

	// ------------------------------------------------------------------ async manager

	@Override
	public String getElementName() {
		return proxy.getElementName();
	}

	@Override
	public Class<?> getElementClass() {
		return TestDefinitionDocument.class;
	}

	@Override
	public boolean isVersionedElement() {
		return true;
	}

	@Override
	public void initializeCache(ProgressCallback progress) {
		proxy.initialize(progress);
	}

	@Override
	public void loadCompleteHistoryIntoCache(ProgressCallback progress) {
		proxy.loadCompleteHistory(progress);
	}

	/**
	 * Reads the server's changes into the cache; the elements without uncommitted changes take
	 * them (see {@link #handleUpdates}), the structures are merged by a refresh of the document.
	 */
	@Override
	public SynchronizeTimestamp synchronizeModel(ProgressCallback progress, SynchronizeTimestamp lastSynchronisation,
			StructureChangesCallback callback, ConflictCallback conflictCallback) {
		return proxy.synchronize(progress, lastSynchronisation);
	}

	@Override
	@Deprecated
	public SynchronizeTimestamp synchronizeModel(ProgressCallback progress, SynchronizeTimestamp lastSynchronisation,
			StructureChangesCallback callback) {
		return synchronizeModel(progress, lastSynchronisation, callback, null);
	}

	@Override
	public SynchronizeTimestamp forceSynchronizeModel(ProgressCallback progress, SynchronizeTimestamp lastSynchronisation) {
		SynchronizeTimestamp timestamp = proxy.synchronize(progress, lastSynchronisation);
		forceSynchronizeFromCache();
		return timestamp;
	}

	@Override
	public SynchronizeTimestamp reloadCache(ProgressCallback progress, SynchronizeTimestamp timestamp) {
		return proxy.synchronize(progress, timestamp);
	}

	/**
	 * Merges the server's structure into each read document.
	 */
	@Override
	public void synchronizeFromCache(StructureChangesCallback callback, ConflictCallback conflictCallback) {
		for (TestDefinitionDocumentAdapter document : getDocuments()) {
			if (document.isLoaded()) {
				document.refreshDocumentFromServer(callback);
			}
		}
	}

	/**
	 * Reads each read document again, dropping its uncommitted changes.
	 */
	@Override
	public void forceSynchronizeFromCache() {
		for (TestDefinitionDocumentAdapter document : getDocuments()) {
			document.forceUpdateDocumentFromServer();
		}
	}

	/**
	 * Takes the versions the proxy read from the server: new documents are listed, elements without
	 * uncommitted changes take their new version, deleted documents are dropped.
	 */
	@Override
	public synchronized void handleUpdates(Set<Long> addedIds, Set<Long> updatedIds, Set<Long> removedIds) {
		if (!documentsLoaded) {
			return;
		}
		for (Long id : addedIds) {
			TestDefinitionElementTransferable version = proxy.getLatestVersion(id);
			if (version != null && version.getContent().getType() == TestDefinitionElementContent.Type.DOCUMENT) {
				addDocument(version);
				fireEvent(EventFactory.createReloadEvent(TestDefinitionDocument.class, ReloadEvent.ReloadType.NEW,
						documents.get(id), false));
			}
		}
		for (Long id : updatedIds) {
			AbstractTestDefinitionPart<?> part = documents.get(id);
			for (TestDefinitionDocumentAdapter document : documents.values()) {
				if (part == null && document.isLoaded()) {
					part = document.findPart(id);
				}
			}
			TestDefinitionElementTransferable version = proxy.getLatestVersion(id);
			if (part != null && version != null) {
				part.integrateTransferable(version);
			}
		}
		for (Long id : removedIds) {
			TestDefinitionDocumentAdapter document = documents.remove(id);
			if (document != null) {
				fireEvent(EventFactory.createReloadEvent(TestDefinitionDocument.class, ReloadEvent.ReloadType.DELETE,
						document, false));
			}
		}
	}
}
