/*
 * Holds one attribute's name, description, flags, type, value, deletion state and optional parent
 * id, tied to a model provider whose owner element it joins when constructed. It can be built new,
 * from a transferable, or as a child copy of an existing VersionedAttribute. Public setters change
 * a field and then call notifyUpdate on the owner element, while parentValueChanged, setId and
 * setOwner change state without that call. Serialization writes a version number followed by every
 * field except the owner.
 */
package com.obbebex.ite.model.common.impl.versionedattributes;

import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;
import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttribute;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttributeModelProvider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class VersionedAttributeElement implements Serializable
{
	private static final long serialVersionUID = 1;

	/**
	 * Version tag that writeObject writes first. readObject only decodes the layout for 1, so a
	 * change to the written fields needs a new number and a matching case there.
	 */
	private static int classVersion = 1;
	
	private long id;
	private String name;
	private String description;
	private Set<AttributeFlag> flags;
	private AttributeType type;
	private String value;
	private boolean deleted;
	/**
	 * Id of the attribute this one was copied from. It is null when there is none, as after the
	 * first constructor.
	 */
	private Long parentId;
	private VersionedAttributeModelProvider owner;

	public VersionedAttributeElement(long id, VersionedAttributeModelProvider owner, String name, AttributeType type)
	{
		this.id = id;
		this.owner = owner;
		this.name = name;
		this.type = type;
		this.flags = new HashSet<AttributeFlag>();
		this.deleted = false;
		this.parentId = null;
		
		// A new attribute starts with INHERITABLE as its only flag, and its description and value
		// stay null.
		flags.add(AttributeFlag.INHERITABLE);
		
		// Registration comes last, so the owner element receives an element whose fields are
		// already set.
		owner.getOwnerElement().addVersionedAttribute(this);
	}
	
	public VersionedAttributeElement(VersionedAttributeModelProvider owner, VersionedAttributeTransferable transferable)
	{
		this.id = transferable.getId();
		this.name = transferable.getName();this.description = transferable.getDescription();
		this.flags = AttributeFlag.parseFlags(transferable.getFlags());
		this.type = AttributeType.parseType(transferable.getType());
		this.value = transferable.getValue();
		this.deleted = false;
		this.parentId = transferable.getParentId();
		this.owner = owner;
		
		owner.getOwnerElement().addVersionedAttribute(this);
	}
	
	public VersionedAttributeElement(long internalId, VersionedAttribute parent,
			VersionedAttributeModelProvider owner)
	{
		this.id = internalId;
		this.name = parent.getName();
		this.description = parent.getDescription();
		// Copied into a new set, so later flag changes here leave the parent's set untouched.
		this.flags = new HashSet<AttributeFlag>(parent.getFlags());
		this.type = parent.getType();
		// The parent's typed value is turned back into string form by its type, because this class
		// stores values as strings.
		this.value = type.toString(parent.getValue());
		this.deleted = parent.isDeleted();
		this.parentId = parent.getId();
		this.owner = owner;
		
		owner.getOwnerElement().addVersionedAttribute(this);
	}

	
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
	{
		// The stream starts with the version that writeObject wrote, and the fields follow in that
		// same order. The owner is not in the stream, so a read element has a null owner until
		// setOwner runs.
		int streamVersion = ois.readInt();

		switch(streamVersion)
		{
			case 1:
				id = ois.readLong();
				name = (String) ois.readObject();
				description = (String) ois.readObject();
				flags = (Set<AttributeFlag>) ois.readObject();
				type = (AttributeType) ois.readObject();
				value = (String) ois.readObject();
				deleted = ois.readBoolean();
				parentId = (Long) ois.readObject();
				break;
			// Any other version reads nothing more and leaves every field at its default.
			default:
				//Must not happen
				break;
		}
	}
	
	private void writeObject(ObjectOutputStream oos) throws IOException, ClassNotFoundException
	{
		oos.writeInt(classVersion);
		oos.writeLong(id);
		oos.writeObject(name);
		oos.writeObject(description);
		oos.writeObject(flags);
		oos.writeObject(type);
		oos.writeObject(value);
		oos.writeBoolean(deleted);
		oos.writeObject(parentId);
	}
	
	public long getId()
	{
		return id;
	}
	

	public void setId(long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
		
		//Update to trigger Notify
		owner.getOwnerElement().notifyUpdate();
	}


	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
		
		//Update to trigger Notify
		owner.getOwnerElement().notifyUpdate();
	}

	/**
	 * Returns the live set, so changes made through it skip notifyUpdate.
	 */
	public Set<AttributeFlag> getFlags()
	{
		return flags;
	}

	public AttributeType getType()
	{
		return type;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
		
		//Update to trigger Notify
		owner.getOwnerElement().notifyUpdate();
	}
	
	/**
	 * Sets the value without notifying the owner element, unlike setValue.
	 */
	protected void parentValueChanged(String value)
	{
		this.value = value;
	}

	public boolean isDeleted()
	{
		return deleted;

	}

	public void setDeleted()
	{
		this.deleted = true;
		
		//Update to trigger Notify
		owner.getOwnerElement().notifyUpdate();
	}

	public void addFlag(AttributeFlag flag)
	{
		this.flags.add(flag);
		
		//Update to trigger Notify
		owner.getOwnerElement().notifyUpdate();
	}

	public void removeFlag(AttributeFlag flag)
	{
		this.flags.remove(flag);
		
		//Update to trigger Notify
		owner.getOwnerElement().notifyUpdate();
	}

	protected void setOwner(VersionedAttributeModelProvider owner)
	{
		this.owner = owner;
	}

	protected void setParentId(Long parentId)
	{
		this.parentId = parentId;
		
		//Update to trigger Notify
		owner.getOwnerElement().notifyUpdate();
	}

	protected Long getParentId()
	{
		return parentId;
	}

	public void setFlags(Set<AttributeFlag> flags)
	{
		// Clears and refills the existing set instead of replacing it, so a set obtained earlier
		// from getFlags keeps showing the current flags.
		this.flags.clear();
		this.flags.addAll(flags);
		
		//Update to trigger Notify
		owner.getOwnerElement().notifyUpdate();
	}

}
