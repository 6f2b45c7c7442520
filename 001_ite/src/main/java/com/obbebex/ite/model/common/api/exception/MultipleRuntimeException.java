package com.obbebex.ite.model.common.api.exception;

import com.obbebex.ite.common.util.ParameterCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link RuntimeException} that holds multiple {@link RuntimeException}s. This is
 * used to handle multiple exceptions at the same time.
 */
public class MultipleRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Combines a list of exceptions.
	 * 
	 * @param exceptions
	 * @return the combined exceptions; a single exception is thrown directly
	 */
	public static RuntimeException combineExceptions(final List<RuntimeException> exceptions) {
		ParameterCheck.checkNull(exceptions, "exceptions");
		if (exceptions.isEmpty()) {
			throw new IllegalArgumentException("RuntimeException list is empty");
		} else if (exceptions.size() == 1) {
			// A single exception is thrown as itself, unwrapped, so for a size of one this method
			// never returns.
			throw exceptions.get(0);
		} else {
			// Only two or more exceptions are wrapped, and the caller must throw the result.
			return new MultipleRuntimeException(exceptions);
		}
	}

	public static void throwCollectedExceptions(final List<RuntimeException> exceptions) {
		// A null or empty list means there is nothing to report, and the method returns normally.
		if (exceptions != null && !exceptions.isEmpty()) {
			throw MultipleRuntimeException.combineExceptions(exceptions);
		}
	}

	private final List<RuntimeException> exceptions;

	/**
	 * Constructor.
	 * 
	 * @param excpetions
	 */
	public MultipleRuntimeException(final RuntimeException... excpetions) {
		super();

		// Copied so that later changes to the caller's array do not alter this exception. Null
		// elements are kept.
		final List<RuntimeException> copy = new ArrayList<RuntimeException>(excpetions.length);
		for (final RuntimeException e : excpetions) {
			copy.add(e);
		}

		this.exceptions = Collections.unmodifiableList(copy);
	}

	public MultipleRuntimeException(final List<RuntimeException> exceptions) {
		super();
		// Same copy for a list; a null list fails here with a NullPointerException.
		final List<RuntimeException> copy = new ArrayList<RuntimeException>(exceptions);
		this.exceptions = Collections.unmodifiableList(copy);
	}

	public List<RuntimeException> getExceptions() {
		return exceptions;
	}

	/**
	 * Checks, if there are exceptions.
	 * 
	 * @return <code>true</code> if there are exceptions
	 */
	public boolean hasExceptions() {
		// False only when the exception was built from an empty array or list.
		return !exceptions.isEmpty();
	}
}
