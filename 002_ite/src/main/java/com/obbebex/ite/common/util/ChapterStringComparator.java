/*
 * Orders strings such as chapter numbers first by their leading run of digits and dots, read as
 * dot-separated integers, then by the remaining text. splitParts cuts off that prefix, splitToInt
 * turns it into a list of numbers, and compare walks both lists before falling back to the tails,
 * optionally ignoring case.
 */
package com.obbebex.ite.common.util;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Vergleicht zwei Strings in sofern einer das NumberFormat 0.0. hat
 * 
 * Parsed numerischen Prefix String in Vergleichbare Integers
 */
public class ChapterStringComparator implements Comparator<String>, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Built lazily by the synchronized getCharSet and shared by all instances; it holds only the
	 * dot and the ten digits.
	 */
	private static Set<Character> charset;

	private final boolean ignoreCases;

	public ChapterStringComparator(boolean ignoreCases)
	{
		this.ignoreCases = ignoreCases;
	}

	public ChapterStringComparator()
	{
		this(false);
	}

	@Override
	public int compare(final String o1, final String o2)
	{
		if (o1 != null && o2 != null)
		{
			// erst mal das Format splitten
			final String[] p1 = splitParts(o1);
			final String[] p2 = splitParts(o2);

			// dann sind im Format noch Zahlen
			final List<Integer> list1 = p1[0].isEmpty() ? new LinkedList<Integer>() : splitToInt(p1[0]);
			final List<Integer> list2 = p2[0].isEmpty() ? new LinkedList<Integer>() : splitToInt(p2[0]);
			int i = 0;
			// Numbers compare as integers, so "1.2" comes before "1.10" because 2 is less than 10.
			while (i < list1.size() && i < list2.size())
			{
				final Integer item1 = list1.get(i);
				final Integer item2 = list2.get(i);

				final int compare = item1.compareTo(item2);
				if (compare != 0)
				{
					return compare;
				}

				i++;
			}
			// ist nur einer leer, ist der andere "kleiner"
			if (list1.isEmpty() && !list2.isEmpty())
				return +1;
			else if (list2.isEmpty() && !list1.isEmpty())
				return -1;

			else if (list1.size() != list2.size()) // Anhand von Punkten entscheiden
			{
				// With an equal shared part, more numbers sort later: "1.2" before "1.2.1", sizes
				// 2 against 3.
				final int compareTo = Integer.valueOf(list1.size()).compareTo(list2.size());
				return compareTo;
			}

			// Reached only when both number lists are equal, including both empty; e.g. "2 Intro"
			// and "2 Appendix" compare their tails " Intro" and " Appendix".
			return compareAndIgnore(p1[1], p2[1]);

		}
		else if (o1 != null)
		{
			// A null string sorts after any non-null one.
			return -1;
		}
		else if (o2 != null)
		{
			return +1;
		}
		else
		{
			return 0;
		}
	}

	private int compareAndIgnore(String s1, String s2)
	{
		if (ignoreCases)
		{
			return s1.compareToIgnoreCase(s2);
		}
		return s1.compareTo(s2);
	}

	protected static List<Integer> splitToInt(String string)
	{
		if (string == null)
		{
			throw new NullPointerException();
		}
		// A head made only of dots, such as "..", splits into nothing and counts as 0;
		// a segment above Integer.MAX_VALUE counts as Integer.MAX_VALUE.
		final String[] strings = string.split("\\.");
		final List<Integer> ints = new LinkedList<Integer>();
		if (strings.length != 0)
		{
			for (final String s : strings)
			{
				// Empty segments from a leading or doubled dot count as 0, so ".5" reads as [0,
				// 5]; trailing dots produce no segments, so "1." equals "1".
				if (s.length() == 0)
				{
					ints.add(0);
				}
				else
				{
					int number;
					try
					{
						number = Integer.parseInt(s);
					}
					catch (final NumberFormatException e)
					{
						number = Integer.MAX_VALUE;
					}
					ints.add(number);
				}
			}
		}
		else
		{
			ints.add(0);
		}
		return ints;
	}

	protected static String[] splitParts(String string)
	{
		if (string == null)
		{
			throw new NullPointerException();
		}

		String head, tail;
		final Set<Character> charSet = getCharSet();
		int i;
		final char[] array = string.toCharArray();
		// The loop stops at the first character outside the set, so i ends as the prefix length;
		// with no such character the whole string is the head and the tail is empty.
		for (i = 0; i < string.length(); i++)
		{

			final char c = array[i];
			if (!charSet.contains(c))
			{
				break;
			}

		}
		head = string.substring(0, i);
		tail = string.substring(i);

		final String[] result =
		{ head, tail };
		return result;
	}

	private static synchronized Set<Character> getCharSet()
	{
		if (charset == null)
		{
			charset = new HashSet<Character>();
			charset.add('.');
			charset.add('0');
			charset.add('1');
			charset.add('2');
			charset.add('3');
			charset.add('4');
			charset.add('5');
			charset.add('6');
			charset.add('7');
			charset.add('8');
			charset.add('9');
		}

		return charset;
	}
}
