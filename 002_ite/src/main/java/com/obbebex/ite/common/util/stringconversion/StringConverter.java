package com.obbebex.ite.common.util.stringconversion;

/**
 * {@link Converter} for strings: the string is its own form; null is written as "".
 */
public class StringConverter implements Converter<String> {
	@Override
	public String toString( String value ) {
		return value == null ? "" : value;
	}
	
	@Override
	public String fromString( String string ) {
		return string;
	}
}
