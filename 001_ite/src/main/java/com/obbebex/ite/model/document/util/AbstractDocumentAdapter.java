package com.obbebex.ite.model.document.util;

import com.obbebex.ite.common.server.api.DocumentElementContent;
import com.obbebex.ite.common.server.api.DocumentElementTransferable;
import com.obbebex.ite.common.server.api.DocumentStructureTransferable;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.document.CommitConflictCallback;
import com.obbebex.ite.model.common.api.document.DocumentChapter;
import com.obbebex.ite.model.common.api.document.DocumentIterator;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.DocumentStructureEvent;
import com.obbebex.ite.model.common.api.document.StructureChangesCallback;
import com.obbebex.ite.model.common.api.exception.ErrorCodes;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.user.api.User;
import com.obbebex.ite.model.user.api.UserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A document of a document plug-in: its own data (title, alias, description, meta data, import
 * flag) and, as the root chapter, its parts. The parts of a committed document are read from the
 * server on first access. The document keeps the server structure its own structure is based on;
 * a commit or refresh merges a newer server structure into it.
 *
 * @param <M>
 *            the manager of the plug-in's documents
 * @param <D>
 *            the document of the plug-in, this class's subclass
 * @param <H>
 *            the model type of the plug-in's chapters
 * @param <C>
 *            the content of a version
 * @param <T>
 *            the transferable of a version
 * @param <V>
 *            the model type of the document
 */
public abstract class AbstractDocumentAdapter<M extends AbstractDocumentManager<D, C, T>,
		D extends AbstractDocumentAdapter<M, D, H, C, T, ?>, H extends DocumentChapter,
		C extends DocumentElementContent, T extends DocumentElementTransferable<C>, V extends Version>
		extends AbstractChapterAdapter<M, D, H, C, T, V> implements DocumentQueries {

	private final TreeStructureCache treeCache = new TreeStructureCache();

	/** The element ids of committed parts removed since the last structure commit. */
	private final Set<Long> deletedIds = new HashSet<Long>();

	/** The server structure the local structure is based on; null for a new document. */
	private DocumentStructureTransferable baseStructure;

	private boolean loaded;

	/** The smallest part id a new part gets. */
	private int partIdCounter;

	private boolean lockLoaded;
	private String lockUser;
	private String lockReason;

	/**
	 * Creates a new, uncommitted document with an empty title and alias.
	 */
	@SuppressWarnings("unchecked")
	protected AbstractDocumentAdapter(M manager) {
		super(manager, null);
		setDocument((D) this);
		loaded = true;
		edit().setTitle("");
		edit().setAlias("");
	}

	/**
	 * Creates the document of a committed version.
	 *
	 * @param latest
	 *            false for an older version, which shows no parts
	 */
	@SuppressWarnings("unchecked")
	protected AbstractDocumentAdapter(M manager, T version, boolean latest) {
		super(manager, null, version);
		setDocument((D) this);
		loaded = !latest;
	}

	@Override
	public Project getProject() {
		return manager.getProject();
	}

	@Override
	public String getAlias() {
		return content().getAlias();
	}

	@Override
	public void setAlias(String alias) {
		edit().setAlias(alias);
		changed("alias", alias);
	}

	@Override
	public String getDescription() {
		return content().getDescription();
	}

	@Override
	public void setDescription(String description) {
		edit().setDescription(description);
		changed("description", description);
	}

	@Override
	public Map<String, String> getMetaData() {
		return Collections.unmodifiableMap(new HashMap<String, String>(content().getMetaData()));
	}

	@Override
	public void putMetaData(String key, String value) {
		edit().getMetaData().put(key, value);
		changed("metaData", key);
	}

	@Override
	public void removeMetaData(String key) {
		edit().getMetaData().remove(key);
		changed("metaData", key);
	}

	@Override
	public boolean isOnlyImportingAllowed() {
		return content().isOnlyImportingAllowed();
	}

	@Override
	public void setOnlyImportingAllowed(boolean onlyImportingAllowed) {
		edit().setOnlyImportingAllowed(onlyImportingAllowed);
		changed("onlyImportingAllowed", Boolean.valueOf(onlyImportingAllowed));
	}

	/**
	 * Reads the parts of a committed document from the server on first access.
	 */
	void checkLoaded() {
		if (!loaded) {
			loaded = true;
			rebuild(manager.getController().getDocumentStructure(getElementId()), false);
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	TreeStructureCache getTreeCache() {
		return treeCache;
	}

	Set<Long> getDeletedIds() {
		return deletedIds;
	}

	/**
	 * Called after every change of the structure.
	 */
	void structureChanged(DocumentPart part, DocumentChapter newChapter, DocumentChapter oldChapter,
			DocumentStructureEvent.Type type) {
		treeCache.clear();
		fireEvent(EventFactory.createDocumentStructureEvent(part, newChapter, oldChapter, this, type));
	}

	/**
	 * @return all parts in document order (each chapter before its parts).
	 */
	public List<AbstractPartAdapter<M, D, H, C, T, ?>> getAllParts() {
		List<AbstractPartAdapter<M, D, H, C, T, ?>> parts = new ArrayList<AbstractPartAdapter<M, D, H, C, T, ?>>();
		addParts(this, parts);
		return parts;
	}

	private void addParts(AbstractChapterAdapter<M, D, H, C, T, ?> chapter,
			List<AbstractPartAdapter<M, D, H, C, T, ?>> parts) {
		for (AbstractPartAdapter<M, D, H, C, T, ?> child : chapter.getChildList()) {
			parts.add(child);
			if (child instanceof AbstractChapterAdapter) {
				addParts((AbstractChapterAdapter<M, D, H, C, T, ?>) child, parts);
			}
		}
	}

	/**
	 * @return the part with the element id, or null.
	 */
	public AbstractPartAdapter<M, D, H, C, T, ?> findPart(long elementId) {
		for (AbstractPartAdapter<M, D, H, C, T, ?> part : getAllParts()) {
			if (part.getElementId() == elementId) {
				return part;
			}
		}
		return null;
	}

	/**
	 * Replaces the parts by those of the server structure. Known parts are kept and take the
	 * server's version; with discardLocal their uncommitted changes are dropped, and so are the
	 * uncommitted parts.
	 */
	private void rebuild(DocumentStructureTransferable structure, boolean discardLocal) {
		Map<Long, AbstractPartAdapter<M, D, H, C, T, ?>> known =
				new HashMap<Long, AbstractPartAdapter<M, D, H, C, T, ?>>();
		for (AbstractPartAdapter<M, D, H, C, T, ?> part : getAllParts()) {
			known.put(part.getElementId(), part);
			if (part instanceof AbstractChapterAdapter) {
				((AbstractChapterAdapter<M, D, H, C, T, ?>) part).getChildList().clear();
			}
		}
		getChildList().clear();
		for (Long id : structure.getOrderedElementIds()) {
			T version = manager.getVersion(structure.getVersionId(id));
			AbstractPartAdapter<M, D, H, C, T, ?> part = known.get(id);
			if (part == null) {
				part = createPart(version);
				known.put(id, part);
			}
			else if (discardLocal) {
				part.replaceTransferable(version);
			}
			else {
				part.integrateTransferable(version);
			}
			Long parentId = structure.getParentElementId(id);
			AbstractChapterAdapter<M, D, H, C, T, ?> parent = parentId.longValue() == getElementId() ? this
					: (AbstractChapterAdapter<M, D, H, C, T, ?>) known.get(parentId);
			part.setParent(parent);
			parent.getChildList().add(part);
		}
		baseStructure = structure;
		deletedIds.clear();
		treeCache.clear();
	}

	/**
	 * @return a part of this document for a committed version.
	 */
	protected abstract AbstractPartAdapter<M, D, H, C, T, ?> createPart(T version);

	/**
	 * @return a new, uncommitted chapter of this document, not yet placed in it.
	 */
	protected abstract AbstractChapterAdapter<M, D, H, C, T, ?> createChapter();

	@Override
	public DocumentPart getDocumentPart(int documentId) {
		for (AbstractPartAdapter<M, D, H, C, T, ?> part : getAllParts()) {
			if (part.getDocumentId() == documentId) {
				return part;
			}
		}
		return null;
	}

	@Override
	public Set<Integer> getDocumentPartIds() {
		Set<Integer> ids = new HashSet<Integer>();
		for (AbstractPartAdapter<M, D, H, C, T, ?> part : getAllParts()) {
			ids.add(Integer.valueOf(part.getDocumentId()));
		}
		return ids;
	}

	/**
	 * @return a part id that no part has and that no part got since the last reset.
	 */
	int nextPartId() {
		int id = Math.max(partIdCounter, getNextFreeDocumentId());
		partIdCounter = id + 1;
		return id;
	}

	/**
	 * @return the part id after the highest one of the document.
	 */
	int getNextFreeDocumentId() {
		int max = 0;
		for (AbstractPartAdapter<M, D, H, C, T, ?> part : getAllParts()) {
			max = Math.max(max, part.getDocumentId());
		}
		return max + 1;
	}

	@Override
	public void resetDocumentIdCounter() {
		partIdCounter = 0;
	}

	@Override
	public DocumentIterator getDocumentIterator() {
		return new PartIterator(getAllParts(), 0);
	}

	@Override
	public DocumentIterator getDocumentIterator(int startPosition) {
		List<AbstractPartAdapter<M, D, H, C, T, ?>> parts = getAllParts();
		int start = 0;
		while (start < parts.size() && parts.get(start).getPositionInDocument() < startPosition) {
			start++;
		}
		return new PartIterator(parts, start);
	}

	/**
	 * Iterates over the parts in document order.
	 */
	private final class PartIterator implements DocumentIterator {

		private final List<AbstractPartAdapter<M, D, H, C, T, ?>> parts;
		private int next;

		PartIterator(List<AbstractPartAdapter<M, D, H, C, T, ?>> parts, int start) {
			this.parts = parts;
			this.next = start;
		}

		@Override
		public boolean hasNext() {
			return next < parts.size();
		}

		@Override
		public DocumentPart next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			return parts.get(next++);
		}

		@Override
		public int getNextChapterLevel() {
			return hasNext() ? treeCache.getTreeDepth(parts.get(next)) : 0;
		}

		@Override
		public int getPositionInDocument() {
			return next == 0 ? 0 : parts.get(next - 1).getPositionInDocument();
		}
	}

	/**
	 * @return the element ids of the parts in document order.
	 */
	List<Long> getLocalOrder() {
		List<Long> order = new ArrayList<Long>();
		for (AbstractPartAdapter<M, D, H, C, T, ?> part : getAllParts()) {
			order.add(part.getElementId());
		}
		return order;
	}

	/**
	 * @return the element id of each part's parent; the document's for a top-level part.
	 */
	Map<Long, Long> getLocalParentMap() {
		Map<Long, Long> parents = new HashMap<Long, Long>();
		for (AbstractPartAdapter<M, D, H, C, T, ?> part : getAllParts()) {
			parents.put(part.getElementId(), part.getParentChapter().getElementId());
		}
		return parents;
	}

	@Override
	public boolean hasDocumentStructureChanges() {
		if (!loaded) {
			return false;
		}
		return !isStructure(baseStructure, getLocalOrder(), getLocalParentMap());
	}

	/**
	 * @return true if the structure (null for none) has these parts in this order with these
	 *         parents.
	 */
	private static boolean isStructure(DocumentStructureTransferable structure, List<Long> order,
			Map<Long, Long> parents) {
		List<Long> structureOrder = structure == null ? Collections.<Long> emptyList() : structure
				.getOrderedElementIds();
		if (!structureOrder.equals(order)) {
			return false;
		}
		for (Long id : order) {
			if (!NullSafeHelper.equals(structure.getParentElementId(id), parents.get(id))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Commits the structure of the committed parts, if it differs from the server's. A committed
	 * part below an uncommitted chapter is placed in the nearest committed chapter above it.
	 */
	void commitStructure(String comment) {
		if (isUnversioned()) {
			commitContent(comment, false);
		}
		List<Long> order = new ArrayList<Long>();
		Map<Long, Long> parents = new HashMap<Long, Long>();
		for (AbstractPartAdapter<M, D, H, C, T, ?> part : getAllParts()) {
			if (!part.isUnversioned()) {
				AbstractChapterAdapter<M, D, H, C, T, ?> parent = part.getParentChapter();
				while (parent.isUnversioned()) {
					parent = parent.getParentChapter();
				}
				order.add(part.getElementId());
				parents.put(part.getElementId(), parent.getElementId());
			}
		}
		if (baseStructure == null || !isStructure(baseStructure, order, parents)) {
			baseStructure = manager.getController().commitDocumentStructure(getElementId(), order, parents, comment);
			fireEvent(EventFactory.createNewDocumentOrderEvent(this));
		}
		deletedIds.clear();
	}

	@Override
	@Deprecated
	public void commitDocumentStructureChanges(String comment, boolean create) throws MissingRightException {
		manager.checkRole();
		checkLoaded();
		commitStructure(comment);
	}

	@Override
	@Deprecated
	public void commitAllDocumentChanges(String comment, boolean create) throws UncommitedLinkTargetException,
			MissingRightException {
		commitAll(comment, create, false, false, null, null);
	}

	@Override
	@Deprecated
	public void commitAllDocumentChanges(String comment, boolean create, ProgressCallback monitor,
			CommitConflictCallback conflictCallback) throws UncommitedLinkTargetException, MissingRightException {
		commitAll(comment, create, false, false, monitor, conflictCallback);
	}

	/**
	 * The locks are not part of a commit: {@link #lock(String)} and {@link #unlock()} act at once.
	 */
	@Override
	public void commitAllDocumentChanges(String comment, boolean create, boolean withLocks, ProgressCallback monitor,
			CommitConflictCallback conflictCallback) throws UncommitedLinkTargetException, MissingRightException {
		commitAll(comment, create, false, false, monitor, conflictCallback);
	}

	public void commitAll(String comment, boolean major, boolean withDependencies)
			throws UncommitedLinkTargetException, MissingRightException {
		commitAll(comment, major, withDependencies, false, null, null);
	}

	/**
	 * Commits the document's own content, all changed parts and the structure, after checking the
	 * link targets and merging a newer server structure.
	 *
	 * @param withDependencies
	 *            true commits the uncommitted documents of linked elements and documents first
	 * @param updateLinks
	 *            true links the committed parts to the latest versions of the elements they link
	 */
	public void commitAll(String comment, boolean major, boolean withDependencies, boolean updateLinks,
			ProgressCallback progress, CommitConflictCallback conflictCallback) throws UncommitedLinkTargetException,
			MissingRightException {
		manager.checkRole();
		checkLoaded();
		checkLinkTargets(withDependencies, true);
		for (AbstractPartAdapter<M, D, H, C, T, ?> part : getAllParts()) {
			part.checkLinkTargets(withDependencies, true);
		}
		mergeServerStructure(conflictCallback);
		List<AbstractPartAdapter<M, D, H, C, T, ?>> changed = new ArrayList<AbstractPartAdapter<M, D, H, C, T, ?>>();
		for (AbstractPartAdapter<M, D, H, C, T, ?> part : getAllParts()) {
			if (part.hasUncommitedChanges()) {
				changed.add(part);
			}
		}
		commitContent(comment, major);
		commitParts(changed, comment, major, updateLinks, progress);
		commitStructure(comment);
	}

	@Override
	public void commitSomeDocumentChanges(List<DocumentPart> parts, String comment, boolean create,
			ProgressCallback monitor, CommitConflictCallback conflictCallback) throws UncommitedLinkTargetException,
			MissingRightException {
		commitSome(parts, comment, create, false, monitor, conflictCallback);
	}

	/**
	 * Commits the listed parts (the document's own content only if the document is new) and then
	 * the structure of the committed parts.
	 *
	 * @param updateLinks
	 *            true links the committed parts to the latest versions of the elements they link
	 */
	@SuppressWarnings("unchecked")
	public void commitSome(List<? extends DocumentPart> parts, String comment, boolean major, boolean updateLinks,
			ProgressCallback progress, CommitConflictCallback conflictCallback) throws UncommitedLinkTargetException,
			MissingRightException {
		manager.checkRole();
		checkLoaded();
		List<AbstractPartAdapter<M, D, H, C, T, ?>> changed = new ArrayList<AbstractPartAdapter<M, D, H, C, T, ?>>();
		for (DocumentPart part : parts) {
			AbstractPartAdapter<M, D, H, C, T, ?> documentPart = (AbstractPartAdapter<M, D, H, C, T, ?>) part;
			documentPart.checkLinkTargets(false, false);
			changed.add(documentPart);
		}
		mergeServerStructure(conflictCallback);
		if (isUnversioned()) {
			commitContent(comment, major);
		}
		commitParts(changed, comment, major, updateLinks, progress);
		commitStructure(comment);
	}

	/**
	 * Commits the parts in document order; a part linking to an uncommitted element of this
	 * document (a requirement linking to a requirement) waits for it.
	 */
	private void commitParts(List<AbstractPartAdapter<M, D, H, C, T, ?>> parts, String comment, boolean major,
			boolean updateLinks, ProgressCallback progress) throws UncommitedLinkTargetException {
		List<AbstractPartAdapter<M, D, H, C, T, ?>> pending = new ArrayList<AbstractPartAdapter<M, D, H, C, T, ?>>(
				parts);
		int count = 0;
		while (!pending.isEmpty()) {
			boolean committed = false;
			Iterator<AbstractPartAdapter<M, D, H, C, T, ?>> iterator = pending.iterator();
			while (iterator.hasNext()) {
				AbstractPartAdapter<M, D, H, C, T, ?> part = iterator.next();
				if (part.hasUncommittedLinkTargets()) {
					continue;
				}
				if (updateLinks) {
					part.updateLinks();
				}
				part.commitContent(comment, major);
				iterator.remove();
				committed = true;
				if (progress != null) {
					progress.updateProgress("Commit " + getName(), ++count, parts.size());
				}
			}
			if (!committed) {
				throw new UncommitedLinkTargetException("Uncommitted requirements link each other.",
						ErrorCodes.LINKED_REQUIREMENT_NOT_COMMITED, (Version) pending.get(0));
			}
		}
	}

	/**
	 * Merges the structure the server holds now, if it differs from the one the local structure is
	 * based on; moves made on both sides are decided by the callback (without one the local ones
	 * stay).
	 */
	private void mergeServerStructure(StructureChangesCallback callback) {
		if (isUnversioned() || baseStructure == null) {
			return;
		}
		DocumentStructureTransferable server = manager.getController().getDocumentStructure(getElementId());
		if (isStructure(baseStructure, server.getOrderedElementIds(), versionedParents(server))
				&& isSameVersions(baseStructure, server)) {
			return;
		}
		DocumentCommitHelper<M, D, H, C, T> helper = new DocumentCommitHelper<M, D, H, C, T>(this);
		helper.merge(baseStructure, server, callback);
		baseStructure = server;
	}

	private static Map<Long, Long> versionedParents(DocumentStructureTransferable structure) {
		Map<Long, Long> parents = new HashMap<Long, Long>();
		for (Long id : structure.getOrderedElementIds()) {
			parents.put(id, structure.getParentElementId(id));
		}
		return parents;
	}

	private static boolean isSameVersions(DocumentStructureTransferable a, DocumentStructureTransferable b) {
		for (Long id : b.getOrderedElementIds()) {
			if (!NullSafeHelper.equals(a.getVersionId(id), b.getVersionId(id))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void refreshDocumentFromServer(StructureChangesCallback structureChangesManager) {
		if (isUnversioned()) {
			return;
		}
		integrateTransferable(manager.getProxy().forceLoadLatestVersion(getElementId()));
		if (loaded) {
			mergeServerStructure(structureChangesManager);
		}
		lockLoaded = false;
		fireEvent(EventFactory.createObjectRefreshedFromServerEvent(this));
	}

	/**
	 * Drops all uncommitted changes and reads the document again from the server.
	 */
	@Override
	public void forceUpdateDocumentFromServer() {
		if (isUnversioned()) {
			return;
		}
		replaceTransferable(manager.getProxy().forceLoadLatestVersion(getElementId()));
		loaded = true;
		rebuild(manager.getController().getDocumentStructure(getElementId()), true);
		lockLoaded = false;
		fireEvent(EventFactory.createObjectRefreshedFromServerEvent(this));
	}

	/**
	 * Deletes the document, on the server too if it is committed.
	 */
	@Override
	public void delete() {
		manager.deleteDocument(this);
	}

	private void checkLock() {
		if (!lockLoaded && !isUnversioned()) {
			lockUser = manager.getController().getLockUser(getElementId());
			lockReason = manager.getController().getLockReason(getElementId());
			lockLoaded = true;
		}
	}

	@Override
	public void lock(String reason) throws MissingRightException {
		manager.checkRole();
		if (isUnversioned()) {
			throw new IllegalStateException("The document is not committed.");
		}
		manager.getController().lock(getElementId(), reason);
		lockLoaded = false;
	}

	@Override
	public void unlock() throws MissingRightException {
		if (!isUnversioned()) {
			manager.getController().unlock(getElementId(), false);
			lockLoaded = false;
		}
	}

	@Override
	public void breakLock() throws MissingRightException {
		manager.checkRole();
		if (!isUnversioned()) {
			manager.getController().unlock(getElementId(), true);
			lockLoaded = false;
		}
	}

	@Override
	public boolean isLocked() {
		checkLock();
		return lockUser != null;
	}

	@Override
	public String getLockReason() {
		checkLock();
		return lockReason;
	}

	@Override
	public String getUserNameWhoLocked() {
		checkLock();
		return lockUser;
	}

	@Override
	public User getUserWhoLocked() {
		checkLock();
		return lockUser == null ? null : manager.getServiceLookup().getSafeService(UserService.class).findUser(
				lockUser);
	}
}
