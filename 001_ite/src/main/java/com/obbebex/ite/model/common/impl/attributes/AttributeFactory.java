/*
 * Builds Attribute instances from raw fields: the public overloads funnel into one private method
 * that checks the name and type and picks the concrete AbstractAttribute subclass by
 * AttributeType. Value, description and flags are then written straight onto that object. Callers
 * obtain the single shared factory through getInstance.
 */
package com.obbebex.ite.model.common.impl.attributes;

import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.user.api.User;

import java.util.Date;

public class AttributeFactory {

	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static AttributeFactory fInstance;

	public static AttributeFactory getInstance() {
		if (fInstance == null) {
			fInstance = new AttributeFactory();
		}
		return fInstance;
	}

	private AttributeFactory() {
	}

	public Attribute createAttribute(long projectId, long id, String name, 
			String description, AttributeType type,Object value, long flags,AttributeManager attributeManager) {
		// Passes null for timestamp and user, so the chosen subclass receives both as null.
		return createAttribute(projectId, id, name, description, type, value, flags, attributeManager, null, null);
	}
	
	public Attribute createAttribute(long projectId, long id, String name, 
			String description, AttributeType type,Object value, long flags,AttributeManager attributeManager, Date timeStamp, User user) {
		AbstractAttribute result = createAttribute(projectId, id, name, type,attributeManager, timeStamp, user);

		// A null value, a null description or zero flags each leave the subclass's own initial
		// state untouched; for example, flags 0 skips AttributeFlag.parseFlags entirely.
		if (value != null) {
			result.fValue = value;
		}
		if (description != null) {
			result.fDescription = description;
		}
		if (flags != 0) {
			result.addFlagsInitially(AttributeFlag.parseFlags(flags));
		}
		return result;
	}
	

	/**
	 * Throws IllegalArgumentException for a null name or type; any AttributeType outside the eight
	 * handled cases ends in a RuntimeException naming the type.
	 */
	private AbstractAttribute createAttribute(long projectId, long id, String name, AttributeType type, AttributeManager attributeManager, Date timeStamp, User user) {
		if (name == null) {
			throw new IllegalArgumentException("name is null");
		}
		if (type == null) {
			throw new IllegalArgumentException("type is null");
		}
		switch (type) {
		case STRING:
			return new StringAttributeImpl(projectId,id, name,attributeManager, timeStamp, user);
		case BOOLEAN:
			return new BooleanAttributeImpl(projectId,id, name, attributeManager, timeStamp, user);
		case INTEGER:
			return new IntegerAttributeImpl(projectId,id, name, attributeManager, timeStamp, user);
		case REAL:
			return new RealAttributeImpl(projectId,id, name, attributeManager, timeStamp, user);
		case FILE:
			return new FileAttributeImpl(projectId,id, name, attributeManager, timeStamp, user);
		case FOLDER:
			return new FolderAttributeImpl(projectId,id, name, attributeManager, timeStamp, user);
		case URL:
			return new URLAttributeImpl(projectId,id, name, attributeManager, timeStamp, user);
		case DATE:
			return new DateAttributeImpl(projectId,id, name, attributeManager, timeStamp, user);
		default:
			throw new RuntimeException("illegal Type `" + type.toString() + "`");
		}
	}

}
