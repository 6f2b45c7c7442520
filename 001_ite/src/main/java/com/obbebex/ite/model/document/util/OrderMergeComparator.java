/*
 * Orders element ids when merging a local and a server ordering, using their index maps and an
 * older common ordering to settle conflicts. Ids found only in the server map sort before ids
 * found only in the local map. Ids that share one map are ordered by that map's index. Ids found
 * in both maps follow whichever side separates them, and fall back to the old index when the two
 * sides disagree.
 */
package com.obbebex.ite.model.document.util;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.model.common.api.exception.BugException;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class OrderMergeComparator implements Comparator<Long>
{
	private enum Location
	{
		LOCAL, SERVER, BOTH;
	}

	private static final Map<Long, Integer> empty = Collections.emptyMap();
	
	private final Map<Long, Integer> localIndex;
	private final Map<Long, Integer> serverIndex;
	private final Map<Long, Integer> oldIndex;

	public OrderMergeComparator(Map<Long, Integer> localIndex, Map<Long, Integer> serverIndex, Map<Long, Integer> oldIndex)
	{
		// A null map is treated as empty, so an id found in neither map ends in the BugException
		// from getLocation.
		this.localIndex = (localIndex == null) ? empty : localIndex;
		this.serverIndex = (serverIndex == null) ? empty : serverIndex;
		this.oldIndex = (oldIndex == null) ? empty : oldIndex;
	}

	@Override
	public int compare(Long id1, Long id2)
	{
		Location l1 = getLocation(id1);
		Location l2 = getLocation(id2);

		if (l1 == Location.LOCAL && l2 == Location.SERVER)
		{
			return 1;
		}
		else if (l1 == Location.SERVER && l2 == Location.LOCAL)
		{
			return -1;
		}

		if ((l1 == Location.SERVER && l2 == Location.SERVER) || (l1 == Location.SERVER && l2 == Location.BOTH) || (l1 == Location.BOTH && l2 == Location.SERVER))
		{
			Integer i1 = serverIndex.get(id1);
			Integer i2 = serverIndex.get(id2);
			return NullSafeHelper.compare(i1, i2);
		}

		if ((l1 == Location.LOCAL && l2 == Location.LOCAL) || (l1 == Location.LOCAL && l2 == Location.BOTH) || (l1 == Location.BOTH && l2 == Location.LOCAL))
		{
			Integer i1 = localIndex.get(id1);
			Integer i2 = localIndex.get(id2);
			return NullSafeHelper.compare(i1, i2);
		}

		if (l1 == Location.BOTH && l2 == Location.BOTH)
		{
			// Complex case:
			// Normal case
			Integer i1 = serverIndex.get(id1);
			Integer i2 = serverIndex.get(id2);
			int serverC = NullSafeHelper.compare(i1, i2);

			i1 = localIndex.get(id1);
			i2 = localIndex.get(id2);
			int localC = NullSafeHelper.compare(i1, i2);

			// If one side ranks the two ids equal, the other side decides; if both sides agree in
			// sign, the local result is used.
			if (localC == 0)
			{
				return serverC;
			}
			else if (serverC == 0)
			{
				return localC;
			}
			else if ((localC < 0 && serverC < 0) || (localC > 0 && serverC > 0))
			{
				return localC;
			}
			else
			{
				// Last and worst case, interesting is the position in the old map
				Integer old1 = oldIndex.get(id1);
				Integer old2 = oldIndex.get(id2);
				int oldC = NullSafeHelper.compare(old1, old2);
				return -oldC;
			}
		}
		throw new BugException("Unexpected compare situation: " + l1 + ", " + l2);
	}

	private Location getLocation(Long id)
	{
		boolean localContains = localIndex.containsKey(id);
		boolean serverContains = serverIndex.containsKey(id);

		if (localContains && serverContains)
		{
			return Location.BOTH;
		}
		else if (localContains)
		{
			return Location.LOCAL;
		}
		else if (serverContains)
		{
			return Location.SERVER;
		}

		throw new BugException("Missing id in map: " + id);
	}
}
