/*
 * Keeps a document's chapter tree as parent/child id relations in a DocumentStructureElement, with
 * a TreeStructureCache holding tree positions and depths. Subclasses supply each part's id, the
 * chapter numbering and the DocumentManager, which turns ids back into adapters and persists
 * changes. Most mutating methods edit the structure, clear the cache entries the edit invalidates,
 * and then call setHasChanges. setHasChanges flags the structure and hands it to the manager's
 * persistence through saveStructure. init loads a structure without flagging a change.
 */
package com.obbebex.ite.model.common.api.document;

import com.obbebex.ite.common.util.ExistingOrderComparator;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.service.IdProvider;
import com.obbebex.ite.model.document.util.DocumentStructureElement;
import com.obbebex.ite.model.document.util.StructurePersistence;
import com.obbebex.ite.model.document.util.TreeStructureCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractDocumentStructure {

	/**
	 * Document whose element id is used as the root id when the structure is persisted.
	 */
	private final Document adapter;
	
	/**
	 * Parent/child relations, change flag, based-on version id and deleted ids; shared with
	 * subclasses and exposed by getElement.
	 */
	protected final DocumentStructureElement<Long> structure;
	
	/**
	 * Cached tree positions and depths; entries must be cleared after each tree edit, or stale
	 * values are returned.
	 */
	private final TreeStructureCache structureCache;
	
	
	public AbstractDocumentStructure(Document adapter) {
		if (adapter == null) {
			throw new IllegalArgumentException("the Adapter cannot be null!");
		}
		this.adapter = adapter;
		
		structure = new DocumentStructureElement<Long>();
		structureCache = new TreeStructureCache();
		
		getLogger().trace(AbstractDocumentStructure.class.getName() + " created");
	}
	
	public boolean hasChanges() {
		return structure.getHasChanges();
	}
	
	/**
	 * Marks the structure as matching the given version and persists it, so hasChanges stays false
	 * until the next edit.
	 */
	public void resetHasChanges(Long basedOnVersionId) {
		structure.setHasChanges(false);
		structure.setBasedOnVersionId(basedOnVersionId);
		
		saveStructure();
	}

	public void setHasChanges() {
		structure.setHasChanges(true);
		
		saveStructure();
	}
	
	/**
	 * Hands the whole structure to the manager's persistence under the document's element id and
	 * persistence class type.
	 */
	protected void saveStructure() {
		final long rootId = adapter.getElementId();
		final String classType = getManager().getPersistenceClassType();
		getManager().getModelPersistence().notifyChange(rootId, classType, structure);
	}

	
	public abstract long getId(final DocumentPart part);

	
	/**
	 * Resolves each child id through the manager. An id with no document part throws BugException
	 * instead of giving a partial list.
	 */
	public List<DocumentPart> getChilds(final DocumentChapter parent) {
		final List<Long> childIds = structure.getChilds(getId(parent));

		final List<DocumentPart> list = new ArrayList<DocumentPart>(childIds.size());
		final DocumentManager m = getManager();

		for (final Long childId : childIds) {

			final DocumentPart child = m.getDocumentPart(childId);
			if (child == null) {
				throw new BugException("Adapter for child list not found: " + childId);
			}

			list.add(child);
		}
		return list;
	}
	
	public <T> List<T> getSubChapters(final DocumentChapter parent, final Class<T> filterClass) {
		final List<Long> childs = structure.getChilds(getId(parent));
		
		final List<T> list = new LinkedList<T>();
		
		final ChapterManager<?> chapterManager = getManager().getChapterManager();

		// children without a chapter adapter are skipped
		for(final Long c: childs) {
			final DocumentChapter adapter = chapterManager.getAdapter(c);
			
			if (adapter != null) {
				// Throws ClassCastException if a chapter adapter is not of the requested type.
				final T cast = filterClass.cast(adapter);
				list.add(cast);
			}
		}
		return list; 
	}

	/**
	 * Appends the child under the parent. Only the position cache is cleared; cached depths are
	 * kept here, unlike in move.
	 */
	public void newChild(final DocumentChapter parent, final DocumentPart child) {
		final Long parentElement = getId(parent);
		final Long childId = getId(child);
		structure.addChild(parentElement, childId);
		structureCache.clearPositionInTree();
		
		setHasChanges();
	}
	
	public boolean hasChilds(final DocumentChapter chapter) {
		return structure.hasChilds(getId(chapter));
	}
	
	public int getPositionInTree(final DocumentPart part) {
		return structureCache.getPositionInTree(part);
	}
	
	public int getChapterLevel(final DocumentPart part) {
		return structureCache.getTreeDepth(part);
	}

	/**
	 * Rejects null arguments and moves into another document. Moving a part to the parent it
	 * already has returns early, leaving the change flag alone. Otherwise the part is detached and
	 * appended under the target. Both caches are cleared, since the moved part's positions and
	 * depths may change.
	 */
	public void move(final DocumentPart moving, final DocumentChapter target) throws IllegalMoveException {
		
		if ((moving == null) || (target == null)) {
			final NullPointerException nullPointerException = new NullPointerException();
			getLogger().error("", nullPointerException);
			throw nullPointerException;
		}
		
		if (target.getDocument() != moving.getDocument()) {
			throw new IllegalMoveException("Can not move into another document.");
		}
		
		final long movingId = getId(moving);
		final Long parentId = structure.getParent(movingId);
		final long targetId = getId(target);
		if (NullSafeHelper.areEqual(parentId, targetId)) {
			return;
		}
		
		checkIllegalMove(movingId, targetId);
		structure.removeChild(movingId);
		structure.addChild(targetId, movingId);
		
		structureCache.clearPositionInTree();
		structureCache.clearTreeDepth();
		
		setHasChanges();
	}
	
	
	/**
	 * Walks up from the target through its ancestors and rejects the move if the moving id
	 * appears, which would make a part its own descendant. For example, moving 5 into 9, where 9's
	 * parent is 7 and 7's parent is 5, reaches 5 and throws.
	 */
	private void checkIllegalMove(final long moving, final long target) throws IllegalMoveException {
		Long chapter = target;
		while (chapter != null) {
			if (NullSafeHelper.areEqual(chapter, moving)) {
				final IllegalMoveException illegalMoveException = new IllegalMoveException("Can not move element into own child.");
				getLogger().error("", illegalMoveException);
				throw illegalMoveException;
			}
			
			chapter = structure.getParent(chapter);
		}
	}

	/**
	 * Changes the part's index among its siblings. Depth stays the same, so only the position
	 * cache is cleared.
	 */
	public void movePosition(final DocumentPart element, final int position) {
		structure.setChildPosition(getId(element), position);
		structureCache.clearPositionInTree();
		
		setHasChanges();
	}
	
	public int getChildPosition(final DocumentPart element) {
		return structure.getChildPosition(getId(element));
	}
	
	public <T> List<T> getBaseElements(final DocumentChapter parent, final Class<T> filterClass) {
		final List<Long> childs = structure.getChilds(getId(parent));
		
		final List<T> list = new LinkedList<T>();
		
		final Manager<?> baseTypeManager = getManager().getBaseTypeManager();

		// children without a base type adapter are skipped
		for(final Long c: childs) {
			final IdProvider adapter = baseTypeManager.getAdapter(c);
			
			if (adapter != null) {
				final T cast = filterClass.cast(adapter);
				list.add(cast);
			}
		}
		return list; 
	}
	

	
	/**
	 * Returns null for a part without a parent. Otherwise it prefers a chapter adapter for the
	 * parent id and falls back to the manager's own document adapter lookup.
	 */
	public DocumentChapter getParent(final DocumentPart element) {
		final Long parentId = structure.getParent(getId(element));
		if (parentId == null) {
			return null;
		}
		
		final ChapterManager<?> chapterManager = getManager().getChapterManager();
		
		final DocumentChapter adapter = chapterManager.getAdapter(parentId);
		if (adapter != null) {
			return adapter;
		}
		
		return getManager().getAdapter(parentId);
	}

	/**
	 * Walks parent ids upward and inserts each one at the front, so the list runs from the topmost
	 * ancestor down to the direct parent. For parents 3, then 2, then 1, the result is [1, 2, 3].
	 * Returns null, not an empty list, when the part has no parent.
	 */
	public List<? extends DocumentChapter> getParentPath(final DocumentPart part) {
		Long c = structure.getParent(getId(part));
		if (c == null) {
			return null;
		}
		
		final List<DocumentChapter> path = new LinkedList<>();
		final DocumentManager m = getManager();
		
		final ChapterManager<? extends DocumentChapter> chapterManager = m.getChapterManager();
		
		while (c != null) {
			DocumentChapter chapter = chapterManager.getAdapter(c);
			if (chapter == null) {
				chapter = m.getAdapter(c);
			}
			
			path.add(0, chapter);
			
			c = structure.getParent(c);
		}
		
		return path;
	}

	/**
	 * Renames an id in the structure and persists it directly, without setting the change flag.
	 * When either id equals the document's root id, the record stored under oldId is deleted.
	 */
	public void replaceId(final Long oldId, final Long newId) {
		structure.replace(oldId, newId);
		
		final long rootId = adapter.getElementId();
		final String classType = getManager().getPersistenceClassType();
		final StructurePersistence modelPersistence = getManager().getModelPersistence();
		modelPersistence.notifyChange(rootId, classType, structure);
		if ((newId == rootId) || (oldId == rootId)) {
			modelPersistence.notifyDelete(oldId, classType);
		}
	}

	public Map<Long, Long> getParentMap() {
		return structure.getParentMap();
	}
	
	/**
	 * Consumes the iterator and keeps only positive ids, in iteration order.
	 */
	public List<Long> getDocumentOrder(final DocumentIterator iterator) {
		final List<Long> order = new LinkedList<>();
		while (iterator.hasNext()) {
			final DocumentPart part = iterator.next();
			final long id = getId(part);
			if (id > 0L) {
				order.add(id);
			}
		}
		return order;
	}	

	public void clear() {
		structure.clear();
		structureCache.clear();
		
		setHasChanges();
	}

	public abstract List<Integer> getChapterNumbering(final DocumentPart element);

	/**
	 * Detaches the part from the tree. Only positive ids are also recorded as deleted.
	 */
	public void delete(final DocumentPart part) {
		final long id = getId(part);
		structure.removeChild(id);
		if (id > 0L) {
			structure.addDeleted(id);
		}
		
		structureCache.clearPositionInTree();
		
		setHasChanges();
	}

	/**
	 * All given parts must share one parent, which is checked by collecting their parent ids in a
	 * set; an empty or null list is rejected first. The child list the structure returns for that
	 * parent is then sorted with ExistingOrderComparator built from the given order. If every part
	 * has no parent, the set holds just null and the null parent's children are sorted.
	 */
	public void setOrder(final List<? extends DocumentPart> newOrder) {
		if (newOrder == null) {
			final NullPointerException nullPointerException = new NullPointerException();
			getLogger().error("", nullPointerException);
			throw nullPointerException;
		}
		if (newOrder.size() == 0) {
			final IllegalArgumentException illegalArgumentException = new IllegalArgumentException("Part list is empty.");
			getLogger().error("", illegalArgumentException);
			throw illegalArgumentException;
		}
		Set<Long> parentIds = new HashSet<>();
		List<Long> orderedIds = new ArrayList<>(newOrder.size());
		for (final DocumentPart part: newOrder) {
			Long id = getId(part);
			parentIds.add(structure.getParent(id));
			orderedIds.add(id);
		}
		if (parentIds.size() > 1) {
			final IllegalArgumentException illegalArgumentException = new IllegalArgumentException("Parts from different chapters.");
			getLogger().error("", illegalArgumentException);
			throw illegalArgumentException;
		}
		Long parentId = null;
		if (parentIds.size() == 1) {
			parentId = parentIds.iterator().next();
		}
		List<Long> childs = structure.getChilds(parentId);
		Collections.sort(childs, new ExistingOrderComparator(orderedIds));
		
		structureCache.clearPositionInTree();
		
		setHasChanges();
	}

	/**
	 * Loads a stored structure and drops all cached positions and depths, without flagging a
	 * change.
	 */
	public void init(final DocumentStructureElement<Long> newStructure) {
		structure.init(newStructure);
		structureCache.clear();
	}

	protected abstract DocumentManager getManager();

	/**
	 * Records the element id as deleted without touching the tree, then flags the change.
	 */
	public void addDeleted(final IdProvider baseTypeAdapter) {
		structure.addDeleted(baseTypeAdapter.getElementId());
		setHasChanges();
	}
	
	public boolean contains(final long id) {
		return structure.contains(id);
	}

	public boolean isDeleted(final long id) {
		return structure.isDeleted(id);
	}
	
	protected Logger getLogger() {
		return LogHelper.getLogger();
	}

	public Long getBasedOnVersionId() {
		return structure.getBasedOnVersionId();
	}

	public DocumentStructureElement<Long> getElement() {
		return structure;
	}
}
