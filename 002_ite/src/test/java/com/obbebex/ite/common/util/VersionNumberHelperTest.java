/*
 * Checks checkVersionCompatibility(version, pattern) with a plain pattern and with a bracketed
 * range.
 */
package com.obbebex.ite.common.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionNumberHelperTest {

	@Test
	void simplePatternComparesOnlyItsOwnParts() {
		assertTrue(VersionNumberHelper.checkVersionCompatibility("4.1", "4.1"));
		// Surrounding spaces are ignored, and the third part "2" is not compared because the
		// pattern has only two parts.
		assertTrue(VersionNumberHelper.checkVersionCompatibility(" 4.1.2 ", "4.1"));
		assertFalse(VersionNumberHelper.checkVersionCompatibility("4.2", "4.1"));
	}

	@Test
	void rangeBracketsIncludeOrExcludeTheBounds() {
		// "(" and ")" include the bounds; 4.2.9 matches 4.2 because only the bound's two parts are
		// compared.
		assertTrue(VersionNumberHelper.checkVersionCompatibility("4.0", "(4.0-4.2)"));
		assertTrue(VersionNumberHelper.checkVersionCompatibility("4.2.9", "(4.0-4.2)"));
		assertFalse(VersionNumberHelper.checkVersionCompatibility("4.3", "(4.0-4.2)"));
		assertFalse(VersionNumberHelper.checkVersionCompatibility("3.9", "(4.0-4.2)"));

		// Reversed brackets exclude the bounds: 4.0 and 4.2 fail, while 4.1.5 between them passes.
		assertFalse(VersionNumberHelper.checkVersionCompatibility("4.0", ")4.0-4.2("));
		assertFalse(VersionNumberHelper.checkVersionCompatibility("4.2", ")4.0-4.2("));
		assertTrue(VersionNumberHelper.checkVersionCompatibility("4.1.5", ")4.0-4.2("));
	}
}
