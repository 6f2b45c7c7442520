package com.obbebex.ite.common.util;

/**
 * Helper class for Strings.
 */
public class StringHelper {
	private StringHelper() {
	}
	
	/**
	 * Joins the parts in the given order; a null part is appended as "null".
	 * @param parts Parts to join.
	 * @return The joined string.
	 */
	public static String concat( String... parts ) {
		StringBuilder sb = new StringBuilder();
		for ( String part : parts )
			sb.append( part );
		return sb.toString();
	}
	
	/**
	 * Repeats a string.
	 * @param s String to repeat.
	 * @param count Number of repetitions; zero or less gives "".
	 * @return The string repeated count times.
	 */
	public static String repeat( String s, int count ) {
		if ( count <= 0 )
			return "";
		return s.repeat( count );
	}
	
	/**
	 * @param s String to check, may be null.
	 * @return true if the string is null, empty or holds only whitespace.
	 */
	public static boolean isEmptyOrWhite( String s ) {
		return s == null || s.trim().isEmpty();
	}
	
	/**
	 * Compares two strings, treating null as the empty string.
	 * @return true if both are equal, where null equals null and "".
	 */
	public static boolean equalsIgnoreNull( String a, String b ) {
		return toString( a ).equals( toString( b ) );
	}
	
	/**
	 * Null becomes an empty string rather than "null".
	 */
	public static String toString( Object object ) {
		if ( object == null )
			return "";
		return object.toString();
	}
	
	/**
	 * Normalizes line breaks: "\r\n" and a lone "\r" become "\n".
	 * @param s String to repair, may be null.
	 * @return The repaired string, or null for null.
	 */
	public static String repairNewLines( String s ) {
		if ( s == null )
			return null;
		return s.replace( "\r\n", "\n" ).replace( '\r', '\n' );
	}
	
	/**
	 * @param s String to read, may be null.
	 * @return The first whitespace separated word, "" for a blank string, or null for null.
	 */
	public static String getFirstWord( String s ) {
		if ( s == null )
			return null;
		String trimmed = s.trim();
		if ( trimmed.isEmpty() )
			return "";
		return trimmed.split( "\\s+", 2 )[0];
	}
	
	/**
	 * Keeps only the letters a-z, A-Z and the digits 0-9, which is what an alias may hold.
	 * @param s String to clean, may be null.
	 * @return The cleaned string, or null for null.
	 */
	public static String removeSpecialCharacters( String s ) {
		if ( s == null )
			return null;
		return s.replaceAll( "[^a-zA-Z0-9]", "" );
	}
}
