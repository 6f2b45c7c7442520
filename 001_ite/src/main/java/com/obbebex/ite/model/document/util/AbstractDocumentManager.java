package com.obbebex.ite.model.document.util;

import com.obbebex.ite.common.server.api.DocumentController;
import com.obbebex.ite.common.server.api.DocumentElementContent;
import com.obbebex.ite.common.server.api.DocumentElementTransferable;
import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.async.ConflictCallback;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;
import com.obbebex.ite.model.common.api.document.AsyncDocumentManager;
import com.obbebex.ite.model.common.api.document.StructureChangesCallback;
import com.obbebex.ite.model.common.api.event.ReloadEvent;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.versioning.util.AbstractVersionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The documents of one document plug-in in one project: the committed ones as the proxy holds
 * them and the new ones of this client. It is the async manager the preload runs and the update
 * handler of the proxy. The uncommitted changes are kept in memory only.
 *
 * @param <D>
 *            the document of the plug-in
 * @param <C>
 *            the content of a version
 * @param <T>
 *            the transferable of a version
 */
public abstract class AbstractDocumentManager<D extends AbstractDocumentAdapter<?, D, ?, C, T, ?>,
		C extends DocumentElementContent, T extends DocumentElementTransferable<C>> extends
		AbstractVersionManager<T, DocumentController<T, C>> implements AsyncDocumentManager {

	/** By element id, in the order they were read or created. */
	private final Map<Long, D> documents = new LinkedHashMap<Long, D>();
	private boolean documentsLoaded;

	/** The server id each committed element got, by its former local id. */
	private final Map<Long, Long> committedIds = new HashMap<Long, Long>();

	/**
	 * @param elementName
	 *            the name of the documents, as the preload shows it
	 * @param elementClass
	 *            the model type of the documents
	 */
	protected AbstractDocumentManager(ServiceLookup serviceLookup, Project project, Class<T> transferableClass,
			Class<? extends DocumentController<T, C>> controllerClass, String elementName, Class<?> elementClass) {
		super(serviceLookup, project, transferableClass, controllerClass, elementName, elementClass);
	}

	/**
	 * @return a new, uncommitted document.
	 */
	protected abstract D newDocument();

	/**
	 * @return the document of the latest version of a committed document.
	 */
	protected abstract D newDocument(T version);

	public synchronized List<D> getDocuments() {
		if (!documentsLoaded) {
			documentsLoaded = true;
			Map<Long, T> latest = new TreeMap<Long, T>(getProxy().getLatestVersionsByElementId());
			for (T version : latest.values()) {
				addDocument(version);
			}
		}
		return new ArrayList<D>(documents.values());
	}

	private void addDocument(T version) {
		if (version.getContent().isDocument() && !documents.containsKey(version.getId())) {
			documents.put(version.getId(), newDocument(version));
		}
	}

	/**
	 * @return the document, or null.
	 */
	public synchronized D getDocument(long elementId) {
		getDocuments();
		return documents.get(elementId);
	}

	public synchronized D createDocument() {
		getDocuments();
		D document = newDocument();
		documents.put(document.getElementId(), document);
		fireEvent(EventFactory.createObjectCreatedEvent(document));
		return document;
	}

	synchronized void deleteDocument(AbstractDocumentAdapter<?, D, ?, C, T, ?> document) {
		if (!document.isUnversioned()) {
			getController().deleteDocument(document.getElementId());
		}
		documents.remove(document.getElementId());
		fireEvent(EventFactory.createObjectDeletedEvent(document));
	}

	/**
	 * Notes the server id a new element got with its first commit.
	 */
	synchronized void committed(long localId, AbstractPartAdapter<?, D, ?, C, T, ?> part) {
		committedIds.put(localId, part.getElementId());
		if (part instanceof AbstractDocumentAdapter) {
			Map<Long, D> renewed = new LinkedHashMap<Long, D>();
			for (D document : documents.values()) {
				renewed.put(document.getElementId(), document);
			}
			documents.clear();
			documents.putAll(renewed);
		}
	}

	/**
	 * @return the server id of a committed element named by its former local id, else the id.
	 */
	public synchronized long getCurrentId(long elementId) {
		Long id = committedIds.get(elementId);
		return id != null ? id.longValue() : elementId;
	}

	/**
	 * @return the latest version of the part, read with its document if need be; null if there is
	 *         none of this type.
	 */
	protected synchronized <P> P getPart(long elementId, Class<P> type) {
		for (D document : documents.values()) {
			if (document.isLoaded()) {
				Object part = document.findPart(elementId);
				if (type.isInstance(part)) {
					return type.cast(part);
				}
			}
		}
		if (elementId <= 0) {
			return null;
		}
		T version = getProxy().getLatestVersion(elementId);
		if (version == null) {
			return null;
		}
		D document = getDocument(version.getDocumentElementId());
		Object part = document == null ? null : document.findPart(elementId);
		return type.isInstance(part) ? type.cast(part) : null;
	}

	/**
	 * Reads the server's changes into the cache; the elements without uncommitted changes take
	 * them (see {@link #handleUpdates}), the structures are merged by a refresh of the document.
	 */
	@Override
	public SynchronizeTimestamp synchronizeModel(ProgressCallback progress, SynchronizeTimestamp lastSynchronisation,
			StructureChangesCallback callback, ConflictCallback conflictCallback) {
		return getProxy().synchronize(progress, lastSynchronisation);
	}

	@Override
	@Deprecated
	public SynchronizeTimestamp synchronizeModel(ProgressCallback progress, SynchronizeTimestamp lastSynchronisation,
			StructureChangesCallback callback) {
		return synchronizeModel(progress, lastSynchronisation, callback, null);
	}

	/**
	 * Merges the server's structure into each read document.
	 */
	@Override
	public void synchronizeFromCache(StructureChangesCallback callback, ConflictCallback conflictCallback) {
		for (D document : getDocuments()) {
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
		for (D document : getDocuments()) {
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
			T version = getProxy().getLatestVersion(id);
			if (version != null && version.getContent().isDocument()) {
				addDocument(version);
				fireEvent(EventFactory.createReloadEvent(getElementClass(), ReloadEvent.ReloadType.NEW,
						documents.get(id), false));
			}
		}
		for (Long id : updatedIds) {
			AbstractPartAdapter<?, ?, ?, ?, T, ?> part = documents.get(id);
			for (D document : documents.values()) {
				if (part == null && document.isLoaded()) {
					part = document.findPart(id);
				}
			}
			T version = getProxy().getLatestVersion(id);
			if (part != null && version != null) {
				part.integrateTransferable(version);
			}
		}
		for (Long id : removedIds) {
			D document = documents.remove(id);
			if (document != null) {
				fireEvent(EventFactory.createReloadEvent(getElementClass(), ReloadEvent.ReloadType.DELETE,
						document, false));
			}
		}
	}
}
