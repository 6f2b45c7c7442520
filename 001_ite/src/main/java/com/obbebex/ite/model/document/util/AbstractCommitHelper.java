/*
 * Merges a document's local structure with two server snapshots. Callers set the old and new
 * server structures, then run the find steps. findElementChanges sorts elements into conflict,
 * out-of-date, server-new and server-deleted sets. findStructureChanges compares parents three
 * ways, and findOrderChanges records child positions per parent. The count getters and the solve
 * and sort steps read the sets these steps fill, so each needs its find step to have run first.
 * Subclasses supply local order, parents, adapters, content loading and part moves.
 */
package com.obbebex.ite.model.document.util;

import com.obbebex.ite.common.server.api.DocumentStructureTransferable;
import com.obbebex.ite.common.util.MapHelper;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.model.common.api.document.Document;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.DuplicateIdException;
import com.obbebex.ite.model.common.api.document.StructureChangesCallback.StructureChange;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.versioning.AbstractVersion;
import com.obbebex.ite.model.document.util.ChapterHelper.StructureProvider;
import com.obbebex.ite.versioning.server.api.VersionTransferable;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public abstract class AbstractCommitHelper {

	/**
	 * The newest server snapshot. Every comparison and every load of server content reads it.
	 */
	private DocumentStructureTransferable serverStructure;
	/**
	 * The earlier server snapshot. It is the common base for deciding whether the server side or
	 * the local side moved an element.
	 */
	private DocumentStructureTransferable oldServerStructure;

	/**
	 * These four sets are filled by findElementChanges and stay null until it runs.
	 */
	private HashSet<Long> conflictElements;
	private HashSet<Long> outOfDateElements;
	private HashSet<Long> serverNewElements;
	private HashSet<Long> serverDeleteElements;

	/**
	 * Filled by findStructureChanges: ids moved both locally and on the server, and ids moved only
	 * on the server.
	 */
	private HashSet<Long> criticalChange;
	private HashSet<Long> simpleStructureChange;

	private boolean hasLocalStructureChanges;
	
	/**
	 * Filled by findOrderChanges. Each maps parent id to (child id to position), with a null key
	 * grouping root elements.
	 */
	private HashMap<Long, Map<Long, Integer>> localIndexMap;
	private HashMap<Long, Map<Long, Integer>> serverIndexMap;
	/**
	 * Parents whose children need re-sorting by sortDocumentOrder.
	 */
	private HashSet<Long> orderChangeChapters;
	private HashMap<Long, Map<Long, Integer>> oldIndexMap;

	protected abstract List<Long> getLocalOrder();

	protected abstract Map<Long, Long> getLocalParentMap();

	protected abstract void movePart(long elementId, Long parentId);

	protected abstract void newChildPart(Long parentId, AbstractAdapter<?, ?, ?> adapter);

	protected abstract Long getLocalVersionId(Long elementId);

	protected abstract Long getLocalModificationDate(long elementId);

	protected abstract AbstractAdapter<?,?,?> getAdapter(long id);

	protected abstract boolean isLocalDeleted(Long elementId);

	public void setOldServerStructure(DocumentStructureTransferable serverStructure) {
		this.oldServerStructure = serverStructure;
	}
    public void setNewServerStructure(DocumentStructureTransferable serverStructure) {
		this.serverStructure = serverStructure;
	}

    /**
     * Ids on both sides are existing, local-only ids are additional, and server-only ids are
     * missing. An existing element counts as server-updated when its version ids differ, or when
     * they match and the server has a modification date that differs from the local one. For
     * example, versions 4 and 4 with dates 100 local and 120 server make it server-updated. A null
     * server date never does.
     */
    public void findElementChanges() {
    	// local structure and elements
		List<Long> localElementOrder = getLocalOrder();
		Set<Long> localElements = new HashSet<>(localElementOrder);
    	// structure and elements from server
		List<Long> serverElementOrder = serverStructure.getOrderedElementIds();
		Set<Long> serverElements = new HashSet<>(serverElementOrder);
		
		// sort them out
		Set<Long> existingElements = new HashSet<>();
		Set<Long> localAdditionalElements = new HashSet<>();
		Set<Long> localMissingElements = new HashSet<>();
		Set<Long> localUpdatedElements = new HashSet<>();
		Set<Long> serverUpdatedElements = new HashSet<>();
		
		for (Long localId : localElements) {
			if (serverElements.contains(localId)) {
				existingElements.add(localId);
			} else {
				localAdditionalElements.add(localId);
			}
		}
		for (Long serverId : serverElements) {
			if (!localElements.contains(serverId)) {
				localMissingElements.add(serverId);
			} else {
				// Every server id found locally was already put into existingElements by the first
				// loop, so reaching this means the two passes disagree.
				if (!existingElements.contains(serverId)) {
					throw new BugException("Bug: Missing id in reverse sets.");
				}
			}
		}
		
		// check for updated element versions
		for (Long elementId : existingElements) {
			Long localVersionId = getLocalVersionId(elementId);
			Long serverVersionId = serverStructure.getVersionId(elementId);
			if (!NullSafeHelper.equals(localVersionId, serverVersionId)) {
				serverUpdatedElements.add(elementId);
			} else {
				// why zero for unversioned elements????
				Long localModificationDate = getLocalModificationDate(elementId);
				Long serverModificationDate = serverStructure.getModificationDate(elementId);
				if (serverModificationDate != null && !NullSafeHelper.equals(localModificationDate, serverModificationDate)) {
					serverUpdatedElements.add(elementId);
				} 
			}
		}
		
		// check for local modifications
		for (Long localId : localElements) {
			AbstractAdapter<?, ?, ?> adapter = getAdapter(localId);
			// Local modification is judged only by the adapter's uncommitted changes, independent
			// of the server side.
			if (adapter.hasUncommitedChanges()) {
				localUpdatedElements.add(localId);
			}
		}

		// construct client-server changes and conflicts
		conflictElements = new HashSet<>();
		outOfDateElements = new HashSet<>();
		serverNewElements = new HashSet<>();
		serverDeleteElements = new HashSet<>();
		Set<Long> localDeleteElements = new HashSet<>();
		// Updated on both sides means a conflict. Updated only on the server means out of date,
		// and it can be replaced.
		for (Long id : serverUpdatedElements) {
			if (localUpdatedElements.contains(id)) {
				conflictElements.add(id);
			} else {
				outOfDateElements.add(id);
			}
		}
		// A local-only element that has a version was on the server before, so its absence there
		// is treated as a server delete. Unversioned local-only elements are left out.
		for (Long id : localAdditionalElements) {
			//unversioned are new TODO compare versionId with modification date
			AbstractAdapter<?, ?, ?> adapter = getAdapter(id);
			if (adapter != null &&
					!adapter.isUnversioned()
					) {
				serverDeleteElements.add(id);
			}
		}
		// A server-only element that was deleted locally is not brought back. Any other one is new
		// from the server.
		for (Long id : localMissingElements) {
			if (isLocalDeleted(id)) {
				//not problem
				localDeleteElements.add(id);
			} else {
				serverNewElements.add(id);
			}
		}
    }
    
    /**
     * Compares parents three ways for each id in the old snapshot's parent map. Only ids whose
     * server and local parents differ are considered, and a side counts as changed when its parent
     * differs from the old one. Old 1, server 2, local 1 is a server-only change. Old 1, server 2,
     * local 3 changes both sides and becomes critical. Old 1, server 1, local 3 is local only. Ids
     * moved the same way on both sides are ignored.
     */
    public void findStructureChanges() {
		DocumentStructureElement<Long> oldStruc = createStructure(oldServerStructure);
		DocumentStructureElement<Long> serverStruc = createStructure(serverStructure);
		DocumentStructureElement<Long> localStruc = createStructure();
		Map<Long, Long> parentMap = oldStruc.getParentMap();
		Set<Long> localChange = new HashSet<>();
		Set<Long> serverChange = new HashSet<>();
		for (Long id : parentMap.keySet()) {
			Long oldParent = parentMap.get(id);
			Long serverParent = serverStruc.getParent(id);
			Long localParent = localStruc.getParent(id);

			if (!NullSafeHelper.equals(serverParent, localParent)) {
				//changed
				// old-server, old-local, server-local 
				//diff, X, same -> server 
				//diff, same, X -> local
				//diff, diff, same -> server
				//diff, diff, diff
				if (!NullSafeHelper.equals(oldParent, serverParent)) {
					serverChange.add(id);
				}
				if (!NullSafeHelper.equals(oldParent, localParent)) {
					localChange.add(id);
				}
			}
		}
		criticalChange = new HashSet<>();
		simpleStructureChange = new HashSet<>();
		for (Long id : serverChange) {
			if (localChange.contains(id)) {
				criticalChange.add(id);
			} else {
				simpleStructureChange.add(id);
			}
		}
		// True when at least one local move has no matching server move.
		hasLocalStructureChanges = false;
		for (Long id : localChange) { 
			if (!serverChange.contains(id) ) {
				hasLocalStructureChanges = true;
				break;
			}
		}
    }
    
    /**
     * For every id in the local or server parent map, records its position under its parent in all
     * three structures. A parent is marked for re-sorting when the id's local and server parents
     * differ, when its positions differ, or when the id is below zero. Both the local and the
     * server parent are marked, but a null parent is not.
     */
    public void findOrderChanges() {
    	// store sub maps for each chapter (including root).
    	DocumentStructureElement<Long> serverStruc = createStructure(serverStructure);
    	DocumentStructureElement<Long> oldStruc = createStructure(oldServerStructure);
		DocumentStructureElement<Long> localStruc = createStructure();
		localIndexMap = new HashMap<Long, Map<Long, Integer>>();
		serverIndexMap = new HashMap<Long, Map<Long, Integer>>();
		oldIndexMap = new HashMap<Long, Map<Long, Integer>>();
		orderChangeChapters = new HashSet<>();
		
		//go through all elements parent by parent (include roots parent = null)
		Set<Long> ids = new HashSet<>();
		ids.addAll(localStruc.getParentMap().keySet());
		ids.addAll(serverStruc.getParentMap().keySet());
		for (Long id : ids) {
			Long localParent = localStruc.getParent(id);
			Long serverParent = serverStruc.getParent(id);
			Long oldParent = oldStruc.getParent(id);
			
			int localPos = localStruc.getChildPosition(id);
			int serverPos = serverStruc.getChildPosition(id);
			int oldPos = oldStruc.getChildPosition(id);
			
			MapHelper.getOrCreateSubMap(localIndexMap, localParent).put(id, localPos);
			MapHelper.getOrCreateSubMap(serverIndexMap, serverParent).put(id, serverPos);
			MapHelper.getOrCreateSubMap(oldIndexMap, oldParent).put(id, oldPos);
			
			if (!NullSafeHelper.equals(localParent, serverParent)
					|| localPos != serverPos
					|| id < 0
					) {
				if (localParent != null) {
					orderChangeChapters.add(localParent);
				}
				if (serverParent != null) {
					orderChangeChapters.add(serverParent);
				}
			}
		}
    }

	/**
	 * Builds the local tree by adding ids, in local order, under the parent recorded for each in
	 * the local parent map.
	 */
	private DocumentStructureElement<Long> createStructure() {
		DocumentStructureElement<Long> element = new DocumentStructureElement<>();
		List<Long> order = getLocalOrder();
		Map<Long, Long> parentMap = getLocalParentMap();
		for (Long id : order) {
			Long parentId = parentMap.get(id);
			element.addChild(parentId, id);
		}	
		return element;
	}

	/**
	 * Same construction from a server snapshot, using its ordered ids and its parent ids.
	 */
	private DocumentStructureElement<Long> createStructure(DocumentStructureTransferable structure) {
		DocumentStructureElement<Long> element = new DocumentStructureElement<>();
		for (Long id : structure.getOrderedElementIds()) {
			Long parentId = structure.getParentElementId(id);
			element.addChild(parentId, id);
		}
		return element;
	}

	/**
	 * Content is loaded in one call for all out-of-date and server-new elements, keyed by their
	 * server version ids, and the call is skipped when there are none. The returned map is read by
	 * element id below.
	 */
	public void solveElementChanges() {
		Set<Long> loadVersionIds = new HashSet<>();
		for (Long id : outOfDateElements) {
			Long versionId = serverStructure.getVersionId(id);
			loadVersionIds.add(versionId);
		}
		for (Long id : serverNewElements) {
			Long versionId = serverStructure.getVersionId(id);
			loadVersionIds.add(versionId);
		}
		Map<Long, VersionTransferable> transMap = new HashMap<>();
		if (!loadVersionIds.isEmpty()) {
			transMap = loadContent(serverStructure, loadVersionIds);
		}

		//sort new element to right position
		Map<AbstractAdapter<?,?,?>, Long> attachParents = new HashMap<>();
		//TODO documentId duplicity, reset existing
		for (Long id : serverNewElements) {
			checkDocumentIdDoubled(id, transMap);
			AbstractAdapter<?, ?, ?> adapter = loadAdapter(id, transMap);
			Long parentId = serverStructure.getParentElementId(id);
			attachParents.put(adapter, parentId);
		}
		for (Entry<AbstractAdapter<?, ?, ?>, Long> entry : attachParents.entrySet()) {
			AbstractAdapter<?, ?, ?> adapter = entry.getKey();
			Long parentId = entry.getValue();
			newChildPart(parentId, adapter);
		}

		//renew out of dates
		for (Long id : outOfDateElements) {
			// Documents are left as they are. Other out-of-date parts must have loaded content and
			// no uncommitted changes, and then take over the server content.
			AbstractVersion<?, ?, ?> adapter = getAdapter(id);
			if (adapter instanceof Document) {
				continue;
			}
			VersionTransferable trans = transMap.get(id);
			if (trans == null) {
				throw new BugException("Bug: Missing transferable for id: " + id);
			}
			if (adapter.hasUncommitedChanges()) {
				throw new BugException("Bug: Element should not have any changes: " + id);
			}
			@SuppressWarnings("unchecked")
			AbstractVersion<?, VersionTransferable, ?> charpterAdapter = (AbstractVersion<?, VersionTransferable,?>)adapter;
			charpterAdapter.integrateTransferable(trans);
		}
		//delete server deletes
		for (Long id : serverDeleteElements) {
			// Elements removed on the server are deleted locally through their adapters. A missing
			// adapter raises BugException.
			AbstractAdapter<?, ?, ?> adapter = getAdapter(id);
			if (adapter == null) {
				throw new BugException("Bug: Missing adapter for id: " + id);
			}
			adapter.delete();
		}

	}

	/**
	 * Runs before a server element is added. If a local part already holds the incoming document
	 * id but has a different element id, that local part is moved to getNextDocumentId's value, so
	 * the incoming element can keep its own id. A duplicate on that reassignment is raised as
	 * BugException.
	 */
	private void checkDocumentIdDoubled(Long id, Map<Long, VersionTransferable> transMap) {
		VersionTransferable transferable = transMap.get(id);
		int documentId = getDocumentId(transferable);
		DocumentPart part = getExistingDocumentPart(documentId);
		if (part != null) {
			//exists, compare with valid
			if (!NullSafeHelper.equals(transferable.getId(), getElementId(part))) {
				//it is not valid part
				int nextDocumentId = getNextDocumentId();
				try {
					part.setDocumentId(nextDocumentId);
				} catch (DuplicateIdException e) {
					throw new BugException("Bug: Wrong document id: " + nextDocumentId, e);
				}
			}
		}
	}

	protected abstract int getDocumentId(VersionTransferable transferable);

	protected abstract DocumentPart getExistingDocumentPart(int documentId);

	protected abstract long getElementId(DocumentPart part);

	protected abstract int getNextDocumentId();

	protected abstract AbstractAdapter<?, ?, ?> loadAdapter(Long id, Map<Long, VersionTransferable> transMap);

	protected abstract Map<Long, VersionTransferable> loadContent(DocumentStructureTransferable structure, Set<Long> ids);

	protected abstract void sortChapter(Long parentId, Comparator<Long> ids);

	/**
	 * Valid only after findStructureChanges has run.
	 */
	public boolean hasCriticalStructureChanges() {
		return !criticalChange.isEmpty();
	}

	/**
	 * These counts and checks read the sets from findElementChanges, so they need it to have run.
	 */
	public int getOutOfDateElements() {
		return outOfDateElements.size();
	}

	public int getConflictElements() {
		return conflictElements.size();
	}

	public int getServerNewElements() {
		return serverNewElements.size();
	}

	public int getServerDeleteElements() {
		return serverDeleteElements.size();
	}

	public boolean hasAnyElementChanges() {
		if (outOfDateElements.isEmpty() &&
				conflictElements.isEmpty() &&
				serverNewElements.isEmpty() &&
				serverDeleteElements.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Maps each conflict id to its adapter. A missing adapter raises BugException.
	 */
	public Set<DocumentPart> getConflictElementSet() {
		Set<DocumentPart> set = new HashSet<DocumentPart>();
		for (Long id : conflictElements) {
			AbstractAdapter<?, ?, ?> adapter = getAdapter(id);
			if (adapter == null) {
				throw new BugException("Missing adapter for conflict element: " + id);
			}
			set.add(adapter);
		}
		return set;
	}

	/**
	 * Produces one change per critical id, pairing its adapter with chapter labels from the local
	 * and server structures. Both label maps come from the same ChapterHelper method, fed with
	 * different providers.
	 */
	public List<StructureChange> getStructureChanges() {
		List<StructureChange> list = new LinkedList<>();
		Map<Long, String> localMap = prepareLocalChapterMap();
		Map<Long, String> serverMap = prepareServerChapterMap();
		for (Long id : criticalChange) {
			DocumentPart part = getAdapter(id);
			
			String local = localMap.get(id);
			String server = serverMap.get(id);
			
			StructureChangeImpl change = new StructureChangeImpl(id, part, local, server, false);
			list.add(change);
		}
		return list;
	}
	
	
	/**
	 * Wraps the new server snapshot as a structure provider so ChapterHelper can label its
	 * chapters.
	 */
	private Map<Long, String> prepareServerChapterMap() {
		final DocumentStructureTransferable structure = serverStructure;
		StructureProvider strucProvider = new StructureProvider() {
			
			@Override
			public Long getParent(Long id) {
				return structure.getParentElementId(id);
			}
			
			@Override
			public List<Long> getOrder() {
				return structure.getOrderedElementIds();
			}
		};
		return ChapterHelper.prepareServerChapterMap(strucProvider );
	}

	private Map<Long, String> prepareLocalChapterMap() {
		return ChapterHelper.prepareServerChapterMap(createStructureProvider());
	}
	
	protected abstract StructureProvider createStructureProvider();

	/**
	 * A true decision moves the element under its server parent and drops it from criticalChange.
	 * A false decision keeps the local placement. Keys must be StructureChangeImpl instances, such
	 * as those from getStructureChanges. A null map skips straight to the simple changes, and a
	 * null key or value throws IllegalArgumentException.
	 */
	public void solveStructureChanges(Map<StructureChange, Boolean> decisionMap) {
		//compute according to input
		if (decisionMap != null) {
			for (Entry<StructureChange, Boolean> entry : decisionMap.entrySet()) {
				StructureChange structure = entry.getKey();
				Boolean bool = entry.getValue();
				if (bool == null || structure == null) {
					throw new IllegalArgumentException("Map contains null elements.");
				}
				if (bool) {
					// TODO check
					//get target position
					StructureChangeImpl strucImpl = (StructureChangeImpl)structure;
					long id = strucImpl.getId();
					Long parentId = serverStructure.getParentElementId(id);
					//may be null?
					movePart(id, parentId);
					//remove element there to avoid solving again
					criticalChange.remove(id);
				} else {
					//leave as it is now
				}
			}
		}
		//compute rest
		for (Long id : simpleStructureChange) {
			// Server-only moves are applied by moving the part under its server parent. An element
			// whose server parent is null is left where it is.
			Long parentId = serverStructure.getParentElementId(id);
			//check parent exist
			if (parentId != null) {
				//target exist
				movePart(id, parentId);
			} else {
				//root element
				//missing parent from here?
			}
		}
	}

	public boolean hasLocalStructureChanges() {
		return hasLocalStructureChanges;
	}

	/**
	 * For each marked parent except null, builds a comparator from the local, server and old
	 * positions and lets the subclass sort that chapter, so root level is never re-sorted. An
	 * index map is null when the parent has no children in that structure.
	 */
	public void sortDocumentOrder() {
		//go chapter by chapter and order them
		for (Long parentId : orderChangeChapters) {
			// TODO how to handle roots?
			if (parentId == null) {
				continue;
			}
			Map<Long, Integer> localIndex = localIndexMap.get(parentId);
			Map<Long, Integer> serverIndex = serverIndexMap.get(parentId);
			Map<Long, Integer> oldIndex = oldIndexMap.get(parentId);
			OrderMergeComparator comparator = new OrderMergeComparator(localIndex, serverIndex, oldIndex);

			//order them
			sortChapter(parentId, comparator);
		}
	}

	/**
	 * Needs only the new server structure, not the find steps. It returns true on a size
	 * difference, or on a different id or parent at the same index. Local [1, 2] against server
	 * [2, 1] returns true at the first index.
	 */
	public boolean hasStructureChanges() {
		List<Long> localOrder = getLocalOrder();
		Map<Long, Long> localParentMap = getLocalParentMap();
		List<Long> serverOrder = serverStructure.getOrderedElementIds();
		if (localOrder.size() != serverOrder.size()) {
			return true;
		}
		//compare pair
		for (int i = 0; i < localOrder.size(); i++) {
			Long localId = localOrder.get(i);
			Long serverId = serverOrder.get(i);
			if (!NullSafeHelper.equals(localId, serverId)) {
				return true;
			}
			Long localParent = localParentMap.get(localId);
			Long serverParent = serverStructure.getParentElementId(serverId);
			if (!NullSafeHelper.equals(localParent, serverParent)) {
				return true;
			}
		}
		//all are same
		return false;
	}

}
