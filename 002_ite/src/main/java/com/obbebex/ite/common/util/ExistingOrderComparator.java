/*
 * Sorts elements by their index in a list given at construction, with each element mapped to its
 * position once. Duplicates in that list, and compared elements missing from it, raise
 * IllegalArgumentException.
 */
package com.obbebex.ite.common.util;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExistingOrderComparator<T> implements Comparator<T>
{
    /**
     * Holds the list index for each element, looked up with equals and hashCode.
     */
    private final Map<T, Integer> positions;

    public ExistingOrderComparator(final List<? extends T> order)
    {
        ParameterCheck.checkNullOrEmpty(order, "order");
        this.positions = new HashMap<T, Integer>();
        int i = 0;
        for (T element : order)
        {
            if (positions.containsKey(element))
            {
                // Rejecting duplicates keeps each element at a single, unambiguous position.
                throw new IllegalArgumentException("Only lists with unique values are accepted.");
            }
            positions.put(element, i++);
        }
    }

    @Override
    public int compare(T o1, T o2)
    {
        if(o1 == null || o2 == null)
        {
            throw new NullPointerException("Can't compare null values.");
        }
        final Integer p1 = positions.get(o1);
        final Integer p2 = positions.get(o2);
        if(p1 == null || p2 == null)
        {
            throw new IllegalArgumentException("Element missing in initial order");
        }
        // For the order [b, a, c], compare(a, c) compares 1 with 2 and returns a negative value.
        return p1.compareTo(p2);
    }
}
