package com.obbebex.ite.common.util;

import java.util.Collection;

public class ParameterCheck {
	private ParameterCheck() {
	}
	
	/**
	 * Checks if a parameter is null and throws exception if it is! Use this
	 * method at the start of any interface method to check every parameter.
	 * Example: {@code checkNull(param, "param");}
	 * @param object Parameter to check.
	 * @param parameterName Parameter name, use for error message. May be null!
	 * @return Returns the parameter if not null.
	 * @throws NullPointerException If parameter is null
	 */
	public static <T> T checkNull( T object, String parameterName ) {
		if ( object == null )
			throw new NullPointerException( getNullMessage( parameterName ) );
		return object;
	}
	
	public static <T> T checkNull( T object ) {
		// Uses the generic message without a parameter name.
		return checkNull( object, null );
	}
	
	/**
	 * Null is rejected with NullPointerException before the whitespace check. Blank input gives
	 * IllegalArgumentException instead, so the two cases raise different exception types.
	 */
	public static String checkNullEmptyOrWhite( String s, String parameterName ) {
		checkNull( s, parameterName );
		if ( StringHelper.isEmptyOrWhite( s ) )
			throw new IllegalArgumentException(
				getWhiteMessage( parameterName ) );
		return s;
	}
	
	/**
	 * Null gives NullPointerException and empty gives IllegalArgumentException. The collection is
	 * returned so the check can be used inline.
	 */
	public static <T> Collection<T> checkNullOrEmpty( Collection<T> collection, String parameterName ) {
		checkNull( collection, parameterName );
		if ( collection.isEmpty() )
			throw new IllegalArgumentException( getEmptyMessage( parameterName ) );
		return collection;
	}
	
	/**
	 * parameterName may be null. The message then names no parameter.
	 */
	private static String getNullMessage( String parameterName ) {
		if ( parameterName == null )
			return "Parameter is null.";
		else
			return StringHelper.concat( "The Parameter \"", parameterName, "\" is null." );
	}
	
	private static String getWhiteMessage( String parameterName ) {
		if ( parameterName == null )
			return "Parameter is empty or contains only whitespaces.";
		else
			return StringHelper.concat( "The Parameter \"", parameterName, "\" is empty or contains only whitespaces." );
	}
	
	private static String getEmptyMessage( String parameterName ) {
		if ( parameterName == null )
			return "Collection is empty.";
		else
			return StringHelper.concat( "The Collection \"", parameterName, "\" is empty." );
	}
}
