/*
 * Stand-in for the ITE server's API: the common part of the content of one version of an element
 * of a document (requirement and test definition documents), as the client sends it with a commit
 * and receives it with a version.
 */
package com.obbebex.ite.common.server.api;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The data every kind of document element may have: a document its title, alias, description,
 * meta data and import flag; a chapter its title; a part its text. The part id is the element's id
 * in its document. Each kind of document adds its own fields and its type of element.
 */
public abstract class DocumentElementContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private int documentPartId;
	private String title;
	private String alias;
	private String description;
	private TreeMap<String, String> metaData = new TreeMap<String, String>();
	private boolean onlyImportingAllowed;
	private String text;

	/**
	 * @return a copy that shares no changeable state with this content.
	 */
	public abstract DocumentElementContent copy();

	/**
	 * @return true if the element is a document.
	 */
	public abstract boolean isDocument();

	/**
	 * Copies the common data into the copy of a subclass.
	 */
	protected void copyTo(DocumentElementContent copy) {
		copy.documentPartId = documentPartId;
		copy.title = title;
		copy.alias = alias;
		copy.description = description;
		copy.metaData.putAll(metaData);
		copy.onlyImportingAllowed = onlyImportingAllowed;
		copy.text = text;
	}

	public int getDocumentPartId() {
		return documentPartId;
	}

	public void setDocumentPartId(int documentPartId) {
		this.documentPartId = documentPartId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the meta data itself (changes go into this content).
	 */
	public Map<String, String> getMetaData() {
		return metaData;
	}

	public boolean isOnlyImportingAllowed() {
		return onlyImportingAllowed;
	}

	public void setOnlyImportingAllowed(boolean onlyImportingAllowed) {
		this.onlyImportingAllowed = onlyImportingAllowed;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return true if the other content holds the same common data; the subclasses compare their
	 *         own.
	 */
	protected boolean equalsContent(DocumentElementContent other) {
		return documentPartId == other.documentPartId && onlyImportingAllowed == other.onlyImportingAllowed
				&& Objects.equals(title, other.title) && Objects.equals(alias, other.alias)
				&& Objects.equals(description, other.description) && metaData.equals(other.metaData)
				&& Objects.equals(text, other.text);
	}
}
