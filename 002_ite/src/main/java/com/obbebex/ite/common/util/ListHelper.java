package com.obbebex.ite.common.util;

import java.util.Comparator;
import java.util.List;

/**
 * Helper class for Lists.
 */
public class ListHelper {
	/**
	 * Compare if two lists contain equal elements.
	 * Order of equal elements counts too.
	 * @param listA Comparison list A
	 * @param listB Comparison list B
	 * @param <E> List type
	 * @return true if listA and listB contain equal elements in the same order or are both null. False otherwise.
	 */
	public static <E> boolean equals( List<? extends E> listA, List<? extends E> listB ) {
		if ( listA == null && listB == null )
			return true;
		
		if ( listA == null || listB == null )
			return false;
		
		if ( listA.size() != listB.size() )
			return false;
		
		// The sizes already match, so index i is valid in both lists.
		for ( int i = 0; i < listA.size(); i++ ) {
			E elementA = listA.get( i );
			E elementB = listB.get( i );
			
			if ( !NullSafeHelper.areEqual( elementA, elementB ) )
				return false;
		}
		
		return true;
	}
	
	/**
	 * Convert given objects to an array. This function makes the constructing
	 * of arrays more universal e.g.:
	 * <p>
	 * {@code
	 * IFn<?>[] fnArray = ListHelper.asArray( fnA, fnB );
	 * }
	 * instead of
	 * {@code
	 * Object[] fnArray = new Object[]{ fnA, fnB };
	 * }
	 * </p>
	 * @param <T> Array elements type
	 * @param ts Objects to add into an array
	 * @return Array of the given objects
	 */
	public static <T> T[] asArray( T... ts ) {
		return ts;
	}
	
	/**
	 * Returns the smallest non-null element in natural order. Null elements are skipped, so an
	 * empty or all-null list gives null. Only a strictly smaller element replaces the current one,
	 * so among equal elements the earliest is kept.
	 */
	public static <E extends Comparable<E>> E first( List<? extends E> list ) {
		E result = null;
		for ( E e : list ) {
			if ( e != null ) {
				if ( result == null || e.compareTo( result ) < 0 )
					result = e;
			}
		}
		return result;
	}
	
	/**
	 * Same as the natural-order variant, but ordered by the comparator, which is only ever called
	 * with two non-null elements.
	 */
	public static <E> E first( List<? extends E> list, Comparator<? super E> comparator ) {
		E result = null;
		for ( E e : list ) {
			if ( e != null ) {
				if ( result == null || comparator.compare( e, result ) < 0 )
					result = e;
			}
		}
		return result;
	}
	
	/**
	 * Returns the largest non-null element, or null if there is none. Among equal elements the
	 * earliest is kept.
	 */
	public static <E extends Comparable<E>> E last( List<? extends E> list ) {
		E result = null;
		for ( E e : list ) {
			if ( e != null ) {
				if ( result == null || e.compareTo( result ) > 0 )
					result = e;
			}
		}
		return result;
	}
	
	public static <E> E last( List<? extends E> list, Comparator<? super E> comparator ) {
		E result = null;
		for ( E e : list ) {
			if ( e != null ) {
				if ( result == null || comparator.compare( e, result ) > 0 )
					result = e;
			}
		}
		return result;
	}
}
