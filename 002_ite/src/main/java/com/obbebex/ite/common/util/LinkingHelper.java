/*
 * Keeps a many-to-many link table between sources and targets as two mirrored maps, so lookups
 * work quickly in either direction. link and unlink update both maps, and sets that become empty
 * are dropped, so every key in either map has at least one link.
 */
package com.obbebex.ite.common.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LinkingHelper<S, T>
{
    /**
     * Mirrors reverseMap. t is in forwardMap.get(s) exactly when s is in reverseMap.get(t).
     */
    private final Map<S, Set<T>> forwardMap = new HashMap<S, Set<T>>();
    private final Map<T, Set<S>> reverseMap = new HashMap<T, Set<S>>();

    /**
     * Returns the map's live key view, so it changes with later link and unlink calls.
     */
    public Set<S> getSourceSet()
    {
        return forwardMap.keySet();
    }

    public Set<T> getTargetSet()
    {
        return reverseMap.keySet();
    }

    public boolean areLinked(S source, T target)
    {
        ParameterCheck.checkNull(source, "source");
        ParameterCheck.checkNull(target, "target");

        final Set<T> set = forwardMap.get(source);
        if (set != null)
        {
            return set.contains(target);
        }
        return false;
    }

    /**
     * Returns the stored set itself, or an immutable empty set for an unlinked source. Once the
     * last link is removed, a set returned earlier is no longer held by the map.
     */
    public Set<T> getTarget(S source)
    {
        ParameterCheck.checkNull(source, "source");

        final Set<T> set = forwardMap.get(source);
        if (set != null)
        {
            return set;
        }
        return Collections.emptySet();
    }

    public Set<S> getSource(T target)
    {
        ParameterCheck.checkNull(target, "target");

        final Set<S> set = reverseMap.get(target);
        if (set != null)
        {
            return set;
        }
        return Collections.emptySet();
    }

    /**
     * Linking an existing pair again changes nothing, since both sides are sets.
     */
    public void link(S source, T target)
    {
        ParameterCheck.checkNull(source, "source");
        ParameterCheck.checkNull(target, "target");

        final Set<T> ts;
        {
            Set<T> set = forwardMap.get(source);
            if (set == null)
            {
                set = new HashSet<T>();
                forwardMap.put(source, set);
            }
            ts = set;
        }
        ts.add(target);

        final Set<S> ss;
        {
            Set<S> set = reverseMap.get(target);
            if (set == null)
            {
                set = new HashSet<S>();
                reverseMap.put(target, set);
            }
            ss = set;
        }
        ss.add(source);
    }

    /**
     * Unlinking a pair that was never linked is a no-op.
     */
    public void unlink(S source, T target)
    {
        ParameterCheck.checkNull(source, "source");
        ParameterCheck.checkNull(target, "target");

        final Set<T> ts = forwardMap.get(source);
        if (ts != null)
        {
            ts.remove(target);
            // Removing empty sets keeps getSourceSet and getTargetSet limited to elements that
            // still have links.
            if (ts.isEmpty())
            {
                forwardMap.remove(source);
            }
        }

        final Set<S> ss = reverseMap.get(target);
        if (ss != null)
        {
            ss.remove(source);
            if (ss.isEmpty())
            {
                reverseMap.remove(target);
            }
        }
    }

    public void clear()
    {
        forwardMap.clear();
        reverseMap.clear();
    }
}
