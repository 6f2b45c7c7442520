/*
 * Checks that the input patterns the attribute editor uses accept exactly the text its converters
 * can parse. The date case formats a fixed instant with the editor's formatter, checks that the
 * result matches, and checks that parsing it back gives the same instant.
 */
package com.obbebex.helper.commons.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbebex.ite.common.util.DateFormatHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class PatternHelperTest {

	/**
	 * EditAttributeDialog accepts a value only when it matches, then converts it: Long.parseLong,
	 * Double.parseDouble after the comma became a point, DateFormatHelper.parse.
	 */
	@Test
	void acceptedValuesAreTheOnesTheEditDialogConverts() throws Exception {
		assertTrue(PatternHelper.INTEGER_PATTERN.matcher("-12").matches());
		assertFalse(PatternHelper.INTEGER_PATTERN.matcher("1.5").matches());
		assertFalse(PatternHelper.INTEGER_PATTERN.matcher("12a").matches());

		// Either a comma or a point may separate the decimals, but only once, so "1,2,3" is
		// rejected.
		assertTrue(PatternHelper.FLOAT_PATTERN.matcher("3,14").matches());
		assertTrue(PatternHelper.FLOAT_PATTERN.matcher("-2.5").matches());
		assertFalse(PatternHelper.FLOAT_PATTERN.matcher("1,2,3").matches());

		// UTC together with clear() zeroes the fields that are not set, such as seconds and
		// milliseconds, so the round trip can be compared with equals.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.clear();
		cal.set(2021, Calendar.MARCH, 5, 14, 30);
		Date date = cal.getTime();
		String shown = DateFormatHelper.getFormattedDateEditor(date);
		assertTrue(PatternHelper.DATE_PATTERN.matcher(shown).matches(), shown);
		assertEquals(date, DateFormatHelper.parse(shown));
		// A date without a time is rejected, and so is an impossible day such as 32.
		assertFalse(PatternHelper.DATE_PATTERN.matcher("05.03.2021").matches());
		assertFalse(PatternHelper.DATE_PATTERN.matcher("32.03.2021 14:30").matches());
	}
}
