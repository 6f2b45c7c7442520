/*
 * Stand-in for the slf4j OSGi binding: the logger binder slf4j-api 1.7 links to.
 */
package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

/**
 * Binds slf4j-api to {@link OSGILogFactory}.
 */
public class StaticLoggerBinder implements LoggerFactoryBinder {

	private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

	/**
	 * The slf4j API version this binding is compiled for; read by slf4j-api (not final, so it is
	 * not inlined).
	 */
	public static String REQUESTED_API_VERSION = "1.6.99";

	private final ILoggerFactory loggerFactory = new OSGILogFactory();

	private StaticLoggerBinder() {
	}

	public static final StaticLoggerBinder getSingleton() {
		return SINGLETON;
	}

	@Override
	public ILoggerFactory getLoggerFactory() {
		return loggerFactory;
	}

	@Override
	public String getLoggerFactoryClassStr() {
		return OSGILogFactory.class.getName();
	}
}
