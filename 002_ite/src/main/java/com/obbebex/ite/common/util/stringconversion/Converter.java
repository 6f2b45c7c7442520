package com.obbebex.ite.common.util.stringconversion;

/**
 * Converts values of one type to a string and back, for {@link CollectionConverter} and
 * {@link MapConverter}.
 * @param <T> Type of the values.
 */
public interface Converter<T> {
	String toString( T value );
	
	T fromString( String string );
}
