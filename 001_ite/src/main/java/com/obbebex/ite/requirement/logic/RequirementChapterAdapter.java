package com.obbebex.ite.requirement.logic;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.DocumentStructureEvent;
import com.obbebex.ite.model.common.api.document.FormatedDocumentText;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.requirement.api.RequirementChapter;
import com.obbebex.ite.requirement.server.api.RequirementElementContent;
import com.obbebex.ite.requirement.server.api.RequirementElementTransferable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A chapter of a requirement document: a title and the parts it holds, in order.
 */
public class RequirementChapterAdapter extends AbstractRequirementPart<RequirementChapter> implements
		RequirementChapter {

	private final List<AbstractRequirementPart<?>> children = new ArrayList<AbstractRequirementPart<?>>();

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
	protected RequirementElementContent.Type getType() {
		return RequirementElementContent.Type.CHAPTER;
	}

	@Override
	protected AbstractRequirementPart<?> createVersionAdapter(RequirementElementTransferable version) {
		return new RequirementChapterAdapter(manager, getDocument(), version);
	}

	@Override
	public Class<?> getElementClass() {
		return RequirementChapter.class;
	}

	@Override
	public String getName() {
		return NullSafeHelper.toString(getTitle());
	}

	public String getTitle() {
		return content().getTitle();
	}

	public void setTitle(String title) {
		edit().setTitle(title);
		changed("title", title);
	}

	// ------------------------------------------------------------------ children

	/**
	 * @return the parts of this chapter itself, in order.
	 */
	List<AbstractRequirementPart<?>> getChildList() {
		getDocument().checkLoaded();
		return children;
	}

	@Override
	public List<? extends DocumentPart> getChilds() {
		return Collections.unmodifiableList(new ArrayList<AbstractRequirementPart<?>>(getChildList()));
	}

	@Override
	public List<RequirementChapterAdapter> getSubChapters() {
		List<RequirementChapterAdapter> chapters = new ArrayList<RequirementChapterAdapter>();
		for (AbstractRequirementPart<?> child : getChildList()) {
			if (child instanceof RequirementChapterAdapter) {
				chapters.add((RequirementChapterAdapter) child);
			}
		}
		return chapters;
	}

	@Override
	public RequirementChapterAdapter createDocumentChapter() {
		return add(new RequirementChapterAdapter(manager, getDocument()));
	}

	@Override
	public Requirement createRequirement() {
		return add(new RequirementAdapter(manager, getDocument()));
	}

	@Override
	public FormatedDocumentText createFormatedDocumentText() {
		return add(new InfoTextAdapter(manager, getDocument()));
	}

	@Override
	public FormatedDocumentText createDocumentText() {
		return createFormatedDocumentText();
	}

	/**
	 * Adds a new part at the end of this chapter with a free part id of the document.
	 */
	private <P extends AbstractRequirementPart<?>> P add(P part) {
		part.initializeDocumentId(getDocument().nextPartId());
		part.setParent(this);
		getChildList().add(part);
		fireEvent(EventFactory.createObjectCreatedEvent(part));
		getDocument().structureChanged(part, this, null, DocumentStructureEvent.Type.ADD);
		return part;
	}

	/**
	 * Orders the parts of this chapter: the given ones first, in the given order, then the others
	 * as they were.
	 */
	@Override
	public void setOrder(List<? extends DocumentPart> parts) {
		List<AbstractRequirementPart<?>> ordered = new ArrayList<AbstractRequirementPart<?>>();
		for (DocumentPart part : parts) {
			if (getChildList().contains(part) && !ordered.contains(part)) {
				ordered.add((AbstractRequirementPart<?>) part);
			}
		}
		for (AbstractRequirementPart<?> child : getChildList()) {
			if (!ordered.contains(child)) {
				ordered.add(child);
			}
		}
		children.clear();
		children.addAll(ordered);
		getDocument().structureChanged(this, this, this, DocumentStructureEvent.Type.REORDER);
	}

	// ------------------------------------------------------------------ numbering

	@Override
	public String getChapter() {
		StringBuilder chapter = new StringBuilder();
		for (Integer number : getChapterNumbering()) {
			if (chapter.length() > 0) {
				chapter.append('.');
			}
			chapter.append(number);
		}
		return chapter.toString();
	}

	/**
	 * @return the position of each chapter from the top level down to this one among the chapters
	 *         of its parent, counted from 1; empty for the document.
	 */
	@Override
	public List<Integer> getChapterNumbering() {
		List<Integer> numbering = new ArrayList<Integer>();
		RequirementChapterAdapter chapter = this;
		while (chapter.getParent() != null) {
			numbering.add(0, Integer.valueOf(chapter.getParent().getSubChapters().indexOf(chapter) + 1));
			chapter = chapter.getParent();
		}
		return numbering;
	}

	@Override
	public int getChapterLevel() {
		return getDocument().getTreeCache().getTreeDepth(this);
	}
}
