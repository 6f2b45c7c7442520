package com.obbebex.ite.common.util;

import java.util.Comparator;

/**
 * Compares strings whose sub-strings may contain numbers like "E-345" or
 * "BLA-9-4".
 */
public class InlineNumberComparator implements Comparator<String>
{
    /**
     * {@inheritDoc}
     */
    @Override
    public int compare(String o1, String o2)
    {
        // Digit runs compare as numbers, so "E-9" sorts before "E-10", unlike plain String order.
        // Null strings throw.
        int index1 = 0;
        int index2 = 0;
        while (index1 < o1.length() && index2 < o2.length())
        {
            char c1 = o1.charAt(index1);
            char c2 = o2.charAt(index2);

            if (!isDigit(c1) || !isDigit(c2))
            {
                if (c1 != c2)
                {
                    return c1 - c2;
                }
                else
                {
                    index1++;
                    index2++;
                }
            }
            else
            {
                // numbers found. compare them
                int end1 = findDigitEnd(o1, index1);
                int end2 = findDigitEnd(o2, index2);

                String value1 = o1.substring(index1, end1);
                String value2 = o2.substring(index2, end2);

                // A digit run beyond int range, such as "3000000000", throws
                // NumberFormatException. Leading zeros are ignored, so "07" equals "7".
                int intValue1 = Integer.valueOf(value1);
                int intValue2 = Integer.valueOf(value2);
                if (intValue1 == intValue2)
                {
                    // equal, continue normal comparison at end of number
                    index1 = end1;
                    index2 = end2;
                }
                else
                {
                    // Both values are non-negative ints, so the difference cannot overflow.
                    return intValue1 - intValue2;
                }
            }

        }

        // Both strings can end together despite different lengths, for example "A07" and "A7", and
        // then compare as equal.
        if (index1 == o1.length() && index2 == o2.length())
        {
            return 0; // both strings finished equal
        }

        // one string finished before the other. String with trailing chars is
        // larger
        return index1 < o1.length() ? 1 : -1;
    }

    private boolean isDigit(char c)
    {
        if (c >= '0' && c <= '9')
        {
            return true;
        }
        return false;
    }

    /**
     * Find the position after the digits.
     * @param s non-null string
     * @param start non-negative start position
     * @return non-negative last index position
     */
    private int findDigitEnd(String s, int start)
    {
        for (int i = start; i < s.length(); i++)
        {
            if (!isDigit(s.charAt(i)))
            {
                return i;
            }
        }
        return s.length();
    }
}
