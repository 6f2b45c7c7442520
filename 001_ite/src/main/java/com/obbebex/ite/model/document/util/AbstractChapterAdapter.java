package com.obbebex.ite.model.document.util;

import com.obbebex.ite.common.server.api.DocumentElementContent;
import com.obbebex.ite.common.server.api.DocumentElementTransferable;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.model.common.api.document.DocumentChapter;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.DocumentStructureEvent;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.event.util.EventFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A chapter of a document of a document plug-in: a title and the parts it holds, in order. The
 * document itself is the root chapter.
 *
 * @param <M>
 *            the manager of the plug-in's documents
 * @param <D>
 *            the document of the plug-in
 * @param <H>
 *            the model type of the plug-in's chapters
 * @param <C>
 *            the content of a version
 * @param <T>
 *            the transferable of a version
 * @param <V>
 *            the model type of the chapter
 */
public abstract class AbstractChapterAdapter<M extends AbstractDocumentManager<D, C, T>,
		D extends AbstractDocumentAdapter<M, D, H, C, T, ?>, H extends DocumentChapter,
		C extends DocumentElementContent, T extends DocumentElementTransferable<C>, V extends Version>
		extends AbstractPartAdapter<M, D, H, C, T, V> implements DocumentChapter {

	private final List<AbstractPartAdapter<M, D, H, C, T, ?>> children =
			new ArrayList<AbstractPartAdapter<M, D, H, C, T, ?>>();

	/**
	 * Creates a new, uncommitted chapter.
	 */
	protected AbstractChapterAdapter(M manager, D document) {
		super(manager, document);
	}

	/**
	 * Creates the chapter of a committed version.
	 */
	protected AbstractChapterAdapter(M manager, D document, T version) {
		super(manager, document, version);
	}

	@Override
	public String getName() {
		return NullSafeHelper.toString(getTitle());
	}

	@Override
	public String getTitle() {
		return content().getTitle();
	}

	@Override
	public void setTitle(String title) {
		edit().setTitle(title);
		changed("title", title);
	}

	/**
	 * @return the parts of this chapter itself, in order.
	 */
	List<AbstractPartAdapter<M, D, H, C, T, ?>> getChildList() {
		getDocument().checkLoaded();
		return children;
	}

	@Override
	public List<? extends DocumentPart> getChilds() {
		return Collections.unmodifiableList(new ArrayList<AbstractPartAdapter<M, D, H, C, T, ?>>(getChildList()));
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<H> getSubChapters() {
		List<H> chapters = new ArrayList<H>();
		for (AbstractPartAdapter<M, D, H, C, T, ?> child : getChildList()) {
			if (child instanceof AbstractChapterAdapter) {
				chapters.add((H) child);
			}
		}
		return chapters;
	}

	@Override
	@SuppressWarnings("unchecked")
	public H createDocumentChapter() {
		return (H) add(getDocument().createChapter());
	}

	/**
	 * Adds a new part at the end of this chapter with a free part id of the document.
	 */
	protected <P extends AbstractPartAdapter<M, D, H, C, T, ?>> P add(P part) {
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
	@SuppressWarnings("unchecked")
	public void setOrder(List<? extends DocumentPart> parts) {
		List<AbstractPartAdapter<M, D, H, C, T, ?>> ordered =
				new ArrayList<AbstractPartAdapter<M, D, H, C, T, ?>>();
		for (DocumentPart part : parts) {
			if (getChildList().contains(part) && !ordered.contains(part)) {
				ordered.add((AbstractPartAdapter<M, D, H, C, T, ?>) part);
			}
		}
		for (AbstractPartAdapter<M, D, H, C, T, ?> child : getChildList()) {
			if (!ordered.contains(child)) {
				ordered.add(child);
			}
		}
		children.clear();
		children.addAll(ordered);
		getDocument().structureChanged(this, this, this, DocumentStructureEvent.Type.REORDER);
	}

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
		AbstractChapterAdapter<M, D, H, C, T, ?> chapter = this;
		while (chapter.getParentChapter() != null) {
			numbering.add(0, Integer.valueOf(chapter.getParentChapter().getSubChapters().indexOf(chapter) + 1));
			chapter = chapter.getParentChapter();
		}
		return numbering;
	}

	@Override
	public int getChapterLevel() {
		return getDocument().getTreeCache().getTreeDepth(this);
	}
}
