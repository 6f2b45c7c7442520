/*
 * Converts between Date and epoch milliseconds, using -1 and null as the "no date" markers on
 * either side.
 */
package com.obbebex.ite.common.util;

import java.util.Date;

public class DateHelper
{

    private DateHelper()
    {
    }

    public static long convert(final Date date)
    {
        if (date == null)
        {
            return -1;
        }
        return date.getTime();
    }

    public static Date convert(final Long date)
    {
    	if(date == null)
    	{
    		return null;
    	}
        return convert(date.longValue());
    }

    public static Date convert(final long date)
    {
        // Any non-positive value, including the -1 produced for a null Date, maps back to null, so
        // the epoch instant itself also becomes null.
        if (date <= 0)
        {
            return null;
        }
        return new Date(date);
    }

}
