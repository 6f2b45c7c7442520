package com.obbebex.ite.model.document.util;

import com.obbebex.ite.common.server.api.AbstractFileController;
import com.obbebex.ite.common.server.api.DocumentElementContent;
import com.obbebex.ite.common.server.api.DocumentElementTransferable;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.Pair;
import com.obbebex.ite.model.common.api.IteTreeItem;
import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeService;
import com.obbebex.ite.model.common.api.attributes.AttributeSet;
import com.obbebex.ite.model.common.api.attributes.AttributeSetService;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.document.DocumentChapter;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.DocumentStructureEvent;
import com.obbebex.ite.model.common.api.document.DuplicateIdException;
import com.obbebex.ite.model.common.api.document.IllegalMoveException;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.model.common.api.file.AttachedFileHierarchy;
import com.obbebex.ite.model.common.api.file.AttachedFileProvider;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.common.impl.attributes.AbstractAttribute;
import com.obbebex.ite.model.common.impl.attributes.AttributeFactory;
import com.obbebex.ite.model.common.impl.attributes.AttributeManager;
import com.obbebex.ite.model.common.impl.attributes.AttributeManagerCache;
import com.obbebex.ite.model.common.impl.attributes.AttributeVendor;
import com.obbebex.ite.model.common.impl.file.AttachedFileHierarchyAdapter;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.versioning.util.AbstractVersionProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Base of the elements of a document of a document plug-in (requirement and test definition
 * documents): a versioned element (its committed version is the server's transferable, its
 * uncommitted changes a {@link ContentElement}) placed in the tree of its document. It owns generic
 * attributes (through the model's attribute service; an uncommitted element keeps them until its
 * commit) and attached files.
 *
 * @param <M>
 *            the manager of the plug-in's documents
 * @param <D>
 *            the document of the plug-in
 * @param <H>
 *            the model type of the plug-in's chapters, the type of a parent
 * @param <C>
 *            the content of a version
 * @param <T>
 *            the transferable of a version
 * @param <V>
 *            the model type of the element
 */
public abstract class AbstractPartAdapter<M extends AbstractDocumentManager<D, C, T>,
		D extends AbstractDocumentAdapter<M, D, H, C, T, ?>, H extends DocumentChapter,
		C extends DocumentElementContent, T extends DocumentElementTransferable<C>, V extends Version>
		extends AbstractAdapter<ContentElement<C>, T, V> implements AttributeVendor {

	protected final M manager;

	/** The document; null only while the document itself is built. */
	private D document;

	/** The chapter holding this part; null for a document and for an older version. */
	private AbstractChapterAdapter<M, D, H, C, T, ?> parent;

	/** The content of {@link #contentVersion}, read once. */
	private C versionContent;
	private T contentVersion;

	/** The attributes of an uncommitted element, added to the attribute service by the commit. */
	private final Map<String, Attribute> localAttributes = new LinkedHashMap<String, Attribute>();

	private AttachedFileHierarchy attachedFiles;

	/** The object another plug-in keeps with this element, made on first use. */
	private Object companion;

	/**
	 * Creates a new, uncommitted element.
	 */
	protected AbstractPartAdapter(M manager, D document) {
		super(manager.generateLocalId(), manager.getPersistence());
		this.manager = manager;
		this.document = document;
	}

	/**
	 * Creates the element of a committed version.
	 */
	protected AbstractPartAdapter(M manager, D document, T version) {
		super(version, manager.getPersistence());
		this.manager = manager;
		this.document = document;
	}

	/**
	 * @return a new, empty content of the element's type.
	 */
	protected abstract C createContent();

	/**
	 * @return an element of the same type for an older version.
	 */
	protected abstract AbstractPartAdapter<M, D, H, C, T, ?> createVersionAdapter(T version);

	/**
	 * @return the current content: the uncommitted one, else the committed one; not to be changed.
	 */
	protected C content() {
		ContentElement<C> element = getElement();
		if (element != null) {
			return element.getContent();
		}
		T version = getVersion();
		if (version != contentVersion) {
			versionContent = version.getContent();
			contentVersion = version;
		}
		return versionContent;
	}

	/**
	 * @return the uncommitted content, made from the committed one if there is none yet.
	 */
	protected C edit() {
		return getCheckedElement().getContent();
	}

	/**
	 * Finishes a change of the uncommitted content: hands it to the persistence, drops it if it
	 * equals the committed content again and tells the listeners.
	 */
	protected void changed(String property, Object value) {
		getElement().changed();
		checkIfCurrent();
		fireEvent(EventFactory.createPropertyChangeEvent(this, property, value));
	}

	@Override
	protected ContentElement<C> createNewElement() {
		return new ContentElement<C>(getModelPersistence(), createContent());
	}

	@Override
	protected void fillElement(ContentElement<C> element, T version) {
		element.setContent(version.getContent());
	}

	@Override
	protected boolean areContentsEquals(ContentElement<C> element, T version) {
		return element.getContent().equals(version.getContent());
	}

	@Override
	protected AbstractVersionProxy<T> getAsyncProxy() {
		return manager.getProxy();
	}

	@Override
	protected Pair<? extends V, T> lookupVersion(long versionId) {
		T version = manager.getProxy().getVersion(versionId);
		if (version == null) {
			version = manager.getProxy().forceLoadVersion(versionId);
		}
		if (version == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		V adapter = (V) createVersionAdapter(version);
		return new Pair<V, T>(adapter, version);
	}

	@Override
	protected void fireEvent(IteEvent event) {
		// The versioning state is set while the element is built, before the manager is known.
		if (manager != null) {
			manager.fireEvent(event);
		}
	}

	@Override
	public void initializeDocumentId(int id) {
		ContentElement<C> element = getElement();
		if (element != null) {
			element.getContent().setDocumentPartId(id);
		}
	}

	public D getDocument() {
		return document;
	}

	protected void setDocument(D document) {
		this.document = document;
	}

	/**
	 * @return the chapter holding this part, as the plug-in's chapter type.
	 */
	@SuppressWarnings("unchecked")
	public H getParent() {
		return (H) parent;
	}

	AbstractChapterAdapter<M, D, H, C, T, ?> getParentChapter() {
		return parent;
	}

	void setParent(AbstractChapterAdapter<M, D, H, C, T, ?> parent) {
		this.parent = parent;
	}

	public List<? extends DocumentPart> getChilds() {
		return Collections.emptyList();
	}

	public boolean hasChilds() {
		return !getChilds().isEmpty();
	}

	public boolean isLeaf() {
		return !hasChilds();
	}

	public int getPositionInDocument() {
		return getDocument().getTreeCache().getPositionInTree(this);
	}

	public int getPositionInParentChapter() {
		return parent == null ? 0 : parent.getChildList().indexOf(this);
	}

	/**
	 * @return the chapters from the document down to the parent of this part.
	 */
	@SuppressWarnings("unchecked")
	public List<H> getParentPath() {
		LinkedList<H> path = new LinkedList<H>();
		for (AbstractChapterAdapter<M, D, H, C, T, ?> chapter = parent; chapter != null; chapter = chapter
				.getParentChapter()) {
			path.addFirst((H) chapter);
		}
		return path;
	}

	@SuppressWarnings("unchecked")
	public void moveTo(DocumentChapter target) throws IllegalMoveException {
		if (!(target instanceof AbstractChapterAdapter)
				|| ((AbstractChapterAdapter<?, ?, ?, ?, ?, ?>) target).getDocument() != document || parent == null) {
			throw new IllegalMoveException("A part can only be moved into a chapter of its document.");
		}
		AbstractChapterAdapter<M, D, H, C, T, ?> chapter = (AbstractChapterAdapter<M, D, H, C, T, ?>) target;
		for (IteTreeItem item = chapter; item != null; item = item.getParent()) {
			if (item == this) {
				throw new IllegalMoveException("A chapter cannot be moved into itself.");
			}
		}
		AbstractChapterAdapter<M, D, H, C, T, ?> oldParent = parent;
		oldParent.getChildList().remove(this);
		chapter.getChildList().add(this);
		parent = chapter;
		document.structureChanged(this, chapter, oldParent, DocumentStructureEvent.Type.MOVE);
	}

	public void moveToPositionInParentChapter(int position) {
		if (parent == null) {
			throw new UnsupportedOperationException("A document has no position in a chapter.");
		}
		List<AbstractPartAdapter<M, D, H, C, T, ?>> siblings = parent.getChildList();
		siblings.remove(this);
		siblings.add(Math.max(0, Math.min(position, siblings.size())), this);
		document.structureChanged(this, parent, parent, DocumentStructureEvent.Type.REORDER);
	}

	/**
	 * Removes the part and its children from the document; a committed part is deleted on the
	 * server with the next commit of the document's structure.
	 */
	public void delete() {
		if (parent == null) {
			throw new UnsupportedOperationException("Only parts of a document are deleted this way.");
		}
		AbstractChapterAdapter<M, D, H, C, T, ?> oldParent = parent;
		oldParent.getChildList().remove(this);
		parent = null;
		removed();
		document.structureChanged(this, null, oldParent, DocumentStructureEvent.Type.REMOVE);
	}

	/**
	 * Marks this part and its children as removed from the document.
	 */
	void removed() {
		for (DocumentPart child : new ArrayList<DocumentPart>(getChilds())) {
			((AbstractPartAdapter<?, ?, ?, ?, ?, ?>) child).removed();
		}
		if (!isUnversioned()) {
			document.getDeletedIds().add(getElementId());
		}
		ContentElement<C> element = getElement();
		if (element != null) {
			getModelPersistence().notifyDelete(element);
		}
		fireEvent(EventFactory.createObjectDeletedEvent(this));
	}

	public int getDocumentId() {
		return content().getDocumentPartId();
	}

	public void setDocumentId(int documentId) throws DuplicateIdException {
		if (documentId == getDocumentId()) {
			return;
		}
		DocumentPart other = document.getDocumentPart(documentId);
		if (other != null) {
			throw new DuplicateIdException(other, documentId, document.getNextFreeDocumentId());
		}
		edit().setDocumentPartId(documentId);
		changed("documentId", Integer.valueOf(documentId));
	}

	/**
	 * Commits the content of this element alone (not the document's structure). A new element of
	 * an uncommitted document commits the document's own content first.
	 *
	 * @param major
	 *            true for a new major version
	 */
	@Override
	public void commitChanges(String comment, boolean major) throws UncommitedLinkTargetException,
			MissingRightException {
		manager.checkRole();
		if (getDocument() != this && getDocument().isUnversioned()) {
			getDocument().commitChanges(comment, major);
		}
		checkLinkTargets(false, false);
		commitContent(comment, major);
	}

	/**
	 * Checks that the elements this element links to are committed.
	 *
	 * @param withDependencies
	 *            true commits the documents of uncommitted targets first
	 * @param withDocument
	 *            true if the element's document is committed with it, so that uncommitted targets
	 *            in it are committed as well
	 */
	protected void checkLinkTargets(boolean withDependencies, boolean withDocument)
			throws UncommitedLinkTargetException, MissingRightException {
		// Elements without links have nothing to check.
	}

	/**
	 * @return true if the element links to an uncommitted element of its document, so that its
	 *         commit waits for that element.
	 */
	protected boolean hasUncommittedLinkTargets() {
		return false;
	}

	/**
	 * Links the latest versions of the elements this element links to, before a commit that asks
	 * for it.
	 */
	protected void updateLinks() {
		// Most elements link no versions.
	}

	/**
	 * Sends the uncommitted content, if there is any, to the server and takes the new version.
	 */
	void commitContent(String comment, boolean major) {
		if (!hasUncommitedChanges()) {
			return;
		}
		long oldId = getElementId();
		@SuppressWarnings("unchecked")
		C content = (C) edit().copy();
		prepareCommit(content);
		T version = manager.getController().commitElement(manager.getProjectId(),
				getDocument().getElementId(), isUnversioned() ? 0 : oldId, content, comment, major);
		setVersion(version);
		manager.getProxy().store(version);
		if (oldId != getElementId()) {
			manager.committed(oldId, this);
			for (Attribute attribute : localAttributes.values()) {
				getAttributeService().addAttribute(this, attribute);
			}
			localAttributes.clear();
		}
		fireEvent(EventFactory.createNewVersionEvent(this, getVersionMetaData()));
	}

	/**
	 * Brings the content to be committed up to date (e.g. the ids of linked elements).
	 */
	protected void prepareCommit(C content) {
		// Most elements send their content as it is.
	}

	protected AttributeService getAttributeService() {
		return manager.getServiceLookup().getSafeService(AttributeService.class);
	}

	public Attribute getAttribute(String name) {
		if (isUnversioned()) {
			return localAttributes.get(name);
		}
		return getAttributeService().getAttribute(this, name);
	}

	public Object getAttributeValue(String name) {
		Attribute attribute = getAttribute(name);
		return attribute == null ? null : attribute.getValue();
	}

	public Object setAttributeValue(String name, Object value) {
		if (isUnversioned()) {
			Attribute attribute = localAttributes.get(name);
			if (attribute == null) {
				return null;
			}
			attribute.setValue(value);
			return attribute.getValue();
		}
		return getAttributeService().setAttributeValue(this, name, value);
	}

	public void removeAttribute(String name) {
		if (isUnversioned()) {
			localAttributes.remove(name);
		}
		else {
			getAttributeService().deleteAttribute(this, name);
		}
	}

	public Attribute addAttribute(Attribute attribute) {
		if (isUnversioned()) {
			Attribute local = createAttribute(attribute.getType(), attribute.getName());
			local.setDescription(attribute.getDescription());
			local.setValue(attribute.getValue());
			local.addFlags(attribute.getFlags());
			return local;
		}
		return getAttributeService().addAttribute(this, attribute);
	}

	public Attribute createAttribute(AttributeType type, String name) {
		if (isUnversioned()) {
			if (localAttributes.containsKey(name)) {
				throw new IllegalArgumentException("Attribute name already exists: " + name);
			}
			Attribute attribute = AttributeFactory.getInstance().createAttribute(manager.getProjectId(),
					manager.generateLocalId(), name, null, type, null, 0L, new LocalAttributeManager());
			localAttributes.put(name, attribute);
			return attribute;
		}
		return getAttributeService().createAttribute(this, type, name);
	}

	public void assignAttributeSet(AttributeSet attributeSet) {
		manager.getServiceLookup().getSafeService(AttributeSetService.class).assignAttributeSet(this, attributeSet);
	}

	public void deassignAttributeSet() {
		manager.getServiceLookup().getSafeService(AttributeSetService.class).deassignAttributeSet(this);
	}

	public AttributeSet getAttributeSet() {
		return manager.getServiceLookup().getSafeService(AttributeSetService.class).getAttributeSet(this);
	}

	public Iterator<Attribute> getAttributeIterator() {
		return getAttributeList().iterator();
	}

	public List<Attribute> getAttributeList() {
		if (isUnversioned()) {
			return new ArrayList<Attribute>(localAttributes.values());
		}
		return getAttributeService().getAttributeList(this);
	}

	/**
	 * Keeps the attributes of an uncommitted element: their changes stay in the attribute objects.
	 */
	private final class LocalAttributeManager implements AttributeManager {

		@Override
		public void saveChanges(AbstractAttribute attribute) {
			// The values are kept by the attribute until the element is committed.
		}

		@Override
		public long generateLocalId() {
			return manager.generateLocalId();
		}

		@Override
		public AttributeManagerCache getAdapterCache() {
			return null;
		}

		@Override
		public void notifyNameChange(AttributeVendor vendor, String oldName, String newName) {
			Attribute attribute = localAttributes.remove(oldName);
			if (attribute != null) {
				localAttributes.put(newName, attribute);
			}
		}
	}

	@Override
	public long getProjectId() {
		return manager.getProjectId();
	}

	@Override
	public AttributeVendor getVendorParent() {
		return parent;
	}

	@Override
	public List<AttributeVendor> getVendorChildren() {
		List<AttributeVendor> children = new ArrayList<AttributeVendor>();
		for (DocumentPart child : getChilds()) {
			children.add((AttributeVendor) child);
		}
		return children;
	}

	@Override
	public void notifyAttributeChange(Attribute.AttributeChangeType changeType, AttributeType attributeType,
			String attributeName, Object oldValue, Object newValue) {
		fireEvent(EventFactory.createPropertyChangeEvent(this, attributeName, newValue));
	}

	/**
	 * @return the files attached to this element, for the elements that are an
	 *         {@link AttachedFileProvider}.
	 */
	protected AttachedFileHierarchy getAttachedFileHierarchy(AttachedFileProvider provider) {
		if (attachedFiles == null) {
			attachedFiles = new AttachedFileHierarchyAdapter(manager.getServiceLookup(), this, provider,
					AbstractFileController.class, manager.getProject());
		}
		return attachedFiles;
	}

	/**
	 * @return the object another plug-in keeps with this element (the test case face of a test
	 *         definition element), made by the factory on first use, so that it is one object as
	 *         long as the element is.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <F> F getCompanion(Function<? super AbstractPartAdapter<M, D, H, C, T, ?>, F> factory) {
		if (companion == null) {
			companion = factory.apply(this);
		}
		return (F) companion;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getElementId() + ", " + NullSafeHelper.toString(getName()) + "]";
	}

	public abstract String getName();
}
