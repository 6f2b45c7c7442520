package com.obbebex.ite.model.cache.util;

import com.obbebex.ite.model.common.api.versioning.VersionAdapter;

/**
 * An adapter cache that offers a high level access on adapters that extend
 * {@link VersionAdapter}.
 */
public class HistoricVersionAdapterCache<A extends VersionAdapter<?>> extends
		AbstractAdapterCache<A> {

	/**
	 * Constructor.
	 * 
	 * @param adapterClass
	 *            The class of the stored objects.
	 */
	public HistoricVersionAdapterCache(final Class<A> adapterClass) {
		super(adapterClass);
	}

	/**
	 * Adds a adapter to this cache.
	 * 
	 * @param adapter
	 *            The adapter to be added.
	 */
	public void addAdapter(final A adapter) {
		// The key is the version id, so different versions of one element get separate entries.
		// Adding a second adapter with a version id that is already present is ignored by the base
		// class.
		super.addAdapter(adapter.getVersionId(), adapter);
	}

	/**
	 * Removes an adapter.
	 * 
	 * @param  adapter  The adapter to be deleted.
	 */
	public void removeAdapter(final A adapter) {
		// The adapter is removed by its version id, so only that version's entry goes.
		super.removeAdapter(adapter.getVersionId());
	}

	/**
	 * Returns the adapter class name that was specified for this cache.
	 * 
	 * @return  The adapter class name that was specified for this cache.
	 */
	protected String getAdapterClassName() {
		// This is the simple name without package, so two adapter classes with the same simple
		// name give the same name.
		return super.getAdapterClass().getSimpleName();
	}

	/**
	 * Dummy implementation.
	 */
	@Override
	protected void notifyAddAdapter(final long adapterId) {
		// Do nothing...
	}

	/**
	 * Dummy implementation.
	 */
	@Override
	protected void notifyReplaceAdapter(final long oldAdapterId,
			final long newAdapterId) {
		// Do nothing...
	}

	/**
	 * Dummy implementation.
	 */
	@Override
	protected void notifyRemoveAdapter(final long adapterId) {
		// Do nothing...
	}

}
