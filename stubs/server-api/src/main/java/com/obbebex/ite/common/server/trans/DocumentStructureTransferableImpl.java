/*
 * Stand-in for the ITE server's API: the transferable class of the structure of a document
 * version.
 */
package com.obbebex.ite.common.server.trans;

import com.obbebex.ite.common.server.api.DocumentStructureTransferable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Immutable value object of a {@link DocumentStructureTransferable}: the parts in document order,
 * each with its parent (the document's element id for a top-level part), its version and the
 * time of that version.
 */
public class DocumentStructureTransferableImpl implements DocumentStructureTransferable, Serializable {

	private static final long serialVersionUID = 1L;

	private final long documentElementId;
	private final long documentVersionId;
	private final List<Long> orderedElementIds;
	private final Map<Long, Long> parentElementIds;
	private final Map<Long, Long> versionIds;
	private final Map<Long, Long> modificationDates;

	public DocumentStructureTransferableImpl(long documentElementId, long documentVersionId,
			List<Long> orderedElementIds, Map<Long, Long> parentElementIds, Map<Long, Long> versionIds,
			Map<Long, Long> modificationDates) {
		this.documentElementId = documentElementId;
		this.documentVersionId = documentVersionId;
		this.orderedElementIds = new ArrayList<Long>(orderedElementIds);
		this.parentElementIds = new HashMap<Long, Long>(parentElementIds);
		this.versionIds = new HashMap<Long, Long>(versionIds);
		this.modificationDates = new HashMap<Long, Long>(modificationDates);
	}

	@Override
	public long getDocumentElementId() {
		return documentElementId;
	}

	@Override
	public long getDocumentVersionId() {
		return documentVersionId;
	}

	@Override
	public List<Long> getOrderedElementIds() {
		return Collections.unmodifiableList(orderedElementIds);
	}

	@Override
	public Long getParentElementId(Long elementId) {
		return parentElementIds.get(elementId);
	}

	@Override
	public Long getVersionId(Long elementId) {
		return versionIds.get(elementId);
	}

	@Override
	public Long getModificationDate(Long elementId) {
		return modificationDates.get(elementId);
	}
}
