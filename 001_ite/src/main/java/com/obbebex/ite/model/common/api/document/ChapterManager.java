/*
 * Narrows Manager to adapters that are both document chapters and id providers.
 */
package com.obbebex.ite.model.common.api.document;

import com.obbebex.ite.model.common.api.service.IdProvider;

public interface ChapterManager <A extends DocumentChapter & IdProvider> extends Manager<A> {
	public A getAdapter(long id);

}
