/*
 * Keeps model elements and per-class-type root structures in two hash maps in memory, serving the
 * structure persistence contract with no storage behind it. Element change and delete
 * notifications update the element map keyed by element id, and loads read from it. Root
 * structures are grouped first by class type, then by root id. Each instance holds its own maps,
 * and there is no locking.
 */
package com.obbebex.ite.model.document.impl;

import com.obbebex.ite.common.util.MapHelper;
import com.obbebex.ite.model.cache.api.Deserializer;
import com.obbebex.ite.model.cache.impl.SerializeHelper;
import com.obbebex.ite.model.common.api.versioning.ModelElement;
import com.obbebex.ite.model.document.util.RootElement;
import com.obbebex.ite.model.document.util.StructurePersistence;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InMemoryModelPersistence implements StructurePersistence {

	private final Map<Long, ModelElement> elementMap = new HashMap<>();
	private final Map<String, Map<Long, RootElement>> rootElementMap = new HashMap<>();

	public InMemoryModelPersistence() {
		super();
	}

	@Override
	public void notifyChange(ModelElement element) {
		elementMap.put(element.getId(), element);
	}

	@Override
	public void notifyDelete(ModelElement element) {
		elementMap.remove(element.getId());
	}

	@Override
	public byte[] load(long id) {
		ModelElement element = elementMap.get(id);
		if (element == null) {
			return null;
		}
		try {
			byte[] byteArray = SerializeHelper.serialize(element);
			return byteArray;
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public Serializable load(long id, Deserializer deserializer) {
		return elementMap.get(id);
	}

	@Override
	public long getMinimumId() {
		// Because the search starts at zero, the result is never positive. Ids {3, -7} give -7,
		// ids {3, 5} give 0, and an empty map gives 0.
		long minimumId = 0;
		for (Long id : elementMap.keySet()) {
			minimumId = Math.min(minimumId, id);
		}
		return minimumId;
	}

	@Override
	public void notifyChange(long rootId, String classType, RootElement structure) {
		Map<Long, RootElement> subMap = MapHelper.getOrCreateSubMap(rootElementMap, classType);
		subMap.put(rootId, structure);
	}

	@Override
	public Map<Long, RootElement> load(String classType) {
		Map<Long, RootElement> subMap = rootElementMap.get(classType);
		if (subMap != null) {
			// Returns a copy, so callers cannot change the stored sub-map through it. An unknown
			// class type gives an empty, immutable map.
			return new HashMap<Long, RootElement>(subMap);
		}
		return Collections.emptyMap();
	}

	@Override
	public void notifyDelete(long rootId, String classType) {
		Map<Long, RootElement> subMap = rootElementMap.get(classType);
		if (subMap != null) {
			subMap.remove(rootId);
		}
	}

	@Override
	public void setImportMode(boolean importOn) {
	}
}
