/*
 * Stand-in for the ITE server's API: the content of one version of an element of a requirement
 * document, as the client sends it with a commit and receives it with a version.
 */
package com.obbebex.ite.requirement.server.api;

import com.obbebex.ite.common.server.api.DocumentElementContent;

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
public class RequirementElementContent extends DocumentElementContent {

	private static final long serialVersionUID = 1L;

	/**
	 * The type of the element.
	 */
	public enum Type {
		DOCUMENT, CHAPTER, REQUIREMENT, TEXT
	}

	private Type type;
	private ArrayList<Long> linkedDocuments = new ArrayList<Long>();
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

	@Override
	public RequirementElementContent copy() {
		RequirementElementContent copy = new RequirementElementContent(type);
		copyTo(copy);
		copy.linkedDocuments.addAll(linkedDocuments);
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

	@Override
	public boolean isDocument() {
		return type == Type.DOCUMENT;
	}

	/**
	 * @return the element ids of the linked documents itself (changes go into this content).
	 */
	public List<Long> getLinkedDocuments() {
		return linkedDocuments;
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
		if (type != other.type || !equalsContent(other) || issue != other.issue
				|| !linkedDocuments.equals(other.linkedDocuments) || !Objects.equals(stringId, other.stringId)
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
		return Objects.hash(type, Integer.valueOf(getDocumentPartId()), getTitle(), getText(), stringId);
	}
}
