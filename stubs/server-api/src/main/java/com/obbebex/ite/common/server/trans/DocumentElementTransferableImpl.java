/*
 * Stand-in for the ITE server's API: the common part of the transferable classes of a version of
 * an element of a document (requirement and test definition documents).
 */
package com.obbebex.ite.common.server.trans;

import com.obbebex.ite.common.server.api.DocumentElementContent;
import com.obbebex.ite.common.server.api.DocumentElementTransferable;
import com.obbebex.ite.versioning.server.api.ElementTransferable;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

/**
 * Immutable value object of a {@link DocumentElementTransferable}. Each kind of document has its
 * own subclass, so that the client caches each kind apart.
 *
 * @param <C>
 *            the content of a version
 */
public abstract class DocumentElementTransferableImpl<C extends DocumentElementContent> extends
		ElementTransferable<C> implements DocumentElementTransferable<C> {

	private static final long serialVersionUID = 1L;

	private final long documentElementId;

	protected DocumentElementTransferableImpl(long id, long documentElementId, VersionMetaData versionMetaData,
			C content) {
		super(id, versionMetaData, content);
		this.documentElementId = documentElementId;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected C copy(C original) {
		return (C) original.copy();
	}

	@Override
	public long getDocumentElementId() {
		return documentElementId;
	}
}
