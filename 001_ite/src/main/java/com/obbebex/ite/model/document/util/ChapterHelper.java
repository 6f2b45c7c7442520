package com.obbebex.ite.model.document.util;

import com.obbebex.ite.common.util.NullSafeHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class ChapterHelper
{
	private ChapterHelper()
	{
	}

	/**
	 * Builds dotted chapter numbers from the order. A parent must appear before its children, in
	 * depth-first order. Example: A (no parent), B and C (parent A), D (no parent) give "1",
	 * "1.1", "1.2", "2".
	 */
	public static Map<Long, String> prepareServerChapterMap(StructureProvider structure)
	{
		List<Long> order = structure.getOrder();
		
		Stack<Long> parents = new Stack<Long>();
		Map<Long, String> chapterMap = new HashMap<Long, String>();
		Map<Long, Integer> positions = new HashMap<Long, Integer>();

		for (Long id : order)
		{
			Long parentId = structure.getParent(id);

			// Top-level ids share the null parent, so the null key counts the first level.
			if (!parents.isEmpty() && NullSafeHelper.equals(parents.peek(), parentId))
			{
				// The last parent is the current parent.
				// In this case positions.get(parentId) will not return null.
				positions.put(parentId, positions.get(parentId) + 1);
			}
			else
			{
				// The last parent was another parent.
				if (!parents.contains(parentId))
				{
					// We encountered a new parent, deeper into the structure.
					// In this case positions.get(parentId) will return null.
					parents.push(parentId);
					positions.put(parentId, 1);
				}
				else
				{
					// One of our parents returned after a new parent.
					while (!NullSafeHelper.equals(parents.peek(), parentId))
					{
						// Drops the deeper parents until the returning parent is on top again. Its
						// counter then continues where it stopped.
						parents.pop();
					}
					positions.put(parentId, positions.get(parentId) + 1);
				}
			}

			// The parent chapter string or null if the id is on first level.
			String parentChapter = chapterMap.get(parentId);
			// Positions are 1-based, because a newly pushed parent starts at 1.
			int position = positions.get(parentId);

			String chapter;
			if (parentChapter != null)
			{
				chapter = parentChapter + "." + position;
			}
			else
			{
				chapter = Integer.toString(position);
			}
			chapterMap.put(id, chapter);
		}
		return chapterMap;
	}

	public interface StructureProvider
	{
		public List<Long> getOrder();

		public Long getParent(Long id);
	}
}
