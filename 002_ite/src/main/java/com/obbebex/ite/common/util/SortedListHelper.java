package com.obbebex.ite.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper for sorting elements by their dependencies.
 */
public class SortedListHelper {

	/**
	 * Only the map's keys appear in the result; their order comes from DependencyComparator. A
	 * null map throws NullPointerException.
	 */
	public static <T> List<T> getSortedList(Map<T, Set<T>> dependencies) {
		List<T> list = new ArrayList<>(dependencies.keySet());
		Collections.sort(list, new DependencyComparator(dependencies));
		return list;
	}

	/**
	 * Constructor is private, this class is utility.
	 */
	private SortedListHelper() {
		// nothing to do
	}
}
