/*
 * A registry keyed by class that holds two kinds of services: plain id services, and version id
 * services for Version types. The reference classes fetch their version id service from here by
 * element class on each lookup.
 */
package com.obbebex.ite.model.common.api.service;

import com.obbebex.ite.model.common.api.versioning.Version;

public interface IdServiceRegister {

	public <T> void registerIdService(final Class<T> objectClass, final IdService<T> idService);
	public <T> void unregisterIdService(final Class<T> objectClass);
	public <T> IdService<T> getIdService(final Class<T> objectClass);
	
	public <T extends Version> void registerVersionIdService(final Class<T> objectClass, final VersionIdService<T> versionIdService);
	public <T extends Version> void unregisterVersionIdService(final Class<T> objectClass);
	public <T extends Version> VersionIdService<T> getVersionIdService(final Class<T> objectClass);
	
	
}
