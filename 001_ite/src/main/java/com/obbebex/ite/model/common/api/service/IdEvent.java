/*
 * The base of all id events; it carries only the class of the affected object.
 */
package com.obbebex.ite.model.common.api.service;

public interface IdEvent {

	public Class<?> getObjectClass();
}
