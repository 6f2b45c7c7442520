/*
 * Collects reference delete listeners. For an object in a project, it answers whether deletion is
 * possible, deletes references, which may throw MissingRightException, and finds direct or all
 * references.
 */
package com.obbebex.ite.model.common.api.service;

import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.project.api.Project;

import java.util.Set;

public interface ReferenceDeleteService {

	public void addReferenceDeleteListener(final ReferenceDeleteListener listener);
	
	public void removeReferenceDeleteListener(final ReferenceDeleteListener listener);
	
	public boolean isDeletePossible(final Project project, final Object objectToDelete);
	
	public void deleteReferences(final Project project, final Object object) throws MissingRightException;
	
	public Set<Object> findDirectReferences(final Project project, final Object object);
	
	public Set<Object> findAllReferences(final Project project, final Object object);
}
