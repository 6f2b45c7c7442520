/*
 * Supplies the requirement-specific parts of a chapter to the generic chapter base. These are the
 * content type a new chapter carries, how a committed version is wrapped, and factories that add a
 * new requirement or info text to this chapter. Both constructors take the owning document, so
 * every part created here belongs to that document.
 */
package com.obbebex.ite.requirement.logic;

import com.obbebex.ite.model.common.api.document.FormatedDocumentText;
import com.obbebex.ite.model.document.util.AbstractChapterAdapter;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.requirement.api.RequirementChapter;
import com.obbebex.ite.requirement.server.api.RequirementElementContent;
import com.obbebex.ite.requirement.server.api.RequirementElementTransferable;

/**
 * A chapter of a requirement document: a title and the parts it holds, in order.
 */
public class RequirementChapterAdapter extends
		AbstractChapterAdapter<RequirementManager, RequirementDocumentAdapter, RequirementChapter,
		RequirementElementContent, RequirementElementTransferable, RequirementChapter> implements RequirementChapter {

	/**
	 * Creates a new, uncommitted chapter.
	 */
	RequirementChapterAdapter(RequirementManager manager, RequirementDocumentAdapter document) {
		super(manager, document);
	}

	/**
	 * Creates the chapter of a committed version.
	 */
	RequirementChapterAdapter(RequirementManager manager, RequirementDocumentAdapter document,
			RequirementElementTransferable version) {
		super(manager, document, version);
	}

	@Override
	protected RequirementElementContent createContent() {
		// Marks the content as a chapter. RequirementDocumentAdapter.createPart switches on this
		// type when it rebuilds parts from committed versions, so another type here would rebuild
		// the chapter as a different part kind.
		return new RequirementElementContent(RequirementElementContent.Type.CHAPTER);
	}

	@Override
	protected RequirementChapterAdapter createVersionAdapter(RequirementElementTransferable version) {
		// The version adapter is built against this chapter's document, so an older chapter
		// version uses the same document and manager.
		return new RequirementChapterAdapter(manager, getDocument(), version);
	}

	@Override
	public Class<?> getElementClass() {
		return RequirementChapter.class;
	}

	@Override
	public Requirement createRequirement() {
		// The new part is given getDocument() as its document, not this chapter, and add then
		// places it here and returns it typed.
		return add(new RequirementAdapter(manager, getDocument()));
	}

	@Override
	public FormatedDocumentText createFormatedDocumentText() {
		return add(new InfoTextAdapter(manager, getDocument()));
	}

	@Override
	public FormatedDocumentText createDocumentText() {
		// Both entry points create the same InfoTextAdapter kind of part.
		return createFormatedDocumentText();
	}
}
