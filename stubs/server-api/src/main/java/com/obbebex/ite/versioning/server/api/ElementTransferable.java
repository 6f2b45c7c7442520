/*
 * Stand-in for the ITE server's API: the common part of the transferables that hold one content
 * object: those of the elements the client only reads and versions (procedures, test runs and
 * their results, TRM server configurations, campaigns) and those of the elements it changes
 * (document elements, validation matrices, default sets).
 */
package com.obbebex.ite.versioning.server.api;

import java.io.Serializable;

/**
 * One version of such an element: its ids, its version data and its content, an immutable value.
 * Each kind of element has its own subclass, so that the client caches each kind apart. A subclass
 * whose content can be changed keeps and hands out copies of it.
 *
 * @param <C>
 *            the content of a version
 */
public abstract class ElementTransferable<C extends Serializable> implements VersionTransferable {

	private static final long serialVersionUID = 1L;

	private final long id;
	private final VersionMetaData versionMetaData;
	private final C content;

	protected ElementTransferable(long id, VersionMetaData versionMetaData, C content) {
		this.id = id;
		this.versionMetaData = versionMetaData;
		this.content = copy(content);
	}

	/**
	 * @return the content to keep or to hand out: the content itself, which the elements the
	 *         client only reads do not change; a copy for a changeable content.
	 */
	protected C copy(C original) {
		return original;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public long getVersionId() {
		return versionMetaData.getVersionId();
	}

	@Override
	public VersionMetaData getVersionMetaData() {
		return versionMetaData;
	}

	public C getContent() {
		return copy(content);
	}
}
