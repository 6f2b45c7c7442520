/*
 * Extends chapter management for documents with lookup of document parts by id and access to the
 * chapter and base type managers. It also supplies the persistence and class type that
 * AbstractDocumentStructure uses when saving, and finds version transferables for a set of element
 * ids.
 */
package com.obbebex.ite.model.common.api.document;

import com.obbebex.ite.common.server.api.DocumentStructureTransferable;
import com.obbebex.ite.model.document.util.AbstractAdapter;
import com.obbebex.ite.model.document.util.StructurePersistence;
import com.obbebex.ite.versioning.server.api.VersionTransferable;

import java.util.Map;
import java.util.Set;

public interface DocumentManager extends ChapterManager<Document> {

	public Document getAdapter(long id);
	
	public AbstractAdapter<?, ?, ?> getDocumentPart(Long childId);
	
	public ChapterManager<? extends DocumentChapter> getChapterManager();
	
	public Manager<?> getBaseTypeManager();
	
	public StructurePersistence getModelPersistence();

	public String getPersistenceClassType();
	
	public Map<Long, VersionTransferable> findElements(final DocumentStructureTransferable model, final Set<Long> elementIds);
}
