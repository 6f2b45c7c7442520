package com.obbebex.ite.model.cache.api;

/**
 * defines in which state the cache is
 *
 */
public enum CacheInitState {
    /**
     * the cache is not initialized
     */
    EMPTY,
    /**
     * the cache is correct filled
     */
    FILLED,
    /**
     * someone initialized the cache with null
     */
    WRONG_FILLED;

}
