/*
 * Stand-in for the slf4j OSGi binding: the marker binder slf4j-api 1.7 links to.
 */
package org.slf4j.impl;

import org.slf4j.IMarkerFactory;
import org.slf4j.helpers.BasicMarkerFactory;
import org.slf4j.spi.MarkerFactoryBinder;

/**
 * Binds slf4j's MarkerFactory to slf4j's {@link BasicMarkerFactory}.
 */
public class StaticMarkerBinder implements MarkerFactoryBinder {

	private static final StaticMarkerBinder SINGLETON = new StaticMarkerBinder();

	private final IMarkerFactory markerFactory = new BasicMarkerFactory();

	private StaticMarkerBinder() {
	}

	public static final StaticMarkerBinder getSingleton() {
		return SINGLETON;
	}

	@Override
	public IMarkerFactory getMarkerFactory() {
		return markerFactory;
	}

	@Override
	public String getMarkerFactoryClassStr() {
		return BasicMarkerFactory.class.getName();
	}
}
