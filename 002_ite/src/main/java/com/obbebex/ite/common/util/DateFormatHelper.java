/*
 * Formats and parses dates for display and input using a fixed set of formatters built once when
 * the class loads. Most of them are pinned to UTC, and the two "local" ones use the JVM default
 * zone. The system property read by getInputLocalTime decides whether user-entered values are read
 * as default-zone wall-clock time or as UTC. The convert and calendar methods pick the zone from
 * that flag.
 */
package com.obbebex.ite.common.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatHelper
{

	    
	/**
	 * Locale-dependent short date pattern. The static block sets it to UTC, like every formatter
	 * except localShortTimeFormat and localLongDateFormat.
	 */
	private static final DateFormat dateFormat;
	private static final SimpleDateFormat timeFormat;
	private static SimpleDateFormat dotShortDateTimeFormat;
	private static SimpleDateFormat slashUsShortDateTimeFormat;
	private static SimpleDateFormat slashShortDateTimeFormat;
	private static SimpleDateFormat dotLongDateTimeFormat;
	private static SimpleDateFormat shortTimeFormat;
	private static SimpleDateFormat longDateFormat;
	private static SimpleDateFormat localShortTimeFormat;
	private static SimpleDateFormat localLongDateFormat;
	private static DateFormat dateTimeFormat;
	/**
	 * Zone id used for the pinned formatters, the set-time-zone calendars and the " (UTC)" suffix
	 * in getFormattedDate.
	 */
	private static String TIMEZONE =  "UTC";
	/**
	 * Read once, in the static block. The whole string goes to new Locale(String) and is taken as
	 * a language code, and a blank value keeps the default locale.
	 */
	private static String LOCALCE_PROPERTY = "ITE.UserLocale";
	/**
	 * Re-read on every getInputLocalTime call, so changing the property at runtime takes effect on
	 * the next conversion.
	 */
	public static String INPUT_DATES_AS_LOCALTIME =  "InputDatesAsLocalTime";
	private static Locale locale = Locale.getDefault();
	/**
	 * Overwritten by every getInputLocalTime call, so it only mirrors the last read.
	 */
	private static boolean localTimeZoneInput = true;

	static
	{

		String localeString = System.getProperty(LOCALCE_PROPERTY);
		if (localeString != null && localeString.trim().length() > 0)
		{
			try
			{
				locale = new Locale(localeString);
			}
			catch (Exception e)
			{
			}
		}
		getInputLocalTime();
		dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
		dateFormat.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
		timeFormat =  new SimpleDateFormat("HH:mm:ss", locale);
		timeFormat.setTimeZone(TimeZone.getTimeZone(TIMEZONE));

		// Lenient by default and tried first in parse, so strings in dd.MM.yy form are matched
		// before any other pattern.
		dotShortDateTimeFormat = new SimpleDateFormat("dd.MM.yy, HH:mm", locale); 
		dotShortDateTimeFormat.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
		slashUsShortDateTimeFormat = new SimpleDateFormat(
				"MM/dd/yy, HH:mm", locale);
		slashUsShortDateTimeFormat.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
		slashShortDateTimeFormat = new SimpleDateFormat(
				"dd/MM/yy, HH:mm", locale);
		slashShortDateTimeFormat.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
		// Strict, so a month field above 12 is rejected here and parse falls through to the
		// month-first US pattern. In lenient mode it would roll over into a later month instead.
		slashShortDateTimeFormat.setLenient(false);
		dotLongDateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", locale);
		dotLongDateTimeFormat.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
		// Locale default date style with medium time style, so what it accepts varies with the
		// locale.
		dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.MEDIUM, locale);
		dateTimeFormat.setTimeZone(TimeZone.getTimeZone(TIMEZONE));

		shortTimeFormat = new SimpleDateFormat("HH:mm", locale);
		shortTimeFormat.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
		longDateFormat = new SimpleDateFormat("dd.MM.yyyy", locale);
		longDateFormat.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
		// No zone is set on this or the next formatter, so they keep the default zone in effect
		// when the class loaded.
		localShortTimeFormat = new SimpleDateFormat("HH:mm", locale);
		localLongDateFormat = new SimpleDateFormat("dd.MM.yyyy", locale);

	}

	/**
	 * A null date gives an empty string rather than an exception.
	 */
	public static String getFormattedDate(Date date)
	{
		if(date != null)
		{
			return getFormattedDate(date.getTime());
		}
		
		return "";
		
	}

	/**
	 * Boolean.valueOf yields true only for "true" in any case, so any other set value turns local
	 * input off. An unset property leaves it on.
	 */
	public static boolean getInputLocalTime()
	{
		String localTimeInput = System.getProperty(INPUT_DATES_AS_LOCALTIME);
		localTimeZoneInput = true;
		try {
			localTimeZoneInput = localTimeInput != null ? Boolean.valueOf(localTimeInput)
					: localTimeZoneInput;
		} catch (Exception e) {

		}
		return localTimeZoneInput;
		
		
	}

	/**
	 * Produces the short date, ", ", HH:mm:ss, then " (UTC)". The suffix is dropped only when the
	 * default zone has the same rules as UTC.
	 */
	public static String getFormattedDate(long dateInMs)
	{
		try
		{
			// hasSameRules compares offsets and daylight-saving rules, not zone ids, so a default
			// zone that is an alias of UTC also drops the suffix.
			if(TimeZone.getDefault().hasSameRules(TimeZone.getTimeZone(TIMEZONE)))
			{
				return new StringBuilder(dateFormat.format(dateInMs)).append(", ")//Don't show timezone if the same as default
									  .append(timeFormat.format(dateInMs)).toString(); 
		
			}
			return new StringBuilder(dateFormat.format(dateInMs)).append(", ")
								  .append(timeFormat.format(dateInMs))
								  .append(" (")
								  .append( TIMEZONE)
								  .append(")")
								  .toString(); 
		}
		catch (Exception e)
		{
			// Formatting failures are swallowed, and the caller sees an empty string.
			return "";
		}
		
	}
	
	/**
	 * Writes "dd.MM.yyyy HH:mm" in UTC, the same pattern as dotLongDateTimeFormat, which parse
	 * tries. A null date throws inside the try and gives "".
	 */
	public static String getFormattedDateEditor(Date date)
	{
		try
		{
		return new StringBuilder(longDateFormat.format(date.getTime())).append(" ").append(shortTimeFormat.format(date.getTime())).toString();
		}
		catch (Exception e)
		{
			return "";
		}
	}
	
	/**
	 * Same layout as getFormattedDateEditor, but shown in the default zone captured at class load.
	 */
	public static String getFormattedLocalDate(Date date)
	{
		try
		{
		return new StringBuilder(localLongDateFormat.format(date.getTime())).append(" ").append(localShortTimeFormat.format(date.getTime())).toString();
		}
		catch (Exception e)
		{
			return "";
		}
	}
	
	/**
	 * Tries the patterns in a fixed order and returns the first success, so reordering changes how
	 * ambiguous input is read. DateFormat.parse ignores trailing text after a matching prefix.
	 * Only the last attempt's ParseException reaches the caller, and null input returns null.
	 */
	public static Date parse(String dateString) throws ParseException
	{
		if(dateString != null)
		{
			try
			{
			return dotShortDateTimeFormat.parse(dateString);
			}
			catch(ParseException e)
			{
				//try next
			}
			
			try
			{
			return slashShortDateTimeFormat.parse(dateString);
			}
			catch(ParseException e)
			{
				//try next
			}
			
			try
			{
			return slashUsShortDateTimeFormat.parse(dateString);
			}
			catch(ParseException e)
			{
				//try next
			}
			
			try
			{
			
			return dateTimeFormat.parse(dateString);
			}
			catch(ParseException e)
			{
				//try next
			}
			
			try
			{
			return dotLongDateTimeFormat.parse(dateString);
			}
			catch(ParseException e)
			{
				//try next
			}
			
			try
			{
			return longDateFormat.parse(dateString);
			}
			catch(ParseException e)
			{
				//try next
			}
			
			return localLongDateFormat.parse(dateString);
			
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Both branches give the current instant. Only the calendar's zone differs, and with it which
	 * wall-clock fields get returns.
	 */
	public static Calendar getCurrentCalendar()
	{
		Calendar g;
		if (DateFormatHelper.getInputLocalTime()) {
			g = Calendar.getInstance(TimeZone.getDefault());	
		}
		else
		{
			g = Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE));
			g.setTimeInMillis(System.currentTimeMillis());
		}
		return g;
	}
	
	public static Calendar getCurrentSetTimeZoneCalendar()
	{
		Calendar g = Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE));
		g.setTimeInMillis(System.currentTimeMillis());
		return g;
	}
	
	public static Calendar getCurrentLocalTimeCalendar()
	{
		Calendar g = Calendar.getInstance(TimeZone.getDefault());	
		return g;
	}

	public static TimeZone getTimeZone() {
		return TimeZone.getTimeZone(TIMEZONE);
	}
	
	/**
	 * The instant stays the same and only the calendar's zone changes, so field reads show local
	 * wall-clock time. For example, an instant at 12:00 UTC reads HOUR_OF_DAY 14 in a UTC+2
	 * default zone.
	 */
	public static Calendar convertToLocalTime(Date dateToSet)
	{
		Calendar cal = getCurrentSetTimeZoneCalendar();
		cal.setTime(dateToSet);
		if (getInputLocalTime()) {
			cal.setTimeZone(TimeZone.getDefault());
		}
		
		return cal;
	}
	
	
	/**
	 * Calendar.getTime returns the instant regardless of zone, so the result holds the same
	 * instant as dateToSet.
	 */
	public static Date convertToLocalTime1(Date dateToSet)
	{
		final Calendar cal = convertToLocalTime(dateToSet);
		return cal.getTime();
	}
	
	/**
	 * Month is zero-based, as in Calendar.set. Milliseconds are not cleared, so they carry the
	 * current time's millisecond. With the flag off, hour 10 means 10:00 UTC. With it on in a
	 * UTC+2 zone, it means 08:00 UTC.
	 */
	public static Date convertToSetTimeZone(
		int year,
		int month,
		int day,
		int hour,
		int minutes,
		int second)
	{
		if(!getInputLocalTime())
		{
			Calendar c = getCurrentSetTimeZoneCalendar();
			c.set(year, month, day, hour, minutes, second);
			return c.getTime();
		}
		else
		{
			Calendar c = getCurrentLocalTimeCalendar();
			c.set(year, month, day, hour, minutes, second);
			Calendar calendar = getCurrentSetTimeZoneCalendar();
			calendar.setTime(c.getTime());
			return calendar.getTime();
		}
		
	}
	

	/**
	 * setTime and getTime carry the instant whatever the calendar's zone, so both branches return
	 * dateToConvert's instant.
	 */
	public static Date convertToSetTimeZone(Date dateToConvert)
	{
		if(!getInputLocalTime())
		{
			Calendar c = getCurrentSetTimeZoneCalendar();
			c.setTime(dateToConvert);
			return c.getTime();
		}
		else
		{
			Calendar c = getCurrentLocalTimeCalendar();
			c.setTime(dateToConvert);
			Calendar calendar = getCurrentSetTimeZoneCalendar();
			calendar.setTime(c.getTime());
			return calendar.getTime();
		}
		
	}
}
