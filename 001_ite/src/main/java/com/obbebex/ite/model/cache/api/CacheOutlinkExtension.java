package com.obbebex.ite.model.cache.api;

import java.util.Set;

/**
 * 
 * Cache Outlink Extension provides the outlinks of an instance of a particular class,
 * e.g. attributes or attribute sets of a project. By registering this extension at
 * the corresponding cache, this information can be used by cache-inherent
 * operations, e.g. loadAllLatestVersions().
 * 
 *
 * @param <T> type of objects, for which the outlinks are provided
 */
public interface CacheOutlinkExtension <T> {
	
	/**
	 * 
	 * provides the value that has to be used as outlink type in VersionMetaData
	 * 
	 * @return outlink type (corresponding to the identifier within VersionMetaData)
	 * 
	 */
	public String getOutlinkType();
	
    /**
     * Resolves outlinks for the given object 
     * 
     * @param object - the object for which the outlinks have to be resolved
     * @return a set of (not versioned!) outlinks for the given object 
     */
	public Set<Long> getOutlinkIds(T object);

}
