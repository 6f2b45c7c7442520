package com.obbebex.ite.execution.logic;

import com.obbebex.ite.common.server.api.AbstractFileController;
import com.obbebex.ite.common.util.Pair;
import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeService;
import com.obbebex.ite.model.common.api.attributes.AttributeSet;
import com.obbebex.ite.model.common.api.attributes.AttributeSetService;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.file.AttachedFileHierarchy;
import com.obbebex.ite.model.common.api.file.AttachedFileProvider;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.versioning.AbstractVersion;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.common.impl.attributes.AttributeVendor;
import com.obbebex.ite.model.common.impl.file.AttachedFileHierarchyAdapter;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.versioning.util.AbstractVersionProxy;
import com.obbebex.ite.versioning.server.api.ElementController;
import com.obbebex.ite.versioning.server.api.ElementTransferable;
import com.obbebex.ite.versioning.server.api.VersionReference;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Base of the elements the client reads from the server (procedures, test runs and their
 * results): a versioned element whose committed version is the server's transferable. The client
 * makes no changes to their content; their generic attributes (through the model's attribute
 * service) and attached files are stored at once. A working copy, should one be made, is sent with
 * {@link #commitChanges}.
 *
 * @param <T>
 *            the transferable of the element's kind
 * @param <C>
 *            the content of a version
 * @param <V>
 *            the model type of the element
 */
public abstract class StoredElementAdapter<T extends ElementTransferable<C>, C extends Serializable, V extends Version>
		extends AbstractVersion<StoredElement, T, V> implements AttributeVendor {

	protected final StoredElementManager<T, ?> manager;

	private AttachedFileHierarchy attachedFiles;

	protected StoredElementAdapter(StoredElementManager<T, ?> manager, T version) {
		super(version, manager.getPersistence());
		this.manager = manager;
	}

	/**
	 * @return the content: of the working copy if there is one, else of the version.
	 */
	@SuppressWarnings("unchecked")
	protected C content() {
		StoredElement element = getElement();
		return element != null ? (C) element.getContent() : getVersion().getContent();
	}

	/**
	 * @return the version of another element that a content names, looked up by the id service of
	 *         its type; null for a null reference.
	 */
	protected <X extends Version> X lookup(Class<X> type, VersionReference reference) {
		if (reference == null) {
			return null;
		}
		return getIdServiceRegister().getVersionIdService(type).getVersion(getProjectId(),
				reference.elementId(), reference.versionId());
	}

	/**
	 * @return the latest version of another element, looked up by the id service of its type.
	 */
	protected <X extends Version> X lookupLatest(Class<X> type, long elementId) {
		return getIdServiceRegister().getVersionIdService(type).getLatestVersion(getProjectId(), elementId);
	}

	private IdServiceRegister getIdServiceRegister() {
		return manager.getServiceLookup().getSafeService(IdServiceRegister.class);
	}

	@Override
	protected StoredElement createNewElement() {
		return new StoredElement(getModelPersistence());
	}

	@Override
	protected void fillElement(StoredElement element, T version) {
		element.setContent(version.getContent());
	}

	@Override
	protected boolean areContentsEquals(StoredElement element, T version) {
		return Objects.equals(element.getContent(), version.getContent());
	}

	@Override
	protected AbstractVersionProxy<T> getAsyncProxy() {
		return manager;
	}

	@Override
	protected Pair<? extends V, T> lookupVersion(long versionId) {
		T version = manager.getVersion(versionId);
		if (version == null) {
			version = manager.forceLoadVersion(versionId);
		}
		if (version == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		V adapter = (V) manager.createAdapter(version);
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
	public Class<?> getElementClass() {
		return manager.getElementClass();
	}

	/**
	 * Sends the working copy, if there is one, to the server as a new version.
	 *
	 * @param major
	 *            true for a new major version
	 * @throws MissingRightException
	 *             if the user may not change the elements of this kind
	 */
	@Override
	public void commitChanges(String comment, boolean major) throws MissingRightException {
		manager.checkRole();
		if (!hasUncommitedChanges()) {
			return;
		}
		@SuppressWarnings("unchecked")
		ElementController<T, C> controller = (ElementController<T, C>) manager.getElementController();
		T version = controller.commitElement(getProjectId(), getElementId(), content(), comment, major);
		setVersion(version);
		manager.store(version);
		fireEvent(EventFactory.createNewVersionEvent(this, getVersionMetaData()));
	}

	protected AttributeService getAttributeService() {
		return manager.getServiceLookup().getSafeService(AttributeService.class);
	}

	protected AttributeSetService getAttributeSetService() {
		return manager.getServiceLookup().getSafeService(AttributeSetService.class);
	}

	public Attribute getAttribute(String name) {
		return getAttributeService().getAttribute(this, name);
	}

	public Object getAttributeValue(String name) {
		return getAttributeService().getAttributeValue(this, name);
	}

	public Object setAttributeValue(String name, Object value) {
		return getAttributeService().setAttributeValue(this, name, value);
	}

	public void removeAttribute(String name) {
		getAttributeService().deleteAttribute(this, name);
	}

	public Attribute addAttribute(Attribute attribute) {
		return getAttributeService().addAttribute(this, attribute);
	}

	public Attribute createAttribute(AttributeType type, String name) {
		return getAttributeService().createAttribute(this, type, name);
	}

	public void assignAttributeSet(AttributeSet attributeSet) {
		getAttributeSetService().assignAttributeSet(this, attributeSet);
	}

	public void deassignAttributeSet() {
		getAttributeSetService().deassignAttributeSet(this);
	}

	public AttributeSet getAttributeSet() {
		return getAttributeSetService().getAttributeSet(this);
	}

	public Iterator<Attribute> getAttributeIterator() {
		return getAttributeService().getAttributeIterator(this);
	}

	public List<Attribute> getAttributeList() {
		return getAttributeService().getAttributeList(this);
	}

	@Override
	public long getProjectId() {
		return manager.getProjectId();
	}

	@Override
	public AttributeVendor getVendorParent() {
		return null;
	}

	@Override
	public List<AttributeVendor> getVendorChildren() {
		return Collections.emptyList();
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

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getElementId() + "]";
	}
}
