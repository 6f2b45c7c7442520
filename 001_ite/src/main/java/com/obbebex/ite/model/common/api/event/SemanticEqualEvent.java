package com.obbebex.ite.model.common.api.event;

import com.obbebex.ite.model.common.api.versioning.SemanticEqualVersion;

import java.util.Set;

/**
 * {@link IteEvent} that signals a change of the semantic equality of versions.
 */
public interface SemanticEqualEvent extends IteEvent {

	/**
	 * The number of the object that was changed.
	 * 
	 * @return the number
	 */
	int getChangedVersionNumber();

	/**
	 * The numbers of the versions that are semantically equal.
	 * 
	 * @return the version numbers
	 */
	Set<Integer> getSemanticEqualVersionNumbers();

	/**
	 * Narrowed so handlers get the SemanticEqualVersion without a cast.
	 */
	@Override
	SemanticEqualVersion getSource();

	/**
	 * Tells whether the equality given by the version numbers was set or unset.
	 */
	Type getType();

	/**
	 * Enum for {@link SemanticEqualEvent.Type}.
	 */
	public static enum Type {
		SET, UNSET;
	}
}
