/*
 * Handles some element classes for the modification log. It reports support by class or class
 * name, resolves ids and drag identifiers within a project, and supplies object names and class
 * names.
 */
package com.obbebex.ite.model.common.api.history;

import com.obbebex.ite.model.project.api.Project;

public interface ModificationLogExtension {
	
	boolean isSupported(final String className);
	boolean isSupported(final Class<?> objectClass);
	
	Object resolve(final Project project, final long id);
	String getName(final Object object);
	
	boolean isDragSupported(final String className);
	Object resolveDragIdentifier(final Project project, final String identifier);
	String getClassName(final Object objectClass);
	String getClassName(final String className);
	Class<?> getClassOfObject(Object object);
}
