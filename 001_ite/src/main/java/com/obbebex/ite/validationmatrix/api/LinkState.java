package com.obbebex.ite.validationmatrix.api;

/**
 * The state of the link of a requirement to a test mean in a {@link ValidationMatrix}.
 */
public enum LinkState {

	/**
	 * The requirement and the test mean are not linked.
	 */
	NOT_LINKED,

	/**
	 * The requirement and the test mean are linked.
	 */
	CURRENTLY_LINKED;

}
