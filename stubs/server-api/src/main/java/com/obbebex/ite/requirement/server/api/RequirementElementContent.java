/*
 * Stand-in for the ITE server's API: the content of one version of an element of a requirement
 * document, as the client sends it with a commit and receives it with a version.
 */
package com.obbebex.ite.requirement.server.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The data of a requirement document, chapter, requirement or info text. Each type uses the
 * fields its model element has: a document its title, alias, description, meta data, import flag
 * and linked documents; a chapter its title; a requirement its text, images, string id, issue,
 * short description, priority and links; an info text its text and images. The part id is the
 * element's id in its document (the requirement id of a requirement).
 */
public class RequirementElementContent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The type of the element.
	 */
	public enum Type {
		DOCUMENT, CHAPTER, REQUIREMENT, TEXT
	}

	private Type type;
	private int documentPartId;
	private String title;
	private String alias;
	private String description;
	private TreeMap<String, String> metaData = new TreeMap<String, String>();
	private boolean onlyImportingAllowed;
	private ArrayList<Long> linkedDocuments = new ArrayList<Long>();
	private String text;
	private TreeMap<String, byte[]> images = new TreeMap<String, byte[]>();
	private String stringId;
	private int issue;
	private String shortDescription;
	private String priority;
	/** Element id of each linked requirement, mapped to the id of the linked version. */
	private LinkedHashMap<Long, Long> links = new LinkedHashMap<Long, Long>();

	public RequirementElementContent(Type type) {
		this.type = type;
	}

	/**
	 * @return a copy that shares no changeable state with this content.
	 */
	public RequirementElementContent copy() {
		RequirementElementContent copy = new RequirementElementContent(type);
		copy.documentPartId = documentPartId;
		copy.title = title;
		copy.alias = alias;
		copy.description = description;
		copy.metaData.putAll(metaData);
		copy.onlyImportingAllowed = onlyImportingAllowed;
		copy.linkedDocuments.addAll(linkedDocuments);
		copy.text = text;
		copy.images.putAll(images);
		copy.stringId = stringId;
		copy.issue = issue;
		copy.shortDescription = shortDescription;
		copy.priority = priority;
		copy.links.putAll(links);
		return copy;
	}

	public Type getType() {
		return type;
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

	/**
	 * @return the element ids of the linked documents itself (changes go into this content).
	 */
	public List<Long> getLinkedDocuments() {
		return linkedDocuments;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the images by name itself (changes go into this content).
	 */
	public Map<String, byte[]> getImages() {
		return images;
	}

	public String getStringId() {
		return stringId;
	}

	public void setStringId(String stringId) {
		this.stringId = stringId;
	}

	public int getIssue() {
		return issue;
	}

	public void setIssue(int issue) {
		this.issue = issue;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	/**
	 * @return the links itself (changes go into this content).
	 */
	public Map<Long, Long> getLinks() {
		return links;
	}

	/**
	 * Equal contents hold the same values; images are compared by their bytes.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RequirementElementContent)) {
			return false;
		}
		RequirementElementContent other = (RequirementElementContent) obj;
		if (type != other.type || documentPartId != other.documentPartId
				|| onlyImportingAllowed != other.onlyImportingAllowed || issue != other.issue
				|| !Objects.equals(title, other.title) || !Objects.equals(alias, other.alias)
				|| !Objects.equals(description, other.description) || !metaData.equals(other.metaData)
				|| !linkedDocuments.equals(other.linkedDocuments) || !Objects.equals(text, other.text)
				|| !Objects.equals(stringId, other.stringId)
				|| !Objects.equals(shortDescription, other.shortDescription)
				|| !Objects.equals(priority, other.priority) || !links.equals(other.links)
				|| !images.keySet().equals(other.images.keySet())) {
			return false;
		}
		for (Map.Entry<String, byte[]> image : images.entrySet()) {
			if (!Arrays.equals(image.getValue(), other.images.get(image.getKey()))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, Integer.valueOf(documentPartId), title, text, stringId);
	}
}
