/*
 * Base for versioned adapters that stand for parts of a document. It hands element, version and
 * persistence arguments to the versioning base class unchanged and adds one duty: setting the
 * part's document id.
 */
package com.obbebex.ite.model.document.util;

import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.versioning.AbstractVersion;
import com.obbebex.ite.model.common.api.versioning.ModelPersistence;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.versioning.server.api.VersionTransferable;

public abstract class AbstractAdapter<E extends DocumentPartElement, T extends VersionTransferable, V extends Version> extends AbstractVersion<E, T, V> implements DocumentPart {

	public AbstractAdapter(long elementId, ModelPersistence persistence) {
		super(elementId, persistence);
	}

	public AbstractAdapter(E element, T version, ModelPersistence persistence) {
		super(element, version, persistence);
	}

	public AbstractAdapter(E element, T basedOnVersion, T latestVersion, ModelPersistence persistence) {
		super(element, basedOnVersion, latestVersion, persistence);
	}

	public AbstractAdapter(T version, ModelPersistence persistence) {
		super(version, persistence);
	}

	/**
	 * Subclasses assign the numeric document id of the part this adapter represents.
	 */
	abstract public void initializeDocumentId(int id);

}
