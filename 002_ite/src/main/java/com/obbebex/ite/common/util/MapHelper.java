package com.obbebex.ite.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class for Maps.
 */
public class MapHelper {
	/**
	 * Only static helpers, so no instances.
	 */
	private MapHelper() {
	}
	
	/**
	 * <p>
	 * Copies the keys from the input map into a new list and sorts these. This
	 * list will then be returned as sorted key list.
	 * </p>
	 * <p>
	 * The input map must not contain keys, which are not comparable to each
	 * other.
	 * </p>
	 * @param map Input map with keys to read, sort and returns.
	 * @return List of sorted keys from the input map.
	 * @throws NullPointerException When {@code map} is {@code null}.
	 */
	public static <T extends Comparable<T>> List<T> getOrderedKeys( Map<T, ?> map ) {
		ParameterCheck.checkNull( map, "map" );
		List<T> list = new ArrayList<T>( map.keySet() );
		Collections.sort( list );
		return list;
	}
	
	/**
	 * Returns the map stored under key. If there is none, or the key maps to null, an empty
	 * HashMap is stored first so the caller can fill it directly.
	 */
	public static <K, SK, V> Map<SK, V> getOrCreateSubMap( Map<K, Map<SK, V>> map, K key ) {
		Map<SK, V> subMap = map.get( key );
		if ( subMap == null ) {
			subMap = new HashMap<SK, V>();
			map.put( key, subMap );
		}
		return subMap;
	}
	
	public static <K, L> List<L> getOrCreateSubList( Map<K, List<L>> map, K key,
		Class<? extends List<L>> listClass ) {
		List<L> subList = map.get( key );
		if ( subList == null ) {
			try {
				// listClass needs an accessible no-argument constructor. Failures are rethrown
				// unchecked.
				subList = listClass.newInstance();
			} catch ( InstantiationException e ) {
				throw new RuntimeException( e );
			} catch ( IllegalAccessException e ) {
				throw new RuntimeException( e );
			}
			map.put( key, subList );
		}
		return subList;
	}
	
	public static <K, L> List<L> getOrCreateSubLinkedList( Map<K, List<L>> map, K key ) {
		List<L> subList = map.get( key );
		if ( subList == null ) {
			subList = new LinkedList<L>();
			map.put( key, subList );
		}
		return subList;
	}
	
	public static <K, L> List<L> getOrCreateSubArrayList( Map<K, List<L>> map, K key ) {
		List<L> subList = map.get( key );
		if ( subList == null ) {
			subList = new ArrayList<L>();
			map.put( key, subList );
		}
		return subList;
	}
	
	public static <K, V> Set<V> getOrCreateSubSet( Map<K, Set<V>> map, K key ) {
		Set<V> subSet = map.get( key );
		if ( subSet == null ) {
			subSet = new HashSet<V>();
			map.put( key, subSet );
		}
		return subSet;
	}
	
	/**
	 * Compares two maps with each other. If both maps contain the same keys
	 * with equal values, then it returns true. Any other case
	 * returns false.
	 */
	public static <K, V> boolean equals( Map<K, V> mapA, Map<K, V> mapB ) {
		if ( mapA == null && mapB == null )
			return true;
		
		if ( mapA == null || mapB == null )
			return false;
		
		// Key sets are compared first, so the loop only has to walk mapA's keys. A key present
		// only in mapB has already caused a false result.
		if ( !SetHelper.equals( mapA.keySet(), mapB.keySet() ) )
			return false;
		
		for ( K key : mapA.keySet() ) {
			V valueA = mapA.get( key );
			V valueB = mapB.get( key );
			
			// A key mapped to null in both maps counts as equal.
			if ( !NullSafeHelper.areEqual( valueA, valueB ) )
				return false;
		}
		
		return true;
	}
	
	public static boolean equalsStringMaps( Map<String, String> mapA, Map<String, String> mapB ) {
		if ( mapA == null && mapB == null )
			return true;
		
		if ( mapA == null || mapB == null )
			return false;
		
		if ( !SetHelper.equals( mapA.keySet(), mapB.keySet() ) )
			return false;
		
		for ( String key : mapA.keySet() ) {
			String valueA = mapA.get( key );
			String valueB = mapB.get( key );
			
			if ( !StringHelper.equalsIgnoreNull( valueA, valueB ) )
				return false;
		}
		
		return true;
	}
	
	/**
	 * This method compares two maps with each other. It assumes that an empty
	 * map and a null map are semantic equal. If both maps contain the same keys
	 * with equal values, then it returns true. Any other case
	 * returns false.
	 * @return true if the maps are equal, treating a null map as an empty map.
	 * False if the key sets differ or any key doesn't contain equal values.
	 */
	public static <K, V> boolean equalsIgnoreNull( Map<K, V> mapA, Map<K, V> mapB ) {
		if ( mapA == null && mapB == null )
			return true;
		
		// A null map is treated as empty, so it equals an empty map but not a non-empty one.
		if ( mapA == null )
			mapA = new HashMap<K, V>();
		
		if ( mapB == null )
			mapB = new HashMap<K, V>();
		
		if ( !SetHelper.equals( mapA.keySet(), mapB.keySet() ) )
			return false;
		
		for ( K key : mapA.keySet() ) {
			V valueA = mapA.get( key );
			V valueB = mapB.get( key );
			
			if ( !NullSafeHelper.areEqual( valueA, valueB ) )
				return false;
		}
		
		return true;
	}
	
	/**
	 * Returns the same map when non-null. Otherwise a new empty HashMap is returned that nothing
	 * else refers to.
	 */
	public static <K, V> Map<K, V> getSafeMap( Map<K, V> map ) {
		if ( map == null )
			map = new HashMap<K, V>();
		return map;
	}
	
	/**
	 * Arguments are read as alternating key and value: asMap("a", "1", "b") gives {a=1, b=null}. A
	 * repeated key keeps its later value.
	 */
	public static <T> Map<T, T> asMap( T... ts ) {
		if ( ts == null )
			throw new IllegalArgumentException();
		Map<T, T> map = new HashMap<T, T>();
		for ( int i = 0; i < ts.length; i += 2 ) {
			T key = ts[i];
			T value = null;
			if ( i + 1 < ts.length ) {
				value = ts[i + 1];
			}
			map.put( key, value );
		}
		return map;
	}
}
