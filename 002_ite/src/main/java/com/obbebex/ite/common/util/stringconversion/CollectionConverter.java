package com.obbebex.ite.common.util.stringconversion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stores a collection as one string and reads it back. Each element is ended by ';'; a '\', ';'
 * or '=' inside an element is escaped with '\', so elements may hold any character. For example
 * ["a;b", ""] is stored as "a\;b;;".
 * @param <T> Element type.
 */
public class CollectionConverter<T> {
	static final char ESCAPE = '\\';
	
	static final char ELEMENT_END = ';';
	
	static final char KEY_END = '=';
	
	/**
	 * @return The elements in iteration order as one string.
	 */
	public String getString( Collection<? extends T> collection, Converter<T> converter ) {
		StringBuilder sb = new StringBuilder();
		for ( T element : collection ) {
			sb.append( escape( converter.toString( element ) ) );
			sb.append( ELEMENT_END );
		}
		return sb.toString();
	}
	
	/**
	 * @param string A string written by {@link #getString(Collection, Converter)}; "" gives an
	 *        empty list.
	 * @return A new modifiable list of the elements in stored order.
	 */
	public List<T> getList( String string, Converter<T> converter ) {
		List<T> list = new ArrayList<T>();
		for ( String part : split( string, ELEMENT_END ) )
			list.add( converter.fromString( unescape( part ) ) );
		return list;
	}
	
	static String escape( String s ) {
		StringBuilder sb = new StringBuilder( s.length() );
		for ( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt( i );
			if ( c == ESCAPE || c == ELEMENT_END || c == KEY_END )
				sb.append( ESCAPE );
			sb.append( c );
		}
		return sb.toString();
	}
	
	static String unescape( String s ) {
		StringBuilder sb = new StringBuilder( s.length() );
		for ( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt( i );
			if ( c == ESCAPE && i + 1 < s.length() )
				c = s.charAt( ++i );
			sb.append( c );
		}
		return sb.toString();
	}
	
	/**
	 * Splits at every unescaped separator, leaving escapes in the parts. Each part is ended by the
	 * separator; a last part without one is kept only if it is not empty.
	 */
	static List<String> split( String s, char separator ) {
		List<String> parts = new ArrayList<String>();
		StringBuilder part = new StringBuilder();
		for ( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt( i );
			if ( c == ESCAPE && i + 1 < s.length() ) {
				part.append( c ).append( s.charAt( ++i ) );
			}
			else if ( c == separator ) {
				parts.add( part.toString() );
				part.setLength( 0 );
			}
			else {
				part.append( c );
			}
		}
		if ( part.length() > 0 )
			parts.add( part.toString() );
		return parts;
	}
}
