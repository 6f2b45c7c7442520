/*
 * Stand-in for the slf4j OSGi binding: the MDC binder slf4j-api 1.7 links to.
 */
package org.slf4j.impl;

import org.slf4j.helpers.BasicMDCAdapter;
import org.slf4j.spi.MDCAdapter;

/**
 * Binds slf4j's MDC to slf4j's {@link BasicMDCAdapter}; the OSGi LogService has no diagnostic
 * context, so the values are kept but not logged.
 */
public class StaticMDCBinder {

	private static final StaticMDCBinder SINGLETON = new StaticMDCBinder();

	private final MDCAdapter mdcAdapter = new BasicMDCAdapter();

	private StaticMDCBinder() {
	}

	public static final StaticMDCBinder getSingleton() {
		return SINGLETON;
	}

	public MDCAdapter getMDCA() {
		return mdcAdapter;
	}
}
