/*
 * Extends the adapter cache so that getAdapterList returns documents ordered by title, using
 * NullSafeHelper for titles that may be null. Each mutating override calls the parent method and
 * then marks the sorted list as stale. The next list read re-sorts a fresh snapshot under this
 * object's monitor, using a double-checked volatile flag.
 */
package com.obbebex.ite.model.cache.util;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.model.common.api.document.Document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortedDocumentAdapterCache<T extends Document> extends SimpleAdapterCache<T> {

	/**
	 * Starts false, which matches the empty sorted list and the empty map.
	 */
	private volatile boolean refreshRequired = false;

	private volatile List<T> sortedAdapters = new ArrayList<>();

	private Comparator<T> comparator = new Comparator<T>() {

		@Override
		public int compare(T o1, T o2) {
			String t1 = o1.getTitle();
			String t2 = o2.getTitle();
			return NullSafeHelper.compare(t1, t2);
		}
	};

	private List<T> getSortedAdapterList() {
		if (refreshRequired) {
			synchronized (this) {
				if (refreshRequired) {
					// The flag is cleared before the snapshot is taken, so a change made during
					// sorting sets it again and forces another sort.
					refreshRequired = false;
					List<T> adapters = super.getAdapterList();
					Collections.sort(adapters, comparator);
					sortedAdapters = adapters;
				}
			}
		}
		// A copy is returned so that callers cannot change the shared sorted list.
		return new ArrayList<T>(sortedAdapters);
	}

	@Override
	public List<T> getAdapterList() {
		return getSortedAdapterList();
	}

	@Override
	public T addAdapter(T adapter) {
		adapter = super.addAdapter(adapter);
		// Set even when a duplicate id meant that nothing was added.
		refreshRequired = true;
		return adapter;
	}

	@Override
	public T removeAdapter(long elementId) {
		T removed = super.removeAdapter(elementId);
		refreshRequired = true;
		return removed;
	}

	@Override
	public void removeAdapterCollection(Collection<T> adapterCollection) {
		super.removeAdapterCollection(adapterCollection);
		refreshRequired = true;
	}

	@Override
	public void removeAdapterIds(Collection<Long> elementIdCollection) {
		super.removeAdapterIds(elementIdCollection);
		refreshRequired = true;
	}

	@Override
	public void addAdapterCollection(Collection<T> adapterCollection) {
		super.addAdapterCollection(adapterCollection);
		refreshRequired = true;
	}

	@Override
	public void removeAdapter(T adapter) {
		super.removeAdapter(adapter);
		refreshRequired = true;
	}

	@Override
	public void addAdapter(long id, T adapter) {
		super.addAdapter(id, adapter);
		refreshRequired = true;
	}

	@Override
	public void clear() {
		super.clear();
		refreshRequired = true;
	}

}
