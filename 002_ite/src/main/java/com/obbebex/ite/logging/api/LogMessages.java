/*
 * Builds fixed English message texts for logs and exceptions, using only static methods and no
 * state. Most builders take an optional source object: when it is non-null, its runtime class name
 * is appended after "at"; otherwise the message ends without it.
 */
package com.obbebex.ite.logging.api;

/**
 * Builds common log message texts.
 * 
 */
public final class LogMessages {

	/**
	 * Shared prefix for getUnexpectedExceptionMessage, so callers can match that message's start.
	 * For example, a String source gives "Unexpected exception at java.lang.String".
	 */
	public static final String UNEXPECTED_EXCEPTION_AT = "Unexpected exception at ";

	/**
	 * Unlike the other builders, source is a plain string inserted as is, so a null argument shows
	 * as the text "null".
	 */
	public static final String getExpectedInstanceOfMessage(
			final String expectedInstanceType,
			final String actual,
			final String source
	) {
		return "Expected instance of '" + expectedInstanceType + 
			"' but got '" + actual + "' at " + source;
	}

	public static final String getElementIsNullMessage(final String elementName, final Object source) {
		if (source != null) {
			// Names the source's runtime class, not its toString. For example, elementName "id"
			// with a String source gives "The element 'id' is null at java.lang.String".
			return "The element '" + elementName + "' is null at " + source.getClass().getName();
		}
		return "The element '" + elementName + "' is null.";
	}

	public static final String getListIsEmptyMessage(final String listName, final Object source) {
		if (source != null) {
			return "The list '" + listName + "' at " + source.getClass().getName() + " is empty.";
		}
		return "The list '" + listName + "' is empty.";
	}

	public static final String getUnexpectedExceptionMessage(final Object source) {
		if (source != null) {
			return UNEXPECTED_EXCEPTION_AT + source.getClass().getName() ;
		}
		return "Unexpected exception.";
	}

	public static final String getNoProjectFoundMessage(final Object source) {
		if (source != null) {
			return "No project found at " + source.getClass().getName();
		}
		return "No project found.";
	}

	public static final String getArrayContainsNoItemsMessages(
			final String array,
			final Object source
	) {
		// The array argument is inserted without quotes, unlike the other names.
		if (source != null) {
			return "The array " + array + " at " + source.getClass().getName() + " contains no items.";
		}
		return "The array " + array + " contains no items.";
	}

	public static final String getStringIsEmptyMessage(final String strName, final Object source) {
		if (source != null) {
			return "The string '" + strName +"' at " + source.getClass().getName() + " is empty!";
		}
		return "The string '" + strName +"' is empty!";
	}

	public static final String getUncommitedLinkTargetExceptionAt(final Object source) {
		if (source != null) {
			return "Uncomitted links at " + source.getClass().getName() ;
		}
		return "Uncomitted links." ;
	}


	public static final String getMissingRightExceptionAt(final Object source) {
		if (source != null) {
			return "Missing right exception at " + source.getClass().getName() ;
		}
		return "Missing right exception." ;
	}


	public static final String getElementInUseExceptionAt(
			final Object elementInUse,
			final Object source
	) {
		if (source != null) {
			// elementInUse is added through string concatenation, so its toString text appears,
			// and null shows as "null".
			return "Element in use exception for " + elementInUse + " at " + source.getClass().getName() ;
		}
		return "Element in use exception for " + elementInUse + "." ;
	}


	public static final String getBundleStart(final String bundleName) {
		return "Bundle \"" + bundleName + "\" was started.";
	}


	public static final String getBundleStop(final String bundleName) {
		return "Bundle \"" + bundleName + "\" was stopped.";
	}
	/**
	 * Creates a new instance of this class.
	 */
	private LogMessages() {
		// The constructor is private because every member is static.
		super();
	}

}
