/*
 * Declares a cache of adapters keyed by a long element id, with single and bulk add, remove and
 * lookup plus snapshot queries; NextAdapterCache implements it behind a read-write lock.
 */
package com.obbebex.ite.model.cache.util;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface Cache<T> {

	public abstract T getAdapter(final long elementId);

	public abstract void removeAdapter(final long elementId);

	public abstract void removeAdapter(final T adapter);

	public abstract void addAdapter(final T adapter);

	public abstract void addAdapterCollection(final Collection<T> adapterCollection);
	
	public abstract boolean containsId(final long elementId);

	/**
	 * In NextAdapterCache the result holds only the given ids that are cached, e.g. asking for {1,
	 * 2} with only 2 cached yields {2}.
	 */
	public abstract Set<Long> containsIds(
	      final Collection<Long> elementIdCollection);

	public abstract Set<Long> getAdapterIds();

	public abstract List<T> getAdapterList();

	public abstract Map<Long, T> getAdapterMap();

	public abstract Map<Long, T> getAdapterMap(
	      final Collection<Long> elementIdCollection);

	public abstract Set<T> getAdapterSet();

	public abstract void removeAdapterCollection(
	      final Collection<T> adapterCollection);

	public abstract void removeAdapterIds(
	      final Collection<Long> elementIdCollection);

}
