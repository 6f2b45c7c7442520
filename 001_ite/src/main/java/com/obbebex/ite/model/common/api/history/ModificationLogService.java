/*
 * Keeps modification log extensions that are registered and unregistered at run time, and finds
 * one by class name or by object. It also offers, within a project, resolution of element
 * references and drag identifiers, along with names and class names for objects.
 */
package com.obbebex.ite.model.common.api.history;

import com.obbebex.ite.model.project.api.Project;

public interface ModificationLogService {

	void registerExtension(final ModificationLogExtension extension);
	void unregisterExtension(final ModificationLogExtension extension);
	
	ModificationLogExtension getExtension(final String className);
	ModificationLogExtension getExtension(final Object object);
	
	Object resolveObject(final Project project, final ElementReference elementReference);
	
	String getName(final Project project, final ElementReference elementReference);
	
	Object resolveDragIdentifier(final Project project, final String dragIdentifier);
	boolean isDragSupported(final String objectClass);
	
	String getName(final Object object);
	String getClassName(final Object object);
	<T> Class<T> getClassOfObject(T object);
}
