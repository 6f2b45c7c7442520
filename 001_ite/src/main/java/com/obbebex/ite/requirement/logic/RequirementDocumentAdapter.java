/*
 * Binds requirement documents to the generic document base: the content type, how committed
 * versions of the document and of its parts are rebuilt, and a list of links to other requirement
 * documents. Links are stored as element ids, and every read maps each stored id through
 * manager.getCurrentId. Before a commit, checkLinkTargets either rejects or first commits
 * unversioned link targets, and prepareCommit replaces each stored id by its current id.
 * Requirement lookups scan getAllParts for RequirementAdapter instances.
 */
package com.obbebex.ite.requirement.logic;

import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.FormatedDocumentText;
import com.obbebex.ite.model.common.api.exception.ErrorCodes;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.model.document.util.AbstractDocumentAdapter;
import com.obbebex.ite.model.document.util.AbstractPartAdapter;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.requirement.api.RequirementChapter;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.server.api.RequirementElementContent;
import com.obbebex.ite.requirement.server.api.RequirementElementTransferable;

import java.util.ArrayList;
import java.util.List;

/**
 * A requirement document: its own data (title, alias, description, meta data, linked documents)
 * and, as the root chapter, its parts (see {@link AbstractDocumentAdapter}).
 */
public class RequirementDocumentAdapter extends
		AbstractDocumentAdapter<RequirementManager, RequirementDocumentAdapter, RequirementChapter,
		RequirementElementContent, RequirementElementTransferable, RequirementDocument> implements
		RequirementDocument {

	/**
	 * Creates a new, uncommitted document with an empty title and alias.
	 */
	RequirementDocumentAdapter(RequirementManager manager) {
		super(manager);
	}

	/**
	 * Creates the document of a committed version.
	 *
	 * @param latest
	 *            false for an older version, which shows no parts
	 */
	RequirementDocumentAdapter(RequirementManager manager, RequirementElementTransferable version, boolean latest) {
		super(manager, version, latest);
	}

	@Override
	protected RequirementElementContent createContent() {
		return new RequirementElementContent(RequirementElementContent.Type.DOCUMENT);
	}

	@Override
	protected RequirementDocumentAdapter createVersionAdapter(RequirementElementTransferable version) {
		// Versions built here pass latest=false, so an older document version shows no parts.
		return new RequirementDocumentAdapter(manager, version, false);
	}

	@Override
	public Class<?> getElementClass() {
		return RequirementDocument.class;
	}

	@Override
	public boolean isLinked(RequirementDocument document) {
		// The argument must be a RequirementDocumentAdapter, or the cast throws
		// ClassCastException.
		long id = ((RequirementDocumentAdapter) document).getElementId();
		for (Long linked : content().getLinkedDocuments()) {
			// Compares the mapped id, not the stored one: a stored 7 that getCurrentId maps to 12
			// matches a document whose element id is 12.
			if (manager.getCurrentId(linked) == id) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void linkDocument(RequirementDocument document) throws MissingRightException {
		// The role check comes first, so a user without the role gets MissingRightException even
		// when the document is already linked.
		manager.checkRole();
		if (!isLinked(document)) {
			// Writes go through edit() while reads use content(); because of the isLinked guard,
			// linking the same document twice adds nothing and fires no event.
			edit().getLinkedDocuments().add(((RequirementDocumentAdapter) document).getElementId());
			changed("linkedDocuments", document);
			fireEvent(EventFactory.createLinkingChangeEvent(this, document, false));
		}
	}

	/**
	 * Linked documents must be committed; with dependencies an uncommitted one is committed first.
	 */
	@Override
	protected void checkLinkTargets(boolean withDependencies, boolean withDocument)
			throws UncommitedLinkTargetException, MissingRightException {
		for (Long id : content().getLinkedDocuments()) {
			// Stored ids are mapped before lookup; a null result is skipped, and only unversioned
			// targets are checked.
			RequirementDocumentAdapter document = manager.getDocument(manager.getCurrentId(id));
			if (document != null && document.isUnversioned()) {
				if (!withDependencies) {
					throw new UncommitedLinkTargetException("The linked document " + document.getName()
							+ " is not committed.", ErrorCodes.LINKED_REQUIREMENT_NOT_COMMITED, document);
				}
				// The target is committed with an empty comment before this document's commit goes
				// on; an exception from it leaves this check.
				document.commitAll("", false, false);
			}
		}
	}

	@Override
	protected void prepareCommit(RequirementElementContent content) {
		// Each id is replaced by getCurrentId of it, in order and keeping duplicates; the same
		// list object is cleared and refilled rather than swapped.
		List<Long> linked = new ArrayList<Long>();
		for (Long id : content.getLinkedDocuments()) {
			linked.add(Long.valueOf(manager.getCurrentId(id)));
		}
		content.getLinkedDocuments().clear();
		content.getLinkedDocuments().addAll(linked);
	}

	@Override
	protected AbstractPartAdapter<RequirementManager, RequirementDocumentAdapter, RequirementChapter,
			RequirementElementContent, RequirementElementTransferable, ?> createPart(
			RequirementElementTransferable version) {
		// The type is the one each adapter's createContent set; DOCUMENT or any other type reaches
		// default and throws IllegalArgumentException.
		switch (version.getContent().getType()) {
		case CHAPTER:
			return new RequirementChapterAdapter(manager, this, version);
		case REQUIREMENT:
			return new RequirementAdapter(manager, this, version);
		case TEXT:
			return new InfoTextAdapter(manager, this, version);
		default:
			throw new IllegalArgumentException("No part of a document: " + version.getContent().getType());
		}
	}

	@Override
	protected RequirementChapterAdapter createChapter() {
		return new RequirementChapterAdapter(manager, this);
	}

	@Override
	public Requirement createRequirement() {
		return add(new RequirementAdapter(manager, this));
	}

	@Override
	public FormatedDocumentText createFormatedDocumentText() {
		return add(new InfoTextAdapter(manager, this));
	}

	@Override
	public FormatedDocumentText createDocumentText() {
		return createFormatedDocumentText();
	}

	@Override
	public Requirement getRequirement(int requirementId) {
		DocumentPart part = getDocumentPart(requirementId);
		// A chapter or text with that id gives null, and so does a null from getDocumentPart,
		// since instanceof fails on null.
		return part instanceof Requirement ? (Requirement) part : null;
	}

	@Override
	public Requirement getRequirement(String requirementStringId) {
		// Linear scan that returns the first match; requirementStringId must not be null, because
		// equals is called on it.
		for (AbstractPartAdapter<?, ?, ?, ?, ?, ?> part : getAllParts()) {
			if (part instanceof RequirementAdapter
					&& requirementStringId.equals(((RequirementAdapter) part).getRequirementStringId())) {
				return (RequirementAdapter) part;
			}
		}
		return null;
	}

	@Override
	public List<Integer> getRequirementIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (AbstractPartAdapter<?, ?, ?, ?, ?, ?> part : getAllParts()) {
			if (part instanceof RequirementAdapter) {
				// Collects document ids, not element ids, in getAllParts order.
				ids.add(Integer.valueOf(part.getDocumentId()));
			}
		}
		return ids;
	}
}
