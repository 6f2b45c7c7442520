/*
 * Works as the document-specific half of AbstractCommitHelper. The base class compares the old and
 * new server structures with the local order and parent map, and calls back here to find, load,
 * move, insert and sort parts. merge runs the phases in a fixed order: set both structures, find
 * element, structure and order changes, optionally ask the callback, then solve and sort. Parts
 * loaded from the server are kept in loadedParts, so that find can resolve them before they are
 * placed in any chapter's child list.
 */
package com.obbebex.ite.model.document.util;

import com.obbebex.ite.common.server.api.DocumentElementContent;
import com.obbebex.ite.common.server.api.DocumentElementTransferable;
import com.obbebex.ite.common.server.api.DocumentStructureTransferable;
import com.obbebex.ite.model.common.api.document.DocumentChapter;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.DocumentStructureEvent;
import com.obbebex.ite.model.common.api.document.StructureChangesCallback;
import com.obbebex.ite.model.common.api.document.StructureChangesCallback.StructureChange;
import com.obbebex.ite.model.document.util.ChapterHelper.StructureProvider;
import com.obbebex.ite.versioning.server.api.VersionTransferable;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Merges the structure the server holds now into a document of a document plug-in whose local
 * structure is based on an older one: parts the server added, changed or deleted are taken over,
 * moves made only on the server are applied, moves made on both sides are decided by the callback,
 * and each chapter gets the merged order.
 */
class DocumentCommitHelper<M extends AbstractDocumentManager<D, C, T>,
		D extends AbstractDocumentAdapter<M, D, H, C, T, ?>, H extends DocumentChapter,
		C extends DocumentElementContent, T extends DocumentElementTransferable<C>> extends AbstractCommitHelper {

	/**
	 * The document whose tree is merged into; it is also returned by find for its own element id.
	 */
	private final AbstractDocumentAdapter<M, D, H, C, T, ?> document;

	/** Parts read from the server that are not yet placed in the document. */
	private final Map<Long, AbstractPartAdapter<M, D, H, C, T, ?>> loadedParts =
			new HashMap<Long, AbstractPartAdapter<M, D, H, C, T, ?>>();

	DocumentCommitHelper(AbstractDocumentAdapter<M, D, H, C, T, ?> document) {
		this.document = document;
	}

	/**
	 * Merges the server's new structure, given the old one the document is based on.
	 */
	void merge(DocumentStructureTransferable oldStructure, DocumentStructureTransferable newStructure,
			StructureChangesCallback callback) {
		// Both structures must be set first, because every find step compares them with each other
		// and with the local state.
		setOldServerStructure(oldStructure);
		setNewServerStructure(newStructure);
		findElementChanges();
		findStructureChanges();
		findOrderChanges();
		// Stays null when there are no critical structure changes or no callback;
		// solveStructureChanges then gets null.
		Map<StructureChange, Boolean> decisions = null;
		if (hasCriticalStructureChanges() && callback != null) {
			decisions = callback.handleStructureChanges(getStructureChanges());
		}
		solveElementChanges();
		solveStructureChanges(decisions);
		// Sorting runs after every part has been moved or inserted, so each chapter's child list
		// already holds its final members.
		sortDocumentOrder();
		// A single REORDER event with the document as part, new and old chapter stands for the
		// whole merge, not one event per change.
		document.structureChanged(document, document, document, DocumentStructureEvent.Type.REORDER);
	}

	/**
	 * Resolves an element id in three steps: the document itself, then parts loaded in this merge,
	 * then parts already in the document's tree. For example, a top-level part's parent id equals
	 * the document's element id, so the document is returned as its chapter.
	 */
	private AbstractPartAdapter<M, D, H, C, T, ?> find(Long elementId) {
		if (elementId.longValue() == document.getElementId()) {
			return document;
		}
		AbstractPartAdapter<M, D, H, C, T, ?> part = loadedParts.get(elementId);
		return part != null ? part : document.findPart(elementId);
	}

	@Override
	protected List<Long> getLocalOrder() {
		return document.getLocalOrder();
	}

	@Override
	protected Map<Long, Long> getLocalParentMap() {
		return document.getLocalParentMap();
	}

	@Override
	protected void movePart(long elementId, Long parentId) {
		AbstractPartAdapter<M, D, H, C, T, ?> part = find(elementId);
		AbstractChapterAdapter<M, D, H, C, T, ?> target = (AbstractChapterAdapter<M, D, H, C, T, ?>) find(parentId);
		// Does nothing if either element is unknown or the part already sits in the target, so
		// repeated moves are harmless.
		if (part != null && target != null && part.getParentChapter() != target) {
			part.getParentChapter().getChildList().remove(part);
			target.getChildList().add(part);
			part.setParent(target);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void newChildPart(Long parentId, AbstractAdapter<?, ?, ?> adapter) {
		AbstractPartAdapter<M, D, H, C, T, ?> part = (AbstractPartAdapter<M, D, H, C, T, ?>) adapter;
		// The new part is appended at the end of the chapter; its place comes from sortChapter
		// later in merge.
		AbstractChapterAdapter<M, D, H, C, T, ?> parent = (AbstractChapterAdapter<M, D, H, C, T, ?>) find(parentId);
		part.setParent(parent);
		parent.getChildList().add(part);
	}

	@Override
	protected Long getLocalVersionId(Long elementId) {
		return find(elementId).getVersionId();
	}

	@Override
	protected Long getLocalModificationDate(long elementId) {
		T version = find(elementId).getVersion();
		// Gives the modification time in milliseconds, or 0 for a part with no committed version
		// yet.
		return version == null ? 0L : version.getVersionMetaData().getModificationDate().getTime();
	}

	@Override
	protected AbstractAdapter<?, ?, ?> getAdapter(long id) {
		return find(id);
	}

	@Override
	protected boolean isLocalDeleted(Long elementId) {
		// These ids are added by removed() on a committed part when it is deleted locally.
		return document.getDeletedIds().contains(elementId);
	}

	@Override
	protected int getDocumentId(VersionTransferable transferable) {
		// Reads the part number kept in the content (the id shown in the document), not the
		// element id.
		return ((DocumentElementTransferable<?>) transferable).getContent().getDocumentPartId();
	}

	@Override
	protected DocumentPart getExistingDocumentPart(int documentId) {
		return document.getDocumentPart(documentId);
	}

	@Override
	protected long getElementId(DocumentPart part) {
		return ((AbstractPartAdapter<?, ?, ?, ?, ?, ?>) part).getElementId();
	}

	@Override
	protected int getNextDocumentId() {
		return document.getNextFreeDocumentId();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected AbstractAdapter<?, ?, ?> loadAdapter(Long id, Map<Long, VersionTransferable> transMap) {
		// Kept in loadedParts so that find, and thus movePart and newChildPart, can reach the part
		// before it is in the tree.
		AbstractPartAdapter<M, D, H, C, T, ?> part = document.createPart((T) transMap.get(id));
		loadedParts.put(id, part);
		return part;
	}

	@Override
	protected Map<Long, VersionTransferable> loadContent(DocumentStructureTransferable structure, Set<Long> ids) {
		Map<Long, VersionTransferable> versions = new HashMap<Long, VersionTransferable>();
		// The structure argument is not used; each id is fetched through the manager, and the
		// result is keyed by the id the returned transferable reports.
		for (Long versionId : ids) {
			T version = document.manager.getVersion(versionId);
			versions.put(version.getId(), version);
		}
		return versions;
	}

	@Override
	protected void sortChapter(Long parentId, final Comparator<Long> ids) {
		AbstractPartAdapter<M, D, H, C, T, ?> chapter = find(parentId);
		// Ids that resolve to a non-chapter part are skipped, since only chapters have a child
		// list to sort.
		if (chapter instanceof AbstractChapterAdapter) {
			Collections.sort(((AbstractChapterAdapter<M, D, H, C, T, ?>) chapter).getChildList(),
					new Comparator<AbstractPartAdapter<M, D, H, C, T, ?>>() {
						@Override
						public int compare(AbstractPartAdapter<M, D, H, C, T, ?> part1,
								AbstractPartAdapter<M, D, H, C, T, ?> part2) {
							// Parts are compared only by their element ids, so the base class's
							// comparator fully decides the order.
							return ids.compare(part1.getElementId(), part2.getElementId());
						}
					});
		}
	}

	@Override
	protected StructureProvider createStructureProvider() {
		// The order and parent map are fetched once, when the provider is made, and the provider
		// hands back those same objects on every call.
		final List<Long> order = getLocalOrder();
		final Map<Long, Long> parents = getLocalParentMap();
		return new StructureProvider() {

			@Override
			public List<Long> getOrder() {
				return order;
			}

			@Override
			public Long getParent(Long id) {
				return parents.get(id);
			}
		};
	}
}
