/*
 * Unchecked exception reporting that a required service is unavailable, optionally carrying the
 * service's class, which callers can read back through getServiceClass.
 */
package com.obbebex.ite.common.util;

public class MissingServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	private final Class<?> serviceClass;
	
	public MissingServiceException( String message ) {
		this( null, message );
	}
	
	public MissingServiceException( Class<?> serviceClass ) {
		this( serviceClass, getMessage( serviceClass ) );
	}
	
	public MissingServiceException( Class<?> serviceClass, String message ) {
		super( message );
		this.serviceClass = serviceClass;
	}
	
	/**
	 * For String.class this builds "Missing service java.lang.String. The reasons could be..."; a
	 * null class leaves out both the space and the name.
	 */
	private static String getMessage( Class<?> serviceClass ) {
		StringBuilder sb = new StringBuilder();
		sb.append( "Missing service" );
		if ( serviceClass != null ) {
			sb.append( ' ' );
			sb.append( serviceClass.getName() );
		}
		sb.append( ". " );
		sb.append( "The reasons could be a missing bundle, an exception during startup or a wrong startup order." );
		return sb.toString();
	}
	
	public Class<?> getServiceClass() {
		return serviceClass;
	}
}
