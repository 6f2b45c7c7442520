package com.obbebex.ite.common.util;

/**
 * Utility class for operations related with version numbers.
 * 
 * <br />
 * Provides service {@link #checkVersionCompatibility(String, String)}, for
 * checking version compatibility using version pattern.<br />
 * 
 * The version parts are separated by points (for example '4.1'). <br />
 * Range notation allows to create range of version. <br />
 * The first dash inside of range separates the start range from the end range. <br />
 * The range must start and end with a bracket '(' or ')'. <br />
 * An opening bracket '(' at the start means that the start value is included to range. <br />
 * A closing bracket ')' at the end means that the end value is included to range. <br />
 */
public class VersionNumberHelper {

	/**
	 * Constant for separating start and end range.
	 */
	private final static char MINUS = '-';

	/**
	 * Constant of open bracket in range.
	 */
	private final static char OPEN_BRACKET = '(';

	/**
	 * Constant of close bracket in range.
	 */
	private final static char CLOSE_BRACKET = ')';

	/**
	 * Utility class for holding range of version numbers.
	 */
	protected static class VersionNumberRange {

		/**
		 * Start version number in the range.
		 */
		private final int[] startVersionNumber;

		/**
		 * End version number in the range.
		 */
		private final int[] endVersionNumber;

		/**
		 * Flag that is start range has not or has included in the range.
		 */
		private final boolean startVersionNumberIncluded;

		/**
		 * Flag that is end range has not or has included in the range.
		 */
		private final boolean endVersionNumberIncluded;

		/**
		 * Constructor.
		 * 
		 * @param start
		 *          start version number.
		 * @param end
		 *          end version number.
		 * @param startIncluded
		 *          if includes start value
		 * @param endIncluded
		 *          if includes end value
		 */
		public VersionNumberRange(int[] start, int[] end, boolean startIncluded, boolean endIncluded) {
			super();
			// Copies keep later changes to the caller's arrays from altering the range.
			this.startVersionNumber = start.clone();
			this.endVersionNumber = end.clone();
			this.startVersionNumberIncluded = startIncluded;
			this.endVersionNumberIncluded = endIncluded;
		}

		public int[] getEndVersionNumber() {
			return endVersionNumber;
		}

		public int[] getStartVersionNumber() {
			return startVersionNumber;
		}

		public boolean isEndVersionNumberIncluded() {
			return endVersionNumberIncluded;
		}

		public boolean isStartVersionNumberIncluded() {
			return startVersionNumberIncluded;
		}
	}

	/**
	 * Constructor. Class is utility and not allow to construct instances.
	 */
	private VersionNumberHelper() {
		super();
	}

	/**
	 * Checks server version compatibility using version number pattern.
	 * 
	 * @param serverVersionNumberString
	 *          server version. Can be only simple version.
	 * @param acceptedVersionNumberString
	 *          accepted version number pattern. Can be simple version or range.
	 * @return if versions are compatible.
	 */
	public static boolean checkVersionCompatibility(final String serverVersionNumberString, final String acceptedVersionNumberString) {
		// Null arguments throw NullPointerException.
		String sVersionNumber = serverVersionNumberString.trim();
		String aVersionNumber = acceptedVersionNumberString.trim();
		// split version number string to separate integers
		// where '4.3.0.1' splits into 4,3,0,1
		int[] sVN = split(sVersionNumber);
		// Only the accepted version's parts are compared: server "4.1.2" equals accepted "4.1". A
		// server version with fewer parts than the pattern throws ArrayIndexOutOfBoundsException.
		if (!isRange(aVersionNumber)) {
			// accepted version is not range
			int[] aVN = split(aVersionNumber);
			return isEqual(sVN, aVN);
		} else {
			// accepted version is range
			VersionNumberRange range = extractRange(aVersionNumber);
			boolean startSuccess;
			boolean endSuccess;
			// '(' at the start includes the start bound, and any other bracket there excludes it.
			// For example, "(4.0-4.2)" accepts 4.0 through 4.2, while ")4.0-4.2(" excludes both
			// ends.
			if (range.isStartVersionNumberIncluded()) {
				// get success for range
				startSuccess = isEqualOrGreater(sVN, range.getStartVersionNumber());
			} else {
				// get success for range
				startSuccess = isGreater(sVN, range.getStartVersionNumber());
			}
			if (range.isEndVersionNumberIncluded()) {
				// get success for range
				endSuccess = isEqualOrLess(sVN, range.getEndVersionNumber());
			} else {
				// get success for range
				endSuccess = isLess(sVN, range.getEndVersionNumber());
			}
			// return result
			if (startSuccess && endSuccess) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares version numbers. Avaliable checking with 'less' method.
	 * 
	 * @param sourceVN
	 *          source version number.
	 * @param expectedVN
	 *          expected version number.
	 * @return true if version number is less, false if are equal or higher.
	 */
	protected static boolean isLess(int[] sourceVN, int[] expectedVN) {
		// Parts past the end of expectedVN are ignored, so isLess({4,1,5}, {4,1}) is false, since
		// the prefix is equal.
		for (int i = 0 ; i < expectedVN.length ; i++) {
			if (sourceVN[i] > expectedVN[i]) {
				// there is greater version
				return false;
			} else if (sourceVN[i] < expectedVN[i]) {
				// in current version number part, server is less
				// return true, success
				return true;
			}
		}
		// equal is result if here
		return false;
	}

	/**
	 * Compares version numbers. Avaliable checking with 'less or equal' method.
	 * 
	 * @param sourceVN
	 *          source version number.
	 * @param expectedVN
	 *          expected version number.
	 * @return true if version number is less or equal, false if higher.
	 */
	protected static boolean isEqualOrLess(int[] sourceVN, int[] expectedVN) {
		// A longer source with an equal prefix counts as equal. For example, an inclusive end
		// "4.2" accepts 4.2.9.
		for (int i = 0 ; i < expectedVN.length ; i++) {
			if (sourceVN[i] > expectedVN[i]) {
				// there is greater version
				return false;
			} else if (sourceVN[i] < expectedVN[i]) {
				return true;
			}
		}
		// the same version number is everything ok
		return true;
	}

	/**
	 * Compares version numbers. Avaliable checking with 'greater' method.
	 * 
	 * @param sourceVN
	 *          source version number.
	 * @param expectedVN
	 *          expected version number.
	 * @return true if version number is greater, false if lower or equal.
	 */
	protected static boolean isGreater(int[] sourceVN, int[] expectedVN) {
		// An equal prefix is not greater. For example, an excluded start "4.0" rejects 4.0.1.
		for (int i = 0 ; i < expectedVN.length ; i++) {
			if (sourceVN[i] > expectedVN[i]) {
				// there is greater version
				return true;
			} else if (sourceVN[i] < expectedVN[i]) {
				// current version is less
				return false;
			}
		}
		// equal versions are not greater
		return false;
	}

	/**
	 * Compares version numbers. Avaliable checking with 'greater or equal' method.
	 * 
	 * @param sourceVN
	 *          source version number.
	 * @param expectedVN
	 *          expected version number.
	 * @return true if version number is greater or equal, false if lower.
	 */
	protected static boolean isEqualOrGreater(int[] sourceVN, int[] expectedVN) {
		// An equal prefix counts as equal. For example, an included start "4.0" accepts 4.0.7.
		for (int i = 0 ; i < expectedVN.length ; i++) {
			if (sourceVN[i] > expectedVN[i]) {
				// there is greater version
				return true;
			} else if (sourceVN[i] < expectedVN[i]) {
				// current version is less
				return false;
			}
		}
		// the same is everything ok
		return true;
	}

	/**
	 * Compares versions numbers, checks for equality.
	 * 
	 * @param sourceVN
	 *          source version number.
	 * @param expectedVN
	 *          expected version number.
	 * @return true if version number is equal, false if not equal.
	 */
	protected static boolean isEqual(int[] sourceVN, int[] expectedVN) {
		// Only as many parts as expectedVN has are checked.
		for (int i = 0 ; i < expectedVN.length ; i++) {
			if (sourceVN[i] != expectedVN[i]) {
				return false;
			}
		}
		// all values are equal, version are equal
		return true;
	}

	/**
	 * Extracts range from text representation and returns VersionNumberRange
	 * instance with start and end version in integer format.
	 * 
	 * @param versionNumberRangeText
	 *          version in range format with start and end version number, for
	 *          example: '(1.1-1.2.1)'.
	 * @return range of versions in integer representation.
	 */
	protected static VersionNumberRange extractRange(final String versionNumberRangeText) {
		// The first dash splits the bounds, so neither bound may contain a dash. Example:
		// "(1.1-1.2.1)" gives "1.1" and "1.2.1".
		int minusPosition = versionNumberRangeText.indexOf(MINUS);
		boolean startIncluded, endIncluded;
		if (versionNumberRangeText.charAt(0) == OPEN_BRACKET) {
			startIncluded = true;
		} else {
			startIncluded = false;
		}
		if (versionNumberRangeText.charAt(versionNumberRangeText.length() - 1) == CLOSE_BRACKET) {
			endIncluded = true;
		} else {
			endIncluded = false;
		}
		// The first and last characters are cut off whatever bracket they hold; isRange has
		// already checked both are brackets.
		String startVN = versionNumberRangeText.substring(1, minusPosition);
		String endVN = versionNumberRangeText.substring(minusPosition + 1, versionNumberRangeText.length() - 1);
		// convert start and end version number to integer
		int[] startVersionNumber = split(startVN);
		int[] endVersionNumber = split(endVN);
		return new VersionNumberRange(startVersionNumber, endVersionNumber, startIncluded, endIncluded);
	}

	/**
	 * Checks if received char is bracket.
	 * 
	 * @param charToCheck
	 *          check char.
	 * @return true if char is bracket, else otherwise.
	 */
	protected static boolean isBracket(final char charToCheck) {
		if ((charToCheck != OPEN_BRACKET) && charToCheck != CLOSE_BRACKET) {
			return false;
		}
		return true;
	}

	/**
	 * Checks if received text represents range.<br />
	 * Ranges are in form (start-end), for example: (1.0-1.1.3.5)
	 * 
	 * @param text
	 *          text representation of range.
	 * @return true if text is range, else otherwise.
	 */
	protected static boolean isRange(final String text) {
		// A dash index above 1 requires at least one character between the opening bracket and the
		// dash. The dash test comes first, so an empty string returns false before charAt can
		// fail.
		if (text.indexOf(MINUS) > 1 && isBracket(text.charAt(0)) && isBracket(text.charAt(text.length() - 1))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Splits string into array where values are splitted by '.'. Ex. '2.0.1' will
	 * be splitted into {2,0,1}.
	 * 
	 * @param versionNumber
	 *          version Ex.: '2.0.1'.
	 * @return array of integers.
	 * @throws NumberFormatException
	 *           when is impossible to convert value to integer.
	 */
	public static int[] split(final String versionNumber) throws NumberFormatException {
		// split version number to string array
		String[] sVN = versionNumber.trim().split("[.]");
		// "[.]" matches a literal dot. String.split drops trailing empty parts, so "4.1." gives
		// {4,1}, while "4..1" or an empty string throw NumberFormatException.
		int[] iVN = new int[sVN.length];
		for (int i = 0 ; i < sVN.length ; i++) {
			String sI = sVN[i];
			// throws numberformatexception if there is empty string, cannot make integer from it...
			int vI = Integer.parseInt(sI);
			iVN[i] = vI;
		}
		return iVN;
	}
}
