/*
 * Gives access to a name through a single getter.
 */
package com.obbebex.ite.model.common.api;

public interface NameProvider {

	public String getName();

}
