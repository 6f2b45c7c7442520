/*
 * Stand-in for the ITE server: the part the controllers of versioned documents share (the
 * requirement documents; the other document plug-ins can extend it as well).
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.common.server.api.DocumentStructureTransferable;
import com.obbebex.ite.common.server.trans.DocumentStructureTransferableImpl;
import com.obbebex.ite.embedded.server.DocumentRecords.ElementEntry;
import com.obbebex.ite.embedded.server.DocumentRecords.StructureEntry;
import com.obbebex.ite.versioning.server.api.VersionController;
import com.obbebex.ite.versioning.server.api.VersionMetaData;
import com.obbebex.ite.versioning.server.api.VersionSummaryTransferable;
import com.obbebex.ite.versioning.server.api.VersionTransferable;
import com.obbebex.ite.versioning.server.trans.VersionMetaDataTransferableImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the documents of one document plug-in in the store under the plug-in's name: the versions
 * of the documents and their parts, the structure of each document and the locks. A part that
 * leaves the structure of its document is deleted, and so are the parts of a deleted document;
 * the versions of deleted elements are still handed out by id, but no longer listed. Changes need
 * the plug-in's right.
 *
 * @param <T>
 *            the version transferable of the plug-in
 * @param <C>
 *            the content of a version, as the client sends it
 */
abstract class AbstractDocumentController<T extends VersionTransferable, C> extends StoreController implements
		VersionController<T> {

	private final String name;

	private final String right;

	AbstractDocumentController(File folder, UserContext context, String name, String right) {
		super(folder, context);
		this.name = name;
		this.right = right;
	}

	/**
	 * @return a version of the element holding the content.
	 */
	abstract T createVersion(long elementId, long documentElementId, VersionMetaData metaData, C content);

	/**
	 * @return true if the content is the content of a document (not of a part).
	 */
	abstract boolean isDocument(C content);

	/**
	 * @return the records of this plug-in; the caller holds the store's monitor.
	 */
	DocumentRecords records(Store store) {
		Map<String, DocumentRecords> documents = store.getData().documents();
		DocumentRecords records = documents.get(name);
		if (records == null) {
			records = new DocumentRecords();
			documents.put(name, records);
		}
		return records;
	}

	boolean isUserManager() {
		return getContext().hasRight(right);
	}

	private void checkRight() {
		if (!isUserManager()) {
			throw new IllegalStateException("The user " + user() + " lacks the right " + right + ".");
		}
	}

	private static ElementEntry getElement(DocumentRecords records, long elementId) {
		ElementEntry element = records.elements.get(elementId);
		if (element == null) {
			throw missing("element", elementId);
		}
		return element;
	}

	@SuppressWarnings("unchecked")
	private T getVersion(DocumentRecords records, long versionId) {
		return (T) records.versions.get(versionId);
	}

	private T getLatest(DocumentRecords records, ElementEntry element) {
		return getVersion(records, element.versionIds.get(element.versionIds.size() - 1));
	}

	private static long getTime(VersionTransferable version) {
		return version.getVersionMetaData().getVersionDate().getTime();
	}

	@Override
	public VersionSummaryTransferable<T> getSummary(long projectId) {
		Store store = store();
		synchronized (store) {
			DocumentRecords records = records(store);
			Set<Long> elementIds = new HashSet<Long>();
			Map<Long, Long> times = new HashMap<Long, Long>();
			for (Map.Entry<Long, ElementEntry> element : records.elements.entrySet()) {
				if (element.getValue().projectId == projectId && !element.getValue().deleted) {
					elementIds.add(element.getKey());
					for (Long versionId : element.getValue().versionIds) {
						times.put(versionId, getTime(records.versions.get(versionId)));
					}
				}
			}
			return new Summary<T>(elementIds, times);
		}
	}

	@Override
	public List<? extends T> loadVersions(long projectId, Long after, int maxResultCount, boolean latestOnly) {
		Store store = store();
		synchronized (store) {
			DocumentRecords records = records(store);
			List<T> result = new ArrayList<T>();
			for (VersionTransferable version : records.versions.values()) {
				ElementEntry element = records.elements.get(version.getId());
				if (result.size() == maxResultCount) {
					break;
				}
				if (element.projectId == projectId && !element.deleted
						&& (after == null || getTime(version) > after.longValue())
						&& (!latestOnly || getLatest(records, element) == version)) {
					result.add(getVersion(records, version.getVersionId()));
				}
			}
			return result;
		}
	}

	@Override
	public T loadLatestVersion(long elementId) {
		Store store = store();
		synchronized (store) {
			DocumentRecords records = records(store);
			return getLatest(records, getElement(records, elementId));
		}
	}

	@Override
	public T loadVersion(long versionId) {
		Store store = store();
		synchronized (store) {
			return getVersion(records(store), versionId);
		}
	}

	@Override
	public List<? extends T> loadElement(long elementId) {
		Store store = store();
		synchronized (store) {
			DocumentRecords records = records(store);
			List<T> result = new ArrayList<T>();
			for (Long versionId : getElement(records, elementId).versionIds) {
				result.add(getVersion(records, versionId));
			}
			return result;
		}
	}

	@Override
	public List<? extends VersionMetaData> getElementVersionMetaData(long elementId) {
		List<VersionMetaData> result = new ArrayList<VersionMetaData>();
		for (T version : loadElement(elementId)) {
			result.add(version.getVersionMetaData());
		}
		return result;
	}

	/**
	 * Stores a new version of an element: 1.0 for a new element, else the next major or minor
	 * number.
	 */
	public T commitElement(long projectId, long documentElementId, long elementId, C content, String comment,
			boolean major) {
		Store store = store();
		synchronized (store) {
			checkRight();
			getProject(store, projectId);
			DocumentRecords records = records(store);
			ElementEntry element;
			int majorNumber = 1;
			int minorNumber = 0;
			if (elementId <= 0) {
				elementId = store.nextId();
				element = new ElementEntry(projectId, isDocument(content) ? elementId : documentElementId);
				records.elements.put(elementId, element);
			}
			else {
				element = getElement(records, elementId);
				VersionMetaData last = getLatest(records, element).getVersionMetaData();
				majorNumber = major ? last.getMajorVersionNumber() + 1 : last.getMajorVersionNumber();
				minorNumber = major ? 0 : last.getMinorVersionNumber() + 1;
			}
			VersionMetaData metaData = new VersionMetaDataTransferableImpl(store.nextId(), majorNumber, minorNumber,
					element.versionIds.size() + 1, records.nextTime(), user(), comment);
			T version = createVersion(elementId, element.documentElementId, metaData, content);
			records.versions.put(version.getVersionId(), version);
			element.versionIds.add(version.getVersionId());
			store.save();
			return version;
		}
	}

	/**
	 * @return the latest structure of the document, each part with its latest version.
	 */
	public DocumentStructureTransferable getDocumentStructure(long documentElementId) {
		Store store = store();
		synchronized (store) {
			DocumentRecords records = records(store);
			ElementEntry document = getElement(records, documentElementId);
			StructureEntry structure = records.structures.get(documentElementId);
			List<Long> order = new ArrayList<Long>();
			Map<Long, Long> versionIds = new HashMap<Long, Long>();
			Map<Long, Long> times = new HashMap<Long, Long>();
			Map<Long, Long> parents = Collections.emptyMap();
			if (structure != null) {
				parents = structure.parentElementIds;
				for (Long id : structure.orderedElementIds) {
					T latest = getLatest(records, records.elements.get(id));
					order.add(id);
					versionIds.put(id, latest.getVersionId());
					times.put(id, Long.valueOf(getTime(latest)));
				}
			}
			return new DocumentStructureTransferableImpl(documentElementId, getLatest(records, document)
					.getVersionId(), order, parents, versionIds, times);
		}
	}

	/**
	 * Replaces the structure of the document; its parts that are not in it are deleted.
	 */
	public DocumentStructureTransferable commitDocumentStructure(long documentElementId, List<Long> orderedElementIds,
			Map<Long, Long> parentElementIds, String comment) {
		Store store = store();
		synchronized (store) {
			checkRight();
			DocumentRecords records = records(store);
			getElement(records, documentElementId);
			Set<Long> kept = new HashSet<Long>(orderedElementIds);
			for (Long id : orderedElementIds) {
				ElementEntry element = getElement(records, id);
				if (element.documentElementId != documentElementId || element.deleted) {
					throw new IllegalArgumentException("The element " + id + " is no part of the document "
							+ documentElementId + ".");
				}
			}
			for (Map.Entry<Long, ElementEntry> element : records.elements.entrySet()) {
				if (element.getValue().documentElementId == documentElementId
						&& element.getKey().longValue() != documentElementId && !kept.contains(element.getKey())) {
					element.getValue().deleted = true;
				}
			}
			records.structures.put(documentElementId, new StructureEntry(orderedElementIds, parentElementIds));
			store.save();
		}
		return getDocumentStructure(documentElementId);
	}

	/**
	 * Deletes the document and its parts.
	 */
	public void deleteDocument(long documentElementId) {
		Store store = store();
		synchronized (store) {
			checkRight();
			DocumentRecords records = records(store);
			getElement(records, documentElementId);
			for (ElementEntry element : records.elements.values()) {
				if (element.documentElementId == documentElementId) {
					element.deleted = true;
				}
			}
			records.structures.remove(documentElementId);
			records.locks.remove(documentElementId);
			store.save();
		}
	}

	/**
	 * Deletes all documents of the project with their versions.
	 */
	public void deleteProject(long projectId) {
		Store store = store();
		synchronized (store) {
			DocumentRecords records = records(store);
			Iterator<Map.Entry<Long, ElementEntry>> elements = records.elements.entrySet().iterator();
			while (elements.hasNext()) {
				Map.Entry<Long, ElementEntry> element = elements.next();
				if (element.getValue().projectId == projectId) {
					records.versions.keySet().removeAll(element.getValue().versionIds);
					records.structures.remove(element.getKey());
					records.locks.remove(element.getKey());
					elements.remove();
				}
			}
			store.save();
		}
	}

	/**
	 * Locks the document for the user; fails if another user holds the lock.
	 */
	public void lock(long documentElementId, String reason) {
		Store store = store();
		synchronized (store) {
			checkRight();
			DocumentRecords records = records(store);
			getElement(records, documentElementId);
			String[] lock = records.locks.get(documentElementId);
			if (lock != null && !lock[0].equals(user())) {
				throw new IllegalStateException("The document is locked by " + lock[0] + ".");
			}
			records.locks.put(documentElementId, new String[] { user(), reason });
			store.save();
		}
	}

	/**
	 * Releases a lock of the user, or any lock if forced.
	 */
	public void unlock(long documentElementId, boolean force) {
		Store store = store();
		synchronized (store) {
			DocumentRecords records = records(store);
			String[] lock = records.locks.get(documentElementId);
			if (lock != null && (force || lock[0].equals(user()))) {
				records.locks.remove(documentElementId);
				store.save();
			}
		}
	}

	public String getLockUser(long documentElementId) {
		String[] lock = getLock(documentElementId);
		return lock == null ? null : lock[0];
	}

	public String getLockReason(long documentElementId) {
		String[] lock = getLock(documentElementId);
		return lock == null ? null : lock[1];
	}

	private String[] getLock(long documentElementId) {
		Store store = store();
		synchronized (store) {
			return records(store).locks.get(documentElementId);
		}
	}

	/**
	 * The ids and times of the versions of the listed elements.
	 */
	private static final class Summary<T extends VersionTransferable> implements VersionSummaryTransferable<T> {

		private final Set<Long> elementIds;

		private final Map<Long, Long> times;

		Summary(Set<Long> elementIds, Map<Long, Long> times) {
			this.elementIds = elementIds;
			this.times = times;
		}

		@Override
		public Set<Long> getAllElementIds() {
			return elementIds;
		}

		@Override
		public Set<Long> getAllVersionIds() {
			return times.keySet();
		}

		@Override
		public Long getLatestTimestamp() {
			return times.isEmpty() ? null : Collections.max(times.values());
		}

		@Override
		public Long getTimestamp(long versionId) {
			return times.get(versionId);
		}
	}
}
