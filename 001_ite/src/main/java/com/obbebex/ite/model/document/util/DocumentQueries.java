/*
 * Provides default implementations of Document's queries about a part or chapter, each forwarding
 * to the same query on the object passed in. An implementing document therefore answers these
 * queries without any tree logic of its own.
 */
package com.obbebex.ite.model.document.util;

import com.obbebex.ite.model.common.api.document.Document;
import com.obbebex.ite.model.common.api.document.DocumentChapter;
import com.obbebex.ite.model.common.api.document.DocumentPart;

import java.util.List;

/**
 * The queries of a document about one of its parts, answered by the part itself.
 */
public interface DocumentQueries extends Document {

	/**
	 * The answer depends only on the part passed in; this document's own state is never consulted.
	 */
	@Override
	default DocumentChapter getParent(DocumentPart part) {
		return part.getParent();
	}

	@Override
	default List<? extends DocumentPart> getChildren(DocumentChapter in) {
		return in.getChilds();
	}

	@Override
	default boolean hasChildren(DocumentChapter in) {
		return in.hasChilds();
	}

	@Override
	default List<? extends DocumentChapter> getParentPath(DocumentPart part) {
		return part.getParentPath();
	}

	@Override
	default int getPositionInDocument(DocumentPart part) {
		return part.getPositionInDocument();
	}

	@Override
	default int getPositionInParentChapter(DocumentPart part) {
		return part.getPositionInParentChapter();
	}

	@Override
	default String getChapter(DocumentChapter part) {
		return part.getChapter();
	}

	@Override
	default List<Integer> getChapterNumbering(DocumentChapter part) {
		return part.getChapterNumbering();
	}

	@Override
	default int getChapterLevel(DocumentChapter part) {
		return part.getChapterLevel();
	}

	@Override
	default List<? extends DocumentChapter> getSubChapter(DocumentChapter part) {
		return part.getSubChapters();
	}
}
