package com.obbebex.ite.model.common.api.document;

/**
 * Adapter lookup by id, narrowed to chapter types.
 */
public interface ChapterManager <A extends DocumentChapter> extends Manager<A> {
	public A getAdapter(long id);

}
