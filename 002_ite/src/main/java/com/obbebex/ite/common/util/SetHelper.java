package com.obbebex.ite.common.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Helper class for sets. Here are available several useful set utilities.
 */
public class SetHelper {

	/**
	 * Constructor is private, this class is utility.
	 */
	private SetHelper() {
		// nothing to do
	}

	/**
	 * Creates set of elements from input array and returns it.
	 * 
	 * @param ts
	 *            array with elements.
	 * @return set with elements.
	 */
	public static <T> Set<T> of(T... ts) {
		// Duplicates collapse to one element; a null array or no arguments give an empty,
		// modifiable set.
		Set<T> set = new HashSet<T>();
		if (ts != null) {
			for (T t : ts) {
				set.add(t);
			}
		}
		return set;
	}

	/**
	 * This method returns set with 'counted' elements. The set can contain less
	 * or equals elements than the input set.
	 * 
	 * @param set
	 *            set with elements.
	 * @param count
	 *            maximum amount of elements in the result set.
	 * @return set.
	 */
	public static <T> Set<T> getCounted(final Set<T> set, final int count) {
		// check parameter.
		// NullPointerException will be thrown
		// if set equal to null
		if (set == null) {
			throw new NullPointerException();
		}
		// result set, return it
		// when all checking are done
		Set<T> result;
		// check count
		if (set.isEmpty()) {
			// input set is empty
			// return empty set
			result = Collections.emptySet();
		} else {
			// input set has elements
			result = new HashSet<T>(count);
			// add elements to result set. Max amount is only 'count'.
			// iterate over set elements.
			for (T t : set) {
				// Which elements are kept follows the input's iteration order. For example, count
				// 2 on {a, b, c} keeps two of them. A count of 0 gives an empty set, but a
				// negative count fails in the HashSet constructor when the input is not empty.
				if (result.size() < count) {
					result.add(t);
				} else {
					// count amount of elements is already reached.
					// return result
					break;
				}
			}
		}
		// Empty input gives an immutable set; otherwise the result is a new HashSet.
		return result;
	}

	/**
	 * Returns non-null reference of the input set. If input set is null, the
	 * method returns empty set, otherwise returns input set.
	 * 
	 * @param set
	 *            input set, can be null.
	 * @return set with same elements as input set, or empty set if input is
	 *         null.
	 */
	public static <T> Set<T> notNull(final Set<T> set) {
		if (set == null) {
			// The input is returned as it is, not copied; only the substitute empty set is
			// immutable.
			return Collections.emptySet();
		} else {
			return set;
		}
	}

	/**
	 * Checks two sets for common elements. The smaller set is iterated and its
	 * elements are looked up in the bigger set. Both sets must not be null.
	 * 
	 * @param set1
	 *            first set to checking.
	 * @param set2
	 *            second set to checking.
	 * @return empty or containing exists elements set.
	 */
	public static <T> Set<T> containedInBoth(final Set<T> set1, final Set<T> set2) {
		Set<T> smallSet = null;
		Set<T> bigSet = null;
		// Iterating the smaller set keeps lookups to min(size1, size2). On equal sizes set2 is
		// iterated. A null argument throws NullPointerException here.
		if (set1.size() < set2.size()) {
			smallSet = set1;
			bigSet = set2;
		} else {
			bigSet = set1;
			smallSet = set2;
		}

		Set<T> result = new HashSet<T>();
		for (T t : smallSet) {
			if (bigSet.contains(t)) {
				result.add(t);
			}
		}
		return result;
	}

	/**
	 * Checks if both sets contains same elements. Two null sets are equal; if
	 * only one of the sets is null, the method returns false.
	 * 
	 * @param set1
	 *            first set to checking.
	 * @param set2
	 *            second set to checking.
	 * @return equals or not results.
	 */
	public static <T> boolean equals(final Set<T> set1, final Set<T> set2) {
		if (set1 == null && set2 == null) {
			// both sets are null, these sets are equals
			return true;
		} else if (set1 == null || set2 == null) {
			return false;
		}
		// now both sets are not null 

		// check size
		if (set1.size() != set2.size()) {
			// Equal sizes plus every element of set1 being found in set2 prove both sets hold the
			// same elements, so a one-way check is enough.
			return false;
		}
		// check elements
		for (T t : set1) {
			if (!set2.contains(t)) {
				return false;
			}
		}
		// sets are equals
		return true;
	}
}
