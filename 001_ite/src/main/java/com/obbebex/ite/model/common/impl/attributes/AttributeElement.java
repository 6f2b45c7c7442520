/*
 * Holds one attribute's id, name, description, flags, type, string value and deletion mark for an
 * owning model provider, and saves them through a versioned custom serialization. Two constructors
 * register the new element with the owner's attribute owner element, while the third copies a
 * parent attribute's fields into an inherited element. The public setters for name, description,
 * value, deletion and flags report each change through the owner element's notifyUpdate, but the
 * inherited-value setters do not.
 */
package com.obbebex.ite.model.common.impl.attributes;

import com.obbebex.ite.attribute.server.api.AttributeTransferable;
import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeModelProvider;
import com.obbebex.ite.model.common.api.attributes.AttributeType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Internal class for attribute storage. 
 * Hides all implementation like versions and upgrades.
 * 
 *
 */
public class AttributeElement implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static and written first by writeObject.
	 */
	private static int classVersion = 1;
	
	/** ID of this element */
	private long id;
	
	private String name;
	
	private String description;
	
	private Set<AttributeFlag> flags;
	
	private AttributeType type;

	private String value;
	
	private boolean deleted;
	
	/**
	 * The owner is neither written nor read by the custom serialization, so a deserialized element
	 * has no owner until setOwner assigns one, and every notifying setter reads it.
	 */
	private AttributeModelProvider owner;
	
	/**
	 * Starts with a new flag set holding only INHERITABLE and with no description or value, then
	 * registers itself with the owner's attribute owner element, so owner must not be null.
	 */
	public AttributeElement(long id, AttributeModelProvider owner, String name, AttributeType type) {
		this.id = id;
		this.owner = owner;
		this.name = name;
		this.type = type;
		this.flags = new HashSet<AttributeFlag>();
		this.deleted = false;
		
		this.flags.add(AttributeFlag.INHERITABLE);
		owner.getAttributeOwnerElement().addAttribute(this);
	}

	/**
	 * Flags and type are parsed from their transfer form, and the value is turned into a string by
	 * the parsed type, so the type must be set before the value.
	 */
	public AttributeElement(AttributeModelProvider owner, AttributeTransferable transferable) {
		this.id = transferable.getId();
		this.name = transferable.getName();
		this.description = transferable.getDescription();
		this.flags = AttributeFlag.parseFlags(transferable.getFlags());
		this.type = AttributeType.parseType(transferable.getType());
		this.value = this.type.toString(transferable.getValue());
		this.deleted = false;
		this.owner = owner;
		
		owner.getAttributeOwnerElement().addAttribute(this);
	}
	
	/**
	 * Initialize new attribute element with some inherited values from parent 
	 * @param internalId
	 * @param parent
	 * @param owner
	 */
	public AttributeElement(long internalId, Attribute parent, AttributeModelProvider owner) {
		// Unlike the other two constructors, this one does not call addAttribute on the owner
		// element.
		this.id = internalId;
		this.name = parent.getName();
		this.description = parent.getDescription();
		this.flags = parent.getFlags();
		this.type = parent.getType();
		this.value = this.type.toString(parent.getValue());
		this.deleted = false;
		this.owner = owner;
		
		// Marks the copy as inherited and drops the inheritable and overwritten marks; for
		// example, parent flags {INHERITABLE, OVERWRITTEN} end up as {INHERITED}.
		this.flags.add(AttributeFlag.INHERITED);
		this.flags.remove(AttributeFlag.INHERITABLE);
		this.flags.remove(AttributeFlag.OVERWRITTEN);
	}
	
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		// The first int is the class version written by writeObject. Version 1 reads the fields in
		// the same order they are written, and any other version leaves every field at its
		// default: id 0, null name, flags and type, and deleted false.
		int streamVersion = ois.readInt();
		switch (streamVersion) {
		case 1 :
			this.id = ois.readLong();
			this.name = (String)ois.readObject();
			this.description = (String)ois.readObject();
			this.flags = (Set<AttributeFlag>)ois.readObject();
			this.type = (AttributeType)ois.readObject();
			this.value = (String)ois.readObject();
			this.deleted = ois.readBoolean();
			break;
		default :
			break;
		}
	}
	
	private void writeObject(ObjectOutputStream oos) throws IOException, ClassNotFoundException {
		// The version goes first so that readObject can pick the field layout before reading
		// anything else.
		oos.writeInt(classVersion);
		oos.writeLong(id);
		oos.writeObject(name);
		oos.writeObject(description);
		oos.writeObject(flags);
		oos.writeObject(type);
		oos.writeObject(value);
		oos.writeBoolean(deleted);
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		this.owner.getAttributeOwnerElement().notifyUpdate();
	}
	
	/**
	 * Changes the name without calling notifyUpdate, unlike setName; setInheritedValue and
	 * parentValueChanged likewise change the value without notifying.
	 */
	public void setInheritedName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		this.owner.getAttributeOwnerElement().notifyUpdate();
	}

	public Set<AttributeFlag> getFlags() {
		return flags;
	}

	public AttributeType getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
		this.owner.getAttributeOwnerElement().notifyUpdate();
	}
	
	public void setInheritedValue(String value) {
		this.value = value;
	}
	
	protected void parentValueChanged(String value) {
		this.value = value;
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * Deletion only goes one way here: apart from the constructors and readObject, deleted is only
	 * ever set to true.
	 */
	public void setDeleted() {
		this.deleted = true;
		this.owner.getAttributeOwnerElement().notifyUpdate();
	}
	
	public void addFlag(AttributeFlag flag) {
		this.flags.add(flag);
		this.owner.getAttributeOwnerElement().notifyUpdate();
	}
	
	public void removeFlag(AttributeFlag flag) {
		this.flags.remove(flag);
		this.owner.getAttributeOwnerElement().notifyUpdate();
	}
	
	protected void setOwner(AttributeModelProvider owner) {
		this.owner = owner;
	}

	public void setFlags(Set<AttributeFlag> flags) {
		// The given set is copied before the own set is cleared, so passing the set returned by
		// getFlags keeps its contents.
		Set<AttributeFlag> copy = new HashSet<AttributeFlag>(flags);
		this.flags.clear();
		this.flags.addAll(copy);
		this.owner.getAttributeOwnerElement().notifyUpdate();
	}
	
}
