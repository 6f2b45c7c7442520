/*
 * Presents a server-side project as a Project: name, description and id are read from the held
 * ServerProject, and each change is sent through the service's RemoteProjectProvider, after which
 * the returned ServerProject replaces the held one. The open flag lives only in this object.
 * Writes check the project manager role through the owning ProjectServiceImpl, and changes fire
 * events through that service. Attributes come from the service's AttributeProvider and are
 * wrapped by its AttributeCache. Id-based calls need updateTransferable to have set the first
 * ServerProject, which RemoteProjectCache does right after construction.
 */
package com.obbebex.ite.model.project.logic;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.IdProvider;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.project.api.Attribute;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectAttributes;
import com.obbebex.ite.model.project.api.ProjectPersistence;
import com.obbebex.ite.model.project.api.ProjectType;
import com.obbebex.ite.project.server.api.ProjectAttribute;
import com.obbebex.ite.project.server.api.ServerProject;

import java.io.File;
import java.util.List;

/**
 * The implementation of the {@link com.obbebex.ite.model.project.api.Project Project} API. Stores a reference to the
 * {@link com.obbebex.ite.project.server.api.ServerProject transferable}.
 */
public class RemoteProjectAdapter implements Project, IdProvider {
	
	/**
	 * Starts false and is kept only here; opening and closing never reach the server.
	 */
	private boolean open;
	
	/**
	 * The persistence delegation object.
	 */
	private ServerProject transferable;
	
	private final ProjectType projectType;
	
	private final ProjectServiceImpl service;
	
	public RemoteProjectAdapter(final ProjectServiceImpl service, final ProjectType projectType) {
		super();
		this.projectType = projectType;
		this.service = service;
	}
	
	public long getId() {
		
		return this.transferable.getId();
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.Project#getProjectId()
	 */
	public long getProjectId() {
		return getId();
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.Project#close()
	 */
	public void close() {
		// Order: the flag is cleared, extensions are notified, then an "open" change event
		// carrying false is fired.
		if (!isOpen()) {
			throw new IllegalStateException("Project is not open.");
		} else {
			this.open = false;
		}
		getService().notifyProjectClosed(this);
		
		fireEvent(EventFactory.createPropertyChangeEvent(this, "open", this.open));
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.Project#getDescription()
	 */
	public String getDescription() {
		return StringHelper.toString(this.transferable.getProjectDescription());
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.Project#getName()
	 */
	public String getName() {
		return StringHelper.toString(this.transferable.getProjectName());
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.Project#getPersistence()
	 */
	public ProjectPersistence getPersistence() {
		return ProjectPersistence.REMOTE;
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.Project#getProjectLocation()
	 */
	public File getProjectLocation() {
		// A remote project has no file location, so this always throws.
		throw new IllegalStateException("Only for local projects.");
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.Project#getType()
	 */
	public ProjectType getType() {
		return this.projectType;
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.Project#isOpen()
	 */
	public boolean isOpen() {
		return this.open;
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.Project#open()
	 */
	public void open() {
		// Opening twice throws; a successful open fires an "open" change event carrying true.
		if (isOpen()) {
			throw new IllegalStateException("Project is already open.");
		} else {
			this.open = true;
		}
		
		fireEvent(EventFactory.createPropertyChangeEvent(this, "open", this.open));
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.Project#setDescription(java.lang.String)
	 */
	public void setDescription(final String description) throws MissingRightException {
		if (description == null) {
			throw new NullPointerException();
		}
		// Rights are checked before the change test, so even setting the current description
		// requires the role.
		checkRights();
		
		// An unchanged value causes neither a server call nor an event.
		if (NullSafeHelper.equals(getDescription(), description)) {
			// no change, no update
			return;
		}
		final RemoteProjectProvider provider = getProjectProvider();
		// The server returns the updated record, which must carry this project's id to replace the
		// held one.
		final ServerProject trans = provider.setDescription(getId(), description);
		updateTransferable(trans);
		fireEvent(EventFactory.createPropertyChangeEvent(this, "description", description));
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.Project#setName(java.lang.String)
	 */
	public void setName(final String name) throws MissingRightException {
		if (name == null) {
			throw new NullPointerException();
		}
		// Empty or whitespace-only names are rejected before the rights check.
		if (StringHelper.isEmptyOrWhite(name)) {
			throw new IllegalArgumentException("Name is empty or contains only whitespaces.");
		}
		checkRights();
		
		if (NullSafeHelper.equals(getName(), name)) {
			// no change, no update
			return;
		}
		final RemoteProjectProvider provider = getProjectProvider();
		final ServerProject trans = provider.setName(getId(), name);
		updateTransferable(trans);
		fireEvent(EventFactory.createPropertyChangeEvent(this, "name", name));
	}
	
	private RemoteProjectProvider getProjectProvider() {
		return getService().getProjectProvider();
	}
	
	protected void updateTransferable(final ServerProject trans) {
		// The first call accepts any record; later calls must match the held id. Holding id 7 and
		// passing a record with id 8 throws.
		if (this.transferable == null || getId() == trans.getId()) {
			this.transferable = trans;
		} else {
			throw new IllegalArgumentException("No id match: " + trans);
		}
	}
	
	private void fireEvent(final IteEvent event) {
		getService().fireEvent(event);
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return StringHelper.concat("Project[", getName(), ",", getDescription(), ",", getPersistence().toString(), ",",
				getType().getTypeName(), "]");
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.Project#delete()
	 */
	public void delete() throws MissingRightException {
		
		checkRights();
		// Extensions are notified before the server deletion, and the deleted event is fired only
		// after it succeeds; the adapter stays in RemoteProjectCache.
		getService().notifyDeleteProject(this);
		final RemoteProjectProvider provider = getProjectProvider();
		provider.delete(getId());
		fireEvent(EventFactory.createObjectDeletedEvent(this));
	}
	
	public void checkRights() throws MissingRightException {
		getService().checkRights();
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.Project#createProjectAttribute(com.obbebex.ite.model.project.api.Attribute.Type)
	 */
	public Attribute createProjectAttribute(final Attribute.Type type) throws MissingRightException {
		checkRights();
		
		final AttributeProvider provider = getService().getAttributeProvider();
		final AttributeCache cache = getService().getAttributeCache();
		// The attribute's base type is derived from its Attribute.Type; the server creates the
		// attribute under this project's id, and the cache wraps the result in an adapter.
		final AttributeAdapter.BaseType baseType = AttributeAdapter.BaseType.getBaseType(type);
		final ProjectAttribute transferable = provider.createAttribute(this, getProjectId(), baseType, type);
		final AttributeAdapter adapter = cache.createAttributeAdapter(this, transferable);
		
		return adapter;
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.Project#createProjectAttribute(com.obbebex.ite.model.project.api.Attribute.Type,
	 *      java.lang.String)
	 */
	public Attribute createProjectAttribute(final Attribute.Type type, final String name) throws MissingRightException {
		final Attribute adapter = createProjectAttribute(type);
		// The name is set on the new attribute after it has been created.
		adapter.setName(name);
		return adapter;
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.Project#getProjectAttributes()
	 */
	public List<Attribute> getProjectAttributes() {
		final AttributeProvider provider = getService().getAttributeProvider();
		final AttributeCache cache = getService().getAttributeCache();
		// Attributes are fetched from the provider on every call, then mapped to cached adapters.
		final List<? extends ProjectAttribute> transferables = provider.getAttributes(this);
		return cache.getAttributeAdapters(this, transferables);
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.Project#getProjectAttributeByName(java.lang.String)
	 */
	public Attribute getProjectAttributeByName(final String name) {
		final AttributeProvider provider = getService().getAttributeProvider();
		final AttributeCache cache = getService().getAttributeCache();
		final List<? extends ProjectAttribute> transferables = provider.getAttributes(this);
		// The result may be null when no attribute has that name, which areIndirectLinksEnabled
		// allows for.
		return cache.getAttributeAdapterByName(this, transferables, name);
	}
	
	/**
	 * @return the service
	 */
	public ProjectServiceImpl getService() {
		return this.service;
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.Project#isProjectTypeSupported()
	 */
	public boolean isProjectTypeSupported() {
		// Types resolved from an unknown id are InvalidProjectType instances, and this answer
		// comes from the type.
		return this.projectType.isSupported();
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.Project#areIndirectLinksEnabled()
	 */
	public boolean areIndirectLinksEnabled() {
		boolean indirectLinksEnabled = false;
		final Attribute indirectLinksAttribute = getProjectAttributeByName(ProjectAttributes.ENABLE_INDIRECT_LINKS);
		if (indirectLinksAttribute != null) {
			final Attribute.Type type = indirectLinksAttribute.getType();
			if (type == Attribute.Type.STRING) {
				final Object value = indirectLinksAttribute.getValue();
				// Only a string attribute whose trimmed, lower-cased value is "true" enables the
				// links: " TRUE " gives true, while "yes", a null value, another type or a missing
				// attribute gives false.
				indirectLinksEnabled = value != null && ((String) value).trim().toLowerCase().equals("true");
			}
		}
		return indirectLinksEnabled;
	}
}
