/*
 * Adapts project attributes to the modification-log extension contract. It recognizes attribute
 * objects and class tags, supplies display names and a fixed class label, and returns null or
 * false for id resolution and drag support.
 */
package com.obbebex.ite.model.project.api;

import com.obbebex.ite.model.common.api.history.ModificationLogExtension;
import com.obbebex.ite.model.common.api.service.ServiceLookup;

public class AttributeLogExtension implements ModificationLogExtension {
	
	private ServiceLookup sl;
	private final String CLASS_NAME = "Project Attribute";
	
	public AttributeLogExtension(ServiceLookup sl) {
		this.sl = sl;
	}

	/**
	 * Matches only the exact tag "ProjectAttribute"; a null argument throws NullPointerException
	 * from equals.
	 */
	@Override
	public boolean isSupported(String objectClass) {
		if (objectClass.equals("ProjectAttribute")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isSupported(Class<?> objectClass) {
		return Attribute.class.isAssignableFrom(objectClass);
	}

	/**
	 * Attributes are never resolved by id here; every call returns null.
	 */
	@Override
	public Object resolve(Project project, long id) {
		return null;
	}

	@Override
	public String getName(Object object) {
		if (object instanceof Attribute) {
			Attribute o = (Attribute)object;
			return o.getName();
		}
		if (object != null) {
			return object.toString();
		} else {
			return null;
		}
	}

	@Override
	public boolean isDragSupported(String dragIdentifier) {
		return false;
	}

	@Override
	public Object resolveDragIdentifier(Project project, String dragIdentifier) {
		return null;
	}

	@Override
	public String getClassName(Object object) {
		if (object instanceof Attribute) {
			return CLASS_NAME;
		}
		return null;
	}

	/**
	 * Maps both "Attribute" and "ProjectAttribute" to the label and echoes any other tag back. The
	 * object overload instead returns null for anything it does not recognize.
	 */
	@Override
	public String getClassName(String objectClass) {
		if (objectClass.equals("Attribute")
				|| objectClass.equals("ProjectAttribute")) {
			return CLASS_NAME;
		}
		return objectClass;
	}

	@Override
	public Class<?> getClassOfObject(Object object) {
		if (object instanceof Attribute) {
			return Attribute.class;
		}
		return null;
	}

}
