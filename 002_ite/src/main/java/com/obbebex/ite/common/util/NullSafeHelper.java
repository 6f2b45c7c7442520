/*
 * Null-tolerant equality, comparison, min/max and string helpers; the nested comparator delegates
 * to compare, which sorts nulls after non-null values.
 */
package com.obbebex.ite.common.util;

import java.util.Arrays;
import java.util.Comparator;

public class NullSafeHelper {
	private static final class NullSafeComparator<T extends Comparable<T>> implements Comparator<T> {
		@Override
		public int compare( T o1, T o2 ) {
			return NullSafeHelper.compare( o1, o2 );
		}
	}
	
	private NullSafeHelper() {
	}
	
	/**
	 * Two nulls count as equal and one null never equals a value; otherwise the first object's
	 * equals decides.
	 */
	public static boolean areEqual( Object objectA, Object objectB ) {
		if ( objectA == null && objectB == null )
			return true;
		
		if ( objectA == null || objectB == null )
			return false;
		
		return objectA.equals( objectB );
	}
	
	public static boolean equals( Object objectA, Object objectB ) {
		return areEqual( objectA, objectB );
	}
	
	public static boolean areEqual( byte[] arrayA, byte[] arrayB ) {
		if ( arrayA == null && arrayB == null )
			return true;
		
		if ( arrayA == null || arrayB == null )
			return false;
		
		return Arrays.equals( arrayA, arrayB );
	}
	
	public static String toString( Object object ) {
		// A null object becomes an empty string rather than the text "null".
		if ( object == null )
			return "";
		return object.toString();
	}
	
	public static <T extends Comparable<T>> int compare( T t1, T t2, boolean nullLeading ) {
		if ( t1 == null && t2 == null )
			return 0;
		
		// Exactly one is null: with nullLeading false a null t1 yields 1, so nulls sort after
		// values; with true it yields -1, putting nulls first.
		if ( t1 == null || t2 == null )
			return t1 == null ^ nullLeading ? 1 : -1;
		
		return t1.compareTo( t2 );
	}
	
	public static <T extends Comparable<T>> int compare( T t1, T t2 ) {
		return compare( t1, t2, false );
	}
	
	/**
	 * Returns only -1, 0 or 1, e.g. compare(2, 7) gives -1.
	 */
	public static int compare( int i1, int i2 ) {
		return i1 < i2 ? -1 : i1 == i2 ? 0 : 1;
	}
	
	public static int compare( long i1, long i2 ) {
		return ( i1 < i2 ) ? -1 : ( ( i1 == i2 ) ? 0 : 1 );
	}
	
	public static <T extends Comparable<T>> Comparator<T> createNullSafeComparator() {
		return new NullSafeComparator<T>();
	}
	
	/**
	 * A null argument is ignored and the other one returned; the result is null only when both are
	 * null, e.g. max(null, 3L) gives 3.
	 */
	public static Long max( Long l1, Long l2 ) {
		if ( l1 == null && l2 == null )
			return null;
		if ( ( l1 != null ) && ( l2 != null ) ) {
			return Math.max( l1, l2 );
		}
		return ( l1 != null ) ? l1 : l2;
	}
	
	public static Long min( Long l1, Long l2 ) {
		if ( l1 == null && l2 == null )
			return null;
		if ( ( l1 != null ) && ( l2 != null ) ) {
			return Math.min( l1, l2 );
		}
		return ( l1 != null ) ? l1 : l2;
	}
	
	public static String trim( String s ) {
		return ( s != null ) ? s.trim() : s;
	}
}
