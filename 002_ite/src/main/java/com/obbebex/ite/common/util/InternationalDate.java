/*
 * Formats a Date as strings in the basic (no separators) and extended (dash and colon) layouts of
 * ISO 8601. The no-argument overloads use the current time. Every variant goes through format,
 * which rejects null.
 */
package com.obbebex.ite.common.util;

import java.util.Date;

/**
 * Method for formatting a date according to an international standard.
 * <p/>
 * The Class must be used to format a date in a internationally understood way.
 */
public class InternationalDate
{

	/**
	 * %<t reuses the previous argument, so the single Date passed to String.format feeds every
	 * field.
	 */
	private static final String BASIC_DATE = "%tY%<tm%<td";

	/**
	 * %tz appends the numeric offset such as +0100. Formatter renders a Date in the JVM default
	 * zone.
	 */
	private static final String BASIC_TIME = "%tH%<tM%<tS%<tz";

	/**
	 * The literal T separates date and time, as the basic combined layout requires.
	 */
	private static final String BASIC_DATE_TIME = "%tY%<tm%<tdT%<tH%<tM%<tS%<tz";

	/**
	 * %tF is year-month-day with dashes, and %tT below is hours:minutes:seconds with colons.
	 */
	private static final String EXTENDED_DATE = "%tF";

	private static final String EXTENDED_TIME = "%tT%<tz";

	private static final String EXTENDED_DATE_TIME = "%tF %<tT%<tz";

	public static String basicDate()
	{
		return basicDate(new Date());
	}

	public static String basicTime()
	{
		return basicTime(new Date());
	}

	public static String basicDateTime()
	{
		return basicDateTime(new Date());
	}

	public static String extendedDate()
	{
		return extendedDate(new Date());
	}

	public static String extendedTime()
	{
		return extendedTime(new Date());
	}

	public static String extendedDateTime()
	{
		return extendedDateTime(new Date());
	}

	public static String basicDate(Date date)
	{
		return format(BASIC_DATE, date);
	}

	public static String basicTime(Date date)
	{
		return format(BASIC_TIME, date);
	}

	public static String basicDateTime(Date date)
	{
		return format(BASIC_DATE_TIME, date);
	}

	public static String extendedDate(Date date)
	{
		return format(EXTENDED_DATE, date);
	}

	public static String extendedTime(Date date)
	{
		return format(EXTENDED_TIME, date);
	}

	public static String extendedDateTime(Date date)
	{
		return format(EXTENDED_DATE_TIME, date);
	}

	/**
	 * Formatting uses the default locale, but these conversions produce only digits and
	 * separators.
	 */
	private static String format(String format, Date date)
	{
		if (date == null)
		{
			throw new IllegalArgumentException("argument \"date\" must not be null.");
		}
		return String.format(format, date);
	}
	
}
