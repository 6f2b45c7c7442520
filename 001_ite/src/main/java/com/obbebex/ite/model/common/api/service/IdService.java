/*
 * Converts objects of one type to ids and project ids, and back again.
 */
package com.obbebex.ite.model.common.api.service;

public interface IdService<T> {

	public Long getId(T obj);
	public Long getProjectId(T obj);
	
	public T getObject(final Long projectId, final Long id);
	
}
