/*
 * A plug-in for certain classes that finds references to an object within a project, decides
 * whether the object can be deleted, and deletes those references. Deletion may throw
 * MissingRightException. It also declares the classes it handles and the classes it refers to.
 */
package com.obbebex.ite.model.common.api.service;

import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.project.api.Project;

import java.util.Set;

public interface ReferenceDeleteListener {
	
	public Set<Class<?>> getHandledClasses();
	
	public Set<Class<?>> getReferenedClasses();
	
	public boolean isReferenced(final Project project, Object object);
	
	boolean isDeletePossible(final Project project, Object object);
	
	Set<Object> findDirectReferences(final Project project, Object object);
	
	Set<Object> findAllReferences(final Project project, Object object);
	
	public void deleteReferences(final Project project, Object object) throws MissingRightException;
	
}
