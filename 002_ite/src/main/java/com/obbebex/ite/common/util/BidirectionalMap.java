package com.obbebex.ite.common.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A one-to-one map that can be read in both directions: from key to value (forward) and from
 * value to key (reverse). Not synchronized.
 * @param <K> Key type.
 * @param <V> Value type.
 */
public class BidirectionalMap<K, V> {
	private final Map<K, V> forward = new HashMap<K, V>();
	
	private final Map<V, K> reverse = new HashMap<V, K>();
	
	/**
	 * Maps key to value. Earlier mappings of the key or of the value are dropped in both
	 * directions, so the map stays one-to-one.
	 */
	public void put( K key, V value ) {
		remove( key );
		if ( reverse.containsKey( value ) )
			remove( reverse.get( value ) );
		forward.put( key, value );
		reverse.put( value, key );
	}
	
	public boolean containsKey( K key ) {
		return forward.containsKey( key );
	}
	
	/**
	 * @return The value of the key, or null if the key is not mapped.
	 */
	public V getForward( K key ) {
		return forward.get( key );
	}
	
	/**
	 * @return The key of the value, or null if the value is not mapped.
	 */
	public K getReverse( V value ) {
		return reverse.get( value );
	}
	
	/**
	 * Drops the key and its value in both directions.
	 * @return The value the key was mapped to, or null.
	 */
	public V remove( K key ) {
		if ( !forward.containsKey( key ) )
			return null;
		V value = forward.remove( key );
		reverse.remove( value );
		return value;
	}
	
	/**
	 * @return Unmodifiable view of the keys.
	 */
	public Set<K> getKeySet() {
		return Collections.unmodifiableSet( forward.keySet() );
	}
	
	/**
	 * @return Unmodifiable view of the values.
	 */
	public Set<V> getValueSet() {
		return Collections.unmodifiableSet( reverse.keySet() );
	}
}
