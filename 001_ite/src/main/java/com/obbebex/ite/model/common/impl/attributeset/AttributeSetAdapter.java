/*
 * Holds one attribute set of a project in memory: its name, description and creation and
 * modification metadata. Attribute access and persistence are handed to an AttributeSetManager,
 * with this adapter passed as the owning set. The name and description setters write the field
 * first and then ask the manager to save; if the save throws IllegalArgumentException, the old
 * value is put back. The manager can refresh the metadata through updateValues and the protected
 * setters. As VendorInfo the adapter identifies itself by its id and the class string
 * "AttributeSet".
 */
package com.obbebex.ite.model.common.impl.attributeset;

import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeSet;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.impl.attributes.VendorInfo;
import com.obbebex.ite.model.user.api.User;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AttributeSetAdapter implements AttributeSet, VendorInfo {
	public static final String ELEMENT_CLASS = "AttributeSet";
	private long id;
	/**
	 * User names are kept as strings and turned into User objects through the manager on each
	 * getter call.
	 */
	private String creationUser;
	/**
	 * Timestamps are epoch milliseconds; the clone creates sets with 0 for both.
	 */
	private long creationDate;
	private String modificationUser;
	private long modificationDate;
	private final AttributeSetManager manager; 
	private String name;
	private String description;
	private final long projectId;
	
	public AttributeSetAdapter(AttributeSetManager manager, long id, long projectId, String name, String description, long creationDate, String creationUser, long modificationDate, String modificationUser) {
		this.id = id;
		this.name = name;
		this.description=description;
		this.creationDate = creationDate;
		this.modificationDate= modificationDate;
		this.creationUser=creationUser;
		this.modificationUser = modificationUser;
		this.manager=manager;
		this.projectId=projectId;
	}

	@Override
	public Date getCreationDate() {
		// A new Date is built on each call, so changing the returned object does not change the
		// stored timestamp.
		return new Date(creationDate);
	}

	@Override
	public User getCreationUser() {
		return getUser(creationUser);
	}

	@Override
	public String getDescription() {
		return description;
	}

	public long getId() {
		return id;
	}

	@Override
	public Date getModificationDate() {
		return new Date(modificationDate);
	}

	@Override
	public User getModificationUser() {
		return getUser(modificationUser);
	}
	
	protected void setModificationUser(String name) {
		modificationUser=name;
	}
	
	protected void setModificationDate(long timestamp) {
		modificationDate=timestamp;
	}
	
	private User getUser(String userName) {
		// Turning a stored name into a User is left entirely to the manager.
		return ((AttributeSetManager)(getManager())).getUser(userName);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setDescription(String description) {
		// The previous value is kept so that a save rejected by the manager leaves the adapter
		// unchanged.
		String old = this.description;
		try {
			this.description = description;
			saveChanges();
		} catch (IllegalArgumentException iae) {
			this.description = old;
			// The exception is rethrown as a new IllegalArgumentException carrying only the
			// message of the original.
			throw new IllegalArgumentException(iae.getMessage());
		}
	}

	@Override
	public void setName(String name) {
		// The blank check runs before any assignment, so a blank name never reaches the field or
		// the manager.
		if (StringHelper.isEmptyOrWhite(name))
			throw new IllegalArgumentException("Name cannot be empty or set to null!");
		String old=this.name;
		try { 
			this.name=name;
			saveChanges();
		} catch (IllegalArgumentException iae) {
			this.name=old;
			throw new IllegalArgumentException(iae.getMessage());
		}
	}
	
	public long getProjectId() {
		return projectId;
	}
	
	@Override
	@Deprecated
	public void assignAttributeSet(AttributeSet attributeSet) {
		// An attribute set cannot itself carry an attribute set; this method and the two below
		// always throw UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	@Deprecated
	public void deassignAttributeSet() {
		throw new UnsupportedOperationException();
	}

	@Override
	@Deprecated
	public AttributeSet getAttributeSet() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Attribute addAttribute(Attribute attribute) {
		if (attribute==null)
			throw new IllegalArgumentException("Given attribute is null, adding to attributeSet aborted!");
		return getManager().addAttribute(this, attribute);
	}

	@Override
	public Attribute createAttribute( AttributeType type, String name) {
		if (type==null)
			throw new IllegalArgumentException("Given type is null!");
		return getManager().createAttribute(this, type, name);
	}

	@Override
	public Attribute getAttribute(String name) {
		if ( StringHelper.isEmptyOrWhite(name) ) {
			throw new IllegalArgumentException("Name is empty!");
		}
		return getManager().getAttribute(this,name);
	}

	@Override
	public Iterator<Attribute> getAttributeIterator() {
		// The iterator walks the list the manager returns for this call, so later changes are not
		// reflected.
		List<Attribute> attributeList = getAttributeList();
		return attributeList.iterator();
	}

	@Override
	public List<Attribute> getAttributeList() {
		return getManager().getAttributes(this);
	}

	@Override
	public Object getAttributeValue(String name) {
		// Unlike getAttribute there is no blank-name check here; a name the manager cannot find
		// yields null.
		Attribute attribute = getManager().getAttribute(this, name);
		if (attribute!=null) {
			return attribute.getValue();
		}
		return null;
	}

	@Override
	public void removeAttribute(String name) {
		getManager().deleteAttribute(this, name);
	}

	@Override
	public Object setAttributeValue(String name, Object value) {
		Attribute attribute = getManager().getAttribute(this, name);
		attribute.setValue( value );
		// Returns what the attribute reports after setting, not the argument as passed.
		return attribute.getValue();
	}
	
	private void saveChanges() {
		getManager().saveChanges( this );
	}

	@Override
	public AttributeSet clone() {
		// The copy gets a fresh local id from the manager and keeps the same project, name and
		// description. The current user becomes its creator, both timestamps are 0 and the
		// modification user is empty. Attributes are not copied, and the copy is not saved here.
		String currentUserName = getManager().getCurrentUserName();
		AttributeSetAdapter attributeSetAdapter = new AttributeSetAdapter(getManager(), getManager().getNewLocalId(),
				projectId, name, description, 0, currentUserName, 0, "");
		return attributeSetAdapter;
	}
	
	protected void setId(long id) {
		this.id = id;
	}
	
	protected void setCreationUser(String name) {
		creationUser=name;
	}
	
	protected void setCreationDate(long timestamp) {
		creationDate=timestamp;
	}

	private AttributeSetManager getManager() {
		return manager;
	}

	protected void updateValues(long id, String name, String description, long creationDate, String creationUser,
			long modificationDate, String modificationUser) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.creationDate = creationDate;
		this.creationUser = creationUser;
		this.modificationDate = modificationDate;
		this.modificationUser = modificationUser;
	}

	@Override
	public long getElementId() {
		// The vendor id is the set's own id, so setId or updateValues also change how this set
		// identifies itself as a vendor.
		return id;
	}
	
	@Override
	public String getElementClass() {
		return ELEMENT_CLASS;
	}
}
