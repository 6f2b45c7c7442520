/*
 * Orders elements from a dependency map. An element that depends on another, directly or through a
 * chain, sorts before it. Elements with no dependencies of their own sort after all others, and
 * unrelated pairs fall back to a fixed position list. The constructor copies the map and builds
 * that list once, compare consults both, and answer optionally traces each decision. Mutual
 * dependence between the two compared elements throws IllegalArgumentException.
 */
package com.obbebex.ite.common.util;

import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class DependencyComparator<T> implements Comparator<T>
{

    /**
     * Maps each element to the set it depends on, where a null or empty set means none. It is a
     * copy, so later edits to the caller's map have no effect.
     */
    private final Map<T, Set<T>> dependencies;
    /**
     * Holds each key and each dependency element once, in HashSet iteration order, fixed for this
     * comparator's lifetime.
     */
    private final List<T> fallbackOrder;
    private final boolean verbose;

    public DependencyComparator(Map<T, Set<T>> dependencies)
    {
        this(dependencies, false);
    }

    public DependencyComparator(Map<T, Set<T>> dependencies, boolean verbose)
    {
        this.dependencies = clone(dependencies);
        this.fallbackOrder = createFallbackOrder();
        this.verbose = verbose;
    }

    private List<T> createFallbackOrder()
    {
        Set<T> set = new HashSet<T>();
        for (Map.Entry<T, Set<T>> entry : dependencies.entrySet())
        {
            set.add(entry.getKey());
            if (entry.getValue() != null)
            {
                set.addAll(entry.getValue());
            }
        }
        return new ArrayList<T>(set);
    }

    /**
     * Copies each set one level deep and keeps null values as null. The elements themselves are
     * shared.
     */
    private Map<T, Set<T>> clone(Map<T, Set<T>> map)
    {
        Map<T, Set<T>> mapClone = new HashMap<T, Set<T>>();
        for (Map.Entry<T, Set<T>> entry : map.entrySet())
        {
            if (entry.getValue() == null)
            {
                mapClone.put(entry.getKey(), null);
                continue;
            }

            Set<T> setClone = new HashSet<T>(entry.getValue());
            mapClone.put(entry.getKey(), setClone);
        }
        return mapClone;
    }

    @Override
    public int compare(T o1, T o2)
    {
        // An identity check only. Equal but distinct objects still go through the full comparison.
        if (o1 == o2)
        {
            return 0;
        }

        boolean isEnd1 = isEnd(o1);
        boolean isEnd2 = isEnd(o2);
        if (!isEnd1 && !isEnd2)
        {
            boolean depend1 = dependsOn(o1, o2);
            boolean depend2 = dependsOn(o2, o1);
            if (depend1 && depend2)
            {
                throw new IllegalArgumentException("Cycle in dependencies.");
            }
            else if (depend1)
            {
                // A negative result puts the dependent element o1 before the element it depends
                // on.
                return answer("Depends", o1, o2, -1);
            }
            else if (depend2)
            {
                return answer("Depends", o1, o2, 1);
            }
            else
            {
                return fallback(o1, o2);
            }
        }
        else if (isEnd1 && isEnd2)
        {
            return fallback(o1, o2);
        }
        else if (isEnd1)
        {
            // The element without dependencies sorts after the other one.
            return answer("End", o1, o2, 1);
        }
        else
        {
            return answer("End", o1, o2, -1);
        }
    }

    // make order deterministic even if dependencies are ambiguous
    private int fallback(T o1, T o2)
    {
        // indexOf is linear and returns -1 for an element that is neither a key nor listed as a
        // dependency. Two such elements get the same index and trigger the exception below.
        int index1 = fallbackOrder.indexOf(o1);
        int index2 = fallbackOrder.indexOf(o2);
        if (index1 == index2)
        {
            throw new IllegalArgumentException("Bug: Same index of different elements.");
        }
        // The index difference decides the order. For example, indices 3 and 1 give 2, so o1 sorts
        // after o2.
        return answer("Fallback", o1, o2, index1 - index2);
    }

    /**
     * Returns result unchanged. Verbose mode only adds trace logging.
     */
    private int answer(String message, T o1, T o2, int result)
    {
        if(verbose)
        {
            Logger logger = LogHelper.getLogger();
            if(result == 0)
            {
                logger.trace(message+" "+o1+" = "+o2);
            }
            else if(result < 0)
            {
                logger.trace(message+" "+o1+" > "+o2);
            }
            else
            {
                logger.trace(message+" "+o2+" > "+o1);
            }
        }
        return result;
    }

    /**
     * Degenerate case. Assume values without any dependencies to be "largest".
     */
    private boolean isEnd(T o)
    {
        Set<T> set = dependencies.get(o);
        if(set == null || set.isEmpty())
        {
            return true;
        }
        if(set.size() == 1 && set.contains(o))
        {
            return true;
        }
        return false;
    }

    /**
     * Recursive descent into dependencies of o1.
     */
    private boolean dependsOn(T o1, T o2)
    {
        return dependsOn(o1, o2, new HashSet<T>());
    }

    /**
     * visited is shared across the whole search, so each element is expanded at most once and
     * loops in the map do not recurse forever. For a→{b}, b→{c}, dependsOn(a, c) misses in {b},
     * recurses into b and finds c.
     */
    private boolean dependsOn(T o1, T o2, Set<T> visited)
    {
        Set<T> set = dependencies.get(o1);
        if(set == null || !visited.add(o1))
        {
            return false;
        }
        else
        {
            if(set.contains(o2))
            {
                return true;
            }
            for(T s : set)
            {
                // Skips a direct self-reference; elements already visited are not searched again.
                if(s != o1 && dependsOn(s, o2, visited))
                {
                    return true;
                }
            }
            return false;
        }
    }

}
