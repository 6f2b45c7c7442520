/*
 * Keeps one AttributeCache per project id in a lazily created singleton. getCache hands out the
 * cache for a project and creates it on first request, and closeProject drops it, so the next
 * getCache for that id starts with an empty cache.
 */
package com.obbebex.ite.model.common.impl.attributes;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains mapping from project to its state for CustomAttributes.
 * Helper class.
 * 
 */
public class AttributeCacheMap {
	/** This is singleton class */
	private static AttributeCacheMap instance = null;
	
	private final Map<Long, AttributeCache> attributeCacheMap;
	
	private AttributeCacheMap() {
		this.attributeCacheMap = new HashMap<Long, AttributeCache>();
	}
	
	private AttributeCache createManager() {
		AttributeCache attributeCache = new AttributeCache();
		return attributeCache;
	}
	
	/**
	 * Returns singleton instance of this class
	 * @return
	 */
	private static AttributeCacheMap getInstance(){
		if (instance==null) {
			instance = new AttributeCacheMap();			
		}
		return instance;
	}
	
	protected void close(long projectId) {
		this.attributeCacheMap.remove(projectId);
	}
	
	/**
	 * Creating on a miss means this never returns null, and a project id keeps getting the same
	 * cache until close removes it.
	 */
	protected AttributeCache get(long projectId) {
		AttributeCache attributeCache = this.attributeCacheMap.get(projectId);
		if (attributeCache==null) {
			attributeCache = createManager();
			this.attributeCacheMap.put(projectId, attributeCache);
		}
		return attributeCache;
	}
	
	public static AttributeCache getCache(long projectId) {
		return getInstance().get(projectId);
	}
	
	public static void closeProject(long projectId) {
		getInstance().close(projectId);
	}
}
