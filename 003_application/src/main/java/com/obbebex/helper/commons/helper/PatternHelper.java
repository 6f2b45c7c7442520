package com.obbebex.helper.commons.helper;

import java.util.regex.Pattern;

/**
 * Patterns a typed attribute value must match in the edit dialogs. Callers use
 * {@link Pattern#matcher(CharSequence)} with matches(), so each pattern covers the whole text.
 */
public class PatternHelper {

	/** [-]&lt;number&gt;, as Long.parseLong reads it. */
	public static final Pattern INTEGER_PATTERN = Pattern.compile("-?\\d+");

	/**
	 * [-]&lt;number&gt;[.&lt;number&gt;] with a point or a decimal comma; the dialogs replace the
	 * comma by a point before Double.parseDouble.
	 */
	public static final Pattern FLOAT_PATTERN = Pattern.compile("-?\\d+([.,]\\d+)?");

	/**
	 * DD.MM.YYYY hh:mm (24 hours), the form DateFormatHelper.getFormattedDateEditor writes and
	 * DateFormatHelper.parse reads. Day and month may have one digit.
	 */
	public static final Pattern DATE_PATTERN = Pattern.compile(
			"(0?[1-9]|[12]\\d|3[01])\\.(0?[1-9]|1[0-2])\\.\\d{4} ([01]?\\d|2[0-3]):[0-5]\\d");

	/** &lt;protocol&gt;://&lt;address&gt; */
	public static final Pattern URI_PATTERN = Pattern.compile("[a-zA-Z][a-zA-Z0-9+.-]*://\\S+");

	/** true or false, in any case. */
	public static final Pattern BOOLEAN_PATTERN = Pattern.compile("true|false", Pattern.CASE_INSENSITIVE);

	private PatternHelper() {
	}
}
