package com.obbebex.ite.validationmatrix.logic;

import com.obbebex.ite.model.common.api.exception.ErrorCodes;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.ReferenceDeleteListener;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.testmeans.api.TestMean;
import com.obbebex.ite.validationmatrix.api.ValidationMatrix;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The references of validation matrices to requirements and test means: a requirement or test
 * mean that a mark of a matrix links (committed or not) is in use and cannot be deleted.
 */
public class ValidationMatrixReferenceDeleteListener implements ReferenceDeleteListener {

	private final ValidationMatrixServiceImpl service;

	ValidationMatrixReferenceDeleteListener(ValidationMatrixServiceImpl service) {
		this.service = service;
	}

	@Override
	public Set<Class<?>> getHandledClasses() {
		return Collections.<Class<?>> singleton(ValidationMatrix.class);
	}

	@Override
	public Set<Class<?>> getReferenedClasses() {
		Set<Class<?>> classes = new HashSet<Class<?>>();
		classes.add(Requirement.class);
		classes.add(TestMean.class);
		return classes;
	}

	@Override
	public boolean isReferenced(Project project, Object object) {
		return !findDirectReferences(project, object).isEmpty();
	}

	@Override
	public boolean isDeletePossible(Project project, Object object) {
		return !isReferenced(project, object);
	}

	/**
	 * @return the matrices linking the requirement or test mean.
	 */
	@Override
	public Set<Object> findDirectReferences(Project project, Object object) {
		Set<Object> matrices = new LinkedHashSet<Object>();
		if (object instanceof Requirement || object instanceof TestMean) {
			for (ValidationMatrixAdapter matrix : service.getMatrices(project)) {
				if (matrix.isLinked(object)) {
					matrices.add(matrix);
				}
			}
		}
		return matrices;
	}

	/**
	 * Nothing refers to a matrix, so these are the direct references.
	 */
	@Override
	public Set<Object> findAllReferences(Project project, Object object) {
		return findDirectReferences(project, object);
	}

	/**
	 * Removes the marks of the requirement or test mean from the matrices (uncommitted changes).
	 */
	@Override
	public void deleteReferences(Project project, Object object) throws MissingRightException {
		Set<Object> matrices = findDirectReferences(project, object);
		if (!matrices.isEmpty() && !service.hasUserValidationMatrixManagerRole(project)) {
			throw new MissingRightException(ErrorCodes.MISSING_VALIDATIONMATRIX_MANAGER_RIGHT);
		}
		for (Object matrix : matrices) {
			((ValidationMatrixAdapter) matrix).unlinkAll(object);
		}
	}
}
